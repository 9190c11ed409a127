package tv.twitch.chat;

import java.util.HashSet;

import tv.twitch.ErrorCode;

/**
 * Base for chat implementations. The first subclass instance constructed becomes the instance that
 * getInstance returns.
 */
public abstract class ChatAPI {
    /**
     * Never cleared here, so the first registered instance stays for the life of the class.
     */
    private static ChatAPI s_Instance = null;

    public ChatAPI() {
        // Later instances do not replace the registered one, so constructing a second
        // implementation leaves getInstance pointing at the first.
        if(s_Instance == null){
            s_Instance = this;
        }
    }

    /**
     * Returns null until some subclass has been constructed.
     */
    public static ChatAPI getInstance() { return s_Instance; }

    /**
     * Initializes the Chat API.
     *
     * @param initializationOptionValues The initialization options.
     * @param delegate Listener notified of initialization, shutdown and emoticon set changes.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode initialize( HashSet initializationOptionValues, IChatAPIListener delegate);

    /**
     * Shuts down the API.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode shutdown();

    /**
     * Establishes a user connection to a chat channel.
     *
     * @param userName User name to connect with.
     * @param oauthToken The oauth token of the user.
     * @param channelName The channel name to connect to.
     * @param delegate Listener notified of chat events in the channel.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode connect(String userName, String oauthToken, String channelName, IChatChannelListener  delegate);

    /**
     * Establishes an anonymous connection to a channel.
     *
     * @param channelName The channel name to connect to.
     * @param delegate Listener notified of chat events in the channel.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode connectAnonymous(String channelName, IChatChannelListener delegate);

    /**
     * Disconnects a user connection or anonymous connection from a chat channel.
     *
     * @param channelName The channel name to disconnect from.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode disconnect(String channelName);

    /**
     * Processes received messages and dispatches them to the listeners.
     *
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode flushEvents();

    /**
     * Sets the amount of time that messages are allowed to get queued up before being flushed (dispatched).
     *
     * @param flushIntervalInMilliseconds Amount of time, in milliseconds.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode setMessageFlushInterval(int flushIntervalInMilliseconds);

    /**
     * Current message flush interval.
     *
     * @return Amount of time in milliseconds.
     */
    public abstract int getMessageFlushInterval();

    /**
     * Sets the amount of time, as a multiple of the message flush interval, between user list updates.
     *
     * @param messageFlushIntervalCount The number of message flush intervals to wait before updating the user list.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode setUserListUpdateInterval(int messageFlushIntervalCount);

    /**
     * Current user list update interval, as a number of message flush intervals.
     *
     * @return Number of intervals.
     */
    public abstract int getUserListUpdateInterval();

    /**
     * Queues a chat message to be sent.
     *
     * @param channelName Name of the channel to send to.
     * @param message Message text to send.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode sendMessage(String channelName, String message);

    /**
     * Forces a refresh of the user list for a channel.
     *
     * @param channelName Name of the channel.
     * @return Returns TTV_EC_SUCCESS if successful.
     */
    public abstract ErrorCode forceUserListUpdate(String channelName);

    /**
     * Looks up badge data for a chat channel.
     *
     * @param channelName Name of the channel.
     * @param badgeData Badge data
     * @return Returns TTV_EC_SUCCESS if the data was located.
     */
    public abstract ErrorCode getBadgeData(String channelName, ChatBadgeData badgeData);

}
