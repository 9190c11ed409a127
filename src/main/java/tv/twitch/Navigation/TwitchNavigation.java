/*
 * Defines the navigation calls that each device experience implements; callers pass model data in
 * a Bundle that an implementation may forward as intent extras.
 */
package tv.twitch.Navigation;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

public interface TwitchNavigation {

	public enum Destinations {
		Landing,
		GamesList,
		ChannelsList,
		ChannelsListForGame,
		Following, 
		Stream,
		Profile,
		StreamSettings
	}
	
	public void goToLanding();

	public void playStream(@NotNull Bundle channelAPIModel);

	public void showGamesList(@NotNull Bundle gameAPIModel);
	
	public void showChannelsListForGame(@NotNull Bundle gameAPIModel);
	
}
