// Host side, not the app: stand-in for the TV home screen's provider (authority android.media.tv,
// a program of the host, not of this app). Keeps in memory the channel and preview program rows
// written to it, and the channel logos, as the framework's TvContract URIs name them. Tests and
// the start command register it: Robolectric.setupContentProvider(TvHomeScreenProvider.class,
// TvContract.AUTHORITY).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TvHomeScreenProvider extends ContentProvider {
    private static final String CHANNEL = "channel";
    private static final String PREVIEW_PROGRAM = "preview_program";

    private final Map<String, Map<Long, ContentValues>> tables = new LinkedHashMap<>();
    private final Map<Long, File> logos = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        tables.put(CHANNEL, new LinkedHashMap<>());
        tables.put(PREVIEW_PROGRAM, new LinkedHashMap<>());
        return true;
    }

    private Map<Long, ContentValues> table(Uri uri) {
        Map<Long, ContentValues> table = tables.get(uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /** The row id a URI names (table/id), or -1 for the whole table. */
    private static long rowId(Uri uri) {
        return uri.getPathSegments().size() >= 2 ? Long.parseLong(uri.getPathSegments().get(1)) : -1;
    }

    /** Rows the URI selects: one by id, or the table, filtered by the "channel" parameter. */
    private List<Long> select(Uri uri) {
        Map<Long, ContentValues> table = table(uri);
        List<Long> ids = new ArrayList<>();
        long id = rowId(uri);
        String channel = uri.getQueryParameter("channel");
        for (Map.Entry<Long, ContentValues> row : table.entrySet()) {
            if (id >= 0 && row.getKey() != id) {
                continue;
            }
            if (channel != null && !channel.equals(row.getValue().getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) {
                continue;
            }
            ids.add(row.getKey());
        }
        return ids;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<Long, ContentValues> table = table(uri);
        List<Long> ids = select(uri);
        if (projection == null) {
            Set<String> columns = new LinkedHashSet<>();
            columns.add(TvContract.BaseTvColumns._ID);
            for (long id : ids) {
                columns.addAll(table.get(id).keySet());
            }
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long id : ids) {
            ContentValues row = table.get(id);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = TvContract.BaseTvColumns._ID.equals(projection[i]) ? id : row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        table(uri).put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> table = table(uri);
        List<Long> ids = select(uri);
        for (long id : ids) {
            table.get(id).putAll(values);
        }
        return ids.size();
    }

    /** Deleting a channel also deletes its programs and logo, as the home screen's provider does. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> table = table(uri);
        List<Long> ids = select(uri);
        for (long id : ids) {
            table.remove(id);
            if (table == tables.get(CHANNEL)) {
                delete(TvContract.buildPreviewProgramsUriForChannel(id), null, null);
                File logo = logos.remove(id);
                if (logo != null) {
                    logo.delete();
                }
            }
        }
        return ids.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Channel logos (channel/id/logo) live in files kept for the provider's lifetime. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long channelId = rowId(uri);
        if (!CHANNEL.equals(uri.getPathSegments().get(0)) || !tables.get(CHANNEL).containsKey(channelId)) {
            throw new FileNotFoundException(uri.toString());
        }
        File logo = logos.get(channelId);
        if (logo == null) {
            try {
                logo = File.createTempFile("channel-logo-" + channelId, ".png");
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            logo.deleteOnExit();
            logos.put(channelId, logo);
        }
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }
}
