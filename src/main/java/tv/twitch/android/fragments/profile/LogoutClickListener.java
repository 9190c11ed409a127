package tv.twitch.android.fragments.profile;

import android.app.Activity;
import android.view.View;

import tv.twitch.android.util.AccountManager;

/**
 * The profile's log out button: clears the account; the profile and the other screens hear of
 * it as account listeners.
 */
class LogoutClickListener implements View.OnClickListener {
    private final ProfileFragment fragment;

    LogoutClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            AccountManager.getInstance(activity).logout();
        }
    }
}
