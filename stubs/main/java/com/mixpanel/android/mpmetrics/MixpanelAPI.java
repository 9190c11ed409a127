// Stands in for the Mixpanel analytics library (com.mixpanel.android.mpmetrics.MixpanelAPI): the
// members the app calls, keeping the events it is given in memory until a flush. The app also
// sends each event itself to the track host, which the stand-in web server records.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private String distinctId;
    private JSONObject superProperties = new JSONObject();
    private final List<JSONObject> queue = new ArrayList<>();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    /** Identifies the events that follow. */
    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    /** Registers properties sent with every event. */
    public synchronized void registerSuperProperties(JSONObject superProperties) {
        this.superProperties = superProperties;
    }

    public synchronized void track(String event, JSONObject properties) {
        try {
            queue.add(new JSONObject().put("event", event).put("distinct_id", distinctId)
                    .put("super", superProperties).put("properties", properties));
        } catch (org.json.JSONException e) {
            // a value JSON cannot hold: the event is dropped, as the library drops it
        }
    }

    /** Flush: hands the queued events on; here they are dropped. */
    public synchronized void flush() {
        queue.clear();
    }
}
