// Stands in for the native chat library (twitchsdk) behind ChatAPI: each channel connection is
// a TCP link to the chat server on chat.example:6667 (host side: stubs/host/java/host/
// ChatServer.java, which describes the lines). Messages are tokenized here into text, mentions,
// links and emoticons (the web API's emoticon list); badge images come from the web API.
package tv.twitch.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import tv.twitch.CoreErrorCode;
import tv.twitch.ErrorCode;
import tv.twitch.Library;

public class SocketChatAPI extends ChatAPI {
    static final String HOST = "chat.example";
    static final int PORT = 6667;
    static final String API = "https://api.twitch.tv";
    private static final Pattern URL_WORD = Pattern.compile("(?i)(https?://)?([\\w-]+\\.)+[a-z]{2,}(:\\d+)?(/\\S*)?");
    private static final Pattern MENTION_WORD = Pattern.compile("@\\w+");

    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();
    private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();
    private final Map<String, ChatBadgeData> badges = new ConcurrentHashMap<String, ChatBadgeData>();
    private final Map<String, Integer> nameColors = new ConcurrentHashMap<String, Integer>();
    private volatile List<Object[]> emoticons;
    private IChatAPIListener listener;
    private volatile boolean initialized = false;
    /**
     * The interval is only stored for getMessageFlushInterval in this stub; each incoming or sent
     * message is queued as its own event, and its callback gets a one-element array at the next
     * flushEvents call, whereas the native library gathers the messages of an interval into one
     * callback.
     */
    private int flushInterval = 250;
    /**
     * Only stored for getUserListUpdateInterval in this stub, which sends no user-list callbacks,
     * whereas the native library refreshes the channel's user list once every this many flush
     * intervals.
     */
    private int userListInterval = 20;

