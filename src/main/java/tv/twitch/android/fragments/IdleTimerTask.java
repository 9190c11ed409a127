package tv.twitch.android.fragments;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Three minutes after a live stream was opened: if it still has not started playing, it is
 * taken as not broadcasting and the broadcast-ended view shows.
 */
class IdleTimerTask extends TimerTask {
    private final PlayerFragment fragment;

    IdleTimerTask(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!fragment.playing && fragment.getActivity() != null) {
                        fragment.onPlaybackPaused();
                    }
                }
            });
        }
    }
}
