/*
 * On log out, and through rejoin also on log in, leaves the widget's channel and joins it again
 * from the same source. Nothing happens without a channel or a live connection.
 */
package tv.twitch.android.widget;

import tv.twitch.android.util.AccountLogoutListener;

/**
 * After a log out the widget's channel is joined again anonymously.
 */
class ChatWidgetLogoutListener implements AccountLogoutListener {
    private final ChatWidget widget;

    ChatWidgetLogoutListener(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onAccountLogout() {
        rejoin(widget);
    }

    static void rejoin(ChatWidget widget) {
        if (widget.channel != null && widget.getIsConnected()) {
            widget.disconnectChat();
            widget.connect(widget.source);
        }
    }
}
