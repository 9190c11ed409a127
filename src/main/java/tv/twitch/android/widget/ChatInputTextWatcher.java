package tv.twitch.android.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A keyboard that puts its enter key into the text as a line break (no key event) sends the
 * line as the enter key does.
 */
class ChatInputTextWatcher implements TextWatcher {
    private final ChatWidget widget;

    ChatInputTextWatcher(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        int lineBreak = text.toString().indexOf('\n');
        if (lineBreak >= 0) {
            text.delete(lineBreak, lineBreak + 1);
            ChatInputKeyListener.send(widget);
        }
    }
}
