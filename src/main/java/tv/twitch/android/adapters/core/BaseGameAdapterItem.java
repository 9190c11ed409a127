/*
 * Navigates from a tapped game to the list of channels playing it, and picks the route by device
 * type. On ten-foot devices it starts a separate activity with the game name. On phones and
 * tablets it swaps a ChannelsListForGameFragment into the landing layout and pushes it onto the
 * back stack. In each case the drawer is closed afterwards when the host is a DrawerActivity.
 */
package tv.twitch.android.adapters.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import tv.twitch.android.Models.GameModel;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.apps.TVChannelsListForGameActivity;
import tv.twitch.android.fragments.channels.ChannelsListForGameFragment;
import tv.twitch.android.viewer.R;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public abstract class BaseGameAdapterItem extends ModelViewAdapter {

    public BaseGameAdapterItem(Context context, GameModel game) {
        super(context, game);
    }

    @Override
    public int getViewType() {
        return AdapterRowType.GAME_ITEM.ordinal();
    }

    /**
     * Hook for the fragment's argument bundle: subclasses can override it to add keys, and the
     * base stores only the game name under "game".
     */
    protected void addArguments(Bundle args) {
        args.putString("game", ((GameModel) getModel()).getName());
    }

    @Override
    public void onItemClick(String referer) {
        DeviceType experience = DeviceDetector.getDeviceType(
                getContext());
        // Device types other than TenFoot, Phone and Tablet lead to no navigation, only the drawer
        // close below.
        if (experience == DeviceType.TenFoot) {
            Intent intent = new Intent(this.getContext(),
                    TVChannelsListForGameActivity.class);
            intent.putExtra("game",
                    ((GameModel) this.getModel()).getName()
            );
            getContext().startActivity(intent);
        } else if (experience == DeviceType.Phone
                || experience == DeviceType.Tablet) {
            if(getContext() != null) {
                // This path casts the context to FragmentActivity and needs a landing_layout
                // container. The back-stack entry lets Back return to the previous screen, and the
                // game name serves as both the fragment tag and the breadcrumb title.
                Fragment channelsList = new ChannelsListForGameFragment();
                Bundle bundle = new Bundle();
                addArguments(bundle);
                channelsList.setArguments(bundle);
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.landing_layout, channelsList, ((GameModel) getModel()).getName())
                        .setBreadCrumbTitle(((GameModel) getModel()).getName())
                        .addToBackStack(null)
                        .commit();
            }
        }

        if (getContext() instanceof DrawerActivity) {
            ((DrawerActivity) getContext()).closeDrawer();
        }
    }
}
