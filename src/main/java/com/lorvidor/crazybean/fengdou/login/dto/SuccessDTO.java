package com.lorvidor.crazybean.fengdou.login.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * Result of calls whose callers only check the HTTP status; it carries no field.
 */
public class SuccessDTO extends BaseData {

	/**
	 * Keep this fixed so earlier serialized instances still read back.
	 */
	private static final long serialVersionUID = 2806351219169253942L;
}
