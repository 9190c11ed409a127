/*
 * Helpers for in-app ad slots. shouldShowAds decides whether ads apply to this device and account.
 * requestKabamAd builds an uncached API request for an ad matched to the screen density and sends
 * the reply to the listener through the success and error handlers. openAdLink records a tap and
 * then opens the ad link with ACTION_VIEW.
 */
package tv.twitch.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import tv.ouya.console.api.OuyaFacade;
import tv.twitch.android.service.DownloadManager;
import tv.twitch.android.service.DownloadManager.SimpleRequest;
import tv.twitch.android.service.KrakenApi$KabamAdRequestListener;

public class KabamUtil {

    public KabamUtil() {
    }

    public static void openAdLink(Activity activity, String location, String link) {
        try {
            Context ctx = activity.getBaseContext();
            AnalyticsTracker mixpanel = new AnalyticsTracker(ctx,AccountManager.getInstance(ctx));
            mixpanel.trackKabamAdTap(location);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // If no activity can handle the link, the exception is swallowed, and the tap has
            // already been tracked by then.
            activity.startActivity(intent);
        } catch(ActivityNotFoundException e) {
        }
    }

    public static void requestKabamAd(Activity activity, String location, KrakenApi$KabamAdRequestListener listener) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        KabamAdSuccessHandler successHandler = new KabamAdSuccessHandler(location, listener);
        KabamAdErrorHandler errorHandler = new KabamAdErrorHandler(listener);

        // location is inserted without URL encoding, so it must already be valid in a query
        // string. dpi is the densityDpi bucket, for example 480 on an extra-extra-high-density
        // screen.
        String requestUrl = String.format("https://%s/api/kabam/ad?location=%s&platform=android&dpi=%s", "api.twitch.tv", location, metrics.densityDpi);
        DownloadManager.SimpleRequest request = new DownloadManager.SimpleRequest(requestUrl, successHandler, errorHandler);
        request.setShouldCache(false);
        request.addHeader("Accept", "application/vnd.twitchtv.v1+json");

        DownloadManager.getInstance(activity).addRequest(request);
    }

    public static boolean shouldShowAds(Activity activity) {
        AccountManager accountManager = AccountManager.getInstance(activity);

        // Ads default to on. Any one of the three checks below turns them off, and none of them
        // turns ads back on.
        boolean showingAds = true;

        // Check Ouya, Gamestick, Turbo
        OuyaFacade facade = OuyaFacade.getInstance();
        if (facade.isRunningOnOUYAHardware()) {
            showingAds = false;
        }

        if (Build.MODEL.toLowerCase().startsWith("gamestick")) {
            showingAds = false;
        }

        if (accountManager.hasTurbo())  {
            showingAds = false;
        }

        return showingAds;
    }
}
