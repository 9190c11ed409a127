/*
 * Hosts the app inside the native engine's activity. onCreate sets up logging and crash reporting,
 * choosing a Fire TV or Android TV identifier from manifest meta-data, and loads helper classes.
 * It then hands any saved state and launch link to native code. Lifecycle events, back presses,
 * deep links and state saving are forwarded to native methods, often by posting work through
 * CYITextureView.processEngineQueue. Native code calls back into the public methods for the video
 * surface, web pages and screen sleep, and video calls go to a static PlayerInterface.
 */
package tv.twitch.android.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import com.amazon.android.Kiwi;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

import tv.twitch.android.net.WatchDogHttpService;
import tv.twitch.android.player.Platform;
import tv.twitch.android.recommendations.Recommendations;
import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;

public class TwitchActivity extends CYIActivity {
	/**
	 * Static, so it is replaced on every onCreate and shared by any instance. The video methods
	 * near the end delegate to it and need onCreate to have run first.
	 */
	private static PlayerInterface playerInterface = null;
	private static final String APP_STATE_BUNDLE_KEY = "Twitch.AppState";
	/**
	 * Starts true, so if the meta-data cannot be read, crash reports use the Fire TV identifier.
	 */
	private boolean isBuiltOnFireTV = true;
	private TwitchErrorListener twitchErrorListener = new TwitchErrorListener();

