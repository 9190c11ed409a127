/*
 * Hosts a native rendering engine inside an Android activity. onCreate loads the native library
 * named in the manifest meta-data, registers the instance as an owner of a static StateHodler and
 * queues native creation. onResume builds the texture view and a hidden edit text, and attaches
 * them to a surface thread that is shared across instances. Lifecycle, surface, memory,
 * back-button and URL events are forwarded to native methods, mostly by handing runnables to
 * CYITextureView.processEngineQueue. Each Choreographer frame queues one native update while that
 * queue is short. Keyboard, selection-menu and system-bar requests from native code are moved onto
 * the UI thread, and bar visibility is kept in the shared state so a new instance restores it on
 * resume.
 */
package tv.milevex.youiengine;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Choreographer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.amazon.android.Kiwi;
import com.amazon.android.activity.AmazonActivity;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.milevex.youiengine.platform.CYIAndroidProxyView;
import tv.milevex.youiengine.platform.CYIClosedCaptionsStatusBridge;

/**
 * Implements SurfaceTextureListener so the engine learns about its texture view's surface, and
 * FrameCallback so doFrame runs once per display frame. doFrame reposts itself, so the chain runs
 * from onResume until onPause or onDestroy removes the callback.
 */
public class CYIActivity extends AmazonActivity implements TextureView.SurfaceTextureListener, Choreographer.FrameCallback
{
    private static final String LOG_TAG = "CYIActivity";
    /**
     * Manifest meta-data key whose string value is passed to System.loadLibrary in onCreate. When
     * the key or the meta-data bundle is absent, no library is loaded and an error is logged
     * instead.
     */
    public static final String META_DATA_LIB_NAME = "tv.milevex.lib_name";

    // static members
    private static CYIActivity mCurrentActivity = null;
    /**
     * Shared across activity instances. The first onCreate creates it when null, and
     * StateHodler.tryDestroy clears it when the last owner unregisters. Between those points a
     * recreated activity reuses the previous one's surface thread, platform views layout and bar
     * visibility.
     */
    private static StateHodler mGlobalState = null;

    // instance members
    private final String KEY_NATIVE_SAVED_STATE = "tv.milevex:native_state";
    /**
     * Delay before the pre-KitKat path hides a navigation bar that has reappeared. Both
     * navBarListener and onUserInteraction use it.
     */
    private static final long NAV_BAR_LEGACY_AUTO_HIDE_MS = 3000; //3 sec

    /**
     * Content view of the window, created once per instance. Its children, in order, are the
     * shared platform views layout at index 0, then mEditText and the engine texture view, which
     * are added on the first resume.
     */
    private FrameLayout mMainLayout = null;
    /**
     * Created lazily in the first onResume, so it is null between onCreate and that point.
     * onDestroy dereferences it, relying on onResume having run.
     */
    private CYITextureView mYouiEngineView = null;

    /**
     * Non-null while the text selection menu is showing. _showSelectionMenu checks it so that a
     * second action mode is not started.
     */
    private ActionMode mActionMode = null;

    /**
     * Receives soft keyboard input for the engine. It normally sits as a 1x1 view at -1,-1;
     * _setPlatformTextViewVisibility enlarges it to a full-width strip 150 pixels tall when it is
     * made visible.
     */
    private CYIEditText mEditText = null;
    /**
     * Local record of whether the soft keyboard is up. _showKeyboard and _hideKeyboard flip it
     * before calling the input method manager, so repeated requests are ignored.
     * KeyboardResultReceiver reconciles it with what the system reports.
     */
    private boolean mKeyboardShown = false;
    private String mCurrentKeyboardText = "";

    /**
     * Created together with mKBResultReceiver, and only the first time onCreate runs for this
     * instance.
     */
    private InputMethodManager mImManager = null;
    private KeyboardResultReceiver mKBResultReceiver = null;

    /**
     * Holds the orientation last reported to native code, so onConfigurationChanged forwards only
     * real portrait/landscape flips.
     */
    private final CYIConfiguration mConfiguration = new CYIConfiguration();

