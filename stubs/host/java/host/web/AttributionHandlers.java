// Stands in for the install-attribution service that the attribution library (Tapstream stand-in,
// stubs/main/java/com/tapstream/sdk/Tapstream.java) asks, on the host name attribution.example:
//   POST /<account>/event/<event name> (form: session) keeps the event of that install session
//        ("attribution_events");
//   GET /<account>/timeline?session=<session> answers the session's conversion: its events and the
//        campaign hits of the data's "conversions" for the account, {"account", "campaign",
//        "content", "referrer", "device_id"}; 404 when the data holds none for the account.
package host.web;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import host.web.WebServer.Response;

final class AttributionHandlers {
    static final String ATTRIBUTION = "attribution.example";

    private AttributionHandlers() {
    }

    static void register(WebServer web) {
        web.route(ATTRIBUTION, "POST", "/([^/]+)/event/([^/]+)", r -> {
            web.data().array("attribution_events").put(new JSONObject().put("account", r.group(1))
                    .put("name", r.group(2)).put("session", r.param("session")));
            return Response.json(new JSONObject());
        });
        web.route(ATTRIBUTION, "GET", "/([^/]+)/timeline", r -> {
            List<JSONObject> conversions = web.data().where("conversions", c -> c.optString("account").equals(r.group(1)));
            if (conversions.isEmpty()) {
                return Response.error(404, "No conversion");
            }
            JSONArray events = new JSONArray();
            for (JSONObject event : web.data().where("attribution_events", e -> e.optString("account").equals(r.group(1))
                    && e.optString("session").equals(r.param("session")))) {
                events.put(new JSONObject().put("session", event.optString("session")).put("meta", tracker(event.optString("name"), null)));
            }
            JSONArray hits = new JSONArray();
            for (JSONObject conversion : conversions) {
                hits.put(new JSONObject().put("meta", tracker(conversion.optString("campaign"), conversion.optString("content", null)))
                        .put("custom_parameters", WebData.pick(conversion, "referrer", "device_id")));
            }
            return Response.json(new JSONObject().put("events", events).put("hits", hits));
        });
    }

    private static JSONObject tracker(String name, String friendlyName) throws org.json.JSONException {
        return new JSONObject().put("tracker", new JSONObject().put("name", name).putOpt("friendly_name", friendlyName));
    }
}
