/*
 * Drawer row for a channel model. It inflates navigation_channel_cell once, keeps the name and
 * image views in a holder on the row's tag, and on each bind sets the display name and logo URL.
 */
package tv.twitch.android.adapters.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.adapters.core.BaseChannelAdapterItem;
import tv.twitch.android.widget.NetworkImageWidget;

public class NavigationChannelAdapterItem extends BaseChannelAdapterItem {

	public NavigationChannelAdapterItem(Context context, ChannelModel channelModel) {
		super(context, channelModel);
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {
		NavigationChannelViewHolder viewHolder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.navigation_channel_cell, null);
			viewHolder = new NavigationChannelViewHolder();
			// The ids match those of the search stream cell, but here they are looked up in
			// navigation_channel_cell.
			viewHolder.textView = (TextView)v.findViewById(R.id.streamChannelName);
			viewHolder.imageWidget = (NetworkImageWidget) v.findViewById(R.id.streamImage);
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (NavigationChannelViewHolder) v.getTag();
		}

		viewHolder.textView.setText(((ChannelModel)getModel()).getDisplayName());
		// The logo URL replaces the previous one directly, with no null reset first as in the
		// search rows.
		viewHolder.imageWidget.setImageURL(((ChannelModel)getModel()).getLogoUrl());
		return v;
	}
}
