/*
 * Converts rotation-vector sensor events into azimuth and pitch in degrees and passes them to a
 * RotationChangedListener. The rotation matrix and orientation arrays are reused on every event
 * rather than allocated anew. Calling release() drops the listener, so events that arrive later
 * are ignored.
 */
package tv.twitch.Sensors;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns rotation-vector readings into azimuth and pitch (degrees) for the RotationSensor's
 * listener, until released.
 */
class RotationSensorListener implements SensorEventListener {
	private RotationSensor.RotationChangedListener changedListener;
	private final float[] rotation = new float[9];
	private final float[] orientation = new float[3];

	/**
	 * The sensor and activity arguments are not kept; only the change listener is stored.
	 */
	RotationSensorListener(RotationSensor sensor, Activity activity, RotationSensor.RotationChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Reading the field once into a local means a release() in between cannot null it after
		// the check.
		RotationSensor.RotationChangedListener listener = changedListener;
		// Readings from any sensor type other than the rotation vector are ignored.
		if (listener == null || event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
			return;
		}
		// getOrientation fills azimuth, pitch and roll in radians, and roll at index 2 is not
		// passed on.
		SensorManager.getRotationMatrixFromVector(rotation, event.values);
		SensorManager.getOrientation(rotation, orientation);
		listener.onRotationChanged(Math.toDegrees(orientation[0]), Math.toDegrees(orientation[1]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	void release() {
		changedListener = null;
	}
}
