package tv.milevex.youiengine.platform;

import android.content.Context;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Android-side wrapper of the TelephonyInformationBridge. This is used to expose Telephony
 * related methods to the Engine via the PhoneStateListener interface.
 */
public class CYITelephonyInformationBridge
{
    /**
     * These are ThreadLocal, so the listener and its thread belong to the calling thread. Start
     * and stop must be called on the same thread to find the same listener.
     */
    private static ThreadLocal<CallStateListener> mCallStateListener = new ThreadLocal<CallStateListener>();
    private static ThreadLocal<CallStateListenerThread> mCallStateListenerThread = new ThreadLocal<CallStateListenerThread>();
    /**
     * listen() delivers the current call state once as soon as it is registered. This flag makes
     * the listener swallow that first callback, so only later changes reach the engine.
     */
    private static boolean mStartingCallStateListener = false;

    //CallState enum - Used for passing data back to the Engine listing the Current State of active calls
    public enum CallState
    {
        RINGING,
        OFF_HOOK,
        IDLE
    }

    /**
     * Adds a PhoneStateListener to listen for PhoneState changes.
     */
    public static void _startCallStateListener( Context context )
    {
        TelephonyManager telephonyManager = ( TelephonyManager )context.getSystemService( Context.TELEPHONY_SERVICE );
        // The flag is set before the null check, so it is set even when the method returns early.
        mStartingCallStateListener = true;

        if( telephonyManager == null )
        {
            Log.w( "CYITelephonyInformationBridge", "Failed to retrieve system telephony service" );
            return;
        }

        if( mCallStateListener.get() == null )
        {
            if( mCallStateListenerThread.get() == null )
            {
                mCallStateListenerThread.set( new CallStateListenerThread( "CallStateListenerThread" ) );
            }
            // A new thread is only created and started when this thread has no listener. Stop
            // clears both, so a started thread is never started again.
            mCallStateListenerThread.get().start();
            // Blocks until onLooperPrepared has built the listener on the new thread. A
            // PhoneStateListener takes the Looper of the thread that creates it, so callbacks
            // arrive on that thread.
            mCallStateListener.set( mCallStateListenerThread.get().getCallStateListener() );
        }

        //Starts the CallStateListener for Telephone Call Status
        telephonyManager.listen( mCallStateListener.get(), PhoneStateListener.LISTEN_CALL_STATE );
    }

    /**
     * Removes a PhoneStateListener to listen for PhoneState changes.
     */
    public static void _stopCallStateListener( Context context )
    {
        TelephonyManager telephonyManager = ( TelephonyManager )context.getSystemService( Context.TELEPHONY_SERVICE );

        if( telephonyManager == null )
        {
            Log.e( "CYITelephonyInformationBridge", "Failed to retrieve system telephony service" );
            return;
        }

        // Does nothing unless this thread started a listener.
        if( mCallStateListener.get() != null )
        {
            //Stop the CallStateListener for Telephone Call Status
            telephonyManager.listen( mCallStateListener.get(), PhoneStateListener.LISTEN_NONE );
            mCallStateListener.set( null );

            if( mCallStateListenerThread.get() != null )
            {
                // The looper is stopped only after the listener has been unregistered.
                mCallStateListenerThread.get().quit();
                mCallStateListenerThread.set( null );
            }
        }
    }

    /**
     * The class creates a CallStateListener in onLooperPrepared() on a HandlerThread whose Looper
     * is used by the PhoneStateListener so that Android will deliver the messages associated
     * with the event.
     */
    private static class CallStateListenerThread extends HandlerThread
    {
        // Used to retrieve the CallStateListener object in a thread-safe manner
        private CallStateListener mCallStateListener = null;

        /**
         * Inititalizes a CallStateListener thread.
         */
        public CallStateListenerThread ( String strName )
        {
            super( strName );
        }

        /**
         * @return the active CallStateListener object
         */
        public CallStateListener getCallStateListener()
        {
            // Waits on this object's monitor until onLooperPrepared sets the listener. An
            // interrupt is logged and waiting goes on, so this only returns a non-null listener.
            synchronized( this )
            {
                while( mCallStateListener == null )
                {
                    try
                    {
                        this.wait();
                    }
                    catch( InterruptedException e )
                    {
                        Log.e( "CYITelephonyInformationBridge", "Unable to create a CallStateListener" );
                    }
                }

                this.notifyAll();
            }
            return mCallStateListener;
        }

        @Override
        protected void onLooperPrepared()
        {
            // Runs on the HandlerThread once its Looper exists, so the listener is bound to that
            // Looper.
            synchronized( this )
            {
                if( mCallStateListener == null )
                {
                    mCallStateListener = new CallStateListener();
                }

                this.notifyAll();
            }
        }
    }

    /**
     * Listener that passes Telephone Call State changes back to the Engine
     */
    private static class CallStateListener extends PhoneStateListener
    {
        /**
         * Tells the PhoneStateListener what to do once it has detected a call state change.
         * @param state The arbitrary int value for the call state.
         * @param incomingNumber The phone number details of the incoming call
         */
        @Override
        public void onCallStateChanged( int state,String incomingNumber )
        {
            // The first callback after a start only clears the flag.
            if ( !mStartingCallStateListener )
            {
                super.onCallStateChanged( state, incomingNumber );
                CallState callState = null;
                switch( state )
                {
                    case TelephonyManager.CALL_STATE_IDLE:
                        callState = CallState.IDLE;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        callState = CallState.OFF_HOOK;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        callState = CallState.RINGING;
                        break;
                    default:
                        // Unknown states are dropped instead of being sent to the engine.
                        return;
                }

                CYITelephonyInformationBridge.nativeCallStateChanged( callState.ordinal() );
            }
            else
            {
                mStartingCallStateListener = false;
            }
        }
    }

    /**
     * Passes the call state back to the Engine
     * @param callStateValue The value of the call state to be passed back to the Engine.
     */
    public static native void nativeCallStateChanged( int callStateValue );
}
