/*
 * Stores, reads and removes string values by label in a single private SharedPreferences file,
 * whose name is held in a static field defaulting to "app_setting". Writes and removals both go
 * through commitChange, which chooses asynchronous apply or synchronous commit by SDK level.
 * Because setName swaps the file name, values written before the change are looked up in a
 * different file afterwards.
 */
package tv.milevex.youiengine.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

/**
 * SecureStorage is not actually secure for Android: values are kept in plain private SharedPreferences.
 * A more accurate name would be something along the lines of Local Storage or persistent storage.
 * */
public class CYISecureStorageBridge {

    private static String LOG_TAG = "SecureStorageItemBridge";
    private static String mPrefName = "app_setting";

    public static void setName( String strName )
    {
        // Every later call reopens the preferences by this name, so the change applies to all
        // subsequent stores, reads and removals.
        mPrefName = strName;
    }

    private static boolean commitChange( SharedPreferences.Editor editor )
    {
        // On GINGERBREAD and later, apply() returns nothing, so true is reported whatever the
        // later disk write does. Only the commit() path can report false.
        boolean bChangeMade = true;

        //Performs committing data.
        //This way it'll be synchronous on Android pre 2.3
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
        {
            editor.apply();
        }
        else
        {
            bChangeMade = editor.commit();
        }

        return bChangeMade;
    }

    public static void storeValue( String strLabel, String strValue, Context context )
    {
        SharedPreferences pref = context.getSharedPreferences( mPrefName, Context.MODE_PRIVATE );

        if( pref != null )
        {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString( strLabel, strValue );
            if( !commitChange( editor ) )
            {
                Log.e( LOG_TAG, "Failed to commit '" + strLabel + "' to secure storage" );
            }
        }
        else
        {
            Log.e( LOG_TAG, "Failed to find secure storage file when storing a value" );
        }
    }

    public static String retrieveValue( String strLabel, Context context )
    {
        SharedPreferences pref = context.getSharedPreferences( mPrefName, Context.MODE_PRIVATE );

        if( pref != null )
        {
            // A label that was never stored, or was removed, yields null, the same value returned
            // below when no preferences file is found, so callers cannot tell the two cases apart.
            return pref.getString( strLabel, null );
        }

        Log.e( LOG_TAG, "Failed to find secure storage file when retrieving a value" );
        return null;
    }

    public static void removeValue( String strLabel, Context context )
    {
        SharedPreferences pref = context.getSharedPreferences( mPrefName, Context.MODE_PRIVATE );

        if( pref != null )
        {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove( strLabel );
            if( !commitChange( editor ) )
            {
                Log.e( LOG_TAG, "Failed to remove '" + strLabel + "' from secure storage" );
            }
        }
        else
        {
            Log.e( LOG_TAG, "Failed to find secure storage file when removing a value" );
        }
    }
}
