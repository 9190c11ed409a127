/*
 * Drives the playback notification and the media session for an ExoPlayer. An ExoPlayer
 * PlayerNotificationManager builds the notification from the title, text and large icon held here,
 * and a MediaSessionCompat, created later on the main thread, carries the same metadata to the
 * system. When the notification starts, the foreground service is bound and the session made
 * active; when it is cancelled, the service is unbound and the session made inactive. The ongoing
 * flag decides whether the bound service runs in the foreground with that notification. Large
 * icons are downloaded by a background task, and an icon request that arrives before the download
 * ends is answered later through a stored callback.
 */
package tv.milevex.youiengine.player;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.milevex.youiengine.CYIActivity;

public class CYIExoPlayerNotificationManager {
    private static final String CHANNEL_ID = "YouiNotificationChannel";
    /**
     * The same id goes to the notification manager and to startForeground, so the service runs in
     * the foreground with the notification the manager posts.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Key of the only custom action, and also passed to setStopAction, so the notification's stop
     * control is this custom action, which onCustomAction handles by detaching the player.
     */
    private static final String NOTIFICATION_DELETED = "com.youi.tv." + "notificationdeleted";

    private Context mContext;
    private Class mActivityClass;
    private MediaSessionCompat mMediaSession;
    private MediaSessionConnector mMediaSessionConnector;

    private String mTitle, mText;
    private String mLargeIconUri;
    private Bitmap mLargeIconBitmap;
    private BitmapLoadTask mBitmapLoadTask;
    private boolean mOngoing = false;
    /**
     * Set when the adapter asks for an icon before one is loaded; setLargeIconBitmap answers it
     * once and then clears it.
     */
    private PlayerNotificationManager.BitmapCallback mBitmapCallback;
    /**
     * Guards mLargeIconBitmap, mLargeIconUri, mBitmapCallback and mBitmapLoadTask, which the
     * adapter callback, setMetadata and setLargeIconBitmap all touch.
     */
    private Object mBitmapLocker = new Object();

    /**
     * Default increments, applied to the notification manager in the constructor; the setters
     * update both the field and the manager.
     */
    private Long mRewindIncrementMs = 0L;
    private Long mFastForwardIncrementMs = 0L;

    private int mColor = 0;

    // The player notification manager provided by Exoplayer
    private PlayerNotificationManager mPlayerNotificationManager;
    /**
     * The notification from the last onNotificationStarted, or null after a cancel;
     * startForeground uses it.
     */
    private Notification mNotification;

    // Connection to the foreground service that is bound while the notification is shown
    private ExoPlayerServiceConnection mServiceConnection = new ExoPlayerServiceConnection();
    /**
     * Non-null only from onServiceConnected until onServiceDisconnected or cleanupService.
     */
    private CYIExoPlayerForegroundService mService;

    private NotificationActionReceiver mNotificationActionReceiver = new NotificationActionReceiver();

