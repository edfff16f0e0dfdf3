// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by any registry): the
// account a platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId, userName, token, userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
