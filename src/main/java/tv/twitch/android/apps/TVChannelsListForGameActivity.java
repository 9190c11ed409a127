/*
 * Empty activity that only forwards onCreate and onNewIntent to FragmentActivity; it sets no
 * layout and reads no intent data.
 */
package tv.twitch.android.apps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class TVChannelsListForGameActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
