package tv.twitch.android.widget;

/**
 * Told which tab of a SlidingTabLayout the user picked when the layout has no ViewPager.
 */
public interface TabListener {
    void onTabSelected(int tabIndex);
}
