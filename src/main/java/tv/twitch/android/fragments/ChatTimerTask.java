package tv.twitch.android.fragments;

import android.app.Activity;

import java.util.TimerTask;

/** Five seconds into the small overlay player, chat (not shown there) is disconnected; leaving the overlay joins it again. */
class ChatTimerTask extends TimerTask {
    private final PlayerFragment fragment;

    ChatTimerTask(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment.chatWidget != null && fragment.mode == PlayerMode.OVERLAY) {
                        fragment.chatWidget.disconnectChat();
                    }
                }
            });
        }
    }
}
