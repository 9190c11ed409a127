// Stands in for the cast companion library's video cast consumer (obfuscated name a.d): session
// callbacks plus the remote player's status.
package com.google.sample.castcompanionlibrary.cast.a;

public abstract class d extends c {
    /** The device's media, player state, position or volume changed. */
    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
