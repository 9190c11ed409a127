package tv.twitch.android.chat;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import tv.twitch.android.widget.ChatWidget;

/**
 * A sender's name in a chat line; tapping it opens the user dialog. Its colour comes from the
 * line's own colour span, so the name is drawn without the link style.
 */
public class ChatUserNameSpan extends ClickableSpan {
    private final String name;
    private final ChatWidget widget;

    public ChatUserNameSpan(String name, ChatWidget widget) {
        this.name = name;
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        widget.showUserDialog(name);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
    }
}
