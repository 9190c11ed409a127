/*
 * Wraps the system TV provider for the preview channels: it finds channel rows by their app-link
 * deeplink, creates or updates them from a subscription, deletes them, and lists program ids of a
 * channel. A channel's identity is its deeplink string, built by the deeplink getters and compared
 * exactly, so the create, find and delete methods all rely on those strings staying the same.
 * Calls query the content resolver and belong on a worker thread.
 */
package tv.twitch.android.recommendations.api26;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.media.tv.Channel;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import tv.twitch.android.apps.TwitchActivity;

/**
 * Class that interacts with the TvProvider content provider and does channel work
 */
@TargetApi(Build.VERSION_CODES.O)
public class TvProvider {
    /**
     * The app-link column must be present because channel lookup compares it against a deeplink.
     */
    private static final String[] CHANNELS_PROJECTION = {
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_APP_LINK_INTENT_URI,
            TvContractCompat.Channels.COLUMN_BROWSABLE,
    };

    /**
     * _ID comes first because findProgramsForChannel reads the program id by column index 0.
     */
    private static final String[] PROGRAMS_PROJECTION = {
            TvContractCompat.PreviewPrograms._ID,
            TvContractCompat.PreviewPrograms.COLUMN_CHANNEL_ID
    };

    @NonNull
    private static Bitmap convertResourceToBitmap(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /* Delete a channel for a given deeplink */
    public static void deleteChannelByDeeplink(Context context, String deeplink) {
        // Nothing happens when no row carries this deeplink.
        Channel channel = findChannelObjectByDeeplink(context, deeplink);
        if (channel != null) {
            Uri channelUri = TvContractCompat.buildChannelUri(channel.getId());
            context.getContentResolver().delete(channelUri, null, null);
        }
    }

    @WorkerThread
    public static AndroidChannelInstanceId findChannelByDeeplink(Context context, String deeplink) {
        // Returns existing channel
        Channel channel = findChannelObjectByDeeplink(context, deeplink);
        if (channel != null) {
            return new AndroidChannelInstanceId(channel.getId());
        }
        return null;
    }

    private static Channel findChannelObjectByDeeplink(Context context, String deeplink) {
        // Scans every returned channel row in turn and returns the first whose app-link URI string
        // equals the deeplink exactly; null when there is no match or the query yields no cursor.
        Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI,
                CHANNELS_PROJECTION, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Channel channel = Channel.fromCursor(cursor);
                    if (deeplink.equals(channel.getAppLinkIntentUri().toString())) {
                        return channel;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** This potentially slow call finds the identifier of the channel in our database.
     * If the channel doesn't exist yet, one is created and the identifier is also provided.
     *
     * @return The identifier of the channel for use in operations later.
     */
    @WorkerThread
    public static AndroidChannelInstanceId findOrCreateChannel(Context context, AndroidChannelSubscription subscription) {
        AndroidChannelInstanceId instanceId;
        // Returns existing channel
        Channel channel = findChannelObjectByDeeplink(context, subscription.getAppLinkIntentUri());
        // A deeplink string that changes would miss the existing row here and insert a second
        // channel instead of updating the first.
        if (channel == null) {
            // Channel doesn't exist, let's create one
            Uri deepLink = Uri.parse(subscription.getAppLinkIntentUri());

            Intent baseIntent = new Intent(context, TwitchActivity.class);
            baseIntent.setData(deepLink);

            Channel.Builder builder = new Channel.Builder();
            builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                    .setDisplayName(subscription.getName())
                    .setDescription(subscription.getDescription())
                    .setAppLinkIntentUri(deepLink);

            Timber.v("Creating channel: " + subscription.getName());
            // The provider answers with the new row's URI; parseId reads its last path segment as
            // the channel id.
            Uri channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
            Timber.v("channel insert at " + channelUri);
            long channelId = ContentUris.parseId(channelUri);
            Timber.v("channel id " + channelId);
            instanceId = new AndroidChannelInstanceId(channelId);

            // Extract a bitmap out of the resources and save it in the tv provider database
            Bitmap logo = convertResourceToBitmap(context, subscription.getChannelLogo());
            // The logo is stored only when the channel is created, so the update branch leaves an
            // existing logo in place.
            ChannelLogoUtils.storeChannelLogo(context, channelId, logo);
        } else {
            // Channel exists, update it
            instanceId = new AndroidChannelInstanceId(channel.getId());
            Uri deepLink = Uri.parse(subscription.getAppLinkIntentUri());
            Channel.Builder builder = new Channel.Builder();
            // Rewrites name, description and deeplink on every sync, so a changed title string
            // reaches an existing row.
            builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                    .setDisplayName(subscription.getName())
                    .setDescription(subscription.getDescription())
                    .setAppLinkIntentUri(deepLink);

            final Uri channelUri = TvContractCompat.buildChannelUri(channel.getId());
            context.getContentResolver().update(channelUri, builder.build().toContentValues(), null, null);
        }
        return instanceId;
    }

    public static List<AndroidProgramInstanceId> findProgramsForChannel(Context context, AndroidChannelInstanceId forChannel) {
        // Asks only for the rows of the given channel, using the channel's provider id.
        Cursor cursor = context.getContentResolver().query(
                TvContractCompat.buildPreviewProgramsUriForChannel(forChannel.value),
                PROGRAMS_PROJECTION,
                null,
                null,
                null
        );

        List<AndroidProgramInstanceId> ret = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PreviewProgram program = PreviewProgram.fromCursor(cursor);
                    // Reads column 0, which is _ID per PROGRAMS_PROJECTION; an empty list results
                    // when the channel has no programs.
                    long programId = cursor.getLong(0);
                    ret.add(new AndroidProgramInstanceId(programId));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    @SuppressWarnings("SameReturnValue")
    public static String getDeeplinkForChannelType(AndroidChannelType type) {
        // Gives the same string as the matching fixed getter below, for example the
        // FeaturedStreams type gives what getFeaturedStreamsDeeplink gives.
        return "twitch://home?referrer=" + type.referrer;
    }

    @SuppressWarnings("SameReturnValue")
    public static String getFeaturedStreamsDeeplink(){
        // Each fixed getter joins the same home deeplink prefix with that type's referrer; these
        // strings are the keys channel rows are matched on.
        return "twitch://home?referrer=" + AndroidChannelType.FeaturedStreams.referrer;
    }

    @SuppressWarnings("SameReturnValue")
    public static String getFollowedStreamsDeeplink(){
        return "twitch://home?referrer=" + AndroidChannelType.FollowedStreams.referrer;
    }

    @SuppressWarnings("SameReturnValue")
    public static String getPopularStreamsDeeplink(){
        return "twitch://home?referrer=" + AndroidChannelType.PopularStreams.referrer;
    }

    @SuppressWarnings("SameReturnValue")
    public static String getRecommendedStreamsDeeplink() {
        return "twitch://home?referrer=" + AndroidChannelType.RecommendedStreams.referrer;
    }

}
