package tv.twitch.android.network;

import tv.twitch.android.Models.StreamModel;

/** The live stream of a channel, or that there is none. */
public interface StreamInfoListener {
    void onStreamInfoLoadSuccess(StreamModel stream);

    void onStreamInfoLoadFailed();
}
