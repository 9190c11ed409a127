package tv.twitch.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import tv.twitch.android.util.ActivityUtil;
import tv.twitch.android.viewer.R;

/**
 * Banner whose content view must be a FrameLayout holding like, hate and close buttons.
 */
public class RatingBannerWidget extends TwitchWidget {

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

    private void setupCallbacks(Activity activity) {
        banner.setOnClickListener(new BannerClickListener(this));
        likeButton.setOnClickListener(new LikeClickListener(this, activity));
        hateButton.setOnClickListener(new HateClickListener(this, activity));
        closeButton.setOnClickListener(new CloseClickListener(this, activity));
    }

    @Override
    protected void initViews() {
        // With no activity nothing is bound, and the view fields stay null.
        Activity activity = getActivity();
        if(activity != null) {
            banner = (FrameLayout)contentView;
            likeButton = (Button)banner.findViewById(R.id.like_button);
            hateButton = (Button)banner.findViewById(R.id.hate_button);
            closeButton = (ImageButton)banner.findViewById(R.id.close_button);

            // For an activity that is not valid, the banner is hidden and its buttons get no
            // listeners.
            if (!ActivityUtil.isActivityValid(activity)) {
                banner.setVisibility(GONE);
            } else {
                setupCallbacks(activity);
            }
        }
    }
}
