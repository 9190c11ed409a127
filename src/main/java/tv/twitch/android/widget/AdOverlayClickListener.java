package tv.twitch.android.widget;

import android.view.View;

/** The "view advertiser" button goes to the overlay's listener. */
class AdOverlayClickListener implements View.OnClickListener {
    private final AdOverlayWidget widget;

    AdOverlayClickListener(AdOverlayWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        if (widget.listener != null) {
            widget.listener.onViewAdvertiser();
        }
    }
}
