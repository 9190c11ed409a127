/*
 * An ImageView that loads its picture from a URL through the app's shared Volley image loader. A
 * placeholder named in an XML attribute is shown while there is no image and after a failed load.
 * setImageURL starts a request only when the URL changes, and the listener shows a result only if
 * it still matches the widget's current URL. Freshly downloaded bitmaps fade in over 250 ms.
 */
package tv.twitch.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import tv.twitch.android.service.CacheManager;
import tv.twitch.android.res.StyleableAttrs;
import tv.twitch.android.viewer.R;

public class NetworkImageWidget extends ImageView {
    private int placeholderResourceId;
    private String imageUrl;

    public NetworkImageWidget(Context context) {
        super(context);
    }

    public NetworkImageWidget(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.readAttributes(attributes);
    }

    public NetworkImageWidget(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        this.readAttributes(attributes);
    }

    /**
     * A resource id of 0 means no placeholder; otherwise the placeholder is shown at once.
     */
    private void readAttributes(AttributeSet attributes) {
        TypedArray a = this.getContext().obtainStyledAttributes(attributes, StyleableAttrs.NetworkImageWidget);

        this.placeholderResourceId = a.getResourceId(R.styleable.NetworkImageWidget_placeholderImage, 0);
        a.recycle();
        if (this.placeholderResourceId != 0) {
            this.setImageResource(this.placeholderResourceId);
        }

    }

    /**
     * When animated, cross-fades from the current drawable, or from transparent if there is none,
     * to the new bitmap.
     */
    public void setBitmap(Bitmap bitmap, boolean animated) {
        if (animated) {
            BitmapDrawable newImage = new BitmapDrawable(this.getResources(), bitmap);
            Drawable[] layers = new Drawable[2];

            if (this.getDrawable() != null) {
                layers[0] = this.getDrawable();
            } else {
                layers[0] = new ColorDrawable(this.getResources().getColor(R.color.transparent));
            }

            layers[1] = newImage;
            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);

            this.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(250);
        } else {
            this.setImageBitmap(bitmap);
        }
    }

    public String getImageURL() {
        return this.imageUrl;
    }

    public int getPlaceholderResourceId() {
        return this.placeholderResourceId;
    }

    /**
     * A null URL clears the image and then shows the placeholder, if any. The same URL again
     * starts no request. A new URL is requested with this widget as both target and requester.
     */
    public void setImageURL(String imageUrl) {
        if (imageUrl == null) {
            this.imageUrl = null;
            this.setImageBitmap(null);
        }

        if (imageUrl == null || this.imageUrl == null || !this.imageUrl.equals(imageUrl)) {
            this.imageUrl = imageUrl;
            if (this.imageUrl != null) {
                CacheManager.getInstance(this.getContext()).getImageLoader().get(this.imageUrl, new NetworkImageLoadListener(this, this));
            } else if (this.placeholderResourceId != 0) {
                this.setImageResource(this.placeholderResourceId);
            }
        }

    }

    /**
     * Shows the loaded bitmap on the widget, unless the widget has moved on to another URL
     * meanwhile; a bitmap from the cache is shown at once, a downloaded one fades in.
     */
    static class NetworkImageLoadListener implements ImageLoader.ImageListener {
        private final NetworkImageWidget widget;
        private final NetworkImageWidget requester;

        NetworkImageLoadListener(NetworkImageWidget widget, NetworkImageWidget requester) {
            this.widget = widget;
            this.requester = requester;
        }

        /**
         * Volley calls this at once with a null bitmap when the image is not cached; that call is
         * skipped. Responses for a URL the widget no longer shows are dropped.
         */
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Bitmap bitmap = response.getBitmap();
            if (bitmap != null && response.getRequestUrl() != null
                    && response.getRequestUrl().equals(requester.getImageURL())) {
                widget.setBitmap(bitmap, !isImmediate);
            }
        }

        /**
         * Restores the placeholder without checking whether the failed URL is still the current
         * one.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            if (widget.getPlaceholderResourceId() != 0) {
                widget.setImageResource(widget.getPlaceholderResourceId());
            }
        }
    }
}
