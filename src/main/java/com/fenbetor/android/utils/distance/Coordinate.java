/*
 * Holds one longitude/latitude pair as boxed Doubles, which only the constructors fill, passing
 * each value through CoordinateRounder before it is stored. Both public constructors take
 * longitude first. equals and hashCode compare the stored values, and a coordinate with null
 * fields equals only another whose same fields are null.
 */
package com.fenbetor.android.utils.distance;

import java.io.Serializable;

public class Coordinate implements Serializable {

	private static final long serialVersionUID = 7738386444317024215L;

	private Double latitude;
	private Double longitude;

	/**
	 * Leaves both fields null.
	 */
	Coordinate() {
	}

	public Coordinate(double longitude, double latitude) {
		initCoordinate(longitude, latitude);
	}

	public Coordinate(String longitude, String latitude) {
		// Both strings are parsed before initCoordinate runs, so if either fails, neither field is
		// set; a null string makes parseDouble throw NullPointerException, which this catch does
		// not handle.
		try {
			initCoordinate(Double.parseDouble(longitude), Double.parseDouble(latitude));
		} catch (NumberFormatException ex) {
			// unparsable input leaves the coordinate unset
		}

	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	private void initCoordinate(double longitude, double latitude) {
		setLongitude(longitude);
		setLatitude(latitude);
	}

	private void setLatitude(double latitude) {
		this.latitude = CoordinateRounder.roundLatitude(latitude);
	}

	public void setLatitude(Double latitude) {

	}

	private void setLongitude(double longitude) {
		this.longitude = CoordinateRounder.roundLongitude(longitude);
	}

	public void setLongitude(Double longitude) {

	}

	@Override
	public String toString() {
		// Prints longitude first, e.g. {116.4,39.9}, or {null,null} when unset.
		return "{" + getLongitude() + "," + getLatitude() + "}";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result
				+ ((longitude == null) ? 0 : longitude.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Coordinate other = (Coordinate) obj;
		if (latitude == null) {
			if (other.latitude != null)
				return false;
		} else if (!latitude.equals(other.latitude))
			return false;
		if (longitude == null) {
			if (other.longitude != null)
				return false;
		} else if (!longitude.equals(other.longitude))
			return false;
		return true;
	}

}
