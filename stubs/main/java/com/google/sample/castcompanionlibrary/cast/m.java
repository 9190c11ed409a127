// Stands in for the cast companion library's video cast manager under its obfuscated name (m),
// with its factory; it is VideoCastManager.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;

public class m extends VideoCastManager {
    m(Context context, String applicationId, Class<?> targetActivity, String namespace) {
        super(context, applicationId, targetActivity, namespace);
    }

    /** Makes the app's one manager (or gives the one made before). */
    public static m a(Context context, String applicationId, Class<?> targetActivity, String namespace) {
        if (!(instance instanceof m)) {
            instance = new m(context, applicationId, targetActivity, namespace);
        }
        return (m) instance;
    }
}
