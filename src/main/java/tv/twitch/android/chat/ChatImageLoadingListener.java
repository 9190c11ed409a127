package tv.twitch.android.chat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.b.a.b.ImageLoadingListener;

/**
 * Puts a loaded badge or emoticon image into its drawable and redraws the chat list.
 */
public class ChatImageLoadingListener implements ImageLoadingListener {
    private final ChatImageDrawable drawable;
    private final Activity activity;
    private final ChatAdapter adapter;

    public ChatImageLoadingListener(ChatImageDrawable drawable, Activity activity, ChatAdapter adapter) {
        this.drawable = drawable;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onLoadingComplete(String url, Bitmap bitmap) {
        drawable.setBitmap(activity.getResources(), bitmap);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadingFailed(String url) {
        // The slot stays empty.
    }
}
