package tv.twitch.android.fragments;

import android.view.View;

import tv.twitch.android.Models.Playlist;

/**
 * Marks one choice of the stream settings dialog: a quality row, the audio-only toggle (its
 * playlist) or the chat-only toggle (no playlist); the others are unmarked.
 */
class OptionClickListener implements View.OnClickListener {
    private final StreamSettingsFragment dialog;
    private final Playlist option;

    OptionClickListener(StreamSettingsFragment dialog, Playlist option) {
        this.dialog = dialog;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        dialog.selectedOption = option;
        for (int i = 0; i < dialog.qualityOptions.getChildCount(); i++) {
            View row = dialog.qualityOptions.getChildAt(i);
            row.findViewById(tv.twitch.android.viewer.R.id.selectable_icon).setSelected(row == view);
        }
        dialog.chatOnlySelected.setSelected(view == dialog.chatOnlyToggle);
        dialog.audioOnlySelected.setSelected(view == dialog.audioOnlyToggle);
    }
}
