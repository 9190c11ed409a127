/*
 * Implements navigation for ten-foot devices with dedicated TV activities. Unlike the phone
 * version, it passes extras through whole and starts the player without a parent back stack.
 */
package tv.twitch.Navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

import tv.twitch.android.apps.TVChannelsListForGameActivity;
import tv.twitch.android.apps.TVLandingActivity;
import tv.twitch.android.apps.TwitchPlayerActivity;

public class TVNavigation implements TwitchNavigation {
	
	private Context context;
	
	public TVNavigation(Context context) {
		this.context = context;
	}

	@Override
	public void goToLanding() {
		// No extras are added, so the TV landing screen receives no destination.
		Intent newIntent = new Intent(this.context, TVLandingActivity.class);
		this.context.startActivity(newIntent);	
	}

	@Override
	public void playStream(@NotNull Bundle bundle) {

		Intent newIntent = new Intent(this.context, TwitchPlayerActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newIntent.putExtras(bundle);

		this.context.startActivity(newIntent);
	}

	@Override
	public void showGamesList(@NotNull Bundle bundle) {
	}
	
	@Override
	public void showChannelsListForGame(@NotNull Bundle bundle) {
		Intent newIntent = new Intent(context, TVChannelsListForGameActivity.class);
		// Forwards every extra from the caller's bundle, whereas the phone version copies only the
		// game name.
		newIntent.putExtras(bundle);
		context.startActivity(newIntent);
		
	}
}
