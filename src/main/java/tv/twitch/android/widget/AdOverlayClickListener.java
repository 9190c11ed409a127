package tv.twitch.android.widget;

import android.view.View;

/**
 * The overlay's advertiser button: opens the playing ad's click-through link.
 */
class AdOverlayClickListener implements View.OnClickListener {
    private final AdOverlayWidget widget;

    AdOverlayClickListener(AdOverlayWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        if (widget.adPlayer != null) {
            widget.adPlayer.openAdvertiser();
        }
    }
}