    /**
     * DPI measured once, in the display's natural orientation, by the first getScreenDPI call.
     * Later calls swap its axes when the display is rotated 90 or 270 degrees.
     */
    ScreenDPI mNaturalOrientationScreenDPI = null;
    /**
     * Single timer thread for the legacy auto-hide. onDestroy cancels it, after which any schedule
     * call on it would throw IllegalStateException.
     */
    Timer mNavigationAutoHideTimer = new Timer();
    /**
     * At most one hide task is pending at a time; each path cancels the old task before scheduling
     * a new one.
     */
    NavigationHideTimerTask mNavHideTask;
    /**
     * Installed only on pre-KitKat devices while the bar should be hidden. When the system shows
     * the navigation bar again (the hide flag is cleared), it restarts the 3 second hide timer.
     * When the bar is hidden, it drops any pending task.
     */
    View.OnSystemUiVisibilityChangeListener navBarListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility)
        {
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
            {
                // the navigation bar became visible; schedule hiding it again if it should stay hidden
                if (!mGlobalState.mNavigationBarVisible)
                {
                    if (mNavHideTask != null)
                    {
                        mNavHideTask.cancel();
                        mNavHideTask = null;
                    }
                    mNavHideTask = new NavigationHideTimerTask();
                    mNavigationAutoHideTimer.schedule(mNavHideTask, NAV_BAR_LEGACY_AUTO_HIDE_MS);
                }
            }
            else
            {
                if (mNavHideTask != null)
                {
                    mNavHideTask.cancel();
                    mNavHideTask = null;
                }
                // purge removes cancelled tasks from the timer's queue so they do not accumulate
                // there.
                mNavigationAutoHideTimer.purge();
            }
        }
    };

    /**
     * Queued from onCreate with the files directory, the external storage path, the SDK level and
     * the app version name. A false result shows a blocking error dialog that finishes the
     * activity.
     */
    private native boolean nativeOnCreate(String filesDir, String cachePath, int sdkVersionNumber, String versionName);
    private native void nativeOnDestroy();
    private native void nativeOnPause();
    private native void nativeOnResume();
    private native void nativeOnStart();
    private native void nativeOnStop();
    /**
     * bDraw is false for the two warm-up updates after surface creation; doFrame passes true.
     */
    protected native void nativeUpdate(boolean bDraw);
    private native void nativeOnLowMemory(int level);
    private native void nativeOnOrientationChanged(boolean isPortrait);
    private native void nativeIncomingUrlReceived(final String url);
    private native void nativeSetFirstLaunchUrl(final String url);
    /**
     * A null result means nothing is stored in the saved-state bundle.
     */
    private native byte[] nativeOnSaveInstanceState();
    private native void nativeOnDreamStarted();
    private native void nativeOnDreamStopped();
    /**
     * Returns true when native code consumed the back press; otherwise onBackPressed falls back to
     * the platform default.
     */
    private native boolean nativeOnBackPressed();
    // Notifies the native side that the global state is being destroyed.
    private static native void nativeOnGlobalStateDestroyed();
    private native void nativeOnWindowFocusChanged(boolean hasFocus);
    /**
     * x and y are the horizontal and vertical DPI for the current rotation, as computed by
     * getScreenDPI.
     */
    private native boolean nativeSurfaceCreated(Surface surface, float x, float y);
    private native void nativeSurfaceChanged(Surface surface, int width, int height, float x, float y);
    private native void nativeSurfaceRedrawNeeded(Surface surface);
    private native void nativeSurfaceDestroyed();


    /**
     * Returns the most recently created instance, or null once it is destroyed. If an older
     * instance is destroyed after a newer one's onCreate, the newer one remains current.
     */
    public static CYIActivity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    /**
     * Null before the first onCreate and after the last owner unregisters in onDestroy.
     */
    public static StateHodler getGlobalState()
    {
        return mGlobalState;
    }

    private void setSoftKeyboardShown(boolean shown)
    {
        mKeyboardShown = shown;
    }

    public boolean isSoftKeyboardShown()
    {
        return mKeyboardShown;
    }

    /**
     * Receives the result code of showSoftInput and hideSoftInputFromWindow calls and reconciles
     * mKeyboardShown with what the input method reports. Codes other than the four shown/hidden
     * ones are ignored.
     */
    private class KeyboardResultReceiver extends ResultReceiver
    {
        public KeyboardResultReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            // The UNCHANGED variants are treated like their plain counterparts, since they still
            // report the keyboard's final state.
            if (resultCode == InputMethodManager.RESULT_HIDDEN ||
                resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN)
            {
                if(isSoftKeyboardShown())
                {
                    setSoftKeyboardShown(false);
                    _hideKeyboard();
                }
            }
            else if (resultCode == InputMethodManager.RESULT_SHOWN ||
                     resultCode ==  InputMethodManager.RESULT_UNCHANGED_SHOWN)
            {
                if(!isSoftKeyboardShown())
                {
                    setSoftKeyboardShown(true);
                    showKeyboard();
                }
            }
        }
    }

    /**
     * Notified by onResume after the surface thread is attached, and by onPause before the engine
     * is paused. Listeners live in the shared state, so they survive activity recreation.
     */
    public interface LifecycleListener
    {
        void onActivityResumed(CYIActivity activity);
        void onActivityPaused(CYIActivity activity);
    }

    /**
     * Per-process state that outlives individual activity instances. Each instance registers
     * itself in onCreate and unregisters in onDestroy, and the state is torn down only when the
     * owner set becomes empty.
     */
    public static class StateHodler
    {
        /**
         * Shared container of CYIAndroidProxyView children. It is reparented into each new
         * instance's main layout at index 0, so it sits beneath the engine view.
         */
        private FrameLayout mPlatformViewsLayout;
        /**
         * Last requested bar visibility. Both flags default to false, so a fresh state hides the
         * status and navigation bars on the first onResume.
         */
        private boolean mStatusBarVisible;
        private boolean mNavigationBarVisible;

        /**
         * A HashSet, so adding the same listener twice keeps one entry and notification order is
         * unspecified.
         */
        private Set<LifecycleListener> mLifecycleListeners = new HashSet<>();
        /**
         * Created by the first onResume that finds it null and reused by later instances;
         * tryDestroy clears it.
         */
        private CYITextureView.CYISurfaceThread mYouiEngineViewThread;
        /**
         * Activity instances currently using the state. During recreation the new instance
         * registers in onCreate before the old one unregisters in onDestroy, which keeps the state
         * alive across the switch.
         */
        private Set<Object> mOwners = new HashSet<>();

        /**
         * Runs after an owner is removed. With no owners left, it resumes CYITextureView, stops
         * the surface thread, drops the layout and the thread, and nulls the static reference. It
         * returns true when the state is gone, and onDestroy uses that result to choose its
         * teardown path.
         */
        private boolean tryDestroy()
        {
            if (mOwners.size() == 0)
            {
                CYITextureView.resume();
                mGlobalState.mYouiEngineViewThread.setRunning(false);
                mGlobalState.mYouiEngineViewThread.setSurfaceReady(false);
                mGlobalState.mPlatformViewsLayout = null;
                mGlobalState.mYouiEngineViewThread = null;
                mGlobalState = null;
            }
            return (mGlobalState == null);
        }
        
        /**
         * Null owners are ignored; registering the same owner twice keeps one entry.
         */
        public void registerStateOwner(Object owner)
        {
            if (owner != null)
            {
                mOwners.add(owner);
            }
        }

        /**
         * Returns false for a null owner without attempting destruction. Otherwise it returns
         * whether the last owner left and the state was destroyed.
         */
        public boolean unregisterStateOwner(Object owner)
        {
            if (owner != null)
            {
                mOwners.remove(owner);
                return tryDestroy();
            }
            
            return false;
        }
    }
    
    /**
     * Runs on the timer thread and hops to the UI thread before touching the decor view. Setting
     * only HIDE_NAVIGATION is the non-sticky hidden state: the system clears it on the next touch,
     * and navBarListener then re-arms the timer.
     */
    class NavigationHideTimerTask extends TimerTask
    {
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Window window = getWindow();
                    if (window != null)
                    {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });
        }
    }

    /**
     * Mutable record of the orientation last forwarded to native code.
     */
    class CYIConfiguration
    {
        // members
        boolean mIsPortrait;
    }

    /**
     * Horizontal and vertical DPI pair. toUnnaturalOrientationDPI swaps the axes; for example,
     * (401, 403) becomes (403, 401).
     */
    class ScreenDPI
    {
        public float x;
        public float y;

        ScreenDPI(float x, float y)
        {
            this.x = x;
            this.y = y;
        }

        ScreenDPI toUnnaturalOrientationDPI()
        {
            return new ScreenDPI(y, x);
        }

        /**
         * Treats the pair as equal only within 1e-9, so any real difference means that rotation
         * changes which axis is which.
         */
        boolean valuesEqual()
        {
            return Math.abs(x - y) < 1e-9f;
        }
    }
    
