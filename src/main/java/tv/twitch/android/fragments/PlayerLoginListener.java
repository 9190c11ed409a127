package tv.twitch.android.fragments;

import tv.twitch.android.util.AccountLoginListener;

/** After a log in, chat joins as the user and the viewer data (subscription) is asked again. */
class PlayerLoginListener implements AccountLoginListener {
    private final PlayerFragment fragment;

    PlayerLoginListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountLogin() {
        fragment.channelViewer = null;
        fragment.viewerRequested = false;
        fragment.fetchChannelViewer();
        if (fragment.vod == null) {
            fragment.initChat();
        }
    }

    @Override
    public void onAccountLoginError() {
    }
}
