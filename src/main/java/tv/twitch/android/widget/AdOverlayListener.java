package tv.twitch.android.widget;

/** Takes the ad overlay's "view advertiser" button. */
public interface AdOverlayListener {
    void onViewAdvertiser();
}
