package tv.twitch.Sensors;

/**
 * Reports a change between portrait and landscape to the signal's listener: a device held upright
 * (pitch steeper than 45 degrees) is in portrait, else in landscape.
 */
class RotationListener implements RotationSensor.RotationChangedListener {
	private final LandscapePortraitChangeSignal signal;

	RotationListener(LandscapePortraitChangeSignal signal) {
		this.signal = signal;
	}

	@Override
	public void onRotationChanged(double azimuth, double pitch) {
		LandscapePortraitChangeSignal.Orientations orientation = Math.abs(pitch) > 45
				? LandscapePortraitChangeSignal.Orientations.Portrait : LandscapePortraitChangeSignal.Orientations.Landscape;
		if (orientation != signal.orientation) {
			signal.orientation = orientation;
			signal.listener.onOrientationChanged(orientation);
		}
	}
}
