/*
 * Carries the file ID that a file upload returns, as its single public field.
 */
package com.lorvidor.crazybean.whiteboard.dto;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * @Description: 文件上传的结果DTO
 */
public class FilleUploadResultDTO extends BaseData {
	
	private static final long serialVersionUID = -5864813755232261708L;
	
	/**
	 * 文件ID
	 */
	public String fileId;

}
