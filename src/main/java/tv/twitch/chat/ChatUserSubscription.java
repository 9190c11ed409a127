package tv.twitch.chat;

/**
 * Subscriptions a chat user holds: to the channel, and the site-wide turbo one.
 */
public enum ChatUserSubscription {
    TTV_CHAT_USERSUB_SUBSCRIBER,
    TTV_CHAT_USERSUB_TURBO
}
