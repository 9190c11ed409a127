// Stand-in for Crashlytics core (not served by any registry): logged exceptions go to the log
// (tag "Crashlytics") instead of a crash-report server.
package com.crashlytics.android.core;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    /** The instance started through Fabric.with, or null before that. */
    public static CrashlyticsCore getInstance() {
        return Fabric.getKit(CrashlyticsCore.class);
    }

    public void logException(Throwable throwable) {
        if (!disabled) {
            Log.e("Crashlytics", "Non-fatal exception", throwable);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
