/*
 * Wraps the AMap location SDK with four static services, each reporting back through a listener.
 * requestGetLocation makes a one-shot location request with a 20-second timeout. requestGetAddress
 * reverse-geocodes a point and keeps the closest of up to five results. getLastKnownLocation
 * returns the cached fix, and requestGetImage downloads a static map image with a soft-referenced
 * in-memory cache. Location and image results reach their listeners on the main thread, through
 * the main handler or AsyncTask.onPostExecute, except cached images, which are returned at once on
 * the caller's thread.
 */
package com.garbenor.tongxiang;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.geocoder.Geocoder;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.utils.HttpUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

public class XLocationManager{
	
	/**
	 * One shared proxy, created from the application context when the class loads, serves all
	 * requests.
	 */
	public static LocationManagerProxy mAMapLocManager = LocationManagerProxy.getInstance(XApplication.getApplication());
	
	/**
	 * A one-shot listener that is also its own timeout task. Whichever of a location update or the
	 * timeout arrives first unregisters the listener, so the caller is normally told only once.
	 */
	static class XLocationListener implements AMapLocationListener,Runnable{
		
		OnGetLocationListener mListener;
		
		public XLocationListener(OnGetLocationListener listener) {
			mListener = listener;
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(final AMapLocation location) {
			if(mListener != null){
				// Moves the callback to the main thread. After reporting, it unregisters from
				// updates and cancels the pending timeout so run() does not report a second
				// failure.
				XApplication.getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run(){
						mListener.onGetLocationFinished(location, location != null);
						mAMapLocManager.removeUpdates(XLocationListener.this);
						XApplication.getMainThreadHandler().removeCallbacks(XLocationListener.this);
					}
				});
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		// timeout: stop listening for updates and report the failure
		@Override
		public void run() {
			// Timeout path: stops updates first, then reports failure with a null location.
			mAMapLocManager.removeUpdates(XLocationListener.this);
			if(mListener != null){
				mListener.onGetLocationFinished(null, false);
			}
		}
		
	}
	
	public interface OnGetLocationImageListener{
		public void onGetImageFinished(Bitmap bitmap,boolean success);
	}
	
	public interface OnGetAddressListener{
		public void onGetAddressFinished(Address address,boolean success);
	}

	public interface OnGetLocationListener{
		public void onGetLocationFinished(AMapLocation location,boolean success);
	}
	public static void requestGetLocation(OnGetLocationListener listener){
		XLocationListener xlistener =  new XLocationListener(listener);
		// Uses the "lbs" provider with a 5000 ms minimum interval and 10 m minimum distance. The
		// listener removes itself after the first fix.
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, xlistener);
		// 20 * 1000 ms gives a 20-second timeout, after which XLocationListener.run() reports
		// failure.
		XApplication.getMainThreadHandler().postDelayed(xlistener, 20 * 1000);
	}
	
	public static void requestGetAddress(final double lat, final double lng,final OnGetAddressListener listener) {
		new AsyncTask<Void, Void, Address>() {

			@Override
			protected Address doInBackground(Void... params) {
				Geocoder g = new Geocoder(XApplication.getApplication());
				try {
					List<Address> addresses = g.getFromLocation(lat, lng, 5, 0);
					Address address = null;
					// Starting at Integer.MAX_VALUE lets the first finite candidate always win.
					// Distance is |dLat|+|dLng| in degrees. For a target (30.0,120.0),
					// (30.01,120.02) scores 0.03 and (30.02,120.0) scores 0.02, so the second is
					// chosen.
					double latInterval=Integer.MAX_VALUE,lngInterval=Integer.MAX_VALUE;
					for(Address temp:addresses){
						double latDistance = Math.abs(temp.getLatitude()-lat);
						double lngDistance = Math.abs(temp.getLongitude()-lng);
						if(latDistance+lngDistance<latInterval+lngInterval){
							address = temp;
							latInterval=latDistance;
							lngInterval=lngDistance;
						}
					}
					// Needed only when no candidate compared smaller, for example when a
					// difference is NaN; the first result is then used.
					if(address==null&&addresses.size()>0){
						address = addresses.get(0);
					}
					return address;
				} catch (Exception e) {
					// Any geocoder failure yields null, which the listener receives with
					// success=false.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Address result) {
				super.onPostExecute(result);
				if (listener != null) {
					listener.onGetAddressFinished(result, result != null);
				}
			}
		}.execute();
	}
	public static AMapLocation getLastKnownLocation(){
		try {
			// Any SDK exception is turned into a null result.
			return mAMapLocManager.getLastKnownLocation("lbs");
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void requestGetImage(Location location,int width,int height,OnGetLocationImageListener listener){
		requestGetImage(location.getLatitude(),location.getLongitude(),width,height,listener);
	}
	
	public static void requestGetImage(double lat,double lng,int width,int height,OnGetLocationImageListener listener){
		// Zoom defaults to 12.
		requestGetImage(lat, lng, width, height, 12, listener);
	}
	
	/**
	 * Cache keyed by calculateHashCode. Soft references let the garbage collector drop images
	 * under memory pressure, and requests whose hashes collide share one entry.
	 */
	private static SparseArray<SoftReference<Bitmap>> mMapCodeToImage = new SparseArray<SoftReference<Bitmap>>();
	
	public static void requestGetImage(double latitude,double longitude,int width,int height,int zoom,OnGetLocationImageListener listener){
		final double lat = latitude;
		final double lng = longitude;
		final int zoomF = zoom;
		final int widthF = width;
		final int heightF = height;
		final int code = calculateHashCode(latitude, longitude, width, height, zoom);
		SoftReference<Bitmap> sf = mMapCodeToImage.get(code);
		Bitmap bmp = null;
		if(sf!=null){
			bmp = sf.get();
		}
		// Downloads on a miss or when the soft reference has been cleared.
		if(bmp == null){
			new AsyncTask<Void, Void, Bitmap>() {
				
				@Override
				protected Bitmap doInBackground(Void... params) {
					// The format arguments fill the URL template in this order: lat, lng, zoom,
					// width, height, lat, lng.
					InputStream is = HttpUtils.doGetInputStream(String.format(Locale.getDefault(), XApplication.URL_GetLocationImage, lat,lng,
							zoomF,widthF,heightF,lat,lng));
					try {
						return BitmapFactory.decodeStream(is);
					} catch (OutOfMemoryError e) {
						System.gc();
					} finally {
						try {
							is.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					// Only successful images are cached, so a failed request is tried again next
					// time.
					if(result!=null){
						mMapCodeToImage.put(code, new SoftReference<Bitmap>(result));
					}
					if(listener != null){
						listener.onGetImageFinished(result, result!=null);
					}
				}
			}.execute();
		}else{
			if(listener != null){
				// On a cache hit the listener runs synchronously, before this method returns.
				listener.onGetImageFinished(bmp, true);
			}
		}
	}
	
	private static int calculateHashCode(double latitude,double longitude,int width,int height,int zoom){
	    // Folds each value's boxed hashCode into a base-29 polynomial, with int overflow wrapping.
	    // For lat=0.0, lng=0.0, width 100, height 50 and zoom 12, the Double hashes are 0, so the
	    // result is ((100*29)+50)*29+12 = 85562.
	    final int prime = 29;
	    int result = 0;
	    result = prime * result + ((Double)latitude).hashCode();
	    result = prime * result + ((Double)longitude).hashCode();
	    result = prime * result + ((Integer)width).hashCode();
	    result = prime * result + ((Integer)height).hashCode();
	    result = prime * result + ((Integer)zoom).hashCode();
	    return result;
	}
	
}
