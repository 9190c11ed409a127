/*
 * Shows a dialog for choosing stream quality and viewing mode for the player behind a PlayerHost.
 * showStreamSettings attaches the host and shows the dialog under a fixed tag, replacing an
 * earlier instance; the host must be set first, because onCreateView fills the views from it
 * through bindViews. Quality rows come from the host's playlists, the chat-only and audio-only
 * toggles follow its current mode, and the row or toggle matching that mode becomes
 * selectedOption. While a cast session is connected, no rows are added and the quality and viewing
 * headers and both toggles are hidden. Row, toggle and apply clicks go to listener objects that
 * receive this fragment.
 */
package tv.twitch.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tv.twitch.android.Models.Playlist;
import tv.twitch.android.apps.TwitchApplication;
import tv.twitch.android.viewer.R;

public class StreamSettingsFragment extends TwitchDialogFragment implements DialogInterface.OnShowListener {

    /**
     * Tag used to find and replace an earlier instance of this dialog.
     */
    private static final String STREAM_SETTINGS_TAG = "StreamSettings";

    private String pendingText;

    PlayerHost playerHost;
    /**
     * Playlist that matches the host's current state: set by populateOptions in VIDEO_AND_CHAT
     * mode or by updateToggles in AUDIO_AND_CHAT mode; neither method clears it otherwise.
     */
    Playlist selectedOption;

    /**
     * Obtained in onAttach, before the view is built, so both populate methods can test for a
     * connected cast session; checked for null before each use.
     */
    private com.google.sample.castcompanionlibrary.cast.VideoCastManager castManager;

    private TextView qualityHeader;
    private TextView viewingHeader;
    LinearLayout qualityOptions;
    FrameLayout chatOnlyToggle;
    FrameLayout audioOnlyToggle;
    ImageView chatOnlySelected;
    ImageView audioOnlySelected;

    private Button applyButton;

    /**
     * Removing a previous dialog with the same tag and showing the new one share one transaction.
     */
    private static void showDialog(FragmentActivity activity, StreamSettingsFragment settingsDialog) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(STREAM_SETTINGS_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        settingsDialog.show(ft, STREAM_SETTINGS_TAG);
    }

    public static void showStreamSettings(FragmentActivity activity, PlayerHost playerHost) {
        StreamSettingsFragment settingsDialog = new StreamSettingsFragment();
        settingsDialog.setPlayerHost(playerHost);
        showDialog(activity, settingsDialog);
    }

    /**
     * populateOptions and updateToggles set selectedOption in different modes, so at most one of
     * them sets it per call.
     */
    private void bindViews(LayoutInflater inflater){
        qualityHeader.setText(getText(R.string.quality_options_label));
        viewingHeader.setText(getText(R.string.viewing_options_label));

        populateOptions(inflater);
        updateToggles();

        applyButton.setOnClickListener(new ApplyClickListener(this));
    }

    private void bindOption(View optionView, final Playlist option) {
        // Each listener is created with the playlist its view stands for; the chat-only toggle
        // passes null.
        optionView.setOnClickListener(new OptionClickListener(this, option));
    }

    /**
     * Rebuilds the list from scratch each time. When castManager exists and isConnected() returns true, the
     * header is hidden and no rows are added. Otherwise a row is marked and becomes selectedOption
     * only in VIDEO_AND_CHAT mode; in other modes every row is unmarked.
     */
    private void populateOptions(LayoutInflater inflater) {
        qualityOptions.removeAllViews();
        if (castManager != null && castManager.isConnected()) {
            qualityHeader.setVisibility(View.GONE);
        } else {
            for (Playlist option : (List<Playlist>) playerHost.getPlaylists()) {
                View optionView = inflater.inflate(R.layout.selectable_item, qualityOptions, false);
                TextView optionName = (TextView) optionView.findViewById(R.id.selectable_text);
                optionName.setText(option.getName());
                qualityOptions.addView(optionView);
                // Identity comparison: only the same Playlist object returned by
                // getSelectedPlaylist matches.
                if (option == playerHost.getSelectedPlaylist() &&
                    playerHost.getPlayerMode() == PlayerMode.VIDEO_AND_CHAT) {
                    optionView.findViewById(R.id.selectable_icon).setSelected(true);
                    selectedOption = option;
                } else {
                    optionView.findViewById(R.id.selectable_icon).setSelected(false);
                }
                bindOption(optionView, option);
            }
        }
    }

    /**
     * Uses this dialog's own width, height and margin dimensions; skipped while no activity is
     * attached.
     */
    private void resizeDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            setDialogSize(activity.getResources().getDimensionPixelSize(R.dimen.stream_settings_modal_width),
                    activity.getResources().getDimensionPixelSize(R.dimen.stream_settings_modal_height),
                    activity.getResources().getDimensionPixelSize(R.dimen.stream_settings_modal_margin));
        }
    }

    private void updateToggles() {
        // The whole viewing section is hidden when the host locks the mode or a cast session is
        // connected.
        if (playerHost.isViewingModeLocked() || (castManager != null && castManager.isConnected())) {
            viewingHeader.setVisibility(View.GONE);
            chatOnlyToggle.setVisibility(View.GONE);
            audioOnlyToggle.setVisibility(View.GONE);
        } else {
            PlayerMode currentMode = playerHost.getPlayerMode();

            chatOnlySelected.setSelected(currentMode == PlayerMode.CHAT_ONLY);
            // Cleared first so the audio mark is on only in the matching case below.
            audioOnlySelected.setSelected(false);
            if (currentMode == PlayerMode.AUDIO_AND_CHAT && playerHost.getAudioOnlyPlaylist() != null) {
                audioOnlySelected.setSelected(playerHost.getPlayerMode() == PlayerMode.AUDIO_AND_CHAT);
                selectedOption = playerHost.getAudioOnlyPlaylist();
            }

            // Without an audio-only playlist the audio toggle is hidden, while the chat-only
            // toggle always stays visible in this branch.
            if (playerHost.getAudioOnlyPlaylist() != null) {
                bindOption(audioOnlyToggle, playerHost.getAudioOnlyPlaylist());
            } else {
                audioOnlyToggle.setVisibility(View.GONE);
            }
            bindOption(chatOnlyToggle, null);
        }
    }

    public void setPlayerHost(PlayerHost playerHost) {
        this.playerHost = playerHost;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched here so it is ready before onCreateView runs populateOptions and updateToggles.
        castManager = TwitchApplication.getCastManager(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the screen size that setDialogSize caps against, so the window is
        // sized again.
        resizeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stream_settings_fragment, container, false);

        applyButton = (Button) view.findViewById(R.id.apply_settings_button);

        qualityHeader = (TextView) view.findViewById(R.id.quality_options_header);
        viewingHeader = (TextView) view.findViewById(R.id.viewing_options_header);
        qualityOptions = (LinearLayout) view.findViewById(R.id.quality_options);
        chatOnlyToggle = (FrameLayout) view.findViewById(R.id.chat_only_toggle);
        chatOnlySelected = (ImageView) view.findViewById(R.id.chat_only_selected);
        audioOnlyToggle = (FrameLayout) view.findViewById(R.id.audio_only_toggle);
        audioOnlySelected = (ImageView) view.findViewById(R.id.audio_only_selected);

        bindViews(inflater);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pendingText != null) {
            pendingText = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // First sizing happens here because the dialog window exists only once the dialog is
        // shown.
        resizeDialog();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The no-title style must be set before the dialog is created, so it is applied just
        // before showing.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return super.show(transaction, tag);
    }

}
