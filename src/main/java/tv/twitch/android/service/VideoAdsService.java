/*
 * Builds ad tag URLs from a VideoAdRequestInfo and queues the HTTP requests that fetch them.
 * buildAdUrl starts with the platform name, adds per-request values and the advertising ID, then
 * applies overrides stored in the "videoads" shared preferences. That map is flattened without
 * encoding into a single cust_params value. It joins the fixed defaults and the other ad
 * parameters, and the whole set is URL-encoded onto the endpoint. requestAd and requestAdForInfo
 * hand a URL to DownloadManager as an uncached, high-priority request whose callbacks report to a
 * receiver listener.
 */
package tv.twitch.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

import tv.twitch.DeviceDetection.Device;
import tv.twitch.DeviceDetection.Experience;
import tv.twitch.DeviceDetection.Experience.SupportedExperiences;
import tv.twitch.android.service.receivers.VideoAdsPlaylistReceiver;
import tv.twitch.android.service.receivers.VideoAdsReceiver;
import tv.twitch.android.util.AdIdentifier;
import tv.twitch.android.util.Logger;
import tv.twitch.android.util.VideoAds.VASTAdPosition;
import tv.twitch.android.util.VideoAds.VideoAdRequestInfo;

public class VideoAdsService {
    /**
     * Later puts win. Values from the "customParams" preference replace game, chan, pos,
     * timebreak, lr_id, adid or platform under the same key, and "standardParams" can replace any
     * default, including cust_params itself. Both preferences use the key=value&key=value form
     * that parseParams reads.
     */
    private static String buildAdUrl(VideoAdRequestInfo info, @NotNull Context context) {
        final Map<String, String> params = getPlatformParams(context);

        // Make a string out of the title slug, or just make it an empty string
        String gameValue = info.getTitleSlug() != null ? info.getTitleSlug() : "";
        params.put("game", gameValue);
        params.put("chan", info.channel);
        params.put("pos", String.valueOf(info.position.getOrder()));
        params.put("timebreak", String.valueOf(info.getRoundedDuration()));

        // lr_id is left out entirely, rather than sent empty, when there is no meta key.
        if (info.metaKey != null) {
            params.put("lr_id", info.metaKey);
        }
        String adId = "";
        boolean adIdNoTrack = false;
        AdIdentifier ai = AdIdentifier.getInstance(context);
        if (ai != null) {
            adId = ai.getAdId();
            adIdNoTrack = ai.isLimitAdTracking();
        }

        // The ID is blanked when absent or when the user limits ad tracking, so the adid key is
        // present but may be empty.
        adId = (adId == null || adIdNoTrack) ? "" : adId;
        params.put("adid", adId);

        SharedPreferences prefs = context.getSharedPreferences("videoads", Context.MODE_PRIVATE);
        String customParams = prefs.getString("customParams", "");
        parseParams(customParams, params);

        // With encode false, {chan=foo, pos=1} becomes chan=foo&pos=1, in HashMap iteration order,
        // which is not fixed. The outer call then percent-encodes this string once as the
        // cust_params value, giving chan%3Dfoo%26pos%3D1.
        final String customParamsEncoded = encodeParams(params, false);


        final Map<String, String> adParams = getDefaultParams();

        adParams.put("cust_params", customParamsEncoded);
        adParams.put("iu", String.format("%s%s", "/NETWORK_CODE/videosite.m/android/", info.channel));
        // nextInt(99999999) yields 0 to 99999998, so the correlator falls between 10000000 and
        // 109999998.
        adParams.put("correlator", String.valueOf(new Random().nextInt(99999999) + 10000000));
        // Only MIDROLL positions send ad_rule 1; any other position sends 0.
        adParams.put("ad_rule", info.position == VASTAdPosition.MIDROLL ? "1" : "0");
        parseParams(prefs.getString("standardParams", ""), adParams);

        final String encodedParams = encodeParams(adParams, true);
        final String baseUrl = "https://pubads.g.doubleclick.net/gampad/ads";
        return String.format("%s?%s", baseUrl, encodedParams);
    }

    /**
     * A new mutable map is returned on each call, so callers can add to it without affecting later
     * URLs.
     */
    public static Map<String, String> getDefaultParams() {
        final Map<String, String> params = new HashMap<String, String>();

        params.put("sz", "640x480");
        params.put("gdfp_req", "1");
        params.put("env", "vp");
        params.put("output", "xml_vast2");
        params.put("unviewed_position_start", "1");
        params.put("impl", "s");
        params.put("url", "http://www.videosite.example");

        return params;
    }

