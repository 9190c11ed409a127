package tv.twitch.android.fragments;

/**
 * Receives the action chosen in the chat user dialog for the named user.
 */
public interface ChatUserActionListener {
    void onChatUserAction(ChatUserAction action, String username);
}
