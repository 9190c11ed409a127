/*
 * Shows a title-less about dialog whose version line is built from two string resources.
 */
package tv.twitch.android.apps;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import tv.twitch.android.viewer.R;

public class AboutDialog extends Dialog {

    public AboutDialog(Activity activity){
        super(activity);
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);
        // version Text
        TextView textView = (TextView)findViewById(R.id.version_text);
        // The label and the number are joined directly, with one trailing space after them.
        String text = getContext().getString(R.string.dialog_about_version) + getContext().getResources().getString(R.string.dialog_about_version_number) + " ";
        textView.setText(text);
    }

}
