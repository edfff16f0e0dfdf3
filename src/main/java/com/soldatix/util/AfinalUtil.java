/*
 * Keeps one shared FinalBitmap image loader and a set of placeholder bitmaps in static fields.
 * getFinalBitmp or initFinalBitmap builds the loader, and showImage1 and doDisply build it on
 * first use before calling display. Relative image paths are resolved against Host, both for
 * ImageView loads and for src attributes in HTML through srcWithHost. getLocalIpAddress stands
 * apart and scans network interfaces for the first IPv4 address that is not loopback.
 */
package com.soldatix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldatix.sjb.App;
import com.soldatix.sjb.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.conn.util.InetAddressUtils;

public class AfinalUtil {
	 /**
	  * The shared loader is null until an init path runs, and initFinalBitmap leaves it null when
	  * FileUtil.getSDAFinalPath() is null.
	  */
	 private static FinalBitmap finalBitmp;
	 public static String Host="http://www.image-server.example/";
	 /**
	  * These bitmaps are decoded from drawables by initFinalBitmap and stay null until that call
	  * succeeds; showImage1 passes bmp3 twice to display.
	  */
	 public static Bitmap bmp1=null, bmp2=null, bmp3=null,bmp4=null;
	  
	 public static FinalBitmap getFinalBitmp()
	 {
		 // Double-checked creation: the outer test skips locking once the loader is built, and the
		 // inner test stops a thread that waited on the lock from creating a second instance.
		 if (finalBitmp == null)
		 {
			synchronized (AfinalUtil.class)
			{
				if (finalBitmp == null) 
				 {
					 finalBitmp = FinalBitmap.create(App.getInstance().getApplicationContext(), FileUtil.getSDAFinalPath());	
					 finalBitmp.configLoadfailImage(R.drawable.loading_list_null);
					 finalBitmp.configLoadingImage(R.drawable.loading_list_null);
				 }
	    	}
	         
	     }
		 return finalBitmp;
	 }
	 
	 
	 public static void initFinalBitmap()
	 {
		 // Without a cache path no loader is built, so callers must check finalBitmp again
		 // afterwards.
		 if(FileUtil.getSDAFinalPath()==null)
		 {  Toast.makeText(App.getInstance().getApplicationContext(), "没有找到SD卡", 100).show();
		 }else{
		     finalBitmp = FinalBitmap.create(App.getInstance().getApplicationContext(), FileUtil.getSDAFinalPath());
			 finalBitmp.configLoadfailImage(R.drawable.loading_list_null);
			 finalBitmp.configLoadingImage(R.drawable.loading_list_null);
			 
			 bmp1=BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.mytx);
			 bmp2=BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.loading_list_null);
			 bmp3=BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.loding);
			 bmp4=BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.pic_head);
		 }
	 } 
	 public static void showImage1(ImageView iv,String path)
	 {
		 if(finalBitmp==null)  initFinalBitmap();	 
		 // no SD card: nothing to display with
		 if(finalBitmp==null)  return;
		 finalBitmp.display(iv, path,1000,1000,bmp3,bmp3);
	 }
	 public static void doDisply(ImageView iv,final String imageUrl,Bitmap bmp1,Bitmap bmp2)
	 {
		 if(FileUtil.getSDAFinalPath()==null)
		 {  
			 Toast.makeText(App.getInstance().getApplicationContext(), "没有找到SD卡", 100).show();
		 }else{	
			 if(finalBitmp==null)  initFinalBitmap();	 
			 // Full URLs pass through unchanged, and anything else is prefixed with Host, so
			 // "a/b.jpg" becomes Host + "a/b.jpg".
			 if(imageUrl!=null && (imageUrl.contains("http://") || imageUrl.contains("https://")))
			 {
				 finalBitmp.display(iv,imageUrl,1000,1000,bmp1,bmp2);  
			 }else{
			     finalBitmp.display(iv,Host+imageUrl,1000,1000,bmp1,bmp2);
			 }
		 }		 
	   }

	 /** Puts Host in front of each relative src=" address in html; ones with a scheme or // stay. */
	 public static String srcWithHost(String html) {
		 // The lookahead skips values that start with a scheme such as "https:" or "data:", or
		 // with "//". So src="img/a.png" gains Host while src="//x/a.png" is left alone, and
		 // quoteReplacement keeps any $ or \ in Host literal.
		 return html.replaceAll("src=\"(?![a-zA-Z][a-zA-Z0-9+.-]*:|//)", Matcher.quoteReplacement("src=\"" + Host));
	 }
	 
	 /**
		 * 获取本机IP地址
		 */
		public static String getLocalIpAddress() {
		    try {
		        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		            NetworkInterface intf = en.nextElement();
		            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                InetAddress inetAddress = enumIpAddr.nextElement();
		                if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
		                    return inetAddress.getHostAddress().toString();
		                }
		            }
		        }
		    } catch (SocketException ex){
		        Log.e("", "WifiPreference IpAddress---error-" + ex.toString());
		    }
		    return "127.0.0.1";
		}
}
