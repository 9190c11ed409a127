package tv.twitch.android.fragments.lockout;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on a lockout dialog does not dismiss it: it leaves the activity behind it.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
	private final LockoutDialogFragment fragment;

	BackKeyListener(LockoutDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		Activity activity = fragment.getActivity();
		if (event.getAction() == KeyEvent.ACTION_UP && activity != null) {
			activity.finish();
		}
		return true;
	}
}
