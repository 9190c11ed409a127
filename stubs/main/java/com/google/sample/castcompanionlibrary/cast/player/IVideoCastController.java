// Stands in for the cast companion library's cast controller interface: the screen that hosts
// the cast control fragment implements it and is told the remote player's state. a(boolean),
// c(int) and c(boolean) keep their obfuscated names.
package com.google.sample.castcompanionlibrary.cast.player;

import android.graphics.Bitmap;

public interface IVideoCastController {
    /** Close the controller's screen. */
    void closeActivity();

    /** The remote player's state (MediaStatus.PLAYER_STATE_*). */
    void setPlaybackStatus(int playerState);

    /** Position and duration in milliseconds. */
    void updateSeekbar(int position, int duration);

    void setImage(Bitmap image);

    /** The media's title. */
    void setLine1(String title);

    void a(boolean closeActivity);

    void setStreamType(int streamType);

    /** The media's subtitle. */
    void setLine2(String subtitle);

    void showLoading(boolean loading);

    void c(int volume);

    void c(boolean muted);
}
