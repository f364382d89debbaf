/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: a position with the
 * city it lies in. Here it is built by LocationManagerProxy from an android.location.Location of
 * Android's LocationManager, the city looked up with Android's Geocoder.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A location fix plus its city.
 */
public class AMapLocation extends Location {
	private final String city;

	AMapLocation(Location location, String city) {
		super(location);
		this.city = city;
	}

	/** The city of the fix, or "" when it could not be looked up. */
	public String getCity() {
		return city;
	}
}
