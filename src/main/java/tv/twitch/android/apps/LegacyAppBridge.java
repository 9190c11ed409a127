/*
 * Supplies a device id, an SSO token and an OAuth token. getDeviceId() reads the id from a
 * unique_id file in the app's files directory, creating one when absent; fetchSsoToken() does the
 * same with the device_token preference. fetchOAuthToken() caches its result in gOAuthToken; while
 * a fetch runs, later callers only join the listener list, and when the SSO token and then
 * OAuthTokenRequest finish, every waiting listener is notified once and the list is emptied.
 * Listener exceptions are caught and logged. The client id and platform name come from native
 * methods backed by the library load() loads.
 */
package tv.twitch.android.apps;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

import tv.twitch.android.net.ErrorType;
import tv.twitch.android.net.OAuthTokenRequest;

public class LegacyAppBridge {

    /**
     * Serializes reading and creating the unique_id file so two threads cannot write different
     * ids.
     */
    private static final Object DEVICE_ID_LOCK = new Object();
    /**
     * Held while writing gOAuthToken; readers and clearCachedOAuthToken() go without it and rely
     * on the field being volatile.
     */
    private static final Object OAUTH_TOKEN_LOCK = new Object();
    /**
     * Null until a fetch returns a non-empty token; once set, fetchOAuthToken() answers at once.
     */
    private static volatile String gOAuthToken = null;
    /**
     * Callers waiting on the fetch in progress; its size reaching 1 is what starts a fetch, and it
     * is also the lock for that check.
     */
    private static final List<ITokenListener> gOAuthTokenListeners = new ArrayList<>();

    /**
     * Returns the new id even if writing fails, in which case the next getDeviceId() generates a
     * different one.
     */
    private static String generateDeviceId(Context context) {
        synchronized (DEVICE_ID_LOCK) {
            File file = new File(context.getFilesDir(), "unique_id");
            // The two strings are joined into one id of 40 hex characters (each half zero-padded).
            String deviceId = getRandomHexadecimal32Characters() + getRandomHexadecimal32Characters().substring(0, 8);
            try (FileOutputStream writer = new FileOutputStream(file)) {
                writer.write(deviceId.getBytes());
            } catch (Exception ex) {
                Timber.e("LegacyAppBridge.generateLegacyDeviceId() failed to write file");
            }
            return deviceId;
        }
    }

    /**
     * %016x prints a negative long as its two's complement, so each half is always exactly 16
     * lowercase hex digits.
     */
    private static String getRandomHexadecimal32Characters() {
        UUID uuid = UUID.randomUUID();
        return String.format("%016x", uuid.getMostSignificantBits()) + String.format("%016x", uuid.getLeastSignificantBits());
    } // getRandomHexadecimal32Characters()

    /**
     * Reports on the caller's thread before returning: a stored non-empty device_token is used,
     * otherwise a new 40-character token is generated, saved and passed on; an error reading the
     * preference falls through to generating.
     */
    public static void fetchSsoToken(final Context context, final ITokenListener listener) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            String token = preferences.getString("device_token", null);

