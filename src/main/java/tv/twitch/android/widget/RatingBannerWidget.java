/*
 * Shows a banner asking the user to rate the app, with like, dislike and close choices. Once the
 * content view is inflated, it looks up the three buttons and binds a listener object to each,
 * plus one to the banner. Each listener holds the widget and, where needed, the activity. Like and
 * dislike both call RatingBannerManager.hideBanner and hide the widget, and like also opens the
 * app's store page. Close hides the widget without calling the manager.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import tv.twitch.android.util.ActivityUtils;
import tv.twitch.android.util.RatingBannerManager;
import tv.twitch.android.viewer.R;

public class RatingBannerWidget extends TwitchWidget {

    /**
     * Package-visible. It holds the inflated content view cast to FrameLayout, so the layout's
     * root must be a FrameLayout or the cast throws.
     */
    FrameLayout banner;
    private Button likeButton;
    private Button hateButton;
    private ImageButton closeButton;

    public RatingBannerWidget(Context context) {
        super(context);
    }

    public RatingBannerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBannerWidget(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    /**
     * Needs onContentInflated to have assigned the fields first; the activity goes to the
     * listeners that call the manager or start the store page.
     */
    private void setupCallbacks(Activity activity) {
        // setOnClickListener also makes the banner clickable, and that is what consumes the tap;
        // the listener's body has no work to do.
        banner.setOnClickListener(new BannerClickListener(this));
        likeButton.setOnClickListener(new LikeClickListener(this, activity));
        hateButton.setOnClickListener(new HateClickListener(this, activity));
        closeButton.setOnClickListener(new CloseClickListener(this, activity));
    }

    @Override
    protected void onContentInflated() {
        Activity activity = getActivity();
        // With no activity, nothing is looked up or bound, and the fields stay null.
        if(activity != null) {
            banner = (FrameLayout)contentView;
            likeButton = (Button)banner.findViewById(R.id.like_button);
            hateButton = (Button)banner.findViewById(R.id.hate_button);
            closeButton = (ImageButton)banner.findViewById(R.id.close_button);

            // The views are looked up before this check so that an invalid activity can still hide
            // the banner; in that case no listener is attached.
            if (!ActivityUtils.isActivityValid(activity)) {
                banner.setVisibility(GONE);
            } else {
                setupCallbacks(activity);
            }
        }
    }

    /** Taps on the banner's background stay with the banner. */
    static class BannerClickListener implements View.OnClickListener {
        BannerClickListener(RatingBannerWidget widget) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /** Liking the app opens its store page; the banner is not offered again. */
    static class LikeClickListener implements View.OnClickListener {
        private final RatingBannerWidget widget;
        private final Activity activity;

        LikeClickListener(RatingBannerWidget widget, Activity activity) {
            this.widget = widget;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            RatingBannerManager.hideBanner(activity);
            widget.setVisibility(GONE);
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        }
    }

    /** Disliking the app only hides the banner for good. */
    static class HateClickListener implements View.OnClickListener {
        private final RatingBannerWidget widget;
        private final Activity activity;

        HateClickListener(RatingBannerWidget widget, Activity activity) {
            this.widget = widget;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            RatingBannerManager.hideBanner(activity);
            widget.setVisibility(GONE);
        }
    }

    /** Closing hides the banner for now; it is offered again later. */
    static class CloseClickListener implements View.OnClickListener {
        private final RatingBannerWidget widget;

        CloseClickListener(RatingBannerWidget widget, Activity activity) {
            this.widget = widget;
        }

        @Override
        public void onClick(View v) {
            // Unlike the like and dislike handlers, it does not call
            // RatingBannerManager.hideBanner, and it does not keep the activity passed to its
            // constructor.
            widget.setVisibility(GONE);
        }
    }
}
