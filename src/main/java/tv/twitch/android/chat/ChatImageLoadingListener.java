package tv.twitch.android.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Puts a loaded badge or emoticon image into its drawable and redraws the chat list.
 */
public class ChatImageLoadingListener extends SimpleImageLoadingListener {
    private final ChatImageDrawable drawable;
    private final Activity activity;
    private final ChatAdapter adapter;

    public ChatImageLoadingListener(ChatImageDrawable drawable, Activity activity, ChatAdapter adapter) {
        this.drawable = drawable;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        if (bitmap == null) {
            return; // an empty URL completes with no image: the slot stays empty
        }
        drawable.setBitmap(activity.getResources(), bitmap);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadingFailed(String url, View view, FailReason failReason) {
        // The slot stays empty.
    }
}
