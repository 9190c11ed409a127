/*
 * Base for list rows: each item reports a view type, builds its own view, and turns raw touch
 * events into a tap animation plus a call to onItemClick. onTouch is the only path into
 * onItemClick here, and it reaches it only when a press ends inside the view's bounds. Subclasses
 * override onItemClick to navigate, while the default does nothing.
 */
package tv.twitch.android.adapters.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tv.twitch.android.R;

public abstract class AdapterItem {
    protected Context context;

    public AdapterItem(Context context) {
        this.context = context;
    }

    public abstract int getViewType();
    public abstract View getView(LayoutInflater inflater,
                        View convertView);
    public Context getContext() { return context; }

    /**
     * Default no-op, so rows such as headers can ignore taps.
     */
    public void onItemClick(String referer) { }

    /** Handles touch events upon the item */
    public boolean onTouch(View v, MotionEvent event,
                                String referer) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Animation anim = AnimationUtils.loadAnimation(
                        getContext(), R.anim.tab_sweep_anim);
                anim.reset();
                v.clearAnimation();
                v.startAnimation(anim);
                // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP or
                // ACTION_CANCEL of the same gesture.
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.clearAnimation();
                break;
            case MotionEvent.ACTION_UP:
                v.clearAnimation();
                // Figure out if it was released in the button or
                // just over
                // it
                Rect r = new Rect();
                int[] coords = {0,0};
                v.getDrawingRect(r);
                v.getLocationOnScreen(coords);
                // Move the drawing rect to screen coordinates
                r.offset(coords[0], coords[1]);
                // Raw coordinates are relative to the screen, so both sides are in screen space.
                // For example, a view at screen (100, 300) with drawing rect (0, 0, 200, 80)
                // becomes (100, 300, 300, 380); a release at (150, 350) clicks, and one at (150,
                // 400) does not.
                if(r.contains((int)event.getRawX(), (int)event.getRawY())) {
                    this.onItemClick(referer);
                }
            default:
        }
        // After an up or cancel, the event is reported as not handled.
        return false;
    }
}