/// @cond
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Kiwi.onCreate(this, true);
        Log.i(LOG_TAG, "You.i Engine's activity created");

        // recycle any global state from a previous activity
        if (mGlobalState == null)
        {
            // Reached for the first instance, or after the previous state was destroyed when its
            // last owner unregistered.
            mGlobalState = new StateHodler();
        }
        // Registering early means an outgoing instance's onDestroy cannot tear down the shared
        // thread and layout while this instance is being created.
        mGlobalState.registerStateOwner(this);
        mCurrentActivity = this;

        // find the library name
        String libName = "";
        // Reads this activity's own manifest entry. A NameNotFoundException is rethrown as a
        // RuntimeException, which aborts onCreate.
        try
        {
            // check this activity's configuration changed flags are OK
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);

            if (activityInfo.metaData != null)
            {
                String candidateLibName = activityInfo.metaData.getString(META_DATA_LIB_NAME);
                if (candidateLibName != null)
                {
                    libName = candidateLibName;
                }
            }

            // Each configChanges bit is checked separately, and a warning is logged if it is
            // missing; nothing is enforced. Without these bits the system recreates the activity
            // on that change instead of calling onConfigurationChanged.
            int configurationChangedFlags = activityInfo.configChanges;
            int desiredFlags = (ActivityInfo.CONFIG_ORIENTATION);
            if ((configurationChangedFlags & desiredFlags) != desiredFlags)
            {
                Log.w(LOG_TAG, "Activity not configured to handle orientation changes, add 'orientation' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }

            desiredFlags = (ActivityInfo.CONFIG_SCREEN_SIZE);
            if ((configurationChangedFlags & desiredFlags) != desiredFlags)
            {
                Log.w(LOG_TAG, "Activity not configured to handle screen size changes, add 'screenSize' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }

            desiredFlags = (ActivityInfo.CONFIG_SCREEN_LAYOUT);
            if ((configurationChangedFlags & desiredFlags) != desiredFlags)
            {
                Log.w(LOG_TAG, "Activity not configured to handle screen layout changes, add 'screenLayout' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }

            desiredFlags = (ActivityInfo.CONFIG_KEYBOARD);
            if ((configurationChangedFlags & desiredFlags) != desiredFlags)
            {
                Log.w(LOG_TAG, "Activity not configured to handle keyboard type changes, add 'keyboard' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }

            desiredFlags = (ActivityInfo.CONFIG_KEYBOARD_HIDDEN);
            if ((configurationChangedFlags & desiredFlags) != desiredFlags)
            {
                Log.w(LOG_TAG, "Activity not configured to handle keyboard availability changes, add 'keyboardHidden' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }

            // check we have the correct permissions
            if (checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED)
            {
                Log.w(LOG_TAG, "WRITE_EXTERNAL_STORAGE permission is not present but is required to read or write to CYIApp::GetExternalPath(). Please update the manifest file if this is required.");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Error getting activity information for the You.i Engine application", e);
        }

        // load the library
        if (libName.length() != 0)
        {
            // Must happen before any native method is called, since the native methods of this
            // class resolve against the loaded library.
            System.loadLibrary(libName);
        }
        else
        {
            Log.e(LOG_TAG, "Library " + libName + " not found; check the manifest file");
        }

        // Throws unless called on the main thread, which is where onCreate runs.
        initPlatformBridges();

        // action modes overlay the content instead of reserving space for themselves
        getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        // Lets the window extend under the system bars so the engine can draw across the whole
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // handle creating the main layout the first time only
        if (mMainLayout == null)
        {
            // The null check guards against building a second layout on the same object.
            mMainLayout = new FrameLayout(this);
            setContentView(mMainLayout);
            mMainLayout.setBackgroundColor(0xFF000000);
        }

        // handle the platform layout
        if (mGlobalState.mPlatformViewsLayout == null)
        {
            // Created with this activity's context but kept in shared state, so later instances
            // reuse it.
            mGlobalState.mPlatformViewsLayout = new FrameLayout(this);
        }

        // A new instance may find the layout still attached to the previous activity's main
        // layout. A view can have only one parent, so it is detached first; otherwise addView
        // would throw IllegalStateException.
        if (mMainLayout.indexOfChild(mGlobalState.mPlatformViewsLayout) < 0)
        {
            // An older instance that is not yet destroyed may still hold the shared layout.
            if (mGlobalState.mPlatformViewsLayout.getParent() != null)
            {
                ((ViewGroup) mGlobalState.mPlatformViewsLayout.getParent()).removeView(mGlobalState.mPlatformViewsLayout);
            }
            // Index 0 places it behind the edit text and engine view that onResume adds.
            mMainLayout.addView(mGlobalState.mPlatformViewsLayout, 0);
        }

        // create the native app and check for errors
        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {
                // Runs from the engine queue; on failure, displayErrorAlertDialog moves the dialog
                // onto the UI thread.
                if (!nativeOnCreate(getFilesDir().toString(), Environment.getExternalStorageDirectory().toString(), Build.VERSION.SDK_INT, CYIAppUtilities.getVersionName(CYIActivity.this)))
                {
                    displayErrorAlertDialog("Error loading", "You.i Engine failed to load. Check device logs for details.");
                }
            }
        });

        // setup the dream broadcast receiver
        CYIDreamBroadcastReceiver.registerDreamBroadcastReceiver(this);

        // setup the keyboard result receiver
        if (mKBResultReceiver == null)
        {
            // With a null handler, onReceiveResult is called on an arbitrary thread rather than
            // the UI thread.
            mKBResultReceiver = new KeyboardResultReceiver(null);
            mImManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // start off with the current configuration
        mConfiguration.mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // copy assets if required
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {    
                // copy assets if need be
                CYIAppUtilities.copyAssetsIfRequired(CYIActivity.this);
            }
        };

        // The Handler is bound to the main looper, so the asset copy runs in a later message
        // instead of inside onCreate.
        handler.post(runnable);

        // Hardware volume keys adjust media volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // check for app link intents
        Intent intent = getIntent();
        // Only an intent with both an action and a data URI counts as a link. Here the URL is both
        // recorded as the first-launch URL and delivered as an incoming URL, whereas onNewIntent
        // only delivers it.
        if ((intent != null) && (intent.getAction() != null) && (intent.getDataString() != null))
        {
            nativeSetFirstLaunchUrl(intent.getDataString());
            nativeIncomingUrlReceived(intent.getDataString());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        Kiwi.onDestroy(this);
        Log.i(LOG_TAG, "You.i Engine's activity destroyed");

        // notify the engine
        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {
                // Surface teardown is queued ahead of native destroy, so the two run in that
                // order.
                nativeSurfaceDestroyed();
                nativeOnDestroy();
            }
        });
        // Detaching the listener stops further surface callbacks into this instance.
        mYouiEngineView.setSurfaceTextureListener(null);

        // recycle all resources
        // Only remove the views if the state owner left us. Otherwise let the engine handle the views.
        if(!mGlobalState.unregisterStateOwner(this))
        {
            // Reached when other owners still hold the shared state, for example a newer instance
            // during recreation. This instance then pauses the engine view and detaches its own
            // children, including the shared layout if it still holds it. When this instance was
            // the last owner, tryDestroy has already stopped the thread.
            CYITextureView.pause();
            mMainLayout.removeAllViews();
        }

        // Ends the doFrame chain; without this the callback would keep reposting itself for a
        // destroyed instance.
        Choreographer.getInstance().removeFrameCallback(this);
        // Cancelling ends the timer thread and drops any pending hide task; the timer cannot be
        // reused afterwards.
        mNavigationAutoHideTimer.cancel();

        // A newer instance that became current stays current.
        if (mCurrentActivity == this)
        {
            mCurrentActivity = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        Kiwi.onPause(this);
        Log.i(LOG_TAG, "You.i Engine's activity paused");

        // Listeners hear about the pause before the engine pause is queued.
        for (LifecycleListener l : mGlobalState.mLifecycleListeners)
        {
            l.onActivityPaused(this);
        }

        // pause the engine
        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {
                nativeOnPause();
            }
        });

        // Stops queuing frame updates; onResume posts the callback again.
        Choreographer.getInstance().removeFrameCallback(this);

        CYITextureView.pause();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        Kiwi.onResume(this);
        Log.i(LOG_TAG, "You.i Engine's activity resumed");
        
        // Reapplies bar visibility from shared state, so a recreated instance keeps what the
        // previous one had. On the UI thread, runOnUiThread runs the setter body immediately.
        setStatusBarVisibility(mGlobalState.mStatusBarVisible);
        setNavigationBarVisibility(mGlobalState.mNavigationBarVisible);

        // Views are built on the first resume only; later resumes reuse them.
        if (mYouiEngineView == null)
        {
            mYouiEngineView = new CYITextureView(this);
            mYouiEngineView.setOpaque(false);
            mYouiEngineView.setFocusableInTouchMode(true);
            mYouiEngineView.requestFocus();

            mEditText = new CYIEditText(this, mYouiEngineView);
            mEditText.setFocusableInTouchMode(true);
            // A 1x1 view translated to -1,-1 stays focusable for text input while sitting outside
            // the visible area.
            mEditText.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            mEditText.setTranslationX(-1);
            mEditText.setTranslationY(-1);
        }

        // Only the first resume after the state is created starts a thread; later instances attach
        // to the same running thread. The thread's shutdown runnable tells native code that the
        // global state is destroyed.
        if(mGlobalState.mYouiEngineViewThread == null){
            mGlobalState.mYouiEngineViewThread = mYouiEngineView.new CYISurfaceThread();
            mGlobalState.mYouiEngineViewThread.setShutdownRunnable(new Runnable() {
                public void run() {
                    nativeOnGlobalStateDestroyed();
                }
            });
            mGlobalState.mYouiEngineViewThread.setRunning(true);
            mGlobalState.mYouiEngineViewThread.start();
        }
        mYouiEngineView.setThread(mGlobalState.mYouiEngineViewThread);

        // notify resume
        for (LifecycleListener l : mGlobalState.mLifecycleListeners)
        {
            l.onActivityResumed(this);
        }

        // Added once per instance. mEditText goes first, so the engine view is drawn above it, and
        // both sit above the platform layout at index 0.
        if(mMainLayout.indexOfChild(mYouiEngineView) < 0){
            mMainLayout.addView(mEditText);
            mMainLayout.addView(mYouiEngineView);
        }
        // Set on every resume because onDestroy clears it. The texture view then reports its
        // surface through onSurfaceTextureAvailable.
        mYouiEngineView.setSurfaceTextureListener(this);

        CYITextureView.resume();

        // resume the engine
        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {
                nativeOnResume();
            }
        });

        // The frame callback is posted after super.onResume, which starts the doFrame chain that
        // onPause removes.
        super.onResume();

        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    protected void onStart()
    {
        Kiwi.onStart(this);
        Log.i(LOG_TAG, "You.i Engine's activity started");

        // start the engine
        nativeOnStart();

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        Kiwi.onStop(this);
        Log.i(LOG_TAG, "You.i Engine's activity stopped");

        // stop the engine
        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {
                nativeOnStop();
            }
        });

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.i(LOG_TAG, "You.i Engine's activity requested to save state");
        super.onSaveInstanceState(outState);

        // Called synchronously on the UI thread after the framework has saved view state; a null
        // result stores nothing under the key.
        byte[] savedState = nativeOnSaveInstanceState();
        if (savedState != null)
        {
            outState.putByteArray(KEY_NATIVE_SAVED_STATE, savedState);
        }
    }

/// @endcond

    void displayErrorAlertDialog(final String title, final String message)
    {
        // Callable from any thread, including the engine queue. The dialog cannot be cancelled,
        // and its only button finishes the activity, so a load failure ends the session.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CYIActivity.this);
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                alertDialogBuilder.show();
            }
        });
    }

