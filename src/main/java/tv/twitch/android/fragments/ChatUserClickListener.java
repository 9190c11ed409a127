package tv.twitch.android.fragments;

import android.view.View;

/**
 * An item of the chat user dialog: hands its action for the dialog's user to the listener and
 * closes the dialog. The ignore item unignores a user who is ignored already.
 */
class ChatUserClickListener implements View.OnClickListener {
    private final ChatUserDialogFragment dialog;
    private final ChatUserAction action;

    ChatUserClickListener(ChatUserDialogFragment dialog, ChatUserAction action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        ChatUserAction chosen = action == ChatUserAction.IGNORE && dialog.ignored ? ChatUserAction.UNIGNORE : action;
        if (dialog.actionListener != null) {
            dialog.actionListener.onChatUserAction(chosen, dialog.username);
        }
        dialog.dismiss();
    }
}
