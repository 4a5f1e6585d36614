package com.lorvidor.crazybean.fengdou.login.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * The QQ user found after QQ authorization, carried from the bind page to the grade page and
 * posted to QQ_LOGIN; it is filled on the client, not from server JSON.
 */
public class QqLoginDTO extends BaseData {

	private static final long serialVersionUID = 6983885102923041804L;

	private String loginId;

	private String nameNick;

	private String sex;

	private String avatarUrl;

	private String accessToken;

	private Date tokenTimeOutDate;

	private String mobilePhone;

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
	 * @return nameNick
	 */
	public String getNameNick() {
		return nameNick;
	}

	/**
	 * @param nameNick
	 *            要设置的 nameNick
	 */
	public void setNameNick(String nameNick) {
		this.nameNick = nameNick;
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
	 * @return avatarUrl
	 */
	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * @param avatarUrl
	 *            要设置的 avatarUrl
	 */
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * @return accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @param accessToken
	 *            要设置的 accessToken
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @return tokenTimeOutDate
	 */
	public Date getTokenTimeOutDate() {
		return tokenTimeOutDate;
	}

	/**
	 * @param tokenTimeOutDate
	 *            要设置的 tokenTimeOutDate
	 */
	public void setTokenTimeOutDate(Date tokenTimeOutDate) {
		this.tokenTimeOutDate = tokenTimeOutDate;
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
}
