// Stand-in for the support library's ContentRecommendation (recommendation library, not served
// by any registry): collects what the app sets and builds a framework recommendation
// notification from it, with only the members the app calls.
package android.support.app.recommendation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Keeps what the Builder sets and turns it into a framework recommendation notification, which is
 * ongoing and local-only and carries the title, text, images, sort key and, for an activity
 * intent, a content intent; the status is stored but not put into the notification.
 */
public final class ContentRecommendation {
    public static final int INTENT_TYPE_ACTIVITY = 1;
    public static final int CONTENT_STATUS_READY = 2;

    private final Builder mData;

    private ContentRecommendation(Builder data) {
        mData = data;
    }

    public Notification getNotificationObject(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(mData.mTitle)
                .setContentText(mData.mText)
                .setLargeIcon(mData.mContentImage)
                .setSmallIcon(mData.mBadgeIcon)
                .setSortKey(mData.mIdTag)
                .setOngoing(true)
                .setLocalOnly(true);
        if (mData.mIntent != null && mData.mIntentType == INTENT_TYPE_ACTIVITY) {
            builder.setContentIntent(PendingIntent.getActivity(context, mData.mRequestCode, mData.mIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT, mData.mIntentOptions));
        }
        return builder.build();
    }

    public static final class Builder {
        private Bitmap mContentImage;
        private int mIntentType;
        private Intent mIntent;
        private int mRequestCode;
        private Bundle mIntentOptions;
        private String mText;
        private String mTitle;
        private int mBadgeIcon;
        private String mIdTag;
        private int mStatus;

        public Builder setContentImage(Bitmap image) {
            mContentImage = image;
            return this;
        }

        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            mIntentType = intentType;
            mIntent = intent;
            mRequestCode = requestCode;
            mIntentOptions = options;
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setBadgeIcon(int iconResourceId) {
            mBadgeIcon = iconResourceId;
            return this;
        }

        public Builder setIdTag(String idTag) {
            mIdTag = idTag;
            return this;
        }

        public Builder setStatus(int status) {
            mStatus = status;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
