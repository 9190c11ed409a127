/*
 * Edits three ad request settings kept in the private "videoads" preferences file. onCreate fills
 * the fields from the stored values, and the save button writes them back and closes the dialog.
 * Closing it any other way leaves the stored values as they were.
 */
package tv.twitch.android.apps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import tv.twitch.android.viewer.R;

public class AdSettingsDialog extends Dialog {

	private EditText customParamsField;
	private EditText standardParamsField;
	private ToggleButton alwaysRequestToggle;
	private Context context;

	public AdSettingsDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Each value is written by its own editor and commit, one after another; dismiss runs only
	 * after all three.
	 */
	void saveSettings() {
		context.getSharedPreferences("videoads", Context.MODE_PRIVATE).edit()
				.putString("customParams", customParamsField.getText().toString())
				.commit();

		context.getSharedPreferences("videoads", Context.MODE_PRIVATE).edit()
				.putString("standardParams", standardParamsField.getText().toString())
				.commit();

		context.getSharedPreferences("videoads", Context.MODE_PRIVATE).edit()
				.putBoolean("alwaysRequest", alwaysRequestToggle.isChecked())
				.commit();

		dismiss();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Views are looked up only after setContentView, so the fields exist before the stored
        // values are loaded into them.
        setContentView(R.layout.dialog_ad_settings);
		customParamsField = (EditText)findViewById(R.id.adSettingsCustomParams);
		standardParamsField = (EditText)findViewById(R.id.adSettingsStandardParams);
		alwaysRequestToggle = (ToggleButton)findViewById(R.id.adAlwaysRequestAdToggle);

		// Unset keys read as an empty string for both text fields and as false for the toggle.
		String customParams = context.getSharedPreferences("videoads", Context.MODE_PRIVATE).getString("customParams", "");
		customParamsField.setText(customParams);
		String standardParams = context.getSharedPreferences("videoads", Context.MODE_PRIVATE).getString("standardParams", "");
		standardParamsField.setText(standardParams);
		boolean alwaysRequest = context.getSharedPreferences("videoads", Context.MODE_PRIVATE).getBoolean("alwaysRequest", false);
		alwaysRequestToggle.setChecked(alwaysRequest);

		Button saveButton = (Button) findViewById(R.id.adSettingsSaveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSettings();
			}

		});
    }
	
}
