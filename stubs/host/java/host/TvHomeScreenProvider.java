// Host side, not the app: stand-in for the TV home screen's provider (authority android.media.tv,
// a program of the host, not of this app). Keeps in memory the channel and preview program rows
// written to it, and the channel logos, as the framework's TvContract URIs name them. Tests
// register it: Robolectric.setupContentProvider(TvHomeScreenProvider.class, TvContract.AUTHORITY);
// the start command through install(), which also answers the app's requests to show a channel
// (the TV input service, tv_input) as the home screen does once the user agrees, and listing()
// shows its channels with their programs.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

public class TvHomeScreenProvider extends ContentProvider {
    private static final String CHANNEL = "channel";
    private static final String PREVIEW_PROGRAM = "preview_program";

    private final Map<String, Map<Long, ContentValues>> tables = new LinkedHashMap<>();
    private final Map<Long, File> logos = new LinkedHashMap<>();
    private long nextId = 1;

    /**
     * Registers the home screen's provider and its TV input service: a request to show a channel
     * (TvContract.requestChannelBrowsable) makes it browsable; other calls of the service find no
     * inputs and do nothing.
     */
    public static void install(Context context) {
        Robolectric.setupContentProvider(TvHomeScreenProvider.class, TvContract.AUTHORITY);
        ITvInputManager service = (ITvInputManager) Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(),
                new Class<?>[] {ITvInputManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("requestChannelBrowsable")) {
                        ContentValues browsable = new ContentValues();
                        browsable.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
                        context.getContentResolver().update((Uri) args[0], browsable, null, null);
                    }
                    return method.getReturnType() == List.class ? new ArrayList<>()
                            : method.getReturnType() == boolean.class ? false
                            : method.getReturnType() == int.class ? 0 : null;
                });
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class, service);
    }

    /** The channels as the home screen shows them, each with its programs (title, description, link). */
    public static String listing(Context context) {
        StringBuilder out = new StringBuilder();
        try (Cursor channels = context.getContentResolver().query(TvContract.Channels.CONTENT_URI, null, null, null, null)) {
            while (channels.moveToNext()) {
                Integer browsable = channels.getColumnIndex(TvContract.Channels.COLUMN_BROWSABLE) < 0 ? null
                        : channels.getInt(channels.getColumnIndex(TvContract.Channels.COLUMN_BROWSABLE));
                out.append("channel ").append(text(channels, TvContract.Channels.COLUMN_DISPLAY_NAME))
                        .append(Integer.valueOf(1).equals(browsable) ? "" : " (not shown)")
                        .append(" | ").append(text(channels, TvContract.Channels.COLUMN_APP_LINK_INTENT_URI)).append('\n');
                try (Cursor programs = context.getContentResolver().query(
                        TvContract.buildPreviewProgramsUriForChannel(channels.getLong(0)), null, null, null, null)) {
                    while (programs.moveToNext()) {
                        out.append("  program ").append(text(programs, TvContract.PreviewPrograms.COLUMN_TITLE))
                                .append(" | ").append(text(programs, TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION))
                                .append(" | ").append(text(programs, TvContract.PreviewPrograms.COLUMN_INTENT_URI)).append('\n');
                    }
                }
            }
        }
        return out.length() == 0 ? "host: the home screen has no channels of the app\n" : out.toString();
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? "" : cursor.getString(index);
    }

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
