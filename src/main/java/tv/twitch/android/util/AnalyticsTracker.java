/*
 * Builds analytics events and sends each one twice: to the Mixpanel client, and as a
 * Base64-encoded GET request to a track host, queued through DownloadManager. One instance per
 * process is made with the application context. Its constructor identifies the device id, loads a
 * persisted feature bucket and registers the device properties as Mixpanel super properties. Each
 * track method fills a JSONObject, usually starting with addOrientationProperties and sometimes
 * addCommonProperties, then calls mixpanel.track and sendEvent, which merges the super properties
 * back in. The later methods pass key/value lists through trackEvent and putAll, and read a
 * playback session (id, position, live, overlay, video) that reset and the setters change.
 */
package tv.twitch.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import tv.twitch.AppInfo.AppInfo;
import tv.twitch.DeviceDetection.Device;
import tv.twitch.DeviceDetection.Display;
import tv.twitch.Navigation.TwitchNavigation;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.service.DownloadManager;
import tv.twitch.android.viewer.R;

public class AnalyticsTracker {
    private MixpanelAPI mixpanel;
    /**
     * Set once in the constructor; used as the Mixpanel identity and as distinct_id in every
     * request sendEvent builds.
     */
    private String deviceId;
    /**
     * A number from 0 to 99, fixed per install by loadOrCreateFeatureBucket and sent with the
     * super properties.
     */
    private int featureBucket;
    private Context context;
    /**
     * The stored bucket is read with this as the default. nextInt(100) never returns 101, so
     * reading 101 can only mean nothing was stored yet.
     */
    private static final int UNSET = 101;
    /**
     * Stays null if building the device properties throws in the constructor; sendEvent skips a
     * null source.
     */
    private JSONObject superProperties;
    private AccountManager accountManager;

    /**
     * volatile so the double-checked read in getInstance sees a fully built tracker from any
     * thread.
     */
    private static volatile AnalyticsTracker instance;

