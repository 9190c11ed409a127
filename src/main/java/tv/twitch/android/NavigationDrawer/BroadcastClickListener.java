/*
 * A click handler that builds and shows a new BroadcastDialog over the stored activity on every
 * click.
 */
package tv.twitch.android.NavigationDrawer;

import android.app.Activity;
import android.view.View;

import tv.twitch.android.apps.BroadcastDialog;

/**
 * The drawer's broadcast button: opens the broadcast dialog.
 */
class BroadcastClickListener implements View.OnClickListener {
   private final Activity activity;

   /**
    * The fragment argument is not kept, because only the activity is needed to build the dialog.
    */
   BroadcastClickListener(NavigationFragment fragment, Activity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      new BroadcastDialog(this.activity).show();
   }
}
