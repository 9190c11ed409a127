// Stands in for the Tapstream library's entry point (com.tapstream.sdk.Tapstream), which Maven
// Central does not serve. With automatic install events on, the first start of an install sends the install
// event ("android-<app label>-install") to the attribution service (attribution.example, host
// side: stubs/host/java/host/web/AttributionHandlers.java) once, kept in the library's
// preferences; when the app is the conversion listener (com.tapstream.sdk.e), it then asks the
// service for this install's conversion and hands its JSON to the listener (none when the service
// has none).
package com.tapstream.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

public class Tapstream {
    static final String SERVICE = "https://attribution.example/";
    private static Tapstream instance;

    private Tapstream() {
    }

    /** Starts attribution for an account. */
    public static synchronized void create(Context context, String accountName, String secret, Config config) {
        if (instance == null) {
            instance = new Tapstream();
            if (config.fireAutomaticInstallEvent) {
                final Context app = context.getApplicationContext();
                final SharedPreferences prefs = app.getSharedPreferences("tapstream_sdk", Context.MODE_PRIVATE);
                if (prefs.getBoolean("install_fired", false)) {
                    return;
                }
                final String account = accountName;
                final e listener = context instanceof e ? (e) context : null;
                new Thread(new Runnable() {
                    public void run() {
                        install(app, prefs, account, listener);
                    }
                }, "tapstream").start();
            }
        }
    }

    private static void install(Context app, SharedPreferences prefs, String account, e listener) {
        try {
            String session = prefs.getString("session", null);
            if (session == null) {
                session = UUID.randomUUID().toString();
                prefs.edit().putString("session", session).commit();
            }
            String name = "android-" + app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString()
                    .toLowerCase(Locale.US).replace(' ', '-') + "-install";
            String query = "session=" + URLEncoder.encode(session, "UTF-8");
            if (request("POST", account + "/event/" + name, query) == null) {
                return;
            }
            prefs.edit().putBoolean("install_fired", true).commit();
            String conversion = listener == null ? null : request("GET", account + "/timeline?" + query, null);
            if (conversion != null) {
                listener.a(conversion);
            }
        } catch (Exception ex) {
            // The service is unreachable: the install is sent at the next start.
        }
    }

    /** The body of a successful answer, or null. */
    private static String request(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        if (connection.getResponseCode() != 200) {
            connection.disconnect();
            return null;
        }
        InputStream in = connection.getInputStream();
        try {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            in.close();
        }
    }
}
