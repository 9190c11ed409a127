// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory: files (file:///android_asset/ from the
// assets) and content URIs read locally, anything else through the given (HTTP) factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.FileInputStream;

/**
 * Unlike ExoPlayer, this stub ignores the listener and does not report transfers to it.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private static final String ASSET_PREFIX = "/android_asset/";
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            String scheme = uri.getScheme();
            String path = uri.getPath();
            if (scheme == null || "file".equals(scheme)) {
                return path.startsWith(ASSET_PREFIX)
                        ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                        : new FileInputStream(path);
            } else if ("content".equals(scheme)) {
                return context.getContentResolver().openInputStream(uri);
            }
            return baseDataSourceFactory.createDataSource().open(uri);
        };
    }
}
