package tv.twitch.android.fragments;

import android.view.View;

/** Seeks to the chosen hours, minutes and seconds and closes the dialog. */
class SeekSubmitListener implements View.OnClickListener {
    private final SeekToDialogFragment dialog;

    SeekSubmitListener(SeekToDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int seconds = dialog.hourPicker.getValue() * 3600 + dialog.minutePicker.getValue() * 60 + dialog.secondPicker.getValue();
        if (dialog.listener != null) {
            dialog.listener.onSeekTo(seconds);
        }
        dialog.dismiss();
    }
}
