package tv.twitch.android.widget;

import android.widget.MultiAutoCompleteTextView;

/**
 * @-completion in the chat input: the token is the name after an "@" up to the cursor; a chosen
 * name is followed by a space.
 */
class ChatInputTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    private final ChatWidget widget;

    ChatInputTokenizer(ChatWidget widget) {
        this.widget = widget;
    }

    /** Returns the cursor itself (an empty token, so nothing is offered) when no "@" starts the word. */
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int start = cursor;
        while (start > 0 && text.charAt(start - 1) != ' ') {
            start--;
            if (text.charAt(start) == '@') {
                return start + 1;
            }
        }
        return cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int end = cursor;
        while (end < text.length() && text.charAt(end) != ' ') {
            end++;
        }
        return end;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        return text + " ";
    }
}
