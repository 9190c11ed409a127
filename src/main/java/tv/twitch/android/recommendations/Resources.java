/*
 * Holds fixed integer resource IDs, grouped into string, color and drawable holder classes in the
 * shape of an Android R class, so recommendation code can refer to labels, a color and row images
 * by name. These are static final int constants, so the compiler inlines them into callers, and
 * changing a value means rebuilding every user.
 */
package tv.twitch.android.recommendations;

public class Resources {
    public static final class string {
	    public static final int recommended_streams = 0x7f0d007f;
	    public static final int featured_streams = 0x7f0d0044;
	    public static final int followed_streams = 0x7f0d0045;
	    public static final int popular_streams = 0x7f0d007e;
	    public static final int playing_for_viewers_singular = 0x7f0d007b;
	    public static final int playing_for_viewers_plural = 0x7f0d007a;
	    public static final int playing_game_for_viewers_plural = 0x7f0d007c;
	    public static final int playing_game_for_viewers_singular = 0x7f0d007d;
		public static final int featured = 0x7f0d0043;
	    public static final int following = 0x7f0d0046;
    }

    public static final class color {
	    public static final int twitch_purple = 0x7f0500bf;
    }

    public static final class drawable {
		public static final int tv_glitch = 0x7f0700b5;
	    public static final int recommendation_row_glitch = 0x7f0700b2;
    }
}
