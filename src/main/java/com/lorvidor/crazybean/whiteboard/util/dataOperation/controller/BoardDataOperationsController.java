/*
 * Coordinates uploading and downloading a whiteboard answer by starting separate operation objects
 * and counting their callbacks. An upload posts the answer first when it has no id, then sends the
 * sound and every picture together, then the board JSON once all other parts have reported, and
 * finally a completion request whose result goes to BoardDataOperationsNotiace. A download fetches
 * the answer, parses its board JSON, starts the sound and picture downloads, and reports the board
 * JSON when the count of finished parts reaches the total. totalCount and operatedCount are shared
 * by both paths, so one controller should run one transfer at a time.
 */
package com.lorvidor.crazybean.whiteboard.util.dataOperation.controller;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.whiteboard.dto.AnswerDTO;
import com.lorvidor.crazybean.whiteboard.dto.VerifyAnswerUploadDTO;
import com.lorvidor.crazybean.whiteboard.dto.VerifyAnswerUploadDTOConvertor;
import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;
import com.lorvidor.crazybean.whiteboard.entities.Entity;
import com.lorvidor.crazybean.whiteboard.entities.PictureEntity;
import com.lorvidor.crazybean.whiteboard.util.TestUpdateUrl;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.BaseDataOperations;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.videoAnswer.AnswerDataOperations;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.videoAnswer.BoardEntityDataOperations;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.videoAnswer.PictureEntityDataOperations;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.videoAnswer.SoundEntityDataOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义 接口 对 Activity 进行回调。 定义 BoardDataOperationsNotiace
 *
 */
public class BoardDataOperationsController implements BaseDataOperations.CallbackNotice  {

	/**
	 * Holds the most recently created operation.
	 */
	private BaseDataOperations dataOperations;
	/**
	 * The file operations running at once: AQuery holds its callback handlers weakly, so each is kept
	 * here to report back through this controller.
	 */
	private List<BaseDataOperations> operations = new ArrayList<BaseDataOperations>();
	private BoardDataOperationsNotiace boardDataOperationsNotiace;
	private SigmaQuery sigmaQuery;

	private BoardEntity boardEntity;
	private AnswerDTO answerDTO;

	private JSONObject boardJsonData;

	/**
	 * Parts expected in the current transfer: pictures plus two on upload (sound and board JSON),
	 * entities plus one on download (sound and each entity).
	 */
	private int totalCount = 0;
	/**
	 * Successful part replies so far; reset to 0 whenever a transfer's parts are started.
	 */
	private int operatedCount = 0;

	public class DownloadRequestCode {
		public static final int BOARD_ENTITY = 0;
		public static final int SOUND_ENTITY = 0;
		public static final int PICTURE_ENTITY = 0;
	}

	/**
	 * On upload, a null status with null data means the input was rejected before any request was
	 * sent.
	 */
	public interface BoardDataOperationsNotiace {
		public void boardUploadNotice(AjaxStatus status, Object data);
		public void boardDownloadNotice(AjaxStatus status, Object data);
	}

	public BoardDataOperationsController(SigmaQuery sigmaQuery,
			BoardDataOperationsNotiace boardDataOperationsNotiace) {
		this.sigmaQuery = sigmaQuery;
		this.boardDataOperationsNotiace = boardDataOperationsNotiace;
	}

	/**
	 * A null board, a null or empty entity list, a missing sound or a null answer is rejected
	 * through boardUploadNotice with both arguments null. An answer with an empty id is posted
	 * first and its reply returns as an AnswerDTO through uploadCallbackNotice; an answer that
	 * already has an id goes straight to the file uploads.
	 */
	public void upload(BoardEntity boardEntity, AnswerDTO answerDTO) {
		this.boardEntity = boardEntity;
		this.answerDTO = answerDTO;
		if (boardEntity == null) {
			boardDataOperationsNotiace.boardUploadNotice(null, null);
		} else if (boardEntity.entityList == null
				|| boardEntity.entityList.isEmpty()) {
			boardDataOperationsNotiace.boardUploadNotice(null, null);
		} else if (boardEntity.getSoundEntity() == null) {
			boardDataOperationsNotiace.boardUploadNotice(null, null);
		} else if (answerDTO == null) {
			boardDataOperationsNotiace.boardUploadNotice(null, null);
		} else {

			if (StringUtils.isEmpty(this.answerDTO.id)) {
				Log.e("UP","首次上传");
				dataOperations = new AnswerDataOperations(
						sigmaQuery, this);
				dataOperations.upload(answerDTO);
			} else {
				Log.e("UP","再次上传："+this.answerDTO.id);
				executeEntityUpload();
			}

			
             

		}

	}

