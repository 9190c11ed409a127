package tv.twitch.android.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import tv.twitch.android.apps.TwitchApplication;
import tv.twitch.android.fragments.lockout.MaintenanceDialogFragment;
import tv.twitch.android.fragments.lockout.MandatoryUpgradeDialog;
import tv.twitch.android.fragments.lockout.UpgradeType;
import tv.twitch.android.service.DownloadManager;

/**
 * The start-up check: start() fetches the mobile configuration, hands it to ServerConfig, and
 * shows or takes away the lockout dialogs (mandatory upgrade, maintenance) on the current
 * activity; applyLockouts does the same for each activity that comes to the front.
 */
public class StartupHelper {
	private static StartupHelper instance;
	private final Context context;

	private StartupHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized StartupHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StartupHelper(context);
		}
		return instance;
	}

	public void start() {
		DownloadManager.getInstance(context).addRequest(new DownloadManager.SimpleRequest(ServerConfig.URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							ServerConfig.getInstance(context).update(new JSONObject(response));
						} catch (JSONException e) {
							Logger.error(e);
							return;
						}
						if (context instanceof TwitchApplication) {
							applyLockouts(((TwitchApplication) context).getCurrentActivity());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The configuration saved at the last start stays in force.
						Logger.error(error);
					}
				}));
	}

	/** Shows the lockouts the configuration asks for on the activity, and dismisses the others. */
	public void applyLockouts(Activity activity) {
		if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
			return;
		}
		FragmentActivity fragmentActivity = (FragmentActivity) activity;
		ServerConfig config = ServerConfig.getInstance(context);
		JSONObject upgrade = config.getMandatoryUpgrade();
		if (upgrade != null) {
			MandatoryUpgradeDialog.showMandatoryUpgrade(fragmentActivity, upgrade.isNull("package") ? null : upgrade.optString("package"),
					upgrade.isNull("text") ? null : upgrade.optString("text"),
					"vod".equals(upgrade.optString("type")) ? UpgradeType.VOD : UpgradeType.DEFAULT);
		} else {
			MandatoryUpgradeDialog.dismissMandatoryUpgrade(fragmentActivity);
		}
		if (config.isInMaintenance()) {
			AppUtil appUtil = AppUtil.getInstance(context);
			if (appUtil.getSecondsUntilRetry() == 0) {
				appUtil.scheduleRetry(config.getMaintenanceRetrySeconds());
			}
			MaintenanceDialogFragment.showMaintenanceDialog(fragmentActivity);
		} else {
			MaintenanceDialogFragment.dismissMaintenanceDialog(fragmentActivity);
		}
	}
}
