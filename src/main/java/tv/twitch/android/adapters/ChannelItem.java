/*
 * Binds a StreamModel to a row view that shows the channel name, the viewer count, an optional
 * stream title and a thumbnail, and routes touches back to the item. The first getView for a view
 * inflates the layout and caches its child views in a StreamHolder stored as the view's tag, so
 * later calls only rebind. The touch listener forwards every event to the inherited onTouch with
 * the referrer given at construction. A tap then opens the player through
 * BaseStreamAdapterItem.onItemClick.
 */
package tv.twitch.android.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.MotionEvent;

import tv.twitch.android.Models.StreamModel;
import tv.twitch.android.adapters.core.BaseStreamAdapterItem;
import tv.twitch.android.util.ListenerRegistry;
import tv.twitch.android.widget.NetworkImageWidget;
import tv.twitch.android.viewer.R;

public class ChannelItem extends BaseStreamAdapterItem {

    /**
     * Passed unchanged as the referrer on every touch, and read directly by the nested
     * StreamTouchListener.
     */
    String referrer;
	/**
	 * Queried on every bind, so a change to isShowTitles shows up the next time the row is
	 * rebound.
	 */
	private ListenerRegistry settings;

	public ChannelItem(Context context, StreamModel stream, ListenerRegistry settings, String referrer) {
		super(context, stream);
		this.settings = settings;
        this.referrer = referrer;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {

		StreamHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.stream_item_view, null);

			holder = new StreamHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.username);
			holder.viewerCount = (TextView) convertView
					.findViewById(R.id.viewers);
			holder.streamTitle = (TextView) convertView
					.findViewById(R.id.stream_title);
			holder.channelImage = (NetworkImageWidget) convertView
					.findViewById(R.id.channel_image);
			convertView.setTag(holder);
		} else {
			holder = (StreamHolder) convertView.getTag();

            // A recycled view still carries the previous row's image URL, so it is reset before
            // this row's URL is set below.
            holder.channelImage.setImageURL(null);
		}

		holder.userName.setText(((StreamModel) getModel()).getChannel().getName());
		holder.viewerCount.setText(String.valueOf(((StreamModel) getModel()).getViewers()));
		if(settings.isShowTitles()) {
            String streamTitle = ((StreamModel) getModel()).getChannel().getStatus();
            // A channel with no status falls back to a localized placeholder string instead of
            // null text.
            if (streamTitle == null) {
                streamTitle = getContext().getString(R.string.no_stream_title);
            }
			holder.streamTitle.setText(streamTitle);
			holder.streamTitle.setVisibility(View.VISIBLE);
		} else {
			holder.streamTitle.setVisibility(View.GONE);
		}

        String imageUrl;
        // Above API 18, that is Android 4.4 and later, the "large" image entry is used; older
        // devices get "medium".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            imageUrl = (String) ((StreamModel) getModel()).getImages().get("large");
        } else {
            imageUrl = (String) ((StreamModel) getModel()).getImages().get("medium");
        }
        holder.channelImage.setImageURL(imageUrl);

        // A new listener is set on every bind so that a recycled view forwards touches to this
        // item and not to the row it showed before.
        convertView.setOnTouchListener(new StreamTouchListener(this));

		return convertView;
	}

    static class StreamHolder {
        TextView userName;
        TextView viewerCount;
        TextView streamTitle;
        NetworkImageWidget channelImage;
    }

    static class StreamTouchListener implements View.OnTouchListener {
        private final ChannelItem item;

        StreamTouchListener(ChannelItem item) {
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return item.onTouch(v, event, item.referrer);
        }
    }
}
