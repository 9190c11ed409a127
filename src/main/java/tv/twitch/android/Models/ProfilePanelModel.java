/*
 * Reads a profile panel's display order, kind, HTML description and nested data object from JSON,
 * wrapping the nested object in a ProfilePanelDataModel.
 */
package tv.twitch.android.Models;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;

public class ProfilePanelModel {

    public ProfilePanelModel() {}

    public ProfilePanelModel(JSONObject jsonObject) {
        // optInt yields 0 when display_order is missing or not numeric.
        this.displayOrder = jsonObject.optInt("display_order");
        this.kind = JsonUtils.getStringOrNull(jsonObject, "kind");
        this.htmlDescription = JsonUtils.getStringOrNull(jsonObject, "html_description");
        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
        // data stays null when the key is absent or is not an object.
        if(dataJsonObject != null) {
            this.data = new ProfilePanelDataModel(dataJsonObject);
        }
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public ProfilePanelDataModel getData() {
        return data;
    }

    private int displayOrder;
    private String kind;
    private String htmlDescription;
    private ProfilePanelDataModel data;
}
