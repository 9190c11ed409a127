/*
 * Holds a profile panel's title, link and image, each read with JsonUtils.getStringOrNull, while
 * the no-argument constructor leaves all three null.
 */
package tv.twitch.android.Models;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;

public class ProfilePanelDataModel {

    public ProfilePanelDataModel() {}

    public ProfilePanelDataModel(JSONObject jsonObject) {
        this.title = JsonUtils.getStringOrNull(jsonObject, "title");
        this.link = JsonUtils.getStringOrNull(jsonObject, "link");
        this.image = JsonUtils.getStringOrNull(jsonObject, "image");
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    private String title;
    private String link;
    private  String image;
}
