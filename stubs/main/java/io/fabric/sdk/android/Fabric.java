// Stand-in for the Fabric SDK (not served by any registry): with() keeps the kits of the last
// built instance, so they can be looked up, and logs the start.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;
    private final String appIdentifier;

    private Fabric(Kit[] kits, String appIdentifier) {
        this.kits = kits;
        this.appIdentifier = appIdentifier;
    }

    public static Fabric with(Fabric fabric) {
        singleton = fabric;
        Log.i("Fabric", "Started for " + fabric.appIdentifier + " with " + fabric.kits.length + " kits");
        return fabric;
    }

    /** The kit of the given type that the started instance holds, or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static String getAppIdentifier() {
        return singleton == null ? null : singleton.appIdentifier;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];
        private String appIdentifier;

        public Builder(Context context) {
            appIdentifier = context.getPackageName();
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, appIdentifier);
        }
    }
}
