// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by any registry): show()
// only records what would be shared, readable through getLastShared(); nothing is sent.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

public class OnekeyShare {
	private static HashMap<String, Object> sLastShared;
	private final HashMap<String, Object> mParams = new HashMap<String, Object>();

	/** the fields of the last show(), null before any */
	public static HashMap<String, Object> getLastShared() {
		return sLastShared;
	}

	public void setNotification(int icon, String title) {
		mParams.put("notificationIcon", icon);
		mParams.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String url) {
		mParams.put("titleUrl", url);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImageUrl(String url) {
		mParams.put("imageUrl", url);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String url) {
		mParams.put("siteUrl", url);
	}

	public void setSilent(boolean silent) {
		mParams.put("silent", silent);
	}

	public void setTheme(OnekeyShareTheme theme) {
		mParams.put("theme", theme);
	}

	public void setPlatform(String platform) {
		mParams.put("platform", platform);
	}

	public void setDialogMode() {
		mParams.put("dialogMode", true);
	}

	public void disableSSOWhenAuthorize() {
		mParams.put("disableSSO", true);
	}

	public void show(Context context) {
		sLastShared = new HashMap<String, Object>(mParams);
	}
}
