package com.lorvidor.crazybean.fengdou.question.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * The answer to a question with its evaluation, as returned by QUESTION_ANSWER_DETAIL.
 */
public class AnswerDetailDTO extends BaseData {

	/**
	 * Changing this breaks reading instances serialized by an earlier build.
	 */
	private static final long serialVersionUID = -1872082665712176084L;

	private String id;

	private String contents;

	private String jsonFileContent;

	private Date creationTime;

	/**
	 * May be null or empty; copying into AnswerDTO must check the length before taking element 0.
	 */
	private String[] thumbnailImageIds;

	private String audioId;

	private boolean hasEvaluated;

	// good or poor
	private String evaluateType;

	// needDetail, errorAnswer or notClear
	private String evaluatePoorReason;

	private String evaluateContent;

	private Date dateEvaluate;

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
	 * @return jsonFileContent
	 */
	public String getJsonFileContent() {
		return jsonFileContent;
	}

	/**
	 * @param jsonFileContent
	 *            要设置的 jsonFileContent
	 */
	public void setJsonFileContent(String jsonFileContent) {
		this.jsonFileContent = jsonFileContent;
	}

	/**
	 * @return creationTime
	 */
	public Date getCreationTime() {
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
	 * @return thumbnailImageIds
	 */
	public String[] getThumbnailImageIds() {
		// Returns the array itself, so writing into it changes this DTO.
		return thumbnailImageIds;
	}

	/**
	 * @param thumbnailImageIds
	 *            要设置的 thumbnailImageIds
	 */
	public void setThumbnailImageIds(String[] thumbnailImageIds) {
		this.thumbnailImageIds = thumbnailImageIds;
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

	/**
	 * @return hasEvaluated
	 */
	public boolean isHasEvaluated() {
		// The isHasEvaluated/setHasEvaluated pair names the bean property hasEvaluated; renaming
		// either method changes the key a bean mapper reads.
		return hasEvaluated;
	}

	/**
	 * @param hasEvaluated
	 *            要设置的 hasEvaluated
	 */
	public void setHasEvaluated(boolean hasEvaluated) {
		this.hasEvaluated = hasEvaluated;
	}

	/**
	 * @return evaluateType
	 */
	public String getEvaluateType() {
		return evaluateType;
	}

	/**
	 * @param evaluateType
	 *            要设置的 evaluateType
	 */
	public void setEvaluateType(String evaluateType) {
		this.evaluateType = evaluateType;
	}

	/**
	 * @return evaluatePoorReason
	 */
	public String getEvaluatePoorReason() {
		return evaluatePoorReason;
	}

	/**
	 * @param evaluatePoorReason
	 *            要设置的 evaluatePoorReason
	 */
	public void setEvaluatePoorReason(String evaluatePoorReason) {
		this.evaluatePoorReason = evaluatePoorReason;
	}

	/**
	 * @return evaluateContent
	 */
	public String getEvaluateContent() {
		return evaluateContent;
	}

	/**
	 * @param evaluateContent
	 *            要设置的 evaluateContent
	 */
	public void setEvaluateContent(String evaluateContent) {
		this.evaluateContent = evaluateContent;
	}

	/**
	 * @return dateEvaluate
	 */
	public Date getDateEvaluate() {
		// Returns the Date object itself, so changing it on the caller's side changes this
		// evaluation.
		return dateEvaluate;
	}

	/**
	 * @param dateEvaluate
	 *            要设置的 dateEvaluate
	 */
	public void setDateEvaluate(Date dateEvaluate) {
		this.dateEvaluate = dateEvaluate;
	}
}