/// @cond
    /**
     * Initializes all Android bridges.
     *
     * Must be called from the Android UIThread.
     */
    protected void initPlatformBridges()
    {
        if (Looper.getMainLooper().getThread() != Thread.currentThread())
        {
            throw new RuntimeException("CYIActivity.initPlatformBridges must be called from the Android UIThread.");
        }
        CYIClosedCaptionsStatusBridge.init(this);
    }

/// @endcond

    public void updatePlatformViews()
    {
        // update the platform views
        for (int i = 0; i < mGlobalState.mPlatformViewsLayout.getChildCount(); i++)
        {
            // Runs from the engine queue in doFrame just before nativeUpdate(true), so each proxy
            // view refreshes once per queued frame. Children that are not proxy views are only
            // logged, not removed.
            View view = mGlobalState.mPlatformViewsLayout.getChildAt(i);

            if (view instanceof CYIAndroidProxyView)
            {
                ((CYIAndroidProxyView)view).update();
            }
            else
            {
                Log.w(LOG_TAG, "Platform view layout contains a view that is not a platform view! This should not happen.");
            }
        }
    }

/// @cond
    protected void trySetBootCompleted()
    {

    }

    /**
     * An empty overridable hook, like trySetBootCompleted. trySetBootCompleted runs once per
     * surface creation, right after nativeSurfaceCreated; this hook runs after creation and again
     * after every valid surface size change.
     */
    protected void _onBootCompleted()
    {

    }
