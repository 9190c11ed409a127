package tv.twitch.android.fragments.lockout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Starts the newly installed app that the VOD upgrade names, and leaves this one.
 */
class LaunchNewAppListener implements DialogInterface.OnClickListener {
	private final VodUpgradeDialog dialog;

	LaunchNewAppListener(VodUpgradeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		Activity activity = dialog.getActivity();
		Intent launch = activity == null ? null : activity.getPackageManager().getLaunchIntentForPackage(dialog.packageName);
		if (launch != null) {
			activity.startActivity(launch);
			activity.finish();
		}
	}
}
