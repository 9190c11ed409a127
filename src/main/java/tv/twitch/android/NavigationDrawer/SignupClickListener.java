package tv.twitch.android.NavigationDrawer;

import android.app.Activity;
import android.view.View;

import tv.twitch.android.util.AccountManager;

/**
 * The drawer's signup button: opens the sign-up dialog of the account.
 */
class SignupClickListener implements View.OnClickListener {
   private final Activity activity;

   SignupClickListener(NavigationFragment fragment, Activity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      AccountManager.getInstance(this.activity).showSignupDialog(this.activity);
   }
}