    public CYIExoPlayerNotificationManager() {
        // Needs a current activity from CYIActivity; its application context and its class are
        // both read here.
        Activity activityInstance = getActivityInstance();
        mContext = activityInstance.getApplicationContext();
        mActivityClass = activityInstance.getClass();

        // Create a notification channel for Android 8+ to display notifications in the status bar
        createNotificationChannel();

        // Build the player notification manager
        mPlayerNotificationManager = new PlayerNotificationManager(mContext, CHANNEL_ID, NOTIFICATION_ID,
                new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public String getCurrentContentTitle(Player player) {
                        return mTitle;
                    }

                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        Intent intent = new Intent(mContext, mActivityClass);
                        // Tapping the notification launches the activity class captured in the
                        // constructor; request code 0 with FLAG_UPDATE_CURRENT reuses a single
                        // PendingIntent and updates it on each call.
                        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    @Override
                    @Nullable
                    public String getCurrentContentText(Player player) {
                        return mText;
                    }

                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                        // Holding the lock makes the check and the callback store one step with
                        // setLargeIconBitmap, so a bitmap that arrives in between cannot miss the
                        // stored callback.
                        synchronized (mBitmapLocker) {
                            if (mLargeIconBitmap != null || mLargeIconUri == "") {
                                return mLargeIconBitmap;
                            }

                            // Store the callback for later, and return null
                            mBitmapCallback = callback;
                            // Null lets the notification show without a large icon for now; a
                            // later request replaces any callback stored earlier.
                            return null;
                        }
                    }
                },
                mNotificationActionReceiver);

        mPlayerNotificationManager.setRewindIncrementMs(mRewindIncrementMs);
        mPlayerNotificationManager.setFastForwardIncrementMs(mFastForwardIncrementMs);
        mPlayerNotificationManager.setStopAction(NOTIFICATION_DELETED);
        // Turns off the previous and next navigation actions.
        mPlayerNotificationManager.setUseNavigationActions(false);
        mPlayerNotificationManager.setColor(mColor);
        mPlayerNotificationManager.setOngoing(mOngoing);

        // Bind and unbind the foreground service as the notification starts and is cancelled
        mPlayerNotificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationCancelled(int notificationId) {
                mNotification = null;
                // cleanupService does nothing unless a service is connected.
                cleanupService();
            }

            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                mNotification = notification;
                // Binding is asynchronous, so the foreground start waits for onServiceConnected.
                initService();
            }
        });

        // Session setup is posted to the main looper, so mMediaSession and mMediaSessionConnector
        // stay null until it runs; setMetadata and setLargeIconBitmap skip the session update
        // while it is null.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setup the media session compat
                Activity activityInstance = getActivityInstance();
                mMediaSession = new MediaSessionCompat(activityInstance, activityInstance.getPackageName());
                mPlayerNotificationManager.setMediaSessionToken(mMediaSession.getSessionToken());

                // Setup the MediaSessionConnector using the MediaSession
                mMediaSessionConnector = new MediaSessionConnector(mMediaSession, null, false, null);

                // The connector starts with no player, and the session stays inactive until
                // initService makes it active.
                mMediaSessionConnector.setPlayer(null, null);
                mMediaSession.setActive(false);
            }
        });
    }

    private class ExoPlayerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CYIExoPlayerForegroundService.ServiceBinder binder = (CYIExoPlayerForegroundService.ServiceBinder) iBinder;
            // mService stays null until this callback, so an ongoing state that setOngoing
            // recorded before the connection completed is applied here.
            mService = binder.getService();
            // When not ongoing, the service stays bound but is not put in the foreground.
            if (mOngoing && mNotification != null) {
                mService.startForeground(NOTIFICATION_ID, mNotification);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    private class NotificationActionReceiver implements PlayerNotificationManager.CustomActionReceiver {
        @Override
        public Map<String, NotificationCompat.Action> createCustomActions(Context context) {
            Map<String, NotificationCompat.Action> actionMap = new HashMap<String, NotificationCompat.Action>();

            Intent deleteIntent = new Intent(NOTIFICATION_DELETED);
            // A broadcast intent with the NOTIFICATION_DELETED action, shown as a button with icon
            // 0 and the label "Delete".
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action deleteAction = new NotificationCompat.Action.Builder(0, "Delete", deletePendingIntent).build();
            actionMap.put(NOTIFICATION_DELETED, deleteAction);

            return actionMap;
        }

        @Override
        public List<String> getCustomActions(Player player) {
            List<String> actions = new ArrayList<String>();
            // The same single custom action is offered whatever the player's state.
            actions.add(NOTIFICATION_DELETED);

            return actions;
        }

        @Override
        public void onCustomAction(Player player, String action, Intent intent) {
            if (NOTIFICATION_DELETED.equals(action)) {
                // Detaches the player from both the notification manager and the session
                // connector.
                setPlayer(null);
            }
        }
    }

    /**
     * Captures the player when the runnable is created, so the posted code uses that player even
     * if setPlayer runs again before it executes.
     */
    abstract class PlayerRunnable implements Runnable {
        Player mPlayer;

        public PlayerRunnable(Player player) {
            this.mPlayer = player;
        }
    }

    /**
     * Unbinding does not call onServiceDisconnected, so clearing mService here is what marks the
     * service gone; the null check makes repeat calls do nothing.
     */
    private void cleanupService() {
        if (mService != null) {
            mService = null;
            mContext.unbindService(mServiceConnection);
            mMediaSession.setActive(false);
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8 (API 26), so older versions skip this;
        // creating a channel again with the same id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Playback",
                    NotificationManager.IMPORTANCE_LOW
            );

            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            // Public visibility shows the full notification content on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void initService() {
        // Binds only while no service is connected; BIND_AUTO_CREATE creates the service, whose
        // onCreate registers it with the global state.
        if (mService == null) {
            Intent intent = new Intent(mContext, CYIExoPlayerForegroundService.class);

            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            // The session is active for as long as the notification is shown.
            mMediaSession.setActive(true);
        }
    }

    Activity getActivityInstance() {
        return CYIActivity.getCurrentActivity();
    }

    public void reset() {
        // Resetting with an empty URI clears the held icon and starts no download.
        setPlayer(null);
        setMetadata("", "", "");
    }

    public void setFastForwardIncrementMs(long fastForwardIncrement) {
        mFastForwardIncrementMs = fastForwardIncrement;
        mPlayerNotificationManager.setFastForwardIncrementMs(fastForwardIncrement);
    }

    /**
     * Called from BitmapLoadTask.onPostExecute on the main thread, or directly by callers that
     * already hold a bitmap.
     */
    public void setLargeIconBitmap(Bitmap largeIconBitmap) {
        synchronized (mBitmapLocker) {
            mLargeIconBitmap = largeIconBitmap;
            // Update the MediaSession metadata to include the artwork
            if (mMediaSession != null) {
                // Rebuilds the full metadata from the current title and text, now with artwork.
                mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mTitle)
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mTitle)
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mText)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mText)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mLargeIconBitmap)
                        .build());
            }

            // Handle the deferred callback
            if (mBitmapCallback != null) {
                // Completes the request that getCurrentLargeIcon deferred; the value is null when
                // the download failed.
                mBitmapCallback.onBitmap(largeIconBitmap);
                mBitmapCallback = null;
            }
        }
    }

    public void setMetadata(String title, String text, String largeIconUri) {
        mTitle = title;
        mText = text;

        // Update the MediaSession metadata
        if (mMediaSession != null) {
            // This metadata has no artwork, so it replaces any artwork set before;
            // setLargeIconBitmap adds it back when the new icon arrives.
            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mTitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mTitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mText)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mText)
                    .build());
        }

        // When this check passes, the held bitmap is dropped and the new URI stored before any
        // download starts.
        if (mLargeIconUri != largeIconUri) {
            synchronized (mBitmapLocker) {
                mLargeIconBitmap = null;
                mLargeIconUri = largeIconUri;

                // Cancel any running load task
                if (mBitmapLoadTask != null && mBitmapLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an old
                    // download cannot overwrite the icon for the new URI; only a task in the
                    // RUNNING state is cancelled here.
                    mBitmapLoadTask.cancel(true);
                }

                // Start loading the large icon bitmap from the URI
                if (!mLargeIconUri.isEmpty()) {
                    mBitmapLoadTask = new BitmapLoadTask();
                    mBitmapLoadTask.execute(mLargeIconUri);
                }
            }
        }
    }

    public void setNotificationColor(int color) {
        mColor = color;
        mPlayerNotificationManager.setColor(mColor);
    }

    public void setOngoing(boolean ongoing) {
        // Does nothing when the value is unchanged; without a connected service,
        // onServiceConnected applies the flag later.
        if (mOngoing != ongoing) {
            mOngoing = ongoing;
            mPlayerNotificationManager.setOngoing(mOngoing);
            if (mService != null) {
                if (mOngoing) {
                    // stopForeground(false) takes the service out of the foreground but leaves the
                    // notification posted.
                    mService.startForeground(NOTIFICATION_ID, mNotification);
                } else {
                    mService.stopForeground(false);
                }
            }
        }
    }

    /**
     * The notification manager gets the player on the calling thread, and the session connector
     * gets it on the main thread.
     */
    public void setPlayer(Player player) {
        // Sets the player for the notification
        mPlayerNotificationManager.setPlayer(player);

        // Sets the player for the MediaSession on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new PlayerRunnable(player) {
            @Override
            public void run() {
                mMediaSessionConnector.setPlayer(mPlayer, null);
            }
        });
    }

    public void setRewindIncrementMs(long rewindIncrement) {
        mRewindIncrementMs = rewindIncrement;
        mPlayerNotificationManager.setRewindIncrementMs(rewindIncrement);
    }

    // Task for loading the notification large icon from a URI
    class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        public BitmapLoadTask() { }

        @Override
        protected Bitmap doInBackground(String... args) {
            // Only the first argument is used as the image URL.
            String imageUrlString = args[0];
            Bitmap bitmap = null;
            HttpURLConnection connection = null;

            try {
                URL imageUrl = new URL(imageUrlString);
                connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                // BitmapFactory.decodeStream returns null when the data cannot be decoded, and
                // that null goes on to setLargeIconBitmap.
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                // Any IOException, including a malformed URL, is logged, and null is returned.
                Log.e("ExoPlayerBitmapLoadTask", e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap largeIcon) {
            super.onPostExecute(largeIcon);
            // Runs on the main thread once the download ends, unless the task was cancelled.
            setLargeIconBitmap(largeIcon);
        }
    }
}
