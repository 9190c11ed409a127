/*
 * Reports the activity's screen orientation as Portrait, Landscape or Unknown to a single
 * listener. The constructor starts a RotationSensor wired to rotationListener, then reads the
 * current configuration orientation and passes it to the listener straight away, before returning.
 * The sensor is the only resource held, and stop and finalize both release it through
 * releaseSensor.
 */
package tv.twitch.Sensors;

import android.app.Activity;
import android.content.res.Configuration;

import org.jetbrains.annotations.NotNull;

public class LandscapePortraitChangeSignal
{
    public enum Orientations
    {
        Unknown,
        Portrait,
        Landscape
    }

    public interface LandscapePortraitChangedListener
    {
        void onOrientationChanged(@NotNull Orientations orientation);
    }

    LandscapePortraitChangedListener listener = null;
    Orientations orientation;
    private RotationSensor rotationSensor = null;
    /**
     * Built once with a reference back to this object and handed to each RotationSensor that
     * startSensor creates.
     */
    private RotationSensor.RotationChangedListener rotationListener = new RotationListener(this);

    /**
     * The listener is stored before the sensor starts, and it receives one call during
     * construction even when the orientation is Unknown.
     */
    public LandscapePortraitChangeSignal(@NotNull Activity activity, @NotNull LandscapePortraitChangedListener listener)
    {
        this.listener = listener;
        startSensor(activity);

        // Configuration values other than portrait and landscape, such as the undefined value, map
        // to Unknown.
        int config = activity.getResources().getConfiguration().orientation;

        if (config == Configuration.ORIENTATION_PORTRAIT)
        {
            orientation = Orientations.Portrait;
        }
        else if (config == Configuration.ORIENTATION_LANDSCAPE)
        {
            orientation = Orientations.Landscape;
        }
        else
        {
            orientation = Orientations.Unknown;
        }
        listener.onOrientationChanged(orientation);
    }

    private void startSensor(@NotNull Activity activity)
    {
        // Stops any previous sensor first, so a second call never leaves two sensors registered.
        releaseSensor();
        rotationSensor = new RotationSensor(activity, rotationListener);
    }

    private void releaseSensor()
    {
        if (rotationSensor != null)
        {
            rotationSensor.stop();
            rotationSensor = null;
        }
    }

    public void stop()
    {
        releaseSensor();
    }

    /**
     * A fallback for when stop was never called; releaseSensor ignores an already released sensor,
     * so calling both is harmless.
     */
    @Override
    public void finalize() throws Throwable {
        stop();
        super.finalize();
    }
}
