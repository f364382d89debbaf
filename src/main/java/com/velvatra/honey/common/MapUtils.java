package com.velvatra.honey.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.velvatra.honey.db.UserProfileDB;
import com.velvatra.honey.httpUtils.UpdataUtils;

/**
 * Asks the AMap location service for one fix and then stops. On a fix, onLocationChanged stores it
 * in the static aMapLocation and in ResourceManager.mMyProfile, may send a status update on a new
 * thread, and tells the listener. If no fix comes within 12 seconds, run() reports failure
 * instead. Both paths end in stopLocation.
 */
public class MapUtils implements AMapLocationListener, Runnable {
	private LocationManagerProxy aMapLocManager = null;
	private MapLocationListener mListener;
	private Context mContext;
	/**
	 * Created with the object, so the constructing thread needs a Looper; the timeout run() is
	 * posted to it.
	 */
	private Handler handler = new Handler();
	/**
	 * Sent with each status update: 1 unless the Context constructor passes another value.
	 */
	private int status = 1;
	private boolean updateStatus = false;
	public static AMapLocation aMapLocation;
	/** Set by this request's first fix; the shared aMapLocation may hold an earlier request's. */
	private boolean isLocated = false;
	
	
	public interface MapLocationListener{
		public void onComplete(AMapLocation aMapLocation);
		public void onFailed();
	}
	
	public MapUtils() {
		
	}

	/**
	 * The Activity must implement MapLocationListener or the cast throws. This form does not load
	 * mMyProfile, so it must be set before a fix or the timeout arrives.
	 */
	public MapUtils(Activity c, boolean updateStatus) {
		this.mContext = c;
		this.updateStatus = updateStatus;
		mListener = (MapLocationListener) mContext;  
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		aMapLocManager.requestLocationUpdates("lbs",2000, 10, this);
		// 超时未定位成功时由 run() 处理
		handler.postDelayed(this, 12000);
	}

	/**
	 * No listener is set, so results reach only mMyProfile and the status update. A null
	 * mMyProfile is first loaded from the database for the saved login id.
	 */
	public MapUtils(Context c, int status) {

		if (ResourceManager.mMyProfile == null) {
			ResourceManager.mMyProfile = new UserProfile();
			String loginUserId = SharedPreferencesUtils.getLoginUserId(c
				.getApplicationContext());
			UserProfileDB.instance().queryUserProfile(loginUserId,
				ResourceManager.mMyProfile);
		}
		this.mContext = c;
		this.status = status;
		this.updateStatus = true;
		aMapLocManager = LocationManagerProxy.getInstance(mContext);
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);
	}
	
	public static AMapLocation getLocation() {
		return aMapLocation;
	}

	public void updateStatus(double longitude,double latitude,String city) {
		new Thread() {
			@Override
			public void run() {
				UpdataUtils.updateStatus(mContext,ResourceManager.mMyProfile.userId,
						status, longitude, latitude, city);
			}

		}.start();
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void run() {
		if (!isLocated) {
			// On timeout the status update sends coordinates 0,0 with the profile's stored city.
			if(updateStatus)
				this.updateStatus(0,0,ResourceManager.mMyProfile.city);
			if(mListener != null)
				mListener.onFailed();
			stopLocation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
        if (location != null ) {
			isLocated = true;
			aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String cityCode = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
			}
			Log.e("location::cityCode == " + cityCode, geoLng + " , " + geoLat
					+ " : " + location.getCity());

			ResourceManager.mMyProfile.latitude = geoLat;
			ResourceManager.mMyProfile.longitude = geoLng;
			if(updateStatus){
				this.updateStatus(geoLng, geoLat, location.getCity());
			}
			if(mListener != null)
				mListener.onComplete(aMapLocation);
			
			// The delayed run() is not removed; it still fires but finds isLocated set and does
			// nothing.
			stopLocation();
		}

	}
	
	/**
	 * Nulls the manager, so a second call does nothing; once the timeout has stopped it, later
	 * fixes are no longer delivered.
	 */
	public void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}

}
