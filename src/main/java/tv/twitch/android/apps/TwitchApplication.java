/*
 * Sets up analytics, image loading, server configuration and install attribution when the process
 * starts, and holds state shared across the process. It hands out one shared cast manager and
 * records the currently started activity through activityStarted and activityStopped. The
 * attribution library's conversion data arrives in a(String), which reports an install campaign
 * once one is found and marks the conversion as checked.
 */
package tv.twitch.android.apps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.comscore.analytics.comScore;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Tapstream;

import de.infonline.lib.IOLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsHelper;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.util.JsonUtils;
import tv.twitch.android.util.Logger;
import tv.twitch.android.util.ServerConfig;
import tv.twitch.android.util.StartupHelper;
import tv.twitch.android.viewer.R;

public class TwitchApplication extends Application implements com.tapstream.sdk.e {

	/**
	 * Shared by all callers; built on first use in getCastManager.
	 */
	private static VideoCastManager castManager = null;
	private AnalyticsHelper analyticsHelper;

	Activity currentActivity;

	private ActivityLifecycleCallbacks activityCallbacks= new ActivityLifecycleTracker(this);

	public static VideoCastManager getCastManager(Context context){
		// Initialized once per process; later calls reuse it but rebind its context to the caller,
		// so the context held is always that of the most recent caller.
		if(castManager == null){
			castManager = VideoCastManager.initialize(context, "YOUR_CAST_APP_ID", LandingActivity.class, "urn:x-cast:com.twitch.custom"); 
			castManager.enableFeatures(14);

		}
		castManager.setContext(context);
		return castManager;
	}

	public AnalyticsHelper getAnalyticsHelper(){
		// Created on demand if requested before onCreate has assigned it.
		if(analyticsHelper == null){
			analyticsHelper = new AnalyticsHelper(this);
		}
		return analyticsHelper;
	}

	@Override
	public void a(String conversionJson) {
		JSONObject conversion = null;

		try {
			conversion = new JSONObject(conversionJson);
		} catch (JSONException e) {
			// malformed data is ignored
		}

		if(conversion != null){
			JSONArray events = conversion.optJSONArray("events");
			JSONArray hits = conversion.optJSONArray("hits");

			JSONObject lastEventObj = null;
			JSONObject lastHitObj = null;

			if(events != null && events.length() > 0){
				lastEventObj = events.optJSONObject(events.length() - 1);
			}
			if(hits != null && hits.length() > 0){
				lastHitObj = hits.optJSONObject(hits.length() - 1);
			}

			if(lastEventObj != null){
				JSONObject metaInfo = lastEventObj.optJSONObject("meta");
				JSONObject trackerMeta = metaInfo != null ? metaInfo.optJSONObject("tracker") : null;
				String trackerName = trackerMeta != null ? trackerMeta.optString("name", "") : "";

				if(trackerName.equals("android-twitch-install") && lastHitObj != null){

					JSONObject customParams = lastHitObj.optJSONObject("custom_parameters");
					JSONObject hitMetaInfo = lastHitObj.optJSONObject("meta");
					JSONObject hitMetaTracker = hitMetaInfo != null ? hitMetaInfo.optJSONObject("tracker") : null;

					String campaign = hitMetaTracker != null ? JsonUtils.getStringOrNull(hitMetaTracker, "name") : null;
					String content = hitMetaTracker != null ? JsonUtils.getStringOrNull(hitMetaTracker, "friendly_name") : null;
					String referrer = customParams != null ? JsonUtils.getStringOrNull(customParams, "referrer") : null;
					String deviceId = customParams != null ? JsonUtils.getStringOrNull(customParams, "device_id") : null;

					if(campaign != null){
						AnalyticsTracker.getInstance(this, AccountManager.getInstance(this)).trackInstall(campaign, content, deviceId, referrer);
					}

				}
				// The checked flag is written whenever a last event exists, whatever its tracker
				// name; empty or missing events leave it unwritten.
				getSharedPreferences("tapstream_attribution", Context.MODE_PRIVATE).edit().putBoolean("conversion_checked", true).commit();
			}
		}

	}
	/**
	 * Gets the activity recorded by the lifecycle callbacks.
	 * @return Activity
	 */
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void activityStarted(Activity activity) {
		currentActivity = activity;
	}

	public void activityStopped(Activity activity) {
		// Clears only if the stopping activity is the recorded one, since the next activity can
		// start before the previous one stops. Example: going from A to B, B starts and becomes
		// current, then A stops and current stays B.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	/** The mobile configuration fetched at start. */
	public ServerConfig getAppConfig() {
		return ServerConfig.getInstance(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		//Setup ComScore
		comScore.setAppContext(getApplicationContext());
		comScore.setAppName("StreamViewer for Android");
		comScore.e();

		//Setup INFOnline
		IOLSession.initIOLSession(this, "YOUR_INFONLINE_OFFER_ID", false);
		
		//Read the data collection setting
		SharedPreferences dataCollectionPrefs = getSharedPreferences("DataCollection", MODE_PRIVATE);
		// A setting that was never written counts as enabled; the flag picks which of the two
		// session calls runs.
		boolean dataCollectionEnabled = dataCollectionPrefs.getBoolean("IsDataCollectionEnabled", true);
		
		if (dataCollectionEnabled) {
			IOLSession.i();
		} else {
			IOLSession.j();
		}
		
		Logger.debug("APP LAUNCHED");

		//Image loader
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(160, 100).diskCacheFileNameGenerator(new Md5FileNameGenerator()).build());
		
		//Load up the server config
		ServerConfig.getInstance(this).load();
		StartupHelper.getInstance(getApplicationContext()).start();

		//Tapstream
		Config tapstreamConfig = new Config();
		// The install event is sent automatically; open events are not.
		tapstreamConfig.setFireAutomaticInstallEvent(true);
		tapstreamConfig.setFireAutomaticOpenEvent(false);

		Tapstream.create(this, getString(R.string.tapstream_account), getString(R.string.tapstream_secret), tapstreamConfig);

		registerActivityLifecycleCallbacks(activityCallbacks);
		analyticsHelper = new AnalyticsHelper(this);
	}
}
