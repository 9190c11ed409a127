package tv.twitch.chat;

import tv.twitch.ErrorCode;

/**
 * Receives the events of one channel connection, for the delegate passed to ChatAPI.connect and
 * connectAnonymous. Events are delivered from ChatAPI.flushEvents, on the thread that calls it.
 */
public interface IChatChannelListener {
    public void chatChannelStateChangedCallback(String channelName, ChatChannelState state, ErrorCode result);
    public void chatChannelInfoChangedCallback(String channelName, ChatChannelInfo channelInfo);
    public void chatChannelLocalUserChangedCallback(String channelName, ChatUserInfo userInfo);
    public void chatChannelTokenizedMessageCallback(String channelName, ChatTokenizedMessage[] messageList);
}
