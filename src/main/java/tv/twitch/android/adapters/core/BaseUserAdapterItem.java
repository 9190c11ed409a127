/*
 * Opens a user's profile on tap, after closing the drawer when the host is a DrawerActivity. The
 * profile is shown only when the context is a FragmentActivity; other contexts make the tap do
 * nothing beyond closing the drawer.
 */
package tv.twitch.android.adapters.core;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import tv.twitch.android.Models.UserModel;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.fragments.profile.ProfileFragment;

public abstract class BaseUserAdapterItem extends ModelViewAdapter {

    public BaseUserAdapterItem(Context context, UserModel user) {
        super(context, user);
    }

    @Override
    public int getViewType() {
        return AdapterRowType.USER_ITEM.ordinal();
    }

    @Override
    public void onItemClick(String referer) {
        if (getContext() instanceof DrawerActivity) {
            ((DrawerActivity) getContext()).closeDrawer();
        }
        if(getContext() instanceof FragmentActivity) {
            // The model is cast to UserModel, which matches the type the constructor takes.
            ProfileFragment.showProfile((FragmentActivity) getContext(), (UserModel)getModel(), true);
        }
    }
}
