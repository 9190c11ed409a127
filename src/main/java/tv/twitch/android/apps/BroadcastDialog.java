/*
 * Asks the user to confirm a broadcast. Confirm notifies the listener, if one is set, and closes
 * the dialog, while cancel only closes it.
 */
package tv.twitch.android.apps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import tv.twitch.android.viewer.R;

public class BroadcastDialog extends Dialog {

	public interface Listener {

		public void onConfirm();

	}

	/**
	 * Package-private and may be left null; the confirm handler checks it before calling.
	 */
	Listener listener;

	public BroadcastDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_broadcast);
        Button confirmButton = (Button)findViewById(R.id.broadcast_confirm_button);
        Button cancelButton = (Button)findViewById(R.id.broadcast_cancel_button);
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
				// The listener runs before dismiss, so it is called while the dialog is still
				// showing.
				if (listener != null) {
					listener.onConfirm();
				}
				dismiss();
        	}
        	
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {

				dismiss();
        	}
        	
        });
        
    }

}
