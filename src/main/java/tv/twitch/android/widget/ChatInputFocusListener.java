/*
 * When the chat input loses focus the keyboard is hidden, but only while the widget still has an
 * activity; gaining focus does nothing.
 */
package tv.twitch.android.widget;

import android.view.View;

/**
 * The chat input losing focus takes the keyboard away.
 */
class ChatInputFocusListener implements View.OnFocusChangeListener {
    private final ChatWidget widget;

    ChatInputFocusListener(ChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && widget.getActivity() != null) {
            widget.hideKeyboard();
        }
    }
}
