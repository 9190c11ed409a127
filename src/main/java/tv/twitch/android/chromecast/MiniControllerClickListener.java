package tv.twitch.android.chromecast;

import android.view.View;

/** A tap on the mini controller tells its listener (the cast manager), which opens the cast media's screen. */
class MiniControllerClickListener implements View.OnClickListener {
    private final TwitchMiniController controller;

    MiniControllerClickListener(TwitchMiniController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.miniControllerListener != null) {
            controller.miniControllerListener.onTargetActivityInvoked(v.getContext());
        }
    }
}
