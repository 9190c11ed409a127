package tv.twitch.chat;

import java.util.HashSet;

public class ChatTokenizedMessage {
    public String displayName; ///< Display name of the user that sent the message.
    /**
     * For example, 0xFF00FF00 is fully opaque green.
     */
    public int nameColorARGB; ///< ARGB color value of the user's display name. Alpha is in the highest 8 bits.
    public boolean action; ///< True if the message was sent via /me.
    /**
     * Both sets start empty rather than null.
     */
    public HashSet modes = new HashSet(); ///< Moderation modes that the sending user has.
    public HashSet subscriptions = new HashSet(); ///< Subscription modes that the sending user has.
    public ChatMessageToken[] tokenList;    ///< List of message tokens in this message.
}
