// Stand-in for the location device of the AMap location SDK: it reports one fix (AMapLocation, the place given
// by the amap.* system properties) to each requesting listener on the main thread, as a device that stays put.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private static LocationManagerProxy sInstance;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}

	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.onLocationChanged(new AMapLocation(provider));
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
	}

	public AMapLocation getLastKnownLocation(String provider) {
		return new AMapLocation(provider);
	}
}
