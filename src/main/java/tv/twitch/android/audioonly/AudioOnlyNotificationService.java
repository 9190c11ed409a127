/*
 * Keeps an ongoing foreground notification that shows the current channel's status and name, taken
 * from the shared PlayerWidget instance, with play/pause and remove buttons. The buttons send
 * broadcasts limited to this app's package. PlayerRemoteControlEventReceiver forwards those
 * actions back as start commands, and onStartCommand sends them to togglePlayback, stopPlayback or
 * a plain repost. createNotificationViews builds the notification and stores it in a field, which
 * is posted under id 2; onDestroy cancels that same id. The playing flag connects togglePlayback
 * to setupViewActions, so a rebuilt view shows the matching button icon.
 */
package tv.twitch.android.audioonly;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.player.Player;
import tv.twitch.android.player.State;
import tv.twitch.android.util.Logger;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.PlayerWidget;

public class AudioOnlyNotificationService extends Service {
    /**
     * Starts true, so the first notification shows the pause icon; only togglePlayback changes it.
     */
    private boolean playing = true;
    /**
     * Null until createNotificationViews first runs, which is why onStartCommand checks it before
     * startForeground.
     */
    Notification notification;
    /**
     * Kept so onDestroy can cancel a pending logo download.
     */
    com.google.sample.castcompanionlibrary.utils.FetchBitmapTask imageLoadTask;

    /**
     * Replaces the notification field on every call, and the returned views are that
     * notification's contentView. With no player or no channel, both texts stay empty strings; a
     * null icon keeps the layout's own image.
     */
    RemoteViews createNotificationViews(Bitmap icon) {
        PlayerWidget player = PlayerWidget.getInstance();
        String title = "";
        String channelName = "";
        if (player != null && player.getChannel() != null) {
            title = player.getChannel().getStatus();
            channelName = player.getChannel().getName();
        }
        Intent homeIntent = new Intent(this, LandingActivity.class);
        homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        homeIntent.setAction(Intent.ACTION_MAIN);

        // Request code 0 with FLAG_UPDATE_CURRENT means each rebuild reuses one PendingIntent
        // rather than stacking new ones.
        PendingIntent intent = PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews view = new RemoteViews(this.getPackageName(), R.layout.audio_only_notification);
        setupViewActions(view);
        if (icon != null) {
            view.setImageViewBitmap(R.id.iconView, icon);
        }
        view.setTextViewText(R.id.titleView, title);
        view.setTextViewText(R.id.subTitleView, channelName);

        // Ongoing and not auto-cancelled, so tapping opens the landing activity without removing
        // the notification and a swipe cannot clear it.
        notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_action_notification)
                .setContentIntent(intent)
                .setContent(view)
                .setAutoCancel(false)
                .setOngoing(true)
                .build();
        notification.contentView = view;
        return view;
    }

    /**
     * With a logo URL, the notification is posted only through the icon task; without one, it is
     * built and posted at once with no icon. With no player or channel, nothing is built and the
     * notification field keeps its previous value.
     */
    private void loadChannelIcon() {
        PlayerWidget player = PlayerWidget.getInstance();
        if (player != null) {
            if (player.getChannel() != null) {
                imageLoadTask = new ChannelIconTask(this);
                if (player.getChannel().getLogoUrl() != null) {
                    imageLoadTask.start(Uri.parse(player.getChannel().getLogoUrl()));
                } else {
                    createNotificationViews(null);
                    startForeground(2, notification);
                }
            }
        }
    }

    private void setupViewActions(RemoteViews view) {
        Intent toggleIntent = new Intent("tv.twitch.android.media.action.toggleplayback");
        toggleIntent.setPackage(this.getPackageName());
        // Both broadcasts use request code 0, but their actions differ, so they stay separate
        // PendingIntents.
        PendingIntent togglePlaybackIntent = PendingIntent.getBroadcast(this, 0, toggleIntent, 0);

        Intent stopIntent = new Intent("tv.twitch.android.media.action.stop");
        stopIntent.setPackage(this.getPackageName());

        PendingIntent stopServiceIntent = PendingIntent.getBroadcast(this, 0, stopIntent, 0);

        view.setOnClickPendingIntent(R.id.playPauseView, togglePlaybackIntent);
        view.setOnClickPendingIntent(R.id.removeView, stopServiceIntent);

        if (playing) {
            view.setImageViewResource(R.id.playPauseView, R.drawable.ic_av_pause_sm_dark);
        } else {
            view.setImageViewResource(R.id.playPauseView, R.drawable.ic_av_play_sm_dark);
        }
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(2);
    }

    /**
     * Any State other than PLAYING counts as stopped and restarts from getMediaToPlay. The icon
     * reload afterwards rebuilds the views with the new playing value.
     */
    private void togglePlayback() {
        PlayerWidget player = PlayerWidget.getInstance();
        if (player != null) {
            Player mediaPlayer = player.getPlayer();
            if (mediaPlayer.getState() == State.PLAYING) {
                mediaPlayer.pause();
                playing = false;
            } else {
                player.play(player.getMediaToPlay().toString());
                playing = true;
            }
        }
        loadChannelIcon();
    }

    /**
     * Pauses rather than releasing the player; stopSelf leads to onDestroy, which removes the
     * notification.
     */
    private void stopPlayback() {
        PlayerWidget player = PlayerWidget.getInstance();
        if (player != null) {
            Player mediaPlayer = player.getPlayer();
            if (mediaPlayer.getState() == State.PLAYING) {
                mediaPlayer.pause();
            }
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first notification appears only when this load posts it, at once if the channel has
        // no logo.
        loadChannelIcon();
    }

    @Override
    public void onDestroy() {
        if (imageLoadTask != null) {
            // The false argument leaves a download that has already started uninterrupted.
            imageLoadTask.cancel(false);
        }
        cancelNotification();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("AudioOnlyNotificationService onStartCommand");
        // A sticky service restarted by the system gets a null intent, and nothing is done then.
        if (intent != null) {
            String action = intent.getAction();
            if ("tv.twitch.android.media.action.toggleplayback".equals(action)) {
                togglePlayback();
                // Guarded as below: with no player or channel, or while the icon loads, nothing is built yet.
                if (notification != null) {
                    startForeground(2, notification);
                }
            } else if ("tv.twitch.android.media.action.stop".equals(action)) {
                stopPlayback();
            } else if ("tv.twitch.android.media.action.notificationvisibility".equals(action)) {
                if (notification != null) {
                    startForeground(2, notification);
                }
            }
        }
        return START_STICKY;
    }
}