	/**
	 *  回调接口，处理回调信息
	 */
	
	@Override
	public void uploadCallbackNotice(AjaxStatus status, Object object) {


		// A failed part reports at once with the current answer and adds nothing to operatedCount,
		// so the board JSON and completion steps are not reached for this transfer.
		if (status.getCode() != 200 ) {
			Log.i("UP", "controller 中回调失败:"+status.getCode()+" message: " +status.getMessage());
			boardDataOperationsNotiace.boardUploadNotice(status, answerDTO);
			return;
		}

		// The returned AnswerDTO replaces the local one, so every file upload that follows is sent
		// with it.
		if (object instanceof AnswerDTO) {
			Log.i("UP", "问题提交结束（成功）");
			answerDTO = (AnswerDTO) object;
			executeEntityUpload();

		} else {
			operatedCount++;
			// Example with 2 pictures: totalCount is 4, so after the sound and both pictures
			// report, operatedCount is 3 and the board JSON upload starts; its own success makes 4
			// and sends the completion request.
			if (totalCount - 1 == operatedCount) { // 除了板面的其他文件都上传结束了
				
				// 上传板面 json 数据
				Map<String, Object> boardParamMap = new HashMap<String, Object>();
				boardParamMap.put("dto", answerDTO);
				boardParamMap.put("entity", boardEntity);
				// A local variable, so the field keeps the last file operation; the list still
				// holds this one until it reports.
				BaseDataOperations dataOperations = new BoardEntityDataOperations(
						sigmaQuery, this);
				operations.add(dataOperations);
				dataOperations.upload(boardParamMap);
			}
			else if(totalCount == operatedCount){
				Log.i("UP", "json文件上传结束，发送确认问题提交请求");
				verifyAnswerUploadOver();
			}
			 
		}

	}

	/**
	 * Asks the server to mark the question's answer complete; the handler method is passed by
	 * name, so that string must match verifyAnswerUploadOverCallback.
	 */
	private void verifyAnswerUploadOver() {
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("questionId", answerDTO.questionId);
		String url = TestUpdateUrl.COMPLETE_ANSWER;
		
		VerifyAnswerUploadDTOConvertor convertor = new VerifyAnswerUploadDTOConvertor();
		sigmaQuery.ajaxPostAsync(url, params, this, "verifyAnswerUploadOverCallback",
				VerifyAnswerUploadDTO.class, convertor);
		
		
	}
	
	
	/**
	 * Passes the completion status and reply on whatever the code, so the caller has to check the
	 * status.
	 */
	public void verifyAnswerUploadOverCallback(String url, VerifyAnswerUploadDTO data, AjaxStatus status){
		
		Log.i("UP", "全部文件上传结束，准备通知主页面："+status.getCode() + " " + status.getMessage());
	
		boardDataOperationsNotiace.boardUploadNotice(status,data);
		
	}
	
