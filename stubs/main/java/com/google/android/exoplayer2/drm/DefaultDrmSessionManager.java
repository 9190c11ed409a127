// Stand-in for ExoPlayer 2.8's DefaultDrmSessionManager: holds the DRM set-up for the renderers;
// the player decrypts nothing, so no session is opened and no event is raised.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {
    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);

        void onDrmKeysRestored();

        void onDrmKeysRemoved();
    }

    final UUID uuid;
    final MediaDrmCallback callback;
    final HashMap<String, String> optionalKeyRequestParameters;

    @Deprecated
    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
                                    EventListener eventListener, boolean multiSession) {
        this.uuid = uuid;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
    }
}
