/*
 * Builds a search-result row for a game. It inflates the thumbnail cell once, caches the label and
 * image views in a holder on the view's tag, and on each call writes the game name and the
 * "medium" box art URL. It also adds a false updateNavDrawer flag to the argument bundle filled by
 * the base class.
 */
package tv.twitch.android.adapters.items;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.twitch.android.R;
import tv.twitch.android.Models.GameModel;
import tv.twitch.android.adapters.core.BaseGameAdapterItem;
import tv.twitch.android.widget.NetworkImageWidget;

public class GameListItem extends BaseGameAdapterItem {

	public GameListItem(Context context, GameModel gameModel) {
		super(context, gameModel);
	}

	@Override
	public View getView(LayoutInflater inflater, View v) {
		SearchGameViewHolder viewHolder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.search_thumbnail_cell, null);
			viewHolder = new SearchGameViewHolder();
			viewHolder.textView = (TextView)v.findViewById(R.id.thumbnailLabel);
			viewHolder.imageWidget = (NetworkImageWidget) v.findViewById(R.id.thumbnailImage);
			// Reused views reach the else branch and are cast back to this holder, so they must
			// have been created here.
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (SearchGameViewHolder) v.getTag();
			viewHolder.imageWidget.setImageURL(null);	//prevent the old image from being used in our template 
		}

		viewHolder.textView.setText(((GameModel)getModel()).getName());
		// A non-String value under "medium" makes this cast throw ClassCastException.
		String imageUrl = (String) ((GameModel)getModel()).getBoxArt().get("medium");
		viewHolder.imageWidget.setImageURL(imageUrl);
		return v;
	}

	@Override
	protected void addArguments(Bundle bundle) {
		// The superclass entries go in first, so the flag put afterwards overwrites any
		// updateNavDrawer value the superclass set.
		super.addArguments(bundle);
		bundle.putBoolean("updateNavDrawer", false);
	}

	static class SearchGameViewHolder {
		TextView textView;
		NetworkImageWidget imageWidget;
	}
}
