package com.lorvidor.crazybean.fengdou.question.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * One grade or subject choice: value is the code sent to the server, text is shown.
 */
public class GradesAndSubjectsDTO extends BaseData {

	/**
	 * A new value makes instances serialized with the old one fail to deserialize.
	 */
	private static final long serialVersionUID = -7973436077787560320L;

	private String value;

	private String text;

	/**
	 * @return value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            要设置的 value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            要设置的 text
	 */
	public void setText(String text) {
		this.text = text;
	}
}
