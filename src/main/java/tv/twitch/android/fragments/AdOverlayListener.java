package tv.twitch.android.fragments;

/**
 * The ad overlay's news for the player screen: while an ad break plays the stream waits (and the
 * screen keeps its settings and overlay for the ad); when it is over the stream plays on, unless
 * the screen shows chat only or casts.
 */
class AdOverlayListener implements tv.twitch.android.widget.AdOverlayListener {
    private final PlayerFragment fragment;

    AdOverlayListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdStarted() {
        fragment.adPlaying = true;
        fragment.playerWidget.stopPlayback();
    }

    @Override
    public void onAdEnded() {
        fragment.adPlaying = false;
        fragment.playerWidget.stopAd(true);
        if (fragment.getPlayerMode() != PlayerMode.CHAT_ONLY && fragment.getPlayerMode() != PlayerMode.CHROMECAST) {
            fragment.playerWidget.resume();
        }
    }
}
