package tv.twitch.android.adapters.navigation;

import android.widget.TextView;

import tv.twitch.android.widget.NetworkImageWidget;

/**
 * Views of a drawer channel row, kept as the row view's tag.
 */
class NavigationChannelViewHolder {
	TextView textView;
	NetworkImageWidget imageWidget;
}
