package tv.twitch.android.network;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.VodModel;

/** A video by id together with its channel, or that it could not be loaded. */
public interface VodIdListener {
    void onVodIdLoadSuccess(ChannelModel channel, VodModel vod);

    void onVodIdLoadFailed();
}
