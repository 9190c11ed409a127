package tv.twitch.android.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id (and whether ad tracking is limited) off the main thread into its
 * AdIdentifier; when it cannot be read the id stays null.
 */
class AdIdFetchTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {
    private final AdIdentifier owner;
    private final Context context;

    AdIdFetchTask(AdIdentifier owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Void... params) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            Logger.logDebug("Advertising id unavailable");
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info info) {
        if (info != null) {
            owner.adId = info.getId();
            owner.limitAdTracking = info.isLimitAdTrackingEnabled();
        }
    }
}
