/*
 * Collects notification fields through chained setters and turns them into a recommendation
 * notification in build(). On API 25 (N_MR1) and up it builds a ContentRecommendation and takes
 * its notification; below that it uses NotificationCompat with big-picture style. Both paths then
 * add the same two display extras. Setters store values without checks, so a context must be set
 * before build, since both paths read it.
 */
package tv.twitch.android.recommendations.legacy;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.app.recommendation.ContentRecommendation;
import android.support.v4.app.NotificationCompat;

import tv.twitch.android.viewer.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecommendationBuilder {
    private static final String TAG = RecommendationBuilder.class.getSimpleName();

    private Bitmap mBitmap;
    private Context mContext;
    private String mDescription;
    private Intent mIntent;
    private PendingIntent mPendingIntent;
    private int mPriority;
    private int mSmallIcon;
    private String mTitle;
    /**
     * Request code passed with mIntent on the N_MR1+ path; the older path uses the prepared
     * mPendingIntent instead.
     */
    int intentRequestCode = 1;

    RecommendationBuilder() {
    }

    public Notification build() {
        Notification notification;
        // This path reads mIntent and fixes the badge icon itself, so mPriority, mSmallIcon and
        // mPendingIntent are ignored. The title also serves as the id tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ContentRecommendation recommendation = new ContentRecommendation.Builder()
                    .setContentImage(mBitmap)
                    .setContentIntentData(ContentRecommendation.INTENT_TYPE_ACTIVITY, mIntent, intentRequestCode, null)
                    .setText(mDescription)
                    .setTitle(mTitle)
                    .setBadgeIcon(R.drawable.tv_glitch)
                    .setIdTag(mTitle)
                    .setStatus(ContentRecommendation.CONTENT_STATUS_READY)
                    .build();
            notification = recommendation.getNotificationObject(mContext);
        } else {
            // This path reads mPendingIntent and mPriority. It marks the notification ongoing so
            // the user cannot swipe it away, and local only so it is not bridged to other devices.
            // A null mBitmap leaves it without a large icon.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(mTitle)
                    .setContentText(mDescription)
                    .setPriority(mPriority)
                    .setLocalOnly(true)
                    .setOngoing(true)
                    .setColor(mContext.getResources().getColor(R.color.twitch_purple))
                    .setCategory(Notification.CATEGORY_RECOMMENDATION)
                    .setLargeIcon(mBitmap)
                    .setSmallIcon(mSmallIcon)
                    .setContentIntent(mPendingIntent);

            notification = new NotificationCompat.BigPictureStyle(builder).build();
        }

        // Amazon-specific recommendation extras.
        notification.extras.putString("com.amazon.extra.DISPLAY_NAME", "Twitch");
        // These extras are written on both paths, after the notification exists; a null
        // description is stored as null.
        notification.extras.putString("com.amazon.extra.LONG_DESCRIPTION", mDescription);

        return notification;
    }

    public RecommendationBuilder setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public RecommendationBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        mDescription = description;
        return this;
    }

    public RecommendationBuilder setIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    public RecommendationBuilder setPendingIntent(PendingIntent intent) {
        mPendingIntent = intent;
        return this;
    }

    public RecommendationBuilder setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int id) {
        mSmallIcon = id;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }
}
