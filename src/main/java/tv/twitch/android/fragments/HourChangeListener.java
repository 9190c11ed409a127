package tv.twitch.android.fragments;

import android.widget.NumberPicker;

/**
 * At the video's last hour the minutes (and seconds) may go only as far as its length; before it,
 * the whole 0..59.
 */
class HourChangeListener implements NumberPicker.OnValueChangeListener {
    private final SeekToDialogFragment dialog;

    HourChangeListener(SeekToDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        boolean last = newVal == dialog.maxValues[0];
        dialog.minutePicker.setMaxValue(last ? (int) dialog.maxValues[1] : 59);
        dialog.secondPicker.setMaxValue(last && dialog.minutePicker.getValue() == dialog.maxValues[1] ? (int) dialog.maxValues[2] : 59);
    }
}
