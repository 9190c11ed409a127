// Stands in for the INFOnline library's event types (obfuscated name), which Maven Central does
// not serve: the constants the app uses.
package de.infonline.lib;

public enum a {
    VideoPlay, VideoStop
}
