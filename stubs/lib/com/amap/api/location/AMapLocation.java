// Stand-in for the location fix of the AMap location SDK: the place given by the system properties
// amap.lng, amap.lat and amap.city (default: the centre of Beijing).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String mCity;

	public AMapLocation(String provider) {
		super(provider);
		setLongitude(Double.parseDouble(System.getProperty("amap.lng", "116.397")));
		setLatitude(Double.parseDouble(System.getProperty("amap.lat", "39.909")));
		setTime(System.currentTimeMillis());
		mCity = System.getProperty("amap.city", "北京市");
	}

	public String getCity() {
		return mCity;
	}
}
