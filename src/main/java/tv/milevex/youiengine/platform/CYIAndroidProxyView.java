package tv.milevex.youiengine.platform;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;

/**
 * Hosts a platform View inside a SnapshotContainer. When rendering to texture is on, the
 * container's drawing is also copied into a Surface backed by the engine's texture. Most view
 * changes are posted with runOnUiThread so that callers can be on other threads.
 */
public class CYIAndroidProxyView extends AbsoluteLayout
{
    private CYIActivity activity;
    private long mNativePointer;

    native void nativeTextureUpdated( long nativePointer );

    native void nativeOnTouchOccurred();
    native int  nativeGetTextureHandle( long nativePointer );

    private static final String LOG_TAG = CYIAndroidProxyView.class.getSimpleName();

    private Surface         mSurface;
    private final Object    mSurfaceLock = new Object();
    private SurfaceTexture  mSurfaceTexture;
    private int             mWidth = 0;
    private int             mHeight = 0;
    private int             mNativeTextureHandle;
    private View            mPlatformView;
    private CYIAndroidProxyView.SnapshotContainer mContainer;

    public CYIAndroidProxyView(CYIActivity activity, long nativePointer)
    {
        super(activity);
        this.activity = activity;
        mNativePointer = nativePointer;

        // The SurfaceTexture is bound to the texture name from the native side, so anything drawn
        // into mSurface ends up in that engine texture.
        mNativeTextureHandle = nativeGetTextureHandle( nativePointer );
        mSurfaceTexture = new SurfaceTexture( mNativeTextureHandle );
        mSurface = new Surface( mSurfaceTexture );

        // mContainer is only created once this runnable runs on the UI thread. Until then it is
        // null, and the methods below that use it without a null check depend on this having run
        // first.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                setLayoutAnimation( null );

                //Create the actual container we'll use to display the contents of the ProxyView on screen
                mContainer = new SnapshotContainer( activity );
                mContainer.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
                addView( mContainer );

                // register ourselves with the activity
                activity.addPlatformView( CYIAndroidProxyView.this );
            }
        } );
    }

    /**
     * Both the removal and the add are queued through runOnUiThread from the same thread, so they
     * run in order: the old view leaves the container before the new one joins it.
     */
    private void _setPlatformView(View contents)
    {
        //Perform cleanup of anything we may have
        releasePlatformView();

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                mPlatformView = contents;
                mPlatformView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
                mContainer.addView( mPlatformView );
            }
        } );
    }

    /**
     * Rebinds to the texture name the native side reports now. The buffer size is applied again
     * because a new SurfaceTexture does not keep the old size. Holding mSurfaceLock keeps
     * dispatchDraw from locking a Surface that is halfway through being replaced.
     */
    private void _updateSurfaceTextureHandle()
    {
        synchronized( mSurfaceLock )
        {
            mNativeTextureHandle = nativeGetTextureHandle( mNativePointer );
            // The previous surface and its texture are released before they are replaced.
            mSurface.release();
            mSurfaceTexture.release();
            mSurfaceTexture = new SurfaceTexture( mNativeTextureHandle );
            mSurface = new Surface( mSurfaceTexture );
            mSurfaceTexture.setDefaultBufferSize( mWidth, mHeight );
        }

        update();
    }

    private void releasePlatformView()
    {
        // make sure we execute this on the UI Thread
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                if ( mPlatformView != null )
                {
                    mContainer.removeView( mPlatformView );
                }
                mPlatformView = null;
            }
        } );
    }

    public void _cleanup()
    {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                // unregister ourselves from the activity
                activity.removePlatformView( CYIAndroidProxyView.this );
            }
        } );
    }

    public void _setBackgroundColor(final int color)
    {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                mContainer.setBackgroundColor( color );
            }
        } );
    }

    /**
     * Width and height reach the SurfaceTexture at once on the calling thread, while the layout
     * change waits for the UI thread. Position is applied as a translation, so inside this layout
     * the container stays at 0,0.
     */
    public void _setViewRectangle(final int x, final int y, final int w, final int h)
    {
        mWidth = w;
        mHeight = h;

        mSurfaceTexture.setDefaultBufferSize( mWidth, mHeight );

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                //Make sure our container itself is large enough to handle all the work we tell it to do
                if( w != mContainer.getWidth() || h != mContainer.getHeight() )
                {
                    // The layout params are only replaced when the size actually changes, so
                    // repeated calls with the same size do not force a new layout pass.
                    mContainer.setLayoutParams( new AbsoluteLayout.LayoutParams( w, h, 0, 0 ) );
                }

                //Set the translation for the container itself
                mContainer.setTranslationX( x );
                mContainer.setTranslationY( y );
            }
        } );
    }

    public void _setVisibility(final boolean bVisible)
    {

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                if (mContainer != null)
                {
                    // GONE also removes the container from layout, not just from drawing.
                    mContainer.setVisibility( bVisible ? View.VISIBLE : View.GONE );
                }
            }
        } );
    }

    public void _toggleTexturePresentation(final boolean bRenderToTexture)
    {
        //Ask the SnapshotContainer if it should render to texture or not
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                if ( mContainer != null )
                {
                    mContainer.setRenderToTexture( bRenderToTexture );
                    mContainer.invalidate();
                }
            }
        } );
    }

    /**
     * Latches the newest frame posted to mSurface into the GL texture. This must run on a thread
     * where the texture's GL context is current, and any failure is ignored. It also needs
     * mContainer to exist.
     */
    public void update()
    {
        //Ask the SurfaceTexture to update its internal state for the contents that will be displayed next
        try
        {
            mSurfaceTexture.updateTexImage();
        }
        catch( Exception e )
        {
            // exceptions from updateTexImage are ignored
        }

        //Redraw the container if its children changed since the last draw
        mContainer.requestSnapshot();
    }

    // Need to pass touches down into the view hierarchy
    @Override
    public boolean onInterceptTouchEvent( MotionEvent event )
    {
        // The engine is told about every touch. The result still comes from super, so children get
        // the event as usual.
        nativeOnTouchOccurred();
        return super.onInterceptTouchEvent( event );
    }

   /**
    * Container for the platform view. When rendering to texture is enabled, its children are also drawn
    * into the proxy's Surface and the engine is notified that the texture was updated.
    */
   public class SnapshotContainer extends FrameLayout
       implements ViewTreeObserver.OnPreDrawListener
   {
       private boolean mbRenderToTexture = false;
       /**
        * These two flags track whether a pre-draw pass happened without one of this container's
        * own draws, which is the sign that a child changed.
        */
       private boolean mbDispatchedDraw = false;
       private boolean mbChildViewDirty = false;

       /**
        * @param activity - the Activity used as the context of this container
        */
       SnapshotContainer( CYIActivity activity )
       {
           super( activity );
       }

       /**
        * Registers this container as a pre-draw observer of the added child.
        */
       @Override
       public void addView( View child )
       {
           //Setup the observer to listen for when it gets drawn
           child.getViewTreeObserver().addOnPreDrawListener( this );
           // For an attached child, this observer belongs to the whole window, so onPreDraw fires
           // for pre-draw passes anywhere in the tree.
           super.addView( child );
       }

       /**
        * Draws the children into the surface when rendering to texture, then onto the given canvas.
        *
        * @param canvas - the canvas to be drawn onto
        */
       @Override
       protected void dispatchDraw( Canvas canvas )
       {
           // When rendering to texture, the children are drawn twice: once into the Surface and
           // once onto the normal canvas.
           if( mbRenderToTexture )
           {
               // Holds the lock from lockCanvas to unlockCanvasAndPost so that
               // _updateSurfaceTextureHandle cannot swap mSurface in between.
               synchronized( mSurfaceLock )
               {
                   Canvas surfaceCanvas;
                   // lockHardwareCanvas exists only from API 23 and needs a hardware-accelerated
                   // view; otherwise a software canvas is used.
                   if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isHardwareAccelerated() )
                   {
                       surfaceCanvas = mSurface.lockHardwareCanvas();
                   }
                   else
                   {
                       surfaceCanvas = mSurface.lockCanvas( null );
                   }

                   // Clear canvas
                   int backgroundColor = Color.TRANSPARENT;
                   // The surface is cleared to the container's background when that is a plain
                   // ColorDrawable, as set by _setBackgroundColor, and to transparent otherwise.
                   Drawable background = this.getBackground();
                   if ( background instanceof ColorDrawable )
                   {
                       backgroundColor = ( ( ColorDrawable ) background ).getColor();
                   }
                   surfaceCanvas.drawColor( backgroundColor );

                   //Draw the children into the surface
                   super.dispatchDraw( surfaceCanvas );

                   // This queues the frame on the SurfaceTexture. It only reaches the texture
                   // after update() calls updateTexImage.
                   mSurface.unlockCanvasAndPost( surfaceCanvas );
               }

               CYITextureView view = activity.getTextureView();
               // The engine is notified on its own queue, not on the UI thread.
               view.postToEngineQueue( new Runnable()
               {
                   @Override
                   public void run()
                   {
                       nativeTextureUpdated( mNativePointer );
                   }
               } );
           }

           //Propagate until it gets to the end of the line
           super.dispatchDraw( canvas );
           // Tells the next onPreDraw that this pre-draw follows one of our own draws.
           mbDispatchedDraw = true;
       }

       /**
        * Callback that happens from the ViewTreeObserver before a child View is drawn.
        *
        * We use this as indication that some internal state of the View has changed and we need to invalidate the backing
        * texture to update the next frame.
        *
        * @return status - This must return true otherwise the draw operation will be rejected
        */
       @Override
       public boolean onPreDraw()
       {
           // A pre-draw that comes right after one of our draws clears both flags. Any other
           // pre-draw marks the child dirty so that requestSnapshot redraws. Returning true always
           // lets the draw go ahead.
           if( mbDispatchedDraw )
           {
               mbDispatchedDraw = false;
               mbChildViewDirty = false;
           }
           else
           {
               mbChildViewDirty = true;
           }
           return true;
       }

       /**
        * Removes the pre-draw observer along with the child.
        */
       @Override
       public void removeView( View view )
       {
           // The listener comes off before the view leaves, matching addView.
           view.getViewTreeObserver().removeOnPreDrawListener( this );
           super.removeView( view );
       }

       /**
        * postInvalidate can be called from any thread. It only fires when texture rendering is on
        * and a child has been marked dirty.
        */
       void requestSnapshot()
       {
           if( mbRenderToTexture )
           {
               //Only redraw if there are changes
               if( mbChildViewDirty )
               {
                   postInvalidate();
               }
           }
       }

       /**
        * Takes effect on the next draw, so the caller invalidates afterwards.
        */
       void setRenderToTexture( boolean bRenderToTexture )
       {
           mbRenderToTexture = bRenderToTexture;
       }
   }
}
