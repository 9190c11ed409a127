// Stands in for the cast companion library's cast consumer (obfuscated name a.c): callbacks of a
// cast session; a subclass overrides those it needs.
package com.google.sample.castcompanionlibrary.cast.a;

public abstract class c {
    /** A cast device was chosen and the session is up. */
    public void onConnected() {
    }

    /** The session ended (the user left the cast or the device went away). */
    public void onDisconnected() {
    }
}
