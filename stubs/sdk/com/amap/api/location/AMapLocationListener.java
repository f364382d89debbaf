/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener: an Android
 * LocationListener that also takes AMapLocation fixes from LocationManagerProxy.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives fixes requested through LocationManagerProxy.
 */
public interface AMapLocationListener extends LocationListener {
	public void onLocationChanged(AMapLocation location);
}
