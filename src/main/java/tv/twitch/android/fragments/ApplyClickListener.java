package tv.twitch.android.fragments;

import android.view.View;

import tv.twitch.android.Models.StreamSettings;

/**
 * Applies the dialog's choice to the player and closes it: chat only, audio only (with chat), or
 * video and chat in the chosen quality.
 */
class ApplyClickListener implements View.OnClickListener {
    private final StreamSettingsFragment dialog;

    ApplyClickListener(StreamSettingsFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        StreamSettings settings = new StreamSettings();
        settings.playlist = dialog.selectedOption;
        if (dialog.chatOnlySelected != null && dialog.chatOnlySelected.isSelected()) {
            settings.mode = PlayerMode.CHAT_ONLY;
        } else if (dialog.audioOnlySelected != null && dialog.audioOnlySelected.isSelected()) {
            settings.mode = PlayerMode.AUDIO_AND_CHAT;
        } else {
            settings.mode = PlayerMode.VIDEO_AND_CHAT;
        }
        dialog.playerHost.applyStreamSettings(settings);
        dialog.dismiss();
    }
}
