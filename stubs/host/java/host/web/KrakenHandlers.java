// Stands in for the web API's directory, search, channel, user, video and chat endpoints
// (api.twitch.tv /kraken/... and /api/...), computed from the data file (WebData).
package host.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import host.web.WebServer.Request;
import host.web.WebServer.Response;

final class KrakenHandlers {
    static final String API = "api.twitch.tv";

    private KrakenHandlers() {
    }

    /** The user whose token the Authorization header ("OAuth <token>") carries, or null. */
    static JSONObject authUser(WebData data, Request request) {
        String header = request.header("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        return data.tokenUser(header.substring(6).trim());
    }

    static Response unauthorized() {
        return Response.error(401, "Token invalid or missing required scope");
    }

    static Response list(String key, List<?> items, Request request) throws JSONException {
        return Response.json(new JSONObject().put("_total", items.size()).put(key, WebServer.page(items, request)));
    }

    /**
     * None of these routes reads a Client-ID header, so calls without one still get answers here,
     * unlike the service, whose Kraken API rejects requests that carry no client id.
     */
    static void register(WebServer web) {
        web.route(API, "GET", "/kraken/games/top", r -> {
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject game : web.data().list("games")) {
                top.add(web.data().gameStats(game));
            }
            top.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("viewers")).reversed());
            return list("top", top, r);
        });
        web.route(API, "GET", "/kraken/games/featured", r -> {
            List<JSONObject> featured = new ArrayList<>();
            for (JSONObject game : web.data().where("games", g -> g.optBoolean("featured"))) {
                featured.add(new JSONObject().put("game", game));
            }
            return list("featured", featured, r);
        });
        web.route(API, "GET", "/kraken/streams", r -> {
            String game = r.param("game");
            List<String> channels = r.param("channel") == null ? null : Arrays.asList(r.param("channel").toLowerCase().split(","));
            return list("streams", web.data().streams(s -> (game == null || game.equalsIgnoreCase(web.data().gameOf(s)))
                    && (channels == null || channels.contains(s.optString("channel").toLowerCase()))), r);
        });
        web.route(API, "GET", "/kraken/streams/featured", r -> {
            List<JSONObject> featured = new ArrayList<>();
            for (JSONObject stream : web.data().streams(s -> s.optBoolean("featured"))) {
                featured.add(new JSONObject().put("stream", stream).put("title", stream.optJSONObject("channel").opt("status")));
            }
            return list("featured", featured, r);
        });
        web.route(API, "GET", "/kraken/streams/(?!featured$|followed$)([^/]+)", r -> {
            if (web.data().channel(r.group(1)) == null) {
                return Response.error(404, "Channel '" + r.group(1) + "' does not exist");
            }
            JSONObject stream = web.data().stream(r.group(1));
            return Response.json(new JSONObject().put("stream", stream == null ? JSONObject.NULL : web.data().streamJson(stream)));
        });
        web.route(API, "GET", "/kraken/search/channels", r -> {
            String query = r.param("query") == null ? "" : r.param("query");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject channel : web.data().where("channels", c -> WebServer.matches(c.optString("name"), query)
                    || WebServer.matches(c.optString("display_name", null), query))) {
                found.add(web.data().channelJson(channel));
            }
            return list("channels", found, r);
        });
        web.route(API, "GET", "/kraken/search/streams", r -> {
            String query = r.param("query") == null ? "" : r.param("query");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject stream : web.data().streams(s -> true)) {
                JSONObject channel = stream.optJSONObject("channel");
                if (WebServer.matches(channel.optString("name"), query) || WebServer.matches(channel.optString("display_name", null), query)
                        || WebServer.matches(channel.optString("status", null), query) || WebServer.matches(stream.optString("game", null), query)) {
                    found.add(stream);
                }
            }
            return list("streams", found, r);
        });
        web.route(API, "GET", "/kraken/search/games", r -> {
            String query = r.param("query") == null ? "" : r.param("query");
            List<JSONObject> games = web.data().where("games", g -> WebServer.matches(g.optString("name"), query));
            return Response.json(new JSONObject().put("games", new JSONArray(games)));
        });
        web.route(API, "GET", "/kraken/channels/([^/]+)", r -> {
            JSONObject channel = web.data().channel(r.group(1));
            return channel == null ? Response.error(404, "Channel '" + r.group(1) + "' does not exist")
                    : Response.json(web.data().channelJson(channel));
        });
        web.route(API, "GET", "/kraken/channels/([^/]+)/videos", r -> {
            String channel = r.group(1);
            if (web.data().channel(channel) == null) {
                return Response.error(404, "Channel '" + channel + "' does not exist");
            }
            String type = r.param("broadcast_type") == null ? "all" : r.param("broadcast_type");
            List<JSONObject> videos = new ArrayList<>();
            for (JSONObject video : web.data().where("videos", v -> channel.equalsIgnoreCase(v.optString("channel"))
                    && (type.equals("all") || type.equals(v.optString("broadcast_type", "highlight"))))) {
                videos.add(videoJson(web.data(), video));
            }
            videos.sort(Comparator.comparing((JSONObject v) -> v.optString("recorded_at")).reversed());
            return list("videos", videos, r);
        });
        web.route(API, "GET", "/kraken/videos/([^/]+)", r -> {
            JSONObject video = web.data().find("videos", "_id", r.group(1));
            return video == null ? Response.error(404, "Video does not exist") : Response.json(videoJson(web.data(), video));
        });
        web.route(API, "GET", "/kraken/users/([^/]+)", r -> {
            JSONObject user = web.data().user(r.group(1));
            return user == null ? Response.error(404, "User '" + r.group(1) + "' does not exist") : Response.json(userJson(user));
        });
        // Any stored access token is enough here, whatever scope it was issued with: the error
        // text names scope, but scope is never checked, unlike the service, which answers
        // /kraken/user only for a token that holds the user_read scope.
        web.route(API, "GET", "/kraken/user", r -> {
            JSONObject user = authUser(web.data(), r);
            return user == null ? unauthorized() : Response.json(userJson(user));
        });
        web.route(API, "GET", "/api/user", r -> {
            JSONObject user = authUser(web.data(), r);
            return user == null ? unauthorized() : Response.json(userJson(user).put("turbo", user.optString("turbo", "")));
        });
        web.route(API, "GET", "/api/channels/([^/]+)", r -> {
            JSONObject channel = web.data().channel(r.group(1));
            if (channel == null) {
                return Response.error(404, "Channel '" + r.group(1) + "' does not exist");
            }
            JSONObject meta = channel.has("private") ? new JSONObject(channel.optJSONObject("private").toString()) : new JSONObject();
            return Response.json(meta.put("name", channel.optString("name")).put("partner", channel.optBoolean("partner")));
        });
        web.route(API, "GET", "/api/channels/([^/]+)/viewer", r -> {
            JSONObject user = authUser(web.data(), r);
            JSONObject channel = web.data().channel(r.group(1));
            if (channel == null) {
                return Response.error(404, "Channel '" + r.group(1) + "' does not exist");
            }
            // A signed-out viewer has no relation to the channel: no subscription.
            JSONObject sub = null;
            for (JSONObject s : web.data().list("subscriptions")) {
                if (user != null && s.optString("user").equalsIgnoreCase(user.optString("name")) && s.optString("channel").equalsIgnoreCase(channel.optString("name"))) {
                    sub = s;
                }
            }
            return Response.json(new JSONObject().put("chansub", sub == null ? JSONObject.NULL : sub.opt("code"))
                    .put("has_ad_free_subscription", sub != null && sub.optBoolean("ad_free"))
                    .put("steam_id", user == null ? JSONObject.NULL : user.opt("steam_id")).put("use_new_rtmp_impl", true));
        });
        web.route(API, "GET", "/api/channels/([^/]+)/panels", r -> {
            JSONObject channel = web.data().channel(r.group(1));
            if (channel == null) {
                return Response.error(404, "Channel '" + r.group(1) + "' does not exist");
            }
            List<JSONObject> panels = new ArrayList<>();
            JSONArray all = channel.optJSONArray("panels") == null ? new JSONArray() : channel.optJSONArray("panels");
            for (int i = 0; i < all.length(); i++) {
                panels.add(all.optJSONObject(i));
            }
            panels.sort(Comparator.comparingInt(p -> p.optInt("display_order")));
            return Response.json(new JSONArray(panels));
        });
        web.route(API, "GET", "/api/channels/([^/]+)/chat_properties", r -> {
            JSONObject channel = web.data().channel(r.group(1));
            return channel == null ? Response.error(404, "Channel does not exist")
                    : Response.json(channel.optJSONObject("chat_properties") == null ? new JSONObject() : channel.optJSONObject("chat_properties"));
        });
        web.route(API, "GET", "/kraken/chat/([^/]+)/badges", r -> {
            JSONObject channel = web.data().channel(r.group(1));
            if (channel == null) {
                return Response.error(404, "Channel does not exist");
            }
            JSONObject badges = new JSONObject(web.data().root.optJSONObject("badges") == null ? "{}" : web.data().root.optJSONObject("badges").toString());
            if (channel.has("badges")) {
                for (String key : WebData.keys(channel.optJSONObject("badges"))) {
                    badges.put(key, channel.optJSONObject("badges").get(key));
                }
            }
            return Response.json(badges);
        });
        web.route(API, "GET", "/kraken/chat/emoticons", r -> Response.json(new JSONObject().put("emoticons", web.data().array("emoticons"))));
        web.route(API, "GET", "/api/mobile/configuration", r -> Response.json(
                web.data().root.optJSONObject("mobile_configuration") == null ? new JSONObject() : web.data().root.optJSONObject("mobile_configuration")));
    }

    static JSONObject userJson(JSONObject user) throws JSONException {
        return WebData.without(user, "password", "turbo", "steam_id");
    }

    /** A video with its channel's name and display name. */
    static JSONObject videoJson(WebData data, JSONObject video) throws JSONException {
        JSONObject json = WebData.without(video, "qualities");
        JSONObject channel = data.channel(video.optString("channel"));
        json.put("channel", channel == null ? new JSONObject().put("name", video.optString("channel"))
                : WebData.pick(channel, "name", "display_name"));
        if (!json.has("preview")) {
            json.put("preview", new JSONObject().put("medium", "https://static-cdn.jtvnw.net/v1/AUTH_system/vods/" + video.optString("_id") + "-320x180.jpg"));
        }
        return json;
    }
}