/// @endcond

/// @cond
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(LOG_TAG, "You.i Engine's activity configuration changed");

        // Reads the current resources configuration rather than newConfig. Only a
        // portrait/landscape flip reaches native code, so a size, layout or keyboard change that
        // keeps the orientation is not forwarded.
        boolean bNewOrientationIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (bNewOrientationIsPortrait != mConfiguration.mIsPortrait)
        {
            nativeOnOrientationChanged(bNewOrientationIsPortrait);
            mConfiguration.mIsPortrait = bNewOrientationIsPortrait;
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory()
    {
        Log.w(LOG_TAG, "You.i Engine's activity low memory warning");

        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {
                // Reported to native code as the most severe trim level, TRIM_MEMORY_COMPLETE,
                // through the same native entry that onTrimMemory uses.
                nativeOnLowMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.i(LOG_TAG, "You.i Engine's activity has a new intent");
        // Uses the same link test as onCreate, but the URL is not recorded as the first-launch
        // URL.
        if ((intent != null) && (intent.getAction() != null) && (intent.getDataString() != null))
        {
            nativeIncomingUrlReceived(intent.getDataString());
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        Log.i(LOG_TAG, "You.i Engine received a back button pressed event");
        // The decision is made on the engine queue. The platform default, which may finish the
        // activity, runs later on the UI thread, and only when native code returns false.
        CYITextureView.processEngineQueue(new Runnable() {
            @Override
            public void run()
            {
                // ask the app if the back button should be ignored and handle it
                boolean handled = nativeOnBackPressed();

                // if the app did not handle the event, fall back to the default back handling
                if(!handled)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Log.i(LOG_TAG, "Application did not handle the back button pressed event");
                            // CYIActivity.super bypasses this override, so the default handling
                            // does not re-enter the engine.
                            CYIActivity.super.onBackPressed();
                        }
                    });
                }
                else
                {
                    Log.i(LOG_TAG, "Application handled the back button pressed event");
                }
            }
        });
    }

    @Override
    public void onTrimMemory(final int level)
    {
        Log.w(LOG_TAG, "You.i Engine's activity trim memory warning: " + level);

        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {
                // The raw ComponentCallbacks2 level is passed through; level is final so the
                // queued runnable can capture it.
                nativeOnLowMemory(level);
            }
        });
    }
