/*
 * Receives chat callbacks for every channel but acts only on those naming the widget's current
 * channel, ignoring case. It writes the connection state, badges, channel info and user info
 * straight into ChatWidget's fields and adds new lines to the list. A retry is scheduled only when
 * a link that was Connected drops to Disconnected with a failing error code. The delayed task
 * rejoins only if the widget is still reconnecting and still has a channel.
 */
package tv.twitch.android.widget;

import tv.twitch.ErrorCode;
import tv.twitch.android.chat.ChatConnectionState;
import tv.twitch.android.chat.ChatControllerListener;
import tv.twitch.android.chat.ChatEntry;
import tv.twitch.chat.ChatChannelInfo;
import tv.twitch.chat.ChatTokenizedMessage;
import tv.twitch.chat.ChatUserInfo;
import tv.twitch.chat.ChatUserMode;

/**
 * The chat events of the widget's channel: lines into the list, the channel's and the viewer's
 * state into the widget's fields. A link that drops after it was up is tried again after
 * RECONNECT_DELAY_MS, shown as reconnecting.
 */
class ChatWidgetChatListener implements ChatControllerListener {
    static final long RECONNECT_DELAY_MS = 5000;
    private final ChatWidget widget;

    ChatWidgetChatListener(ChatWidget widget) {
        this.widget = widget;
    }

    private boolean isWidgetChannel(String channelName) {
        return widget.channel != null && widget.channel.getName().equalsIgnoreCase(channelName);
    }

    @Override
    public void onConnectionStateChanged(String channelName, ChatConnectionState state, ErrorCode error) {
        if (!isWidgetChannel(channelName)) {
            return;
        }
        // Read before it is overwritten, so a drop from an established link can be told apart from
        // a failed first connect, which gets no retry.
        boolean wasReady = widget.chatReady;
        widget.chatReady = state == ChatConnectionState.Connected;
        if (widget.chatReady) {
            // The library has the channel's badges once it is connected.
            widget.badgeData = widget.chatConnection.getBadgeData(channelName);
        } else if (state == ChatConnectionState.Disconnected && wasReady && !ErrorCode.succeeded(error)) {
            widget.reconnecting = true;
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the task runs, so clearing reconnecting or the channel
                    // during the delay cancels the retry.
                    if (widget.reconnecting && widget.channel != null) {
                        widget.connect(widget.source);
                    }
                }
            }, RECONNECT_DELAY_MS);
        }
    }

    @Override
    public void onChannelInfoChanged(String channelName, ChatChannelInfo channelInfo) {
        if (isWidgetChannel(channelName)) {
            widget.channelInfo = channelInfo;
        }
    }

    @Override
    public void onUserInfoChanged(String channelName, ChatUserInfo userInfo) {
        if (isWidgetChannel(channelName)) {
            widget.userInfo = userInfo;
        }
    }

    @Override
    public void onMessagesReceived(String channelName, ChatTokenizedMessage[] messages) {
        // Lines that arrive before the adapter exists are dropped.
        if (!isWidgetChannel(channelName) || widget.chatAdapter == null) {
            return;
        }
        for (ChatTokenizedMessage message : messages) {
            ChatEntry entry = widget.createChatMessage(widget.badgeData, message);
            // The add holds the adapter's monitor, so it does not interleave with other code that
            // synchronizes on the same adapter.
            synchronized (widget.chatAdapter) {
                widget.chatAdapter.add(entry);
            }
            // System lines are kept out of @-completion; other senders are added with the time
            // they spoke.
            if (!message.modes.contains(ChatUserMode.TTV_CHAT_USERMODE_SYSTEM)) {
                widget.autoCompleteAdapter.addUser(message.displayName, System.currentTimeMillis());
            }
        }
    }
}
