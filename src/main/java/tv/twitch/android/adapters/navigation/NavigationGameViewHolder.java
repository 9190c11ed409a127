package tv.twitch.android.adapters.navigation;

import android.widget.TextView;

import tv.twitch.android.widget.NetworkImageWidget;

/**
 * Views of a drawer game row, kept as the row view's tag.
 */
class NavigationGameViewHolder {
	TextView textView;
	NetworkImageWidget imageWidget;
}
