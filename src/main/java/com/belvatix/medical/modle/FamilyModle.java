/*
 * Holds one family member, or the member being tested under an institutional account. It combines
 * the ids that tie the member to its user and institution, personal details, and counts of test
 * results.
 */
package com.belvatix.medical.modle;

/**
 * 家庭成员（机构用户下为受检成员）
 */
public class FamilyModle {
	/**
	 * fid identifies the member itself, while uid, appUserId and appId link it to its owner and
	 * institution. Only fid and appUserId among these can be read back through methods.
	 */
	private int fid;// 成员id family_id
	private int uid;// 所属用户id user_id
	private int appUserId;// 机构成员id app_user_id
	private int appId;// 机构id app_id
	private String name;
	private String icon;// 头像
	private String birth;
	private int sex;
	/**
	 * Height and weight are strings, so nothing here parses them or checks their units.
	 */
	private String height;
	private String weight;
	private String mobile;
	/**
	 * isUser, isDefault and checked are int flags rather than booleans, and are stored exactly as
	 * given.
	 */
	private int isUser;// 是否本人 family_isuser
	private int isDefault;// 是否默认成员 family_default
	/**
	 * normal and abnormal count results and logNum counts records. The class never checks them
	 * against each other.
	 */
	private int normal;// 正常结果数 trueres
	private int abnormal;// 异常结果数 falseres
	private int checked;// 是否已检测 is_check
	private int logNum;// 检测记录数 log_num
	private String user_code_content;// 用户码内容 content
	private int bar_code_info_id;// 绑定的条码信息id，上传结果时大于0才发送

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(int appUserId) {
		this.appUserId = appUserId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setIsUser(int isUser) {
		this.isUser = isUser;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public void setNormal(int normal) {
		this.normal = normal;
	}

	public void setAbnormal(int abnormal) {
		this.abnormal = abnormal;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public void setLogNum(int logNum) {
		this.logNum = logNum;
	}

	public void setUser_code_content(String user_code_content) {
		this.user_code_content = user_code_content;
	}

	public int getBar_code_info_id() {
		return bar_code_info_id;
	}
}
