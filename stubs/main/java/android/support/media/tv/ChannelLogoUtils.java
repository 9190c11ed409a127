// Stand-in for the support library's ChannelLogoUtils (support-tv-provider, not served by any
// registry): writes the logo as a PNG to the framework's channel logo URI of the TV provider.
package android.support.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.OutputStream;

public final class ChannelLogoUtils {
    private ChannelLogoUtils() {
    }

    /** Returns false when there is no logo or the provider does not take it. */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        if (logo == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
