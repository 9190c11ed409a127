// Stand-in for the support library's PreviewProgram model (support-tv-provider, not served by
// any registry): a preview program row as ContentValues under the framework's TvContract column
// names, with only the members the app calls.
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Holds a preview-program row as ContentValues keyed by TvContract column names; build copies the
 * builder's values, and toContentValues returns a copy without the row id.
 */
public final class PreviewProgram {
    private final ContentValues mValues;

    private PreviewProgram(ContentValues values) {
        mValues = values;
    }

    /** Reads the columns the cursor holds; the others stay unset. */
    public static PreviewProgram fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return new PreviewProgram(values);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(mValues);
        values.remove(TvContract.PreviewPrograms._ID);
        return values;
    }

    public static final class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder setChannelId(long channelId) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setType(int type) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setPosterArtUri(Uri uri) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setIntentUri(Uri uri) {
            mValues.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(mValues));
        }
    }
}
