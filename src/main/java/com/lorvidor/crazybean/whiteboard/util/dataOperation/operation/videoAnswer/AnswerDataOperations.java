/*
 * Sends and fetches a question's answer record as form posts through SigmaQuery. upload copies
 * five AnswerDTO fields into a parameter map and posts it, while download posts only the question
 * id. In both cases AnswerDTOConvertor turns the response into an AnswerDTO. A callback method
 * named by string then forwards the status and that object to CallbackNotice.
 */
package com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.videoAnswer;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.whiteboard.dto.AnswerDTO;
import com.lorvidor.crazybean.whiteboard.dto.AnswerDTOConvertor;
import com.lorvidor.crazybean.whiteboard.dto.FilleUploadResultDTO;
import com.lorvidor.crazybean.whiteboard.util.TestUpdateUrl;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.BaseDataOperations;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnswerDataOperations  extends BaseDataOperations{

	public AnswerDataOperations(SigmaQuery sigmaQuery,
			CallbackNotice callbackNotice) {
		super(sigmaQuery,callbackNotice);
	}

	private AnswerDTO answerDTO;
	private JSONObject soundEntityJson;
	private File soundFile;
	@Override
	public void upload(Object data) {
		// The cast throws ClassCastException unless the caller passes an AnswerDTO.
		this.answerDTO = (AnswerDTO)data;
		AnswerDTOConvertor answerDTOConvertor = new AnswerDTOConvertor();
		Map<String, Object> answerDTOParams = new HashMap<String, Object>();
		answerDTOParams.put("questionId", this.answerDTO.questionId);
		answerDTOParams.put("contents", this.answerDTO.contents);
		answerDTOParams.put("studentId", this.answerDTO.studentId);
		answerDTOParams.put("teacherId", this.answerDTO.teacherId);
		answerDTOParams.put("teacherStatus", this.answerDTO.teacherStatus);
		String uploadAnswerURL = TestUpdateUrl.POST_ANSWER;
		// The string "answerUploadCallback" names the method below that receives the result, so
		// renaming that method means changing this string.
		sigmaQuery.ajaxPostAsync(uploadAnswerURL, answerDTOParams, this,"answerUploadCallback", AnswerDTO.class, answerDTOConvertor);
	}

	/**
	 * Unlike the file operations, this passes the converted AnswerDTO on as data rather than null.
	 */
	public void answerUploadCallback(String url, AnswerDTO object, AjaxStatus status) {
		Log.i("UP", "answer内部回调： " + status.getCode() + "message: " + status.getMessage());
		callbackNotice.uploadCallbackNotice(status, object);
	}

	@Override
	public void uploadCallback(String url, FilleUploadResultDTO data,
			AjaxStatus status) {
	}


	@Override
	public void download(Object data) {
		AnswerDTOConvertor answerDTOConvertor = new AnswerDTOConvertor();
		Map<String, Object> getjsonParams = new HashMap<String, Object>();
		// data goes in unchanged as the questionId value, so the caller passes the question id
		// itself, not an AnswerDTO.
		getjsonParams.put("questionId", data);
		String getJsonURL = TestUpdateUrl.GET_V_ANSWER_JSON;
		Log.e("DW","=============================BEGIN GET ANSWER================================");
		sigmaQuery.ajaxPostAsync(getJsonURL, getjsonParams,this,"boardDataJsonArrayCallback", AnswerDTO.class,answerDTOConvertor);
	}

	public void boardDataJsonArrayCallback(String url, AnswerDTO object,
			AjaxStatus status) {
		Log.i("DW", "获取json回调:" + status.getCode() + " " +status.getError());
		Log.e("DW","=============================BEGIN END ANSWER================================");
		// Reports the fetched answer through downloadCallbackNotice, mirroring the upload path.
		callbackNotice.downloadCallbackNotice(status, object);
	}

	@Override
	public void downloadCallback(String url, File data, AjaxStatus status) {
		
	}

}
