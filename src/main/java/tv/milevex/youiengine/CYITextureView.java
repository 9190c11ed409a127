package tv.milevex.youiengine;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * @ingroup YiPlatformAPI
 * @brief TextureView subclass that hosts the engine run loop and forwards input events to it.
 */
public class CYITextureView extends TextureView implements ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * Declaration order drives queue ordering: High has the lower ordinal, so it sorts ahead of
     * Normal in the priority queue.
     */
    public enum EnginePriority {
        High,
        Normal
    }

    private static final String LOG_TAG = "CYITextureView";

    /**
     * @brief Priority queue Runnable for the engine run loop.
     */
    public static class PriorityRunnable implements Comparable<PriorityRunnable> {
        public PriorityRunnable(Runnable runnable, EnginePriority priority) {
            this.mRunnable = runnable;
            this.mPriority = priority;
        }

        /**
         * @brief Compares PriorityRunnables to elevate higher priority items to
         * the front of the queue.
         */
        @Override
        public int compareTo(PriorityRunnable priorityRunnable) {
            // Enum ordinals decide the order, so a High runnable is taken before any Normal one.
            // Equal priorities compare as 0, and the queue gives no first-in-first-out guarantee
            // among them.
            return mPriority.compareTo(priorityRunnable.mPriority);
        }

        /**
         * @brief Executes the runnable attached to this PriorityRunnable.
         */
        public void run() {
            mRunnable.run();
        }

        private Runnable mRunnable;
        private EnginePriority mPriority;
    }

    /**
     * @brief Engine run loop.
     */
    public class CYISurfaceThread extends Thread {

        private boolean onKeyEvent(int keyCode, KeyEvent event, int event_code) {
            int unicodeChar = event.getUnicodeChar(event.getMetaState());
            boolean shiftPressed = event.isShiftPressed();
            boolean ctrlPressed = event.isCtrlPressed();
            boolean altPressed = event.isAltPressed();
            boolean metaPressed = event.isMetaPressed();
            int repeatCount = event.getRepeatCount();
            boolean isGamePad = (event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;

            // A repeat is forwarded only on every (skip + 1)th repeat. With a skip count of 2,
            // repeats 3, 6, 9 reach the engine and 1, 2, 4, 5 are dropped. The initial press
            // (count 0) always goes through, and a skip count of 0 forwards every repeat.
            if(repeatCount == 0 || mKeyRepeatSkipCount == 0 || (repeatCount % (mKeyRepeatSkipCount + 1)) == 0) {
                nativeOnKeyEvent(keyCode,
                        unicodeChar,
                        event_code,
                        shiftPressed,
                        altPressed,
                        ctrlPressed,
                        metaPressed,
                        repeatCount > 0,
                        isGamePad);
            }

            // Directional keys and Tab are reported as consumed so the platform does not move
            // focus away from this view. Diagonal D-pad codes exist only from API 24, hence the
            // version check. Other keys return false even though the engine received them.
            return KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode ||
                    KeyEvent.KEYCODE_TAB == keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode ||
                    KeyEvent.KEYCODE_DPAD_DOWN == keyCode || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && keyCode >= KeyEvent.KEYCODE_DPAD_UP_LEFT && keyCode <= KeyEvent.KEYCODE_DPAD_DOWN_RIGHT);
        }

        /**
         * Runs one runnable per loop pass. take() blocks while the queue is empty, so an idle
         * ready surface waits here rather than spinning.
         */
        private void runQueue() {
            try {
                // remove the next runnable from the queue and run it
                PriorityRunnable pendingUpdate = mUpdateQueue.take();
                if (pendingUpdate != null) {
                    pendingUpdate.run();
                }

                // if the queue is empty notify any threads waiting for all pending updates to have run
                if (mUpdateQueue.size() == 0) {
                    synchronized (mNotifyEmpty) {
                        mNotifyEmpty.notifyAll();
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt from setRunning(false) lands here. The loop then re-checks the
                // running flag and exits.
                Log.d(LOG_TAG, "Surface thread interrupted while waiting for a runnable to be added to the queue.");
            }
        }

        boolean doKeyDown(int keyCode, KeyEvent event) {
            // Back is left unhandled so the platform can process it, and it is never sent to the
            // engine.
            if (keyCode == KeyEvent.KEYCODE_BACK)
                return false;

            return onKeyEvent(keyCode, event, YI_KEY_DOWN);
        }

        boolean doKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                return false;

            return onKeyEvent(keyCode, event, YI_KEY_UP);
        }

        public boolean doTouchEvent(MotionEvent event) {

            // Map Android touch actions to engine down, up and move actions.

            int yiAction, yiPointer, eventIndex = 0;
            float yiX, yiY;

            // Up, cancel and outside are all reported to the engine as a release of the pointer at
            // the action index. Other actions, such as hover, are ignored but still reported as
            // consumed.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    eventIndex = event.getActionIndex();
                    yiX = event.getX(eventIndex);
                    yiY = event.getY(eventIndex);
                    yiPointer = event.getPointerId(eventIndex);
                    yiAction = YI_ACTION_DOWN;
                    nativeOnTouchEvent(yiX, yiY, yiPointer, yiAction);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    eventIndex = event.getActionIndex();
                    yiX = event.getX(eventIndex);
                    yiY = event.getY(eventIndex);
                    yiPointer = event.getPointerId(eventIndex);
                    yiAction = YI_ACTION_UP;
                    nativeOnTouchEvent(yiX, yiY, yiPointer, yiAction);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move event carries every active pointer, so each one is reported, not just
                    // the action index.
                    int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        yiX = event.getX(i);
                        yiY = event.getY(i);
                        yiPointer = event.getPointerId(i);
                        yiAction = YI_ACTION_MOVE;
                        nativeOnTouchEvent(yiX, yiY, yiPointer, yiAction);
                    }
                    break;
            }

            return true;
        }

        public boolean isRunning() {
            return mSurfaceThreadRunning;
        }

        public boolean isSurfaceReady() {
            return mSurfaceReady;
        }

        @Override
        public void run() {
            // The running flag is volatile so a setRunning(false) from another thread is seen on
            // the next pass.
            while (mSurfaceThreadRunning) {
                // blocks until thread is resumed on active state
                synchronized (mNotifyPaused) {
                    // The loop guards against spurious wakeups. An interrupt while paused only
                    // logs, so the thread keeps waiting until resume() clears the flag.
                    while (mPaused) {
                        try {
                            mNotifyPaused.wait();
                        } catch (InterruptedException e) {
                            Log.d(LOG_TAG, "Surface thread interrupted while paused.");
                        }
                    }
                }

                if (mSurfaceReady) {
                    runQueue();
                } else {
                    try {
                        // Polls for surface readiness instead of blocking on the queue, so work
                        // posted before the surface exists waits in the queue.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Log.d(LOG_TAG,"Surface thread interrupted while sleeping when the surface is not ready.");
                    }
                }
            }

            // Runs on this thread after the loop ends, so shutdown work shares the thread the
            // engine used.
            if (mShutdownRunnable != null) {
                mShutdownRunnable.run();
            }
        }

        public void setRunning(boolean running) {
            mSurfaceThreadRunning = running;
            
            if (!running && mSurfaceThread != null) {
                // Interrupts the static thread reference, not necessarily this instance, to break
                // out of a blocking take() or wait.
                mSurfaceThread.interrupt();
            }
        }

        public void setShutdownRunnable(Runnable shutdownRunnable) {
            this.mShutdownRunnable = shutdownRunnable;
        }

        public void setSurfaceReady(boolean ready) {
            mSurfaceReady = ready;
        }

        private Runnable mShutdownRunnable;
        private volatile boolean mSurfaceThreadRunning = false;
        private volatile boolean mSurfaceReady = false;
    }

    /**
     * Static state is shared by every view instance: one queue, one pause flag and one thread for
     * the whole process.
     */
    static final Object mNotifyEmpty = new Object(); // tied to mUpdateQueue to indicate that it is empty
    static final Object mNotifyPaused = new Object(); // thread waits on this object when paused
    private static CYISurfaceThread mSurfaceThread; // thread that drives the engine run loop
    private static volatile boolean mPaused = false; // indicates if the engine run loop is currently paused
    private static PriorityBlockingQueue<PriorityRunnable> mUpdateQueue = new PriorityBlockingQueue<>(); // queue of pending updates to be run in engine loop

    /**
     * Negative values are not rejected; they make the modulo divisor in key handling zero or
     * negative.
     */
    private static int mKeyRepeatSkipCount = 0; // How many repeat key events (by count) to skip before reporting? A value of 0 means don't skip (the default).

    private static final int YI_ACTION_UP = 1;
    private static final int YI_ACTION_DOWN = 0;
    private static final int YI_ACTION_MOVE = 2;

    private static final int YI_KEY_DOWN = 0;
    private static final int YI_KEY_UP = 1;
    private static final int YI_KEY_INPUT = 2;

    private View mCurrentlyFocusedView = null;
    public Surface mSurface = null;

    public CYITextureView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CYITextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CYITextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * @brief Clears the priority queue of pending updates to be run in engine loop.
     */
    public static void clearEngineQueue() {
        mUpdateQueue.clear();
    }

    public static int getKeyRepeatSkipCount() {
        return mKeyRepeatSkipCount;
    }

    private void handleFocusForEvent() {
        // Input does not steal focus back from a view that implements IYIFocusHandler.
        boolean hasFocus = (mCurrentlyFocusedView == this || mCurrentlyFocusedView instanceof IYIFocusHandler);
        if(!hasFocus) {
            this.requestFocus();
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    /**
     * @brief Indicates if TextureView currently paused.
     */
    public static boolean isPaused() {
        return mPaused;
    }

    /**
     * @brief Pauses the engine run loop.
     */
    public static void pause() {
        synchronized (mNotifyPaused) {
            // Only sets the flag. The thread blocks at the top of its next loop pass, after the
            // current runnable finishes.
            mPaused = true;
        }
    }

    /**
     * Posts a runnable to the engine queue.
     *
     * @param runnable the runnable to post
     */
    public static void postToEngineQueue(Runnable runnable) {
        postToEngineQueue(runnable, EnginePriority.Normal);
    }

    /**
     * Posts a runnable to the engine queue with the requested priority.
     *
     * @param runnable the runnable to post
     * @param priority determines where the job will be inserted in the queue.
     */
    public static void postToEngineQueue(Runnable runnable, EnginePriority priority) {
        mUpdateQueue.add(new PriorityRunnable(runnable, priority));
    }

    /**
     * @brief Processes any pending update jobs in the update queue.
     * @param runnable
     */
    public static void processEngineQueue(Runnable runnable) {
        // store this here for later use
        boolean isPaused = mPaused;

        // check to see if the surface is ready
        boolean isSurfaceReady = (mSurfaceThread != null && mSurfaceThread.isSurfaceReady());

        // If the surface is ready and the thread is paused resume the thread since it needs to process jobs
        if (isSurfaceReady && mPaused) {
            resume();
        }

        // add the runnable to the pending update queue
        postToEngineQueue(runnable, EnginePriority.High);

        // block if the surface is ready, else unblock, and note that we need to restore to paused
        // state if the last instance was paused
        if (isSurfaceReady) {
            // If the queue is already empty the wait is skipped, since no notify would follow. The
            // check is made under mNotifyEmpty, which the surface thread holds to signal empty, so
            // a drain cannot slip in between the check and the wait.
            try {
                synchronized(mNotifyEmpty) {
                    if (!mUpdateQueue.isEmpty()) {
                        // wait for signal that updates are finished processing before continuing
                        mNotifyEmpty.wait();
                    }
                }
            } catch (InterruptedException e) {
                Log.e(LOG_TAG,"Interrupted during engine queue processing");
            }

            // Restores pause only when the surface was ready. Otherwise the queue was never
            // resumed, so there is nothing to restore.
            if (isPaused) {
                pause();
            }
        }
    }

    /**
     * @brief Resumes TextureView and the engine run loop.
     */
    public static void resume() {
        synchronized (mNotifyPaused) {
            mPaused = false;
            // Wakes the surface thread blocked in its paused wait.
            mNotifyPaused.notifyAll();
        }
    }

    /**
     * Sets how many repeat key events (by count) to skip before reporting?
     * @param keyRepeatSkipCount
     */
    public static void setKeyRepeatSkipCount(int keyRepeatSkipCount) {
        CYITextureView.mKeyRepeatSkipCount = keyRepeatSkipCount;
    }

    /**
     * @brief Gets the remaining size of the pending update queue.
     * @return Remaining pending updates in the update queue.
     */
    public int getQueueSize() {
        return mUpdateQueue.size();
    }

    /**
     * @brief Gets a reference to the existing internal thread.
     * @return Reference to CYISurfaceThread object.
     */
    public CYISurfaceThread getThread() {
        return mSurfaceThread;
    }

    /**
     * Check with the engine to see if the given x, y point coordinates are over a native platform view
     * @param x x coordinate of the event.
     * @param y y coordinate of the event.
     * @return true if the point hits a platform view, false otherwise.
     */
    native boolean nativeEventTargetIsPlatformView(float x, float y);

    native void nativeOnKeyEvent(int key,
                                 int unicodeKey,
                                 int eventType,
                                 boolean shiftPressed,
                                 boolean altPressed,
                                 boolean ctrlPressed,
                                 boolean metaPressed,
                                 boolean isKeyRepeat,
                                 boolean isGamePadKeyEvent);

    native void nativeOnTouchEvent(float x, float y, int pointer, int event);

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        mCurrentlyFocusedView = newFocus;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        handleFocusForEvent();

        // Throws if no thread has been set through setThread.
        return mSurfaceThread.doKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        handleFocusForEvent();

        return mSurfaceThread.doKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = false;

        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);

        // The masked action drops the pointer index bits, so a secondary pointer-down at any
        // index compares equal to ACTION_POINTER_DOWN.
        boolean isDownEvent = event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;

        // For down events, if the event target is a platform view, we need to return false to
        // allow it to process the event
        if(isDownEvent && nativeEventTargetIsPlatformView(x, y)) {
            // Returning false lets the overlaid platform view receive this gesture instead of the
            // engine.
            eventHandled = false;
        }
        else {
            handleFocusForEvent();
            eventHandled = mSurfaceThread.doTouchEvent(event);
        }

        return eventHandled;
    }

    /**
     * @brief Sets internal thread reference to passed value.
     * @param thread Reference to surface thread object.
     */
    public void setThread(CYISurfaceThread thread) {
        mSurfaceThread = thread;
    }
}
