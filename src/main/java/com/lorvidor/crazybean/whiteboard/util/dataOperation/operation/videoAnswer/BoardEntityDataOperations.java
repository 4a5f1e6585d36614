/*
 * Uploads a board's drawing data as a JSON file. upload takes a map holding the AnswerDTO under
 * "dto" and the BoardEntity under "entity", and serialises the entity with entity2Json. It writes
 * that text to a new file in the whiteboard data folder, reopens the file as a stream and sends it
 * with SigmaQuery.uploadFile. uploadCallback then reports the status to CallbackNotice with no
 * data.
 */
package com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.videoAnswer;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.whiteboard.dto.AnswerDTO;
import com.lorvidor.crazybean.whiteboard.dto.FilleUploadResultDTO;
import com.lorvidor.crazybean.whiteboard.dto.FilleUploadResultDTOConvertor;
import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;
import com.lorvidor.crazybean.whiteboard.util.FileUtils;
import com.lorvidor.crazybean.whiteboard.util.TestUpdateUrl;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.BaseDataOperations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BoardEntityDataOperations  extends BaseDataOperations{

	public BoardEntityDataOperations(SigmaQuery sigmaQuery,
			CallbackNotice callbackNotice) {
		super(sigmaQuery,callbackNotice);
	}

	private BoardEntity boardEntity;
	private JSONObject boardDataJson;
	private File jsonFile;
	@Override
	public void upload(Object data) {
		Map<String, Object> paramMap = (Map<String, Object>)data;
		AnswerDTO answerDTO  = (AnswerDTO)paramMap.get("dto");
		boardEntity  = (BoardEntity)paramMap.get("entity");
		boardDataJson = boardEntity.entity2Json();
		Log.i("UP","============================================================");
		Log.i("UP",boardDataJson.toString());
		Log.i("UP","============================================================");
		// Naming the file by System.currentTimeMillis gives each call a new file such as
		// <millis>.json, but two calls in the same millisecond would share one name.
		String jsonFileName = Config.whiteBoardDataPath + System.currentTimeMillis()+".json";
		try {
			// The writer is flushed and closed before the file is reopened below, so the stream
			// reads the complete JSON text.
			FileWriter fileWriter = new FileWriter(new File(jsonFileName));
			fileWriter.write(boardDataJson.toString());
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		Map<String, Object> jsonFileParamsMap = new HashMap<String, Object>();  
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(jsonFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		jsonFileParamsMap.put("json", fileInputStream);
		String forTestFileName = FileUtils.getFileName(jsonFileName);
		jsonFileParamsMap.put("name", forTestFileName);
		jsonFileParamsMap.put("fileType", "json");
		// operatorId takes the teacher id and referenceId the answer id, the same pairing the
		// picture and sound uploads use.
		jsonFileParamsMap.put("operatorId", answerDTO.teacherId);
		jsonFileParamsMap.put("referenceId", answerDTO.id);
		FilleUploadResultDTOConvertor uploadJsonConvertor = new FilleUploadResultDTOConvertor();
		String uploadJsonFileURl = TestUpdateUrl.BOARD_UPLOAD_URL;
		Log.i("UP","声音和图片上传结束，开始上传json文件:" + forTestFileName);
		sigmaQuery.uploadFile(uploadJsonFileURl, jsonFileParamsMap,this,"uploadCallback", FilleUploadResultDTO.class, uploadJsonConvertor);
	}

	@Override
	public void uploadCallback(String url, FilleUploadResultDTO data,AjaxStatus status) {
		String searchLog = "";
		// The server's fileId is used only in the log line, which shows an empty id when no result
		// came back.
		if(data != null && data.fileId != null)
		{
			searchLog = data.fileId;
		}
		Log.i("UP", searchLog + "  ---josn上传内部回调："+ status.getCode() + " " + status.getMessage());
		// Passes null as data, so a listener learns only the status of the JSON upload.
		callbackNotice.uploadCallbackNotice(status, null);
	}

	@Override
	public void download(Object data) {
	}

	@Override
	public void downloadCallback(String url, File data, AjaxStatus status) {
		
	}

}
