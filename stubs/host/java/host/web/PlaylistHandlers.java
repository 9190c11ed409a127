// Stands in for the video access endpoints: access tokens of streams and videos (api.twitch.tv
// /api/channels/<name>/access_token, /api/vods/<id>/access_token) and the master and media
// playlists they open on usher.ttvnw.net, built from the qualities in the data file (WebData).
package host.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;

import host.web.WebServer.Request;
import host.web.WebServer.Response;

final class PlaylistHandlers {
    static final String USHER = "usher.ttvnw.net";
    private static final String SECRET = "stand-in-usher";
    private static final String M3U8 = "application/vnd.apple.mpegurl";

    private PlaylistHandlers() {
    }

    static void register(WebServer web) {
        web.route(KrakenHandlers.API, "GET", "/api/channels/([^/]+)/access_token", r -> {
            JSONObject channel = web.data().channel(r.group(1));
            if (channel == null) {
                return Response.error(404, "Channel '" + r.group(1) + "' does not exist");
            }
            JSONObject user = KrakenHandlers.authUser(web.data(), r);
            return token(new JSONObject().put("channel", channel.optString("name")).put("user_id", user == null ? JSONObject.NULL : user.opt("_id")));
        });
        web.route(KrakenHandlers.API, "GET", "/api/vods/([^/]+)/access_token", r -> {
            JSONObject video = web.data().find("videos", "_id", "v" + r.group(1));
            return video == null ? Response.error(404, "Video does not exist") : token(new JSONObject().put("vod_id", r.group(1)));
        });
        web.route(USHER, "GET", "/api/channel/hls/([^/]+)\\.m3u8", r -> {
            JSONObject token = verified(r, "token", "sig");
            if (token == null || !r.group(1).equalsIgnoreCase(token.optString("channel"))) {
                return Response.error(403, "Invalid token or signature");
            }
            JSONObject stream = web.data().stream(r.group(1));
            return stream == null ? Response.error(404, "Channel is offline")
                    : master(r, stream.optJSONArray("qualities"), "https://" + USHER + "/hls/live/" + r.group(1).toLowerCase());
        });
        web.route(USHER, "GET", "/vod/([^/]+)\\.m3u8", r -> {
            JSONObject token = verified(r, "nauth", "nauthsig");
            if (token == null || !r.group(1).equals(token.optString("vod_id"))) {
                return Response.error(403, "Invalid token or signature");
            }
            JSONObject video = web.data().find("videos", "_id", "v" + r.group(1));
            return video == null ? Response.error(404, "Video does not exist")
                    : master(r, video.optJSONArray("qualities"), "https://" + USHER + "/hls/vod/" + r.group(1));
        });
        web.route(USHER, "GET", "/hls/(live|vod)/([^/]+)/([^/]+)/index\\.m3u8", r -> {
            // Every media playlist has the same three two-second segments from sequence 0, so a
            // live playlist never moves forward, unlike the service, whose live playlists slide on
            // as new segments arrive; only a VOD playlist is closed with EXT-X-ENDLIST.
            StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) {
                media.append("#EXTINF:2.000,\n").append(i).append(".ts\n");
            }
            if (r.group(1).equals("vod")) {
                media.append("#EXT-X-ENDLIST\n");
            }
            return Response.text(200, M3U8, media.toString());
        });
    }

    /** {"token": the JSON text, "sig": its signature}. */
    private static Response token(JSONObject token) throws Exception {
        String text = token.put("expires", Instant.now().getEpochSecond() + 3600).toString();
        return Response.json(new JSONObject().put("token", text).put("sig", sign(text)));
    }

    /** The token of the request when its signature is right and it has not expired, else null. */
    private static JSONObject verified(Request request, String tokenName, String sigName) throws Exception {
        String text = request.param(tokenName);
        if (text == null || !sign(text).equals(request.param(sigName))) {
            return null;
        }
        JSONObject token = new JSONObject(text);
        return token.optLong("expires") < Instant.now().getEpochSecond() ? null : token;
    }

    private static String sign(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((SECRET + text).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * A master playlist with one #EXT-X-MEDIA and #EXT-X-STREAM-INF per quality ({"name", "group",
     * "bandwidth", "resolution"}), best first; audio only comes when allow_audio_only=true asks.
     */
    private static Response master(Request request, JSONArray qualities, String base) throws JSONException {
        if (qualities == null) {
            qualities = new JSONArray("[{\"name\":\"Source\",\"group\":\"chunked\",\"bandwidth\":3500000,\"resolution\":\"1280x720\"},"
                    + "{\"name\":\"Low\",\"group\":\"low\",\"bandwidth\":600000,\"resolution\":\"640x360\"},"
                    + "{\"name\":\"Audio Only\",\"group\":\"audio_only\",\"bandwidth\":160000}]");
        }
        boolean audio = "true".equals(request.param("allow_audio_only"));
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TWITCH-INFO:NODE=\"stand-in\",CLUSTER=\"local\",SERVER-TIME=\""
                + Instant.now().getEpochSecond() + "\"\n");
        for (int i = 0; i < qualities.length(); i++) {
            JSONObject quality = qualities.optJSONObject(i);
            String group = quality.optString("group");
            if (group.equals("audio_only") && !audio) {
                continue;
            }
            m3u8.append("#EXT-X-MEDIA:TYPE=VIDEO,GROUP-ID=\"").append(group).append("\",NAME=\"").append(quality.optString("name"))
                    .append("\",AUTOSELECT=YES,DEFAULT=").append(i == 0 ? "YES" : "NO").append('\n');
            m3u8.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=").append(quality.optInt("bandwidth"));
            if (quality.has("resolution")) {
                m3u8.append(",RESOLUTION=").append(quality.optString("resolution"));
            }
            m3u8.append(",VIDEO=\"").append(group).append("\"\n").append(base).append('/').append(group).append("/index.m3u8\n");
        }
        return Response.text(200, M3U8, m3u8.toString());
    }
}
