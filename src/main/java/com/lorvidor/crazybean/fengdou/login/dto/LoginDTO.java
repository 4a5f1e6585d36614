package com.lorvidor.crazybean.fengdou.login.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * Account data returned by the login and register calls; the callers set the password they logged
 * in with, and MainApplication keeps a copy in preferences.
 */
public class LoginDTO extends BaseData {

	private static final long serialVersionUID = 7553507098585928485L;

	private String userId;

	private String loginId;

	private String mobilePhone;

	private String password;

	private String userNickName;

	private String sex;

	private String avatarImageId;

	private String inviteCode;

	private String activationCode;

	private String partnerId;

	private String provinceId;

	private String cityId;

	/**
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            要设置的 userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return loginId
	 */
	public String getLoginId() {
		return loginId;
	}

	/**
	 * @param loginId
	 *            要设置的 loginId
	 */
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * @return mobilePhone
	 */
	public String getMobilePhone() {
		return mobilePhone;
	}

	/**
	 * @param mobilePhone
	 *            要设置的 mobilePhone
	 */
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            要设置的 password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return userNickName
	 */
	public String getUserNickName() {
		return userNickName;
	}

	/**
	 * @param userNickName
	 *            要设置的 userNickName
	 */
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	/**
	 * @return sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param sex
	 *            要设置的 sex
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return avatarImageId
	 */
	public String getAvatarImageId() {
		return avatarImageId;
	}

	/**
	 * @param avatarImageId
	 *            要设置的 avatarImageId
	 */
	public void setAvatarImageId(String avatarImageId) {
		this.avatarImageId = avatarImageId;
	}

	/**
	 * @return inviteCode
	 */
	public String getInviteCode() {
		return inviteCode;
	}

	/**
	 * @param inviteCode
	 *            要设置的 inviteCode
	 */
	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	/**
	 * @return activationCode
	 */
	public String getActivationCode() {
		return activationCode;
	}

	/**
	 * @param activationCode
	 *            要设置的 activationCode
	 */
	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	/**
	 * @return partnerId
	 */
	public String getPartnerId() {
		return partnerId;
	}

	/**
	 * @param partnerId
	 *            要设置的 partnerId
	 */
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * @return provinceId
	 */
	public String getProvinceId() {
		return provinceId;
	}

	/**
	 * @param provinceId
	 *            要设置的 provinceId
	 */
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	/**
	 * @return cityId
	 */
	public String getCityId() {
		return cityId;
	}

	/**
	 * @param cityId
	 *            要设置的 cityId
	 */
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
}
