// Stand-in for Baidu's com.baidu.location.LocationClientOption (not served by any registry): the
// settings of a LocationClient; the stand-in client uses the scan span.
package com.baidu.location;

public class LocationClientOption {
	String serviceName, coorType;
	boolean openGps, cacheDisabled;
	int priority, scanSpan;

	public void setServiceName(String name) {
		serviceName = name;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setPriority(int p) {
		priority = p;
	}

	/** milliseconds between fixes while started */
	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}
}
