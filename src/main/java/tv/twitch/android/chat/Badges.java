package tv.twitch.android.chat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A channel's chat badge images by badge name (admin, broadcaster, mod, staff, turbo,
 * subscriber), from the badges JSON where each badge is an object with an "image" URL.
 */
public class Badges {
    private final Map<String, String> images = new HashMap<String, String>();

    public Badges(JSONObject json) {
        for (Iterator<String> it = json.keys(); it.hasNext();) {
            String name = it.next();
            JSONObject badge = json.optJSONObject(name);
            if (badge != null && !badge.isNull("image")) {
                images.put(name, badge.optString("image"));
            }
        }
    }

    public String getImageUrl(String badge) {
        return images.get(badge);
    }

    public boolean isEmpty() {
        return images.isEmpty();
    }
}
