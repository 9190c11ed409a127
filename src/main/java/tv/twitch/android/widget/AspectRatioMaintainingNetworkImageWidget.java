/*
 * Network image view whose measured height is its measured width multiplied by an aspect ratio
 * read from XML.
 */
package tv.twitch.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import tv.twitch.android.res.StyleableAttrs;
import tv.twitch.android.viewer.R;

/**
 * Maintains an aspect ratio height/width.
 * The aspect ratio defaults to 0 if unset.
 */
public class AspectRatioMaintainingNetworkImageWidget extends NetworkImageWidget {

    private float aspectRatio;

    public AspectRatioMaintainingNetworkImageWidget(Context context) {
        super(context);
    }

    public AspectRatioMaintainingNetworkImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AspectRatioMaintainingNetworkImageWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.AspectRatioMaintainingNetworkImageWidget);
        // Without the attribute, or with the context-only constructor, the ratio stays 0 and the
        // view measures to zero height.
        aspectRatio = a.getFloat(R.styleable.AspectRatioMaintainingNetworkImageWidget_aspectRatio, 0);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width size is used; the height spec and the width mode are ignored. With a
        // width of 320 and a ratio of 0.5625, the height is 180.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = (int) (widthSize * aspectRatio);
        setMeasuredDimension(widthSize, heightSize);
    }

}
