// Stands in for the video ad server the app's ad tag names (pubads.g.doubleclick.net) and for
// the FAN ad-opportunity host (ads.example). Built from the data file's "video_ads":
//   {"id", "position": "preroll"|"midroll", "title", "duration" (s), "click_through",
//    "media": [{"type", "width", "height", "bitrate"}]}  an inline ad, or
//   {"id", "position", "wraps": "<id>"}                   a wrapper whose ad tag is that ad.
// GET /gampad/ads answers VAST 2 with the pre-roll ads, an ad-rules playlist of one <Preroll>
// URL per mid-roll ad (ad_rule=1), or the one ad ?ad=<id> names; each request's query is kept
// ("ad_requests", GET /requests lists them). Every tracking URL it hands out points at
// GET /track?ad=&event=[&via=wrapper], whose hits are kept ("ad_hits", GET /hits). FAN's
// /ad and /adcompleted hits are kept too ("fan_hits", GET /fan on ads.example).
package host.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import host.web.WebServer.Request;
import host.web.WebServer.Response;

public final class AdHandlers {
    static final String ADS = "pubads.g.doubleclick.net";
    static final String FAN = "ads.example";
    private static final String BASE = "https://" + ADS;
    private static final String[] EVENTS = {"start", "creativeView", "firstQuartile", "midpoint", "thirdQuartile", "complete", "close", "resume"};

    private AdHandlers() {
    }

    static void register(WebServer web) {
        web.route(ADS, "GET", "/gampad/ads", r -> {
            web.data().array("ad_requests").put(new JSONObject(r.query));
            String id = r.param("ad");
            if (id != null) {
                JSONObject ad = web.data().find("video_ads", "id", id);
                return ad == null ? Response.error(404, "No ad " + id) : vast(List.of(ad));
            }
            if ("1".equals(r.param("ad_rule"))) {
                StringBuilder rules = new StringBuilder("<AdRules>");
                for (JSONObject ad : web.data().where("video_ads", a -> "midroll".equals(a.optString("position")))) {
                    rules.append("<Preroll><![CDATA[").append(tag(ad.optString("id"))).append("]]></Preroll>");
                }
                return Response.text(200, "text/xml", rules.append("</AdRules>").toString());
            }
            return vast(web.data().where("video_ads", a -> "preroll".equals(a.optString("position"))));
        });
        web.route(ADS, "GET", "/track", r -> {
            JSONObject hit = new JSONObject().put("ad", r.param("ad")).put("event", r.param("event"));
            if (r.param("via") != null) {
                hit.put("via", r.param("via"));
            }
            web.data().array("ad_hits").put(hit);
            return Response.text(200, "text/plain", "");
        });
        web.route(ADS, "GET", "/hits", r -> Response.json(web.data().array("ad_hits")));
        web.route(ADS, "GET", "/requests", r -> Response.json(web.data().array("ad_requests")));
        web.route(FAN, "GET", "/(ad|adcompleted)", r -> {
            web.data().array("fan_hits").put(new JSONObject(r.query).put("kind", r.group(1)));
            return Response.text(200, "text/plain", "");
        });
        web.route(FAN, "GET", "/fan", r -> Response.json(web.data().array("fan_hits")));
    }

    /** Lets Robolectric's MediaPlayer play every inline ad's media files for their duration. */
    public static void registerMedia(WebData data) {
        for (JSONObject ad : data.list("video_ads")) {
            JSONArray media = ad.optJSONArray("media");
            for (int i = 0; media != null && i < media.length(); i++) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mediaUrl(ad, i)),
                        new ShadowMediaPlayer.MediaInfo(ad.optInt("duration") * 1000, 0));
            }
        }
    }

    private static String tag(String id) {
        return BASE + "/gampad/ads?ad=" + id;
    }

    private static String mediaUrl(JSONObject ad, int index) {
        return BASE + "/media/" + ad.optString("id") + "-" + index + ".mp4";
    }

    private static String track(String id, String event, boolean wrapper) {
        return "<![CDATA[" + BASE + "/track?ad=" + id + "&event=" + event + (wrapper ? "&via=wrapper" : "") + "]]>";
    }

    private static Response vast(List<JSONObject> ads) throws JSONException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\">");
        for (JSONObject ad : ads) {
            String id = ad.optString("id");
            boolean wrapper = ad.has("wraps");
            xml.append("<Ad id=\"").append(id).append("\">").append(wrapper ? "<Wrapper>" : "<InLine>")
                    .append("<AdSystem>stand-in</AdSystem>");
            if (wrapper) {
                xml.append("<VASTAdTagURI><![CDATA[").append(tag(ad.getString("wraps"))).append("]]></VASTAdTagURI>");
            } else {
                xml.append("<AdTitle>").append(ad.optString("title")).append("</AdTitle>");
            }
            xml.append("<Error>").append(track(id, "error", wrapper)).append("</Error>")
                    .append("<Impression>").append(track(id, "impression", wrapper)).append("</Impression>")
                    .append("<Creatives><Creative><Linear>");
            if (!wrapper) {
                int seconds = ad.optInt("duration");
                xml.append(String.format("<Duration>%02d:%02d:%02d</Duration>", seconds / 3600, seconds / 60 % 60, seconds % 60));
            }
            xml.append("<TrackingEvents>");
            for (String event : EVENTS) {
                xml.append("<Tracking event=\"").append(event).append("\">").append(track(id, event, wrapper)).append("</Tracking>");
            }
            xml.append("</TrackingEvents><VideoClicks>");
            if (ad.has("click_through")) {
                xml.append("<ClickThrough><![CDATA[").append(ad.getString("click_through")).append("]]></ClickThrough>");
            }
            xml.append("<ClickTracking>").append(track(id, "click", wrapper)).append("</ClickTracking></VideoClicks>");
            JSONArray media = ad.optJSONArray("media");
            if (media != null) {
                xml.append("<MediaFiles>");
                for (int i = 0; i < media.length(); i++) {
                    JSONObject file = media.getJSONObject(i);
                    xml.append("<MediaFile delivery=\"progressive\" type=\"").append(file.optString("type", "video/mp4"))
                            .append("\" width=\"").append(file.optInt("width")).append("\" height=\"").append(file.optInt("height"))
                            .append("\" bitrate=\"").append(file.optInt("bitrate")).append("\"><![CDATA[")
                            .append(mediaUrl(ad, i)).append("]]></MediaFile>");
                }
                xml.append("</MediaFiles>");
            }
            xml.append("</Linear></Creative></Creatives>").append(wrapper ? "</Wrapper>" : "</InLine>").append("</Ad>");
        }
        return Response.text(200, "text/xml", xml.append("</VAST>").toString());
    }
}