    /** One tracker for the process, made with the account it reports. */
    public static AnalyticsTracker getInstance(Context context, AccountManager accountManager) {
        // The first check avoids locking once the instance exists. The second check, made under
        // the lock, stops two threads that both saw null from building two trackers.
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    // Holds the application context rather than the caller's, so the tracker does
                    // not keep an Activity alive. The accountManager from this first call is kept,
                    // and the arguments of any later call are ignored.
                    instance = new AnalyticsTracker(context.getApplicationContext(), accountManager);
                }
            }
        }
        return instance;
    }

    public AnalyticsTracker(@NotNull Context context, @NotNull AccountManager accountManager) {
        // Mixpanel is identified with the device id before anything is tracked, so events from
        // this constructor onward carry it.
        deviceId = UniqueDeviceIdentifier.getDeviceId(context);
        mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
        mixpanel.identify(deviceId);
        this.context = context;
        // Loaded before buildDeviceProperties because it is one of that method's inputs.
        this.featureBucket = loadOrCreateFeatureBucket(context);

        try {
            // Mixpanel attaches registered super properties to every event it tracks. The same
            // object is merged by hand in sendEvent for the second send.
            superProperties = buildDeviceProperties(this.featureBucket, deviceId, AppInfo.getAppVersion(context));
            mixpanel.registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Assigned last; nothing in the constructor uses it. Any track method called after
        // construction relies on it being set.
        this.accountManager = accountManager;
    }

    public int getFeatureBucket() {
        return featureBucket;
    }

    /**
     * Maps a Configuration orientation constant to a name. Any value other than landscape or
     * portrait, such as an undefined orientation, gives "unknown".
     */
    private static String orientationName(int orientation) {
        String name = "unknown";

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                name = "landscape";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                name = "portrait";
                break;
        }

        return name;
    }

    /**
     * Same naming for the Display enum, with an extra "square" case. Any constant not listed gives
     * "unknown".
     */
    private static String orientationName(Display.Orientation orientation) {
        String name = "unknown";

        switch (orientation) {
            case Portrait:
                name = "portrait";
                break;
            case Landscape:
                name = "landscape";
                break;
            case Square:
                name = "square";
                break;
        }

        return name;
    }

    /**
     * Returns null for every destination except Stream and Profile. Putting a null value in a
     * JSONObject removes the key, so such follow and unfollow events carry no "location".
     */
    private String toLocationName(@NotNull TwitchNavigation.Destinations navDestination) {
        String locationName = null;

        switch (navDestination) {
            case Stream:
                locationName = "channel";
                break;
            case Profile:
                locationName = "profile";
                break;
        }

        return locationName;
    }

    /**
     * Throws JSONException to the constructor, which then registers no super properties. The
     * player name falls back to "unknown" for device kinds the switch does not list.
     */
    private static JSONObject buildDeviceProperties(int featureBucket, @NotNull String deviceId, @NotNull String appVersion) throws JSONException {
        JSONObject deviceProperties = new JSONObject();
        String playerName = "unknown";

        Device.SupportedDevices device = Device.detectDevice();
        switch (device) {
            case Android:
                playerName = "android";
                break;
            case Ouya:
                playerName = "ouya";
                break;
            case NvidiaShield:
                playerName = "nvidia shield";
                break;
            case GameStick:
                playerName = "gamestick";
                break;
            case AmazonKindle:
                playerName = "amazon";
                break;
            case AmazonFireTV:
                playerName = "firetv";
                break;
        }

        deviceProperties.put("player", playerName);
        deviceProperties.put("platform", "android");
        // For example, SDK level 19 gives "android-19". The event-level device_software written by
        // addCommonProperties is the bare number, and it replaces this value in sendEvent's merge.
        deviceProperties.put("device_software", String.format("android-%d", Build.VERSION.SDK_INT));
        deviceProperties.put("device_os_version", Build.VERSION.RELEASE);
        deviceProperties.put("feature_bucket", featureBucket);
        deviceProperties.put("app_version", appVersion);
        deviceProperties.put("device_id", deviceId);
        deviceProperties.put("language", "en");
        deviceProperties.put("device_model", Build.MODEL);
        return deviceProperties;
    }

    /**
     * Shared by the channels, games, mixed and following directory pageviews. The put calls,
     * mixpanel.track and sendEvent all sit inside one try, so if any put throws, no event is sent
     * at all.
     */
    private void trackDirectoryPageview(String contentType, String contentOrder, String medium, String content, int page) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            addCommonProperties(properties, context, accountManager);

            properties.put("location", "directory");

            properties.put("content_type", contentType);
            properties.put("content_order", contentOrder);
            // The filter is always "following", whichever public method routed here, including
            // trackMixedDirectory and trackScreen.
            properties.put("content_filter", "following");
            properties.put("page", page);

            // medium and content are optional and are left out entirely when null, rather than
            // sent as null.
            if (medium != null) {
                properties.put("medium", medium);
            }

            if (content != null) {
                properties.put("content", content);
            }

            mixpanel.track("pageview", properties);

            sendEvent("pageview", properties);
        } catch (JSONException ignored) { }
    }

    /**
     * Builds the second copy of the event for the track host. The super properties are copied
     * first and the event's own properties second, so on a shared key the event's value wins.
     */
    private void sendEvent(String event, JSONObject properties) {
        JSONObject aggregatedProperties = new JSONObject();
        for (JSONObject jsonObject : new JSONObject[] { superProperties, properties }) {
            if (jsonObject != null) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        // getString gives each value's text form on Android, so numbers and
                        // booleans arrive at the host as strings, e.g. feature_bucket 42 becomes
                        // "42". A key that fails to copy is logged and skipped, and the rest still
                        // go.
                        aggregatedProperties.put(key, jsonObject.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // Written after the merge, so it always overrides any distinct_id that came from
            // either source.
            aggregatedProperties.put("distinct_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject fullObject = new JSONObject();
        try {
            fullObject.put("event", event);
            fullObject.put("properties", aggregatedProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String fullMessage = null;

        try {
            // The payload is the JSON {"event", "properties"} as UTF-8 bytes, Base64-encoded
            // without line breaks and then URL-encoded to fit in the query string. If any step
            // throws, fullMessage stays null and the request below is skipped.
            fullMessage = String.format("https://%s/track/?data=%s&ip=1",
                    context.getString(R.string.api_track_host),
                    URLEncoder.encode(
                            Base64.encodeToString(fullObject.toString().getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fullMessage != null) {
            TrackSuccessListener responseListener = new TrackSuccessListener(this);
            TrackErrorListener errorListener = new TrackErrorListener(this);

            try {
                DownloadManager.SimpleRequest request =
                        new DownloadManager.SimpleRequest(fullMessage, responseListener, errorListener);
                // Caching is turned off so each track URL reaches the host, and low priority lets
                // other queued downloads go first.
                request.setShouldCache(false);
                request.setPriority(Request.Priority.LOW);
                DownloadManager.getInstance(context).addRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every track method starts with this. The orientation comes from the current Configuration,
     * and the display name is added only while an account is logged in.
     */
    private void addOrientationProperties(@NotNull JSONObject object, @NotNull Context context) throws JSONException {
        object.put("orientation", orientationName(context.getResources().getConfiguration().orientation));
        if (this.accountManager.isLoggedIn()) {
            object.put("login", this.accountManager.getDisplayName());
        }
    }

    /**
     * Used after addOrientationProperties by the pageview methods and trackEvent. Because it runs
     * second, its Display-based orientation and its login overwrite the values already there.
     * feature_bucket is read from preferences again, which gives the stored value.
     */
    private static void addCommonProperties(@NotNull JSONObject object, @NotNull Context context, @NotNull AccountManager accountManager) throws JSONException {
        object.put("platform", "android");
        object.put("app_version", AppInfo.getAppVersion(context));
        if (accountManager.isLoggedIn()) {
            object.put("login", accountManager.getDisplayName());
        }
        object.put("turbo", accountManager.hasTurbo());
        object.put("feature_bucket", loadOrCreateFeatureBucket(context));
        object.put("language", "en");

        Display.Resolution resolution = Display.getResolution(context);
        object.put("viewport_height", resolution.height);
        object.put("viewport_width", resolution.width);
        object.put("orientation", orientationName(Display.getOrientation(context)));
        object.put("device_model", Build.MODEL);
        object.put("device_software", Build.VERSION.SDK_INT);
    }

    /**
     * Returns the stored bucket, or picks one in 0..99 on first use and stores it.
     */
    private static int loadOrCreateFeatureBucket(@NotNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        int featureBucket = sharedPreferences.getInt("featureBucket_v2", UNSET);

        if (featureBucket == UNSET) {
            featureBucket = new Random().nextInt(100);

            // commit writes synchronously, so a later call, such as from addCommonProperties,
            // reads the same bucket instead of drawing a new one.
            context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit().putInt("featureBucket_v2", featureBucket).commit();
        }

        return featureBucket;
    }

    /**
     * Unlike the pageview methods, a failing put is only logged here, and the event is still sent
     * with whatever properties were set.
     */
    private void trackGameFollowChange(String gameName, boolean shouldFollow) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            properties.put("game", gameName);
            properties.put("src", "directory");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String eventName = null;
        if (shouldFollow) {
            eventName = "follow-game";
        } else {
            eventName = "unfollow-game";
        }

        mixpanel.track(eventName, properties);
        sendEvent(eventName, properties);
    }

    /**
     * Reports "none" when there is no active network or it is not connected. Otherwise it reports
     * wifi, cellular, or "unknown" for other network types. It uses the context passed in, not the
     * tracker's own.
     */
    public String getConnectionType(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        String type = "none";

        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    type = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    type = "cellular";
                    break;
                default:
                    type = "unknown";
            }
        }

        return type;
    }

    public void trackFollowGame(String gameName) {
        trackGameFollowChange(gameName, true);
    }

    /**
     * The context parameter is the launch context string. It shadows the field, which is why
     * this.context is used for the orientation.
     */
    public void trackAppLaunched(@NotNull String launchedFrom, @NotNull String context) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, this.context);
            properties.put("launched_from", launchedFrom);
            properties.put("context", context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("app-launched", properties);
        sendEvent("app-launched", properties);
    }

    //medium and content may be null
    public void trackChannelsDirectory(String contentOrder, String medium, String content, int page) {
        trackDirectoryPageview("channels", contentOrder, medium, content, page);
    }

    /**
     * The event name says enable, but sub_only_mode is reported exactly as passed; the disable
     * method below has the same properties.
     */
    public void trackSubOnlyChatEnabled(String channelName, String gameName, String userStatus, boolean isSubOnly) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            properties.put("channel", channelName);
            properties.put("game", gameName);
            properties.put("user_status", userStatus);
            properties.put("sub_only_mode", isSubOnly);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("sub-only-chat-enable", properties);
        sendEvent("sub-only-chat-enable", properties);
    }

    public void trackVideoAdClick(String channelName, String gameName, VideoAds.VASTAdPosition adPos) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            properties.put("ad_provider", "ImaAd");
            properties.put("ad_type", "video");
            properties.put("provider", "twitch");
            properties.put("roll_type", adPos.toString());
            properties.put("channel", channelName);
            properties.put("game", gameName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("video_ad_click", properties);
        sendEvent("video_ad_click", properties);
    }

    /**
     * Same properties as trackVideoAdClick, plus the play session id that ties the ad to a
     * playback.
     */
    public void trackVideoAdOpportunity(String channelName, String gameName, VideoAds.VASTAdPosition adPos, @NotNull String playSessionId) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            properties.put("ad_provider", "ImaAd");
            properties.put("ad_type", "video");
            properties.put("provider", "twitch");
            properties.put("roll_type", adPos.toString());
            properties.put("channel", channelName);
            properties.put("game", gameName);
            properties.put("play_session_id", playSessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("video_ad_opportunity", properties);
        sendEvent("video_ad_opportunity", properties);
    }

    /**
     * partner is a boxed Boolean: null leaves the key out, while false is sent.
     */
    public void trackChat(String channelName, String gameName, boolean isSubOnly, String playSessionId, Boolean isPartner) {
        JSONObject properties = new JSONObject();

        try {
            this.addOrientationProperties(properties, this.context);
            properties.put("channel", channelName);
            properties.put("game", gameName);
            properties.put("sub_only_mode", isSubOnly);
            properties.put("play_session_id", playSessionId);
            if (isPartner != null) {
                properties.put("partner", isPartner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.mixpanel.track("chat", properties);
        this.sendEvent("chat", properties);
    }

    /**
     * location comes from toLocationName, so it is absent for destinations other than Stream and
     * Profile.
     */
    public void trackFollow(String channelName, @NotNull TwitchNavigation.Destinations navDestination, Boolean isPartner) {
        JSONObject properties = new JSONObject();

        try {
            this.addOrientationProperties(properties, this.context);
            properties.put("channel", channelName);
            properties.put("location", toLocationName(navDestination));
            if (isPartner != null) {
                properties.put("partner", isPartner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.mixpanel.track("follow", properties);
        this.sendEvent("follow", properties);
    }


    public void trackProfilePageview(@NotNull String channelName, boolean isLive) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            addCommonProperties(properties, context, accountManager);

            properties.put("location", "profile");

            properties.put("channel", channelName);
            properties.put("is_live", isLive);

            mixpanel.track("pageview", properties);

            sendEvent("pageview", properties);
        } catch (JSONException ignored) { }
    }

    /**
     * A pageview with both base property sets, then the channel details. A JSON failure drops the
     * whole event.
     */
    public void trackChannelPageview(@NotNull String channelName, boolean isLive, @NotNull String gameName, boolean isSubscriber) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            addCommonProperties(properties, context, accountManager);

            properties.put("location", "channel");

            properties.put("channel", channelName);
            properties.put("is_live", isLive);
            properties.put("game", gameName);
            properties.put("is_subscriber", isSubscriber);

            mixpanel.track("pageview", properties);

            sendEvent("pageview", properties);
        } catch (JSONException ignored) { }
    }

    /**
     * Orientation uses the tracker's context, while the connection type uses the context argument.
     * login, subscriber and turbo are sent only when username is non-null, so logged-out minutes
     * carry none of the three.
     */
    public void trackMinuteWatched(ChannelModel channelModel, int minutesLogged, String quality, String cluster, int viewerCount, boolean isLive, int bufferEmptyCount, String username, boolean isSub, boolean isTurbo, Boolean isPartner, int vidHeight, int vidWidth, Context context, @NotNull String playSessionId) {

        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, this.context);
            properties.put("minutes_logged", minutesLogged);
            properties.put("channel", channelModel.getName());
            properties.put("game", channelModel.getGame());
            properties.put("quality", quality);
            properties.put("cluster", cluster);
            properties.put("live", isLive);
            properties.put("viewer_count", viewerCount);
            properties.put("mobile_connection_type", getConnectionType(context));
            properties.put("buffer_empty_count", bufferEmptyCount);
            if (username != null) {
                properties.put("login", username);
                properties.put("subscriber", isSub);
                properties.put("turbo", isTurbo);
            }
            if (isPartner != null) {
                properties.put("partner", isPartner);
            }
            properties.put("vid_height", vidHeight);
            properties.put("vid_width", vidWidth);
            properties.put("play_session_id", playSessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event is sent under a fresh id, then the device id is restored
        String anonDistinctId = UniqueDeviceIdentifier.generateUuid();
        // Mixpanel records this event under a random id. The device id is restored straight away
        // so the events that follow keep the device identity. sendEvent still uses deviceId as
        // distinct_id.
        mixpanel.identify(anonDistinctId);
        mixpanel.track("minute-watched", properties);
        mixpanel.identify(deviceId);

        sendEvent("minute-watched", properties);
    }

    public void trackVideoPlay(ChannelModel channelModel, String referrer, String cluster, int viewerCount, boolean isLive, String username, Context context, @NotNull String playSessionId) {
        JSONObject properties = new JSONObject();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is absent on a fresh install, so the default true marks the install's first
        // video play.
        boolean isInstallationMixPanelEvent = prefs.getBoolean("video-play_is-being-born", true);

        try {
            addOrientationProperties(properties, this.context);
            properties.put("channel", channelModel.getName());
            properties.put("game", channelModel.getGame());
            properties.put("referrer", referrer);
            properties.put("viewer_count", viewerCount);
            properties.put("cluster", cluster);
            properties.put("live", isLive);
            if (username != null) {
                properties.put("login", username);
            }
            properties.put("mobile_connection_type", getConnectionType(context));
            properties.put("born", isInstallationMixPanelEvent);
            properties.put("play_session_id", playSessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("video-play", properties);
        sendEvent("video-play", properties);

        if (isInstallationMixPanelEvent) {
            // Cleared only after both sends, so the first event carries born=true and every later
            // play carries false.
            prefs.edit().putBoolean("video-play_is-being-born", false).commit();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void trackUnfollowGame(String gameName) {
        trackGameFollowChange(gameName, false);
    }

    //fields (query, contentType) are nullable
    public void trackSearchPageview(String query, String contentType) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            addCommonProperties(properties, context, accountManager);

            properties.put("location", "search");
            if (query != null) {
                properties.put("query", query);
            }
            if (contentType != null) {
                properties.put("content_type", contentType);
            }

            mixpanel.track("pageview", properties);

            sendEvent("pageview", properties);
        } catch (JSONException ignored) { }
    }

    //medium and content may be null
    public void trackGamesDirectory(String contentOrder, String medium, String content, int page) {
        trackDirectoryPageview("games", contentOrder, medium, content, page);
    }

    public void trackSubOnlyChatDisabled(String channel, String game, String userStatus, boolean isSubOnly) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            properties.put("channel", channel);
            properties.put("game", game);
            properties.put("user_status", userStatus);
            properties.put("sub_only_mode", isSubOnly);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("sub-only-chat-disable", properties);
        sendEvent("sub-only-chat-disable", properties);
    }

    public void trackVideoAdImpression(String channelName, String gameName, VideoAds.VASTAdPosition adPos, @NotNull String playSessionId) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            properties.put("ad_provider", "ImaAd");
            properties.put("ad_type", "video");
            properties.put("provider", "twitch");
            properties.put("roll_type", adPos.toString());
            properties.put("channel", channelName);
            properties.put("game", gameName);
            properties.put("play_session_id", playSessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("video_ad_impression", properties);
        sendEvent("video_ad_impression", properties);
    }

    public void trackUnfollow(String channelName, @NotNull TwitchNavigation.Destinations navDestination, Boolean isPartner) {
        JSONObject properties = new JSONObject();

        try {
            this.addOrientationProperties(properties, this.context);
            properties.put("channel", channelName);
            properties.put("location", toLocationName(navDestination));
            if (isPartner != null) {
                properties.put("partner", isPartner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.mixpanel.track("unfollow", properties);
        this.sendEvent("unfollow", properties);
    }


    public void trackLogin() {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("login", properties);
        sendEvent("login", properties);
    }

    public void trackKabamAdTap(String location) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            properties.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("kabam_ad_tap", properties);
        sendEvent("kabam_ad_tap", properties);
    }

    public void trackLogout() {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track("logout", properties);
        sendEvent("logout", properties);
    }

    public void trackGameDirectory(@NotNull String game) {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            addCommonProperties(properties, context, accountManager);

            properties.put("location", "directory");
            properties.put("game", game);
            properties.put("content_type", "channels");
            properties.put("content_order", "top");
            properties.put("content_filter", "game");

            mixpanel.track("pageview", properties);

            sendEvent("pageview", properties);
        } catch (JSONException ignored) { }
    }

    public void trackTopChannelsDirectory() {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            addCommonProperties(properties, context, accountManager);

            properties.put("location", "directory");
            properties.put("content_type", "channels");
            properties.put("content_order", "top");

            mixpanel.track("pageview", properties);

            sendEvent("pageview", properties);
        } catch (JSONException ignored) { }
    }

    public void trackTopGamesDirectory() {
        JSONObject properties = new JSONObject();

        try {
            addOrientationProperties(properties, context);
            addCommonProperties(properties, context, accountManager);

            properties.put("location", "directory");
            properties.put("content_type", "games");
            properties.put("content_order", "top");

            mixpanel.track("pageview", properties);

            sendEvent("pageview", properties);
        } catch (JSONException ignored) { }
    }

    public void trackMixedDirectory() {
        trackDirectoryPageview("mixed", "top", null, null, 1);
    }

    public void flush() {
        mixpanel.flush();
    }

    // The screens' names for the events above, and the playback session they report.

    private String playSessionId;
    private String videoName;
    private String videoUser;
    private boolean overlayMode;
    private int position;
    private boolean live;

    /** A pageview at a location, with the given key/value pairs whose values are not null. */
    private void trackPageview(String location, Object... keyValues) {
        trackEvent("pageview", "location", location, "extra", keyValues);
    }

    /** An event with the usual properties and the key/value pairs whose values are not null. */
    private void trackEvent(String event, Object... keyValues) {
        // Same base properties as the hand-written pageviews. If any put throws, the event is
        // neither tracked nor sent.
        JSONObject properties = new JSONObject();
        try {
            addOrientationProperties(properties, context);
            addCommonProperties(properties, context, accountManager);
            putAll(properties, keyValues);
            mixpanel.track(event, properties);
            sendEvent(event, properties);
        } catch (JSONException ignored) { }
    }

    /**
     * Reads keyValues as alternating key, value. A value that is itself an Object[] is flattened
     * in as more pairs, and its own key is dropped. Null values are skipped, and a trailing key
     * without a value is ignored: with 5 entries, pairs 0-1 and 2-3 are used and entry 4 is not.
     * Keys must be Strings or the cast throws.
     */
    private static void putAll(JSONObject properties, Object[] keyValues) throws JSONException {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Object[]) {
                putAll(properties, (Object[]) keyValues[i + 1]);
            } else if (keyValues[i + 1] != null) {
                properties.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
    }

    public String getDistinctId() {
        // The distinct id is the device id.
        return getDeviceId();
    }

    /** An install that attribution tied to a campaign. */
    public void trackInstall(String campaign, String content, String attributedDeviceId, String referrer) {
        trackEvent("install", "campaign", campaign, "content", content, "attributed_device_id", attributedDeviceId, "referrer", referrer);
    }

    public void trackScreen(String medium, String content) {
        // A games directory pageview ordered "top", on page 1.
        trackGamesDirectory("top", medium, content, 1);
    }

    public void trackChannelsPageView(String medium, String content) {
        trackChannelsDirectory("top", medium, content, 1);
    }

    public void trackGameChannelsPageView(String game, String medium, String content) {
        // The fixed keys match trackGameDirectory, with medium and content added when they are
        // non-null.
        trackPageview("directory", "game", game, "content_type", "channels", "content_order", "top", "content_filter", "game",
                "medium", medium, "content", content);
    }

    /** A search pageview; query and content type may be null. */
    public void track(String query, String contentType, String medium, String content) {
        trackPageview("search", "query", query, "content_type", contentType, "medium", medium, "content", content);
    }

    public void trackCampaign(String query, String contentType, String medium, String content) {
        // Sends the same search pageview as track.
        track(query, contentType, medium, content);
    }

    public void trackFollowingActivity(String medium, String content) {
        trackPageview("directory", "content_type", "activity", "content_filter", "following", "medium", medium, "content", content);
    }

    public void trackFollowingChannels(String sort, String medium, String content, int page) {
        // Goes through trackDirectoryPageview, so content_filter is "following" and page is sent
        // as given.
        trackDirectoryPageview("channels", sort, medium, content, page);
    }

    public void trackFollowingGames(String order, String medium, String content, int page) {
        trackDirectoryPageview("games", order, medium, content, page);
    }

    public void trackChannelActivityPageView(String medium, String content) {
        trackPageview("channel", "content_type", "activity", "medium", medium, "content", content);
    }

    public void trackPastBroadcastsPageView(String medium, String content, int page) {
        // page is boxed to a non-null Integer, so it is always sent.
        trackPageview("channel", "content_type", "past_broadcasts", "medium", medium, "content", content, "page", page);
    }

    public void trackHighlightsPageView(String medium, String content, int page) {
        trackPageview("channel", "content_type", "highlights", "medium", medium, "content", content, "page", page);
    }

    public void trackStreamRequest(String channel, VodModel vod, String user) {
        // vod_id is left out when there is no vod, and so is username when user is null.
        trackEvent("stream_request", "channel", channel, "vod_id", vod == null ? null : vod.getVodId(), "username", user);
    }

    public void trackChatModeration(String action, String label, String channel, String userType, String game, boolean partner) {
        // partner is a primitive here, so it is always present, unlike the Boolean parameters
        // above.
        trackEvent("chat_moderation", "action", action, "label", label, "channel", channel, "user_type", userType, "game", game,
                "partner", partner);
    }

    public void trackChatUserAction(String action, String target, String location) {
        trackEvent("chat_user_action", "action", action, "target", target, "location", location);
    }

    /** Starts a playback session. */
    public void initialize() {
        // Starts a session at position 0, not live. Overlay mode and the video info are kept.
        reset(0, false);
    }

    /** A new playback session from a position. */
    public void reset(int position, boolean live) {
        // Each call makes a new random session id. reportPosition keeps the current id.
        this.playSessionId = java.util.UUID.randomUUID().toString();
        this.position = position;
        this.live = live;
    }

    public void setOverlayMode(boolean overlayMode) {
        this.overlayMode = overlayMode;
    }

    public void setVideoInfo(String name, VodModel vod, String user) {
        this.videoName = name;
        this.videoUser = user;
        // A null vod marks the session live. Any non-null vod marks it not live.
        this.live = vod == null;
    }

    public void reportPosition(int position, boolean live) {
        this.position = position;
        this.live = live;
    }

    /** The video of the session could not be loaded: the session reports no video. */
    public void onVideoLoadFailed() {
        // With null arguments, the name and user are cleared and live becomes true.
        setVideoInfo(null, null, null);
    }

    /**
     * Returned as a nested array that putAll flattens into the event. Null entries such as the
     * username, the stream, or the id before initialize are left out.
     */
    private Object[] sessionProperties() {
        return new Object[] {"play_session_id", playSessionId, "overlay", overlayMode, "position", position, "live", live,
                "username", videoUser, "stream", videoName};
    }

    public void trackLiveView(String channel, String game, boolean following, String medium, String content) {
        // Live and VOD views share the "video-play" event and the session properties; they differ
        // in carrying game or vod_id.
        trackEvent("video-play", "channel", channel, "game", game, "following", following, "medium", medium, "content", content,
                "session", sessionProperties());
    }

    public void trackVodView(String channel, boolean following, VodModel vod, String medium, String content) {
        trackEvent("video-play", "channel", channel, "vod_id", vod == null ? null : vod.getVodId(), "following", following,
                "medium", medium, "content", content, "session", sessionProperties());
    }

    /** The track host's answer needs no handling. */
    static class TrackSuccessListener implements Response.Listener<String> {
        /**
         * Passed to sendEvent's request; the response body is discarded.
         */
        TrackSuccessListener(AnalyticsTracker tracker) {
        }

        @Override
        public void onResponse(String response) {
        }
    }

    /** A lost track request is not sent again. */
    static class TrackErrorListener implements Response.ErrorListener {
        /**
         * A failed request is not retried here, so the event reaches the host only through the
         * Mixpanel send.
         */
        TrackErrorListener(AnalyticsTracker tracker) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }
}
