/*
 * Adds Baidu location to ActBase. When a subclass returns true from isEnableBaiduLoc, initUI
 * optionally prompts to enable GPS and then creates, registers and starts a LocationClient. That
 * client asks for bd09ll coordinates, GPS first, every 30 seconds. Fixes that pass the range check
 * go to receivedLocation, which subclasses override. The client is stopped in onPause and
 * restarted with an immediate request in onResume. In onDestroy it is stopped if it is running.
 */
package com.soldatix.sjb;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.soldatix.util.DialogUtil;
import com.soldatix.util.LocationUtil;

public abstract class ActModuleBase extends ActBase {

   // 30S定位
   private static final int GET_GPS_TIME = 30000;

   private LocationClient mClient;
   private LocationClientOption mOption;

   protected double lng = 0d;
   protected double lat = 0d;

   //初始化lbs
   private void initLBS() {
      // 设置定位条件
      mOption = new LocationClientOption();
      // 版本号
      mOption.setServiceName("com.baidu.location.service_v2.9");
      // 打开gps
      mOption.setOpenGps(true);
      // 设置坐标类型
      mOption.setCoorType("bd09ll");
      // GPS优先
      mOption.setPriority(1);
      // 设置扫描间隔，单位是毫秒
      mOption.setScanSpan(GET_GPS_TIME);
      // 不禁用缓存定位
      mOption.disableCache(false);

      // 定义Client
      mClient = new LocationClient(getApplicationContext(), mOption);

      mClient.registerLocationListener(new BDLocationListener() {
         @Override
         public void onReceivePoi(BDLocation arg0) {
         }

         @Override
         public void onReceiveLocation(BDLocation loc) {
            // Fixes with a longitude or latitude below 0.1 are dropped, which also discards every
            // negative coordinate. For example, lng 116.4 with lat 0.05 is ignored.
            if (loc == null || loc.getLongitude() < 0.1d || loc.getLatitude() < 0.1d) return;
            Log.e("BDLocation", "lng:" + loc.getLongitude() + ",lat:" + loc.getLatitude());
            receivedLocation(loc.getLongitude(), loc.getLatitude(), loc);
         }
      });

      // 开始定位
      mClient.start();
      mClient.requestLocation();
   }

   public void onDestroy() {
      super.onDestroy();
      if (mClient != null) {
         if (mClient.isStarted()) {
            mClient.stop();
            mClient = null;
         }
      }
   }

   @Override
   protected void initUI() {
      super.initUI();

      // Both hooks default to false, so a subclass must override isEnableBaiduLoc to get any
      // location updates. The GPS prompt is offered only in that case.
      if (this.isEnableBaiduLoc()) {

         if (this.isEnableGps()) {
            this.enableGPS();
         }

         initLBS();
      }
   }

   protected boolean isEnableGps() {
      return false;
   }

   protected boolean isEnableBaiduLoc() {
      return false;
   }

   public void enableGPS() {
      // Asks only when the GPS provider is off. Yes opens the location settings through
      // LocationUtil, and no does nothing.
      if (!LocationUtil.isGPSProviderEnabled()) {

         DialogUtil.confirm(ActModuleBase.this,
               R.string.msg_gps_unopenPrompt,
               new DialogUtil.ConfirmListener() {
                  @Override
                  public void yes() {
                     LocationUtil.settingLocation();
                  }

                  @Override
                  public void no() {

                  }

               });
      }
   }

   @Override
   protected void onPause() {
      // Stops updates while paused, but keeps mClient so that onResume can restart it.
      if (mClient != null) {
         if (mClient.isStarted()) {
            mClient.stop();
         }
      }
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (mClient != null) {
         // Restarts only a client that was stopped, and requests a fix right away.
         if (!mClient.isStarted()) {
            mClient.start();
            mClient.requestLocation();
         }
      }
   }

   /**
    * 当前定位数据可用
    */
   protected void receivedLocation(double ln, double lt, BDLocation loc) {
   }

   /**
    * Does nothing until initLBS has created the client.
    */
   public void refreshLocation() {
      if (mClient != null) {
         mClient.start();
         mClient.requestLocation();
      }
   }
}
