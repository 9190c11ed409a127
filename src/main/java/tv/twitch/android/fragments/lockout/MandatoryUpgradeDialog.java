/*
 * Blocking dialog that asks the user to get a newer app, shown under the tag
 * "MandatoryUpgradeTag". showMandatoryUpgrade dismisses any maintenance dialog first. It then
 * either updates an existing upgrade dialog of the same type or replaces it with a new instance
 * chosen by UpgradeType. The package name and custom text are kept in fields, saved to and
 * restored from the instance state, and written into the message view once it is inflated.
 * Subclasses override getUpgradeType, setUpgradeData and onCreateView to change the layout and
 * default text, and they reuse restoreState and setupGetAppButton.
 */
package tv.twitch.android.fragments.lockout;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import tv.twitch.android.viewer.R;

public class MandatoryUpgradeDialog extends LockoutDialogFragment {
	
	/**
	 * Set by setUpgradeData or restoreState.
	 */
	protected String packageName;
	/**
	 * When null, the default upgrade string is shown instead.
	 */
	protected String customText;
	protected TextView upgradeText;
	protected Button getAppButton;

	public MandatoryUpgradeDialog() {

	}
	
	public static void dismissMandatoryUpgrade(FragmentActivity activity) {
		if ( activity != null ) {
			FragmentManager manager = activity.getSupportFragmentManager();
			Fragment prev = manager.findFragmentByTag("MandatoryUpgradeTag");
			if (prev instanceof DialogFragment) {
				((DialogFragment) prev).dismiss();
			}
		}
	}
	
	/**
	 * For example, a VOD request that arrives while a DEFAULT dialog is up dismisses that dialog
	 * and shows a new VodUpgradeDialog. A second VOD request only updates the text of the existing
	 * dialog.
	 */
	public static void showMandatoryUpgrade(FragmentActivity activity, String packageName, String customText, UpgradeType upgradeType) {
		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			//Dismiss the maintenance dialog if it exists
			Fragment maintenance = fm.findFragmentByTag("MaintenanceTag");
			if (maintenance != null && maintenance instanceof DialogFragment) {
				((DialogFragment) maintenance).dismiss();
			}

			//If we are already showing a mandatory upgrade, update it or replace it
			Fragment prevUpgrade = fm.findFragmentByTag("MandatoryUpgradeTag");
			if (prevUpgrade != null && prevUpgrade instanceof MandatoryUpgradeDialog) {
				MandatoryUpgradeDialog currentUpgrade = (MandatoryUpgradeDialog) prevUpgrade;
				if (currentUpgrade.getUpgradeType() == upgradeType) {
					//If the type is the same, just update the data and return.
					currentUpgrade.setUpgradeData(packageName, customText);
					return;
				} else {
					currentUpgrade.dismiss();
				}
			}

			MandatoryUpgradeDialog dialogFragment;
			// Any type other than VOD gets the base dialog.
			switch (upgradeType) {
				case VOD:
					dialogFragment = new VodUpgradeDialog();
					break;
				default:
					dialogFragment = new MandatoryUpgradeDialog();
			}

			// No view exists yet at this point, so setUpgradeData only stores the fields, and
			// onCreateView applies the text later.
			dialogFragment.setUpgradeData(packageName, customText);
			dialogFragment.show(ft, "MandatoryUpgradeTag");
		}
	}

	/**
	 * Called from onCreateView. A key missing from the bundle keeps the current field value, so
	 * data set before showing survives a first creation.
	 */
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("packageName")) {
				packageName = savedInstanceState.getString("packageName", packageName);
			}
			if (savedInstanceState.containsKey("customText")) {
				customText = savedInstanceState.getString("customText", customText);
			}
		}

	}

	/**
	 * Shared hook that subclasses reuse. The click behaviour belongs to GetAppClickListener, which
	 * receives this fragment.
	 */
	protected void setupGetAppButton(Button getAppButton) {
		getAppButton.setText(getString(R.string.require_google));
		getAppButton.setOnClickListener(new GetAppClickListener(this));
	}

	public void setUpgradeData(String packageName, String customText) {

		this.packageName = packageName;
		this.customText = customText;

		// Before the view exists only the fields change, and onCreateView reads them later.
		if (getActivity() != null && upgradeText != null) {
			if (this.customText != null) {
				upgradeText.setText(this.customText);
			} else {
				upgradeText.setText(getActivity().getString(R.string.require_upgrade));
			}
		}
	}

	/**
	 * showMandatoryUpgrade compares this value to decide whether to update the current dialog or
	 * replace it.
	 */
	public UpgradeType getUpgradeType() {
		return UpgradeType.DEFAULT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restoring must come before customText is read below, so that a recreated dialog keeps
		// its message.
		restoreState(savedInstanceState);
		View v = inflater.inflate(R.layout.mandatory_upgrade_dialog_fragment, container, false);
		upgradeText = ((TextView) v.findViewById(R.id.upgrade_text));
		if (customText != null) {
			upgradeText.setText(customText);
		} else {
			upgradeText.setText(getString(R.string.require_upgrade));
		}

		getAppButton = ((Button) v.findViewById(R.id.get_new_app));

		setupGetAppButton(getAppButton);
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// restoreState reads these back when the view is recreated.
		outState.putString("packageName", packageName);
		outState.putString("customText", customText);
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		Activity context = this.getActivity();
		if (context != null) {
			// Width and margin come from dimension resources and the height wraps the content.
			// They are applied only once the dialog is showing.
			int width = context.getResources().getDimensionPixelSize(R.dimen.upgrade_modal_width);
			int height = WindowManager.LayoutParams.WRAP_CONTENT;
			int margin = context.getResources().getDimensionPixelSize(R.dimen.upgrade_modal_margin);
			setDialogSize(width, height, margin);
		}
	}
}
