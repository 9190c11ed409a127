/*
 * Shows the privacy policy with one switch that turns data collection on or off. The setting is
 * stored as a boolean in the private "DataCollection" preferences file.
 */
package tv.twitch.android.apps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import tv.twitch.android.viewer.R;

public class PrivacyPolicyDialog extends Dialog {

    public PrivacyPolicyDialog(Activity activity){
        super(activity);
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy);

        Switch collectionSwitch = (Switch)this.findViewById(R.id.privacy_policy_switch);

        // Kept final so the change listener below can reach the same preferences file.
        final Context context = this.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("DataCollection", Context.MODE_PRIVATE);
        // With no stored value the switch starts on, so collection counts as enabled until the
        // user turns it off.
        collectionSwitch.setChecked(sharedPreferences.getBoolean("IsDataCollectionEnabled", true));

        // Each toggle is committed at once; there is no save step, and closing the dialog keeps
        // the last value.
        collectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                context.getSharedPreferences("DataCollection", Context.MODE_PRIVATE).edit()
                        .putBoolean("IsDataCollectionEnabled", isChecked)
                        .commit();
            }
        });


    }
}
