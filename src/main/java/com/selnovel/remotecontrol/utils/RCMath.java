/*
 * Converts a point into a clockwise angle around a centre, for dial-style controls.
 */
package com.selnovel.remotecontrol.utils;

public class RCMath {

	/**
	 * Whole degrees 0..359 of the point around the centre, clockwise from straight down: down 0,
	 * left 90, up 180, right 270.
	 */
	public static int getAngle(int x, int y, int centerX, int centerY) {
		// Arguments are passed to atan2 so that straight down is 0. For example, a point 10 left
		// of the centre gives atan2(10, 0) = 90.
		double angle = Math.toDegrees(Math.atan2(centerX - x, y - centerY));
		// Adding 360 folds negatives into range: -90 becomes 270. A value that rounds up to 360,
		// such as 359.6, wraps to 0.
		return ((int) Math.round(angle) + 360) % 360;
	}
}
