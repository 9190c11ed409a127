/*
 * A chat user dialog click listener that performs the ban action.
 */
package tv.twitch.android.fragments;

class BanClickListener extends ChatUserClickListener {
    BanClickListener(ChatUserDialogFragment dialog) {
        super(dialog, ChatUserAction.BAN);
    }
}
