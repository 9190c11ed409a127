// Stands in for the chat error codes of the native chat library (twitchsdk): the results of
// SocketChatAPI that are not core codes.
package tv.twitch.chat;

import tv.twitch.ErrorCode;

public enum ChatErrorCode implements ErrorCode {
    TTV_EC_CHAT_COULD_NOT_CONNECT,
    TTV_EC_CHAT_LOST_CONNECTION,
    TTV_EC_CHAT_INVALID_LOGIN,
    TTV_EC_CHAT_ALREADY_IN_CHANNEL,
    TTV_EC_CHAT_NOT_IN_CHANNEL,
    TTV_EC_CHAT_ANON_DENIED,
    TTV_EC_CHAT_BADGE_DATA_NOT_AVAILABLE
}
