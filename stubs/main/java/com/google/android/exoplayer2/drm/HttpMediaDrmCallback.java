// Stand-in for ExoPlayer 2.8's HttpMediaDrmCallback: the licence URL and the request headers.
// Nothing is decrypted by this player, so no licence request is ever made.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Map;

public final class HttpMediaDrmCallback implements MediaDrmCallback {
    final String defaultLicenseUrl;
    final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
    }

    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }
}
