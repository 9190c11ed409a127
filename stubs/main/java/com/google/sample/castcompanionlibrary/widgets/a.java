// Stands in for the cast companion library's mini-controller interface (obfuscated name a): what
// the cast manager sets on each mini controller it was given.
package com.google.sample.castcompanionlibrary.widgets;

import android.net.Uri;

public interface a {
    /** The device's player state and the reason it went idle. */
    void a(int playerState, int idleReason);

    void setIcon(Uri uri);

    void setOnMiniControllerChangedListener(e listener);

    void setStreamType(int streamType);

    void setTitle(String title);

    void setSubTitle(String subTitle);

    void setVisibility(int visibility);
}
