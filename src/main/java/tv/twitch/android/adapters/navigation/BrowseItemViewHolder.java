package tv.twitch.android.adapters.navigation;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a browse section row, kept as the row view's tag.
 */
class BrowseItemViewHolder {
	TextView labelView;
	ImageView iconView;
	TextView countView;
}
