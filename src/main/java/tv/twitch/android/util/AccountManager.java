/*
 * Keeps the signed-in account's state for the app: tokens, profile fields, turbo code, ignored
 * users and subscriptions are stored in the private "user" preferences, while channel and game
 * follow states live in in-memory maps. One process-wide instance, built from the application
 * context, answers the screens' queries. Follow lookups and changes go out through KrakenApi,
 * which calls back into this object's listener methods; those callbacks move the maps to their new
 * state and notify the registered listeners. Login arrives through the OAuth dialog listener,
 * which wipes the "user" preferences, stores the new tokens and profile and tells login listeners,
 * and logout clears the same preferences and notifies logout listeners.
 */
package tv.twitch.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import tv.twitch.Navigation.TwitchNavigation;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.apps.OAuthDialog;
import tv.twitch.android.service.KrakenApi;
import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.service.KrakenApi$IsFollowingGameRequestListener;
import tv.twitch.android.service.KrakenApi$IsFollowingRequestListener;
import tv.twitch.android.service.KrakenApi$SetFollowingGameRequestListener;
import tv.twitch.android.service.KrakenApi$SetFollowingRequestListener;
import tv.twitch.android.service.KrakenApi$TurboCodeRequestListener;
import tv.twitch.android.service.KrakenApi$UserRequestListener;
import tv.twitch.android.viewer.R;

/**
 * Several onError overloads differ only in their parameter types: the three-argument one resets a
 * channel lookup, the one with a boxed Boolean rolls back a channel follow change, and the one
 * with a primitive boolean rolls back a game follow change, so changing a parameter type moves a
 * callback onto another path.
 */
public class AccountManager implements KrakenApi$IsFollowingGameRequestListener, KrakenApi$IsFollowingRequestListener, KrakenApi$SetFollowingGameRequestListener, KrakenApi$SetFollowingRequestListener {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile AccountManager sInstance = null;

    Context context;

    /**
     * Keyed by channel name. A missing key counts as UNKNOWN in the setters, and as null (so
     * neither FOLLOWED nor NOT_FOLLOWED) in followChannel, unfollowChannel and isFollowing.
     */
    private Map<String, FollowState> channelFollowingStates;
    private Map<String, FollowState>  gameFollowingStates;
    /**
     * Keyed by channel name and built by loadSubscriptions from the "chansubs" JSON string; it is
     * rebuilt there and kept in step with storage by saveSubscriptions.
     */
    private Map<String, SubscriptionInfo> subscriptions;

    List<TurboQueryListener> turboQueryListeners;
    /**
     * Login listeners are called in the order they were added; an ArrayList allows duplicates, so
     * a listener added twice is called twice and one remove takes out only one copy.
     */
    List<AccountLoginListener> loginListeners;
    private List<AccountLogoutListener> logoutListeners;
    private List<FollowedChannelListener> followingChannelListeners;
    private List<FollowedGameListener> followingGameListeners;

    AnalyticsTracker mixPanel;

