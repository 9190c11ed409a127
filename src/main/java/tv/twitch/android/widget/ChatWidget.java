/*
 * Shows one channel's live chat inside a widget. It joins the channel through the shared chat
 * controller, turns each tokenized message into a styled spannable line (badge images, a bold
 * colored sender name, highlighted mentions and clickable links) and feeds the lines to a list
 * adapter. onActivitySet must run first: it creates the controller, adapters, image loader and
 * account hooks, which onContentInflated then binds to the list and input views. setChannel,
 * connect and disconnectChat move the widget between channels, and host pause and resume repeat
 * the same steps. The adapter is locked whenever it is cleared or appended to.
 */
package tv.twitch.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tv.twitch.android.Models.ChannelModel;
import tv.twitch.android.api.ApiError;
import tv.twitch.android.api.ApiRequestListener;
import tv.twitch.android.api.ChannelLoader;
import tv.twitch.android.api.IgnoreUserListener;
import tv.twitch.android.chat.ChatAdapter;
import tv.twitch.android.chat.ChatAutoCompleteAdapter;
import tv.twitch.android.chat.ChatConnectionState;
import tv.twitch.android.chat.ChatController;
import tv.twitch.android.chat.ChatControllerListener;
import tv.twitch.android.chat.ChatEntry;
import tv.twitch.android.chat.ChatImageDrawable;
import tv.twitch.android.chat.ChatImageLoadingListener;
import tv.twitch.android.chat.ChatUserNameSpan;
import tv.twitch.android.fragments.ChatUserAction;
import tv.twitch.android.fragments.ChatUserActionListener;
import tv.twitch.android.fragments.ChatUserDialogFragment;
import tv.twitch.android.util.AccountLoginListener;
import tv.twitch.android.util.AccountLogoutListener;
import tv.twitch.android.util.AccountManager;
import tv.twitch.android.util.AnalyticsTracker;
import tv.twitch.android.viewer.R;
import tv.twitch.chat.ChatBadgeData;
import tv.twitch.chat.ChatChannelInfo;
import tv.twitch.chat.ChatMentionToken;
import tv.twitch.chat.ChatMessageToken;
import tv.twitch.chat.ChatTextMessageToken;
import tv.twitch.chat.ChatTokenizedMessage;
import tv.twitch.chat.ChatUrlImageMessageToken;
import tv.twitch.chat.ChatUrlToken;
import tv.twitch.chat.ChatUserInfo;
import tv.twitch.chat.ChatUserMode;
import tv.twitch.chat.ChatUserSubscription;

public class ChatWidget extends TwitchWidget implements IgnoreUserListener, ChatUserActionListener {
    /**
     * Moderation command words, kept without their leading slash and in lower case.
     */
    static final Set MODERATION_COMMANDS = new HashSet(Arrays.asList(new String[] { "ban", "unban", "mod", "unmod", "timeout", "slow", "slowoff", "subscribers", "subscribersoff", "r9kbeta", "r9kbetaoff", "clear" }));
    ChatAutoCompleteAdapter autoCompleteAdapter;
    boolean chatReady = false;
    MultiAutoCompleteTextView chatInput = null;
    ChatAdapter chatAdapter = null;
    AccountManager accountManager = null;
    AnalyticsTracker analytics = null;
    ChannelModel channel = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions imageOptions = null;
    ChatController chatConnection = null;
    ChatBadgeData badgeData = null;
    ChatChannelInfo channelInfo = null;
    ChatUserInfo userInfo = null;
    /**
     * Makes connect add the chat listener to the shared controller only once; releaseContent
     * clears it after removing the listener.
     */
    private boolean chatListenerRegistered = false;
    /**
     * Chooses between the reconnecting and the connecting notice in connect; disconnectChat always
     * sets it back to false.
     */
    boolean reconnecting = false;
    // Set after sending a moderation command so that its echo from the own user is not shown.
    boolean suppressOwnMessage = false;
    /**
     * Last source passed to setChannel, reused when the host resumes and connect runs again.
     */
    String source = null;
    // Text positions of image placeholders, mentions and links in the message being built.
    private HashMap imagePositions = new HashMap();
    /**
     * Keys are the index of the "@" that starts a highlighted mention; values are the mention
     * tokens.
     */
    private HashMap mentionPositions = new HashMap();
    /**
     * Keys are the index where a link's text starts; values are the link exactly as it appeared in
     * the message.
     */
    private HashMap urlPositions = new HashMap();
    private FrameLayout rootLayout;
    private ListView messageList;
    /**
     * Kept in a field so that the instance connect adds to the controller is the same one
     * releaseContent removes.
     */
    private ChatControllerListener chatListener = new ChatWidgetChatListener(this);
    /**
     * The login and logout listeners are added to the account manager in onActivitySet, and
     * releaseContent needs these same instances to remove them.
     */
    private AccountLoginListener loginListener = new ChatWidgetLoginListener(this);
    private AccountLogoutListener logoutListener = new ChatWidgetLogoutListener(this);
    ApiRequestListener requestListener = new ChatWidgetRequestListener(this);

