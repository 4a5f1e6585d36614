package com.lorvidor.crazybean.fengdou.question.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * A question asked by a student, as listed and shown in the question pages.
 */
public class StudentQuestionDTO extends BaseData {

	/**
	 * Keep this value while fields change compatibly. A new value makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -6907145164057095462L;

	/**
	 * The convertor fills this class through JsonUtil.json2Object, so the property names here are
	 * the keys read from the JSON. Renaming a getter or setter changes which key it takes. A key
	 * missing from the JSON leaves its field null, so any getter here may return null.
	 */
	private String id;

	private String studentId;

	private String studentName;

	private String studentNameNick;

	private String studentSex;

	private String studentThumbnailImageId;

	private String caption;

	private String contents;

	private String gradeName;

	private String subjectName;

	// quick or video
	private String answerType;

	// e.g. waitingForDelivery, answering, answered
	private String status;

	private Date creationTime;

	private String thumbnailImageId;

	private String audioId;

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
	 * @return studentId
	 */
	public String getStudentId() {
		return studentId;
	}

	/**
	 * @param studentId
	 *            要设置的 studentId
	 */
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	/**
	 * @return studentName
	 */
	public String getStudentName() {
		return studentName;
	}

	/**
	 * @param studentName
	 *            要设置的 studentName
	 */
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	/**
	 * @return studentNameNick
	 */
	public String getStudentNameNick() {
		return studentNameNick;
	}

	/**
	 * @param studentNameNick
	 *            要设置的 studentNameNick
	 */
	public void setStudentNameNick(String studentNameNick) {
		this.studentNameNick = studentNameNick;
	}

	/**
	 * @return studentSex
	 */
	public String getStudentSex() {
		return studentSex;
	}

	/**
	 * @param studentSex
	 *            要设置的 studentSex
	 */
	public void setStudentSex(String studentSex) {
		this.studentSex = studentSex;
	}

	/**
	 * @return studentThumbnailImageId
	 */
	public String getStudentThumbnailImageId() {
		return studentThumbnailImageId;
	}

	/**
	 * @param studentThumbnailImageId
	 *            要设置的 studentThumbnailImageId
	 */
	public void setStudentThumbnailImageId(String studentThumbnailImageId) {
		this.studentThumbnailImageId = studentThumbnailImageId;
	}

	/**
	 * @return caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * @param caption
	 *            要设置的 caption
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * @return contents
	 */
	public String getContents() {
		return contents;
	}

	/**
	 * @param contents
	 *            要设置的 contents
	 */
	public void setContents(String contents) {
		this.contents = contents;
	}

	/**
	 * @return gradeName
	 */
	public String getGradeName() {
		return gradeName;
	}

	/**
	 * @param gradeName
	 *            要设置的 gradeName
	 */
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	/**
	 * @return subjectName
	 */
	public String getSubjectName() {
		return subjectName;
	}

	/**
	 * @param subjectName
	 *            要设置的 subjectName
	 */
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * @return answerType
	 */
	public String getAnswerType() {
		// answerType and status are plain strings. No value is checked against the listed ones, so
		// an unknown value is stored and returned unchanged.
		return answerType;
	}

	/**
	 * @param answerType
	 *            要设置的 answerType
	 */
	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	/**
	 * @return status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            要设置的 status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return creationTime
	 */
	public Date getCreationTime() {
		// Returns the stored Date itself, so changing it changes this question's creation time.
		return creationTime;
	}

	/**
	 * @param creationTime
	 *            要设置的 creationTime
	 */
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * @return thumbnailImageId
	 */
	public String getThumbnailImageId() {
		return thumbnailImageId;
	}

	/**
	 * @param thumbnailImageId
	 *            要设置的 thumbnailImageId
	 */
	public void setThumbnailImageId(String thumbnailImageId) {
		this.thumbnailImageId = thumbnailImageId;
	}

	/**
	 * @return audioId
	 */
	public String getAudioId() {
		return audioId;
	}

	/**
	 * @param audioId
	 *            要设置的 audioId
	 */
	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}
}
