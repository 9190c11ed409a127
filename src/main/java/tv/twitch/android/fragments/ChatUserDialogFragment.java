/*
 * A bottom-anchored dialog of actions on one chat user: mention, timeout and ban for moderators,
 * and ignore or unignore. showDialog creates it, passes the activity, username, moderator flag and
 * listener through initialize, and replaces any dialog already under ChatUserDialogTag.
 * onCreateView hides the moderation rows for non-moderators, reads the ignore state from
 * AccountManager, and gives each row a click listener class that holds this fragment. onShow sizes
 * the dialog to full width on phones and to a fixed width on other devices.
 */
package tv.twitch.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import tv.twitch.android.util.AccountManager;
import tv.twitch.android.viewer.R;
import tv.twitch.device.DeviceDetector;
import tv.twitch.device.DeviceType;

public class ChatUserDialogFragment extends TwitchDialogFragment implements OnShowListener {
    /**
     * Filled by initialize before show; onCreateView and onShow read these values.
     */
    Activity activity;
    String username;
    ChatUserActionListener actionListener;
    /**
     * Read in onCreateView; when true, the last row's label changes to unignore.
     */
    boolean ignored;

    private boolean moderator;

    private TextView mentionText;
    private TextView timeoutText;
    private TextView banText;
    private TextView ignoreText;
    private View moderationSeparator;

    /**
     * Does nothing when no dialog is registered under the tag.
     */
    public static void dismissDialog(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("ChatUserDialogTag");
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    public static void showDialog(FragmentActivity activity, String username, boolean moderator, ChatUserActionListener listener) {
        FragmentManager manager = activity.getSupportFragmentManager();
        ChatUserDialogFragment dialog = new ChatUserDialogFragment();
        dialog.initialize(activity, username, moderator, listener);

        FragmentTransaction transaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("ChatUserDialogTag");
        if (prev != null) {
            transaction.remove(prev);
        }

        // show adds and commits in this transaction, so the old dialog is removed and the new one
        // added together.
        dialog.show(transaction, "ChatUserDialogTag");
    }

    private void setupClickListeners() {
        mentionText.setOnClickListener(new MentionClickListener(this));

        timeoutText.setOnClickListener(new TimeoutClickListener(this));

        banText.setOnClickListener(new BanClickListener(this));

        ignoreText.setOnClickListener(new IgnoreClickListener(this));
    }

    public void initialize(Activity activity, String user, boolean moderator, ChatUserActionListener listener) {
        this.activity = activity;
        username = user;
        this.moderator = moderator;
        actionListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this);
        // A tap outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        // If there is no window yet, the default gravity is kept.
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_user_dialog_fragment, container, false);

        mentionText = (TextView) view.findViewById(R.id.mention_text);
        timeoutText = (TextView) view.findViewById(R.id.timeout_text);
        banText = (TextView) view.findViewById(R.id.ban_text);
        ignoreText = (TextView) view.findViewById(R.id.ignore_text);
        moderationSeparator = view.findViewById(R.id.moderation_separator);

        TextView name = (TextView) view.findViewById(R.id.username);
        name.setText(username);

        // Timeout, ban and their separator are shown only to moderators.
        if (!moderator) {
            timeoutText.setVisibility(View.GONE);
            banText.setVisibility(View.GONE);
            moderationSeparator.setVisibility(View.GONE);
        }

        // Read each time the view is built, so a reopened dialog reflects the current ignore list.
        ignored = AccountManager.getInstance(activity).isIgnored(username);
        if (ignored) {
            ignoreText.setText(activity.getString(R.string.chat_unignore));
        }

        setupClickListeners();

        return view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (activity != null) {
            DeviceType deviceType = DeviceDetector.getDeviceType(activity);
            // Phones get MATCH_PARENT width, and other device types get the chat_user_modal_width
            // dimension. The height wraps the content and the margin is 0.
            setDialogSize(deviceType == DeviceType.Phone ? ViewGroup.LayoutParams.MATCH_PARENT :
                    activity.getResources().getDimensionPixelSize(R.dimen.chat_user_modal_width), ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Set before super.show so the dialog is created without a title and with the ChatDialog
        // theme.
        setStyle(STYLE_NO_TITLE, R.style.ChatDialog);
        return super.show(transaction, tag);
    }
}
