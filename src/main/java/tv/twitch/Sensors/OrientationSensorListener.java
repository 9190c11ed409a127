package tv.twitch.Sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * The sensor listener of the OrientationSensor stub, which never registers one.
 */
class OrientationSensorListener implements SensorEventListener {
	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void finalize() {
	}
}
