package tv.twitch.android.fragments;

import tv.twitch.android.util.AccountLogoutListener;

/** After a log out, chat joins anonymously and the user's viewer data is dropped. */
class PlayerLogoutListener implements AccountLogoutListener {
    private final PlayerFragment fragment;

    PlayerLogoutListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountLogout() {
        fragment.channelViewer = null;
        fragment.viewerRequested = false;
        if (fragment.vod == null) {
            fragment.initChat();
        }
    }
}
