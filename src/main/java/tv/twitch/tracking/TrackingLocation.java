package tv.twitch.tracking;

/**
 * Screens of the app: where a follow happened, and the destination that the navigation sends to
 * LandingActivity as an ordinal ("DestinationOrdinal"). The first values keep the order of
 * TwitchNavigation.Destinations; append new values only and never reorder.
 */
public enum TrackingLocation {
	Landing,
	GamesList,
	ChannelsList,
	ChannelsListForGame,
	Following,
	Stream,
	Profile,
	StreamSettings,
	Login,
	Channel
}
