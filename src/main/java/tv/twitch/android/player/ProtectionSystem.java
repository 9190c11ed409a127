package tv.twitch.android.player;

import android.media.MediaDrm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Content protection systems a master playlist can be asked for (the "cdm" parameter).
 */
public enum ProtectionSystem {
    WIDEVINE(new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL)),
    PLAYREADY(new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L));

    private final UUID uuid;

    ProtectionSystem(UUID uuid) {
        this.uuid = uuid;
    }

    /** The systems this device's MediaDrm supports, in declaration order. */
    public static List<ProtectionSystem> getSupported() {
        List<ProtectionSystem> supported = new ArrayList<ProtectionSystem>();
        for (ProtectionSystem system : values()) {
            try {
                if (MediaDrm.isCryptoSchemeSupported(system.uuid)) {
                    supported.add(system);
                }
            } catch (RuntimeException | LinkageError e) {
                // no DRM on this device
            }
        }
        return supported;
    }
}
