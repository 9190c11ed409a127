/*
 * The chat user dialog's timeout item, reporting TIMEOUT for the dialog's user.
 */
package tv.twitch.android.fragments;

class TimeoutClickListener extends ChatUserClickListener {
    TimeoutClickListener(ChatUserDialogFragment dialog) {
        super(dialog, ChatUserAction.TIMEOUT);
    }
}
