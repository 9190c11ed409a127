// Stand-in for ExoPlayer 2.8's DefaultRenderersFactory: video renderers (overridable), then one
// audio and one text renderer, none of which outputs anything.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class DefaultRenderersFactory {
    private final Context context;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    public DefaultRenderersFactory(Context context) {
        this(context, null);
    }

    @Deprecated
    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.context = context;
        this.drmSessionManager = drmSessionManager;
    }

    Renderer[] createRenderers(Handler eventHandler) {
        ArrayList<Renderer> out = new ArrayList<>();
        // Passes a null video listener and adds audio and text renderers that only report their
        // type, where ExoPlayer's factory wires the player's listeners and builds real audio, text
        // and metadata renderers.
        buildVideoRenderers(context, drmSessionManager, 5000, eventHandler, null, 0, out);
        out.add(() -> C.TRACK_TYPE_AUDIO);
        out.add(() -> C.TRACK_TYPE_TEXT);
        return out.toArray(new Renderer[0]);
    }

    protected void buildVideoRenderers(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       long allowedVideoJoiningTimeMs, Handler eventHandler,
                                       VideoRendererEventListener eventListener, int extensionRendererMode,
                                       ArrayList<Renderer> out) {
        out.add(new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT, allowedVideoJoiningTimeMs,
                drmSessionManager, false, eventHandler, eventListener, 50));
    }
}
