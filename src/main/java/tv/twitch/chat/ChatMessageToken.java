package tv.twitch.chat;

/**
 * One piece of a tokenized chat message; the type tells which subclass it is.
 */
public abstract class ChatMessageToken {
    public ChatMessageTokenType type;
}
