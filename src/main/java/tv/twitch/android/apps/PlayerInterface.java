/*
 * Shows a video SurfaceView behind the other views of the current activity and keeps it at a given
 * rectangle. initializeVideo() builds, on the UI thread, an AbsoluteLayout holding a FrameLayout
 * that holds the surface, inserted at index 0 of the activity's main layout. setVideoRectangle()
 * stores new bounds and posts resize(), which applies them as absolute layout parameters to the
 * container. Surface creation and destruction are forwarded to the activity, which must be a
 * TwitchActivity for the cast to succeed.
 */
package tv.twitch.android.apps;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import tv.milevex.youiengine.CYIActivity;

public class PlayerInterface {

    /**
     * Null until createAndAttachSurface() first runs; its null check keeps the views from being
     * added twice.
     */
    private AbsoluteLayout videoPositionParent;
    private FrameLayout videoAndSubtitleContainer;
    private SurfaceView surfaceView;

    // video bounds
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    
    /**
     * Places the container's top-left corner at x, y with the stored width and height; it must run
     * on the UI thread once the container exists, so callers post it.
     */
    private void resize() {
        videoAndSubtitleContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y) );
    }
    
    public PlayerInterface() {
    	
    }
    
    public void onCreate() {
    }

    /**
     * Null until the work posted by initializeVideo() has built the view; the surface becomes
     * usable after surfaceCreated.
     */
    public Surface getSurface() {
        if (surfaceView == null) return null;

        return surfaceView.getHolder().getSurface();
    }

    /**
     * A second call finds both the view and the parent already set and changes nothing.
     */
    private void createAndAttachSurface() {
    	
        if (surfaceView == null) {
            createNewSurface();
        }

        if (videoPositionParent == null) {
            CYIActivity activity = CYIActivity.getCurrentActivity();

            videoPositionParent = new AbsoluteLayout(activity);
            videoPositionParent.setLayoutAnimation(null);
            videoAndSubtitleContainer = new FrameLayout(activity);
            videoAndSubtitleContainer.setLayoutAnimation(null);
            videoPositionParent.addView(videoAndSubtitleContainer);
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            videoAndSubtitleContainer.removeAllViews();
            videoAndSubtitleContainer.addView(surfaceView);
            // Index 0 puts the video first in drawing order, so the main layout's other children
            // draw over it.
            activity.getMainLayout().addView(videoPositionParent, 0);
        }

    }

    private void createNewSurface() {
        // Creates the video surface and forwards its lifecycle to the activity
        final CYIActivity activity = CYIActivity.getCurrentActivity();

        surfaceView = new SurfaceView(activity);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                ((TwitchActivity) activity).onHandleSurfaceChanged();
                // Reapplies the stored bounds each time the surface is created, including after it
                // was destroyed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resize();
                    }
                });
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                ((TwitchActivity) activity).onHandleSurfaceDestroyed();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
    }

    /**
     * Returns at once; the views are built later on the UI thread.
     */
    public void initializeVideo() {
        CYIActivity activity = CYIActivity.getCurrentActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAndAttachSurface();
            }
        });
    }
    
    /**
     * Unchanged bounds post nothing; for example two calls with 0, 0, 1280, 720 resize only once.
     */
    public void setVideoRectangle(int x, int y, int width, int height) {
        if (this.x != x || this.y != y || this.width != width || this.height != height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;

            // Layout changes are posted to the UI thread
            final CYIActivity activity = CYIActivity.getCurrentActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resize();
                }
            });
        }
    }
}
