package tv.twitch.android.player;

import android.net.Uri;

/**
 * Utility for constructing Twitch stream URLs
 */
public class TwitchUrl
{
    private TwitchUrl()
    {
    }

    /**
     * Constructs a Twitch master playlist Uri for a live channel or a video
     * @param streamId Channel name or video ID
     * @param isLive Whether the stream is a live channel
     * @param auth Access token
     * @param authSig Access token signature
     * @return Master playlist Uri
     */
    public static Uri createMasterPlaylistUrl(String streamId, boolean isLive, String auth, String authSig)
    {
        // Live and VOD differ in path prefix and in the names of the token and signature
        // parameters.
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("https")
                .authority("usher.ttvnw.net");

        if (isLive)
        {
            builder.appendEncodedPath("api/channel/hls/");
            builder.appendQueryParameter("token", auth);
            builder.appendQueryParameter("sig", authSig);
        } else
        {
            builder.appendEncodedPath("vod/");
            builder.appendQueryParameter("nauth", auth);
            builder.appendQueryParameter("nauthsig", authSig);
        }

        // appendPath encodes the id, so characters in it cannot add path segments or query text.
        builder.appendPath(streamId + ".m3u8");
        builder.appendQueryParameter("allow_audio_only", "true");
        builder.appendQueryParameter("allow_source", "true");
        builder.appendQueryParameter("player_backend", "mediaplayer");
        builder.appendQueryParameter("playlist_include_framerate", "true");

        // The cdm parameter is sent only when a supported protection system maps to a code.
        String cdmParameter = TwitchUrl.getCDMParameter();
        if (!cdmParameter.isEmpty()) {
            builder.appendQueryParameter("cdm", cdmParameter);
        }

        return builder.build();
    }

    public static String getCDMParameter() {
        String cdmParameter = "";

        // The first supported system in iteration order with a known code wins; later ones are not
        // checked.
        for (ProtectionSystem protectionSystem : ProtectionSystem.getSupported()) {
            switch (protectionSystem) {
                case WIDEVINE:
                    cdmParameter = "wv";
                    break;
                case PLAYREADY:
                    cdmParameter = "pr";
                    break;
                default:
                    // Unknown systems reset the value so the loop keeps looking.
                    cdmParameter = "";
                    break;
            }

            if (!cdmParameter.isEmpty())
                break;
        }

        return cdmParameter;
    }
}
