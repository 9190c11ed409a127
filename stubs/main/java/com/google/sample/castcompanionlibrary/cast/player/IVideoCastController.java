// Stands in for the cast companion library's cast controller interface: the screen that hosts
// the cast control fragment implements it and is told the remote player's state.
package com.google.sample.castcompanionlibrary.cast.player;

import android.graphics.Bitmap;

public interface IVideoCastController {
    /** Close the controller's screen. */
    void a();

    /** The remote player's state (MediaStatus.PLAYER_STATE_*). */
    void a(int playerState);

    /** Position and duration in milliseconds. */
    void a(int position, int duration);

    void a(Bitmap image);

    /** The media's title. */
    void a(String title);

    void a(boolean closeActivity);

    void b(int streamType);

    /** The media's subtitle. */
    void b(String subtitle);

    void b(boolean loading);

    void c(int volume);

    void c(boolean muted);
}
