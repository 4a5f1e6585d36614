package com.lorvidor.crazybean.fengdou.frame;

import com.lorvidor.crazybean.whiteboard.dto.FilleUploadResultDTO;

/**
 * The result of a file upload; the same data as the whiteboard's FilleUploadResultDTO, whose
 * public fileId it reads.
 */
public class FileUploadResultDTO extends FilleUploadResultDTO {

	private static final long serialVersionUID = 3151749263504837192L;

	/**
	 * @return fileId
	 */
	public String getFileId() {
		return fileId;
	}
}
