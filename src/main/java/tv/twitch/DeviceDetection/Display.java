/*
 * Reads the screen size in pixels from the context's display metrics and sorts it into a shape.
 * getOrientation builds on getResolution by comparing the two sides.
 */
package tv.twitch.DeviceDetection;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size and orientation of the screen, in pixels.
 */
public class Display {
    public enum Orientation {
        Portrait, Landscape, Square
    }

    public static class Resolution {
        public final int width;
        public final int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Resolution getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Resolution(metrics.widthPixels, metrics.heightPixels);
    }

    public static Orientation getOrientation(Context context) {
        Resolution resolution = getResolution(context);
        // Equal sides give Square. Otherwise the longer side decides: 1920x1080 is Landscape and
        // 1080x1920 is Portrait.
        if (resolution.width == resolution.height) {
            return Orientation.Square;
        }
        return resolution.width > resolution.height ? Orientation.Landscape : Orientation.Portrait;
    }
}
