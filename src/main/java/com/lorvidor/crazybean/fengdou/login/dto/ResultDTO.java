package com.lorvidor.crazybean.fengdou.login.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * A yes/no answer from the server with a message; some calls put data in the message, such as
 * the coin count or the payment page.
 */
public class ResultDTO extends BaseData {

	private static final long serialVersionUID = -158092847045414605L;

	private boolean isSuccess;

	private String message;

	/**
	 * @return isSuccess
	 */
	public boolean getIsSuccess() {
		return isSuccess;
	}

	/**
	 * @param isSuccess
	 *            要设置的 isSuccess
	 */
	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/**
	 * @return message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            要设置的 message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
