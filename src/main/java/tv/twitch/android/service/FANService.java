/*
 * Builds ad and ad-completed request URLs from a channel, an ad position and two token strings.
 * Each is sent as a FANRequest to a fixed host, with the outcome reported through
 * FANRequestListener.
 */
package tv.twitch.android.service;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.Random;

import tv.twitch.android.util.VideoAds.VASTAdPosition;

public class FANService {
    private static String buildQuery(String channel, VASTAdPosition position, 
            String turboToken, String chansubToken) {
        // A fresh random number from 0 to 999999998 goes into the _ parameter, so repeated calls
        // produce different URLs.
        Random random = new Random();
        return String.format("channel=%s&context=%s&" +
                "turbo_token=%s&chansub_token=%s&_=%d", 
                channel, position.toString(), turboToken, chansubToken, 
                random.nextInt(999999999));
    }
    
    private static void sendRequest(String URL, Context context, 
            FANRequestListener listener) {
        // The relative path built by the public methods is appended to a fixed https base address.
        URL = String.format("https://ads.example/%s", URL);
        
        FANRequest request = new FANRequest(context, URL, listener);
        request.send();
    }
    
    public static void requestAd(String channel, VASTAdPosition position, 
            String turboToken, String chansubToken, Context context, 
            FANRequestListener listener) {
        String URL = String.format("ad?%s", buildQuery(channel, position, 
                turboToken, chansubToken));
        
        sendRequest(URL, context, listener);
    }
    
    public static void reportAdCompleted(String channel, VASTAdPosition position, 
            String turboToken, String chansubToken, Context context, 
            FANRequestListener listener) {
        String URL = String.format("adcompleted?%s", buildQuery(channel, position, 
                turboToken, chansubToken));
        
        sendRequest(URL, context, listener);
    }

    public interface FANRequestListener {
        void onSuccess();
        void onError(VolleyError error);
    }
}
