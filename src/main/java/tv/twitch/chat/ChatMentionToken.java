package tv.twitch.chat;

public class ChatMentionToken extends  ChatMessageToken {
    public String userName = null;  /// Name of the user that was mentioned.
    /**
     * Defaults to opaque black: alpha 0xFF, red, green and blue all zero.
     */
    public int nameColorARGB = 0xFF000000; /// ARGB color value to use for drawing the user name.

    public ChatMentionToken()
    {
        type = ChatMessageTokenType.TTV_CHAT_MSGTOKEN_MENTION;
    }
}
