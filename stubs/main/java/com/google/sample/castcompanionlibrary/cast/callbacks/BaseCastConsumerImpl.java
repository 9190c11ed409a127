// Stands in for the cast companion library's cast consumer (BaseCastConsumerImpl): callbacks of a
// cast session; a subclass overrides those it needs.
package com.google.sample.castcompanionlibrary.cast.callbacks;

public abstract class BaseCastConsumerImpl {
    /** A cast device was chosen and the session is up. */
    public void onConnected() {
    }

    /** The session ended (the user left the cast or the device went away). */
    public void onDisconnected() {
    }
}
