// Stands in for the analytics track host (api.mixpanel.com, the app's api_track_host setting):
// GET /track/?data=<base64 JSON event> keeps the event in the data's state ("track_events") and
// answers 1 as the service does (0 for data it cannot read); GET /events lists the kept events.
package host.web;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import host.web.WebServer.Response;

final class TrackHandlers {
    static final String TRACK = "api.mixpanel.com";

    private TrackHandlers() {
    }

    static void register(WebServer web) {
        web.route(TRACK, "GET", "/track/?", r -> {
            JSONObject event;
            try {
                event = new JSONObject(new String(Base64.getDecoder().decode(r.param("data")), StandardCharsets.UTF_8));
            } catch (RuntimeException | org.json.JSONException e) {
                return Response.text(200, "text/plain", "0");
            }
            web.data().array("track_events").put(event);
            return Response.text(200, "text/plain", "1");
        });
        web.route(TRACK, "GET", "/events", r -> Response.json(web.data().array("track_events")));
    }
}
