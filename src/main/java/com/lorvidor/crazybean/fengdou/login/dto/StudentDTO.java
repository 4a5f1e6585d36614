package com.lorvidor.crazybean.fengdou.login.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * The student's profile. It is saved to preferences as JSON (MainApplication.saveStudentInfo) and
 * the whole profile is posted back on every update.
 */
public class StudentDTO extends BaseData {

	private static final long serialVersionUID = -7459671235719589202L;

	private String id;

	private String activationCode;

	private String answerLevel;

	private String billingType;

	private String cityId;

	private String description;

	private String eMail;

	private String gradeId;

	private String inviteCode;

	private String inviteCodeUsed;

	private String loginId;

	private String mobilePhone;

	private String name;

	private String nameNick;

	private String nameSchool;

	private String partnerId;

	private String partnerName;

	private String password;

	private String provinceId;

	private String qqNumber;

	private String sex;

	private String thumbnailImagesId;

	private String userStatus;

	private long balanceCoin;

	private Date coinValidDate;

	private long consumeTotal;

	private Date timeValidDate;

	private long version;

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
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
	 * @return answerLevel
	 */
	public String getAnswerLevel() {
		return answerLevel;
	}

	/**
	 * @param answerLevel
	 *            要设置的 answerLevel
	 */
	public void setAnswerLevel(String answerLevel) {
		this.answerLevel = answerLevel;
	}

	/**
	 * @return billingType
	 */
	public String getBillingType() {
		return billingType;
	}

	/**
	 * @param billingType
	 *            要设置的 billingType
	 */
	public void setBillingType(String billingType) {
		this.billingType = billingType;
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

	/**
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            要设置的 description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return eMail
	 */
	public String geteMail() {
		return eMail;
	}

	/**
	 * @param eMail
	 *            要设置的 eMail
	 */
	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	/**
	 * @return gradeId
	 */
	public String getGradeId() {
		return gradeId;
	}

	/**
	 * @param gradeId
	 *            要设置的 gradeId
	 */
	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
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
	 * @return inviteCodeUsed
	 */
	public String getInviteCodeUsed() {
		return inviteCodeUsed;
	}

	/**
	 * @param inviteCodeUsed
	 *            要设置的 inviteCodeUsed
	 */
	public void setInviteCodeUsed(String inviteCodeUsed) {
		this.inviteCodeUsed = inviteCodeUsed;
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
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            要设置的 name
	 */
	public void setName(String name) {
		this.name = name;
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
	 * @return nameSchool
	 */
	public String getNameSchool() {
		return nameSchool;
	}

	/**
	 * @param nameSchool
	 *            要设置的 nameSchool
	 */
	public void setNameSchool(String nameSchool) {
		this.nameSchool = nameSchool;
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
	 * @return partnerName
	 */
	public String getPartnerName() {
		return partnerName;
	}

	/**
	 * @param partnerName
	 *            要设置的 partnerName
	 */
	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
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
	 * @return qqNumber
	 */
	public String getQqNumber() {
		return qqNumber;
	}

	/**
	 * @param qqNumber
	 *            要设置的 qqNumber
	 */
	public void setQqNumber(String qqNumber) {
		this.qqNumber = qqNumber;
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
	 * @return thumbnailImagesId
	 */
	public String getThumbnailImagesId() {
		return thumbnailImagesId;
	}

	/**
	 * @param thumbnailImagesId
	 *            要设置的 thumbnailImagesId
	 */
	public void setThumbnailImagesId(String thumbnailImagesId) {
		this.thumbnailImagesId = thumbnailImagesId;
	}

	/**
	 * @return userStatus
	 */
	public String getUserStatus() {
		return userStatus;
	}

	/**
	 * @param userStatus
	 *            要设置的 userStatus
	 */
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	/**
	 * @return balanceCoin
	 */
	public long getBalanceCoin() {
		return balanceCoin;
	}

	/**
	 * @param balanceCoin
	 *            要设置的 balanceCoin
	 */
	public void setBalanceCoin(long balanceCoin) {
		this.balanceCoin = balanceCoin;
	}

	/**
	 * @return coinValidDate
	 */
	public Date getCoinValidDate() {
		return coinValidDate;
	}

	/**
	 * @param coinValidDate
	 *            要设置的 coinValidDate
	 */
	public void setCoinValidDate(Date coinValidDate) {
		this.coinValidDate = coinValidDate;
	}

	/**
	 * @return consumeTotal
	 */
	public long getConsumeTotal() {
		return consumeTotal;
	}

	/**
	 * @param consumeTotal
	 *            要设置的 consumeTotal
	 */
	public void setConsumeTotal(long consumeTotal) {
		this.consumeTotal = consumeTotal;
	}

	/**
	 * @return timeValidDate
	 */
	public Date getTimeValidDate() {
		return timeValidDate;
	}

	/**
	 * @param timeValidDate
	 *            要设置的 timeValidDate
	 */
	public void setTimeValidDate(Date timeValidDate) {
		this.timeValidDate = timeValidDate;
	}

	/**
	 * @return version
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            要设置的 version
	 */
	public void setVersion(long version) {
		this.version = version;
	}
}
