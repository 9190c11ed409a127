package tv.twitch.chat;

/**
 * Modes a chat user holds in a channel; SYSTEM marks messages that come from the chat server.
 */
public enum ChatUserMode {
    TTV_CHAT_USERMODE_VIEWER,
    TTV_CHAT_USERMODE_MODERATOR,
    TTV_CHAT_USERMODE_BROADCASTER,
    TTV_CHAT_USERMODE_ADMINISTRATOR,
    TTV_CHAT_USERMODE_STAFF,
    TTV_CHAT_USERMODE_SYSTEM,
    TTV_CHAT_USERMODE_BANNED
}