    /**
     * Only the first call's context matters, and only its application context is kept; later calls
     * ignore their argument. The second null check inside the lock stops two threads that both saw
     * null from building two instances.
     */
    public static AccountManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
            if (sInstance == null) { sInstance = new AccountManager(context.getApplicationContext(), true); }
            }
        }
        return sInstance;
    }

    private AccountManager(Context context, boolean checkTurbo) {
        this.context = context;
        this.channelFollowingStates = new HashMap<String, FollowState>();
        this.gameFollowingStates = new HashMap<String, FollowState>();
        this.loginListeners = new ArrayList<AccountLoginListener>();
        this.turboQueryListeners = new ArrayList<TurboQueryListener>();
        this.logoutListeners = new ArrayList<AccountLogoutListener>();
        this.followingChannelListeners = new ArrayList<FollowedChannelListener>();
        this.followingGameListeners = new ArrayList<FollowedGameListener>();

        // AnalyticsTracker must exist before the version check, because logout() calls
        // mixPanel.trackLogout().
        mixPanel = new AnalyticsTracker(this.context, this);

        // A missing "version" key reads as 0, so a fresh install also counts as an old version
        // here.
        int version = context.getSharedPreferences("global", Context.MODE_PRIVATE).getInt("version", 0);
        if (version != 1) {
            // Any stored version other than 1 wipes the account through logout before version 1 is
            // written, so this wipe runs once per install and upgrade, not on every start.
            logout();
            context.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putInt("version", 1).commit();
        }

        loadSubscriptions();
        // Resets a refreshing flag that a previous process may have left set to true, because the
        // flag is kept in preferences across restarts.
        setRefreshing(false);

        if (isLoggedIn() && checkTurbo) {
            // The turbo code is fetched only when signed in; the answer is written to preferences
            // by turboCodeListener, and hasTurbo reads it from there.
            KrakenApi.getInstance(this.context).getTurboCode(this, turboCodeListener);
        }
    }


    public void addListener(@NotNull FollowedChannelListener followingListener) {
        this.followingChannelListeners.add(followingListener);
    }

    public void removeListener(@NotNull FollowedChannelListener followingListener) {
        this.followingChannelListeners.remove(followingListener);
    }


    public void addListener(@NotNull FollowedGameListener followingListener) {
        this.followingGameListeners.add(followingListener);
    }

    public void removeListener(@NotNull FollowedGameListener followingListener) {
        this.followingGameListeners.remove(followingListener);
    }


    public void addLoginListener(@NotNull AccountLoginListener loginListener) {
        this.loginListeners.add(loginListener);
    }

    public void removeLoginListener(@NotNull AccountLoginListener loginListener) {
        this.loginListeners.remove(loginListener);
    }


    public void addLogoutListener(@NotNull AccountLogoutListener logoutListener) {
        this.logoutListeners.add(logoutListener);
    }

    public void removeLogoutListener(@NotNull AccountLogoutListener logoutListener) {
        this.logoutListeners.remove(logoutListener);
    }


    /**
     * These overloads are picked by the listener's static type, so an object that implements more
     * than one listener interface needs a cast to choose which list it joins.
     */
    public void addListener(@NotNull AccountLoginListener loginListener) {
        addLoginListener(loginListener);
    }

    public void removeListener(@NotNull AccountLoginListener loginListener) {
        removeLoginListener(loginListener);
    }

    public void addListener(@NotNull AccountLogoutListener logoutListener) {
        addLogoutListener(logoutListener);
    }

    public void removeListener(@NotNull AccountLogoutListener logoutListener) {
        removeLogoutListener(logoutListener);
    }

    public void addTurboQueryListener(@NotNull TurboQueryListener turboQueryListener) {
        this.turboQueryListeners.add(turboQueryListener);
    }


    /**
     * Both the stored name and the access token must be non-empty; a missing key reads as "", so a
     * wiped "user" file counts as logged out.
     */
    public boolean isLoggedIn() {
        return !getUserName().equals("") && !getAuthToken().equals("");
    }

    public String getAuthToken() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("authToken_v2", "");

    }

    /**
     * commit writes synchronously, so a read straight after this call already sees the new token.
     */
    public void setAuthToken(String authToken) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("authToken_v2", authToken).commit();
    }

    public String getRefreshToken() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("refreshToken", "");
    }

    public void setRefreshToken(String refreshToken) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("refreshToken", refreshToken).commit();
    }

    /** Stores the tokens a refresh gave; requests read the new access token when sent. */
    public void setTokens(String authToken, String refreshToken) {
        setAuthToken(authToken);
        setRefreshToken(refreshToken);
    }

    public String getAccessToken() {
        return getAuthToken();
    }

    public String getUsername() {
        return getUserName();
    }

    public String getLogin() {
        return getUserName();
    }

    public boolean isTurbo() {
        return hasTurbo();
    }

    public String getUserName() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", "");
    }

    public String getDisplayName() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("DisplayName", "");
    }

    /**
     * Turbo means a non-empty stored code; a failed fetch leaves the earlier value in place.
     */
    public boolean hasTurbo() {
        return getTurboCode().length() > 0;
    }

    public String getTurboCode() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("turbo", "");
    }

    public String getLogoUrl() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("Logo", "");
    }

    /**
     * Returns UNKNOWN when logged out, for a null name, or for the user's own channel. Otherwise a
     * missing or UNKNOWN state is set to UPDATING (notifying listeners) and a lookup starts, so
     * the first call for "foo" returns UPDATING and, after onIsFollowingSuccess(true), the next
     * call returns FOLLOWED with no new request.
     */
    public FollowState getChannelFollowState(String channelName) {
        FollowState followState = FollowState.UNKNOWN;
        if (this.isLoggedIn() && channelName != null && !getUserName().equals(channelName)) {
            if (!channelFollowingStates.containsKey(channelName) || channelFollowingStates.get(channelName) == FollowState.UNKNOWN) {
                this.setChannelFollowingState(channelName, this.getUserName(), FollowState.UPDATING);
                KrakenApi.getInstance(context).isFollowingChannel(channelName, getUserName(), this);
            }
            followState = channelFollowingStates.get(channelName);
        }
        return followState;
    }

    /**
     * Callbacks for a user other than the one signed in now, such as a reply that lands after
     * logout or an account switch, are dropped. The map is written and listeners are told only
     * when the state really changes; setting UNKNOWN on an absent key therefore does nothing.
     */
    private void setChannelFollowingState(String channelName, String userName, FollowState followState) {
        if (userName != null && isLoggedIn() && getUserName().equals(userName)) {
            if (followState != (channelFollowingStates.containsKey(channelName) ? channelFollowingStates.get(channelName) : FollowState.UNKNOWN)) {
                this.channelFollowingStates.put(channelName, followState);
                for (FollowedChannelListener listener : this.followingChannelListeners) {
                    listener.onFollowingChannelStateChanged(channelName, followState);
                }
            }
        }
    }

    /** Whether the channel is known to be followed, from the states queried so far. */
    public boolean isFollowing(String channelName) {
        // A channel with no entry gives null from the map, so it reads as not followed.
        return channelFollowingStates.get(channelName) == FollowState.FOLLOWED;
    }

    /**
     * Same flow as getChannelFollowState, without the own-name check, since a game name is never
     * compared with the user's login.
     */
    public FollowState getGameFollowState(String gameName) {
        FollowState followState = FollowState.UNKNOWN;
        if (this.isLoggedIn() && gameName != null) {
            if (!gameFollowingStates.containsKey(gameName) || gameFollowingStates.get(gameName) == FollowState.UNKNOWN) {
                this.setGameFollowingState(gameName, this.getUserName(), FollowState.UPDATING);
                KrakenApi.getInstance(context).isFollowingGame(gameName, this.getUserName(), this);
            }
            followState = gameFollowingStates.get(gameName);
        }
        return followState;
    }

    private void setGameFollowingState(String gameName, String userName, FollowState followState) {
        if (userName != null && isLoggedIn() && getUserName().equals(userName)) {
            if (followState != (gameFollowingStates.containsKey(gameName) ? gameFollowingStates.get(gameName) : FollowState.UNKNOWN)) {
                this.gameFollowingStates.put(gameName, followState);
                for (FollowedGameListener listener : this.followingGameListeners) {
                    listener.onFollowingGameStateChanged(gameName, followState);
                }
            }
        }
    }


    /**
     * Unlike getGameFollowState this re-queries any state except UPDATING, so a known FOLLOWED or
     * NOT_FOLLOWED is refreshed, while a lookup already in flight is not sent twice.
     */
    public void requestGameFollowState(String gameToFilterFollowingStatus) {
        if (this.isLoggedIn() && gameToFilterFollowingStatus != null) {
            if (!gameFollowingStates.containsKey(gameToFilterFollowingStatus) || gameFollowingStates.get(gameToFilterFollowingStatus) != FollowState.UPDATING) {
                this.setGameFollowingState(gameToFilterFollowingStatus, this.getUserName(), FollowState.UPDATING);
                KrakenApi.getInstance(context).isFollowingGame(gameToFilterFollowingStatus, this.getUserName(), this);
            }
        }
    }

    /** Queries the game's follow state again, as after a change made elsewhere. */
    public void refreshGameFollow(String gameName) {
        requestGameFollowState(gameName);
    }

    /**
     * Re-queries like requestGameFollowState, but skips the user's own channel, as
     * getChannelFollowState does.
     */
    public void requestChannelFollowState(String channel) {
        if (this.isLoggedIn() && channel != null && !getUserName().equals(channel)) {
            if (!channelFollowingStates.containsKey(channel) || channelFollowingStates.get(channel) != FollowState.UPDATING) {
                this.setChannelFollowingState(channel, this.getUserName(), FollowState.UPDATING);
                KrakenApi.getInstance(context).isFollowingChannel(channel, this.getUserName(), this);
            }
        }
    }

    /**
     * Acts only when the channel is known as NOT_FOLLOWED; while the state is UPDATING, UNKNOWN or
     * missing the call does nothing, so a screen has to load the state first. The follow is
     * tracked when the request is sent, before its outcome is known.
     */
    public void followChannel(String channelName, @NotNull TwitchNavigation.Destinations screenFollowedFrom, Boolean isStream) {
        if (this.isLoggedIn() && channelFollowingStates.get(channelName) == FollowState.NOT_FOLLOWED) {
            this.setChannelFollowingState(channelName, this.getUserName(), FollowState.UPDATING);
            KrakenApi.getInstance(context).setFollowingChannel(this, this.getUserName(), channelName, true, this);
            this.mixPanel.trackFollow(channelName, screenFollowedFrom, isStream);
        }
    }

    /**
     * Same rule as followChannel: only a game known as NOT_FOLLOWED is followed, and the state
     * goes to UPDATING until the set-following callback arrives.
     */
    public void followGame(String gameName) {
        if (this.isLoggedIn() && gameFollowingStates.get(gameName) == FollowState.NOT_FOLLOWED) {
            this.setGameFollowingState(gameName, this.getUserName(), FollowState.UPDATING);
            KrakenApi.getInstance(context).setFollowingGame(this, this.getUserName(), gameName, true, this);
            this.mixPanel.trackFollowGame(gameName);
        }
    }

    /**
     * Only a channel known as FOLLOWED can be unfollowed; its state stays UPDATING until onSuccess
     * or the rollback onError replaces it.
     */
    public void unfollowChannel(String channelName, @NotNull TwitchNavigation.Destinations screenFollowedFrom, Boolean isStream) {
        if (this.isLoggedIn() && channelFollowingStates.get(channelName) == FollowState.FOLLOWED) {
            this.setChannelFollowingState(channelName, this.getUserName(), FollowState.UPDATING);
            KrakenApi.getInstance(context).setFollowingChannel(this, this.getUserName(), channelName, false, this);
            this.mixPanel.trackUnfollow(channelName, screenFollowedFrom, isStream);
        }
    }

    /**
     * Mirror of unfollowChannel for games, tracked when the request is sent.
     */
    public void unfollowGame(String gameName) {
        if (this.isLoggedIn() && gameFollowingStates.get(gameName) == FollowState.FOLLOWED) {
            this.setGameFollowingState(gameName, this.getUserName(), FollowState.UPDATING);
            KrakenApi.getInstance(context).setFollowingGame(this, this.getUserName(), gameName, false, this);
            mixPanel.trackUnfollowGame(gameName);
        }
    }

    /** Where the screens ask for a log in: the OAuth dialog. */
    public void requestLogin(Activity activity) {
        showLoginDialog(activity);
    }

    /**
     * A launch that comes back from the authorize page carries its redirect's "code" (or "error");
     * the code is traded for tokens as the dialog does.
     */
    public void handleLoginCallback(Activity activity, Bundle extras) {
        // A "code" wins over an "error" when both are present; with null extras or neither key
        // nothing happens and no login listener is called.
        if (extras != null && extras.getString("code") != null) {
            OAuthDialog.requestToken(activity, extras.getString("code"), oauthListener, this);
        } else if (extras != null && extras.getString("error") != null) {
            oauthListener.onCancel();
        }
    }

    public void showLoginDialog(Activity activity) {
        // The last argument is false here and true in showSignupDialog, which is the only
        // difference between the two dialogs.
        OAuthDialog d = new OAuthDialog(activity, oauthListener, this, false);
        d.show();
    }

    public void showSignupDialog(Activity activity) {
        OAuthDialog d = new OAuthDialog(activity, oauthListener, this, true);
        d.show();
    }

    /**
     * Clearing the whole "user" file drops tokens, profile, turbo code, stored subscriptions,
     * ignored users, the last viewed login and the refreshing flag at once.
     */
    public void logout() {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
        // Emptied so that lookups after a later login start over instead of showing the old
        // account's follow states.
        channelFollowingStates.clear();
        // Listeners run after the wipe, so they already see isLoggedIn() return false.
        for (AccountLogoutListener logoutListener : logoutListeners) { logoutListener.onAccountLogout(); }
        mixPanel.trackLogout();
    }

    /**
     * An empty or malformed "chansubs" string makes the JSONObject constructor throw, which leaves
     * the map empty; an exception part way through keeps the entries read so far.
     */
    private void loadSubscriptions() {
        this.subscriptions = new HashMap();
        String rawData = this.context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("chansubs", "");

        try {
            JSONObject json = new JSONObject(rawData);
            Iterator<String> it = json.keys();

            while(it.hasNext()) {
                String key = it.next();
                JSONObject jsonObject = json.optJSONObject(key);

                SubscriptionInfo subscriptionInfo = null;

                // Older entries store only the code as a plain string
                if (jsonObject == null) {
                    // A value that is not an object is read as a bare code with adFree false.
                    String code = json.getString(key);
                    subscriptionInfo = new SubscriptionInfo(this, code, false);
                } else {
                    subscriptionInfo = new SubscriptionInfo(this, jsonObject);
                }

                if (subscriptionInfo != null) {
                    this.subscriptions.put(key, subscriptionInfo);
                }

            }
        } catch (JSONException e) {
        }
    }

    /**
     * The whole map is written again on each save, replacing the stored string.
     */
    private void saveSubscriptions() {
        JSONObject root = new JSONObject();

        for (String chan : subscriptions.keySet()) {
            try {
                // org.json leaves out a null code when putting it, and on reload isNull reports
                // the missing key, so a null code comes back as null.
                root.put(chan, subscriptions.get(chan).toJson());
            } catch (JSONException e) {
            }
        }
        this.context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("chansubs", root.toString()).commit();
    }

    /**
     * Never returns null: no entry or a null code both give "", which is what hasSubscription
     * relies on.
     */
    public String getSubscriptionCode(String channelName) {

        SubscriptionInfo ss = subscriptions.get(channelName);

        if (ss == null) { return ""; }
        if (ss.getCode() == null) { return ""; }
        return ss.getCode();
    }

    public boolean hasSubscription(String channel) {
        return getSubscriptionCode(channel).length() > 0;
    }

    /**
     * A channel with no entry is not ad free.
     */
    public boolean isAdFree(String channel) {
        SubscriptionInfo ss = subscriptions.get(channel);
        if (ss == null) {
            return false;
        }
        return ss.isAdFree();
    }

    /**
     * Ignored when logged out; otherwise it replaces any earlier entry for the channel and saves
     * the full map at once.
     */
    public void storeSubscription(String channel, String code, boolean adFree) {
        if (this.isLoggedIn()) {
            SubscriptionInfo ss = new SubscriptionInfo(this, code, adFree);
            subscriptions.put(channel, ss);
            saveSubscriptions();
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this listener and
     * oauthListener already exist when the constructor starts the turbo fetch. On error the stored
     * code is kept.
     */
    final KrakenApi$TurboCodeRequestListener turboCodeListener = new KrakenApi$TurboCodeRequestListener() {
        @Override
        public void onSuccess(String turboCode) {
            context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("turbo", turboCode).commit();
        }

        @Override
        public void onError(KrakenApi$ErrorType error) {
        }
    };

    /** Reads the signed-in user's profile again, and with checkTurbo their turbo code. */
    public void refreshUserData(boolean checkTurbo) {
        // Does nothing when logged out. A successful answer overwrites only the logo and display
        // name; onNoUser leaves the stored profile as it was.
        if (isLoggedIn()) {
            KrakenApi.getInstance(context).getCurrentUser(this, new KrakenApi$UserRequestListener() {
                @Override
                public void onSuccess(UserModel user) {
                    context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("Logo", user.getLogoUrl())
                            .putString("DisplayName", user.getDisplayName()).commit();
                }

                @Override
                public void onNoUser() {
                }
            });
            if (checkTurbo) {
                KrakenApi.getInstance(context).getTurboCode(this, turboCodeListener);
            }
        }
    }

    /** Users the signed-in user ignores in chat, kept with the account. */
    public boolean isIgnored(String user) {
        // A missing set reads as empty, so nobody is ignored before the first change.
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getStringSet("ignored", new HashSet<String>()).contains(user);
    }

    public void setUserIgnored(String user, boolean ignored) {
        // The stored set is copied before being changed, because Android does not allow changing
        // the set that getStringSet returns.
        Set<String> users = new HashSet<String>(context.getSharedPreferences("user", Context.MODE_PRIVATE).getStringSet("ignored", new HashSet<String>()));
        if (ignored) {
            users.add(user);
        } else {
            users.remove(user);
        }
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putStringSet("ignored", users).commit();
    }

    /** The login of the profile the user looked at last. */
    public void setLastViewed(String login) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("last_viewed", login).commit();
    }

    /**
     * Returns the result of commit, which is true when the value was written.
     */
    public boolean setRefreshing(boolean isRefreshing) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("is_refreshing", isRefreshing).commit();
    }

    public boolean isRefreshing() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("is_refreshing", false);
    }

    /**
     * Shared by the login dialog, the signup dialog and handleLoginCallback, so every login path
     * ends in these methods.
     */
    OAuthDialog.Listener oauthListener = new OAuthDialog.Listener() {
        @Override
        public void onAccessTokenReturned(String accessToken, String refreshToken, String displayName, String name, String logoUrl, boolean managedAccount, String showAds) {
            // The old account's data is wiped before anything new is written, so its turbo code,
            // subscriptions and ignored users do not carry over to the new login.
            context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
            setAuthToken(accessToken);
            setRefreshToken(refreshToken);
            channelFollowingStates.clear();
            gameFollowingStates.clear();
            // After the wipe "chansubs" is missing, so this reload leaves the subscriptions map
            // empty.
            loadSubscriptions();
            context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                    .putString("Logo", logoUrl)
                    .putString("DisplayName", displayName)
                    .putString("name", name)
                    .putBoolean("isManaged", managedAccount)
                    .putString("showAds", showAds)
                    .commit();
            // Listeners run only after the name and tokens are committed, so isLoggedIn() already
            // returns true inside onAccountLogin.
            for (AccountLoginListener listener : loginListeners) { listener.onAccountLogin(); }
            mixPanel.trackLogin();
        }

        @Override
        public void onCancel() {
            // A cancelled or failed dialog reaches login listeners as onAccountLoginError.
            for (AccountLoginListener listener : loginListeners) { listener.onAccountLoginError(); }
        }

        @Override
        public void onLoginFinished() {
            for (AccountLoginListener listener : loginListeners) { listener.onLoginFinished(); }
        }

        @Override
        public void onRefreshTokenReturned(String refreshToken) {
            // Only the refresh token changes; the access token and profile stay as they were.
            context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("refreshToken", refreshToken).commit();
        }
    };

    @Override
    public void onIsFollowingSuccess(String channelName, String userName, Boolean statusType) {
        setChannelFollowingState(channelName, userName, statusType ? FollowState.FOLLOWED : FollowState.NOT_FOLLOWED);
    }

    @Override
    public void onError(String channelName, String userName, KrakenApi$ErrorType errorType) {
        // Dropping back to UNKNOWN lets the next getChannelFollowState call start a new lookup.
        setChannelFollowingState(channelName, userName, FollowState.UNKNOWN);
    }

    @Override
    public void onSuccess(String channelName, String userName, Boolean statusType) {
        setChannelFollowingState(channelName, userName, statusType ? FollowState.FOLLOWED : FollowState.NOT_FOLLOWED);
        if (statusType) {
            Toast.makeText(context, context.getString(R.string.follow_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.unfollow_success), Toast.LENGTH_SHORT).show();
        }
        // Sets a flag in the separate "following" preferences so that other code reading it can
        // tell the followed-channels list changed.
        context.getSharedPreferences("following", Context.MODE_PRIVATE).edit().putBoolean("followed_channels_update", true).commit();
    }

    @Override
    public void onError(String channelName, String userName, Boolean statusTypeBeforeChange, KrakenApi$ErrorType errorType) {
        // Rolls the state out of UPDATING: a true flag sets NOT_FOLLOWED and false sets FOLLOWED,
        // so follow or unfollow can be tried again.
        setChannelFollowingState(channelName, userName, statusTypeBeforeChange ? FollowState.NOT_FOLLOWED : FollowState.FOLLOWED);
        // Unauthorized gets its own message shown for longer; every other error type shows the
        // generic request error.
        if (errorType.equals(KrakenApi$ErrorType.Unauthorized)) {
            Toast.makeText(context, context.getString(R.string.unauthorized_error), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onIsFollowingGameSuccess(String gameName, String userName, Boolean statusType) {
        setGameFollowingState(gameName, userName, statusType ? FollowState.FOLLOWED : FollowState.NOT_FOLLOWED);
    }

    @Override
    public void onError(String gameName, String userName, boolean statusTypeBeforeChange, KrakenApi$ErrorType errorType) {
        // Same rollback and error message as the channel version above, for a game.
        setGameFollowingState(gameName, userName, statusTypeBeforeChange ? FollowState.NOT_FOLLOWED : FollowState.FOLLOWED);
        if (errorType.equals(KrakenApi$ErrorType.Unauthorized)) {
            Toast.makeText(context, context.getString(R.string.unauthorized_error), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSetFollowingGameSuccess(String gameName, String userName, Boolean statusType) {
        setGameFollowingState(gameName, userName, statusType ? FollowState.FOLLOWED : FollowState.NOT_FOLLOWED);
        if (statusType) {
            Toast.makeText(context, context.getString(R.string.follow_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.unfollow_success), Toast.LENGTH_SHORT).show();
        }
        // Like the channel flag, but marks the followed-games list as changed.
        context.getSharedPreferences("following", Context.MODE_PRIVATE).edit().putBoolean("followed_games_update", true).commit();
    }

    @Override
    public void onIsFollowingGameError(String gameName, String userName, KrakenApi$ErrorType errorType) {
        // Back to UNKNOWN so the next getGameFollowState call queries again.
        setGameFollowingState(gameName, userName, FollowState.UNKNOWN);
    }

    /**
     * One stored subscription: its code and whether it removes ads. The reference to the manager
     * is not written to JSON.
     */
    public static class SubscriptionInfo {
        final AccountManager manager;
        private String code;
        private boolean adFree;

        public SubscriptionInfo(AccountManager manager, String code, boolean adFree){
            this.manager = manager;
            this.code = null;
            this.adFree = false;
            this.code = code;
            this.adFree = adFree;
        }

        /**
         * A missing or null "code" or "isAdFree" key keeps the default of null or false.
         */
        public SubscriptionInfo(AccountManager manager, JSONObject jSONObject){
            this.manager = manager;
            this.code = null;
            this.adFree = false;
            if (!jSONObject.isNull("code")){
                this.code = jSONObject.optString("code");
            }
            if (!jSONObject.isNull("isAdFree")){
                this.adFree = jSONObject.optBoolean("isAdFree");
            }
        }

        public String getCode(){
            return this.code;
        }

        public boolean isAdFree(){
            return this.adFree;
        }

        /**
         * Returns null if a put throws, so callers get either the full object or none.
         */
        public JSONObject toJson(){
            JSONObject jSONObject = new JSONObject();
            try{
                jSONObject.put("code", this.code);
                jSONObject.put("isAdFree", this.adFree);
            }catch(JSONException jSONException){
                jSONObject = null;
            }
            return jSONObject;
        }
    }

    public interface TurboQueryListener {
        public void onTurboQueryStarted();

        public void onTurboQueryFinished();
    }
}
