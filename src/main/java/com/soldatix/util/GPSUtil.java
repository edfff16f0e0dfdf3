/*
 * Runs GPS location updates on a dedicated looper thread and broadcasts each fix within the app's
 * package as a double array of longitude then latitude, which is also kept in lastLocation.
 * startCapture starts a thread only when none is alive. stopCapture removes the updates, quits the
 * looper and forgets the thread.
 */
package com.soldatix.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.soldatix.sjb.App;

/**
 * GPS坐标获取工具类
 */
public final class GPSUtil {
	private static Context context = App.getInstance().getApplicationContext();
	private static LocationManager locationManager = (LocationManager) context
			.getSystemService(Context.LOCATION_SERVICE);
	/** 经纬度 */
	private static double[] lastLocation = null;

	private static GPSThread gpsThread = null;
	/**
	 * run and exit both lock the thread object, so an exit that arrives before the looper exists
	 * sets exited, and run then returns without registering.
	 */
	private static class GPSThread extends Thread {
		private Looper myLooper = null;
		private boolean exited = false;

		@Override
		public void run() {
			Looper.prepare();
			synchronized (this) {
				if (exited) {
					return;
				}
				myLooper = Looper.myLooper();
				long minTime = 0;
				// Updates come as often as the provider reports them, but only after at least 1
				// meter of movement.
				float minDistance = 1.0f;
				locationManager.sendExtraCommand("gps", "force_xtra_injection",
						null);
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, minTime, minDistance,
						innerListener, myLooper);
			}

			// The thread blocks here delivering location callbacks until exit quits the looper.
			Looper.loop();
		}

		public synchronized void exit() {
			exited = true;
			locationManager.removeUpdates(innerListener);
			if (myLooper != null) {
				myLooper.quit();
			}
		}
	};
	private static LocationListener innerListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {

			sendBroadcast(location.getLatitude(), location.getLongitude());
		}
	};
	
	/**
	 * 广播发送坐标信息
	 */
	public static final String ACTION_LOCAITON = "com.soldatix.action.LOCATION";

	/**
	 * 经纬度Extra
	 */
	public static final String EXTRA_LOCATION = "com.soldatix.location.LNG_LAT";

	private GPSUtil() {
	}

	private static final void sendBroadcast(double latitude,
			double longitude) {
		// The parameters come latitude first, but the array stores longitude first, for example
		// {116.4, 39.9}.
		lastLocation = new double[] { longitude, latitude };
		Intent intent = new Intent(ACTION_LOCAITON);
		intent.setPackage(context.getPackageName());

		Bundle bundle = new Bundle();
		bundle.putDoubleArray(EXTRA_LOCATION, lastLocation);
		intent.putExtras(bundle);

		context.sendBroadcast(intent);
	}

	public static void startCapture() {
		if (gpsThread == null || !gpsThread.isAlive()) {
			gpsThread = new GPSThread();
			gpsThread.start();
		}
	}

    public static boolean isCapturing() {
        return gpsThread != null && gpsThread.isAlive();
    }

	public static void stopCapture() {
		if (gpsThread != null) {
			try {
				gpsThread.exit();
				gpsThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The field is cleared in finally so that a later startCapture builds a fresh
				// thread even if exit threw.
				gpsThread = null;
			}
		}
	}

}
