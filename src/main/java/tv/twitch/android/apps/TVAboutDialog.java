/*
 * Shows the TV about layout in a title-less dialog, with a version line made from two string
 * resources.
 */
package tv.twitch.android.apps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import tv.twitch.android.viewer.R;

public class TVAboutDialog extends Dialog {

	public TVAboutDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must precede setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tv_dialog_about);
        // version Text
        TextView textView = (TextView)findViewById(R.id.version_text);
        // Label and number are joined directly and end with one space.
        String text = getContext().getString(R.string.dialog_about_version) + getContext().getResources().getString(R.string.dialog_about_version_number) + " ";
        textView.setText(text);
    }

}
