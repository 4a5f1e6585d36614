package com.lorvidor.crazybean.fengdou.friends.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * One reply to a topic; replyCount is the topic's reply count after this reply.
 */
public class ReplyDTO extends BaseData {

	private static final long serialVersionUID = 4263862597268821456L;

	private String topicReplyId;

	private String editorName;

	private String editorSex;

	private String editorAvatarId;

	private String contents;

	private long floor;

	private int replyCount;

	private Date time;

	/**
	 * @return topicReplyId
	 */
	public String getTopicReplyId() {
		return topicReplyId;
	}

	/**
	 * @param topicReplyId
	 *            要设置的 topicReplyId
	 */
	public void setTopicReplyId(String topicReplyId) {
		this.topicReplyId = topicReplyId;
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
	 * @return floor
	 */
	public long getFloor() {
		return floor;
	}

	/**
	 * @param floor
	 *            要设置的 floor
	 */
	public void setFloor(long floor) {
		this.floor = floor;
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
}
