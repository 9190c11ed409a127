/*
 * Shows the licenses layout in a title-less dialog, with no handlers or state of its own.
 */
package tv.twitch.android.apps;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import tv.twitch.android.viewer.R;

public class LicensesDialog extends Dialog {

	public interface Listener {
	}

	public LicensesDialog(Activity activity){
		super(activity);
	}

	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		// Requested before setContentView, as the window requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_licenses);
	}

}
