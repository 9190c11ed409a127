/*
 * Holds the two tokens parsed once from an OAuth token JSON response. Both fields are final and
 * are read with JsonUtils.getString.
 */
package tv.twitch.android.Models;

import org.json.JSONObject;

import tv.twitch.android.util.JsonUtils;

/**
 * The OAuth token answer: the access token and the refresh token.
 */
public class RefreshTokenModel {
    private final String accessToken;
    private final String refreshToken;

    /**
     * Reads the access_token and refresh_token keys. What a missing key yields is up to
     * JsonUtils.getString.
     */
    public RefreshTokenModel(JSONObject json) {
        accessToken = JsonUtils.getString(json, "access_token");
        refreshToken = JsonUtils.getString(json, "refresh_token");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
