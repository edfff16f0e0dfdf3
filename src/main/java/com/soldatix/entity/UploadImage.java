/*
 * Holds the details that go with one uploaded photo: user code, task and project names, site and
 * key point, time, coordinates, three extension slots and several ids. No field is marked @Expose,
 * so a Gson instance built to require that annotation would skip the whole object. Plain Gson
 * instead maps each field under its exact name, such as UserCode or Site_CodeTitle. The accessors
 * only copy values.
 */
package com.soldatix.entity;

/**
 * 图片实体类
 * 
 */
public class UploadImage implements IEntity {
	/**
	 * Because the value is fixed, edits that Java serialization treats as compatible, such as
	 * adding a field, still let older serialized objects be read.
	 */
	private static final long serialVersionUID = 9185291687467745470L;
	private String UserCode;
	private String SKID;
	private String TakeTime;
	private String ProjectName;
	private String Site_CodeTitle;
	private String SiteName;

	private String KeyPointName;
	private String TName;
	/**
	 * Coordinates are stored as text, longitude before latitude, and must be parsed before any
	 * arithmetic.
	 */
	private String Lng;
	private String Lat;

	private String Extension1;
	private String Extension2;
	private String Extension3;
	/**
	 * pId, ImageId, Id and UUID are four independent identifiers, and setting one never updates
	 * another.
	 */
	private String pId;
	private String ImageId;
	private String Id;
	private String UUID;

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getUserCode() {
		return UserCode;
	}

	public void setUserCode(String userCode) {
		UserCode = userCode;
	}

	public String getSKID() {
		return SKID;
	}

	public void setSKID(String sKID) {
		SKID = sKID;
	}

	public String getTakeTime() {
		return TakeTime;
	}

	public void setTakeTime(String takeTime) {
		TakeTime = takeTime;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public String getSite_CodeTitle() {
		return Site_CodeTitle;
	}

	public void setSite_CodeTitle(String site_CodeTitle) {
		Site_CodeTitle = site_CodeTitle;
	}

	public String getSiteName() {
		return SiteName;
	}

	public void setSiteName(String siteName) {
		SiteName = siteName;
	}

	public String getKeyPointName() {
		return KeyPointName;
	}

	public void setKeyPointName(String keyPointName) {
		KeyPointName = keyPointName;
	}

	public String getTName() {
		return TName;
	}

	public void setTName(String tName) {
		TName = tName;
	}

	public String getLng() {
		return Lng;
	}

	public void setLng(String lng) {
		Lng = lng;
	}

	public String getLat() {
		return Lat;
	}

	public void setLat(String lat) {
		Lat = lat;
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

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getImageId() {
		return ImageId;
	}

	public void setImageId(String imageId) {
		ImageId = imageId;
	}

}
