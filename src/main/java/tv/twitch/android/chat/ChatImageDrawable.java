/*
 * A drawable with no size that draws nothing until setBitmap, then the bitmap scaled to
 * density-sized bounds.
 */
package tv.twitch.android.chat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A badge or emoticon in a chat line: empty until its image is loaded, then the bitmap at the
 * screen's density.
 */
public class ChatImageDrawable extends Drawable {
    /**
     * The filtering flag smooths the bitmap when it is scaled to the bounds.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;

    public void setBitmap(Resources resources, Bitmap bitmap) {
        this.bitmap = bitmap;
        float density = resources.getDisplayMetrics().density;
        // Example: a 28×28 bitmap at density 2.0 gets bounds of 56×56. Math.round keeps fractional
        // densities whole.
        setBounds(0, 0, Math.round(bitmap.getWidth() * density), Math.round(bitmap.getHeight() * density));
        // Asks the host view to redraw with the new image.
        invalidateSelf();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // Before the load there is no bitmap, so nothing is drawn.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the image may have transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
