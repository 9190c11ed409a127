/*
 * Shows a failed chat API request as a system line in the list. Success does nothing, and the
 * failure is dropped when the widget has no activity to read the string from.
 */
package tv.twitch.android.widget;

import android.app.Activity;

import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ApiRequestListener;
import tv.twitch.android.viewer.R;

/**
 * A failed request made for the chat shows a system line.
 */
class ChatWidgetRequestListener implements ApiRequestListener {
    private final ChatWidget widget;

    ChatWidgetRequestListener(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onRequestSucceeded() {
    }

    @Override
    public void onRequestFailed(ApiError error) {
        Activity activity = widget.getActivity();
        if (activity != null) {
            widget.addSystemMessage(activity.getString(R.string.chat_request_error), false);
        }
    }
}
