// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry): a sign-in
// platform. With no account on the device, showUser reports onCancel (the user cancels); a test
// may set an account with setTestIdentity, which showUser then reports through onComplete.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	/** platform name -> {userId, userName, token, icon} */
	private static final HashMap<String, String[]> IDENTITIES = new HashMap<String, String[]>();

	/** the share fields a ShareContentCustomizeCallback may change */
	public static class ShareParams extends HashMap<String, Object> {
	}

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private boolean mSSODisabled;

	protected Platform(String name) {
		mName = name;
	}

	/** For tests only: the account the platform signs in with; a null userId removes it. */
	public static void setTestIdentity(String platformName, String userId, String userName, String token, String icon) {
		if (userId == null)
			IDENTITIES.remove(platformName);
		else
			IDENTITIES.put(platformName, new String[] { userId, userName, token, icon });
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		mListener = l;
	}

	public void SSOSetting(boolean disabled) {
		mSSODisabled = disabled;
	}

	public void removeAccount() {
		mDb.userId = mDb.userName = mDb.token = mDb.userIcon = null;
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	/** Signs in and reports the user's information to the listener. */
	public void showUser(String account) {
		if (mListener == null) return;
		String[] id = IDENTITIES.get(mName);
		if (id == null) {
			mListener.onCancel(this, ACTION_USER_INFOR);
			return;
		}
		mDb.userId = id[0];
		mDb.userName = id[1];
		mDb.token = id[2];
		mDb.userIcon = id[3];
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", id[0]);
		res.put("nickname", id[1]);
		res.put("icon", id[3]);
		mListener.onComplete(this, ACTION_USER_INFOR, res);
	}
}