    /**
     * Only the platform key is set. An Android device whose experience is neither Phone nor
     * Tablet, and any device type not listed in the switch, keeps the plain "android" value.
     */
    public static Map<String, String> getPlatformParams(@NotNull Context context) {
        final Map<String, String> params = new HashMap<String, String>();
        String platform = "android";

        switch (Device.detectDevice()) {
            case Android:
                final SupportedExperiences exp = Experience.detectExperience(context);
                if (exp == SupportedExperiences.Phone) {
                    platform = "android_phone";
                } else if (exp == SupportedExperiences.Tablet) {
                    platform = "android_tablet";
                }
                break;
            case AmazonFireTV:
                platform = "android_firetv";
                break;
            case AmazonKindle:
                platform = "android_kindle";
                break;
            case NvidiaShield:
                platform = "android_shield";
                break;
            case Ouya:
                platform = "android_ouya";
                break;
            case GameStick:
                platform = "android_gamestick";
                break;
        }

        params.put("platform", platform);

        return params;
    }

    /**
     * The caller supplies no listener; the response and any error go to the Preload listener
     * objects created here.
     */
    public static void preloadAd(String url, Context context) {
        final PreloadResponseListener responseListener = new PreloadResponseListener();
        final PreloadErrorListener errorListener = new PreloadErrorListener();
        final DownloadManager.SimpleRequest req = new DownloadManager.SimpleRequest(url, responseListener, errorListener);
        // Caching is turned off, and high priority lets the queue serve this ahead of
        // normal-priority requests.
        req.setShouldCache(false);
        req.setPriority(Request.Priority.HIGH);
        final DownloadManager dm = DownloadManager.getInstance(context);
        dm.addRequest(req);
    }

    /**
     * With a null url nothing is queued and the listener is never called, so a caller waiting for
     * onAdsLoaded or onError gets no callback.
     */
    public static void requestAd(String url, Context context, VideoAdsReceiver.Listener listener) {
        final ReceiverResponseListener responseListener = new ReceiverResponseListener(listener);
        final ReceiverErrorListener errorListener = new ReceiverErrorListener(listener);
        if (url != null) {
            final DownloadManager.SimpleRequest req = new DownloadManager.SimpleRequest(url, responseListener, errorListener);
            req.setShouldCache(false);
            req.setPriority(Request.Priority.HIGH);
            final DownloadManager dm = DownloadManager.getInstance(context);
            dm.addRequest(req);

            Logger.logDebug(String.format("Requesting ad at tag URL: %s", url));
        }
    }

    public static void parseParams(String params, Map<String, String> outParams) {
        if (params.length() > 0) {
            final String[] components = params.split("\\&");
            for (String p : components) {
                final String[] pair = p.split("\\=");
                // Pairs with an empty side or more than one '=' are dropped. For "a=1&b=&c=d=e",
                // only a=1 is added: "b=" splits into one part and "c=d=e" into three.
                if (pair.length == 2 && pair[0].length() != 0 && pair[1].length() != 0) {
                    outParams.put(pair[0], pair[1]);
                }
            }
        }
    }

    public static void requestAdForInfo(VideoAdRequestInfo info, Context context, VideoAdsPlaylistReceiver.Listener listener) {
        final PlaylistResponseListener responseListener = new PlaylistResponseListener(listener, context);
        final PlaylistErrorListener errorListener = new PlaylistErrorListener(listener, context);
        final String url = buildAdUrl(info, context);

        final DownloadManager.SimpleRequest req = new DownloadManager.SimpleRequest(url, responseListener, errorListener);
        req.setShouldCache(false);
        req.setPriority(Request.Priority.HIGH);
        final DownloadManager dm = DownloadManager.getInstance(context);
        dm.addRequest(req);

        Logger.logDebug(String.format("Requesting ad at tag URL: %s", url));
    }

    /**
     * buildAdUrl returns a formatted string, never null, so requestAd always queues this request.
     */
    public static void requestAdForInfo(VideoAdRequestInfo info, Context context, VideoAdsReceiver.Listener listener) {
        final String url = buildAdUrl(info, context);
        requestAd(url, context, listener);
    }

    /**
     * Entries are joined as key=value pairs separated by &. With encode true, each key and value
     * goes through URLEncoder with UTF-8, so a space becomes + and an = or & inside a value
     * becomes %3D or %26. With encode false, they are copied unchanged.
     */
    public static String encodeParams(Map<String, String> params, boolean encode) {
        final StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            String keyEncoded = param.getKey();
            String valueEncoded = param.getValue();

            if (encode) {
                try {
                    keyEncoded = URLEncoder.encode(param.getKey(), "UTF-8");
                    valueEncoded = URLEncoder.encode(param.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Entries that cannot be encoded are skipped
                    continue;
                }
            }

            builder.append(String.format("%s=%s", keyEncoded, valueEncoded));
        }
        return builder.toString();
    }
}
