// Stands in for the cast companion library's mini-controller interface (IMiniController): what
// the cast manager sets on each mini controller it was given.
package com.google.sample.castcompanionlibrary.widgets;

import android.net.Uri;

public interface IMiniController {
    /** The device's player state and the reason it went idle. */
    void setPlaybackStatus(int playerState, int idleReason);

    void setIcon(Uri uri);

    void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener);

    void setStreamType(int streamType);

    void setTitle(String title);

    void setSubTitle(String subTitle);

    void setVisibility(int visibility);
}
