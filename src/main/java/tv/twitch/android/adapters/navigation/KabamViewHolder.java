package tv.twitch.android.adapters.navigation;

import android.widget.TextView;

import tv.twitch.android.widget.NetworkImageWidget;

/**
 * Views of a Kabam ad row, kept as the row view's tag.
 */
class KabamViewHolder {
	TextView textView;
	NetworkImageWidget imageWidget;
}
