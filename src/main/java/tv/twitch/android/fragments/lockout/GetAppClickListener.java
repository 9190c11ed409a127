package tv.twitch.android.fragments.lockout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app store page of the app to upgrade to (this app when the upgrade names no package).
 */
class GetAppClickListener implements View.OnClickListener {
	private final MandatoryUpgradeDialog dialog;

	GetAppClickListener(MandatoryUpgradeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Activity activity = dialog.getActivity();
		if (activity == null) {
			return;
		}
		String packageName = dialog.packageName != null ? dialog.packageName : activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
