package tv.twitch.android.widget;

import tv.twitch.android.util.AccountLoginListener;

/**
 * After a log in the widget's channel is joined again as the signed-in user.
 */
class ChatWidgetLoginListener implements AccountLoginListener {
    private final ChatWidget widget;

    ChatWidgetLoginListener(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onAccountLogin() {
        ChatWidgetLogoutListener.rejoin(widget);
    }

    @Override
    public void onAccountLoginError() {
    }
}
