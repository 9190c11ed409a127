/*
 * Base for dialogs that lock the user out of the app. Each dialog ignores touches outside itself,
 * hands key events to a BackKeyListener built around this fragment, and reports its showing to
 * this fragment through onShow, which subclasses implement.
 */
package tv.twitch.android.fragments.lockout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import tv.twitch.android.fragments.TwitchDialogFragment;

public abstract class LockoutDialogFragment extends TwitchDialogFragment implements DialogInterface.OnShowListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 Dialog dialog = super.onCreateDialog(savedInstanceState);
		 dialog.setOnShowListener(this);
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.setOnKeyListener(new BackKeyListener(this));
		 return dialog;
	}
	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// The style has to be set before the base show runs so that the dialog is created without
		// a title bar.
		setStyle(STYLE_NO_TITLE, 0);
		return super.show(transaction,tag);
	}
}
