/*
 * Extends the action-bar drawer toggle so that each drawer callback first updates the toggle
 * itself through super. It then passes the same event to every DrawerListener in
 * drawerActivity.listeners, in list order. The list is copied at the start of each dispatch, so
 * all four callbacks share the same fan-out pattern.
 */
package tv.twitch.android.NavigationDrawer;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.view.View;

import java.util.ArrayList;

/**
 * The drawer toggle of a DrawerActivity. It is the only listener on the drawer layout, so it passes
 * every drawer event on to the listeners added to the activity.
 */
class DrawerToggle extends ActionBarDrawerToggle {
   private final DrawerActivity drawerActivity;

   DrawerToggle(Activity activity, DrawerActivity drawerActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
      super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
      this.drawerActivity = drawerActivity;
   }

   /**
    * A fresh copy on each call lets a listener add or remove listeners during its callback without
    * disturbing the loop, which would otherwise risk a ConcurrentModificationException.
    */
   private ArrayList<DrawerListener> listeners() {
      return new ArrayList<DrawerListener>(this.drawerActivity.listeners);
   }

   public void onDrawerSlide(View drawerView, float slideOffset) {
      // Calling super first lets the toggle update its drawer indicator for the new offset before
      // the other listeners run.
      super.onDrawerSlide(drawerView, slideOffset);
      for(DrawerListener listener : listeners()) {
         listener.onDrawerSlide(drawerView, slideOffset);
      }
   }

   public void onDrawerOpened(View drawerView) {
      super.onDrawerOpened(drawerView);
      for(DrawerListener listener : listeners()) {
         listener.onDrawerOpened(drawerView);
      }
   }

   public void onDrawerClosed(View drawerView) {
      super.onDrawerClosed(drawerView);
      for(DrawerListener listener : listeners()) {
         listener.onDrawerClosed(drawerView);
      }
   }

   /**
    * newState is one of DrawerLayout's STATE_IDLE, STATE_DRAGGING or STATE_SETTLING, and it is
    * forwarded unchanged.
    */
   public void onDrawerStateChanged(int newState) {
      super.onDrawerStateChanged(newState);
      for(DrawerListener listener : listeners()) {
         listener.onDrawerStateChanged(newState);
      }
   }
}
