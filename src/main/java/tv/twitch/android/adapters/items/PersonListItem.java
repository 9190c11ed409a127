/*
 * Binds a person search row and routes its click either to the player or to a profile. getView
 * takes the SearchPersonViewHolder kept in a recycled row's tag, or inflates a new row. It then
 * fills the name, description, logo and badge from the PersonModel held by the base class.
 * onItemClick picks the player when the person has a stream and the profile screen otherwise.
 */
package tv.twitch.android.adapters.items;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.Models.PersonModel;
import tv.twitch.android.NavigationDrawer.DrawerActivity;
import tv.twitch.android.adapters.core.AdapterRowType;
import tv.twitch.android.adapters.core.ModelViewAdapter;
import tv.twitch.android.apps.TwitchPlayerActivity;
import tv.twitch.android.fragments.profile.ProfileFragment;
import tv.twitch.android.fragments.profile.ProfileTarget;
import tv.twitch.android.widget.NetworkImageWidget;

/**
 * Search result row for a PersonModel: name, description, logo and a partner badge.
 */
public class PersonListItem  extends ModelViewAdapter {
	
	public PersonListItem(Context context, PersonModel personModel) {
		super(context, personModel);
	}

	@Override
	public int getViewType() {
		// One shared type means any recycled row passed to getView was built here, so its tag
		// casts to SearchPersonViewHolder.
		return AdapterRowType.PERSON_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {
		SearchPersonViewHolder viewHolder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.person_cell, null);
			viewHolder = new SearchPersonViewHolder();
			viewHolder.nameView = (TextView)v.findViewById(R.id.personDisplayName);
			viewHolder.imageWidget = (NetworkImageWidget) v.findViewById(R.id.user_image);
			viewHolder.descriptionView = (TextView)v.findViewById(R.id.personLabel);
			viewHolder.badgeView = (ImageView)v.findViewById(R.id.partnerBadge);
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (SearchPersonViewHolder) v.getTag();
			viewHolder.imageWidget.setImageURL(null);	//prevent the old image from being used in our template
		}
		

		// Visibility is set both ways because recycled rows keep the previous person's badge
		// state.
		if (((PersonModel)getModel()).isPartner()) {
			viewHolder.badgeView.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.badgeView.setVisibility(View.GONE);
		}
		
		viewHolder.nameView.setText(((PersonModel)getModel()).getDisplayName());
		viewHolder.descriptionView.setText(((PersonModel)getModel()).getDescription());
		viewHolder.imageWidget.setImageURL(((PersonModel)getModel()).getLogoUrl());
		return v;
	}

	@Override
	public void onItemClick(String itemRef) {
		Context context = getContext();
		// Without a context no screen can be started, so the click is dropped.
		if (context == null)
			return;
		
		// A person with a stream goes to TwitchPlayerActivity, which receives that stream object
		// under the "stream" extra.
		if (((PersonModel)getModel()).getStream() != null) {
			// The drawer is closed only before leaving for the player, and only when hosted in a
			// DrawerActivity.
			if(context instanceof DrawerActivity) {
				((DrawerActivity)context).closeDrawer();
			}
			
			Intent intent = new Intent(context, TwitchPlayerActivity.class);
			intent.putExtra("stream", ((PersonModel)getModel()).getStream());
			context.startActivity(intent);
		}
		else if (context instanceof FragmentActivity) {
						// The PersonModel must also be a ProfileTarget, or this cast throws. When
						// there is no stream and the context is not a FragmentActivity, the click
						// does nothing.
						ProfileFragment.showProfile((FragmentActivity)context, (ProfileTarget)getModel(), true);
			
		}
		
		
	}

	static class SearchPersonViewHolder {
		TextView nameView;
		TextView descriptionView;
		NetworkImageWidget imageWidget;
		ImageView badgeView;
	}
}
