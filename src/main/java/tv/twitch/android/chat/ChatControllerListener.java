package tv.twitch.android.chat;

import tv.twitch.ErrorCode;
import tv.twitch.chat.ChatChannelInfo;
import tv.twitch.chat.ChatTokenizedMessage;
import tv.twitch.chat.ChatUserInfo;

/**
 * Chat events of every channel the ChatController is connected to, on the main thread.
 */
public interface ChatControllerListener {
    void onConnectionStateChanged(String channelName, ChatConnectionState state, ErrorCode error);

    void onChannelInfoChanged(String channelName, ChatChannelInfo channelInfo);

    void onUserInfoChanged(String channelName, ChatUserInfo userInfo);

    void onMessagesReceived(String channelName, ChatTokenizedMessage[] messages);
}
