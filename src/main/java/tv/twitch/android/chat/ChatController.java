/*
 * open and disconnect keep two maps keyed by lowercased channel name: the listener of each live
 * connection, and the app-side state. A flush runnable on the main looper calls flushEvents,
 * through which the library's channel events reach ChannelListener. ChannelListener drops events
 * from connections no longer current and fans the rest out to a copy of the listener list. The
 * pumping flag keeps only one flush chain alive; it stops once no channel is left. Set the user
 * name and token before connect.
 */
package tv.twitch.android.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import tv.twitch.ErrorCode;
import tv.twitch.Library;
import tv.twitch.chat.ChatAPI;
import tv.twitch.chat.ChatBadgeData;
import tv.twitch.chat.ChatChannelInfo;
import tv.twitch.chat.ChatChannelState;
import tv.twitch.chat.ChatEmoticonSets;
import tv.twitch.chat.ChatTokenizedMessage;
import tv.twitch.chat.ChatUserInfo;
import tv.twitch.chat.IChatAPIListener;
import tv.twitch.chat.IChatChannelListener;
import tv.twitch.chat.SocketChatAPI;

/**
 * The app's chat session over the chat library's ChatAPI: one per process (LandingActivity
 * creates it after Library.chatLibraryInitialize and shuts it down; a screen opened first by a
 * link gets it with the library initialized here), connecting channels with the
 * signed-in user's name and token or anonymously, and pumping the library's events to the
 * listeners on the main thread every flush interval while a channel is joined.
 */
public class ChatController implements IChatAPIListener {
    /**
     * The single controller. shutdown clears it, so the next getInstance builds a new one and
     * initializes the library again.
     */
    private static ChatController instance;

    private final ChatAPI chatApi;
    /**
     * Bound to the main looper, so every flush, and each event it delivers, runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ChatControllerListener> listeners = new ArrayList<ChatControllerListener>();
    /**
     * A channel counts as joined while it has an entry here. ChannelListener.current compares
     * against this listener by identity.
     */
    private final Map<String, ChannelListener> channels = new HashMap<String, ChannelListener>();
    /**
     * A missing entry reads as Disconnected through getChannelState.
     */
    private final Map<String, ChatConnectionState> states = new HashMap<String, ChatConnectionState>();
    private String userName;
    private String accessToken;
    /**
     * True while a flush is posted or scheduled. It stops open from starting a second chain.
     */
    private boolean pumping = false;

    /** Pumps the library's events while a channel is joined. */
    private final Runnable flush = new Runnable() {
        @Override
        public void run() {
            chatApi.flushEvents();
            // Recomputed after the flush, because events in it can remove channels. When the last
            // channel is gone the chain ends, and the next successful open starts it again.
            pumping = !channels.isEmpty();
            if (pumping) {
                handler.postDelayed(this, chatApi.getMessageFlushInterval());
            }
        }
    };

    private ChatController() {
        Library.chatLibraryInitialize();
        // Reuses a ChatAPI instance the library already has, or else creates a socket one. The
        // controller itself is registered as the API listener.
        chatApi = ChatAPI.getInstance() != null ? ChatAPI.getInstance() : new SocketChatAPI();
        chatApi.initialize(new HashSet(), this);
    }

