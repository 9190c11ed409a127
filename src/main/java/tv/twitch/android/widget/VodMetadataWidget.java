/*
 * Shows one VOD's date, title and metadata, with a grid below of other VODs of the same kind from
 * its channel. bindVod fills the texts and asks ChannelLoader for the list. onVodsLoaded then adds
 * each returned VOD except the bound one to the ItemCollection behind the grid's adapter.
 * onActivitySet has to run before onContentInflated, since it creates the collection and adapter
 * the grid is given. On phones, onOrientationChanged hides the grid in landscape.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.VodModel;
import tv.twitch.android.adapters.GridAdapter;
import tv.twitch.android.adapters.VodItem;
import tv.twitch.android.adapters.items.ItemCollection;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.VodListListener;
import tv.twitch.android.api.VodType;
import tv.twitch.android.viewer.R;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class VodMetadataWidget extends TwitchWidget implements VodListListener {
    private TextView dateText;
    private FrameLayout rootLayout;
    private AdjustingGridView moreVodsGrid;
    private TextView moreVodsHeader;
    private ChannelModel channel;
    private GridAdapter moreVodsAdapter;
    /**
     * Other VODs keyed by VOD id; cleared on each bindVod and never holds the bound VOD.
     */
    private ItemCollection moreVodsModels;
    private TextView metadataText;
    private TextView titleText;
    private VodModel vod;

    public VodMetadataWidget(Context context) {
        super(context);
    }

    public VodMetadataWidget(Context context, AttributeSet set) {
        super(context, set);
    }

    public VodMetadataWidget(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    protected void onContentInflated() {
       this.rootLayout = (FrameLayout)this.contentView;
       this.dateText = (TextView)this.rootLayout.findViewById(R.id.vod_date);
       this.titleText = (TextView)this.rootLayout.findViewById(R.id.vod_title);
       this.metadataText = (TextView)this.rootLayout.findViewById(R.id.vod_metadata);
       this.moreVodsHeader = (TextView)this.rootLayout.findViewById(R.id.more_vods_header);
       this.moreVodsGrid = (AdjustingGridView)this.rootLayout.findViewById(R.id.more_vods_list);
       this.moreVodsGrid.setAdapter(this.moreVodsAdapter);
       this.moreVodsHeader.setVisibility(View.GONE);
    }

    /**
     * Results are dropped without an activity or without a bound VOD and channel. The header is
     * shown and the adapter refreshed only when the collection holds at least one item, so a
     * result holding only the bound VOD leaves the adapter untouched.
     */
    public void onVodsLoaded(List vods, int total) {
        Activity activity = this.getActivity();
        if(activity != null && this.vod != null && this.channel != null) {
           Iterator iterator = vods.iterator();

           while(iterator.hasNext()) {
              VodModel model = (VodModel)iterator.next();
              if(!model.getVodId().equals(this.vod.getVodId())) {
                 this.moreVodsModels.addItem(new VodItem(activity, model, this.channel, true), model.getVodId());
              }
           }

           if(this.moreVodsModels.size() > 0) {
              this.moreVodsHeader.setVisibility(View.VISIBLE);
              this.moreVodsAdapter.notifyDataSetChanged();
           }
        }

     }

    /**
     * The list is emptied and the adapter refreshed before anything else, so old VODs disappear
     * even when vod or channel is null. In that case the texts keep their old values and no fetch
     * is made. The header reads "more highlights" for HIGHLIGHT and "more past broadcasts"
     * otherwise.
     */
    public void bindVod(VodModel vod, ChannelModel channel) {
        Activity activity = this.getActivity();
        this.vod = vod;
        this.channel = channel;
        this.moreVodsModels.clear();
        this.moreVodsAdapter.notifyDataSetChanged();
        if(this.vod != null && this.channel != null) {
           if(this.vod.getType() == tv.twitch.android.Models.VodType.HIGHLIGHT) {
              this.moreVodsHeader.setText(activity.getString(R.string.more_highlights));
           } else {
              this.moreVodsHeader.setText(activity.getString(R.string.more_past_broadcasts));
           }

           this.dateText.setText(this.vod.getFromHtml());
           this.titleText.setText(this.vod.getTitle());
           this.metadataText.setText(this.vod.getMetadataHtml());
           VodType vodType;
           // PAST_BROADCAST maps to PAST_BROADCASTS; every other type, highlights included, asks
           // for HIGHLIGHTS.
           if(vod.getType() == tv.twitch.android.Models.VodType.PAST_BROADCAST) {
              vodType = VodType.PAST_BROADCASTS;
           } else {
              vodType = VodType.HIGHLIGHTS;
           }
           ChannelLoader.getInstance(activity).fetchVods(this.vod.getChannelName(), vodType, 7, 0, this);
        }

     }

    /**
     * A failed fetch is ignored, and the grid keeps what bindVod left, which is an empty list.
     */
    public void onRequestFailed(ApiError error) {
     }

    /**
     * Creates the collection and adapter once an activity exists; the grid picks up the adapter in
     * onContentInflated.
     */
    public void onActivitySet() {
       super.onActivitySet();
       this.moreVodsModels = new ItemCollection();
       this.moreVodsAdapter = new GridAdapter(this.getActivity(), this.moreVodsModels);
    }

    /**
     * Only phones react. Landscape hides the header and the grid; portrait shows them again only
     * when there are items, and otherwise leaves them as they are.
     */
    public void onOrientationChanged() {
        Activity activity = this.getActivity();
        if(activity != null && DeviceDetector.getDeviceType(activity) == DeviceType.Phone) {
           if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
              this.moreVodsHeader.setVisibility(View.GONE);
              this.moreVodsGrid.setVisibility(View.GONE);
           } else if(this.moreVodsModels.size() > 0) {
              this.moreVodsHeader.setVisibility(View.VISIBLE);
              this.moreVodsGrid.setVisibility(View.VISIBLE);
           }
        }

     }
}
