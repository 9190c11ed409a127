/*
 * The chat user dialog's ignore item; users already ignored get UNIGNORE instead.
 */
package tv.twitch.android.fragments;

class IgnoreClickListener extends ChatUserClickListener {
    IgnoreClickListener(ChatUserDialogFragment dialog) {
        super(dialog, ChatUserAction.IGNORE);
    }
}
