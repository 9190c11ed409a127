package tv.twitch.android.NavigationDrawer;

import android.app.Activity;
import android.view.View;

import tv.twitch.android.util.AccountManager;

/**
 * The drawer's login button: opens the log-in dialog of the account.
 */
class LoginClickListener implements View.OnClickListener {
   private final Activity activity;

   LoginClickListener(NavigationFragment fragment, Activity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      AccountManager.getInstance(this.activity).showLoginDialog(this.activity);
   }
}
