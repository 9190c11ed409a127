package tv.twitch.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ChatRestrictionReason {
    /**
     * Values are single bits, so reasons can be combined into a mask.
     */
    TTV_CHAT_RESTRICTION_REASON_NONE(0x00),  // No reason given for restriction.
    TTV_CHAT_RESTRICTION_REASON_ANONYMOUS(0x01),  /// Anonymous users cannot chat.
    TTV_CHAT_RESTRICTION_REASON_SUBSCRIBERS_ONLY(0x02),  /// Only subscribers can chat in the channel.
    TTV_CHAT_RESTRICTION_REASON_SLOW_MODE(0x04),  /// Slow mode is enabled.
    TTV_CHAT_RESTRICTION_REASON_TIMEOUT(0x08),  /// User is timed out in the channel.
    TTV_CHAT_RESTRICTION_REASON_BANNED(0x10);  /// User is banned from the channel.


    private static Map s_Map = new HashMap();

    // static data
    static {
        for (ChatRestrictionReason value : EnumSet.allOf(ChatRestrictionReason.class)) {
            s_Map.put(value.getValue(), value);
        }
    }

    /**
     * Maps single values only. A combined mask such as 0x06 (subscribers only plus slow mode)
     * returns null; 0 returns NONE.
     */
    public static ChatRestrictionReason lookupValue(int value) {
        return (ChatRestrictionReason) s_Map.get(value);
    }

    private ChatRestrictionReason(int value) {
        m_Value = value;
    }

    public int getValue() {
        return m_Value;
    }
    private int m_Value;
}
