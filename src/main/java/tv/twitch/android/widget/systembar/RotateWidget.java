/*
 * An image button that shows the enter-fullscreen or leave-fullscreen icon according to the screen
 * orientation at construction time, and installs a RotateClickListener bound to itself. The
 * hosting Activity is supplied later through setActivity and is needed by restoreOrientation.
 * restoreOrientation drops any orientation listener and lets the user's rotation settings govern
 * the screen again.
 */
package tv.twitch.android.widget.systembar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.widget.ImageButton;

import tv.twitch.android.viewer.R;

public class RotateWidget extends ImageButton {
    Activity activity;
    OrientationEventListener orientationListener;
    FullscreenListener fullscreenListener;
    /**
     * Set in every constructor before initView runs, so it holds the API-level check for the whole
     * life of the view.
     */
    final boolean isSdk18OrLater;

    public RotateWidget(Context context) {
        super(context);
        isSdk18OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        initView();
    }

    public RotateWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        isSdk18OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        initView();
    }

    public RotateWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isSdk18OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        initView();
    }

    private void initView() {
        // Only portrait and landscape choose an icon; any other orientation value leaves the image
        // unchanged by this method.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setImageResource(R.drawable.fullscreen_button_selector);
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setImageResource(R.drawable.return_from_full_screen_button_selector);
        }
        setOnClickListener(new RotateClickListener(this));
    }

    /**
     * Requires setActivity to have been called first, since activity is used here without a null
     * check.
     */
    public void restoreOrientation() {
        // Disabling before dropping the reference stops further orientation callbacks, and the
        // null check makes repeated calls harmless.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        // FULL_USER is only available from API 18 on
        if (isSdk18OrLater) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        activity = null;
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        super.finalize();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
