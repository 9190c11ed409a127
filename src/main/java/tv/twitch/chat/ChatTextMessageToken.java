package tv.twitch.chat;

public class ChatTextMessageToken extends ChatMessageToken {
    public String text = null;  /// The text of this token.

    public ChatTextMessageToken() {
        type = ChatMessageTokenType.TTV_CHAT_MSGTOKEN_TEXT;
    }
}
