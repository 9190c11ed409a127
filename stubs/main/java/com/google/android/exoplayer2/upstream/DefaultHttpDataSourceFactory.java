// Stand-in for ExoPlayer 2.8's DefaultHttpDataSourceFactory: HTTP(S) reads with the user agent.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ignores the listener, and a non-2xx response throws a plain IOException, not ExoPlayer's
 * InvalidResponseCodeException.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return uri -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new IOException("Response code: " + code);
            }
            return connection.getInputStream();
        };
    }
}
