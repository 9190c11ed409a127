/*
 * Base activity that ties a DrawerLayout to an action-bar drawer toggle and keeps the action bar
 * title in step with the fragment back stack. setupDrawer must run before any other drawer method,
 * because it creates the listener set, stores the layout and registers for back-stack changes.
 * onDestroy removes that registration. The title shown is the top back-stack entry's breadcrumb
 * title, or the root title when the stack is empty.
 */
package tv.twitch.android.NavigationDrawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;

import java.util.HashSet;

import tv.twitch.android.viewer.R;

public class DrawerActivity extends ActionBarActivity implements OnBackStackChangedListener {
   private ActionBarDrawerToggle drawerToggle;
   private DrawerLayout drawerLayout;
   private String rootTitle = "";
   private String currentTitle = "";
   private boolean drawerEnabled = true;
   /**
    * Created anew by each setupDrawer call, so listeners added earlier are dropped; adding or
    * removing before setup throws NullPointerException.
    */
   HashSet listeners;

   public void addDrawerListener(DrawerListener listener) {
      this.listeners.add(listener);
   }

   public void setupDrawer(DrawerLayout drawerLayout) {
      this.listeners = new HashSet();
      this.drawerLayout = drawerLayout;
      // The toggle is installed as the layout's drawer listener, so drawer open and close events
      // go through it.
      this.drawerToggle = new DrawerToggle(this, this, this.drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
      this.drawerLayout.setDrawerListener(this.drawerToggle);
      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         // The title stays empty until setRootTitle or a back-stack change sets one.
         actionBar.setTitle("");
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setHomeButtonEnabled(true);
      }

      this.getSupportFragmentManager().addOnBackStackChangedListener(this);
   }

   public void closeDrawer() {
      // Both side drawers are closed.
      this.drawerLayout.closeDrawer(Gravity.START);
      this.drawerLayout.closeDrawer(Gravity.END);
   }

   public void removeDrawerListener(DrawerListener listener) {
      this.listeners.remove(listener);
   }

   public ActionBarDrawerToggle getDrawerToggle() {
      return this.drawerToggle;
   }

   protected void setActionBarTitle(String title) {
      // currentTitle is stored even when there is no action bar to show it.
      this.currentTitle = title;
      ActionBar bar = getSupportActionBar();
      if(bar != null) {
         bar.setTitle(title);
      }
   }

   public void setRootTitle(String title) {
      this.rootTitle = title;
      setActionBarTitle(title);
      // Only the start-side drawer is closed here, unlike closeDrawer, which closes both.
      this.drawerLayout.closeDrawer(Gravity.START);
   }

   public void setDrawerEnabled(boolean enabled) {
      this.drawerEnabled = enabled;
   }

   public void onBackStackChanged() {
      String title = "";
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      int entryCount = fragmentManager.getBackStackEntryCount();
      if(entryCount > 0) {
         // A top entry without a breadcrumb title leaves the bar blank. For example, after pushing
         // an entry titled "Games" the bar reads "Games", and popping every entry restores
         // rootTitle.
         CharSequence breadCrumbTitle = fragmentManager.getBackStackEntryAt(entryCount - 1).getBreadCrumbTitle();
         if(breadCrumbTitle != null) {
            title = breadCrumbTitle.toString();
         }
      } else {
         title = this.rootTitle;
      }

      this.setActionBarTitle(title);
   }

   public void onConfigurationChanged(Configuration config) {
      super.onConfigurationChanged(config);
      if(this.drawerToggle != null) {
         this.drawerToggle.onConfigurationChanged(config);
      }
   }

   protected void onDestroy() {
      this.getSupportFragmentManager().removeOnBackStackChangedListener(this);
      super.onDestroy();
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      // With the drawer disabled, or before setupDrawer has made a toggle, home taps go straight
      // to the superclass.
      if(this.drawerEnabled && this.drawerToggle != null && this.drawerToggle.onOptionsItemSelected(item)) {
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      if(this.drawerToggle != null) {
         // Syncing after onCreate, once any saved state has been restored, makes the toggle
         // indicator match whether the drawer is open.
         this.drawerToggle.syncState();
      }
   }
}
