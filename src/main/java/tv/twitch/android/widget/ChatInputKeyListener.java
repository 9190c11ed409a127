/*
 * Handles the chat input's enter key and holds send, which ChatInputTextWatcher also calls. send
 * marks moderation commands so the viewer's own echo is hidden, and clears the input only after
 * the library accepts the message.
 */
package tv.twitch.android.widget;

import android.view.KeyEvent;
import android.view.View;

import tv.twitch.ErrorCode;

/**
 * Enter in the chat input sends its text to the widget's channel. A moderation command
 * (MODERATION_COMMANDS) is tracked and its echo from the viewer is not shown.
 */
class ChatInputKeyListener implements View.OnKeyListener {
    private final ChatWidget widget;

    ChatInputKeyListener(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Enter is consumed on both down and up, but only the up event sends, so one press sends
        // once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            send(widget);
        }
        return true;
    }

    static void send(ChatWidget widget) {
        String text = widget.chatInput.getText().toString().trim();
        if (text.isEmpty() || widget.channel == null || !widget.chatReady) {
            return;
        }
        // For example, "/Ban someone" gives "ban", and a line without a leading slash gives null.
        String command = text.startsWith("/") ? text.substring(1).split(" ")[0].toLowerCase() : null;
        boolean moderation = command != null && ChatWidget.MODERATION_COMMANDS.contains(command);
        widget.suppressOwnMessage = moderation;
        if (ErrorCode.succeeded(widget.chatConnection.sendMessage(widget.channel.getName(), text))) {
            if (moderation) {
                widget.trackModerationAction(command, "chat");
            }
            widget.chatInput.setText("");
        } else {
            // The flag is cleared after a failed send, so the next ordinary message is still
            // shown.
            widget.suppressOwnMessage = false;
        }
    }
}