    @Override
    public ErrorCode initialize(HashSet initializationOptionValues, final IChatAPIListener delegate) {
        if (!Library.isChatInitialized()) {
            return CoreErrorCode.TTV_EC_NOT_INITIALIZED;
        }
        if (initialized) {
            return CoreErrorCode.TTV_EC_ALREADY_INITIALIZED;
        }
        initialized = true;
        events.add(new Runnable() {
            public void run() {
                delegate.chatInitializationCallback(CoreErrorCode.TTV_EC_SUCCESS);
            }
        });
        listener = delegate;
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    @Override
    public ErrorCode shutdown() {
        if (!initialized) {
            return CoreErrorCode.TTV_EC_NOT_INITIALIZED;
        }
        for (String channel : connections.keySet()) {
            disconnect(channel);
        }
        initialized = false;
        final IChatAPIListener delegate = listener;
        events.add(new Runnable() {
            public void run() {
                delegate.chatShutdownCallback(CoreErrorCode.TTV_EC_SUCCESS);
            }
        });
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    @Override
    public ErrorCode connect(String userName, String oauthToken, String channelName, IChatChannelListener delegate) {
        return open(channelName, userName, oauthToken, delegate);
    }

    @Override
    public ErrorCode connectAnonymous(String channelName, IChatChannelListener delegate) {
        return open(channelName, null, null, delegate);
    }

    private ErrorCode open(String channelName, String userName, String oauthToken, IChatChannelListener delegate) {
        if (!initialized) {
            return CoreErrorCode.TTV_EC_NOT_INITIALIZED;
        }
        String key = channelName.toLowerCase();
        if (connections.containsKey(key)) {
            return ChatErrorCode.TTV_EC_CHAT_ALREADY_IN_CHANNEL;
        }
        final Connection connection = new Connection(key, userName, oauthToken, delegate);
        connections.put(key, connection);
        connection.state(ChatChannelState.TTV_CHAT_CHANNEL_STATE_CONNECTING, CoreErrorCode.TTV_EC_SUCCESS);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                connection.run();
            }
        }, "chat-" + key);
        thread.setDaemon(true);
        thread.start();
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    @Override
    public ErrorCode disconnect(String channelName) {
        Connection connection = connections.remove(channelName.toLowerCase());
        if (connection == null) {
            return ChatErrorCode.TTV_EC_CHAT_NOT_IN_CHANNEL;
        }
        connection.state(ChatChannelState.TTV_CHAT_CHANNEL_STATE_DISCONNECTING, CoreErrorCode.TTV_EC_SUCCESS);
        connection.close();
        connection.state(ChatChannelState.TTV_CHAT_CHANNEL_STATE_DISCONNECTED, CoreErrorCode.TTV_EC_SUCCESS);
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    @Override
    public ErrorCode flushEvents() {
        if (!initialized && events.isEmpty()) {
            return CoreErrorCode.TTV_EC_NOT_INITIALIZED;
        }
        Runnable event;
        while ((event = events.poll()) != null) {
            event.run();
        }
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    @Override
    public ErrorCode setMessageFlushInterval(int flushIntervalInMilliseconds) {
        flushInterval = flushIntervalInMilliseconds;
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    @Override
    public int getMessageFlushInterval() {
        return flushInterval;
    }

    @Override
    public ErrorCode setUserListUpdateInterval(int messageFlushIntervalCount) {
        userListInterval = messageFlushIntervalCount;
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    @Override
    public int getUserListUpdateInterval() {
        return userListInterval;
    }

    @Override
    public ErrorCode sendMessage(String channelName, String message) {
        Connection connection = connections.get(channelName.toLowerCase());
        if (connection == null || !connection.joined) {
            return ChatErrorCode.TTV_EC_CHAT_NOT_IN_CHANNEL;
        }
        if (connection.userName == null) {
            return ChatErrorCode.TTV_EC_CHAT_ANON_DENIED;
        }
        connection.send("SAY " + connection.channel + " " + message);
        // The server passes a message to the others; the sender's own copy is made here.
        ChatUserInfo self = connection.localUser;
        if (self != null) {
            boolean action = message.startsWith("/me ");
            connection.message(message(self.displayName, self.nameColorARGB, self.modes, self.subscriptions, action,
                    action ? message.substring(4) : message));
        }
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    /** No user list is kept by this library; nothing calls this. */
    @Override
    public ErrorCode forceUserListUpdate(String channelName) {
        return CoreErrorCode.TTV_EC_UNIMPLEMENTED;
    }

    @Override
    public ErrorCode getBadgeData(String channelName, ChatBadgeData badgeData) {
        ChatBadgeData found = badges.get(channelName.toLowerCase());
        if (found == null) {
            return ChatErrorCode.TTV_EC_CHAT_BADGE_DATA_NOT_AVAILABLE;
        }
        badgeData.channelName = found.channelName;
        badgeData.turboIcon = found.turboIcon;
        badgeData.adminIcon = found.adminIcon;
        badgeData.staffIcon = found.staffIcon;
        badgeData.moderatorIcon = found.moderatorIcon;
        badgeData.channelSubscriberIcon = found.channelSubscriberIcon;
        badgeData.broadcasterIcon = found.broadcasterIcon;
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    private static JSONObject getJson(String path) throws Exception {
        InputStream in = new URL(API + path).openStream();
        try {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } finally {
            in.close();
        }
    }

    private void loadBadges(String channel) throws Exception {
        JSONObject json = getJson("/kraken/chat/" + channel + "/badges");
        ChatBadgeData data = new ChatBadgeData();
        data.channelName = channel;
        data.adminIcon = badge(json, "admin");
        data.broadcasterIcon = badge(json, "broadcaster");
        data.moderatorIcon = badge(json, "mod");
        data.staffIcon = badge(json, "staff");
        data.turboIcon = badge(json, "turbo");
        data.channelSubscriberIcon = badge(json, "subscriber");
        badges.put(channel, data);
    }

    private static ChatBadgeImage badge(JSONObject json, String name) {
        ChatBadgeImage image = new ChatBadgeImage();
        JSONObject badge = json.optJSONObject(name);
        if (badge != null) {
            image.rasterImageUrl = badge.optString("image", null);
            image.svgImageUrl = badge.optString("svg", null);
        }
        return image;
    }

    private void loadEmoticons() throws Exception {
        JSONArray list = getJson("/kraken/chat/emoticons").optJSONArray("emoticons");
        List<Object[]> loaded = new ArrayList<Object[]>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject emoticon = list.getJSONObject(i);
            JSONArray images = emoticon.optJSONArray("images");
            String url = images != null && images.length() > 0 ? images.getJSONObject(0).optString("url") : null;
            loaded.add(new Object[] {Pattern.compile(emoticon.getString("regex")), url, emoticon.optInt("id", i + 1)});
        }
        emoticons = loaded;
    }

    private ChatTokenizedMessage message(String displayName, int color, HashSet modes, HashSet subscriptions, boolean action, String text) {
        ChatTokenizedMessage message = new ChatTokenizedMessage();
        message.displayName = displayName;
        message.nameColorARGB = color;
        message.modes = modes;
        message.subscriptions = subscriptions;
        message.action = action;
        message.tokenList = tokenize(text);
        if (displayName.length() > 0) {
            nameColors.put(displayName.toLowerCase(), color);
        }
        return message;
    }

    /** Splits a message at spaces into mentions, emoticons and links; the rest is text. */
    ChatMessageToken[] tokenize(String text) {
        List<ChatMessageToken> tokens = new ArrayList<ChatMessageToken>();
        StringBuilder plain = new StringBuilder();
        String[] words = text.split(" ", -1);
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                plain.append(' ');
            }
            ChatMessageToken token = token(words[i]);
            if (token == null) {
                plain.append(words[i]);
                continue;
            }
            if (plain.length() > 0) {
                tokens.add(text(plain.toString()));
                plain.setLength(0);
            }
            tokens.add(token);
        }
        if (plain.length() > 0) {
            tokens.add(text(plain.toString()));
        }
        return tokens.toArray(new ChatMessageToken[tokens.size()]);
    }

    private static ChatTextMessageToken text(String text) {
        ChatTextMessageToken token = new ChatTextMessageToken();
        token.text = text;
        return token;
    }

    private ChatMessageToken token(String word) {
        if (MENTION_WORD.matcher(word).matches()) {
            ChatMentionToken mention = new ChatMentionToken();
            mention.userName = word.substring(1);
            Integer color = nameColors.get(mention.userName.toLowerCase());
            if (color != null) {
                mention.nameColorARGB = color;
            }
            return mention;
        }
        List<Object[]> known = emoticons;
        for (int i = 0; known != null && i < known.size(); i++) {
            if (((Pattern) known.get(i)[0]).matcher(word).matches()) {
                ChatUrlImageMessageToken image = new ChatUrlImageMessageToken();
                image.url = (String) known.get(i)[1];
                image.emoticonText = word;
                image.emoticonId = (Integer) known.get(i)[2];
                image.requestedScale = 1.0f;
                return image;
            }
        }
        if (URL_WORD.matcher(word).matches()) {
            ChatUrlToken url = new ChatUrlToken();
            url.url = word;
            return url;
        }
        return null;
    }

    /** A comma-separated list of names ("-" for none) as a set of ChatUserMode or ChatUserSubscription. */
    private static <E extends Enum<E>> HashSet set(Class<E> type, String prefix, String list) {
        HashSet values = new HashSet();
        for (String name : list.split(",")) {
            if (!name.equals("-")) {
                values.add(Enum.valueOf(type, prefix + name.toUpperCase()));
            }
        }
        return values;
    }

    private static HashSet modes(String list) {
        return set(ChatUserMode.class, "TTV_CHAT_USERMODE_", list);
    }

    private static HashSet subscriptions(String list) {
        return set(ChatUserSubscription.class, "TTV_CHAT_USERSUB_", list);
    }

    private static int color(String hex) {
        return 0xFF000000 | Integer.parseInt(hex.substring(1), 16);
    }

    /** One channel's link to the chat server; its reader thread queues the events. */
    private final class Connection {
        final String channel;
        final String userName;
        final String oauthToken;
        final IChatChannelListener delegate;
        final Socket socket = new Socket();
        volatile boolean joined = false;
        volatile boolean closed = false;
        ChatUserInfo localUser;
        ChatChannelInfo channelInfo;
        private OutputStream out;

        Connection(String channel, String userName, String oauthToken, IChatChannelListener delegate) {
            this.channel = channel;
            this.userName = userName;
            this.oauthToken = oauthToken;
            this.delegate = delegate;
        }

        void run() {
            ErrorCode error = ChatErrorCode.TTV_EC_CHAT_COULD_NOT_CONNECT;
            try {
                if (emoticons == null) {
                    loadEmoticons();
                }
                loadBadges(channel);
                socket.connect(new InetSocketAddress(HOST, PORT), 10000);
                synchronized (this) {
                    out = socket.getOutputStream();
                }
                send(userName == null ? "JOIN " + channel : "JOIN " + channel + " " + userName.toLowerCase() + " " + oauthToken);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    String[] parts = line.split(" ", 3);
                    if (parts[0].equals("JOINED")) {
                        joined = true;
                        error = ChatErrorCode.TTV_EC_CHAT_LOST_CONNECTION;
                        state(ChatChannelState.TTV_CHAT_CHANNEL_STATE_CONNECTED, CoreErrorCode.TTV_EC_SUCCESS);
                    } else if (parts[0].equals("REFUSED")) {
                        error = ChatErrorCode.TTV_EC_CHAT_INVALID_LOGIN;
                        break;
                    } else if (parts[0].equals("ROOM")) {
                        String[] room = parts[2].split(" ");
                        channelInfo = new ChatChannelInfo();
                        channelInfo.name = channel;
                        channelInfo.slowModeTimeout = Integer.parseInt(room[0]);
                        channelInfo.slowMode = channelInfo.slowModeTimeout > 0;
                        channelInfo.subscribersOnly = room[1].equals("1");
                        info();
                    } else if (parts[0].equals("USER")) {
                        String[] user = parts[2].split(" ");
                        ChatUserInfo info = new ChatUserInfo();
                        info.displayName = URLDecoder.decode(user[0], "UTF-8");
                        info.nameColorARGB = color(user[1]);
                        info.modes = modes(user[2]);
                        info.subscriptions = subscriptions(user[3]);
                        localUser = info;
                        final ChatUserInfo copy = info.copy();
                        events.add(new Runnable() {
                            public void run() {
                                delegate.chatChannelLocalUserChangedCallback(channel, copy);
                            }
                        });
                        info();
                    } else if (parts[0].equals("MSG")) {
                        String[] fields = parts[2].split(" ", 6);
                        String name = URLDecoder.decode(fields[0], "UTF-8");
                        message(SocketChatAPI.this.message(name.equals("-") ? "" : name, color(fields[1]), modes(fields[2]),
                                subscriptions(fields[3]), fields[4].equals("1"), fields[5]));
                    }
                }
            } catch (Exception e) {
                // Reported below as a failed or lost connection, unless disconnect closed it.
            }
            close();
            if (connections.remove(channel, this)) {
                state(ChatChannelState.TTV_CHAT_CHANNEL_STATE_DISCONNECTED, error);
            }
        }

        /** The channel's state and the local user's restrictions in it. */
        void info() {
            if (channelInfo == null) {
                return;
            }
            HashSet restrictions = new HashSet();
            boolean moderator = localUser != null && (localUser.getIsModerator() || localUser.getIsBroadcaster()
                    || localUser.getIsStaff() || localUser.getIsAdministrator());
            if (userName == null) {
                restrictions.add(ChatRestrictionReason.TTV_CHAT_RESTRICTION_REASON_ANONYMOUS);
            }
            if (channelInfo.subscribersOnly && !moderator && (localUser == null || !localUser.getIsSubscriber())) {
                restrictions.add(ChatRestrictionReason.TTV_CHAT_RESTRICTION_REASON_SUBSCRIBERS_ONLY);
            }
            if (channelInfo.slowMode && !moderator) {
                restrictions.add(ChatRestrictionReason.TTV_CHAT_RESTRICTION_REASON_SLOW_MODE);
            }
            if (localUser != null && localUser.getIsBanned()) {
                restrictions.add(ChatRestrictionReason.TTV_CHAT_RESTRICTION_REASON_BANNED);
            }
            channelInfo.localUserRestriction = restrictions;
            final ChatChannelInfo copy = channelInfo.copy();
            events.add(new Runnable() {
                public void run() {
                    delegate.chatChannelInfoChangedCallback(channel, copy);
                }
            });
        }

        void state(final ChatChannelState state, final ErrorCode result) {
            events.add(new Runnable() {
                public void run() {
                    delegate.chatChannelStateChangedCallback(channel, state, result);
                }
            });
        }

        void message(final ChatTokenizedMessage message) {
            events.add(new Runnable() {
                public void run() {
                    delegate.chatChannelTokenizedMessageCallback(channel, new ChatTokenizedMessage[] {message});
                }
            });
        }

        synchronized void send(String line) {
            try {
                if (out != null) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (!closed) {
                closed = true;
                send("PART " + channel);
                try {
                    socket.close();
                } catch (IOException e) {
                    // Already closed.
                }
            }
        }
    }
}
