package tv.twitch.chat;

public class ChatUrlImageMessageToken extends  ChatMessageToken {
    public String url;     /// Url of the image for this emoticon.
    public String emoticonText; /// Text of this emoticon.
    public int emoticonId; /// Identifier of this emoticon.
    public float requestedScale; /// Scale of the image.

    public ChatUrlImageMessageToken()
    {
        // The type is set on construction so readers of a token list can tell URL images from
        // other tokens.
        type = ChatMessageTokenType.TTV_CHAT_MSGTOKEN_URL_IMAGE;
    }
}
