/*
 * Holds the logged-in user's profile and token as filled after login, with getters for the fields
 * that are displayed.
 */
package com.belvatix.medical.modle;

/**
 * 登录用户信息
 */
public class UserModle {
	private int uid;// user_id
	private int fid;// 本人成员id family_id
	private String nickname;
	private String username;
	private String headimgurl;// 头像，相对 IMAGE_URL
	private String mobile;
	private String email;
	/**
	 * Login checks read Globe.usertoken rather than this field, and this field has no getter.
	 */
	private String usertoken;
	private int sex;
	private String birth;
	private String user_code_path;// 我的码图片地址

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setUser_code_path(String user_code_path) {
		this.user_code_path = user_code_path;
	}
}
