package tv.twitch.polling;

import android.os.Handler;
import android.os.Looper;

import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.network.StreamInfoListener;
import tv.twitch.android.service.KrakenApi;

/**
 * Looks up a channel's live stream once a minute and tells the callback, on the main thread,
 * whether it is still live, until stopped. It uses the API client the player already made when
 * it loaded the stream's playlists.
 */
public class StreamPoller implements Runnable, StreamInfoListener {
    public static final long INTERVAL_MS = 60 * 1000;

    private final String channelName;
    private final StreamPollCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    public StreamPoller(String channelName, StreamPollCallback callback) {
        this.channelName = channelName;
        this.callback = callback;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(this, INTERVAL_MS);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stopPolling() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            KrakenApi.getInstance(null).getStream(channelName, this);
        }
    }

    @Override
    public void onStreamInfoLoadSuccess(StreamModel stream) {
        if (running) {
            callback.onStreamOnline(stream);
            handler.postDelayed(this, INTERVAL_MS);
        }
    }

    /** The channel is offline (or could not be asked): polling ends. */
    @Override
    public void onStreamInfoLoadFailed() {
        if (running) {
            running = false;
            callback.onStreamOffline();
        }
    }
}
