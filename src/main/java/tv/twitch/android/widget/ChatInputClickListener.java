package tv.twitch.android.widget;

import android.view.View;

/**
 * A tap on the chat input of a viewer who is not logged in asks for a log in, since only
 * signed-in users may chat.
 */
class ChatInputClickListener implements View.OnClickListener {
    private final ChatWidget widget;

    ChatInputClickListener(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        if (!widget.accountManager.isLoggedIn() && widget.getActivity() != null) {
            widget.accountManager.requestLogin(widget.getActivity());
        }
    }
}
