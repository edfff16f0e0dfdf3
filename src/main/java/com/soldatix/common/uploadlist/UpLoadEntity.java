/*
 * One row of the upload queue, held as plain getters and setters with no logic. Every value except
 * retryTimes and checked is a string, so status, progress and flag codes must be compared as text,
 * and they are null until set.
 */
package com.soldatix.common.uploadlist;

/**
 * 上传队列中的一条记录(对应表uploadfile)
 */
public class UpLoadEntity {

	/**
	 * 主键
	 */
	private String id;
	/**
	 * 文章id
	 */
	private String entityType;
	/**
	 * 用户id
	 */
	private String entityId;
	/**
	 * 本地文件路径
	 */
	private String entityPath;
	/**
	 * 扩展名
	 */
	private String entityExt;
	/**
	 * 媒体类型(1图片)
	 */
	private String typeMedia;
	/**
	 * 上传进度(%)
	 */
	private String progress;
	/**
	 * 状态:1待上传 2上传中 3失败 4完成 5暂停 6文件不存在
	 */
	private String status;
	/**
	 * 文件名
	 */
	private String fileName;
	/**
	 * 完成时间
	 */
	private String completeTime;
	/**
	 * 文件大小
	 */
	private String size;
	/**
	 * 是否需要上传(1需要 2不需要)
	 */
	private String isNeedUpLoad;
	/**
	 * 重试次数
	 */
	private int retryTimes;
	/**
	 * 列表中是否选中
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityPath() {
		return entityPath;
	}

	public void setEntityPath(String entityPath) {
		this.entityPath = entityPath;
	}

	public String getEntityExt() {
		return entityExt;
	}

	public void setEntityExt(String entityExt) {
		this.entityExt = entityExt;
	}

	public String getTypeMedia() {
		return typeMedia;
	}

	public void setTypeMedia(String typeMedia) {
		this.typeMedia = typeMedia;
	}

	/**
	 * Percent held as text such as "35"; callers must parse it before doing arithmetic.
	 */
	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	/**
	 * Compared as a string code; a new object returns null, which matches none of the listed
	 * states.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	/**
	 * Size as text; its unit is not fixed here.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Null on a new object, so it is neither "1" nor "2" until set.
	 */
	public String getIsNeedUpLoad() {
		return isNeedUpLoad;
	}

	public void setIsNeedUpLoad(String isNeedUpLoad) {
		this.isNeedUpLoad = isNeedUpLoad;
	}

	/**
	 * Starts at 0; nothing here caps it.
	 */
	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	/**
	 * Starts false and is not persisted by this class.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
