package tv.twitch.android.res;

import tv.twitch.android.viewer.R;

/**
 * The layout attributes the app's own views read, one array per view (the declare-styleable
 * entries in res/values/browse.xml; indices as the views read them).
 */
public final class StyleableAttrs {
    /** 0: column spacing, 1: row spacing, 2: maximum column width (dimensions). */
    public static final int[] AdjustingGridView = R.styleable.AdjustingGridView;
    /** 0: height as a fraction of the width (float). */
    public static final int[] AspectRatioMaintainingNetworkImageWidget = R.styleable.AspectRatioMaintainingNetworkImageWidget;
    /** 0: placeholder image (reference). */
    public static final int[] NetworkImageWidget = R.styleable.NetworkImageWidget;

    private StyleableAttrs() {
    }
}
