// Stands in for the INFOnline library's event types under their public name, which Maven
// Central does not serve: the constants the app uses.
package de.infonline.lib;

public enum IOLEventType {
    VideoPlay, VideoStop
}
