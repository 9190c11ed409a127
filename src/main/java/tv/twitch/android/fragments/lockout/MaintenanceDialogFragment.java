/*
 * Shows and hides the maintenance notice, found in the fragment manager under the tag
 * "MaintenanceTag". The static show method does nothing if a mandatory upgrade dialog is present
 * under "MandatoryUpgradeTag" or a maintenance dialog is already shown, so this path never stacks
 * two of them. While the fragment is resumed, a handler posts a countdown task one second after
 * resume, and onPause removes it.
 */
package tv.twitch.android.fragments.lockout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.twitch.android.util.AppUtil;
import tv.twitch.android.viewer.R;

public class MaintenanceDialogFragment extends LockoutDialogFragment {
	
	Handler retryHandler;
	TextView retryTimerText;
	AppUtil appUtil;
	
	/**
	 * One instance is kept per fragment, so the removeCallbacks call in onPause matches the same
	 * Runnable that onResume posted.
	 */
	private Runnable countdownTask = new CountdownRunnable(this);
	
	public MaintenanceDialogFragment() {
	}

	public static void showMaintenanceDialog(FragmentActivity activity) {
		if (activity != null) {
			FragmentManager manager = activity.getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			Fragment upgrade = manager.findFragmentByTag("MandatoryUpgradeTag");
			
			//Don't show if the user got a mandatory upgrade
			if (upgrade != null) return;
			
			Fragment prev = manager.findFragmentByTag("MaintenanceTag");
			// A fragment of another type under this tag does not block a new dialog, so both would
			// then share the tag.
			if (prev != null && prev instanceof MaintenanceDialogFragment) {
				//If we're already showing a dialog no-op
			}
			else {
				DialogFragment dialogFragment = new MaintenanceDialogFragment();
				dialogFragment.show(ft, "MaintenanceTag");
			}
		}
	}
	
	public static void dismissMaintenanceDialog(FragmentActivity activity) {
		if (activity != null) {
			FragmentManager manager = activity.getSupportFragmentManager();
			Fragment prev = manager.findFragmentByTag("MaintenanceTag");
			// instanceof is false for null, so a missing dialog needs no separate check.
			if (prev instanceof DialogFragment) {
				((DialogFragment) prev).dismiss();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A transparent window background leaves the inflated layout to supply the whole visible
		// shape.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.maintenance_dialog_fragment, container, false);
		retryTimerText = (TextView) v.findViewById(R.id.retry_timer);
		return v;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		// retryHandler is created in onResume, which always runs before onPause. This keeps the
		// countdown from ticking while the fragment is paused.
		retryHandler.removeCallbacks(countdownTask);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		appUtil =  AppUtil.getInstance(this.getActivity());
		// A new handler is made on each resume on the calling UI thread, and the first countdown
		// tick comes one second later.
		retryHandler = new Handler();
		retryHandler.postDelayed(countdownTask, 1000);
	}
}