	/**
	 * Routes the volume keys to the music stream and requests lasting audio focus with no focus
	 * listener. It is called from both onCreate and onResume, so focus is asked for again on each
	 * return to the app.
	 */
	private void focusAudioStream() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (am != null) {
        	am.requestAudioFocus( null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN );
		}
	}

	private void loadMetaData() {
		try {
			Context context = getApplicationContext();
			String packageName = context.getPackageName();

			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle appMetadata = appInfo.metaData;
			// The flag is the inverse of the isAndroidTV meta-data, which defaults to true. A
			// missing key gives false (Android TV), and an explicit false gives true. A missing
			// meta-data bundle throws NullPointerException here; it is caught below and leaves the
			// field at true.
			isBuiltOnFireTV = !appMetadata.getBoolean("tv.twitch.android.tvapp.isAndroidTV", true);
		} catch (PackageManager.NameNotFoundException e) {
			Timber.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Timber.e("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
	}

	/**
	 * Registered with Platform in onCreate, so player errors reach Crashlytics as logged non-fatal
	 * exceptions.
	 */
	public class TwitchErrorListener implements Platform.ErrorListener {
		@Override
		public void onError(Throwable throwable) {
			CrashlyticsCore.getInstance().logException(throwable);
		}
	}

	@Override
	public void onCreate(Bundle instance) {
		Kiwi.onCreate(this, true);
		// A ReleaseTree is planted on every onCreate; onDestroy uproots all trees so they do not
		// pile up when the activity is recreated.
		Timber.plant(new ReleaseTree());
		playerInterface = new PlayerInterface();

		Timber.v("custom onCreate Begin");

		loadMetaData();

		String packageIdentifier;

		if (isBuiltOnFireTV) {
			packageIdentifier = "tv.twitch.android.tvapp.firetv";
		} else {
			packageIdentifier = "tv.twitch.android.tvapp.androidtv";
		}

		Timber.v("onCreate using Crashlytics package identifier: " + packageIdentifier);

		CrashlyticsCore crashlytics = new CrashlyticsCore.Builder().disabled(false).build();
		// Crashlytics is built explicitly enabled and registered with Fabric, along with the NDK
		// kit, under the identifier chosen above.
		Fabric.with(new Fabric.Builder(this).kits(new Crashlytics(), new CrashlyticsNdk(), crashlytics).appIdentifier(packageIdentifier).build());

		Platform.setErrorListener(twitchErrorListener);

		// These load calls run before the engine starts. WatchDogHttpService.load is an empty
		// method whose only effect is to get its class loaded.
		AndroidWebSocket.load();
		Device.load();
		LegacyAppBridge.load();
		TokenListenerProxy.load();
		WatchDogHttpService.load();
		Recommendations.schedulePeriodicRefresh(this);

		String appState = null;

		// The base class receives null, so saved state reaches the engine only through the
		// appState string passed to nativeOnCreate below.
		super.onCreate(null);
		focusAudioStream();

		if (instance != null) {
			try {
				// The bytes written by onSaveInstanceState are decoded with the platform default
				// charset, which matches the getBytes call there. A read failure is logged, and
				// the engine then starts with null state.
				byte[] savedInstanceBuffer = instance.getByteArray(APP_STATE_BUNDLE_KEY);
				if (savedInstanceBuffer != null) {
					appState = new String(savedInstanceBuffer);
				}
			} catch(Exception exception) {
				Timber.e("onRestoreInstanceState threw an exception: " + exception.toString());
			}
		}

		// The player is set up before nativeOnCreate runs.
		playerInterface.onCreate();

		nativeOnCreate(this, appState);

		// A link in the launch intent goes through the same handleDeepLink path as later links
		// from onNewIntent.
		if (getIntent() != null) {
			handleDeepLink(getIntent().getDataString());
		}

		Timber.v("custom onCreate End");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleDeepLink(intent.getDataString());
	}

	@Override
	protected void onPause() {
    	Kiwi.onPause(this);
		Timber.v("onPause Begin");
		super.onPause();
		Timber.v("onPause End");
	}

	@Override
	protected void onResume() {
    	Kiwi.onResume(this);
		Timber.v("onResume Begin");
		super.onResume();
		focusAudioStream();

		final Context context = getApplicationContext();
		if (context != null) {
			context.getSharedPreferences("user", Context.MODE_PRIVATE)
					.edit()
					.putBoolean("recs_should_check", true)
					.apply();
		}

		Timber.v("onResume End");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Timber.v("onSaveInstanceState");
		// The engine's state string is stored as bytes. Any exception is logged, and the bundle is
		// then left without the key.
		if (outState != null) {
			try {

				final String appState = nativeOnSaveInstanceState(this);
				outState.putByteArray(APP_STATE_BUNDLE_KEY, appState.getBytes());

			} catch (Exception exception) {

				Timber.e("onSaveInstanceState threw an exception: " + exception.toString());

			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		Timber.v("onRestoreInstanceState");
		if (savedInstanceState != null) {
			try {
				byte[] savedInstanceBuffer = savedInstanceState.getByteArray(APP_STATE_BUNDLE_KEY);
				if (savedInstanceBuffer != null) {
					final String appState = new String(savedInstanceBuffer);
					// Restoration is posted to the engine queue rather than run directly on this
					// thread.
					CYITextureView.processEngineQueue(new Runnable() {
						public void run() {
							nativeOnRestoreInstanceState(TwitchActivity.this, appState);
						}
					});
				}
			} catch(Exception exception) {
				Timber.e("onRestoreInstanceState threw an exception: " + exception.toString());
			}
		}
	}

	@Override
	protected void onStop() {
    	Kiwi.onStop(this);
		Timber.v("onStop Begin");
		super.onStop();
		Timber.v("onStop End");
	}

	@Override
	protected void onDestroy() {
    	Kiwi.onDestroy(this);
		Timber.v("onDestroy Begin");
		// Native teardown happens before the base class's onDestroy.
		nativeOnDestroy(this);
		super.onDestroy();
		Timber.v("onDestroy End");
		Timber.uprootAll();
	}

	@Override
	public void onBackPressed() {
		Timber.v("onBackPressed");

		// The engine gets the first chance at the back press. If nativeOnBackPressed returns
		// false, the home screen is launched on the UI thread. The base onBackPressed is never
		// called, so this activity is not finished.
		CYITextureView.processEngineQueue(new Runnable() {
			public void run() {
				if(!nativeOnBackPressed()) {
					runOnUiThread(new Runnable() {
						public void run() {
							Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
							launcherIntent.addCategory(Intent.CATEGORY_HOME);
							launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(launcherIntent);
						}
					});
				}
			}
		});
	}

	public void handleDeepLink(final String url) {
		if (url == null) {
			return;
		}
		String[] splitURL = url.split("//", 2);
		if (splitURL.length > 1) {
			final String trimmedURL = splitURL[1];
			CYITextureView.processEngineQueue(new Runnable() {
				public void run() {
					nativeOnHandleDeepLink(trimmedURL);
				}
			});
		} else {
			Timber.e("handleDeepLink received malformed link: " + url);
		}
	}

	@Override
	protected void trySetBootCompleted() {
		super.trySetBootCompleted();
		nativeOnBootCompleted();
	}

	public Surface getSurface() {
		return playerInterface.getSurface();
	}


	public void setVideoRectangle(int x, int y, int w, int h) {
		playerInterface.setVideoRectangle(x, y, w, h);
	}

	public void initializeVideo() {
		playerInterface.initializeVideo();
	}

	/**
	 * Opens WebViewActivity with the URL as an intent extra. The launch is posted to the UI
	 * thread, so callers on other threads can use it.
	 */
	public void launchWebView(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent launchIntent = new Intent(getApplicationContext(), WebViewActivity.class);
				launchIntent.putExtra(WebViewActivity.URL_KEY, url);
				TwitchActivity.this.startActivity(launchIntent);
			}
		});
	}

	/**
	 * Keeps the screen on until enableSleep clears the same flag. Both methods post the window
	 * change to the UI thread.
	 */
	public void disableSleep() {
		runOnUiThread(new Runnable() {
			public void run() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public void enableSleep() {
		runOnUiThread(new Runnable() {
			public void run() {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public void onHandleSurfaceChanged() {
		nativeOnHandleSurfaceChanged();
	}

	public void onHandleSurfaceDestroyed() {
		nativeOnHandleSurfaceDestroyed();
	}

	private native void nativeOnCreate(Context context, String savedInstanceString);
	private native void nativeOnDestroy(Context context);
	private native boolean nativeOnBackPressed();
	private native void nativeOnBootCompleted();
	private native String nativeOnSaveInstanceState(Context context);
	private native void nativeOnRestoreInstanceState(Context context, String savedInstanceString);
	private native void nativeOnHandleDeepLink(String url);
	private native void nativeOnHandleSurfaceChanged();
	private native void nativeOnHandleSurfaceDestroyed();
}
