/*
 * Reads a chat room's settings from a JSON object. Each boolean flag defaults to false when its
 * key is missing or not a boolean, game is read with JsonUtils.getStringOrNull, and the
 * chat_servers array is copied into a String array entry by entry.
 */
package tv.twitch.android.Models;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;

public class ChatPropertiesModel {
    public ChatPropertiesModel(JSONObject jsonObject) {
        this.hideChatLinks = jsonObject.optBoolean("hide_chat_links", false);
        this.devChat = jsonObject.optBoolean("devchat", false);
        this.eventChat = jsonObject.optBoolean("eventchat", false);
        this.game = JsonUtils.getStringOrNull(jsonObject, "game");
        this.requireVerifiedAccount = jsonObject.optBoolean("require_verified_account", false);
        this.subsOnly = jsonObject.optBoolean("subsonly", false);
        JSONArray chatServers = jsonObject.optJSONArray("chat_servers");
        // When the key is absent or is not an array, the chatServers field stays null.
        if(chatServers != null) {
            this.chatServers = new String[chatServers.length()];
            for(int i = 0; i < this.chatServers.length; i++) {
                this.chatServers[i] = chatServers.optString(i);
            }
        }
    }

    public boolean getEventChat() {
        return this.eventChat;
    }

    public boolean getSubsOnly() {
        return this.subsOnly;
    }

    /**
     * Returns the field itself rather than a copy, so changes made by callers show up here, and it
     * is null when the JSON had no server array.
     */
    public String[] getChatServers() {
        return this.chatServers;
    }

    private String game;
    private boolean devChat;
    private boolean eventChat;
    private boolean hideChatLinks;
    private boolean requireVerifiedAccount;
    private boolean subsOnly;

    private String[] chatServers;
}
