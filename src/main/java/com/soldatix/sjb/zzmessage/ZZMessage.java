/*
 * Holds one site message as string fields: id, title, content, sender, send time, attachment path
 * and read flag. Each field is annotated @Expose, which matters when Gson is set to handle only
 * exposed fields.
 */
package com.soldatix.sjb.zzmessage;

import com.google.gson.annotations.Expose;
import com.soldatix.entity.IEntity;

/**
 * 站内消息
 */
public class ZZMessage implements IEntity {
	/**
	 * Pins the serialization version id instead of letting it be computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 消息id
	 */
	@Expose
	private String rid;
	/**
	 * 标题
	 */
	@Expose
	private String ititle;
	/**
	 * 内容
	 */
	@Expose
	private String icontent;
	/**
	 * 发送人
	 */
	@Expose
	private String isender;
	/**
	 * 发送时间
	 */
	@Expose
	private String istime;
	/**
	 * 附件地址
	 */
	@Expose
	private String ifilePath;
	/**
	 * 是否已读(1已读)
	 */
	@Expose
	private String isRead;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getItitle() {
		return ititle;
	}

	public void setItitle(String ititle) {
		this.ititle = ititle;
	}

	public String getIcontent() {
		return icontent;
	}

	public void setIcontent(String icontent) {
		this.icontent = icontent;
	}

	public String getIsender() {
		return isender;
	}

	public void setIsender(String isender) {
		this.isender = isender;
	}

	public String getIstime() {
		return istime;
	}

	public void setIstime(String istime) {
		this.istime = istime;
	}

	public String getIfilePath() {
		return ifilePath;
	}

	public void setIfilePath(String ifilePath) {
		this.ifilePath = ifilePath;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
