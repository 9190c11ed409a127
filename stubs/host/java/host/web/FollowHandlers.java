// Stands in for the web API's follow and block endpoints (api.twitch.tv): follows of channels
// and games and the ignore list, kept in the data file's state (WebData) and changed by requests.
package host.web;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import host.web.WebServer.Request;
import host.web.WebServer.Response;

/**
 * Registers routes on KrakenHandlers.API that read and change three WebData arrays,
 * channel_follows, game_follows and blocks, whose user and target names match case-insensitively.
 * The writing routes first ask owner, which refuses with 401 when the token names no user and 403
 * when it names someone other than the path's user. A channel follow by any method but DELETE
 * reuses an existing entry, while game follows and blocks remove matches before adding, so
 * repeated requests add no duplicates; DELETE answers 204 with an empty body. Reads join each
 * follow to its channel through followJson, marking it live when WebData holds a stream for that
 * channel.
 */
final class FollowHandlers {
    private FollowHandlers() {
    }

    static void register(WebServer web) {
        String api = KrakenHandlers.API;
        web.route(api, "GET", "/kraken/users/([^/]+)/follows/channels/([^/]+)", r -> {
            JSONObject follow = channelFollow(web.data(), r.group(1), r.group(2));
            return follow == null ? Response.error(404, r.group(1) + " is not following " + r.group(2))
                    : Response.json(followJson(web.data(), follow));
        });
        web.route(api, "*", "/kraken/users/([^/]+)/follows/channels/([^/]+)", r -> {
            Response refused = owner(web.data(), r, r.group(1));
            if (refused != null) {
                return refused;
            }
            JSONObject channel = web.data().channel(r.group(2));
            if (channel == null) {
                return Response.error(404, "Channel '" + r.group(2) + "' does not exist");
            }
            String user = r.group(1);
            if (r.method.equals("DELETE")) {
                web.data().remove("channel_follows", f -> matches(f, user, "channel", r.group(2)));
                return new Response(204, "application/json", new byte[0]);
            }
            JSONObject follow = channelFollow(web.data(), user, r.group(2));
            if (follow == null) {
                follow = new JSONObject().put("user", user).put("channel", channel.optString("name"))
                        .put("created_at", Instant.now().toString());
                web.data().array("channel_follows").put(follow);
            }
            return Response.json(followJson(web.data(), follow));
        });
        web.route(api, "GET", "/kraken/streams/followed", r -> {
            JSONObject user = KrakenHandlers.authUser(web.data(), r);
            if (user == null) {
                return KrakenHandlers.unauthorized();
            }
            List<String> followed = followedChannels(web.data(), user.optString("name"));
            return KrakenHandlers.list("streams", web.data().streams(s -> followed.contains(s.optString("channel").toLowerCase())), r);
        });
        web.route(api, "GET", "/api/users/([^/]+)/follows/channels", r -> {
            if (KrakenHandlers.authUser(web.data(), r) == null) {
                return KrakenHandlers.unauthorized();
            }
            String user = r.group(1);
            List<JSONObject> follows = new ArrayList<>();
            for (JSONObject follow : web.data().where("channel_follows", f -> user.equalsIgnoreCase(f.optString("user")))) {
                follows.add(followJson(web.data(), follow));
            }
            Comparator<JSONObject> order = "last_broadcast".equals(r.param("sortby"))
                    ? Comparator.comparing(f -> f.optJSONObject("channel").optString("updated_at", ""))
                    : Comparator.comparing(f -> f.optJSONObject("channel").optString("name"));
            follows.sort("desc".equals(r.param("direction")) ? order.reversed() : order);
            return KrakenHandlers.list("follows", follows, r);
        });
        web.route(api, "GET", "/api/users/([^/]+)/follows/games", r -> {
            List<JSONObject> games = new ArrayList<>();
            for (JSONObject follow : gameFollows(web.data(), r.group(1))) {
                JSONObject game = web.data().game(follow.optString("game"));
                if (game != null) {
                    games.add(new JSONObject().put("game", game));
                }
            }
            return KrakenHandlers.list("follows", games, r);
        });
        web.route(api, "GET", "/api/users/([^/]+)/follows/games/live", r -> {
            List<JSONObject> games = new ArrayList<>();
            for (JSONObject follow : gameFollows(web.data(), r.group(1))) {
                JSONObject game = web.data().game(follow.optString("game"));
                JSONObject stats = game == null ? null : web.data().gameStats(game);
                if (stats != null && stats.optInt("channels") > 0) {
                    games.add(stats);
                }
            }
            games.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("viewers")).reversed());
            return KrakenHandlers.list("follows", games, r);
        });
        web.route(api, "GET", "/api/users/([^/]+)/follows/games/isFollowing", r -> {
            String game = r.param("name");
            boolean following = gameFollows(web.data(), r.group(1)).stream().anyMatch(f -> f.optString("game").equalsIgnoreCase(game));
            return following ? Response.json(new JSONObject().put("name", game)) : Response.error(404, "Not following " + game);
        });
        web.route(api, "*", "/api/users/([^/]+)/follows/games/(follow|unfollow)", r -> {
            Response refused = owner(web.data(), r, r.group(1));
            if (refused != null) {
                return refused;
            }
            JSONObject game = web.data().game(r.param("name"));
            if (game == null) {
                return Response.error(404, "Game '" + r.param("name") + "' does not exist");
            }
            String user = r.group(1);
            web.data().remove("game_follows", f -> matches(f, user, "game", game.optString("name")));
            if (r.group(2).equals("follow")) {
                web.data().array("game_follows").put(new JSONObject().put("user", user).put("game", game.optString("name")));
            }
            return Response.json(new JSONObject().put("name", game.optString("name")));
        });
        web.route(api, "*", "/kraken/users/([^/]+)/blocks/([^/]+)", r -> {
            Response refused = owner(web.data(), r, r.group(1));
            if (refused != null) {
                return refused;
            }
            JSONObject target = web.data().user(r.group(2));
            if (target == null) {
                return Response.error(404, "User '" + r.group(2) + "' does not exist");
            }
            String user = r.group(1);
            web.data().remove("blocks", b -> matches(b, user, "target", r.group(2)));
            if (r.method.equals("DELETE")) {
                return new Response(204, "application/json", new byte[0]);
            }
            web.data().array("blocks").put(new JSONObject().put("user", user).put("target", target.optString("name")));
            return Response.json(new JSONObject().put("user", KrakenHandlers.userJson(target)));
        });
    }

    /** Null when the request's token belongs to user; else the refusal (401 or 403). */
    private static Response owner(WebData data, Request request, String user) {
        JSONObject authUser = KrakenHandlers.authUser(data, request);
        if (authUser == null) {
            return KrakenHandlers.unauthorized();
        }
        return authUser.optString("name").equalsIgnoreCase(user) ? null : Response.error(403, "Token is not " + user + "'s");
    }

    private static boolean matches(JSONObject entry, String user, String field, String value) {
        return entry.optString("user").equalsIgnoreCase(user) && entry.optString(field).equalsIgnoreCase(value);
    }

    private static JSONObject channelFollow(WebData data, String user, String channel) {
        List<JSONObject> found = data.where("channel_follows", f -> matches(f, user, "channel", channel));
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<String> followedChannels(WebData data, String user) {
        List<String> names = new ArrayList<>();
        for (JSONObject follow : data.where("channel_follows", f -> user.equalsIgnoreCase(f.optString("user")))) {
            names.add(follow.optString("channel").toLowerCase());
        }
        return names;
    }

    private static List<JSONObject> gameFollows(WebData data, String user) {
        return data.where("game_follows", f -> user.equalsIgnoreCase(f.optString("user")));
    }

    /** {"created_at", "live", "channel"} of a follow. */
    private static JSONObject followJson(WebData data, JSONObject follow) throws JSONException {
        JSONObject channel = data.channel(follow.optString("channel"));
        return new JSONObject().put("created_at", follow.optString("created_at", ""))
                .put("_id", channel == null ? 0 : channel.optLong("_id"))
                .put("live", data.stream(follow.optString("channel")) != null)
                .put("channel", channel == null ? new JSONObject() : data.channelJson(channel));
    }
}
