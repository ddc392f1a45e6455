/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served):
 * a device stand-in. Written from its callers in the app; only the members they call.
 *
 * Where the phone is comes from system properties, read at each fix:
 *   stub.location.latitude, stub.location.longitude  (decimal degrees; both needed for a fix)
 *   stub.location.province                            (BDLocation.getProvince())
 *   stub.location.address                             (BDLocation.getAddrStr())
 * Without latitude and longitude the client reports a failed fix: latitude and longitude
 * Double.MIN_VALUE, no province, no address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers location fixes to its listeners on the main thread, as the SDK's callbacks arrive.
 */
public class LocationClient {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable deliverFix = new Runnable() {
		public void run() {
			// A fix posted before stop() is dropped, as a stopped client reports nothing.
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			// A scan span of a second or more repeats the fix while the client runs.
			if (started && option.scanSpan >= 1000) {
				mainHandler.removeCallbacks(deliverFix);
				mainHandler.postDelayed(deliverFix, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		mainHandler.post(deliverFix);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(deliverFix);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Asks for a fix now; a client that is not started gives none.
	 */
	public void requestLocation() {
		if (started) {
			mainHandler.removeCallbacks(deliverFix);
			mainHandler.post(deliverFix);
		}
	}

	private static BDLocation readLocation() {
		String latitude = System.getProperty("stub.location.latitude");
		String longitude = System.getProperty("stub.location.longitude");
		if (latitude == null || longitude == null) {
			return new BDLocation();
		}
		return new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude),
				System.getProperty("stub.location.province"), System.getProperty("stub.location.address"));
	}
}
