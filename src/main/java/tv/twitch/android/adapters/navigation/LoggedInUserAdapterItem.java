/*
 * Drawer row for a user model. It inflates loggedinuser_cell once and caches the name and avatar
 * views in a holder on the row's tag. On each call it binds the display name and logo URL, and it
 * reports LOGGED_IN_USER_ITEM as its own row type.
 */
package tv.twitch.android.adapters.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.Models.UserModel;
import tv.twitch.android.adapters.core.AdapterRowType;
import tv.twitch.android.adapters.core.BaseUserAdapterItem;
import tv.twitch.android.widget.NetworkImageWidget;

public class LoggedInUserAdapterItem extends BaseUserAdapterItem {

	public LoggedInUserAdapterItem(Context context, UserModel userModel) {
		super(context, userModel);
	}

	@Override
	public int getViewType() {
		return AdapterRowType.LOGGED_IN_USER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {
		LoggedInUserViewHolder viewHolder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.loggedinuser_cell, null);
			viewHolder = new LoggedInUserViewHolder();
			// The name goes into the view with id createAccountText.
			viewHolder.textView = (TextView)v.findViewById(R.id.createAccountText);
			viewHolder.imageWidget = (NetworkImageWidget) v.findViewById(R.id.user_image);
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (LoggedInUserViewHolder) v.getTag();
		}
		
		// Both fields are rewritten on every bind, so a reused row never keeps another user's
		// name; the logo URL is set without first clearing it.
		viewHolder.textView.setText(((UserModel)getModel()).getDisplayName());
		viewHolder.imageWidget.setImageURL(((UserModel)getModel()).getLogoUrl());
		
		return v;
	}

}
