package tv.twitch.android.adapters.navigation;

import android.widget.TextView;

import tv.twitch.android.widget.NetworkImageWidget;

/**
 * Views of the logged-in user row, kept as the row view's tag.
 */
class LoggedInUserViewHolder {
	TextView textView;
	NetworkImageWidget imageWidget;
}
