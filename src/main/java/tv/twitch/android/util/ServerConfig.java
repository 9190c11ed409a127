package tv.twitch.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's mobile configuration from the web API (/api/mobile/configuration): load() takes the
 * copy saved at the last fetch, StartupHelper fetches a fresh one and hands it to update(). Keys:
 * video_info_url, broadcast_enabled, the ad settings (prerolls_enabled, preroll_frequency,
 * commercial_delay, ad_test, kept by TwitchMobileConfig), maintenance with
 * maintenance_retry_seconds, and mandatory_upgrade {package, text, type ("vod" or other)}.
 */
public class ServerConfig {
	static final String URL = "https://api.twitch.tv/api/mobile/configuration";

	private static ServerConfig instance;
	private final Context context;
	private JSONObject config = new JSONObject();

	private ServerConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ServerConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ServerConfig(context);
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("serverconfig", Context.MODE_PRIVATE);
	}

	/** Takes the configuration saved at the last fetch; none saved leaves the defaults. */
	public void load() {
		String saved = prefs().getString("config", null);
		if (saved != null) {
			try {
				config = new JSONObject(saved);
			} catch (JSONException e) {
				Logger.error(e);
			}
		}
	}

	/** A fetched configuration: it is kept, saved for the next start, and its ad settings stored. */
	void update(JSONObject json) {
		config = json;
		prefs().edit().putString("config", json.toString()).commit();
		TwitchMobileConfig mobileConfig = TwitchMobileConfig.getInstance(context);
		mobileConfig.saveConfig(json.optBoolean("prerolls_enabled", mobileConfig.isPrerollsEnabled()),
				json.optInt("preroll_frequency", mobileConfig.getPrerollFrequency()),
				json.optInt("commercial_delay", mobileConfig.getCommercialDelay()),
				json.optInt("ad_test", mobileConfig.getAdTest()));
	}

	/** The video info service's URL, or null when the configuration names none. */
	public String getVideoInfoUrl() {
		return config.isNull("video_info_url") ? null : config.optString("video_info_url");
	}

	public boolean isBroadcastEnabled() {
		return config.optBoolean("broadcast_enabled", false);
	}

	public boolean isInMaintenance() {
		return config.optBoolean("maintenance", false);
	}

	/** Seconds between checks of the configuration while in maintenance. */
	public int getMaintenanceRetrySeconds() {
		return config.optInt("maintenance_retry_seconds", 60);
	}

	/** The upgrade the configuration asks for, or null. */
	public JSONObject getMandatoryUpgrade() {
		return config.optJSONObject("mandatory_upgrade");
	}
}
