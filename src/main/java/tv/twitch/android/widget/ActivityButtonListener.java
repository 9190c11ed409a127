package tv.twitch.android.widget;

/** The host of a player's control bar, to which the bar's channel-activity button belongs. */
public interface ActivityButtonListener {
}
