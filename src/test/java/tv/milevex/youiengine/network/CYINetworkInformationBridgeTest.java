/*
 * Checks that CYINetworkInformationBridge answers connection queries and reports connectivity
 * changes to the NativeEngine recorder, with a CYIActivity running under Robolectric. The single
 * test goes in order. First it sets the connectivity shadow's active network and reads the
 * bridge's getters directly. Then it starts the listener before a pause and resume, so the
 * broadcast sent afterwards shows the listener still reports. After cleanup the getters still
 * answer, but a broadcast no longer reaches the engine.
 */
package tv.milevex.youiengine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.natives.NativeEngine;
import tv.milevex.youiengine.CYIActivity;

/** The network bridge reports the connection to the engine, also across pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class CYINetworkInformationBridgeTest {
    @Test
    public void reportsTheConnectionTypeAndFollowsChanges() {
        // Starts from a fresh NativeEngine recorder, so the call checks below see only what this
        // test causes.
        NativeEngine.reset();
        // Engine frame callbacks come 16 ms apart, so each idleFor(16 ms) below lets about one
        // frame run.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        ActivityController<CYIActivity> controller = Robolectric.buildActivity(CYIActivity.class).setup();
        CYIActivity activity = controller.get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        CYINetworkInformationBridge bridge = new CYINetworkInformationBridge();

        // An LTE mobile connection. The getters return ints, so they are compared with the
        // ordinals of MOBILE and MOBILE_NETWORK_TYPE_4G.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(CYINetworkInformationBridge.NetworkType.MOBILE.ordinal(), bridge._getNetworkType());
        assertEquals(CYINetworkInformationBridge.MobileNetworkType.MOBILE_NETWORK_TYPE_4G.ordinal(), bridge._getMobileNetworkType());

        // The listener is started before the activity pauses and resumes, so the broadcast below
        // only passes if the listener keeps working across that cycle.
        bridge._startNetworkStateListener();
        controller.pause().resume();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is delivered on the main looper, and idling one frame lets the bridge's
        // report reach the recorder.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // The message lists every recorded call, so a failure shows what the engine did get. An
        // Ethernet connection is expected as networkState 3 with mobile type 0.
        assertTrue(NativeEngine.calls().toString(), NativeEngine.calls().contains("networkState 3"));
        assertTrue(NativeEngine.calls().contains("mobileNetworkType 0"));

        // After cleanup, the getter still asks the system and maps a null active network to NONE.
        // The broadcast that follows must not produce a networkState 0 report.
        bridge._cleanup();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(CYINetworkInformationBridge.NetworkType.NONE.ordinal(), bridge._getNetworkType());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertFalse(NativeEngine.calls().contains("networkState 0"));
        controller.pause().stop().destroy();
    }
}
