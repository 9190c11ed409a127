/*
 * Shows the splash layout, then hands the launching intent to DeepLinkRouter and finishes: after a
 * one-second delay on ten-foot devices, and immediately on phones and tablets. Intents delivered
 * later are routed as well, but without finishing.
 */
package tv.twitch.android.apps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import tv.twitch.android.util.DeepLinkRouter;
import tv.twitch.android.viewer.R;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class SplashScreenActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_layout);

		final DeepLinkRouter deepLinkRouter = new DeepLinkRouter(this);
		
		DeviceType currentDeviceType = DeviceDetector.getDeviceType(this);
		if (currentDeviceType == DeviceType.TenFoot) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					deepLinkRouter.route(getIntent());
					finish();
				}
			}, 1000);
		} else if (currentDeviceType == DeviceType.Phone || currentDeviceType == DeviceType.Tablet) {
			deepLinkRouter.route(getIntent());
			finish();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		DeepLinkRouter deepLinkRouter = new DeepLinkRouter(this);
		deepLinkRouter.route(intent);
	}
}
