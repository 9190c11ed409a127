/*
 * Counts, describes and selects tracks for the first renderer of a given type through ExoPlayer's
 * DefaultTrackSelector. Tracks are numbered with one flat index across all groups, counting only
 * tracks that CYITrackSelectionCheck accepts; getTrackCount, getLanguage and selectTrackGeneral
 * walk groups and tracks in the same order, so they agree on that numbering. A successful
 * selection installs a selection override and records the index per renderer type in a static map,
 * which getActiveTrack reads and resetCurrentlySelectedTrackList sets to zero. Until the selector
 * has mapped track info, counts are 0 and selection fails.
 */
package tv.milevex.youiengine.player;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.HashMap;

public final class CYIExoPlayerUtils {
    /**
     * One static map shared by every player in the process, keyed by renderer type constants.
     */
    private static HashMap<Integer, Integer> currentlySelectedTracks = new HashMap<>();

    public static class CYITrackSelectionCheck {
        boolean forced;
        String language;

        CYITrackSelectionCheck(boolean forced, String language) {
            this.forced = forced;
            this.language = language;
        }

        /**
         * An empty stored language accepts every track; otherwise the track's language must equal
         * it exactly, so a track with a null or empty language is rejected.
         */
        boolean IsCorrectLanguage(int indexInGroup, TrackGroup trackGroup) {
            // Ensure language was stored
            if (language.isEmpty()) {
                return true;
            }

            // Check language against the stored string
            String trackLanguage = trackGroup.getFormat(indexInGroup).language;
            if (trackLanguage != null && !trackLanguage.isEmpty() && trackLanguage.equals(language)) {
                return true;
            }

            return false;
        }

        /**
         * A track is valid when the renderer reports FORMAT_HANDLED, the language matches, and its
         * forced flag equals the forced request; for example, with forced false, a handled English
         * track flagged forced is rejected.
         */
        boolean IsTrackValid(DefaultTrackSelector trackSelector, int rendererIndex, int groupIndex,
                             int indexInGroup, TrackGroup trackGroup) {
            if (trackSelector == null || trackGroup == null) {
                return false;
            }

            // Check if track is supported by the renderer
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (trackInfo == null) {
                return false;
            }

            boolean isSupported = false;
            // Any support level other than FORMAT_HANDLED counts as unsupported, so such tracks
            // never get a flat index.
            if (trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, indexInGroup) ==
                    RendererCapabilities.FORMAT_HANDLED) {
                isSupported = true;
            }

            // Check the track's selection flag against the forced request
            boolean isForcedSubtitle = (trackGroup.getFormat(indexInGroup).selectionFlags & C.SELECTION_FLAG_FORCED) != 0;
            boolean correctLanguage = IsCorrectLanguage(indexInGroup, trackGroup);

            // Create one boolean, so we can check if all conditions are met
            boolean trackValid = isSupported && correctLanguage;

            // The selection flag has to match the forced request
            if (forced) {
                if (!isForcedSubtitle) {
                    trackValid = false;
                }
            } else if (isForcedSubtitle) {
                trackValid = false;
            }

