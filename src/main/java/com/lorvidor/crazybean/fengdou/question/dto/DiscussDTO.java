package com.lorvidor.crazybean.fengdou.question.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;

/**
 * One discussion post under an answer.
 */
public class DiscussDTO extends BaseData {

	/**
	 * Keep this value while fields change compatibly. A new value makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -2765670983550582840L;

	private String contents;

	/**
	 * editorName, editorSex and editorAvatarId are kept exactly as given. Nothing here checks or
	 * fills them in.
	 */
	private String editorName;

	private String editorSex;

	private String editorAvatarId;

	private Date time;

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
	 * @return time
	 */
	public Date getTime() {
		// Returns the stored Date itself, so changing it changes this post's time.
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
