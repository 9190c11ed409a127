// Stands in for the cast companion library's helpers: a toast by string id, and a cast media
// description to and from a Bundle (so it can travel in an intent or fragment arguments).
package com.google.sample.castcompanionlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * toMediaInfo reads back the keys fromMediaInfo writes: content id, content type, stream type,
 * custom data as JSON text, and, only when the media has metadata, its media type, title,
 * subtitle, studio and image URLs. Metadata is rebuilt only when the Bundle holds "mediaType".
 */
public class Utils {
    private static final String[] TEXT_KEYS = {MediaMetadata.KEY_TITLE, MediaMetadata.KEY_SUBTITLE, MediaMetadata.KEY_STUDIO};

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }

    public static Bundle fromMediaInfo(MediaInfo media) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", media.getContentId());
        bundle.putString("contentType", media.getContentType());
        bundle.putInt("streamType", media.getStreamType());
        if (media.getCustomData() != null) {
            bundle.putString("customData", media.getCustomData().toString());
        }
        MediaMetadata metadata = media.getMetadata();
        if (metadata != null) {
            bundle.putInt("mediaType", metadata.getMediaType());
            for (String key : TEXT_KEYS) {
                bundle.putString(key, metadata.getString(key));
            }
            ArrayList<String> images = new ArrayList<String>();
            for (WebImage image : metadata.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putStringArrayList("images", images);
        }
        return bundle;
    }

    public static MediaInfo toMediaInfo(Bundle bundle) {
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString("contentId"))
                .setContentType(bundle.getString("contentType"))
                .setStreamType(bundle.getInt("streamType"));
        if (bundle.containsKey("mediaType")) {
            MediaMetadata metadata = new MediaMetadata(bundle.getInt("mediaType"));
            for (String key : TEXT_KEYS) {
                metadata.putString(key, bundle.getString(key));
            }
            for (String url : bundle.getStringArrayList("images")) {
                metadata.addImage(new WebImage(Uri.parse(url)));
            }
            builder.setMetadata(metadata);
        }
        String customData = bundle.getString("customData");
        try {
            builder.setCustomData(customData == null ? null : new JSONObject(customData));
        } catch (JSONException e) {
            throw new IllegalArgumentException("custom data is not JSON: " + customData, e);
        }
        return builder.build();
    }
}
