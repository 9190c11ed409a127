// Stand-in for ExoPlayer 2.8's DefaultTrackSelector. Per renderer: nothing when disabled; the
// override's track when one is set for the mapped groups; else video: the highest bitrate within
// the maximum (the lowest if none fits), audio: the default-flagged track or the first, text: the
// first default-flagged track (a forced one only by override).
package com.google.android.exoplayer2.trackselection;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new Parameters(Integer.MAX_VALUE);
    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();
    private final SparseArray<Pair<TrackGroupArray, SelectionOverride>> overrides = new SparseArray<>();

    /**
     * The factory is ignored and one format is chosen per renderer; ExoPlayer's selector builds
     * adaptive selections from it.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        invalidate();
    }

    @Deprecated
    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (rendererDisabledFlags.get(rendererIndex) != disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            invalidate();
        }
    }

    @Deprecated
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(rendererIndex, Pair.create(groups, override));
        invalidate();
    }

    @Override
    protected Format selectTrack(int rendererIndex, int rendererType, TrackGroupArray groups) {
        if (rendererDisabledFlags.get(rendererIndex)) {
            return null;
        }
        Pair<TrackGroupArray, SelectionOverride> override = overrides.get(rendererIndex);
        if (override != null && override.first == groups) {
            // Only the override's first track is used; ExoPlayer hands all of its tracks to the
            // selection.
            return groups.get(override.second.groupIndex).getFormat(override.second.tracks[0]);
        }
        Format selected = null;
        for (int group = 0; group < groups.length; group++) {
            for (int track = 0; track < groups.get(group).length; track++) {
                Format f = groups.get(group).getFormat(track);
                if (isBetter(rendererType, f, selected)) {
                    selected = f;
                }
            }
        }
        return selected;
    }

    private boolean isBetter(int rendererType, Format f, Format selected) {
        if (selected == null) {
            return rendererType != C.TRACK_TYPE_TEXT || (f.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
        } else if (rendererType == C.TRACK_TYPE_VIDEO) {
            boolean fits = f.bitrate <= parameters.maxVideoBitrate;
            boolean selectedFits = selected.bitrate <= parameters.maxVideoBitrate;
            return fits != selectedFits ? fits : fits ? f.bitrate > selected.bitrate : f.bitrate < selected.bitrate;
        }
        return rendererType == C.TRACK_TYPE_AUDIO
                && (f.selectionFlags & C.SELECTION_FLAG_DEFAULT) > (selected.selectionFlags & C.SELECTION_FLAG_DEFAULT);
    }

    /**
     * Holds only the video bitrate limit; ExoPlayer's Parameters also cover languages, video sizes
     * and more.
     */
    public static final class Parameters {
        public final int maxVideoBitrate;

        Parameters(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(maxVideoBitrate);
        }
    }

    public static final class ParametersBuilder {
        private int maxVideoBitrate;

        ParametersBuilder(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public Parameters build() {
            return new Parameters(maxVideoBitrate);
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
