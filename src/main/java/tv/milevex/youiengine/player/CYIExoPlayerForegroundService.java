package tv.milevex.youiengine.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tv.milevex.youiengine.CYIActivity;

/**
 * Bound by the notification manager while its notification is shown, so playback can be promoted
 * to the foreground with that notification.
 */
public class CYIExoPlayerForegroundService extends Service {
    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        /**
         * Only valid in-process, because the binder is a plain Binder and the caller casts it back
         * to this class.
         */
        CYIExoPlayerForegroundService getService() { return CYIExoPlayerForegroundService.this;}
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return mBinder; }

    @Override
    public void onCreate() {
        // Register this service as a state owner with the global state.
        CYIActivity.getGlobalState().registerStateOwner(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Remove registration of this state owner from the global state.
        CYIActivity.getGlobalState().unregisterStateOwner(this);
        super.onDestroy();
    }
}
