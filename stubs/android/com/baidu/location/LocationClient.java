// Stand-in for Baidu's com.baidu.location.LocationClient (not served by any registry): a device
// stand-in. It reports the location a test sets with setTestLocation (nothing until then), on
// requestLocation and every scan span while started, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private static BDLocation sLocation;

	private final LocationClientOption mOption;
	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			report();
			if (mOption.scanSpan > 0) mHandler.postDelayed(this, mOption.scanSpan);
		}
	};

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	/** For tests only: the device's location. */
	public static void setTestLocation(double longitude, double latitude) {
		sLocation = new BDLocation(longitude, latitude);
	}

	/** For tests only: no fix again. */
	public static void clearTestLocation() {
		sLocation = null;
	}

	public LocationClient(Context context, LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener l) {
		mListeners.add(l);
	}

	public void start() {
		if (mStarted) return;
		mStarted = true;
		if (mOption.scanSpan > 0) mHandler.postDelayed(mScan, mOption.scanSpan);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (mStarted) mHandler.post(mReport);
	}

	private void report() {
		BDLocation loc = sLocation;
		if (!mStarted || loc == null) return;
		for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners))
			l.onReceiveLocation(loc);
	}
}
