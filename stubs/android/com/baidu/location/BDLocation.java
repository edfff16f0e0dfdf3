// Stand-in for Baidu's com.baidu.location.BDLocation (not served by any registry): one location fix.
package com.baidu.location;

public class BDLocation {
	private final double mLongitude, mLatitude;

	BDLocation(double longitude, double latitude) {
		mLongitude = longitude;
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}
}
