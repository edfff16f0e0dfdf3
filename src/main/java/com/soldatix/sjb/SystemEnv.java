/*
 * Static getters and setters over the app's default SharedPreferences for login details, version
 * tracking, a crash snapshot and a cached device key. It also reads device identity from
 * TelephonyManager, the package manager, the Android ID and /proc/cpuinfo. context, pref and tm
 * are static fields set when the class first loads, so App.getInstance() must already be usable
 * then. Every write uses commit, which saves synchronously. setWebServiceURL also overwrites the
 * shared static WSOBase.WEBSERVICEURL.
 */
package com.soldatix.sjb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldatix.webservice.WSOBase;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

public final class SystemEnv {
    private static Context context = App.getInstance().getApplicationContext();
    private static SharedPreferences pref = PreferenceManager
            .getDefaultSharedPreferences(context);

    private static final String SHORTCUT = "SHORTCUT";

    public static void saveShortCut(String shortCut) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SHORTCUT, shortCut);
        editor.commit();
    }

    public static String getShorCut() {
        return SystemEnv.pref.getString(SHORTCUT, "");
    }
    private SystemEnv() {
    }


    /**
     * The flag is ignored, and the result is always SystemConst.DEFAULT_SERVER.
     */
    public static String getHost(boolean engorswitch) {
        return SystemConst.DEFAULT_SERVER;
    }

    /**
     * 动态设置服务地址
     */

    public static void setWebServiceURL(boolean engorswitch) {
        // A slash is appended only when missing, then the service file name. DEFAULT_SERVER
        // already ends in a slash, so the name is appended directly. The result replaces
        // WSOBase.WEBSERVICEURL for every later reader of that field.
        String url = getHost(engorswitch);
        if (url != null && !url.endsWith("/")) {
            url += "/";
        }
        WSOBase.WEBSERVICEURL = url + SystemConst.DEFAULT_WEBSERVICENAME;
    }


    private static final String ANONYMOUS_ACCOUNT = "Anonymous_Account";

    /**
     * "-1" means no anonymous account id has been stored yet.
     */
    public static String getAnonymousAccount() {
        return pref.getString(ANONYMOUS_ACCOUNT, "-1");
    }//匿名账号id

    public static void setAnonymousAccount(String userid) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ANONYMOUS_ACCOUNT, userid);
        editor.commit();
    }

    private static final String USERNAME = "USER_NAME";
    private static final String PASSWORD = "PASSWORD";

    /**
     * Both values are written in one commit, stored as given. The getters below return "" for
     * either one when absent.
     */
    public static void rememberUserNameAndPassword(String userName,
                                                   String password) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USERNAME, userName);
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    public static String getRememberUserName() {
        return pref.getString(USERNAME, "");
    }

    public static String getRememberUserPassword() {
        return pref.getString(PASSWORD, "");
    }

    private static final String FIRST_RUN = "FIRST_RUN_AndroidApp_1";

    /**
     * Stays true until setFirstRun(false) is committed.
     */
    public static boolean isFirstRun() {
        return pref.getBoolean(FIRST_RUN, true);
    }

    public static void setFirstRun(boolean isFirst) {
        pref.edit().putBoolean(FIRST_RUN, isFirst).commit();
    }

    private static final String RECENTLYVERSION = "RECENTLY_VERSION";

    /**
     * 保存APK最新版本号
     *
     * @param versionValue
     */
    public static void setRecentlyVersion(int versionValue) {
        // Uses the literal key, which equals RECENTLYVERSION. getRecentlyVersion reads the same
        // key and returns 0 when it is unset.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("RECENTLY_VERSION", versionValue);
        editor.commit();
    }

    /**
     * 读取APK最新版本号
     *
     * @return
     */
    public static int getRecentlyVersion() {
        return pref.getInt("RECENTLY_VERSION", 0);
    }

    /**
     * Falls back to 1 when the package info cannot be read.
     */
    public static Integer getVersionCode() {
        PackageInfo packageInfo = getAppPackageInfo();
        if (packageInfo == null) {
            return 1;
        }
        return packageInfo.versionCode;
    }


    public static final String OLD_VERSION = "OLD_VERSION";

    /**
     * 获取上一个版本号
     *
     * @return
     */
    public static Integer getOldVersionCode() {
        int versionCode = pref.getInt(OLD_VERSION, 0);
        int newVersionCode = getVersionCode();
        if (versionCode == 0) {
            return newVersionCode;
        }
        return versionCode;
    }

    /**
     * Reads a per-version flag, e.g. key OLD_VERSION_6 for code 6. It is therefore false after
     * each upgrade until updateOldVersion runs under the new code.
     */
    public static boolean isUpdateOldVersion() {
        int newVersionCode = getVersionCode();
        boolean isOld = pref.getBoolean(OLD_VERSION + "_" + newVersionCode,
                false);
        return isOld;
    }

    /**
     * Stores the current code and sets its per-version flag, in two separate commits.
     */
    public static void updateOldVersion() {
        int newVersionCode = getVersionCode();
        pref.edit().putInt(OLD_VERSION, newVersionCode).commit();
        pref.edit().putBoolean(OLD_VERSION + "_" + newVersionCode, true)
                .commit();
    }

    /**
     * Any failure is printed and swallowed, and null is returned. getVersionCode and
     * getVersionName then use their fallbacks.
     */
    private static PackageInfo getAppPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            Context context = App.getInstance()
                    .getApplicationContext();
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 取系统版本名称
     *
     * @return
     */
    public static String getVersionName() {
        PackageInfo packageInfo = getAppPackageInfo();
        if (packageInfo == null) {
            return "1.0";
        } else {
            return packageInfo.versionName;
        }
    }

    public static final String DEVICE_KEY = "DEVICE_KEY";

    /**
     * On the first call, the key is derived from getCurrentMachineSerialNo and persisted. Later
     * calls return the stored value even if the CPU serial or Android ID changes.
     */
    public static String getDeviceKey() {
        String deviceKey = pref.getString(DEVICE_KEY, null);
        if (deviceKey == null) {
            deviceKey = getCurrentMachineSerialNo();
            pref.edit().putString(DEVICE_KEY, deviceKey).commit();
        }
        return deviceKey;
    }

    private static TelephonyManager tm = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * Takes the first non-empty of the subscriber id, the device id and the derived machine id.
     * Nothing is cached, so the result follows whatever SIM is present at the time.
     */
    public static String getUniqueCode() {
        String result = getIMSI();
        if (TextUtils.isEmpty(result)) {
            result = getIMEI();
        }
        if (TextUtils.isEmpty(result)) {
            result = getCurrentMachineSerialNo();
        }
        return result;
    }

    /**
     * 取得手机标识码
     *
     * @return 手机标识
     */
    public static String getIMEI() {
        return tm.getDeviceId();
    }

    /**
     * 取得运营商代码
     *
     * @return 运营商代码
     */
    public static String getIMSI() {
        return tm.getSubscriberId();
    }

    /**
     * 取得手机SIM卡序列号
     *
     * @return
     */
    public static String getICCID() {
        return tm.getSimSerialNumber();
    }

    /**
     * 获取设备唯一标识符
     */
    public static String getCurrentMachineSerialNo() {
        String cpuSerialNumber = getCPUSerialNo();
        String serinalNumberTimeStr = getAndroidID();
        boolean cpuSerialNumberIsEmpty = (cpuSerialNumber == null || cpuSerialNumber
                .equals(""));
        boolean serinalNumberTimeStrIsEmpty = (serinalNumberTimeStr == null || serinalNumberTimeStr
                .equals(""));
        if (cpuSerialNumberIsEmpty) {
            cpuSerialNumber = "0000000";
        }
        if (serinalNumberTimeStrIsEmpty) {
            serinalNumberTimeStr = "XXX-000000";
        }

        // hashCode returns an int, and widening to long sign-extends it. The top 32 bits of each
        // half are therefore all zeros or all ones, e.g. a negative hash prints as ffffffff
        // followed by its own eight hex digits.
        long most = cpuSerialNumber.hashCode();
        long least = serinalNumberTimeStr.hashCode();

        UUID uuid = new UUID(most, least);
        String MachineSerialNo = uuid.toString();

        return MachineSerialNo;
    }

    /**
     * 获取AndroidID
     *
     * @return String AndroidID
     */
    private static String getAndroidID() {
        String AndroidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return AndroidID;
    }

    /**
     * 获取cpuID
     *
     * @return String cpuID
     */
    private static String getCPUSerialNo() {
        // Runs cat on /proc/cpuinfo and scans at most 99 lines for the first one containing
        // "Serial". Returns the trimmed text after that line's first colon, or "" when no such
        // line is found or reading fails.
        String str = "", strCPU = "", cpuAddress = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            // 读取CPU信息
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(
                    pp.getInputStream());
            input = new LineNumberReader(ir);
            // 查找CPU序列号
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str == null)
                    break;
                // Example: "Serial : 1a2b" yields "1a2b". With no colon, indexOf gives -1, the +1
                // makes the substring start at 0, and the whole line is kept before trimming.
                if (str.indexOf("Serial") > -1) {
                    // 提取序列号
                    strCPU = str.substring(str.indexOf(":") + 1, str.length());
                    // 去空格
                    cpuAddress = strCPU.trim();
                    break;
                }
            }
            input.close();
            ir.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return cpuAddress;
        } finally {
            // Closing an already closed reader has no effect. destroy ends the cat process even
            // when the scan stopped early.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        return cpuAddress;
    }

    private static final String ISCRASH = "ISCRASH";

    public static boolean iscrash() {
        // False until setcrash(true) is committed.
        return pref.getBoolean(ISCRASH, false);
    }

    public static void setcrash(boolean iscrash) {
        pref.edit().putBoolean(ISCRASH, iscrash).commit();
    }

    private static final String USERID = "USER_ID";
    private static final String DEVICEDEY = "DEVICEDEY";
    private static final String DATE = "DATE";
    private static final String MOBILEINFO = "MOBILE_INFO";
    private static final String ERRORTMSG = "ERROR_MSG";
    private static final String ERRORSTACK = "ERROR_STACK";

    /**
     * 保存奔溃前摘要信息
     *
     * @param userid     用户ID
     * @param deviceDey  设备标识
     * @param date       时间
     * @param mobileInfo 手机信息
     * @param errorMsg   错误提示信息
     * @param errorStack 异常堆栈信息
     */
    public static void rememberCrashInfo(String userid, String deviceDey,
                                         String date, String mobileInfo, String errorMsg, String errorStack) {
        // All six fields go in one commit, replacing the previous snapshot. Each getSaved* getter
        // below returns "" for a field never stored.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USERID, userid);
        editor.putString(DEVICEDEY, deviceDey);
        editor.putString(DATE, date);
        editor.putString(MOBILEINFO, mobileInfo);
        editor.putString(ERRORTMSG, errorMsg);
        editor.putString(ERRORSTACK, errorStack);
        editor.commit();
    }

    private static final String IMAGE_PATH = "IMAGE_PATH";

    /**
     * 保存奔溃图片路径
     *
     * @param path 图片路径
     */
    public static void saveImagePath(String path) {
        // Kept apart from the six-field snapshot, so rememberCrashInfo leaves it unchanged.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(IMAGE_PATH, path);
        editor.commit();
    }

    /**
     * 获取已保存图片路径
     *
     * @return
     */
    public static String getImagePath() {
        return pref.getString(IMAGE_PATH, "");
    }

    /**
     * 获取上次奔溃前保存的用户ID
     *
     * @return
     */
    public static String getSavedUserId() {
        return pref.getString(USERID, "");
    }

    /**
     * 获取上次奔溃前保存的设备标识
     *
     * @return
     */
    public static String getSavedDeviceDey() {
        return pref.getString(DEVICEDEY, "");
    }

    /**
     * 获取上次奔溃前保存的时间
     *
     * @return
     */
    public static String getSavedDate() {
        return pref.getString(DATE, "");
    }

    /**
     * 获取上次奔溃前保存的手机信息
     *
     * @return
     */
    public static String getSavedMobileInfo() {
        return pref.getString(MOBILEINFO, "");
    }

    /**
     * 获取上次奔溃前保存的错误提示内容
     *
     * @return
     */
    public static String getSavedErrorTitle() {
        return pref.getString(ERRORTMSG, "");
    }

    /**
     * 获取上次奔溃前保存的异常堆栈信息
     *
     * @return
     */
    public static String getSavedResult() {
        return pref.getString(ERRORSTACK, "");
    }


    public static String getDeviceInfo() {
        // Uses its own TelephonyManager and joins four values, each after a label ending in #,
        // with no separator between pairs, e.g. deviceid#Atel#Bimsi#Cimei#D. A null value appears
        // as the text null. The value after imei# comes from getSimSerialNumber.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = tm.getDeviceId();
        String tel = tm.getLine1Number();
        String imei = tm.getSimSerialNumber();
        String imsi = tm.getSubscriberId();
        return "deviceid#" + deviceid + "tel#" + tel + "imsi#" + imsi + "imei#"
                + imei;
    }
}
