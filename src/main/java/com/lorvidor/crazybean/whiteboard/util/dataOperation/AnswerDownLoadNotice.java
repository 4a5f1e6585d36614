package com.lorvidor.crazybean.whiteboard.util.dataOperation;

import com.androidquery.callback.AjaxStatus;

/**
 * Callbacks for SyncDownloadVideoAnswer.
 */
public interface AnswerDownLoadNotice {
	/**
	 * Receives the board JSON once every file is local.
	 */
	public void downloadOverNotice(Object data);
	/**
	 * Called on any non-200 response, or an answer without readable board data or file keys, and
	 * the chain stops.
	 */
	public void downloadFileNotice(AjaxStatus status);

}
