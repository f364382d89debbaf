/*
 * Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy. The AMap service
 * is not rebuilt here: requests go to Android's LocationManager ("lbs", AMap's network positioning,
 * becomes the network provider) and each fix is handed on, on the main thread, as an AMapLocation
 * whose city comes from Android's Geocoder. A provider that is missing or not permitted sends no
 * fixes, as when positioning fails.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Location requests of one client.
 */
public class LocationManagerProxy {
	private static final String TAG = "LocationManagerProxy";
	/** AMap's provider name for network positioning. */
	private static final String AMAP_NETWORK = "lbs";

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Map<AMapLocationListener, LocationListener> mRelays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext());
	}

	/**
	 * Asks for fixes from provider at most every minTime ms / minDistance m.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (mLocationManager == null || listener == null) {
			return;
		}
		String androidProvider = AMAP_NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, cityOf(location)));
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}
		};
		removeUpdates(listener);
		try {
			mLocationManager.requestLocationUpdates(androidProvider, minTime, minDistance, relay,
					Looper.getMainLooper());
			mRelays.put(listener, relay);
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission for " + androidProvider, e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no location provider " + androidProvider, e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = mRelays.remove(listener);
		if (relay != null) {
			mLocationManager.removeUpdates(relay);
		}
	}

	/** Stops every request of this client. */
	public void destroy() {
		for (LocationListener relay : mRelays.values()) {
			mLocationManager.removeUpdates(relay);
		}
		mRelays.clear();
	}

	/** The locality of the fix by Geocoder, or "" when there is none. */
	private String cityOf(Location location) {
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
				return addresses.get(0).getLocality();
			}
		} catch (IOException e) {
			Log.w(TAG, "geocoder failed", e);
		}
		return "";
	}
}
