package com.lorvidor.crazybean.fengdou.friends.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * A topic of the topic circle; a pinned topic (isTop) is one posted by the app itself.
 */
public class TopicDTO extends BaseData {

	private static final long serialVersionUID = -3694891758723939577L;

	private String id;

	private String editorId;

	private String editorName;

	private String editorSex;

	private String editorAvatarId;

	private String title;

	private String contents;

	private String topicthumbnailImageId;

	private int replyCount;

	private Date time;

	private Date lastReplayTime;

	// the server key is "isTop", so the setter is setIsTop
	private boolean isTop;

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
	 * @return editorId
	 */
	public String getEditorId() {
		return editorId;
	}

	/**
	 * @param editorId
	 *            要设置的 editorId
	 */
	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}

	/**
	 * @return editorName
	 */
	public String getEditorName() {
		return editorName;
	}

	/**
	 * @param editorName
	 *            要设置的 editorName
	 */
	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}

	/**
	 * @return editorSex
	 */
	public String getEditorSex() {
		return editorSex;
	}

	/**
	 * @param editorSex
	 *            要设置的 editorSex
	 */
	public void setEditorSex(String editorSex) {
		this.editorSex = editorSex;
	}

	/**
	 * @return editorAvatarId
	 */
	public String getEditorAvatarId() {
		return editorAvatarId;
	}

	/**
	 * @param editorAvatarId
	 *            要设置的 editorAvatarId
	 */
	public void setEditorAvatarId(String editorAvatarId) {
		this.editorAvatarId = editorAvatarId;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            要设置的 title
	 */
	public void setTitle(String title) {
		this.title = title;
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
	 * @return topicthumbnailImageId
	 */
	public String getTopicthumbnailImageId() {
		return topicthumbnailImageId;
	}

	/**
	 * @param topicthumbnailImageId
	 *            要设置的 topicthumbnailImageId
	 */
	public void setTopicthumbnailImageId(String topicthumbnailImageId) {
		this.topicthumbnailImageId = topicthumbnailImageId;
	}

	/**
	 * @return replyCount
	 */
	public int getReplyCount() {
		return replyCount;
	}

	/**
	 * @param replyCount
	 *            要设置的 replyCount
	 */
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * @return time
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * @param time
	 *            要设置的 time
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * @return lastReplayTime
	 */
	public Date getLastReplayTime() {
		return lastReplayTime;
	}

	/**
	 * @param lastReplayTime
	 *            要设置的 lastReplayTime
	 */
	public void setLastReplayTime(Date lastReplayTime) {
		this.lastReplayTime = lastReplayTime;
	}

	/**
	 * @return isTop
	 */
	public boolean isTop() {
		return isTop;
	}

	/**
	 * @param isTop
	 *            要设置的 isTop
	 */
	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}
}
