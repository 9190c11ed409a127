package tv.twitch.Navigation;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

/**
 * Screen transitions, with one implementation per experience.
 */
public interface TwitchNavigation {

	
	public void goToLanding();

	public void playStream(@NotNull Bundle channelAPIModel);

	public void showGamesList(@NotNull Bundle gameAPIModel);
	
	public void showChannelsListForGame(@NotNull Bundle gameAPIModel);
	
}
