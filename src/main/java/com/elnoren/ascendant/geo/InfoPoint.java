/*
 * Holds one geocoder match: the address text shown to the user and its latitude and longitude in
 * degrees, fixed by the constructor and read through getters.
 */
package com.elnoren.ascendant.geo;

/**
 * A place found by the geocoder: its formatted address and coordinates
 */
public class InfoPoint {

	private final String strFormattedAddress;
	private final double dblLatitude;
	private final double dblLongitude;

	public InfoPoint(String strFormattedAddress, double dblLatitude, double dblLongitude) {
		this.strFormattedAddress = strFormattedAddress;
		this.dblLatitude = dblLatitude;
		this.dblLongitude = dblLongitude;
	}

	public String getStrFormattedAddress() {
		return strFormattedAddress;
	}

	public double getDblLatitude() {
		return dblLatitude;
	}

	public double getDblLongitude() {
		return dblLongitude;
	}

}