            if (token != null && !token.isEmpty()) {
                Timber.v("LegacyAppBridge.fetchSsoToken - Loaded token");
                tokenFetchComplete(listener, token);
                return;
            }
        } catch (Exception ex) {
            Timber.e("LegacyAppBridge.getLegacyAndroidTvSsoToken() failed to get shared preference for device_token");
        }

        try {
            final String token = getRandomHexadecimal32Characters() + getRandomHexadecimal32Characters().substring(0, 8);
            Timber.v("LegacyAppBridge.fetchSsoToken - Generated token");
            SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            // apply() writes to disk asynchronously, so the listener may get the token before it
            // is stored.
            preferences.edit().putString("device_token", token).apply();
            tokenFetchComplete(listener, token);
            return;
        } catch (Exception ex) {
            Timber.e("LegacyAppBridge.getLegacyAndroidTvSsoToken() failed to generate new token");
            tokenFetchFailed(listener, "GetSsoTokenGenerateFailed", ex.toString());
            return;
        }
    }

    /**
     * Wrapped so an exception from the listener is logged instead of reaching the fetch code.
     */
    private static void tokenFetchComplete(ITokenListener listener, String token) {
        try {
            listener.onTokenFetchComplete(token);
        } catch (Exception ex) {
            Timber.e("tokenFetchComplete exception: " + ex.toString());
        }
    }

    private static void tokenFetchFailed(ITokenListener listener, String message, String details) {
        try {
            listener.onTokenFetchFailed(message, details);
        } catch (Exception ex) {
            Timber.e("onTokenFetchFailed exception: " + ex.toString());
        }
    }

    /**
     * Implemented in the twitchapp library; calling before load() has loaded it throws
     * UnsatisfiedLinkError.
     */
    public static native String getTwitchClientId();

    public static native String getSsoPlatformName();

    /**
     * Uses the file's content as the id, or generates one when the file is missing or cannot be
     * read; an existing empty file yields an empty id, because only null triggers generation.
     */
    public static String getDeviceId(Context context) {
        synchronized (DEVICE_ID_LOCK) {
            File file = new File(context.getFilesDir(), "unique_id");
            String deviceId = null;
            RandomAccessFile reader = null;
            try {
                if (file.exists()) {
                    reader = new RandomAccessFile(file, "r");
                    byte[] bytes = new byte[(int) reader.length()];
                    reader.readFully(bytes);
                    reader.close();
                    deviceId = new String(bytes);
                }
            } catch (Exception ex) {
                Timber.e("LegacyAppBridge.readLegacyDeviceId() failed to open file");
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                    Timber.e("LegacyAppBridge.readLegacyDeviceId() failed to close file");
                }
            }
            if (deviceId == null) {
                // Runs with DEVICE_ID_LOCK already held; Java monitors are reentrant, so
                // generateDeviceId() can take it again.
                deviceId = generateDeviceId(context);
            }
            return deviceId;
        }
    }

    /**
     * Copies and clears the list under its lock, then notifies outside it, so each listener hears
     * once and a listener may call fetchOAuthToken() to start a new fetch.
     */
    private static void fireOAuthTokenFetchFailed(String message, String details) {
        final ArrayList<ITokenListener> listenerList = new ArrayList<>();
        synchronized (gOAuthTokenListeners) {
            listenerList.addAll(gOAuthTokenListeners);
            gOAuthTokenListeners.clear();
        }
        for (ITokenListener listener : listenerList) {
            tokenFetchFailed(listener, message, details);
        }
    }

    /**
     * Same copy, clear and notify pattern as fireOAuthTokenFetchFailed().
     */
    private static void fireOAuthTokenFetchComplete(String token) {
        final ArrayList<ITokenListener> listenerList = new ArrayList<>();
        synchronized (gOAuthTokenListeners) {
            listenerList.addAll(gOAuthTokenListeners);
            gOAuthTokenListeners.clear();
        }
        for (ITokenListener listener : listenerList) {
            tokenFetchComplete(listener, token);
        }
    }

    /**
     * With a cached token the listener is called at once on the caller's thread; otherwise it is
     * queued, and only the caller that makes the list non-empty starts the chain of SSO token,
     * then OAuthTokenRequest with that token and the native platform name.
     */
    public static void fetchOAuthToken(final Context context, final ITokenListener listener) {
        String cachedToken = gOAuthToken;
        if (cachedToken != null) {
            Timber.v("fetchOAuthToken - already have token, firing callback synchronously");
            tokenFetchComplete(listener, cachedToken);
        } else {
            synchronized (gOAuthTokenListeners) {
                gOAuthTokenListeners.add(listener);
                // Example: three calls before any result queue three listeners but start one
                // fetch, and all three are notified together.
                if (gOAuthTokenListeners.size() == 1) {
                    fetchSsoToken(context, new ITokenListener() {
                        @Override
                        public void onTokenFetchComplete(String ssoToken) {
                            try {
                                OAuthTokenRequest.fetch(context, ssoToken, getSsoPlatformName(), new OAuthTokenRequest.IListener() {
                                    @Override public void onFetchSucceeded(String token) {
                                        // A null or empty token is not cached, yet listeners are
                                        // still told of success with it.
                                        if (token != null && !token.isEmpty()) {
                                            synchronized (OAUTH_TOKEN_LOCK) {
                                                gOAuthToken = token;
                                            }
                                        }
                                        fireOAuthTokenFetchComplete(token);
                                    }
                                    @Override public void onFetchFailed(ErrorType errorType) {
                                        // The error type's name becomes the message; details stay
                                        // empty.
                                        fireOAuthTokenFetchFailed(errorType.name(), "");
                                    }
                                });
                            } catch (Exception ex) {
                                Timber.e("fetchOAuthToken - exception trying to call OAuthTokenRequest.fetch");
                                fireOAuthTokenFetchFailed(ErrorType.UnknownError.name(), "");
                            }
                        }
                        @Override public void onTokenFetchFailed(String message, String detail) {
                            // Only the SSO failure message is forwarded; its detail is dropped.
                            fireOAuthTokenFetchFailed(message, "");
                        }
                    });
                }
            }
        }
    }

    /**
     * Null until a fetch succeeds, and again after clearCachedOAuthToken().
     */
    public static String getCachedOAuthToken() {
        return gOAuthToken;
    }

    public static void clearCachedOAuthToken() {
        // The next fetchOAuthToken() starts a new fetch; listeners already waiting are not
        // affected.
        gOAuthToken = null;
    }

    /**
     * Loads the native library behind getTwitchClientId() and getSsoPlatformName(); it must run
     * before either is called.
     */
    public static void load() {
        try {
            System.loadLibrary("twitchapp");
        } catch (Exception ex) {}
    }

} // class LegacyAppBridge
