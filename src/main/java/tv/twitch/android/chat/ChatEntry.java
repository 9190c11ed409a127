package tv.twitch.android.chat;

import android.app.Activity;
import android.text.Spannable;

/**
 * One line of the chat list: the sender's name ("" for a system line) and the styled text.
 */
public class ChatEntry {
    private final String name;
    private final Spannable text;

    public ChatEntry(Activity activity, String name, Spannable text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public Spannable getText() {
        return text;
    }
}
