/*
 * Listens for connectivity-change broadcasts and, on each one, reads the active network from the
 * connectivity manager and reports two values to native code: the connection type and, for mobile
 * connections, the mobile generation. Both values are the ordinals of the enums below, so their
 * order is part of the contract with native code. The flag set by _startNetworkStateListener and
 * cleared by _stopNetworkStateListener decides whether the activity's pause and resume unregister
 * and re-register the receiver. _cleanup stops listening and detaches from the activity's
 * lifecycle.
 */
package tv.milevex.youiengine.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import tv.milevex.youiengine.CYIActivity;

/**
 * @ingroup YiPlatformAPI
 * @brief Provides a bridge back and forth for CYINetworkInformation.
 */
public class CYINetworkInformationBridge
        extends BroadcastReceiver
        implements CYIActivity.LifecycleListener {
    /**
     * Required for the listener to reregister when resume
     */
    private boolean bNetworkStateListenerStarted = false;

    /**
     * Taken from the current activity in the constructor. _getMobileNetworkType reads it without a
     * null check, but only after _getNetworkType has returned MOBILE, which can only happen when
     * the manager is non-null.
     */
    private final ConnectivityManager mConnectivityManager;

    /**
     * Becomes false the first time either native call in onReceive throws an Error. From then on,
     * this instance ignores every later broadcast.
     */
    private boolean nativeMethodExists = true;

    /**
     * Used for listening to network state.
     */
    private IntentFilter mNetworkStatusIntent = null;

    /**
     * Mobile network generations
     */
    enum MobileNetworkType {
        /**
         * Ordinals are passed to native code: NOT_APPLICABLE is 0, 2G 1, 3G 2, 4G 3, UNKNOWN 4.
         * Reordering these changes the reported numbers.
         */
        MOBILE_NETWORK_TYPE_NOT_APPLICABLE,
        MOBILE_NETWORK_TYPE_2G,
        MOBILE_NETWORK_TYPE_3G,
        MOBILE_NETWORK_TYPE_4G,
        MOBILE_NETWORK_TYPE_UNKNOWN
    }

    /**
     * Network connection types
     */
    enum NetworkType {
        /**
         * Ordinals are passed to native code and also used to index values() in
         * _getMobileNetworkType: NONE is 0, WIFI 1, MOBILE 2, WIRED 3, OTHER 4.
         */
        NONE,
        WIFI,
        MOBILE,
        WIRED,
        OTHER,
    }

    private native void nativeMobileNetworkTypeEvent(int mobileNetworkType);

    private native void nativeNetworkStateEvent(int networkType);

    /**
     * Default Constructor
     */
    public CYINetworkInformationBridge() {
        mNetworkStatusIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        CYIActivity activity = CYIActivity.getCurrentActivity();
        activity.addLifecycleListener(this);

        mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void _cleanup() {
        _stopNetworkStateListener();
        CYIActivity activity = CYIActivity.getCurrentActivity();
        if (activity != null) {
            activity.removeLifecycleListener(this);
        }
    }

    int _getMobileNetworkType() {
        MobileNetworkType currentMobileNetworkType = MobileNetworkType.MOBILE_NETWORK_TYPE_NOT_APPLICABLE;

        // Converts the ordinal back to the enum. For example, an active TYPE_MOBILE_HIPRI network
        // yields 2, which is MOBILE, so the subtype is checked. A Wi-Fi network yields 1, so the
        // method returns 0 (NOT_APPLICABLE).
        if (NetworkType.values()[_getNetworkType()] == NetworkType.MOBILE) {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
                        currentMobileNetworkType = MobileNetworkType.MOBILE_NETWORK_TYPE_2G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                        currentMobileNetworkType = MobileNetworkType.MOBILE_NETWORK_TYPE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                        currentMobileNetworkType = MobileNetworkType.MOBILE_NETWORK_TYPE_4G;
                        break;
                    // Any subtype not listed above, TelephonyManager.NETWORK_TYPE_UNKNOWN
                    // included, is reported as ordinal 4.
                    default:
                        currentMobileNetworkType = MobileNetworkType.MOBILE_NETWORK_TYPE_UNKNOWN;
                }
            }
        }

        return currentMobileNetworkType.ordinal();
    }

    int _getNetworkType() {
        NetworkType currentNetType = NetworkType.NONE;

        if (mConnectivityManager != null) {
            
                NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
                // A network that is still connecting counts as connected here. Without an active
                // network, the result stays NONE (0).
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    int type = activeNetwork.getType();
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                            currentNetType = NetworkType.MOBILE;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                        // WiMAX is reported as WIFI, not as a separate type.
                        case ConnectivityManager.TYPE_WIMAX:
                            currentNetType = NetworkType.WIFI;
                            break;

                        case ConnectivityManager.TYPE_ETHERNET:
                            currentNetType = NetworkType.WIRED;
                            break;

                        // Any connectivity type not listed above, such as TYPE_BLUETOOTH or
                        // TYPE_VPN, is reported as OTHER (4).
                        default:
                            currentNetType = NetworkType.OTHER;
                            break;
                    }
                }
        }

        return currentNetType.ordinal();
    }

    /**
     * determine the cellular network support
     *
     * @return true if cellular module is supported on the device
     */
    boolean _hasCellularNetworkSupport() {

        CYIActivity activity = CYIActivity.getCurrentActivity();

        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        } else {
            // When the telephony feature is absent, a device still counts as cellular-capable if
            // the manager returns info for TYPE_MOBILE.
            return mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
        }
    }

    void _startNetworkStateListener() {
        CYIActivity activity = CYIActivity.getCurrentActivity();

        activity.registerReceiver(this, mNetworkStatusIntent);

        // Setting this flag makes onActivityPaused and onActivityResumed manage the registration
        // from now on.
        bNetworkStateListenerStarted = true;
    }

    void _stopNetworkStateListener() {
        CYIActivity activity = CYIActivity.getCurrentActivity();
        if (activity != null) {
            try {
                activity.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // nothing to do here, the receiver was not registered
            }
        }

        // Once cleared, a later activity resume does not re-register the receiver.
        bNetworkStateListenerStarted = false;
    }

    @Override

    public void onActivityPaused(CYIActivity activity) {
        // Stop receiving network events while paused; the flag stays set so the listener is restored on resume
        if(bNetworkStateListenerStarted) {
            activity.unregisterReceiver(this);
        }
    }

    @Override

    public void onActivityResumed(CYIActivity activity) {
        if (bNetworkStateListenerStarted) {
            // Re-register the receiver that was removed on pause
            _startNetworkStateListener();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (nativeMethodExists) {
            try {
                // The broadcast's intent is not read. Both values are recomputed from the current
                // active network, with the connection type sent before the mobile generation.
                nativeNetworkStateEvent(_getNetworkType());
                nativeMobileNetworkTypeEvent(_getMobileNetworkType());
            } catch (Error e) {
                nativeMethodExists = false;
            }
        }
    }
}
