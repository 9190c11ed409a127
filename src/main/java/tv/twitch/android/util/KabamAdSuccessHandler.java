/*
 * Parses the body of a Kabam ad response into a KabamAdModel, tagged with the location given at
 * construction, and passes it to the listener's onSuccess. If the body is not valid JSON, the
 * listener's onError gets JSONParseError instead.
 */
package tv.twitch.android.util;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.twitch.android.Models.KabamAdModel;
import tv.twitch.android.service.KrakenApi$ErrorType;
import tv.twitch.android.service.KrakenApi$KabamAdRequestListener;

/**
 * The Kabam ad answer: its JSON becomes the ad model, tracked under the location it was asked for.
 */
class KabamAdSuccessHandler implements Response.Listener<String> {
    private final String location;
    private final KrakenApi$KabamAdRequestListener listener;

    KabamAdSuccessHandler(String location, KrakenApi$KabamAdRequestListener listener) {
        this.location = location;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        KabamAdModel model;
        try {
            model = new KabamAdModel(new JSONObject(response), location);
        } catch (JSONException e) {
            listener.onError(KrakenApi$ErrorType.JSONParseError);
            // Returning here means each response gives the listener exactly one callback: a parse
            // failure never also reaches onSuccess.
            return;
        }
        listener.onSuccess(model);
    }
}
