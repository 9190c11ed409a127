/*
 * Opens the player for a live stream. A tap closes the drawer when the host is a DrawerActivity,
 * then starts TwitchPlayerActivity with the stream model under "stream" and the referrer under
 * "referrer".
 */
package tv.twitch.android.adapters.core;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.apps.TwitchPlayerActivity;

public abstract class BaseStreamAdapterItem extends ModelViewAdapter {

    public BaseStreamAdapterItem(Context context, StreamModel stream) {
        super(context, stream);
    }

    @Override
    public int getViewType() {
        return AdapterRowType.CHANNEL_ITEM.ordinal();
    }

    @Override
    public void onItemClick(String referer) {
        if (getContext() instanceof DrawerActivity) {
            ((DrawerActivity) getContext()).closeDrawer();
        }
        Intent intent = new Intent(getContext(),
                TwitchPlayerActivity.class);
        // The "stream" key tells the player it received a stream, whereas the channel path puts
        // its model under "channel" for the same activity.
        intent.putExtra("stream", (Parcelable) getModel());
        intent.putExtra("referrer", referer);
        getContext().startActivity(intent);
    }
}
