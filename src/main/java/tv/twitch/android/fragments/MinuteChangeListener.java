package tv.twitch.android.fragments;

import android.widget.NumberPicker;

/** At the video's last minute the seconds may go only as far as its length. */
class MinuteChangeListener implements NumberPicker.OnValueChangeListener {
    private final SeekToDialogFragment dialog;

    MinuteChangeListener(SeekToDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        boolean last = dialog.hourPicker.getValue() == dialog.maxValues[0] && newVal == dialog.maxValues[1];
        dialog.secondPicker.setMaxValue(last ? (int) dialog.maxValues[2] : 59);
    }
}
