/*
 * Opens the player for a channel. A tap closes the navigation drawer when a DrawerActivity hosts
 * the row, then starts TwitchPlayerActivity with the channel model and the referrer as extras.
 */
package tv.twitch.android.adapters.core;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.apps.TwitchPlayerActivity;

public abstract class BaseChannelAdapterItem extends ModelViewAdapter {

    public BaseChannelAdapterItem(Context context, ChannelModel channel) {
        super(context, channel);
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
        // The model is put as a Parcelable, so any ChannelModel given to the constructor must be
        // one.
        intent.putExtra("channel", (Parcelable) getModel());
        intent.putExtra("referrer", referer);
        getContext().startActivity(intent);
    }
}
