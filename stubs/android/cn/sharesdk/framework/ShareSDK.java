// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served by any registry): hands out
// the platforms (SinaWeibo, QZone); stopSDK drops them with their signed-in accounts.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {
	private static LinkedHashMap<String, Platform> sPlatforms;

	/**
	 * The context argument is ignored and the platform list is fixed at SinaWeibo and QZone,
	 * whereas ShareSDK itself uses the context to read the app's own configuration.
	 */
	public static synchronized void initSDK(Context context) {
		if (sPlatforms != null) return;
		sPlatforms = new LinkedHashMap<String, Platform>();
		sPlatforms.put(SinaWeibo.NAME, new SinaWeibo());
		sPlatforms.put(QZone.NAME, new QZone());
	}

	public static synchronized void stopSDK(Context context) {
		sPlatforms = null;
	}

	public static synchronized Platform getPlatform(String name) {
		initSDK(null);
		return sPlatforms.get(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static synchronized Platform[] getPlatformList() {
		initSDK(null);
		return sPlatforms.values().toArray(new Platform[0]);
	}

	public static Platform[] getPlatformList(Context context) {
		return getPlatformList();
	}
}
