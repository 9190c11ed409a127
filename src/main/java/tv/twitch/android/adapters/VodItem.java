/*
 * Builds and binds one grid cell for a video and turns a click into a screen switch. GridAdapter
 * asks getViewType for the recycling bucket, then calls getView. getView either inflates the
 * layout and caches its views in a VodHolder tag, or reuses a recycled cell's holder. It then
 * fills the cell from the VodModel held by the base class. onItemClick builds the Intent that
 * opens LandingActivity at the Stream destination for this video.
 */
package tv.twitch.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import tv.twitch.Navigation.TwitchNavigation;
import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.adapters.core.AdapterRowType;
import tv.twitch.android.adapters.core.ModelViewAdapter;
import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.viewer.R;
import tv.twitch.android.widget.NetworkImageWidget;

/**
 * Grid cell for one video of a channel: preview, title, date and views, and (on the combined
 * activity tab) its kind. A click opens the video in the landing screen's player.
 */
public class VodItem extends ModelViewAdapter {
    private final ChannelModel channel;
    /**
     * When false, the kind label stays hidden even if the video has a type.
     */
    private final boolean showType;

    public VodItem(Context context, VodModel vod, ChannelModel channel, boolean showType) {
        super(context, vod);
        this.channel = channel;
        this.showType = showType;
    }

    @Override
    public int getViewType() {
        // Every VodItem shares this one type, so any convertView handed back was inflated by this
        // class and its tag is a VodHolder.
        return AdapterRowType.VOD_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        VodHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vod_item_view, null);
            holder = new VodHolder();
            holder.title = (TextView) convertView.findViewById(R.id.vod_title);
            holder.metadata = (TextView) convertView.findViewById(R.id.vod_metadata);
            holder.type = (TextView) convertView.findViewById(R.id.vod_type);
            holder.image = (NetworkImageWidget) convertView.findViewById(R.id.vod_image);
            convertView.setTag(holder);
        } else {
            holder = (VodHolder) convertView.getTag();
            // Clears the previous video's image so it does not show while the new preview loads.
            holder.image.setImageURL(null);
        }
        VodModel vod = (VodModel) getModel();
        holder.title.setText(vod.getTitle());
        holder.metadata.setText(vod.getMetadataHtml());
        // Visibility is set in both branches because a recycled cell keeps the last video's label
        // state.
        if (showType && vod.getType() != null) {
            holder.type.setText(vod.getType().toString());
            holder.type.setVisibility(View.VISIBLE);
        } else {
            holder.type.setVisibility(View.GONE);
        }
        // A null previews map or a missing "medium" entry leaves the image URL null.
        holder.image.setImageURL(vod.getPreviews() != null ? (String) vod.getPreviews().get("medium") : null);
        // A view holds one touch listener, so this replaces the recycled cell's listener and sends
        // touches to the current item, with the fixed string "channel" passed on to onTouch.
        convertView.setOnTouchListener(new VodTouchListener(this));
        return convertView;
    }

    @Override
    public void onItemClick(String referer) {
        VodModel vod = (VodModel) getModel();
        String channelName = channel != null ? channel.getName() : vod.getChannelName();
        Intent intent = new Intent(getContext(), LandingActivity.class);
        intent.putExtra("DestinationOrdinal", TwitchNavigation.Destinations.Stream.ordinal());
        intent.putExtra("vodId", vod.getVodId());
        intent.putExtra("referrer", referer);
        getContext().startActivity(intent);
    }

    static class VodHolder {
        TextView title;
        TextView metadata;
        TextView type;
        NetworkImageWidget image;
    }

    static class VodTouchListener implements View.OnTouchListener {
        private final VodItem item;

        VodTouchListener(VodItem item) {
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return item.onTouch(v, event, "channel");
        }
    }
}
