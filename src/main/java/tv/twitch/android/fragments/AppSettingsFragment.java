/*
 * A settings dialog that edits the show-titles switch and, when opened over the following section,
 * the sort order of followed channels, reading from and saving to the ListenerRegistry store.
 * showSettings decides whether the following section is enabled, removes any earlier dialog under
 * the AppSettings tag, and shows this one. onCreateView fills the switch and the sort indicators
 * from the store. The sort rows only flip the indicators' selected state, and nothing is saved
 * until the apply button calls applySettings. onShow then sizes the window, making it taller when
 * the following section is present.
 */
package tv.twitch.android.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.util.SortOrder;
import tv.twitch.android.util.ListenerRegistry;
import tv.twitch.android.viewer.R;

public class AppSettingsFragment extends TwitchDialogFragment implements OnShowListener {
    private Button applySettingsButton;
    private Switch titlesSwitch;
    private ListenerRegistry settingsStore;

    /**
     * Their selected state is the pending sort choice, and exactly one is selected after
     * setupFollowingSection. Both stay null when following is disabled.
     */
    View lastBroadcastIndicator;
    View alphabeticalIndicator;

    private LinearLayout followedSettings;
    private FragmentActivity activity;

    /**
     * Controls both whether the sort section is built and whether applySettings saves a sort
     * order.
     */
    private boolean followingEnabled = false;

    /**
     * Runs only when following is enabled; the two click handlers keep the indicators mutually
     * exclusive.
     */
    private void setupFollowingSection(View view) {
        TextView followingHeader = (TextView) view.findViewById(R.id.followed_header);
        followingHeader.setText(R.string.app_settings_following);

        //Setup following sort settings listeners
        FrameLayout lastBroadcastSort = (FrameLayout) view.findViewById(R.id.last_live_sort);
        FrameLayout alphabeticalSort = (FrameLayout) view.findViewById(R.id.alphabetical_sort);
        lastBroadcastIndicator = lastBroadcastSort.findViewById(R.id.last_broadcast_selected);
        alphabeticalIndicator = alphabeticalSort.findViewById(R.id.alphabetical_selected);

        lastBroadcastSort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastBroadcastIndicator.setSelected(true);
                alphabeticalIndicator.setSelected(false);
            }
        });

        alphabeticalSort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastBroadcastIndicator.setSelected(false);
                alphabeticalIndicator.setSelected(true);
            }
        });

        // Any stored order other than LAST_BROADCAST preselects alphabetical.
        if (settingsStore.getSortOrder() == SortOrder.LAST_BROADCAST) {
            lastBroadcastIndicator.setSelected(true);
            alphabeticalIndicator.setSelected(false);

        } else {
            lastBroadcastIndicator.setSelected(false);
            alphabeticalIndicator.setSelected(true);
        }

        followedSettings.setVisibility(View.VISIBLE);
    }

    /**
     * The following section is enabled only when the top back-stack entry is the following
     * section's (the drawer names it by BrowseSection.FOLLOWING). An empty back stack gives false.
     */
    public static void showSettings(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        boolean followingVisible = manager.getBackStackEntryCount() > 0
                && BrowseSection.FOLLOWING.toString().equals(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());

        AppSettingsFragment frag = new AppSettingsFragment();
        frag.setActivity(activity);
        frag.setFollowingEnabled(followingVisible);

        FragmentTransaction transaction = manager.beginTransaction();
        // Removing the old dialog in the same transaction keeps at most one settings dialog under
        // this tag.
        Fragment prev = manager.findFragmentByTag("AppSettings");
        if (prev != null) {
            transaction.remove(prev);
        }

        frag.show(transaction, "AppSettings");
    }

    /**
     * Always saves the titles switch, but saves the sort order only when following is enabled and
     * the indicators exist. A selected last-broadcast indicator maps to LAST_BROADCAST; otherwise
     * the order is ALPHABETICALLY.
     */
    final void applySettings() {
        settingsStore.setShowTitles(titlesSwitch.isChecked());

        if (followingEnabled && lastBroadcastIndicator != null) {
            settingsStore.setFollowSortOrder(lastBroadcastIndicator.isSelected() ? SortOrder.LAST_BROADCAST : SortOrder.ALPHABETICALLY);
        }

        dismiss();
    }

    /**
     * onCreateView runs it again with the attached activity, so a dialog the system recreates
     * (after a rotation) without this call still has its settings store.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
        settingsStore = ListenerRegistry.getInstance(activity);
    }

    public void setFollowingEnabled(boolean enabled) {
        followingEnabled = enabled;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // The window is sized in onShow because its size is set only after the dialog is showing.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActivity(getActivity());
        final View view = inflater.inflate(R.layout.app_settings_fragment, container, false);

        applySettingsButton = (Button) view.findViewById(R.id.apply_settings_button);
        titlesSwitch = (Switch) view.findViewById(R.id.titles_switch);
        titlesSwitch.setChecked(settingsStore.isShowTitles());

        followedSettings = (LinearLayout) view.findViewById(R.id.followed_settings);

        TextView channelsHeader = (TextView) view.findViewById(R.id.channels_header);
        channelsHeader.setText(R.string.app_settings_channels);

        applySettingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applySettings();
            }
        });

        // With following disabled, the section is hidden and its indicators are never looked up.
        if (followingEnabled) {
            setupFollowingSection(view);

        } else {
            followedSettings.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // activity is null unless setActivity ran (onCreateView runs it), and then the default
        // size is kept.
        if (activity != null) {
            // For example, a dialog opened over the following section takes the
            // app_settings_modal_height_with_following dimension as its height.
            setDialogSize(
                activity.getResources().getDimensionPixelSize(R.dimen.app_settings_modal_width),
                followingEnabled ? activity.getResources().getDimensionPixelSize(R.dimen.app_settings_modal_height_with_following)
                        : activity.getResources().getDimensionPixelSize(R.dimen.app_settings_modal_height),
                activity.getResources().getDimensionPixelSize(R.dimen.app_settings_modal_margin));
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The style must be set before super.show creates the dialog, or the title bar would still
        // appear.
        setStyle(STYLE_NO_TITLE, 0);
        return super.show(transaction, tag);
    }
}
