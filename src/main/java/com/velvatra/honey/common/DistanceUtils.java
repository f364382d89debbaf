/*
 * Formats the great-circle distance from the position in ResourceManager.mMyProfile to a given
 * point as a short label. It uses the haversine formula on a sphere of radius 6378137 metres.
 * Under 100 m the label is a fixed "< 100m"; below 1 km it shows whole metres, below 100 km
 * kilometres with two decimals, and otherwise whole kilometres.
 */
package com.velvatra.honey.common;

import java.util.Locale;

public class DistanceUtils {

	private static final double EARTH_RADIUS = 6378137.0;     

    /**
     * 获取给定经纬度的地址距离，并格式化
     * @param longitude2
     * @param latitude2
     * @return
     */
    public static String getDistance(double longitude2,double latitude2){
    	double longitude1 = ResourceManager.mMyProfile.longitude;
    	double latitude1 = ResourceManager.mMyProfile.latitude;
    	
    	double Lat1 = rad(latitude1); // 纬度
    	double Lat2 = rad(latitude2);  
    	double a = Lat1 - Lat2;  
    	double b = rad(longitude1) - rad(longitude2);  
    	// This is the haversine central angle. The degree inputs are first turned into radians by
    	// rad.
    	double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(Lat1)*Math.cos(Lat2)*Math.pow(Math.sin(b/2),2)));  
    	s = s * EARTH_RADIUS;  
    	// Math.round returns a long, so dividing by the int 10000 is integer division and s ends
    	// up as whole metres. For example, 1234.56789 becomes 12345679 / 10000 = 1234.
    	s = Math.round(s * 10000) / 10000;
    	double distance = s;
    	String distance_desc = "";
    	
    	if(s < 100.0){
    		distance_desc = "< 100m";
    	} else if (s >= 100.0 && s<1000.0) {
			distance_desc = String.valueOf(distance);
			int end_index = distance_desc.indexOf(".");
			distance_desc = distance_desc.substring(0, end_index);
			distance_desc += "m";
		} else {
			// For example, 12345 m gives "12.35km". 123456 m is reformatted with Locale.ROOT as
			// "123.46", so indexOf finds a point, and the text is cut to "123km".
			distance_desc = String.format("%.2f", distance/1000.0d);
			if( (s/1000.0d)<100.0){//距离小于100公里时保留两位小数
				distance_desc += "km";
			} else {
				distance_desc = String.format(Locale.ROOT, "%.2f", distance/1000.0d);
				int end_index = distance_desc.indexOf(".");
				distance_desc = distance_desc.substring(0, end_index);
				distance_desc += "km";	
			}
		}
    	return distance_desc;
    }
    
    private static double rad(double d){  
		return d * Math.PI / 180.0;  
		} 
}