/// @endcond

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height){
        Log.i(LOG_TAG, "onSurfaceTextureAvailable("+ width + "x" + height + ")");
        
        // On API 16 to 23, invoke the hidden ViewRootImpl animation-done handler through reflection.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // API 23 uses handleDispatchWindowAnimationStopped, while earlier levels use
            // handleDispatchDoneAnimating. The method is invoked on the decor view's parent, and
            // any exception is swallowed, so this step may do nothing.
            String methodName = "";
            if (Build.VERSION.SDK_INT ==  Build.VERSION_CODES.M) {
                methodName = "handleDispatchWindowAnimationStopped";
            } else {
                methodName = "handleDispatchDoneAnimating";
            }

            try {
                Window window = getWindow();
                View decor = window.getDecorView();
                ViewParent parent = decor.getParent();
                Class<?> viewRootImplClass = Class.forName("android.view.ViewRootImpl");
                Method method = viewRootImplClass.getMethod(methodName);
                method.invoke(parent);
            } catch (Exception ex) {
                // do nothing
            }
        }

        // A new Surface wraps each SurfaceTexture. The local snapshot lets the queued runnable use
        // this exact surface even if a later callback replaces mSurface.
        mYouiEngineView.mSurface = new Surface(surface);
        final Surface surfaceSnapshot = mYouiEngineView.mSurface;

        // The shared thread is marked surface-ready and resumed before the creation runnable is
        // queued.
        mGlobalState.mYouiEngineViewThread.setSurfaceReady(true);
        CYITextureView.resume();
        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {

                // create the surface and resume the engine
                if(surfaceSnapshot.isValid()){

                    ScreenDPI screenDPI = getScreenDPI();
                    boolean result = nativeSurfaceCreated(surfaceSnapshot, screenDPI.x, screenDPI.y);
                    trySetBootCompleted();
                    if (!result)
                    {
                        displayErrorAlertDialog("Error loading", "You.i Engine surface could not be created. Check device logs for details.");
                    }
                    
                    // update the app twice after the surface is created
                    nativeUpdate(false);
                    nativeUpdate(false);

                    _onBootCompleted();
                }
            }
            
        });

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height){
        Log.d(LOG_TAG, "onSurfaceTextureSizeChanged(" + width + "x" + height + ")");

        // Reuses the Surface created in onSurfaceTextureAvailable, because only the size of the
        // same SurfaceTexture changed. DPI is recomputed so that a rotation swaps x and y.
        final Surface surfaceSnapshot = mYouiEngineView.mSurface;
        CYITextureView.processEngineQueue(new Runnable() {
            
            @Override
            public void run() {

                if(surfaceSnapshot.isValid()){
                    ScreenDPI screenDPI = getScreenDPI();
                    nativeSurfaceChanged(surfaceSnapshot, width, height, screenDPI.x, screenDPI.y);
                    _onBootCompleted();
                }
            }
        });
    }

    @Override
    public  boolean onSurfaceTextureDestroyed(SurfaceTexture surface){
        Log.d(LOG_TAG, "onSurfaceTextureDestroyed");

        CYITextureView.processEngineQueue(new Runnable() {

            @Override
            public void run() {
                nativeSurfaceDestroyed();
            }
        });

        // Returning true lets TextureView release the SurfaceTexture after this callback. Native
        // teardown is only queued, so it may run after that release.
        return true;
    }

    @Override
    public  void onSurfaceTextureUpdated(SurfaceTexture surface){
            
    }

    /**
     * The first call measures the display and caches the result. Later calls return the cached
     * pair, or a swapped copy depending on the current rotation.
     */
    ScreenDPI getScreenDPI() {

        if (mNaturalOrientationScreenDPI == null) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float x = metrics.xdpi;
            float y = metrics.ydpi;

            // For Android screens that return 0 for dpi, fall back to the density dpi
            if ((Math.abs(x) < 1e-9f) || (Math.abs(y) < 1e-9f)) {
                x = metrics.densityDpi;
                y = metrics.densityDpi;

                // If we still don't have values, fall back to defaults
                if ((Math.abs(x) < 1.0f) || (Math.abs(y) < 1.0f)) {
                    // Well, let's just get the device type and return based on that.
                    UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                    int deviceType = uiModeManager.getCurrentModeType();
                    if (deviceType == Configuration.UI_MODE_TYPE_TELEVISION) {
                        x = 213;
                        y = 213;
                    } else {
                        x = 160;
                        y = 160;
                    }
                }
            }

            // initialize the default screen dpi values, x and y values may correspond to natural screen size
            mNaturalOrientationScreenDPI = new ScreenDPI(x, y);
        }

        // check if the current display is not in the natural default orientation
        boolean logicallyDifferentValues = false;

        // the orientation only matters when the x and y DPI values differ
        if (!mNaturalOrientationScreenDPI.valuesEqual()) {
            // Get the device current (rotation)
            int rotation = getWindowManager().getDefaultDisplay().getRotation();

            // isolate the case where the screen is rotated away from the natural orientation
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                logicallyDifferentValues = true;
            }
        }

        // For example, natural DPI (401, 403) at ROTATION_90 returns (403, 401). When x equals y,
        // no swap is needed because the result would be identical.
        if (logicallyDifferentValues) {
            // the current display rotation represents an opposite orientation from the device default orientation
            // example: device default orientation is portrait and landscape is used at the moment
            // in this scenario, the values of x and y need to be used in the other order
            return mNaturalOrientationScreenDPI.toUnnaturalOrientationDPI();
        } else {
            // the current display rotation is the normalDefault orientation
            return mNaturalOrientationScreenDPI;
        }
    }

    /**
     * Null until the first onResume.
     */
    public CYITextureView getTextureView()
    {
        return mYouiEngineView;
    }

    // returns the main layout
    public ViewGroup getMainLayout()
    {
        return mMainLayout;
    }

