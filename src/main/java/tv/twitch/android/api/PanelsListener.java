package tv.twitch.android.api;

import java.util.List;

/** A channel's profile panels (ProfilePanelModel) in display order. */
public interface PanelsListener {
    void onPanelsLoaded(List panels);

    void onPanelsError(ApiError error);
}
