/*
 * Builds the settings dialog: a show-titles switch and, only when the screen behind it is the
 * following list, a pair of sort choices. showDialog decides the mode from the top back stack
 * entry, and onCreateView fills the views from ListenerRegistry. onShow sizes the window, and the
 * confirm button writes the choices back and dismisses. Until confirm is pressed, the sort choice
 * lives only in the selected state of two views.
 */
package tv.twitch.android.apps;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import tv.twitch.android.adapters.navigation.BrowseSection;
import tv.twitch.android.fragments.TwitchDialogFragment;
import tv.twitch.android.util.ListenerRegistry;
import tv.twitch.android.util.SortOrder;
import tv.twitch.android.viewer.R;

public class AppSettingsFragment extends TwitchDialogFragment implements DialogInterface.OnShowListener {
	private Button confirmButton;
	private Switch showTitlesSwitch;
	private LinearLayout sortOptions;
	private ListenerRegistry settingsManager;
	private FragmentActivity activity;
	/**
	 * Read by onCreateView to decide whether the sort options appear, and by onShow to pick the
	 * dialog height.
	 */
	private boolean followingMode = false;
	/**
	 * These stay null unless setupSortOptions ran, which happens only in following mode.
	 */
	View lastBroadcastOption;
	View alphabeticalOption;

	final void saveSettings() {
		settingsManager.setShowTitles(showTitlesSwitch.isChecked());

		// Without following mode the sort choice is never shown, so the stored order is left
		// untouched.
		if(followingMode && lastBroadcastOption != null) {
			settingsManager.setFollowSortOrder(lastBroadcastOption.isSelected() ? SortOrder.LAST_BROADCAST : SortOrder.ALPHABETICALLY);
		}

		dismiss();
	}
	
	/**
	 * Makes the two frames act as a single choice: a tap selects one option and clears the other.
	 * The starting selection comes from the stored order.
	 */
	private void setupSortOptions(View popupView) {
		((TextView)popupView.findViewById(R.id.sortHeader)).setText(R.string.browse_following_sort_by);

		FrameLayout lastBroadcastFrame = (FrameLayout) popupView.findViewById(R.id.last_broadcast_frame);
		FrameLayout alphabeticalFrame = (FrameLayout) popupView.findViewById(R.id.alphabetical_frame);
		lastBroadcastOption = lastBroadcastFrame.findViewById(R.id.last_broadcast_center);
		alphabeticalOption = alphabeticalFrame.findViewById(R.id.alphabetical_center);

		lastBroadcastFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lastBroadcastOption.setSelected(true);
				alphabeticalOption.setSelected(false);
			}
		});
		
		alphabeticalFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lastBroadcastOption.setSelected(false);
				alphabeticalOption.setSelected(true);
			}
		});
		
		SortOrder savedMethod = settingsManager.getSortOrder();
		// Any stored order other than LAST_BROADCAST, such as ALPHABETICALLY, starts with the
		// alphabetical option selected.
		boolean setLastBroadcast = savedMethod == SortOrder.LAST_BROADCAST;
		
		lastBroadcastOption.setSelected(setLastBroadcast);
		alphabeticalOption.setSelected(!setLastBroadcast);

		sortOptions.setVisibility(View.VISIBLE);
	}
	/**
	 * Following mode is on only when the back stack is not empty and its top entry is named after
	 * BrowseSection.FOLLOWING. With an empty stack, the count check stops the lookup of entry -1.
	 */
	public static void showDialog(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		boolean isInFollowing = fm.getBackStackEntryCount() > 0 && BrowseSection.FOLLOWING.toString().equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
		AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
		appSettingsFragment.setActivity(activity);
		appSettingsFragment.setFollowingMode(isInFollowing);
		FragmentTransaction ft = fm.beginTransaction();
		// A dialog already showing under the same tag is removed in the same transaction, so
		// repeated calls replace the earlier dialog instead of stacking a second one.
		Fragment prev = fm.findFragmentByTag(activity.getString(R.string.settings_title));
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		appSettingsFragment.show(ft, activity.getString(R.string.settings_title));
	}
	/**
	 * onCreateView reads settingsManager and onShow needs the activity; onCreateView runs this
	 * again with the attached activity, so a dialog the system recreates (after a rotation)
	 * without this call has them too.
	 */
	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
		this.settingsManager = ListenerRegistry.getInstance(activity);
	}

	/**
	 * Must be called before the view is created; the value is a plain field and is not put into
	 * the fragment arguments.
	 */
	public void setFollowingMode(boolean isInFollowing) {
		followingMode = isInFollowing;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The dialog's size is set in onShow, once the dialog window is showing.
		dialog.setOnShowListener(this);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setActivity(getActivity());
		View popupView = inflater.inflate(R.layout.dialog_settings, container, false);

		confirmButton = (Button) popupView.findViewById(R.id.confirm_button);
		showTitlesSwitch = (Switch) popupView.findViewById(R.id.settings_show_broadcast_info);
		// settingsManager was just refreshed by setActivity above, so the switch starts at the
		// stored value.
		showTitlesSwitch.setChecked(settingsManager.isShowTitles());
		sortOptions = (LinearLayout) popupView.findViewById(R.id.sortOptions);

		((TextView)popupView.findViewById(R.id.settings_go_to_mode)).setText(R.string.only_go_to_mode);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveSettings();
			}
		});

		if(followingMode) {
			setupSortOptions(popupView);
		} else {
			sortOptions.setVisibility(View.GONE);
		}

		return popupView;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if (activity != null) {
			int width = activity.getResources().getDimensionPixelSize(R.dimen.settings_dialog_width);
			// Following mode uses the taller height that fits the sort options; otherwise the
			// simpler height is used.
			int height = followingMode ? activity.getResources().getDimensionPixelSize(R.dimen.settings_dialog_height) : activity.getResources().getDimensionPixelSize(R.dimen.settings_dialog_height_simple);
			int padding = activity.getResources().getDimensionPixelSize(R.dimen.settings_dialog_padding);
			setDialogSize(width, height, padding);
		}
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// The style is set before super.show because the dialog is created from it later, when the
		// transaction runs.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return super.show(transaction, tag);
	}
}
