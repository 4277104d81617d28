// Stand-in for the geocoder of the AMap search SDK: every point lies in the city of the location stand-in (the
// system property amap.city, default 北京市).
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {

	public Geocoder(Context context) {
	}

	public List<Address> getFromLocation(double lat, double lng, int maxResults, int option) {
		List<Address> addresses = new ArrayList<Address>();
		if (maxResults > 0) {
			Address address = new Address(Locale.CHINA);
			address.setLatitude(lat);
			address.setLongitude(lng);
			address.setLocality(System.getProperty("amap.city", "北京市"));
			addresses.add(address);
		}
		return addresses;
	}
}
