/*
 * Shows an hours, minutes and seconds picker dialog for choosing a playback position.
 * showSeekDialog splits the maximum and current second counts with TimeUtil.toTimeParts, passes
 * them through setup, and shows the dialog under a fixed tag after removing any earlier one. setup
 * must run before onCreateView, which reads both arrays to set each picker's range and starting
 * value. The submit button and the hour and minute change listeners are given this fragment. The
 * window is sized in onShow, once the dialog exists.
 */
package tv.twitch.android.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import tv.twitch.android.util.TimeUtil;
import tv.twitch.android.viewer.R;

public class SeekToDialogFragment extends TwitchDialogFragment implements DialogInterface.OnShowListener {

    /**
     * Tag used to find and replace an earlier instance of this dialog.
     */
    private static final String SEEK_TO_DIALOG_TAG = "SeekToDialogTag";

    /**
     * Stored by setup and used only to look up the modal dimensions in onShow.
     */
    private FragmentActivity activity;

    SeekListener listener;

    NumberPicker hourPicker;
    NumberPicker minutePicker;
    NumberPicker secondPicker;

    /**
     * Parts read at index 0 for hours, 1 for minutes and 2 for seconds, as onCreateView does with
     * currentValues too.
     */
    long[] maxValues;
    private long[] currentValues;
    private TextView submitButton;

    public static void showSeekDialog(FragmentActivity activity, SeekListener listener, int maxSeconds, int currentSeconds) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SeekToDialogFragment seekDialog = new SeekToDialogFragment();
        seekDialog.setup(activity, listener, TimeUtil.toTimeParts(maxSeconds), TimeUtil.toTimeParts(currentSeconds));
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(SEEK_TO_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        seekDialog.show(ft, SEEK_TO_DIALOG_TAG);
    }

    public void setup(FragmentActivity activity, SeekListener listener, long[] maxValues, long[] currentValues){
        this.activity = activity;
        this.listener = listener;
        this.maxValues = maxValues;
        this.currentValues = currentValues;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seek_to_dialog_fragment, container, false);

        hourPicker = (NumberPicker) view.findViewById(R.id.hour_input);
        minutePicker = (NumberPicker) view.findViewById(R.id.minute_input);
        secondPicker = (NumberPicker) view.findViewById(R.id.second_input);
        submitButton = (TextView)view.findViewById(R.id.submit_button);

        hourPicker.setMinValue(0);
        minutePicker.setMinValue(0);
        secondPicker.setMinValue(0);

        hourPicker.setMaxValue((int)maxValues[0]);
        hourPicker.setOnValueChangedListener(new HourChangeListener(this));

        // A picker is capped by its own part only when the picker above it is capped at zero;
        // otherwise the full 59 is allowed. Parts {0, 12, 30} give minutes up to 12 and seconds up
        // to 59; parts {0, 0, 45} give minutes 0 and seconds 45.
        minutePicker.setMaxValue(hourPicker.getMaxValue() > 0 ? 59 : (int)maxValues[1]);
        minutePicker.setOnValueChangedListener(new MinuteChangeListener(this));

        secondPicker.setMaxValue(minutePicker.getMaxValue() > 0 ? 59 : (int)maxValues[2]);

        // Values are set after the ranges because NumberPicker adjusts a value that falls outside
        // its current range.
        hourPicker.setValue((int)currentValues[0]);
        minutePicker.setValue((int)currentValues[1]);
        secondPicker.setValue((int)currentValues[2]);

        submitButton.setOnClickListener(new SeekSubmitListener(this));

        return view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (activity != null) {
            setDialogSize(activity.getResources().getDimensionPixelSize(R.dimen.seek_to_modal_width),
                    activity.getResources().getDimensionPixelSize(R.dimen.seek_to_modal_height),
                    activity.getResources().getDimensionPixelSize(R.dimen.seek_to_modal_margin));
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The no-title style must be set before the dialog is created, so it is applied just
        // before showing.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        return super.show(transaction, tag);
    }
}
