// Stands in for the Tapstream library's entry point (obfuscated name), which Maven Central does
// not serve. There is no attribution service here: a started app gets no conversion.
package com.tapstream.sdk;

import android.content.Context;

public class v {
    private static v instance;

    private v() {
    }

    /** Starts attribution for an account. */
    public static synchronized void a(Context context, String accountName, String secret, d config) {
        if (instance == null) {
            instance = new v();
        }
    }
}
