/*
 * Unregisters its listener from the sensor manager and finalizes that listener when the object is
 * finalized.
 */
package tv.twitch.Sensors;

import android.hardware.SensorManager;

public class OrientationSensor
{
    public enum Orientations
    {
        Unknown,
        Portrait,
        Landscape
    }

    public interface OrientationChangedListener
    {
    }

	private OrientationSensorListener listener;
	private SensorManager sensorManager;

	@Override
	public void finalize() {
		// The listener is touched only while a sensor manager is held.
		if(sensorManager != null) 
		{
			sensorManager.unregisterListener(listener);
			listener.finalize();
		}
	}
}
