/*
 * Inflates navigation_game_cell once, keeps the label and image views in a holder on the row's
 * tag, and on each bind sets the game name and box art URL. Like the search game row, it adds
 * updateNavDrawer set to false to the arguments the base class builds.
 */
package tv.twitch.android.adapters.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.Models.GameModel;
import tv.twitch.android.adapters.core.BaseGameAdapterItem;
import tv.twitch.android.widget.NetworkImageWidget;

/**
 * Drawer row for a GameModel, using the "small" box art entry.
 */
public class NavigationGameAdapterItem extends BaseGameAdapterItem {

	public NavigationGameAdapterItem(Context context, GameModel gameModel) {
		super(context, gameModel);
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {
		NavigationGameViewHolder viewHolder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.navigation_game_cell, null);
			viewHolder = new NavigationGameViewHolder();
			viewHolder.textView = (TextView)v.findViewById(R.id.thumbnailLabel);
			viewHolder.imageWidget = (NetworkImageWidget) v.findViewById(R.id.thumbnailImage);
			v.setTag(viewHolder);
		}
		else {
			// A reused row is rebound without first clearing its image URL.
			viewHolder = (NavigationGameViewHolder) v.getTag();
		}

		viewHolder.textView.setText(((GameModel)getModel()).getName());
		// A non-String value under "small" makes this cast throw ClassCastException.
		String imageUrl = (String) ((GameModel)getModel()).getBoxArt().get("small");
		viewHolder.imageWidget.setImageURL(imageUrl);
		return v;
	}

	@Override
	protected void addArguments(Bundle bundle) {
		// Called after the superclass entries, so this false value wins over any updateNavDrawer
		// the superclass put.
		super.addArguments(bundle);
		bundle.putBoolean("updateNavDrawer", false);
	}

}
