// Stands in for the cast companion library's video cast consumer (VideoCastConsumerImpl): session
// callbacks plus the remote player's status.
package com.google.sample.castcompanionlibrary.cast.callbacks;

public abstract class VideoCastConsumerImpl extends BaseCastConsumerImpl {
    /** The device's media, player state, position or volume changed. */
    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
