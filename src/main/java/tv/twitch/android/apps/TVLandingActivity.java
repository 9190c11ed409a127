/*
 * Activity that only sets the landing layout as its content when created, with no further setup.
 */
package tv.twitch.android.apps;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import tv.twitch.android.viewer.R;

public class TVLandingActivity extends FragmentActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.landing);
	}
	
}
