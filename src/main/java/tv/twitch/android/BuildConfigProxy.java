/*
 * Exposes a fixed debug flag, set to false, for other code to read.
 */
package tv.twitch.android;

public final class BuildConfigProxy {
    public static final boolean DEBUG = false;
}
