// Stands in for the cast companion library's base cast manager: only its check that the cast
// services are on the device. This stand-in brings its own (CastDevice), so they always are.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;

public class BaseCastManager {
    public static boolean checkGooglePlayServices(Context context) {
        return true;
    }
}
