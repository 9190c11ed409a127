/*
 * The chat user dialog's mention item, reporting MENTION for the dialog's user.
 */
package tv.twitch.android.fragments;

class MentionClickListener extends ChatUserClickListener {
    MentionClickListener(ChatUserDialogFragment dialog) {
        super(dialog, ChatUserAction.MENTION);
    }
}
