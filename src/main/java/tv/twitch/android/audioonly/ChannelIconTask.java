package tv.twitch.android.audioonly;

import android.graphics.Bitmap;

/** Loads the channel's logo, then posts the audio-only notification with it (or without, if it failed). */
class ChannelIconTask extends com.google.sample.castcompanionlibrary.utils.FetchBitmapTask {
    private final AudioOnlyNotificationService service;

    ChannelIconTask(AudioOnlyNotificationService service) {
        this.service = service;
    }

    @Override
    protected void onPostExecute(Bitmap icon) {
        service.createNotificationViews(icon);
        service.startForeground(2, service.notification);
    }
}
