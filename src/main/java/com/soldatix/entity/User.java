/*
 * Holds a user's account and profile in two groups: fields marked Expose, exchanged with the
 * server, and unmarked fields kept on the device for login state (remember password, last user,
 * online, bound) plus the plain password typed in. With a Gson set to skip fields lacking Expose,
 * only the first group is parsed or written, so the local fields never come from or go into JSON.
 * Flags of both groups are ints holding 0 or 1 and not booleans, and primitive fields read 0 when
 * the server leaves them out.
 */
package com.soldatix.entity;

import com.google.gson.annotations.Expose;

/**
 * 【用户】信息
 */
public class User implements IEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 用户id
	 */
	@Expose
	private int id;
	/**
	 * 用户组id
	 */
	@Expose
	private int groupId;
	/**
	 * 用户名
	 */
	@Expose
	private String userName;
	/**
	 * 密码(加密后)
	 */
	@Expose
	private String password;
	/**
	 * 邮箱
	 */
	@Expose
	private String email;
	/**
	 * 昵称
	 */
	@Expose
	private String nickName;
	/**
	 * 头像地址
	 */
	@Expose
	private String avatar;
	/**
	 * 性别
	 */
	@Expose
	private String sex;
	/**
	 * 生日
	 */
	@Expose
	private String birthday;
	/**
	 * 电话
	 */
	@Expose
	private String telphone;
	/**
	 * 手机
	 */
	@Expose
	private String mobile;
	/**
	 * QQ
	 */
	@Expose
	private String qq;
	/**
	 * 地址
	 */
	@Expose
	private String address;
	/**
	 * 安全问题
	 */
	@Expose
	private String safeQuestion;
	/**
	 * 安全答案
	 */
	@Expose
	private String safeAnswer;
	/**
	 * 余额
	 */
	@Expose
	private String amount;
	/**
	 * 积分
	 */
	@Expose
	private int point;
	/**
	 * 经验
	 */
	@Expose
	private int exp;
	/**
	 * 是否锁定(1锁定,未验证)
	 */
	@Expose
	private int isLock;
	/**
	 * 注册时间
	 */
	@Expose
	private String regTime;
	/**
	 * 注册IP
	 */
	@Expose
	private String regIp;
	/**
	 * 用户类型
	 */
	@Expose
	private Integer usertype;
	/**
	 * 是否记住密码(本地)
	 */
	private int isKeep;
	/**
	 * 是否最后登录的用户(本地)
	 */
	private int isLast;
	/**
	 * 是否在线(本地)
	 */
	private int isOnLine;
	/**
	 * 是否绑定(本地)
	 */
	private int isBind;
	/**
	 * 明文密码(本地)
	 */
	private String userPwd;

	/**
	 * Primitive, so a missing id reads 0.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * password holds the encrypted form from the server; the plain text the user typed is kept
	 * apart in userPwd.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSafeQuestion() {
		return safeQuestion;
	}

	public void setSafeQuestion(String safeQuestion) {
		this.safeQuestion = safeQuestion;
	}

	public String getSafeAnswer() {
		return safeAnswer;
	}

	public void setSafeAnswer(String safeAnswer) {
		this.safeAnswer = safeAnswer;
	}

	/**
	 * The balance is a string, so it must be parsed before any calculation.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * point and exp are primitives and read 0 when absent.
	 */
	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	/**
	 * 1 means locked, which also covers an account not yet verified; an absent field reads 0.
	 */
	public int getIsLock() {
		return isLock;
	}

	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getRegIp() {
		return regIp;
	}

	public void setRegIp(String regIp) {
		this.regIp = regIp;
	}

	/**
	 * Boxed, so it stays null when the server omits it, unlike groupId which falls back to 0.
	 */
	public Integer getUsertype() {
		return usertype;
	}

	public void setUsertype(Integer usertype) {
		this.usertype = usertype;
	}

	/**
	 * isKeep, isLast, isOnLine and isBind carry no Expose mark, so code on the device must set
	 * them after parsing; each starts at 0.
	 */
	public int getIsKeep() {
		return isKeep;
	}

	public void setIsKeep(int isKeep) {
		this.isKeep = isKeep;
	}

	public int getIsLast() {
		return isLast;
	}

	public void setIsLast(int isLast) {
		this.isLast = isLast;
	}

	public int getIsOnLine() {
		return isOnLine;
	}

	public void setIsOnLine(int isOnLine) {
		this.isOnLine = isOnLine;
	}

	public int getIsBind() {
		return isBind;
	}

	public void setIsBind(int isBind) {
		this.isBind = isBind;
	}

	/**
	 * The plain password kept on the device; with no Expose mark an Expose-only Gson leaves it out
	 * of any JSON made from this object.
	 */
	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
}
