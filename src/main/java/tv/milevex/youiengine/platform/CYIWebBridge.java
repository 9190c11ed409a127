package tv.milevex.youiengine.platform;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Android-side wrapper of the WebAndroidBridge.
 */
public class CYIWebBridge
{
    private static final String LOG_TAG = CYIWebBridge.class.getSimpleName();

    /**
     * Queries the Android-level support for intents to open an URL in the default web browser.
     * @return A boolean of whether or not intents to view URLs in a web browser is supported.
     */
    public static boolean isBrowserAvailable(Context context)
    {
        // Only checks that some activity handles an http VIEW intent. The address is never opened.
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://www.site.example" ) );
        boolean bIntentSupported = intent.resolveActivity( context.getPackageManager() ) != null;
        return bIntentSupported;
    }

    /**
     * Android-side method for launching an external webpage
     * @param strWebURL The url to launch
     * @return true if the url was launched successfully
     */
    public static boolean launchWebURL( String strWebURL, Context context )
    {
        //Verify user put the protocol in
        String verifiedProtocol = "";
        if( strWebURL.startsWith( "http://" ) || strWebURL.startsWith( "https://" ) )
        {
            verifiedProtocol = strWebURL;
        }
        else
        {
            verifiedProtocol = "http://" + strWebURL;
        }

        Uri webpage = Uri.parse( verifiedProtocol );
        Intent intent = new Intent( Intent.ACTION_VIEW, webpage );
        boolean success = false;
        try
        {
            // Returns false only when no activity can handle the intent. Any other exception
            // propagates to the caller.
            context.startActivity( intent );
            success = true;
        }
        catch ( ActivityNotFoundException ex )
        {
            Log.e( LOG_TAG, "Failed to find an activity to view url:" + webpage + "." );
        }

        return success;
    }
}