	/**
	 * Sets totalCount to the picture count plus two and starts the sound upload and one upload per
	 * picture without waiting for any of them; the board JSON part is counted now but started
	 * later from uploadCallbackNotice.
	 */
	private void executeEntityUpload(){
		
		List<Entity> pictureEntitys = new ArrayList<Entity>();

		for (Entity entity : boardEntity.entityList) {
			if (entity instanceof PictureEntity) {
				pictureEntitys.add(entity);

			}
		}
		totalCount = pictureEntitys.size() + 2;
		operatedCount = 0;
		Log.i("UP", "即将开始上传子文件，子文件总数：" + totalCount);
		// 上传音频文件
		dataOperations = new SoundEntityDataOperations(
				sigmaQuery, this);
		Map<String, Object> soundParamMap = new HashMap<String, Object>();
		soundParamMap.put("dto", answerDTO);
		soundParamMap.put("entity", boardEntity.getSoundEntity());

		operations.add(dataOperations);
		dataOperations.upload(soundParamMap);

		for (Entity entity : pictureEntitys) {
			PictureEntity pe = (PictureEntity) entity;
			
			Log.i("UP", "上传图片文件："+pe.getImageSrc());

			Map<String, Object> pictureParamMap = new HashMap<String, Object>();
			pictureParamMap.put("dto", answerDTO);
			pictureParamMap.put("entity", entity);

			dataOperations = new PictureEntityDataOperations(
					sigmaQuery, this);
			operations.add(dataOperations);
			dataOperations.upload(pictureParamMap);
		}
	}

	/**
	 * Does nothing when either argument is null; object must be the question id as a String, or
	 * the cast throws a ClassCastException.
	 */
	public void download(Object object, BoardEntity boardEntity) {
		if (boardEntity != null && object != null) {

			dataOperations = new AnswerDataOperations(sigmaQuery,
					this);
			String questionId = null;
			questionId = (String) object;
			dataOperations.download(questionId);
		}
	}

	/**
	 * Only pictures start downloads, yet totalCount counts the sound and every entity, so each
	 * non-picture entity is counted as done at once to let the totals meet. Example: a sound, two
	 * pictures and one other entity give totalCount 4 and operatedCount 1 before any reply, and
	 * the download finishes after three successful replies.
	 */
	private void downloadEntitys() {
		try {
			JSONObject soundEntityJson = boardJsonData
					.getJSONObject("soundEntity");
			JSONArray entityListJson = boardJsonData.getJSONArray("entityList");
			totalCount = entityListJson.length() + 1;
			operatedCount = 0;
			dataOperations = new SoundEntityDataOperations(
					sigmaQuery, this);
			operations.add(dataOperations);
			dataOperations.download(soundEntityJson);

			for (int i = 0; i < entityListJson.length(); i++) {
				JSONObject entityJson = entityListJson.getJSONObject(i);
				if (entityJson.getString("type").equals("PictureEntity")) {
					dataOperations = new PictureEntityDataOperations(sigmaQuery,
							this);
					operations.add(dataOperations);
					dataOperations.download(entityJson);

				} else {
					operatedCount = operatedCount + 1;
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void downloadCallbackNotice(AjaxStatus status, Object callbackDatas) {


		// A failed download is logged and the caller gets the failed status with no data; the
		// count stops advancing.
		if (status.getCode()!= 200) {
			Log.e("DW", "下载出现失败:" + status.getCode() +" " + status.getError());
			boardDataOperationsNotiace.boardDownloadNotice(status, null);
			return;
		} else if (callbackDatas instanceof AnswerDTO) {
			answerDTO = (AnswerDTO) callbackDatas;
			
			try {
				boardJsonData = new JSONObject(answerDTO.jsonFileContent);
			} catch (Exception e) {
				e.printStackTrace();
				// Board data that does not parse ends the download: the caller gets no data.
				boardDataOperationsNotiace.boardDownloadNotice(status, null);
				return;
			}
			downloadEntitys();

		} else {
			// Only successful part replies reach this count.
			operatedCount++;
			if (totalCount == operatedCount) { // 所有文件下载结束
				try {
					Log.e("DW", boardJsonData.getJSONObject("soundEntity").getString(
							"file_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("DW", "============      下载结束            ==========");
				try {
					// An exception thrown by the caller's handler is caught and printed, so it
					// does not escape into the network callback.
					boardDataOperationsNotiace.boardDownloadNotice(status,
							boardJsonData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
