// Stand-in for ExoPlayer 2.8's MappingTrackSelector: maps each track group to the first renderer
// of its type, then has the subclass select one track per renderer; a change of the selection
// rules tells the player to select again.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;
    private TrackGroupArray mappedFrom;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    protected final void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /** Maps the groups (once per group array, so overrides keep naming the mapped arrays). */
    public final TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray trackGroups) {
        if (mappedFrom != trackGroups) {
            List<List<TrackGroup>> groups = new ArrayList<>();
            for (int renderer = 0; renderer < rendererTypes.length; renderer++) {
                groups.add(new ArrayList<>());
            }
            for (int group = 0; group < trackGroups.length; group++) {
                int renderer = 0;
                // The first renderer whose type matches the group's first format gets the group;
                // ExoPlayer asks each renderer's capabilities and keeps groups that no renderer
                // takes as unmapped groups rather than dropping them.
                while (renderer < rendererTypes.length
                        && rendererTypes[renderer] != trackGroups.get(group).getFormat(0).getTrackType()) {
                    renderer++;
                }
                if (renderer < rendererTypes.length) {
                    groups.get(renderer).add(trackGroups.get(group));
                }
            }
            TrackGroupArray[] mapped = new TrackGroupArray[rendererTypes.length];
            for (int renderer = 0; renderer < rendererTypes.length; renderer++) {
                mapped[renderer] = new TrackGroupArray(groups.get(renderer).toArray(new TrackGroup[0]));
            }
            currentMappedTrackInfo = new MappedTrackInfo(rendererTypes, mapped);
            mappedFrom = trackGroups;
        }
        Format[] selections = new Format[rendererTypes.length];
        for (int renderer = 0; renderer < rendererTypes.length; renderer++) {
            selections[renderer] = selectTrack(renderer, rendererTypes[renderer],
                    currentMappedTrackInfo.getTrackGroups(renderer));
        }
        return new TrackSelectionArray(selections);
    }

    protected abstract Format selectTrack(int rendererIndex, int rendererType, TrackGroupArray groups);

    public static final class MappedTrackInfo {
        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /**
         * Reports handled whenever the track type matches the renderer; ExoPlayer reports the
         * renderer's actual support for the format.
         */
        @Deprecated
        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return trackGroups[rendererIndex].get(groupIndex).getFormat(trackIndex).getTrackType()
                    == rendererTypes[rendererIndex] ? RendererCapabilities.FORMAT_HANDLED
                    : RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
        }
    }
}
