// Stands in for the web API's data store: the JSON data file the stand-in web server
// (WebServer) answers from, and the state requests change (follows, blocks, tokens, codes).
// Layout of the file: stubs/host/web-data.json.
package host.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public final class WebData {
    /** Keys of a channel entry that are the server's own, not part of the channel object. */
    private static final String[] PRIVATE_KEYS = {"private", "viewers", "panels", "badges", "chat_properties", "subscribers"};

    public final JSONObject root;

    private WebData(JSONObject root) {
        this.root = root;
    }

    public static String defaultFile() {
        return System.getProperty("host.web.data", "stubs/host/web-data.json");
    }

    public static WebData load(String file) throws IOException, JSONException {
        return new WebData(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
    }

    /** The array under key, created empty when the file has none. */
    public JSONArray array(String key) {
        JSONArray array = root.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            try {
                root.put(key, array);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }

    public List<JSONObject> list(String key) {
        return where(key, item -> true);
    }

    public List<JSONObject> where(String key, Predicate<JSONObject> test) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = array(key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (test.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The first entry of key whose field equals value (ignoring case), or null. */
    public JSONObject find(String key, String field, String value) {
        List<JSONObject> found = where(key, item -> value != null && value.equalsIgnoreCase(item.optString(field, null)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the entries of key that pass the test; returns how many went. */
    public int remove(String key, Predicate<JSONObject> test) {
        JSONArray array = array(key);
        int removed = 0;
        for (int i = array.length() - 1; i >= 0; i--) {
            if (test.test(array.optJSONObject(i))) {
                array.remove(i);
                removed++;
            }
        }
        return removed;
    }

    public JSONObject channel(String name) {
        return find("channels", "name", name);
    }

    public JSONObject user(String name) {
        return find("users", "name", name);
    }

    public JSONObject game(String name) {
        return find("games", "name", name);
    }

    /** The live stream of a channel, or null when it is offline. */
    public JSONObject stream(String channel) {
        return find("streams", "channel", channel);
    }

    /** The user a token belongs to, or null. */
    public JSONObject tokenUser(String accessToken) {
        JSONObject token = find("tokens", "access_token", accessToken);
        return token == null ? null : user(token.optString("user"));
    }

    /** The channel object as the API shows it; followers are counted from the follows. */
    public JSONObject channelJson(JSONObject channel) throws JSONException {
        JSONObject json = new JSONObject(channel.toString());
        for (String key : PRIVATE_KEYS) {
            json.remove(key);
        }
        String name = channel.optString("name");
        json.put("followers", where("channel_follows", f -> name.equalsIgnoreCase(f.optString("channel"))).size());
        json.put("url", "https://www.twitch.tv/" + name);
        return json;
    }

    /** The stream object with its channel object and preview images. */
    public JSONObject streamJson(JSONObject stream) throws JSONException {
        JSONObject json = new JSONObject(stream.toString());
        json.remove("qualities");
        json.remove("featured");
        String name = stream.optString("channel");
        JSONObject channel = channel(name);
        json.put("channel", channel == null ? new JSONObject().put("name", name) : channelJson(channel));
        if (!json.has("game") && channel != null) {
            json.put("game", channel.opt("game"));
        }
        if (!json.has("preview")) {
            String base = "https://static-cdn.jtvnw.net/previews-ttv/live_user_" + name;
            json.put("preview", new JSONObject().put("small", base + "-80x45.jpg").put("medium", base + "-320x180.jpg")
                    .put("large", base + "-640x360.jpg").put("template", base + "-{width}x{height}.jpg"));
        }
        return json;
    }

    /** Live streams, most viewers first, that pass the test. */
    public List<JSONObject> streams(Predicate<JSONObject> test) throws JSONException {
        List<JSONObject> streams = where("streams", test);
        streams.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("viewers")).reversed());
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject stream : streams) {
            result.add(streamJson(stream));
        }
        return result;
    }

    /** {"game", "viewers", "channels"} of a game from its live streams. */
    public JSONObject gameStats(JSONObject game) throws JSONException {
        int viewers = 0;
        int channels = 0;
        for (JSONObject stream : list("streams")) {
            if (game.optString("name").equalsIgnoreCase(gameOf(stream))) {
                viewers += stream.optInt("viewers");
                channels++;
            }
        }
        return new JSONObject().put("game", game).put("viewers", viewers).put("channels", channels);
    }

    /** The game a stream plays: its own, or its channel's. */
    public String gameOf(JSONObject stream) {
        if (stream.has("game")) {
            return stream.optString("game");
        }
        JSONObject channel = channel(stream.optString("channel"));
        return channel == null ? null : channel.optString("game", null);
    }

    /** A copy of object with only the given keys. */
    public static JSONObject pick(JSONObject object, String... keys) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : keys) {
            if (object.has(key)) {
                result.put(key, object.get(key));
            }
        }
        return result;
    }

    /** A copy of object without the given keys. */
    public static JSONObject without(JSONObject object, String... keys) throws JSONException {
        JSONObject result = new JSONObject(object.toString());
        for (String key : keys) {
            result.remove(key);
        }
        return result;
    }

    static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext();) {
            keys.add(it.next());
        }
        return keys;
    }
}
