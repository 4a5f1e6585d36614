package com.lorvidor.crazybean.fengdou.question.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * The answer row of the question detail list, copied by hand from an AnswerDetailDTO (only its
 * first thumbnail is kept).
 */
public class AnswerDTO extends BaseData {

	/**
	 * Changing this breaks reading instances serialized by an earlier build.
	 */
	private static final long serialVersionUID = -776448854689784673L;

	private String id;

	private String contents;

	private String jsonFileContent;

	private Date creationTime;

	/**
	 * A single id, unlike the array in AnswerDetailDTO; any thumbnails after the first are lost
	 * when copying.
	 */
	private String thumbnailImageId;

	private String audioId;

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
		// Returns the Date object itself, so changing it on the caller's side changes this answer.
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
