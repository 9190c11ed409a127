package tv.twitch.android.util;

import org.json.JSONObject;

public class JsonUtils {
    /** The string at attrName, or null when it is missing or JSON null. */
    public static String getString(JSONObject object, String attrName) {
        return getStringOrNull(object, attrName);
    }

    public static String getStringOrNull(JSONObject object, String attrName) {
        String val = null;

        // Checks isNull first so a JSON null or a missing key gives null rather than the string
        // "null".
        if(!object.isNull(attrName)) {
            val = object.optString(attrName, null);
        }

        return val;
    }
}
