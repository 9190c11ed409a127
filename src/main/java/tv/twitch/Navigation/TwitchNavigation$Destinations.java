package tv.twitch.Navigation;

/**
 * Sent as ordinals in intents, so append new values only and never reorder.
 */
public enum TwitchNavigation$Destinations {
	Landing,
	GamesList,
	ChannelsList,
	ChannelsListForGame,
	Following, 
	Stream,
	Profile,
	StreamSettings
}
