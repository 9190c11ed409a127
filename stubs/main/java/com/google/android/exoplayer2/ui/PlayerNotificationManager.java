// Stand-in for ExoPlayer 2.8's PlayerNotificationManager: while a player is set and not idle it
// posts a media notification (title, text, large icon and content intent from the adapter;
// rewind/play-pause/fast-forward and the custom actions as buttons; the stop action as the delete
// intent) and updates it on player events; its buttons act on the player.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

import java.util.List;
import java.util.Map;

public class PlayerNotificationManager {
    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface CustomActionReceiver {
        Map<String, NotificationCompat.Action> createCustomActions(Context context);

        List<String> getCustomActions(Player player);

        void onCustomAction(Player player, String action, Intent intent);
    }

    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);

        void onNotificationCancelled(int notificationId);
    }

    public final class BitmapCallback {
        public void onBitmap(Bitmap bitmap) {
            // A late bitmap from an earlier item is still applied; ExoPlayer discards callbacks
            // from before the latest notification update.
            if (bitmap != null && player != null) {
                largeIcon = bitmap;
                update();
            }
        }
    }

    public static final String ACTION_PLAY = "com.google.android.exoplayer.play";
    public static final String ACTION_PAUSE = "com.google.android.exoplayer.pause";
    public static final String ACTION_REWIND = "com.google.android.exoplayer.rewind";
    public static final String ACTION_FAST_FORWARD = "com.google.android.exoplayer.ffwd";

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter adapter;
    private final CustomActionReceiver customActionReceiver;
    private final Map<String, NotificationCompat.Action> customActions;
    private final NotificationManager notificationManager;
    /**
     * Only playback state changes refresh the notification; ExoPlayer also refreshes on timeline
     * changes, position discontinuities and repeat mode changes.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            update();
        }
    };
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (player == null) {
                return;
            } else if (ACTION_PLAY.equals(action) || ACTION_PAUSE.equals(action)) {
                player.setPlayWhenReady(ACTION_PLAY.equals(action));
            } else if (ACTION_REWIND.equals(action)) {
                player.seekTo(Math.max(player.getCurrentPosition() - rewindMs, 0));
            } else if (ACTION_FAST_FORWARD.equals(action)) {
                // The target is not capped; ExoPlayer limits the fast-forward position to the
                // duration when it is known.
                player.seekTo(player.getCurrentPosition() + fastForwardMs);
            } else if (customActions.containsKey(action)) {
                customActionReceiver.onCustomAction(player, action, intent);
            }
        }
    };
    private Player player;
    private NotificationListener notificationListener;
    private MediaSessionCompat.Token mediaSessionToken;
    private Bitmap largeIcon;
    private boolean started;
    private boolean ongoing;
    private int color;
    /**
     * Both increments start at 0, so no rewind or fast-forward button shows until they are set;
     * ExoPlayer defaults to 5000 ms rewind and 15000 ms fast-forward.
     */
    private long rewindMs;
    private long fastForwardMs;
    private String stopAction;

    public PlayerNotificationManager(Context context, String channelId, int notificationId,
                                     MediaDescriptionAdapter mediaDescriptionAdapter,
                                     CustomActionReceiver customActionReceiver) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.adapter = mediaDescriptionAdapter;
        this.customActionReceiver = customActionReceiver;
        this.customActions = customActionReceiver.createCustomActions(this.context);
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        update();
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void setRewindIncrementMs(long rewindMs) {
        this.rewindMs = rewindMs;
        update();
    }

    public void setFastForwardIncrementMs(long fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
        update();
    }

    public void setStopAction(String stopAction) {
        this.stopAction = stopAction;
        update();
    }

    /** The stand-in offers no previous/next actions, so there is nothing to turn off. */
    public void setUseNavigationActions(boolean useNavigationActions) {
    }

    public void setColor(int color) {
        this.color = color;
        update();
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        update();
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        this.mediaSessionToken = token;
        update();
    }

    private void update() {
        if (player == null || player.getPlaybackState() == Player.STATE_IDLE) {
            if (started) {
                started = false;
                largeIcon = null;
                notificationManager.cancel(notificationId);
                context.unregisterReceiver(receiver);
                if (notificationListener != null) {
                    notificationListener.onNotificationCancelled(notificationId);
                }
            }
            return;
        }
        Bitmap icon = adapter.getCurrentLargeIcon(player, new BitmapCallback());
        // Builds a framework notification with a fixed system play icon as its small icon;
        // ExoPlayer uses NotificationCompat and its own small icon, which callers can change.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(adapter.getCurrentContentTitle(player))
                .setContentText(adapter.getCurrentContentText(player))
                .setContentIntent(adapter.createCurrentContentIntent(player))
                .setLargeIcon(icon != null ? icon : largeIcon)
                .setColor(color)
                .setOngoing(ongoing)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        if (rewindMs > 0) {
            builder.addAction(android.R.drawable.ic_media_rew, "Rewind", intent(ACTION_REWIND));
        }
        builder.addAction(player.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                player.getPlayWhenReady() ? "Pause" : "Play", intent(player.getPlayWhenReady() ? ACTION_PAUSE : ACTION_PLAY));
        if (fastForwardMs > 0) {
            builder.addAction(android.R.drawable.ic_media_ff, "Fast forward", intent(ACTION_FAST_FORWARD));
        }
        for (String name : customActionReceiver.getCustomActions(player)) {
            NotificationCompat.Action action = customActions.get(name);
            builder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
        }
        if (stopAction != null && customActions.containsKey(stopAction)) {
            builder.setDeleteIntent(customActions.get(stopAction).getActionIntent());
        }
        // MediaStyle is applied only when a session token is set and shows no compact-view
        // actions; ExoPlayer always applies it and chooses the actions shown in compact view.
        if (mediaSessionToken != null) {
            builder.setStyle(new Notification.MediaStyle().setMediaSession((MediaSession.Token) mediaSessionToken.getToken()));
        }
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        if (!started) {
            started = true;
            IntentFilter filter = new IntentFilter();
            for (String action : new String[] {ACTION_PLAY, ACTION_PAUSE, ACTION_REWIND, ACTION_FAST_FORWARD}) {
                filter.addAction(action);
            }
            for (String action : customActions.keySet()) {
                filter.addAction(action);
            }
            context.registerReceiver(receiver, filter);
            if (notificationListener != null) {
                notificationListener.onNotificationStarted(notificationId, notification);
            }
        }
    }

    private PendingIntent intent(String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
