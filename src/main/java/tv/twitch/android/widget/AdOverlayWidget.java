/*
 * Overlay shown during ad playback, carrying a support message, a view-advertiser button, a skip
 * button, a progress bar and a time-remaining label. Callers set the channel, the call-to-action
 * text and the duration, then feed it playback positions. The progress bar's max, set from the
 * duration, is the base for the remaining time. The overlay starts hidden, and initViews must run
 * before setDuration or setPlaybackPosition because both use the views it finds.
 */
package tv.twitch.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.util.Logger;
import tv.twitch.android.viewer.R;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class AdOverlayWidget extends TwitchWidget {
    private FrameLayout container;
    private TextView adTextView;
    private ChannelModel channel;
    private TextView timeRemainingView;
    private int duration;
    private int playbackPosition;
    private Button viewAdvertiserButton;
    private ProgressBar progressBar;
    private Button skipButton;
    AdOverlayListener listener;
    AdPlayer adPlayer;

    public AdOverlayWidget(Context context) {
        super(context);
    }

    public AdOverlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdOverlayWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        container = (FrameLayout) contentView;
        adTextView = (TextView) container.findViewById(R.id.this_ad_supports_the_broadcaster);
        viewAdvertiserButton = (Button) container.findViewById(R.id.view_advertiser);
        viewAdvertiserButton.setOnClickListener(new AdOverlayClickListener(this));
        DeviceType deviceType = DeviceDetector.getDeviceType(getActivity());
        // The view-advertiser button is hidden on ten-foot devices, and nothing in this file shows
        // it again.
        if (deviceType == DeviceType.TenFoot) {
            viewAdvertiserButton.setVisibility(View.GONE);
        }
        skipButton = (Button) container.findViewById(R.id.skip_ad);
        timeRemainingView = (TextView) container.findViewById(R.id.ad_time_remaining);
        progressBar = (ProgressBar) container.findViewById(R.id.ad_progress);
        setVisibility(View.GONE);
    }

    public void setCallToActionText(String callToActionText) {
        // A null text falls back to the standard view-advertiser string, so a previous ad's label
        // does not linger.
        if (callToActionText != null) {
            viewAdvertiserButton.setText(callToActionText);
        } else {
            viewAdvertiserButton.setText(getResources().getString(R.string.view_advertiser));
        }
    }

    public void setChannel(ChannelModel channelModel) {
        channel = channelModel;
        // Before initViews has run, the channel is only stored.
        if (adTextView != null) {
            // Only partner channels get the message, filled in with their display name; for other
            // channels it is hidden.
            if (channel.isPartner()) {
                adTextView.setText(getResources().getString(R.string.this_ad_supports_the_broadcaster, channel.getDisplayName()));
                adTextView.setVisibility(View.VISIBLE);
            } else {
                adTextView.setVisibility(View.GONE);
            }
        }
    }

    public void setDuration(int durationInSeconds) {
        duration = durationInSeconds;
        progressBar.setMax(duration);
    }

    public void setListener(AdOverlayListener adOverlayListener) {
        listener = adOverlayListener;
    }

    /** The ad player whose ads the overlay shows (null when no break is on). */
    public void setAdPlayer(AdPlayer player) {
        adPlayer = player;
    }

    public void setPlaybackPosition(int playbackPositionInSeconds) {
        playbackPosition = playbackPositionInSeconds;
        Logger.debug(String.format("Ad position update: %d / %d", playbackPosition, duration));
        // With no duration, the bar resets to 0 and the label keeps its last text. Otherwise the
        // remaining time is max minus position, so a 30 s ad at 12 s shows 18.
        if (duration == 0) {
            progressBar.setProgress(0);
        } else {
            int secondsRemaining = progressBar.getMax() - playbackPosition;
            timeRemainingView.setText(getResources().getString(R.string.ad_time_remaining, secondsRemaining));
            progressBar.setProgress(playbackPosition);
        }
    }
}
