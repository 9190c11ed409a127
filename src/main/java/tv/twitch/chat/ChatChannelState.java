/*
 * Lists the connection states of a chat channel, each tied to an integer code. Codes map back to
 * constants through a table built once when the enum class loads.
 */
package tv.twitch.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ChatChannelState {
    TTV_CHAT_CHANNEL_STATE_DISCONNECTED(0),
    TTV_CHAT_CHANNEL_STATE_CONNECTING(1),
    TTV_CHAT_CHANNEL_STATE_CONNECTED(2),
    TTV_CHAT_CHANNEL_STATE_DISCONNECTING(3);

    private static Map s_Map = new HashMap();

    // static data
    static {
        for (ChatChannelState value : EnumSet.allOf(ChatChannelState.class)) {
            s_Map.put(value.getValue(), value);
        }
    }

    /**
     * A code with no constant, such as 4, has no map entry and yields null.
     */
    public static ChatChannelState lookupValue(int value) {
        return (ChatChannelState) s_Map.get(value);
    }

    private ChatChannelState(int value) {
        m_Value = value;
    }

    public int getValue() {
        return m_Value;
    }

    private int m_Value;
}
