/*
 * Represents one photo: its id, review state and URL are marked @Expose, and the description,
 * extension, time, coordinate and uuid fields are not. json2List turns a JSON array into a list of
 * these objects, and getState maps a state code to its display label. The S_-named accessors read
 * and write phid, phstate and phurl, so both naming schemes refer to the same data.
 */
package com.soldatix.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ImageItem implements IEntity {

	private static final long serialVersionUID = -12110834778815998L;

	// S_ID 照片ID
	@Expose
	public String phid;

	// S_PhotoState 照片抽查状态
	@Expose
	public int phstate;

	public static List<ImageItem> json2List(String jsonStr) {
		// The anonymous TypeToken subclass keeps the generic List<ImageItem> type that erasure
		// would otherwise drop. A plain Gson ignores @Expose, so every non-static field is filled
		// when its key appears.
		Type type = new TypeToken<List<ImageItem>>() {
		}.getType();
		return new Gson().fromJson(jsonStr, type);
	}

	public static String getState(int state) {
		String[] abs = { "未审核", "通过", "审核未通过", "抽查未通过", };
		// Fallback label for any code that has no slot in the table.
		String result = "待上传";
		try {
			// Codes 0 to 3 index the array, so 2 gives 审核未通过. A code of -1 or 4 throws
			// ArrayIndexOutOfBoundsException, which is caught below, and the default is returned.
			result = abs[state];
		} catch (Exception e) {
		}
		return result;
	}

	public ImageItem() {
	}

	public ImageItem(String s_ID, int s_PhotoState, String s_PhotoUrl) {
		phid = s_ID;
		phstate = s_PhotoState;
		phurl = s_PhotoUrl;
	}

	// S_PhotoUrl 照片地址
	@Expose
	public String phurl;

	public String S_PhotoDesc;

	private String Extension1;

	private String Extension2;

	private String Extension3;

	private String time;

	private String lat;
	private String lng;
	private String uuid;

	public String getS_ID() {
		return phid;
	}

	public void setS_ID(String s_ID) {
		phid = s_ID;
	}

	public int getS_PhotoState() {
		return phstate;
	}

	public void setS_PhotoState(int s_PhotoState) {
		phstate = s_PhotoState;
	}

	public String getS_PhotoUrl() {
		return phurl;
	}

	public void setS_PhotoUrl(String s_PhotoUrl) {
		phurl = s_PhotoUrl;
	}

	public String getS_PhotoDesc() {
		return S_PhotoDesc;
	}

	public void setS_PhotoDesc(String s_PhotoDesc) {
		S_PhotoDesc = s_PhotoDesc;
	}

	public String getExtension1() {
		return Extension1;
	}

	public void setExtension1(String extension1) {
		Extension1 = extension1;
	}

	public String getExtension2() {
		return Extension2;
	}

	public void setExtension2(String extension2) {
		Extension2 = extension2;
	}

	public String getExtension3() {
		return Extension3;
	}

	public void setExtension3(String extension3) {
		Extension3 = extension3;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