/// @cond
    String getCurrentText()
    {
        return mCurrentKeyboardText;
    }

    /**
     * Lets native code request the platform back behaviour from any thread; the default handling
     * runs on the UI thread.
     */
    void _invokeDefaultBackHandler()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CYIActivity.super.onBackPressed();
            }
        });
    }

    /**
     * True only when the configuration reports a hardware keyboard that is attached and not
     * hidden.
     */
    boolean _isHardwareKeyboardAvailable()
    {
        Configuration config = getResources().getConfiguration();
        return (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    }

    void _resetKeyboard()
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                // restartInput makes the input method rebind to the edit text's input connection;
                // this runs on the UI thread after the caller returns.
                mImManager.restartInput(mEditText);
            }
        });
    }

    /* package */void _setCurrentText(final String currentText, final int newCursorPosition)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Text and cursor position are applied on the UI thread, so the caller returns
                // before they take effect.
                mEditText.setCurrentText(currentText, newCursorPosition);
            }
        });
    }

    /**
     * When visible, the edit text moves to the top of the z-order as a full-width strip 150 pixels
     * tall at 0,0. When hidden, it is reinserted at index 0 and shrunk back to 1x1 at -1,-1, which
     * puts it behind even the platform layout.
     */
    void _setPlatformTextViewVisibility(final boolean bVisible)
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (bVisible)
                {
                    mMainLayout.bringChildToFront(mEditText);
                    mEditText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 150));
                    mEditText.setTranslationX(0);
                    mEditText.setTranslationY(0);
                }
                else
                {
                    mMainLayout.removeView(mEditText);
                    mMainLayout.addView(mEditText, 0);
                    mEditText.setLayoutParams(new FrameLayout.LayoutParams(1,1));
                    mEditText.setTranslationX(-1);
                    mEditText.setTranslationY(-1);
                }
            }
        });
    }

    /**
     * Always returns true. The selection is applied later on the UI thread, so the result says
     * nothing about whether it succeeded.
     */
    boolean _setSelection(final int start, final int end)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                mEditText.setSelectionFromNative(start, end);
            }
        });

        return true;
    }

    void _showKeyboard(final int finalMaxCharacters)
    {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        final int currentModeType = uiModeManager.getCurrentModeType();
        // A television UI mode forces the keyboard (SHOW_FORCED); other modes request it
        // implicitly.
        final int showKeyboardFlag = currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT;

        runOnUiThread(new Runnable() {
            public void run() {
                // The flag is set before the 100 ms delayed showSoftInput call, so a second
                // request inside that window is ignored. The outcome is sent to mKBResultReceiver.
                if (mImManager != null && !mKeyboardShown)
                {
                    mKeyboardShown = true;
                    mEditText.setMaxCharacters(finalMaxCharacters);
                    mEditText.requestFocus();

                    // delay showing
                    mEditText.postDelayed(new Runnable() {
                        public void run()
                        {
                            mImManager.showSoftInput(mEditText, showKeyboardFlag, mKBResultReceiver);
                        }
                    }, 100);
                }
            }
        });
    }

    void _hideKeyboard()
    {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        final int currentModeType = uiModeManager.getCurrentModeType();
        // A flag of 0 on television hides the keyboard even if it was forced. HIDE_IMPLICIT_ONLY
        // elsewhere leaves a keyboard that the user opened explicitly.
        final int hideKeyboardFlag = currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ? 0 : InputMethodManager.HIDE_IMPLICIT_ONLY;

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mImManager != null && mKeyboardShown)
                {
                    mKeyboardShown = false;
                    mImManager.hideSoftInputFromWindow(mEditText.getWindowToken(), hideKeyboardFlag, mKBResultReceiver);
                    // Runs right after the hide request, without waiting for the receiver's
                    // result.
                    onKeyboardHidden();
                }
            }
        });
    }

    /**
     * Shows the keyboard again using the edit text's current character limit.
     */
    void showKeyboard(){
        _showKeyboard(mEditText.getMaxCharacters());
    }

    /**
     * Gives focus back to the engine view and reapplies the stored navigation bar state.
     */
    void onKeyboardHidden() {
        mYouiEngineView.requestFocus();
        setNavigationBarVisibility(mGlobalState.mNavigationBarVisible);
    }

    void _showSelectionMenu(boolean select_mode){
        // showing menu on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts the text action mode only if none is showing, so repeated calls keep a
                // single menu.
                if(mActionMode == null){
                    mActionMode = startActionMode(new CYITextMenuCallback());
                }
            }
        });

    }

    void _hideSelectionMenu(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mActionMode != null){
                    clearActionMode();
                }
            }
        });
    }

    /**
     * Requires mActionMode to be set; _hideSelectionMenu checks this before calling.
     */
    public void clearActionMode(){
        mActionMode.finish();
        mActionMode = null;
    }

