/*
 * Holds one message string returned when an answer upload is verified.
 */
package com.lorvidor.crazybean.whiteboard.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

public class VerifyAnswerUploadDTO extends BaseData {
	private static final long serialVersionUID = -1049094021394669947L;
	
	public String message;

}
