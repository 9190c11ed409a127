/*
 * Base for frame-layout widgets that have a host activity and a content view inflated later.
 * attachActivity stores the activity and calls onActivitySet. inflateContent then inflates the
 * ViewStub child and calls onContentInflated and initViews. onActivate and onDeactivate flip the
 * active flag and call onBecameActive or onBecameInactive only on a real change, and
 * destroyContent calls releaseContent, which drops contentView. Subclasses override the empty
 * hooks.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

public abstract class TwitchWidget extends FrameLayout {

    private Activity hostActivity;
    protected boolean active;
    protected boolean hadWindowFocus;
    protected View contentView;

    public TwitchWidget(Context context) {
        super(context);
        this.active = false;
        this.hadWindowFocus = false;
        this.contentView = null;
    }

    public TwitchWidget(Context context, AttributeSet set) {
        super(context, set);
        this.active = false;
        this.hadWindowFocus = false;
        this.contentView = null;
    }

    public TwitchWidget(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.active = false;
        this.hadWindowFocus = false;
        this.contentView = null;
    }

    protected void onContentInflated() {
    }

    /** The same hook under the name some widgets override; it runs right after onContentInflated. */
    protected void initViews() {
    }

    protected void saveState(Bundle bundle) {
    }

    protected void onActivitySet() {
    }

    protected void restoreState(Bundle bundle) {
    }

    public void onOrientationChanged() {
    }

    protected void onBecameActive() {
    }

    protected void onBecameInactive() {
    }

    protected void releaseContent() {
        this.contentView = null;
    }

    protected void onFirstWindowFocus() {
    }

    protected void onWindowFocusLost() {
    }

    public void attachActivity(Activity activity) {
        this.hostActivity = activity;
        this.onActivitySet();
    }

    public void onHostResume() {
    }

    public void onHostPause() {
    }

    /**
     * Null before attachActivity and after detachActivity.
     */
    public Activity getActivity() {
        return this.hostActivity;
    }

    public boolean getIsActive() {
        return this.active;
    }

    /**
     * Expects the first child to be the layout's ViewStub; with no children, nothing is inflated
     * and the hooks do not run.
     */
    public void inflateContent() {
        ViewStub stub = (ViewStub)this.getChildAt(0);
        if(stub != null) {
            this.contentView = stub.inflate();
            this.onContentInflated();
            this.initViews();
        }

    }

    public void detachActivity() {
        this.hostActivity = null;
    }

    public void destroyContent() {
        this.releaseContent();
    }

    /**
     * hadWindowFocus makes onFirstWindowFocus fire only on the first focus gain after each
     * onDeactivate.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            if(!this.hadWindowFocus) {
                this.hadWindowFocus = true;
                this.onFirstWindowFocus();
            }
        } else {
            this.onWindowFocusLost();
        }

    }

    /**
     * The focus flag is reset even when the widget is already inactive, so the next focus gain
     * fires onFirstWindowFocus again.
     */
    public void onDeactivate() {
        this.hadWindowFocus = false;
        if(this.active) {
            this.active = false;
            this.onBecameInactive();
        }

    }

    /**
     * Repeat calls while already active do nothing.
     */
    public void onActivate() {
        if(!this.active) {
            this.active = true;
            this.onBecameActive();
        }

    }
}
