// Host side, not the app: the user activating the TV on the web site, as a browser would. It
// reads the device token the app keeps (LegacyAppBridge.fetchSsoToken: preferences "user",
// "device_token") and posts it with the user's login and password to the stand-in web server's
// activation page (POST https://api.twitch.tv/activate), which links the token to the user.
package host;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class TvActivation {
    private TvActivation() {
    }

    /** Activates the app's device token for the user; returns what the page answered. */
    static String activate(Context app, String login, String password) throws Exception {
        String token = app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("device_token", null);
        if (token == null) {
            return "host: the app has no device token yet (it makes one when it first asks for its sign-in)";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.twitch.tv/activate").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "login=" + URLEncoder.encode(login, StandardCharsets.UTF_8) + "&password="
                + URLEncoder.encode(password, StandardCharsets.UTF_8) + "&token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                in.transferTo(body);
            }
        }
        return "host: activation of device " + token + ": " + status + " " + body.toString(StandardCharsets.UTF_8);
    }
}
