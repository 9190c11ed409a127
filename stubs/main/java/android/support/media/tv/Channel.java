// Stand-in for the support library's Channel model (support-tv-provider, not served by any
// registry): a channel row as ContentValues under the framework's TvContract column names, with
// only the members the app calls.
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract;
import android.net.Uri;

public final class Channel {
    private final ContentValues mValues;

    private Channel(ContentValues values) {
        mValues = values;
    }

    /** Reads the columns the cursor holds; the others stay unset. */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return new Channel(values);
    }

    public long getId() {
        Long id = mValues.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public Uri getAppLinkIntentUri() {
        String uri = mValues.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI);
        return uri == null ? null : Uri.parse(uri);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(mValues);
        values.remove(TvContract.Channels._ID);
        return values;
    }

    public static final class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder setType(String type) {
            mValues.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mValues.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setDescription(String description) {
            mValues.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            mValues.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(mValues));
        }
    }
}
