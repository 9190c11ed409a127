/*
 * Implements navigation for phones and tablets by starting LandingActivity with a destination
 * ordinal, or the player together with its parent stack. The landing and games-list calls open the
 * same screen, and the channel list for a game adds the game name as an extra.
 */
package tv.twitch.Navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import org.jetbrains.annotations.NotNull;

import tv.twitch.android.apps.LandingActivity;
import tv.twitch.android.apps.TwitchPlayerActivity;
import tv.twitch.tracking.TrackingLocation;

public class PhoneAndTabletNavigation implements TwitchNavigation {

	private Context context;

	public PhoneAndTabletNavigation(Context context) {
		this.context = context;
	}

	/**
	 * The destination travels as an enum ordinal, so reordering TrackingLocation
	 * changes its meaning.
	 */
	private void openLanding(int destinationOrdinal) {
		// No FLAG_ACTIVITY_NEW_TASK is set, so the stored context is expected to be an Activity.
		Intent newIntent = new Intent(context, LandingActivity.class);
		newIntent.putExtra("DestinationOrdinal", destinationOrdinal);
		this.context.startActivity(newIntent);
	}

	@Override
	public void goToLanding() {
		// Uses the same destination as showGamesList, so the landing screen opens on the games
		// list.
		openLanding(TrackingLocation.GamesList.ordinal());
	}

	@Override
	public void playStream(@NotNull Bundle bundle) {
		// Start the player together with its parent stack so up navigation leads back to the parent activity
		Intent intent = new Intent(this.context, TwitchPlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this.context);
		taskStackBuilder.addNextIntentWithParentStack(intent);
		taskStackBuilder.startActivities();
	}

	@Override
	public void showGamesList(@NotNull Bundle bundle) {
		openLanding(TrackingLocation.GamesList.ordinal());

	} 
	
	@Override
	public void showChannelsListForGame(@NotNull Bundle bundle) {
		Intent newIntent = new Intent(this.context, LandingActivity.class);
		newIntent.putExtra("DestinationOrdinal",TrackingLocation.ChannelsListForGame.ordinal());
		// Only the "game" string is copied from the bundle; any other extras the caller put in it
		// are dropped here.
		newIntent.putExtra("game", bundle.getString("game"));
		this.context.startActivity(newIntent);

	}
}
