package tv.twitch.android.api;

import java.util.List;

/** The muted parts (MutedSegmentModel) of a video. */
public interface MutedSegmentsListener {
    void onMutedSegmentsLoaded(List segments);

    void onRequestFailed(ApiError error);
}
