// Stand-in for ExoPlayer 2.8's SimpleExoPlayer: a player that renders nothing. prepare() loads the
// media source's description on a loader thread (BUFFERING), then selects tracks and turns READY;
// the position follows the clock while ready and playing, ends at the duration unless the media is
// live, and jumps on seeks. Each tick feeds the selected formats to the renderers and sends the
// cues of the selected text track that show at the position to the text outputs. Listeners hear
// state, loading, track, seek and error events on the thread that built the player.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    private static final long TICK_MS = 10;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Runnable tick = this::update;
    private final Renderer[] renderers;
    private final int[] rendererTypes;
    private final MappingTrackSelector trackSelector;
    private final DefaultLoadControl loadControl;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<TextOutput> textOutputs = new CopyOnWriteArraySet<>();
    private BaseMediaSource source;
    private TrackSelectionArray selections;
    private Format textFormat;
    private List<Cue> textCues = Collections.emptyList();
    private List<Cue> shownCues = Collections.emptyList();
    private int state = STATE_IDLE;
    private int loadGeneration;
    private boolean playWhenReady;
    private long positionMs;
    private long positionClockMs;
    private float volume = 1;
    private SurfaceView surfaceView;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, MappingTrackSelector trackSelector,
                    DefaultLoadControl loadControl) {
        this.renderers = renderersFactory.createRenderers(handler);
        this.rendererTypes = new int[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            rendererTypes[i] = renderers[i].getTrackType();
        }
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        trackSelector.init(() -> handler.post(() -> {
            if (selections != null && state != STATE_IDLE) {
                selectTracks();
            }
        }));
    }

    /**
     * resetState is ignored here, while ExoPlayer's SimpleExoPlayer drops the timeline, manifest
     * and track selections when it is true.
     */
    public void prepare(BaseMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int generation = ++loadGeneration;
        source = mediaSource;
        selections = null;
        if (resetPosition) {
            positionMs = 0;
        }
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        load(generation, () -> {
            mediaSource.load();
            handler.post(() -> {
                if (generation == loadGeneration) {
                    for (EventListener listener : listeners) {
                        listener.onLoadingChanged(false);
                    }
                    selectTracks();
                    syncPosition();
                    setState(STATE_READY);
                    update();
                }
            });
        });
    }

    private interface Load {
        void run() throws IOException;
    }

    private void load(int generation, Load load) {
        new Thread(() -> {
            try {
                load.run();
            } catch (IOException | RuntimeException e) {
                handler.post(() -> {
                    if (generation == loadGeneration) {
                        fail(e instanceof IOException ? ExoPlaybackException.createForSource((IOException) e)
                                : ExoPlaybackException.createForUnexpected((RuntimeException) e));
                    }
                });
            }
        }, "ExoPlayerImplInternal:Loader").start();
    }

    private void selectTracks() {
        selections = trackSelector.selectTracks(rendererTypes, source.trackGroups);
        for (EventListener listener : listeners) {
            listener.onTracksChanged(source.trackGroups, selections);
        }
        Format text = selectedFormat(C.TRACK_TYPE_TEXT);
        if (text != textFormat) {
            textFormat = text;
            textCues = Collections.emptyList();
            if (text != null && text.id != null) {
                final BaseMediaSource textSource = source;
                final int generation = loadGeneration;
                load(generation, () -> {
                    List<Cue> cues = textSource.loadCues(text);
                    handler.post(() -> {
                        if (generation == loadGeneration && textFormat == text) {
                            textCues = cues;
                            update();
                        }
                    });
                });
            }
        }
        update();
    }

    private Format selectedFormat(int trackType) {
        for (int i = 0; selections != null && i < renderers.length; i++) {
            if (rendererTypes[i] == trackType && selections.get(i) != null) {
                return selections.get(i);
            }
        }
        return null;
    }

    private void update() {
        handler.removeCallbacks(tick);
        if (state != STATE_READY) {
            return;
        }
        long position = getCurrentPosition();
        try {
            for (int i = 0; i < renderers.length; i++) {
                if (selections != null && selections.get(i) != null) {
                    // Renderers get only the selected format and the position in microseconds each
                    // tick, where ExoPlayer's renderers read samples from the media and decode
                    // them.
                    renderers[i].render(selections.get(i), position * 1000);
                }
            }
        } catch (ExoPlaybackException e) {
            fail(e);
            return;
        }
        List<Cue> cues = new ArrayList<>();
        for (Cue cue : textFormat == null ? Collections.<Cue>emptyList() : textCues) {
            if (cue.startTimeMs <= position && position < cue.endTimeMs) {
                cues.add(cue);
            }
        }
        if (!cues.equals(shownCues)) {
            shownCues = cues;
            for (TextOutput output : textOutputs) {
                output.onCues(cues);
            }
        }
        if (!source.isDynamic && source.durationMs != C.TIME_UNSET && position >= source.durationMs) {
            syncPosition();
            setState(STATE_ENDED);
        } else if (playWhenReady) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void syncPosition() {
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void fail(ExoPlaybackException error) {
        stopInternal();
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void stopInternal() {
        syncPosition();
        loadGeneration++;
        handler.removeCallbacks(tick);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    /**
     * Only stores the view, while ExoPlayer's player hands its surface to the video renderers and
     * follows the surface's lifecycle; nothing is drawn here.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            syncPosition();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
            update();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        long duration = getDuration();
        this.positionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        positionClockMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        }
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
        update();
    }

    @Override
    public void stop() {
        stopInternal();
        setState(STATE_IDLE);
    }

    public void release() {
        stopInternal();
        listeners.clear();
        textOutputs.clear();
        state = STATE_IDLE;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            // The position comes from the wall clock since positionClockMs, not from a renderer
            // clock as in ExoPlayer: 2000 ms stored plus 500 ms elapsed gives 2500, capped at the
            // duration unless the media is live.
            position += SystemClock.elapsedRealtime() - positionClockMs;
        }
        long duration = getDuration();
        return duration == C.TIME_UNSET || source.isDynamic ? position : Math.min(position, duration);
    }

    public long getBufferedPosition() {
        // The buffered position is made up as the current position plus maxBufferMs once ready,
        // where ExoPlayer reports how far media has actually been loaded.
        long buffered = getCurrentPosition() + (state == STATE_READY ? loadControl.maxBufferMs : 0);
        long duration = getDuration();
        return duration == C.TIME_UNSET || source.isDynamic ? buffered : Math.min(buffered, duration);
    }

    @Override
    public long getDuration() {
        return source == null || selections == null ? C.TIME_UNSET : source.durationMs;
    }

    public boolean isCurrentWindowDynamic() {
        return source != null && source.isDynamic;
    }

    public Format getVideoFormat() {
        return selectedFormat(C.TRACK_TYPE_VIDEO);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Only stored, while ExoPlayer passes the volume to its audio renderers; no audio is played
     * here.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public int getRendererCount() {
        return renderers.length;
    }

    @Override
    public int getRendererType(int index) {
        return rendererTypes[index];
    }
}
