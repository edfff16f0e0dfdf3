/*
 * Reads location-provider state from the system LocationManager and computes distances between two
 * longitude/latitude points in metres. The context and manager are taken from the App instance
 * when the class loads, so that instance must exist before first use. GetShortDistance uses a flat
 * approximation suited to nearby points, and GetLongDistance uses great-circle distance on a
 * sphere.
 */
package com.soldatix.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.soldatix.sjb.App;

import java.util.List;

public final class LocationUtil {
   private static Context context=null;
   private static LocationManager location=null;
    static {
            // The application context, rather than an activity, is kept for the lifetime of the
            // process.
            context = App.getInstance().getApplicationContext();
            location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    
    private LocationUtil() {
        super();
    }
  
    public static boolean isGPSProviderEnabled() {
        return location.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    public static boolean isNetwrokProviderEnabled() {
        return location.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    public static boolean hasEnabledLocationProvider() {

        // getProviders(true) lists only the providers that are currently enabled; any one of them
        // makes this true.
        List<String> enableProviders = location.getProviders(true);
        return enableProviders != null && enableProviders.size() > 0;
    }
    public static void settingLocation() {
    	Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK is required because the activity is started from the application context, which
		// has no task of its own.
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context. startActivity(viewIntent);
    }
    //短距离测量,适合精度较为敏感的环境里或者h<<r.
    public static final double DEF_PI = 3.14159265359; // PI
    public static final double DEF_2PI = 6.28318530712; // 2*PI
    public static final double DEF_PI180 = 0.01745329252; // PI/180.0
    /**
     * The radius is in metres, so both distance methods return metres.
     */
    public static final double DEF_R =6370693.5; // radius of earth
    /**
     * Treats the area as flat: the east-west offset is scaled by the cosine of the first latitude,
     * and the two legs are combined with Pythagoras. Example: (0,0) to (0,1) gives dy ≈
     * 6,370,693.5 × 0.0174533 ≈ 111,190 m.
     */
    public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2)
      {
        double ew1, ns1, ew2, ns2;
        double dx, dy, dew;
        double distance;
        // 角度转换为弧度
        ew1 = lon1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lon2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 经度差
        dew = ew1 - ew2;
        // 若跨东经和西经180 度，进行调整
        if (dew > DEF_PI)
         dew = DEF_2PI - dew;
        else if (dew < -DEF_PI)
          dew = DEF_2PI + dew;
        
        // Only the first point's latitude sets the east-west scale, so accuracy drops as the
        // points' latitudes move apart.
        dx = DEF_R * Math.cos(ns1) * dew;
        dy = DEF_R * (ns1 - ns2);
        // 勾股定理求斜边长
        distance = Math.sqrt(dx * dx + dy * dy);
        return distance;
     
      
      }
    //长距离测量，计算过程有些误差
    public static double GetLongDistance(double lon1, double lat1, double lon2, double lat2)   
    {   
		// Uses the spherical law of cosines: the cosine of the central angle is computed first,
		// then multiplied by the radius after acos.
		double ew1, ns1, ew2, ns2;   
		double distance;   
		// 角度转换为弧度   
		ew1 = lon1 * DEF_PI180;   
		ns1 = lat1 * DEF_PI180;   
		ew2 = lon2 * DEF_PI180;   
		ns2 = lat2 * DEF_PI180;   
		// 求大圆劣弧与球心所夹的角(弧度)   
		distance = Math.sin(ns1) * Math.sin(ns2) +   
		  Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew1 - ew2);   
		// 调整到[-1..1]范围内，避免溢出   
		if (distance > 1.0)   
		  distance = 1.0;   
		else if (distance < -1.0)   
		  distance = -1.0;   
		// 求大圆劣弧长度   
		distance = DEF_R * Math.acos(distance);   
		// The result runs from 0 up to about π × R ≈ 20,014 km, for points on opposite sides of
		// the sphere.
		return distance;   
    }
}