    /**
     * Synchronized, so two first calls at the same moment still make only one controller.
     */
    public static synchronized ChatController getInstance(Context context) {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    /** Disconnects every channel and shuts the library's chat down; getInstance makes a new one. */
    public void shutdown() {
        // Iterates a copy of the keys, because disconnect removes entries from channels during the
        // loop.
        for (String channel : new ArrayList<String>(channels.keySet())) {
            disconnect(channel);
        }
        chatApi.shutdown();
        // One last flush before the pump is stopped on the next lines.
        chatApi.flushEvents();
        handler.removeCallbacks(flush);
        pumping = false;
        synchronized (ChatController.class) {
            // Only clears the singleton if it is still this controller, so an old controller being
            // shut down leaves a newer one in place.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void addListener(ChatControllerListener listener) {
        // A listener registered twice is kept once, so it gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChatControllerListener listener) {
        listeners.remove(listener);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Connects to a channel as the user set with setUserName and setAccessToken. */
    public void connect(String channelName) {
        open(channelName, true);
    }

    public void connectAnonymously(String channelName) {
        open(channelName, false);
    }

    private void open(String channelName, boolean signedIn) {
        // Lowercased, so "MyChannel" and "mychannel" share one connection. Every method here keys
        // channels this way.
        String key = channelName.toLowerCase();
        // A channel that is already connecting or connected is left alone, so it is never
        // connected twice.
        if (channels.containsKey(key)) {
            return;
        }
        ChannelListener channel = new ChannelListener();
        // The signed-in path uses whatever userName and accessToken were last set.
        ErrorCode result = signedIn ? chatApi.connect(userName, accessToken, key, channel) : chatApi.connectAnonymous(key, channel);
        if (ErrorCode.succeeded(result)) {
            // The channel is registered only when the connect call succeeds. It stays Connecting
            // until the library reports a new state, and the pump is started if it is idle.
            channels.put(key, channel);
            states.put(key, ChatConnectionState.Connecting);
            if (!pumping) {
                pumping = true;
                handler.post(flush);
            }
        } else {
            // On failure nothing is registered. Listeners hear Disconnected with the error code at
            // once, on the caller's thread, through a copy of the list so that a listener may
            // remove itself during the call.
            states.remove(key);
            for (ChatControllerListener listener : new ArrayList<ChatControllerListener>(listeners)) {
                listener.onConnectionStateChanged(key, ChatConnectionState.Disconnected, result);
            }
        }
    }

    public void disconnect(String channelName) {
        String key = channelName.toLowerCase();
        // The library is asked to disconnect only a channel that was open here. Once the entry is
        // removed, late events from the old listener fail current() and are dropped.
        if (channels.remove(key) != null) {
            chatApi.disconnect(key);
        }
        states.remove(key);
    }

    public ChatConnectionState getChannelState(String channelName) {
        ChatConnectionState state = states.get(channelName.toLowerCase());
        return state == null ? ChatConnectionState.Disconnected : state;
    }

    /** The channel's badge images, or null until the library has them (it loads them on connect). */
    public ChatBadgeData getBadgeData(String channelName) {
        ChatBadgeData data = new ChatBadgeData();
        // The library fills a fresh object. A failed result code gives null.
        return ErrorCode.succeeded(chatApi.getBadgeData(channelName.toLowerCase(), data)) ? data : null;
    }

    public ErrorCode sendMessage(String channelName, String message) {
        // The library's result code is returned unchanged. Whether the channel is connected is not
        // checked here.
        return chatApi.sendMessage(channelName.toLowerCase(), message);
    }

    @Override
    public void chatInitializationCallback(ErrorCode result) {
        // Initialization is known from initialize's own result.
    }

    @Override
    public void chatShutdownCallback(ErrorCode result) {
        // Nothing is kept after shutdown.
    }

    @Override
    public void chatUserEmoticonSetsChangedCallback(ChatEmoticonSets sets) {
        // The library tokenizes emoticons itself.
    }

    /** Events of one connection; those of a connection already closed here are dropped. */
    private final class ChannelListener implements IChatChannelListener {
        private boolean current(String channelName) {
            // Identity check, so the listener of an earlier connection to the same name, closed
            // and then reopened, counts as stale.
            return channels.get(channelName) == this;
        }

        @Override
        public void chatChannelStateChangedCallback(String channelName, ChatChannelState state, ErrorCode result) {
            if (!current(channelName)) {
                return;
            }
            if (state == ChatChannelState.TTV_CHAT_CHANNEL_STATE_DISCONNECTED) {
                // Removing the entry lets the channel be opened again, and lets the pump stop at
                // its next run if no channel is left.
                channels.remove(channelName);
                states.remove(channelName);
            } else {
                // Picks the app state by the library state's value used as an index, so the two
                // enums must keep the same order. For example, a value of 2 gives Connected.
                states.put(channelName, ChatConnectionState.values()[state.getValue()]);
            }
            for (ChatControllerListener listener : new ArrayList<ChatControllerListener>(listeners)) {
                // After a disconnect the entry is gone, so getChannelState reports Disconnected.
                listener.onConnectionStateChanged(channelName, getChannelState(channelName), result);
            }
        }

        @Override
        public void chatChannelInfoChangedCallback(String channelName, ChatChannelInfo channelInfo) {
            for (ChatControllerListener listener : new ArrayList<ChatControllerListener>(listeners)) {
                // Checked again for each listener, so if one listener disconnects the channel, the
                // listeners after it stop receiving the event.
                if (current(channelName)) {
                    listener.onChannelInfoChanged(channelName, channelInfo);
                }
            }
        }

        @Override
        public void chatChannelLocalUserChangedCallback(String channelName, ChatUserInfo userInfo) {
            for (ChatControllerListener listener : new ArrayList<ChatControllerListener>(listeners)) {
                if (current(channelName)) {
                    listener.onUserInfoChanged(channelName, userInfo);
                }
            }
        }

        @Override
        public void chatChannelTokenizedMessageCallback(String channelName, ChatTokenizedMessage[] messageList) {
            for (ChatControllerListener listener : new ArrayList<ChatControllerListener>(listeners)) {
                if (current(channelName)) {
                    listener.onMessagesReceived(channelName, messageList);
                }
            }
        }
    }
}
