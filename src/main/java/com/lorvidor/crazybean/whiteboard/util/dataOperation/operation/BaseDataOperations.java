/*
 * Defines the common shape of a whiteboard data transfer. A subclass gets a SigmaQuery to send
 * requests and a CallbackNotice to report back, starts work with upload or download, and ends each
 * request by handing its AjaxStatus to the matching notice method.
 */
package com.lorvidor.crazybean.whiteboard.util.dataOperation.operation;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.whiteboard.dto.FilleUploadResultDTO;

import java.io.File;

public abstract class BaseDataOperations {

	public static interface CallbackNotice
	{
		/**
		 * The answer subclass passes its AnswerDTO as data, while the file subclasses pass null.
		 */
		public void uploadCallbackNotice(AjaxStatus ajaxStatus,Object data);
		public void downloadCallbackNotice(AjaxStatus ajaxStatus,Object data);
	}
	
	protected CallbackNotice callbackNotice;
	protected SigmaQuery sigmaQuery;
	
	public abstract void upload(Object data);
	public abstract void download(Object data);
	public abstract void uploadCallback(String url, FilleUploadResultDTO data, AjaxStatus status);
	public abstract void  downloadCallback(String url, File data, AjaxStatus status); 
	
	public  BaseDataOperations(SigmaQuery sigmaQuery, CallbackNotice callbackNotice)
	{
		this.sigmaQuery = sigmaQuery;
		this.callbackNotice = callbackNotice;
	}
}
