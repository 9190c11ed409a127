/*
 * Subscribes a RotationSensorListener, built with the caller's RotationChangedListener, to the
 * device's default rotation-vector sensor at UI rate. Registration happens in the constructor, so
 * events can arrive until stop is called. stop unregisters from the SensorManager before releasing
 * the listener and nulls both fields, so repeated calls, including the one from finalize, do
 * nothing.
 */
package tv.twitch.Sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.jetbrains.annotations.NotNull;

public class RotationSensor
{
    private RotationSensorListener listener = null;
    private SensorManager sensorManager = null;

    /**
     * The listener is created before registration, because registerListener needs it.
     */
    public RotationSensor(@NotNull Activity activity, @NotNull RotationChangedListener changedListener)
    {
        listener = new RotationSensorListener(this, activity, changedListener);

        sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        sensorManager.registerListener(listener, rotSensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void unregisterSensor()
    {
        if (sensorManager != null)
        {
            sensorManager.unregisterListener(listener);
        }
        // Nulling the field makes a later stop skip the unregister step.
        sensorManager = null;
    }

    private void releaseListener()
    {
        if (listener != null)
        {
            listener.release();
        }
        listener = null;
    }

    public void stop()
    {
        unregisterSensor();
        releaseListener();
    }

    @Override
    public void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    /**
     * Callback type given to the constructor and passed on to the RotationSensorListener.
     */
    public interface RotationChangedListener
    {
        void onRotationChanged(double azimuth, double pitch);
    }
}
