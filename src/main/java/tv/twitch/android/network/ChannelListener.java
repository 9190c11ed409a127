package tv.twitch.android.network;

import java.util.ArrayList;

import tv.twitch.android.Models.ChannelModel;

/** A page of channels with the cursor of the next page. */
public interface ChannelListener {
    void onChannelEntriesLoaded(ArrayList<ChannelModel> channels, String nextCursor);

    void onChannelEntriesLoadedError();
}
