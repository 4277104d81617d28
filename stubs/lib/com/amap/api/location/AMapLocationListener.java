// Stand-in for the listener of the AMap location SDK.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	public void onLocationChanged(AMapLocation location);
}
