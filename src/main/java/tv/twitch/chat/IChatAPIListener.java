/*
 * Receives initialization and shutdown results and emoticon set changes, as the delegate given to
 * ChatAPI.initialize.
 */
package tv.twitch.chat;

import tv.twitch.ErrorCode;

public interface IChatAPIListener {
    public void chatInitializationCallback(ErrorCode result);
    public void chatShutdownCallback(ErrorCode result);
    public void chatUserEmoticonSetsChangedCallback(ChatEmoticonSets sets);
}
