// Stand-in for ExoPlayer 2.8's MediaCodecVideoRenderer: takes the selected format and releases
// one output buffer per frame due at the format's frame rate; no codec runs and nothing is drawn.
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.Util;

/**
 * Unlike ExoPlayer's renderer, which decodes through MediaCodec, this stub ignores every
 * constructor argument. It calls the output-buffer hooks with a null codec and index 0, once per
 * frame due at the format's rate, or at 30 when the rate is unknown.
 */
public class MediaCodecVideoRenderer implements Renderer {
    private Format format;
    private long frame = -1;

    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector) {
        this(context, mediaCodecSelector, 0, null, false, null, null, -1);
    }

    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
    }

    @Override
    public final int getTrackType() {
        return C.TRACK_TYPE_VIDEO;
    }

    @Override
    public final void render(Format format, long positionUs) throws ExoPlaybackException {
        if (format != this.format) {
            this.format = format;
            onInputFormatChanged(format);
        }
        float fps = format.frameRate > 0 ? format.frameRate : 30;
        long due = (long) (positionUs * fps / 1000000);
        if (due < frame || due > frame + fps) {
            frame = due - 1; // a seek: continue from the new position
        }
        for (; frame < due; frame++) {
            if (Util.SDK_INT >= 21) {
                renderOutputBufferV21(null, 0, positionUs, System.nanoTime());
            } else {
                renderOutputBuffer(null, 0, positionUs);
            }
        }
    }

    protected void onInputFormatChanged(Format format) throws ExoPlaybackException {
    }

    protected void renderOutputBuffer(MediaCodec codec, int index, long presentationTimeUs) {
    }

    protected void renderOutputBufferV21(MediaCodec codec, int index, long presentationTimeUs, long releaseTimeNs) {
    }
}
