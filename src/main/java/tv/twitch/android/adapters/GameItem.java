/*
 * Shows a game as a row with its name and box art, and opens that game's channel list when tapped.
 * getView inflates game_item_view once per view, caches the two child views in a GameHolder tag,
 * and rebinds them on reuse. Touches go through AdapterItem.onTouch, which calls
 * BaseGameAdapterItem.onItemClick when a press is released inside the row.
 */
package tv.twitch.android.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.view.MotionEvent;

import tv.twitch.android.Models.GameModel;
import tv.twitch.android.adapters.core.BaseGameAdapterItem;
import tv.twitch.android.widget.NetworkImageWidget;
import tv.twitch.android.viewer.R;

public class GameItem extends BaseGameAdapterItem {

	public GameItem(Context context, GameModel game) {
		super(context, game);
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {

		GameHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.game_item_view, null);

			holder = new GameHolder();
			holder.gameName = (TextView) convertView
					.findViewById(R.id.game_item_game_name);
			holder.gameImage = (NetworkImageWidget) convertView
					.findViewById(R.id.game_item_game_image);
			convertView.setTag(holder);
		} else {
			holder = (GameHolder) convertView.getTag();
            // The recycled image's old URL is reset before this game's URL is set.
            holder.gameImage.setImageURL(null);
		}

		holder.gameName.setText(((GameModel) getModel()).getName());

        String imageUrl;
        // API 19 and above use the "large" image entry and older releases use "medium". The entry
        // is cast to String, so the images map must hold strings.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            imageUrl = (String) ((GameModel) getModel()).getImages().get("large");
        } else {
            imageUrl = (String) ((GameModel) getModel()).getImages().get("medium");
        }
        holder.gameImage.setImageURL(imageUrl);

		convertView.setOnTouchListener(new GameTouchListener(this));

		return convertView;
	}

    static class GameHolder {
        TextView gameName;
        NetworkImageWidget gameImage;
    }

    static class GameTouchListener implements View.OnTouchListener {
        private final GameItem item;

        GameTouchListener(GameItem item) {
            this.item = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch from a game row carries the fixed referrer "games".
            return item.onTouch(v, event, "games");
        }
    }
}