/// @endcond

    @Override
    public void doFrame(long frameTimeNanos)
    {
        // A new update is queued only while fewer than 3 items wait in the engine queue, so a slow
        // engine skips frames instead of piling up work. The callback is reposted either way.
        if ((mYouiEngineView != null) && (mYouiEngineView.getQueueSize() < 3))
        {
            CYITextureView.postToEngineQueue(new Runnable(){
                @Override
                public void run()
                {
                    updatePlatformViews();
                    nativeUpdate(true);
                }
            });
        }
        
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Stores the request in shared state and applies it on the UI thread. Visible clears
     * FLAG_FULLSCREEN and sets FLAG_FORCE_NOT_FULLSCREEN, and hidden does the reverse. Without a
     * window, only the stored value changes.
     */
    public void setStatusBarVisibility(final boolean visible)
    {
        Log.i(LOG_TAG, "Application requested to change the status bar visibility: " + visible);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // cache the value
                mGlobalState.mStatusBarVisible = visible;

                // show/hide the status bar
                Window window = getWindow();
                if (window != null)
                {
                    if (mGlobalState.mStatusBarVisible)
                    {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                    else
                    {
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                }
            }
        });
    }

    public void setNavigationBarVisibility(final boolean visible)
    {
        Log.i(LOG_TAG, "Application requested to change the navigation bar visibility: "+ visible);
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                mGlobalState.mNavigationBarVisible = visible;

                Window window = getWindow();
                if (window != null)
                {
                    View currentDecorView = window.getDecorView();
                    // Below KitKat there is no sticky immersive mode, so hiding sets
                    // HIDE_NAVIGATION and installs navBarListener to hide the bar again after 3
                    // seconds. Showing removes the listener and any pending task.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                        if(mGlobalState.mNavigationBarVisible){
                            currentDecorView.setOnSystemUiVisibilityChangeListener(null);
                            if(mNavHideTask != null){
                                mNavHideTask.cancel();
                                mNavHideTask = null;
                            }
                            currentDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            
                        }else{
                            currentDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            currentDecorView.setOnSystemUiVisibilityChangeListener(navBarListener);

                        }
                    }
                    else{
                        if (mGlobalState.mNavigationBarVisible){
                            currentDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        } else {
                            // From KitKat on, IMMERSIVE_STICKY keeps the bar hidden after the user
                            // swipes it in, so no timer is needed.
                            currentDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }

                }
            }
        });
    }

/// @cond
    public void addLifecycleListener(LifecycleListener lifecycleListener)
    {
        // Listeners are stored in shared state, so they keep receiving events from later instances
        // until they are removed.
        mGlobalState.mLifecycleListeners.add(lifecycleListener);
    }

    public void removeLifecycleListener(LifecycleListener lifecycleListener)
    {
        mGlobalState.mLifecycleListeners.remove(lifecycleListener);
    }

    public void addPlatformView(CYIAndroidProxyView androidProxyView)
    {
        // Proxy views join the shared layout beneath the engine view, and updatePlatformViews
        // refreshes them on each queued frame.
        mGlobalState.mPlatformViewsLayout.addView(androidProxyView);
    }

    public void removePlatformView(CYIAndroidProxyView androidProxyView)
    {
        mGlobalState.mPlatformViewsLayout.removeView(androidProxyView);
    }

    public void onDreamStarted()
    {
        Log.i(LOG_TAG, "Device started dreaming.");
        nativeOnDreamStarted();
    }

    public void onDreamStopped()
    {
        Log.i(LOG_TAG, "Device stopped dreaming.");
        nativeOnDreamStopped();
    }

/// @endcond

    public void pasteText(final String pasteData)
    {
        Log.i(LOG_TAG, "You.i Engine's activity requested to paste text");
        // Delegates to the edit text, which exists only after the first onResume.
        mEditText.pasteText(pasteData);
    }

    // restart the pending legacy navigation bar auto-hide timer when the user interacts
    @Override
    public void onUserInteraction(){
        // Reschedules only when a hide task is already pending, pushing the hide back a full 3
        // seconds from this interaction. With no pending task, nothing is scheduled.
        if(!mGlobalState.mNavigationBarVisible){
            if(mNavHideTask != null){
                mNavHideTask.cancel();
                mNavHideTask = null;
                mNavHideTask = new NavigationHideTimerTask();
                mNavigationAutoHideTimer.schedule(mNavHideTask, NAV_BAR_LEGACY_AUTO_HIDE_MS);
            }
        }
    }
}
