/*
 * Moves one whiteboard sound recording to and from the server. upload sends the SoundEntity's file
 * as "mp3", and when a result comes back stores its fileId on the entity as resId. download reads
 * "res_id" and "file_name" from the sound's JSON and rewrites "file_name" to a path under the
 * sound folder. It refuses paths that resolve outside that folder, then fetches the file there.
 * Callbacks and refusals report to CallbackNotice with null data.
 */
package com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.videoAnswer;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.whiteboard.dto.AnswerDTO;
import com.lorvidor.crazybean.whiteboard.dto.FilleUploadResultDTO;
import com.lorvidor.crazybean.whiteboard.dto.FilleUploadResultDTOConvertor;
import com.lorvidor.crazybean.whiteboard.entities.SoundEntity;
import com.lorvidor.crazybean.whiteboard.util.FileUtils;
import com.lorvidor.crazybean.whiteboard.util.TestUpdateUrl;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.operation.BaseDataOperations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundEntityDataOperations  extends BaseDataOperations{
	
	/**
	 * Holds the entity from the latest upload so uploadCallback can store its resId; with two
	 * uploads in flight, the first reply lands on the second entity.
	 */
	private SoundEntity soundEntity;
	private JSONObject soundEntityJson;
	private File soundFile;
	private String forTestLogFileName;
	
	public SoundEntityDataOperations(SigmaQuery sigmaQuery,
			CallbackNotice callbackNotice) {
		super(sigmaQuery, callbackNotice);
	}

	@Override
	public void upload(Object data) {
		// data must be a map with the AnswerDTO under "dto" and the SoundEntity under "entity".
		Map<String, Object> paramMap = (Map<String, Object>)data;
		AnswerDTO answerDTO  = (AnswerDTO)paramMap.get("dto");
		soundEntity  = (SoundEntity)paramMap.get("entity");
		Map<String, Object> uploadSoundParams = new HashMap<String, Object>();
		FileInputStream soundInputStream = null;
		try {
			soundInputStream = new FileInputStream(soundEntity.getFileName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		uploadSoundParams.put("audio", soundInputStream);
		forTestLogFileName = FileUtils.getFileName(soundEntity.getFileName());
		uploadSoundParams.put("name", forTestLogFileName);
		uploadSoundParams.put("fileType", "mp3");
		uploadSoundParams.put("operatorId", answerDTO.teacherId);
		uploadSoundParams.put("referenceId", answerDTO.id);
		String uploadSoundURL = TestUpdateUrl.SOUND_UPLOAD_URL;
		FilleUploadResultDTOConvertor uploadSoundConvertor = new FilleUploadResultDTOConvertor();
		Log.i("UP", forTestLogFileName + "  --上传声音文件：" + uploadSoundURL);
		sigmaQuery.uploadFile(uploadSoundURL, uploadSoundParams,this,"uploadCallback", FilleUploadResultDTO.class, uploadSoundConvertor);
	}

	@Override
	public void uploadCallback(String url, FilleUploadResultDTO data,
			AjaxStatus status) {
		// a failed upload delivers no result
		if (data != null) {
			// Unlike the picture upload, the resId is set whenever a result object exists,
			// whatever the status code.
			soundEntity.setResId(data.fileId);
		}
		Log.i("UP", forTestLogFileName + " --声音上传，内部回调：" + status.getCode()+" " + status.getMessage());
		callbackNotice.uploadCallbackNotice(status, null);
	}

	@Override
	public void download(Object data) {
		soundEntityJson = (JSONObject)data;
		String resId = null;
		String filePath = null;
		// A missing key is reported as a transform error with no data, and nothing is downloaded.
		try {
			resId = soundEntityJson.getString("res_id");
			filePath = Config.whiteBoardSoundPath + soundEntityJson.getString("file_name");
		} catch (JSONException e) {
			e.printStackTrace();
			callbackNotice.downloadCallbackNotice(new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "invalid entity"), null);
			return;
		}
		// The caller's JSONObject is changed in place, so "file_name" holds the full local path
		// from here on, even when the folder check below refuses the download.
		soundEntityJson.remove("file_name");
		try {
			soundEntityJson.put("file_name", filePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sounds use the general file download URL, while pictures use the image one, and resId is
		// appended directly.
		String soundURL = FengdouAjaxUrl.DOWNLOAD_FILE + resId;
		Log.i("DW","sound:" + soundURL);
		soundFile = new File(filePath);
		// A "file_name" such as "../a.mp3" would resolve outside the sound folder, so it ends with
		// an "invalid file path" status and nothing is fetched.
		if (!isInsideFolder(Config.whiteBoardSoundPath, soundFile)) {
			Log.e("DW", "sound path outside sound folder: " + filePath);
			callbackNotice.downloadCallbackNotice(new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "invalid file path"), null);
			return;
		}
		Log.e("DW","=============================BEGIN GET SOUND================================");
		sigmaQuery.downloadFile(soundURL, soundFile,this ,"downloadCallback");
	}

	@Override
	public void downloadCallback(String url, File data, AjaxStatus status) {
		Log.i("DW", "声音下载回调:" + status.getCode() + " " +status.getError());
		Log.e("DW","=============================BEGIN END SOUND================================");
		callbackNotice.downloadCallbackNotice(status,null);
	}

	/**
	 * Decides containment by canonical paths, so ".." and symbolic links are resolved first. For
	 * example, folder "/a/snd/" and file "/a/snd/../b.mp3" give "/a/snd/" against "/a/b.mp3",
	 * which returns false.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			// Re-adding the separator that getCanonicalPath strips keeps "/a/snd/" from matching a
			// sibling such as "/a/sndx/c.mp3". An empty folder resolves to the working directory
			// plus separator.
			if ((folder.length() == 0 || folder.endsWith(File.separator)) && !base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// An unresolvable path counts as outside, so the download is refused.
			return false;
		}
	}

}
