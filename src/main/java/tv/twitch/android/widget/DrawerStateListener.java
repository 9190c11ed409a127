package tv.twitch.android.widget;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/** While the navigation drawer is open the controls stay as they are; closing it restarts auto-hide. */
class DrawerStateListener implements DrawerLayout.DrawerListener {
    private final SystemBarWidget widget;

    DrawerStateListener(SystemBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        widget.visibilityLocked = true;
        widget.cancelAutoHide();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        widget.visibilityLocked = false;
        widget.scheduleAutoHide();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