            return trackValid;
        }
    }

    // Do not allow creating this static helper class
    private CYIExoPlayerUtils() { }

    /**
     * Returns -1 for a type never recorded; after resetCurrentlySelectedTrackList it returns 0 for
     * audio, text and video even if nothing has been selected.
     */
    public static int getActiveTrack(ExoPlayer player, int rendererType) {
        if (currentlySelectedTracks.containsKey(rendererType)) {
            return currentlySelectedTracks.get(rendererType);
        }

        return -1;
    }

    public static void disableRenderer(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType) {
        disableRenderer(player, trackSelector, rendererType, true);
    }

    /**
     * A renderer type the player lacks is ignored without any error.
     */
    private static void disableRenderer(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType, boolean disabled) {

        // Make sure that our inputs are valid
        if (player == null || trackSelector == null) {
            return;
        }

        int rendererIndex = getIndexOfRenderer(player, rendererType);
        if (rendererIndex != -1) {
            trackSelector.setRendererDisabled(rendererIndex, disabled);
        }
    }

    public static void enableRenderer(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType) {
        disableRenderer(player, trackSelector, rendererType, false);
    }

    /**
     * Returns the first renderer of the type, or -1 when there is none.
     */
    public static int getIndexOfRenderer(ExoPlayer player, int rendererType) {
        // Find our target renderer
        int rendererIndex = -1;
        for (int index = 0; index < player.getRendererCount(); index++) {
            if (player.getRendererType(index) == rendererType) {
                rendererIndex = index;
                break;
            }
        }

        return rendererIndex;
    }

    /**
     * Returns "" for null inputs, missing track groups or a track index out of range, and null
     * when the matching format has no language.
     */
    public static String getLanguage(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType, int track) {
        String selectedLanguage = "";

        // Make sure that our inputs are valid
        if (player == null || trackSelector == null) {
            return selectedLanguage;
        }

        // No forced request and no language filter, so handled tracks that are not flagged forced
        // are counted.
        CYITrackSelectionCheck trackCheck = new CYITrackSelectionCheck(false, "");

        // Check that we have a valid track group
        TrackGroupArray trackGroups = getTrackGroupArray(player, trackSelector, rendererType);
        // rendererIndex is -1 only when trackGroups is null, so the loop below never sees -1.
        int rendererIndex = getIndexOfRenderer(player, rendererType);
        if (trackGroups == null) {
            return selectedLanguage;
        }

        // Loop until we find the target track. This complex loop is required to iterate our selectable
        // tracks
        int validTrackIndex = 0;
        // Example: if group 0 has two valid tracks and group 1 has an unsupported first track and
        // a valid second, flat index 2 maps to group 1, track 1.
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            if (trackGroup != null) {
                for (int indexInGroup = 0; indexInGroup < trackGroup.length; indexInGroup++) {
                    if (trackCheck.IsTrackValid(trackSelector, rendererIndex, groupIndex, indexInGroup, trackGroup)) {
                        if (track == validTrackIndex) {
                            Format format = trackGroup.getFormat(0);
                            if (format != null) {
                                return format.language;
                            }
                        }

                        validTrackIndex++;
                    }
                }
            }
        }

        return selectedLanguage;
    }

    /**
     * Counts the tracks in the same flat numbering, so valid indices for getLanguage and
     * selectTrack run from 0 to this count minus one.
     */
    public static int getTrackCount(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType) {
        int result = 0;

        // Make sure that our inputs are valid
        if (player == null || trackSelector == null) {
            return result;
        }

        CYITrackSelectionCheck trackCheck = new CYITrackSelectionCheck(false, "");

        // Check that we have a valid track group
        TrackGroupArray trackGroups = getTrackGroupArray(player, trackSelector, rendererType);
        int rendererIndex = getIndexOfRenderer(player, rendererType);
        if (trackGroups == null) {
            return result;
        }

        // Iterate over the track groups and get number of total number of tracks
        int netTrackResult = 0;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            if (trackGroup != null) {
                for (int indexInGroup = 0; indexInGroup < trackGroup.length; indexInGroup++) {
                    if (trackCheck.IsTrackValid(trackSelector, rendererIndex, groupIndex, indexInGroup, trackGroup)) {
                        netTrackResult = netTrackResult + 1;
                    }
                }
            }
        }

        result = netTrackResult;
        return result;
    }

    /**
     * Returns null when there is no renderer of the type or the selector has no mapped track info
     * yet.
     */
    public static TrackGroupArray getTrackGroupArray(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType) {

        // Make sure that our inputs are valid
        if (player == null || trackSelector == null) {
            return null;
        }

        int rendererIndex = getIndexOfRenderer(player, rendererType);
        if (rendererIndex == -1) {
            return null;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return null;
        }

        return mappedTrackInfo.getTrackGroups(rendererIndex);
    }

    /**
     * Only audio, text and video are set to 0; other keys keep their values.
     */
    public static void resetCurrentlySelectedTrackList() {
        currentlySelectedTracks.put(C.TRACK_TYPE_AUDIO, 0);
        currentlySelectedTracks.put(C.TRACK_TYPE_TEXT, 0);
        currentlySelectedTracks.put(C.TRACK_TYPE_VIDEO, 0);
    }

    /**
     * Selects the first forced track in the given language, or the first forced track of any
     * language when the language is empty.
     */
    public static boolean selectForcedTrack(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType, String language) {
        CYITrackSelectionCheck trackCheck = new CYITrackSelectionCheck(true, language);
        return selectTrackGeneral(player, trackSelector, rendererType, 0, trackCheck, null);
    }

    public static boolean selectTrack(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType, int track) {
        CYITrackSelectionCheck trackCheck = new CYITrackSelectionCheck(false, "");
        return selectTrackGeneral(player, trackSelector, rendererType, track, trackCheck, null);
    }

    /**
     * The builder is cleared and then receives a language string from the selected group's format.
     */
    public static boolean selectTrack(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType, int track,
                                      StringBuilder codec) {
        CYITrackSelectionCheck trackCheck = new CYITrackSelectionCheck(false, "");
        return selectTrackGeneral(player, trackSelector, rendererType, track, trackCheck, codec);
    }

    private static boolean selectTrackGeneral(ExoPlayer player, DefaultTrackSelector trackSelector, int rendererType, int track,
                                              CYITrackSelectionCheck trackCheck, StringBuilder outputString) {
        // Validate inputs and clear optional output string builder

        if (player == null || trackSelector == null) {
            return false;
        }

        if (outputString != null) {
            // Cleared right after the null checks, so it stays empty on every later failure path.
            outputString.setLength(0);
        }

        // Check that we have a valid track group
        TrackGroupArray trackGroups = getTrackGroupArray(player, trackSelector, rendererType);
        int rendererIndex = getIndexOfRenderer(player, rendererType);
        if (trackGroups == null) {
            return false;
        }

        // Loop until we find the target track. This complex loop is required to iterate our selectable
        // tracks
        int validTrackIndex = 0;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            if (trackGroup != null) {
                for (int indexInGroup = 0; indexInGroup < trackGroup.length; indexInGroup++) {
                    if (trackCheck.IsTrackValid(trackSelector, rendererIndex, groupIndex, indexInGroup, trackGroup)) {

                        if (track == validTrackIndex) {
                            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, indexInGroup);
                            // Installs an override for this renderer and track groups, replacing
                            // any earlier override for them.
                            trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
                            // Keyed by renderer type, as read back by getActiveTrack
                            currentlySelectedTracks.put(rendererType, track);
                            if (outputString != null) {
                                outputString.append(trackGroup.getFormat(0).language);
                            }

                            return true;
                        }

                        // Only accepted tracks advance the flat index.
                        validTrackIndex++;
                    }
                }
            }
        }

        // Reached when the track index is negative or not below the valid track count; nothing is
        // recorded.
        return false;
    }
}
