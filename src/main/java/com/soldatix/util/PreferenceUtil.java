/*
 * Saves Serializable objects in the app's default SharedPreferences as Base64 text of their Java
 * serialization, and reads them back checked against an expected class. save and find must use the
 * same key, and save(null, key) removes the entry, so find then returns null.
 */
package com.soldatix.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.soldatix.sjb.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 以Base64编码的Java序列化形式把对象存入SharedPreferences
 */
public final class PreferenceUtil {

	private PreferenceUtil() {
	}

	private static SharedPreferences getPref() {
		return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
	}

	/**
	 * 保存对象，obj为null时删除该键
	 */
	public static void save(Serializable obj, String key) {
		if (obj == null) {
			// commit writes to disk before returning, so a find made right after sees the change.
			getPref().edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bos);
			os.writeObject(obj);
			// The stream is closed before toByteArray so that all buffered object data reaches
			// bos.
			os.close();
			getPref().edit()
					.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT))
					.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，不存在或类型不符时为null
	 */
	public static <T> T find(String key, Class<T> clazz) {
		String str = getPref().getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(
					str, Base64.DEFAULT)));
			try {
				Object obj = is.readObject();
				// A stored object of another type gives null instead of a ClassCastException.
				return clazz.isInstance(obj) ? clazz.cast(obj) : null;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
