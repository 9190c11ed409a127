package tv.twitch.android.fragments;

/**
 * What the viewer chose in the chat user dialog.
 */
public enum ChatUserAction {
    MENTION,
    TIMEOUT,
    BAN,
    IGNORE,
    UNIGNORE
}
