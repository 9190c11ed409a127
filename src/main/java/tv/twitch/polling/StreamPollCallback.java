package tv.twitch.polling;

import tv.twitch.android.Models.StreamModel;

/** What a StreamPoller finds each time it looks at a channel. */
public interface StreamPollCallback {
    void onStreamOnline(StreamModel stream);

    void onStreamOffline();
}
