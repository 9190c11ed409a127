package tv.twitch.chat;

/**
 * Kinds of message tokens: plain text, an emoticon image, a mention of a user and a link.
 */
public enum ChatMessageTokenType {
    TTV_CHAT_MSGTOKEN_TEXT,
    TTV_CHAT_MSGTOKEN_URL_IMAGE,
    TTV_CHAT_MSGTOKEN_MENTION,
    TTV_CHAT_MSGTOKEN_URL
}
