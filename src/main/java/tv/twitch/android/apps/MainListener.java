package tv.twitch.android.apps;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import tv.twitch.android.viewer.R;

/**
 * Remembers that the user has opened and closed the navigation drawer (preferences "navigation"),
 * which LandingActivity.setupDrawer reads to decide whether the drawer opens by itself.
 */
class MainListener implements DrawerLayout.DrawerListener {
	private final LandingActivity activity;

	MainListener(LandingActivity activity) {
		this.activity = activity;
	}

	private void remember(View drawerView, String key) {
		if (drawerView.getId() == R.id.navigation_drawer) {
			activity.getSharedPreferences("navigation", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		remember(drawerView, "has_user_opened_navigation_drawer");
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		remember(drawerView, "has_user_closed_navigation_drawer");
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