    public ChatWidget(Context context) {
        super(context);
    }

    public ChatWidget(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public ChatWidget(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    /**
     * Applies the system-message color to the whole text; used for notices and for messages sent
     * in system mode.
     */
    private void styleAsSystemMessage(Spannable textToAppend, Activity activity) {
        // The color covers the whole text, from 0 to its length.
        textToAppend.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.chat_system_message)), 0, textToAppend.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Reports one moderation event with the viewer's highest role. userType stays null when
     * userInfo is unknown or has no role; a user who is both moderator and staff is reported as
     * "staff". A channel must be set, because its name, game and partner flag are read.
     */
    void trackModerationAction(String action, String label) {
        String userType = null;

        // Later checks override earlier ones, so the highest role wins.
        if (this.userInfo != null) {
            if (this.userInfo.getIsModerator()) {
                userType = "moderator";
            }
            if (this.userInfo.getIsAdministrator()) {
                userType = "administrator";
            }
            if (this.userInfo.getIsStaff()) {
                userType = "staff";
            }
            if (this.userInfo.getIsBroadcaster()) {
                userType = "broadcaster";
            }
        }

        this.analytics.trackChatModeration(action, label, this.channel.getName(), userType, this.channel.getGame(), this.channel.isPartner());
    }

    /**
     * Each badge adds two spaces, and the index of the first space is stored with the badge image
     * URL so that createChatMessage can put a one-character ImageSpan there. With an empty builder
     * and a broadcaster who is also a subscriber, the keys are 0 and 2. Null badge data adds
     * nothing. Badges follow a fixed order: broadcaster, staff, admin, moderator, turbo,
     * subscriber.
     */
    private void appendBadges(ChatBadgeData chatBadgeData, ChatTokenizedMessage message, StringBuilder stringBuilder) {
        if (chatBadgeData != null) {
            boolean higherBadgeAdded = false;

            if (message.modes.contains(ChatUserMode.TTV_CHAT_USERMODE_BROADCASTER)) {
                stringBuilder.append("  ");
                this.imagePositions.put(stringBuilder.length() - 2, chatBadgeData.broadcasterIcon.rasterImageUrl);
                higherBadgeAdded = true;
            }

            if (message.modes.contains(ChatUserMode.TTV_CHAT_USERMODE_STAFF)) {
                stringBuilder.append("  ");
                this.imagePositions.put(stringBuilder.length() - 2, chatBadgeData.staffIcon.rasterImageUrl);
                higherBadgeAdded = true;
            }

            if (message.modes.contains(ChatUserMode.TTV_CHAT_USERMODE_ADMINISTRATOR)) {
                stringBuilder.append("  ");
                this.imagePositions.put(stringBuilder.length() - 2, chatBadgeData.adminIcon.rasterImageUrl);
                higherBadgeAdded = true;
            }

            // The moderator badge is only shown when no higher badge was added.
            if (!higherBadgeAdded && message.modes.contains(ChatUserMode.TTV_CHAT_USERMODE_MODERATOR)) {
                stringBuilder.append("  ");
                this.imagePositions.put(stringBuilder.length() - 2, chatBadgeData.moderatorIcon.rasterImageUrl);
            }

            if (message.subscriptions.contains(ChatUserSubscription.TTV_CHAT_USERSUB_TURBO)) {
                stringBuilder.append("  ");
                this.imagePositions.put(stringBuilder.length() - 2, chatBadgeData.turboIcon.rasterImageUrl);
            }

            if (message.subscriptions.contains(ChatUserSubscription.TTV_CHAT_USERSUB_SUBSCRIBER)) {
                stringBuilder.append("  ");
                this.imagePositions.put(stringBuilder.length() - 2, chatBadgeData.channelSubscriberIcon.rasterImageUrl);
            }

        }
    }

    /**
     * Appends every token in order. Text is appended as it stands, an image becomes a one-space
     * placeholder, and mentions and links also record their start index for later styling. Unknown
     * token types add nothing.
     */
    private void appendTokens(ChatTokenizedMessage message, StringBuilder stringBuilder) {
        for (int i = 0; i < message.tokenList.length; ++i) {
            ChatMessageToken token = message.tokenList[i];

            switch (token.type) {
                case TTV_CHAT_MSGTOKEN_TEXT:
                    stringBuilder.append(((ChatTextMessageToken) token).text);
                    break;
                case TTV_CHAT_MSGTOKEN_URL_IMAGE:
                    ChatUrlImageMessageToken urlImageMessageToken = (ChatUrlImageMessageToken) token;
                    stringBuilder.append(" ");
                    // The single space is the placeholder that createChatMessage covers with an
                    // ImageSpan.
                    this.imagePositions.put(stringBuilder.length() - 1, urlImageMessageToken.url);
                    break;
                case TTV_CHAT_MSGTOKEN_MENTION:
                    ChatMentionToken mentionToken = (ChatMentionToken) token;
                    String userNameMention = "@" + mentionToken.userName;
                    // A mention is highlighted only for a logged-in user, and only if that user
                    // sent the message or is the one mentioned. In the first case the mentioned
                    // name is also added to the autocomplete list with the current time. The index
                    // is stored before "@" is appended, so the highlight includes the "@".
                    if (this.accountManager.isLoggedIn()) {
                        if (this.accountManager.getDisplayName().equalsIgnoreCase(message.displayName)) {
                            this.mentionPositions.put(stringBuilder.length(), mentionToken);
                            this.autoCompleteAdapter.addUser(mentionToken.userName, System.currentTimeMillis());
                        } else if (this.accountManager.getDisplayName().equalsIgnoreCase(mentionToken.userName)) {
                            this.mentionPositions.put(stringBuilder.length(), mentionToken);
                        }
                    }
                    stringBuilder.append(userNameMention);
                    break;
                case TTV_CHAT_MSGTOKEN_URL:
                    ChatUrlToken chatUrlToken = (ChatUrlToken) token;
                    // The index is taken before the link is appended, so it marks the first
                    // character of the link text.
                    this.urlPositions.put(stringBuilder.length(), chatUrlToken.url);
                    stringBuilder.append(chatUrlToken.url);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the notice and appends it under the adapter lock. With clearFirst the list is emptied
     * inside the same lock, so no other line can land between the clear and the add.
     */
    final void addSystemMessage(String line, boolean clearFirst) {
        ChatEntry entry = createSystemMessage(this, line);
        synchronized (this.chatAdapter) {
            if (clearFirst) {
                this.chatAdapter.clear();
            }
            this.chatAdapter.add(entry);
        }
    }

    /**
     * True for any controller state other than Disconnected, so a channel that is still connecting
     * counts as connected. False without a controller or a channel.
     */
    final boolean getIsConnected() {
        return this.chatConnection != null && this.channel != null && this.chatConnection.getChannelState(this.channel.getName()) != ChatConnectionState.Disconnected;
    }

    private void setupInputView() {
        this.chatInput.setTokenizer(new ChatInputTokenizer(this));
        this.chatInput.addTextChangedListener(new ChatInputTextWatcher(this));
        this.chatInput.setOnClickListener(new ChatInputClickListener(this));
        this.chatInput.setOnFocusChangeListener(new ChatInputFocusListener(this));
        this.chatInput.setOnItemClickListener(new ChatInputItemClickListener(this));
        this.chatInput.setOnKeyListener(new ChatInputKeyListener(this));
    }

    /**
     * Returns null when the widget has no activity.
     */
    public ChatEntry createSystemMessage(ChatWidget chatWidget, String text) {
        Activity activity = chatWidget.getActivity();
        ChatEntry entry = null;
        if (activity != null) {
            // Angle brackets are escaped before the text is read as markup into a spannable.
            text = text.replace("<", "&lt;").replace(">", "&gt;");
            // Html.fromHtml still decodes entities, so the escaped brackets show as "<" and ">".
            Spannable textToAppend = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(text));

            styleAsSystemMessage(textToAppend, activity);
            entry = new ChatEntry(activity, "", textToAppend);
        }
        return entry;
    }

    /**
     * Builds the display line as badges, then the name, then ": " or " ", then the tokens, and
     * adds spans over the recorded positions. Returns null when there is no activity or when the
     * message is suppressed.
     */
    public ChatEntry createChatMessage(ChatBadgeData chatBadgeData, ChatTokenizedMessage message) {
        FragmentActivity activity = (FragmentActivity) getActivity();
        ChatEntry entry = null;
        // After a moderation command, the first message from the user's own display name is
        // dropped and the flag is cleared, so exactly one message is suppressed.
        if (activity != null && this.suppressOwnMessage && message.displayName.equalsIgnoreCase(this.accountManager.getDisplayName())) {
            this.suppressOwnMessage = false;
        } else if (activity != null) {
            // The three maps are instance fields filled by appendBadges and appendTokens, so they
            // are emptied for each message; positions from two messages built at once would mix.
            this.imagePositions.clear();
            this.mentionPositions.clear();
            this.urlPositions.clear();

            StringBuilder stringBuilder = new StringBuilder();
            // System-mode messages skip the badges and the name, and the whole line takes the
            // system color instead.
            boolean systemMessage = message.modes.contains(ChatUserMode.TTV_CHAT_USERMODE_SYSTEM);

            if (!systemMessage) {
                appendBadges(chatBadgeData, message, stringBuilder);
            }

            // Example: after two badges this is 4, and the name "Bob" covers indexes 4 to 7.
            int nameStartIndex = stringBuilder.length();

            if (!systemMessage) {
                stringBuilder.append(message.displayName);

                // Action messages put only a space after the name; ordinary messages put ": ".
                if (message.action) {
                    stringBuilder.append(" ");
                } else {
                    stringBuilder.append(": ");
                }
            }

            appendTokens(message, stringBuilder);
            String sequence = stringBuilder.toString();
            Spannable textToAppend = Spannable.Factory.getInstance().newSpannable(sequence);

            if (!systemMessage) {
                textToAppend.setSpan(new ChatUserNameSpan(message.displayName, this), nameStartIndex, nameStartIndex + message.displayName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textToAppend.setSpan(new StyleSpan(Typeface.BOLD), nameStartIndex, nameStartIndex + message.displayName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                if (message.action) {
                    // For action messages the name color runs to the end of the line, so the
                    // action text takes the sender's color too. Otherwise only the name is
                    // colored.
                    textToAppend.setSpan(new ForegroundColorSpan(message.nameColorARGB), nameStartIndex, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    textToAppend.setSpan(new ForegroundColorSpan(message.nameColorARGB), nameStartIndex, nameStartIndex + message.displayName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                styleAsSystemMessage(textToAppend, activity);
            }

            // Each placeholder gets an empty ChatImageDrawable shown through an ImageSpan over its
            // single character. The image loader fills the drawable later, through a listener that
            // is also given the activity and the chat adapter.
            Iterator iterator = this.imagePositions.keySet().iterator();

            while (iterator.hasNext()) {
                Integer position = (Integer) iterator.next();
                ChatImageDrawable badgeView = new ChatImageDrawable();

                this.imageLoader.loadImage((String) this.imagePositions.get(position), this.imageOptions, new ChatImageLoadingListener(badgeView, activity, this.chatAdapter));
                textToAppend.setSpan(new ImageSpan(badgeView), position, position + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (this.mentionPositions != null) {
                iterator = this.mentionPositions.keySet().iterator();

                while (iterator.hasNext()) {
                    Integer position = (Integer) iterator.next();
                    ChatMentionToken mentionToken = (ChatMentionToken) this.mentionPositions.get(position);

                    // The length is the user name plus one, to cover the leading "@".
                    textToAppend.setSpan(new StyleSpan(Typeface.BOLD), position, position + mentionToken.userName.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textToAppend.setSpan(new ForegroundColorSpan(mentionToken.nameColorARGB), position, position + mentionToken.userName.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            if (this.urlPositions != null) {
                iterator = this.urlPositions.keySet().iterator();

                while (iterator.hasNext()) {
                    Integer position = (Integer) iterator.next();
                    String url = (String) this.urlPositions.get(position);

                    if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                        url = "http://" + url;
                    }

                    // The span length comes from the stored link, not the prefixed one, because
                    // the text holds the link as it arrived: 9 characters for "twitch.tv".
                    textToAppend.setSpan(new URLSpan(url), position, position + ((String) this.urlPositions.get(position)).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            entry = new ChatEntry(activity, message.displayName, textToAppend);
        }

        return entry;
    }

    @Override
    protected void onContentInflated() {
        // onActivitySet must have run, because the chat and autocomplete adapters it creates are
        // attached here.
        this.rootLayout = (FrameLayout) this.contentView;
        this.messageList = (ListView) this.rootLayout.findViewById(R.id.chat_message_list);
        this.messageList.setAdapter(this.chatAdapter);

        this.messageList.setOnItemClickListener(new ChatMessageClickListener(this));

        this.chatInput = (MultiAutoCompleteTextView) this.rootLayout.findViewById(R.id.chat_input);
        this.chatInput.setAdapter(this.autoCompleteAdapter);
        // With a threshold of 1, suggestions appear after the first typed character.
        this.chatInput.setThreshold(1);

        this.setupInputView();
    }

    /**
     * Does nothing without an activity or a channel. Badge data for the channel is fetched before
     * joining.
     */
    public void connect(String source) {
        Activity activity = this.getActivity();

        if (activity != null && this.channel != null) {
            String channelName = this.channel.getName();
            this.badgeData = this.chatConnection.getBadgeData(channelName);

            if (!this.chatListenerRegistered) {
                this.chatConnection.addListener(this.chatListener);
                this.chatListenerRegistered = true;
            }

            if (this.accountManager.isLoggedIn()) {
                // The user name and token are set before connect, so the controller joins as this
                // account; without a login the channel is joined anonymously.
                this.chatConnection.setUserName(this.accountManager.getUsername());
                this.chatConnection.setAccessToken(this.accountManager.getAccessToken());
                this.chatConnection.connect(channelName);
            } else {
                this.chatConnection.connectAnonymously(channelName);
            }

            // Both notices clear the list first, so lines from before the connect disappear.
            if (this.reconnecting) {
                this.addSystemMessage(activity.getString(R.string.chat_reconnecting), true);
            } else {
                this.addSystemMessage(activity.getString(R.string.chat_connecting), true);
            }
        }

    }

    /**
     * Records the new ignore state with the account manager before announcing it; nothing happens
     * once the activity is gone.
     */
    @Override
    public void onIgnoreUserSuccess(String user, boolean ignored) {
        Activity activity = this.getActivity();

        if (activity != null) {
            this.accountManager.setUserIgnored(user, ignored);
            this.addSystemMessage(ignored ? activity.getString(R.string.ignore_success) : activity.getString(R.string.unignore_success), false);
        }

    }

    /**
     * The source is stored even when the channel is unchanged. An equal channel causes no
     * disconnect and no reconnect.
     */
    public void setChannel(ChannelModel channelModel, String source) {
        this.source = source;
        if (channelModel == null) {
            // The disconnect runs before the field is cleared, because disconnectChat needs the
            // channel's name to leave it.
            this.disconnectChat();
            this.channel = null;
        } else if (!channelModel.equals(this.channel)) {
            this.disconnectChat();
            // chatAdapter is null until onActivitySet; the reset takes the same lock that
            // addSystemMessage uses.
            if (this.chatAdapter != null) {
                synchronized (this.chatAdapter) {
                    this.chatAdapter.reset();
                }
            }
            this.channel = channelModel;
            this.connect(source);
        }

    }

    /** The player's form of setChannel. */
    public void connect(ChannelModel channelModel, String source) {
        this.setChannel(channelModel, source);
    }

    /** The host hid the chat: the keyboard goes with it. */
    public void onHidden() {
        if (this.chatInput != null) {
            this.hideKeyboard();
        }
    }

    /** Leaves the channel and empties the lines and the input. */
    public void reset() {
        this.setChannel(null, null);
        if (this.chatInput != null) {
            this.chatInput.setText("");
        }
    }

    @Override
    public void onIgnoreUserError(ApiError error, boolean ignored) {
        Activity activity = this.getActivity();
        if (activity != null) {
            addSystemMessage(ignored ? activity.getString(R.string.ignore_error) : activity.getString(R.string.unignore_error), false);
        }
    }

    /**
     * Handles a choice from the user dialog. Mention edits the input. Timeout and ban send slash
     * commands to the current channel, which must be set. Ignore and unignore go through
     * ChannelLoader, which reports back to this widget.
     */
    @Override
    public void onChatUserAction(ChatUserAction action, String userName) {
        Context context = this.getContext();

        switch (action) {
            case MENTION:
                if (this.chatInput != null) {
                    // The trailing space lets the user type right after the name; the cursor is
                    // then moved to the end.
                    this.chatInput.append("@" + userName + " ");
                    this.chatInput.setSelection(this.chatInput.getText().length());
                    this.chatInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    this.analytics.trackChatUserAction("mention", userName, "overlay");
                }
                break;
            case TIMEOUT:
                // The flag is set before sending, so the echo of this command from the user's own
                // name is dropped by createChatMessage.
                this.suppressOwnMessage = true;
                this.chatConnection.sendMessage(this.channel.getName(), "/timeout " + userName);
                this.trackModerationAction("timeout", "overlay");
                break;
            case BAN:
                this.suppressOwnMessage = true;
                this.chatConnection.sendMessage(this.channel.getName(), "/ban " + userName);
                this.trackModerationAction("ban", "overlay");
                break;
            case IGNORE:
                if (context != null) {
                    // The result comes back to onIgnoreUserSuccess or onIgnoreUserError, because
                    // this widget is the listener; true ignores the user and false unignores.
                    ChannelLoader.getInstance(this.getContext()).ignoreUser(this.accountManager, this.accountManager.getUsername(), userName, true, this);
                }
                break;
            case UNIGNORE:
                if (context != null) {
                    ChannelLoader.getInstance(this.getContext()).ignoreUser(this.accountManager, this.accountManager.getUsername(), userName, false, this);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Creates everything the other methods rely on, so it must run before onContentInflated and
     * connect.
     */
    @Override
    protected void onActivitySet() {
        super.onActivitySet();
        Activity activity = this.getActivity();

        this.chatConnection = ChatController.getInstance(activity);
        this.chatAdapter = new ChatAdapter(activity);
        this.autoCompleteAdapter = new ChatAutoCompleteAdapter(activity);
        this.imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, so a badge that repeats is not downloaded
        // again.
        this.imageOptions = (new DisplayImageOptions.Builder()).cacheInMemory(true).cacheOnDisk(true).build();
        this.accountManager = AccountManager.getInstance(activity);
        this.accountManager.addListener(this.loginListener);
        this.accountManager.addListener(this.logoutListener);
        this.analytics = AnalyticsTracker.getInstance(activity, this.accountManager);
        if (this.accountManager.isLoggedIn()) {
            this.accountManager.refreshUserData(true);
        }

    }

    /**
     * Opens the dialog only for a logged-in user who tapped a name other than their own (case
     * ignored). Moderator tools are offered when the viewer holds any of the four roles; a null
     * userInfo counts as none.
     */
    public void showUserDialog(String userName) {
        Activity activity = this.getActivity();
        if (activity != null && this.accountManager.isLoggedIn() && !userName.equalsIgnoreCase(this.accountManager.getUsername())) {
            boolean moderatorOrHigher = this.userInfo != null && (this.userInfo.getIsAdministrator() || this.userInfo.getIsBroadcaster() || this.userInfo.getIsModerator() || this.userInfo.getIsStaff());
            ChatUserDialogFragment.showDialog((FragmentActivity) activity, userName, moderatorOrHigher, this);
        }
    }

    @Override
    protected void onBecameActive() {
        super.onBecameActive();
    }

    /**
     * Rejoins the remembered channel with the stored source; onHostPause leaves it, so chat is
     * live only while the host is resumed.
     */
    @Override
    public void onHostResume() {
        super.onHostResume();
        if (this.channel != null) {
            this.connect(this.source);
        }

    }

    @Override
    public void onHostPause() {
        super.onHostPause();
        this.disconnectChat();
    }

    /**
     * Detaches the account listeners, destroys the adapter, leaves the channel and then
     * unregisters the chat listener before the base class releases the content.
     */
    @Override
    protected void releaseContent() {
        this.accountManager.removeListener(this.loginListener);
        this.accountManager.removeListener(this.logoutListener);
        if (this.chatAdapter != null) {
            this.chatAdapter.destroy();
        }

        this.disconnectChat();
        if (this.chatListenerRegistered) {
            this.chatConnection.removeListener(this.chatListener);
            this.chatListenerRegistered = false;
        }

        super.releaseContent();
    }

    /**
     * Copes with a null controller, channel or adapters. It leaves the channel and empties the
     * lines and the autocomplete list, but keeps the channel field so that onHostResume can
     * rejoin.
     */
    public void disconnectChat() {
        this.reconnecting = false;
        if (this.chatConnection != null && this.channel != null) {
            this.chatConnection.disconnect(this.channel.getName());
        }

        if (this.chatAdapter != null) {
            synchronized (this.chatAdapter) {
                this.chatAdapter.reset();
            }
        }

        if (this.autoCompleteAdapter != null) {
            this.autoCompleteAdapter.clear();
        }

    }

    /**
     * Needs chatInput to be set, which onHidden checks before calling. The keyboard is hidden
     * through the input's window token, and the input then loses focus.
     */
    public void hideKeyboard() {
        Activity activity = this.getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(this.chatInput.getWindowToken(), 0);
            this.chatInput.clearFocus();
        }
    }
}
