/*
 * Builds a search-result row for a stream. It inflates the stream cell once and caches the name,
 * status and image views in a holder stored as the view's tag. Each call then writes the channel's
 * display name, the status text and the "medium" preview image URL from the stream model. A row
 * handed back for reuse skips inflation and lookup and only has its contents rebound.
 */
package tv.twitch.android.adapters.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.adapters.core.BaseStreamAdapterItem;
import tv.twitch.android.widget.NetworkImageWidget;

public class ChannelListItem extends BaseStreamAdapterItem {

	public ChannelListItem(Context context, StreamModel model) {
		super(context, model);
	}
	
	@Override
	public View getView(LayoutInflater inflater, View v) {
		SearchStreamViewHolder viewHolder = null;
		if (v == null) {
			// With a null parent the root's layout params are ignored, so the list supplies them
			// when it attaches the row.
			v = inflater.inflate(R.layout.search_stream_cell, null);
			viewHolder = new SearchStreamViewHolder();
			viewHolder.channelNameView = (TextView)v.findViewById(R.id.streamChannelName);
			viewHolder.imageWidget = (NetworkImageWidget) v.findViewById(R.id.streamImage);
			viewHolder.statusView = (TextView)v.findViewById(R.id.streamStatus);
			// The else branch casts the tag straight back to a holder, so every reused view must
			// have come through this branch.
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (SearchStreamViewHolder)v.getTag();
			viewHolder.imageWidget.setImageURL(null);	//prevent the old image from being used in our template 
		}
		
		viewHolder.channelNameView.setText(((StreamModel)getModel()).getChannel().getDisplayName());
		viewHolder.statusView.setText(((StreamModel)getModel()).getStatus());
		
		// The preview entry is cast to String. If the lookup yields null, the widget gets null,
		// the same value used to blank it above.
		String imageUrl = ((String) ((StreamModel)getModel()).getPreview().get("medium"));
		viewHolder.imageWidget.setImageURL(imageUrl);
		
		return v;
	}

	static class SearchStreamViewHolder {
		TextView channelNameView;
		TextView statusView;
		NetworkImageWidget imageWidget;
	}
}
