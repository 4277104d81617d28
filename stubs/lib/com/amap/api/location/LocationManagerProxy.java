// Stand-in for the location device of the AMap location SDK: it reports one fix (AMapLocation, the place given
// by the amap.* system properties) to each requesting listener on the main thread, as a device that stays put.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class LocationManagerProxy {

	private static LocationManagerProxy sInstance;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private HashMap<AMapLocationListener, Runnable> mPendingFixes = new HashMap<AMapLocationListener, Runnable>();

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy();
		}
		return sInstance;
	}

	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable fix = new Runnable() {

			@Override
			public void run() {
				mPendingFixes.remove(listener);
				listener.onLocationChanged(new AMapLocation(provider));
			}
		};
		mPendingFixes.put(listener, fix);
		mHandler.post(fix);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix = mPendingFixes.remove(listener);
		if (fix != null) {
			mHandler.removeCallbacks(fix);
		}
	}

	public AMapLocation getLastKnownLocation(String provider) {
		return new AMapLocation(provider);
	}
}
