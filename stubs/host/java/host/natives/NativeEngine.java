// Host side: stands in for the native libraries of the TV app, the UI engine named by the
// activity meta-data tv.milevex.lib_name and libtwitchapp. The Shadow* classes of this package
// are their JNI entry points (robolectric.properties lists them); each call is logged (tag
// "NativeEngine") and kept in order, so a run shows what reached the engine.
package host.natives;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class NativeEngine {
    /** Settings of libtwitchapp: the client id and SSO platform name it answers. */
    public static final String CLIENT_ID_SETTING = "twitchapp.client_id";
    public static final String SSO_PLATFORM_SETTING = "twitchapp.sso_platform";

    private static final List<String> calls = new ArrayList<>();
    /** The engine's own state: what it was restored with or last navigated to. */
    static String appState = "";
    /** The text of the engine's focused text field, as the hidden edit text reported it. */
    static String text = "";
    static int nextTextureHandle = 1;

    private NativeEngine() {
    }

    static synchronized void record(String call) {
        calls.add(call);
        Log.i("NativeEngine", call);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Forgets the calls and state of an earlier run in the same process. */
    public static synchronized void reset() {
        calls.clear();
        appState = "";
        text = "";
    }

    static String setting(String name, String fallback) {
        return System.getProperty(name, fallback);
    }
}
