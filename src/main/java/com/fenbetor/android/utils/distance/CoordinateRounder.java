package com.fenbetor.android.utils.distance;

/**
 * Rounds coordinates to six decimals (about 0.1 m), so equal places compare equal.
 */
class CoordinateRounder {
	private static final double SCALE = 1e6;

	static double roundLatitude(double latitude) {
		return Math.round(latitude * SCALE) / SCALE;
	}

	static double roundLongitude(double longitude) {
		return Math.round(longitude * SCALE) / SCALE;
	}
}
