/*
 * Renders a followed channel as a row with its name, its logo, and either a "live now" marker or
 * the channel's game, and decides where a tap leads. It uses the same holder pattern as the other
 * items: the first getView for a view inflates it and caches the child views in the tag, and later
 * calls rebind. getViewType reports a separate row type, so the grid keeps these rows apart from
 * plain channel rows. On a tap, onItemClick opens the player through BaseChannelAdapterItem when
 * the channel is online and otherwise opens the channel's profile.
 */
package tv.twitch.android.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.MotionEvent;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.Models.FollowedChannelModel;
import tv.twitch.android.adapters.core.AdapterRowType;
import tv.twitch.android.adapters.core.BaseChannelAdapterItem;
import tv.twitch.android.fragments.profile.ProfileFragment;
import tv.twitch.android.fragments.profile.ProfileTarget;
import tv.twitch.android.widget.NetworkImageWidget;
import tv.twitch.android.viewer.R;

public class FollowedChannelItem extends BaseChannelAdapterItem {

	public FollowedChannelItem(Context context,
			FollowedChannelModel channel) {
		super(context, channel);
	}

	@Override
	public int getViewType() {
		// Overrides the base class's CHANNEL_ITEM type, so the list only hands this item views
		// inflated from followed_item_view.
		return AdapterRowType.FOLLOWED_CHANNEL_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {

		FollowedChannelHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.followed_item_view, null);

			holder = new FollowedChannelHolder();
			holder.channelName = (TextView) convertView
					.findViewById(R.id.followed_channel_name);
			holder.gameName = (TextView) convertView
					.findViewById(R.id.followed_game_name);
			holder.channelImage = (NetworkImageWidget) convertView
					.findViewById(R.id.followed_channel_image);
            holder.onlineIcon = convertView.findViewById(R.id.followed_channel_item_online_icon);
			convertView.setTag(holder);
		} else {
			holder = (FollowedChannelHolder) convertView.getTag();
            // Clears the previous row's image URL before the new logo URL is set.
            holder.channelImage.setImageURL(null);
		}

		holder.channelName.setText(((ChannelModel) getModel()).getName());
		holder.channelImage.setImageURL(((ChannelModel) getModel()).getLogoUrl());

        FollowedChannelModel followedChannelModel = (FollowedChannelModel) getModel();
        // The online display also needs a Context to load its string; without one, the row falls
        // back to showing the game.
        if (followedChannelModel.isOnline() && getContext() != null) {
            holder.gameName.setText(getContext().getString(R.string.live_now));
            holder.onlineIcon.setVisibility(View.VISIBLE);
        } else {
            holder.gameName.setText(followedChannelModel.getGame());
            holder.onlineIcon.setVisibility(View.GONE);
        }

        convertView.setOnTouchListener(new FollowedChannelTouchListener(this));

		return convertView;
	}

    @Override
    public void onItemClick(String referer) {
        Context context = getContext();
        if (context != null) {
            // Online channels take the base path, which starts TwitchPlayerActivity with the model
            // as the "channel" extra.
            if (((FollowedChannelModel) getModel()).isOnline()) {
                // start the player if online
                super.onItemClick(referer);
            } else {
                // The profile needs a FragmentActivity, and any other context makes an offline tap
                // do nothing. The model is cast to ProfileTarget, so the FollowedChannelModel
                // passed in must implement it.
                if (context instanceof FragmentActivity) {
                    // otherwise start the profile
                    ProfileFragment.showProfile((FragmentActivity) getContext(), (ProfileTarget) this.getModel(), true);
                }
            }
        }
    }

    static class FollowedChannelHolder {
        TextView channelName;
        TextView gameName;
        NetworkImageWidget channelImage;
        View onlineIcon;
    }

    static class FollowedChannelTouchListener implements View.OnTouchListener {
        private final FollowedChannelItem item;

        FollowedChannelTouchListener(FollowedChannelItem item) {
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches from these rows always report "following" as the referrer.
            return item.onTouch(v, event, "following");
        }
    }
}
