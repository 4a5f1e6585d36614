/*
 * Fetches one question's answer from the server, then downloads its sound file and each picture
 * file in turn, rewriting every entity's file path to the local one before handing the board JSON
 * to the notice listener. Control passes through chained callbacks: getAnswerData parses the board
 * JSON, setDownloadEntitys queues the picture entities, downloadSound fetches the sound, and each
 * finished download calls downloadPicture, which walks pictureJsonList by nextPictureIndex. Any
 * failure stops the chain through downloadFileNotice. The fields are shared state for one
 * download, and no method here clears pictureJsonList or nextPictureIndex.
 */
package com.lorvidor.crazybean.whiteboard.util.dataOperation;

import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.frame.util.FileUtils;
import com.lorvidor.crazybean.whiteboard.entities.Entity;
import com.lorvidor.crazybean.whiteboard.util.TestUpdateUrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDownloadVideoAnswer {

	public int imageCount = 0;
	public JSONObject boardJsonData;
	public JSONObject soundJson;
	public List<Entity> imageList = new ArrayList<Entity>();
	public SigmaQuery sigmaQuery = null;
	public AnswerDownLoadNotice noticeActivity;
	/**
	 * Position of the next entry in pictureJsonList to handle.
	 */
	public int nextPictureIndex = 0;
	public List<JSONObject> pictureJsonList = new ArrayList<JSONObject>();
	public String answerId;
	public File soundFile;
	public File pictureFile;
	
	public SyncDownloadVideoAnswer(SigmaQuery sigmaQuery,AnswerDownLoadNotice noticeActivity) {
		this.sigmaQuery = sigmaQuery;
		this.noticeActivity = noticeActivity;
	}
	
	public void download(String questionId) {
		getAnswerData(questionId);
	}

	/**
	 * Skips the answer request, so boardJsonData must already be set on this instance before the
	 * call.
	 */
	public void loadLocalData() {
		setDownloadEntitys();
		downloadSound();
		
	}

	public void getAnswerData(String questionId) {
		
		
		
		Log.i("PD", "下载问题json数据 ------  开始");
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("questionId", questionId);
				String url = TestUpdateUrl.GET_V_ANSWER_JSON;
				
				JSONObject paramJSON = sigmaQuery.constructJsonFromMapForController(params);

				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus status) {
						super.callback(url, object, status);
						Log.i("PD", "下载问题json数据 ------  callback：" + status.getCode() + " ; message:" + status.getMessage());
						
						// Any code but 200 ends the chain before parsing, and the listener
						// receives that status as is.
						if (status.getCode() != 200 ) {
							noticeActivity.downloadFileNotice(status);
							return;
						}
						
						String jsonStr = null ;
						try{
							// On a missing key, jsonStr stays null and the JSONObject parse below
							// fails; the activity is then told as for a failed request.
							answerId = object.getString("id");
							jsonStr = object.getString("jsonFileContent");
						}catch(Exception e){
							e.printStackTrace();
						}
						try {
							boardJsonData = new JSONObject(jsonStr);
						} catch (Exception e) {
							e.printStackTrace();
							noticeActivity.downloadFileNotice(status);
							return;
						}
						// The sound goes first; picture downloads begin only from its callback, or
						// at once if the sound file is already on disk.
						setDownloadEntitys();
						downloadSound();
					}
				};
				cb.cookie("JSESSIONID", FileUtils.getPreference("JSESSIONID"));

				sigmaQuery.post(url, paramJSON, JSONObject.class, cb);
			

	}
	

	/**
	 * Queues only entries whose type is exactly "PictureEntity"; other entity types need no
	 * download. A JSONException ends the scan and is only logged, so pictures queued before the
	 * bad entry stay in the list.
	 */
	public void setDownloadEntitys() {

		try {
			soundJson = boardJsonData.getJSONObject("soundEntity");
			JSONArray entityListJson = boardJsonData.getJSONArray("entityList");
			for (int i = 0; i < entityListJson.length(); i++) {
				JSONObject entityJson = entityListJson.getJSONObject(i);
				if (entityJson.getString("type").equals("PictureEntity")) {
					pictureJsonList.add(entityJson);
				}
			}
		} catch (JSONException e) {
			Log.e("PD", "e:" + e.toString());
			e.printStackTrace();
		}

	}

	public boolean fileExists(String fileFullPath) {
		File file = new File(fileFullPath);
		return file.exists();
	}

	/**
	 * Joins folder and name by plain concatenation, so folder must end with a separator. The
	 * joined path is kept only when its canonical form lies inside the canonical folder;
	 * otherwise, or when canonicalising fails, only the last component of name is used. Example:
	 * folder "/data/pic/" with "a.png" gives "/data/pic/a.png", while "../x.png" resolves outside
	 * and becomes "/data/pic/x.png". An empty folder is checked against the working directory.
	 */
	private static String localPath(String folder, String name) {
		String path = folder + name;
		try {
			String base = new File(folder == null || folder.length() == 0 ? "." : folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.startsWith(base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return folder + new File(name).getName();
	}

	public void downloadSound() {

		String resId = null;
		String fileName = null;
		try {
			resId = soundJson.getString("res_id");
			fileName = localPath(Config.whiteBoardSoundPath,
					soundJson.getString("file_name"));
		} catch (JSONException e) {
			e.printStackTrace();
			// a sound without its file keys ends the chain, as a failed request does
			noticeActivity.downloadFileNotice(new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "invalid entity"));
			return;
		}

		// The local path replaces file_name in the board JSON itself, so the data later passed to
		// downloadOverNotice points at files on this device.
		soundJson.remove("file_name");
		try {
			soundJson.put("file_name", fileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A file already on disk is not fetched again.
		if (!fileExists(fileName)) {

			String url = FengdouAjaxUrl.DOWNLOAD_FILE + resId;
			Log.i("DW", "sound:" + url);

			soundFile = new File(fileName);

			AjaxCallback<File> cb = new AjaxCallback<File>() {

				@Override
				public void callback(String url, File file, AjaxStatus status) {

					super.callback(url, file, status);
					Log.i("PD", "下载问题  声音    callback："+status.getCode()+" ; message:"+status.getMessage());
					if (status.getCode() != 200) {
						noticeActivity.downloadFileNotice(status);
					} else {
						
						// Pictures start only after the sound has arrived, so the downloads run
						// one at a time.
						downloadPicture();
					}
				}
			};
			Log.i("PD", "下载问题  声音   ------  开始");
			cb.cookie("JSESSIONID", FileUtils
					.getPreference("JSESSIONID"));
			sigmaQuery.downloadFile(url, soundFile, cb);

		} else {
			downloadPicture();
		}
	}

	public void downloadPicture() {
		// Each call handles one picture and calls itself again, either from the download callback
		// or directly when the file is already present; once the index reaches the list size, the
		// board JSON with rewritten src values goes to downloadOverNotice. With no pictures
		// queued, it finishes at once.
		if (nextPictureIndex < pictureJsonList.size()) {
			Log.i("PD", "下载问题  图片   ------  开始");
			JSONObject pictureEntityJson = pictureJsonList.get(nextPictureIndex);
			// Advanced before the download starts, so the callback's next call moves on to the
			// following picture.
			nextPictureIndex++;
			String fileName = null;
			String resId = null;
			try {
				resId = pictureEntityJson.getString("res_id");
				fileName = localPath(Config.whiteBoardPicPath,
						pictureEntityJson.getString("src"));
			} catch (JSONException e) {
				e.printStackTrace();
				// A picture missing res_id or src ends the chain; pictures after it are not
				// fetched.
				noticeActivity.downloadFileNotice(new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "invalid entity"));
				return;
			}
			pictureEntityJson.remove("src");
			try {
				pictureEntityJson.put("src", fileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!fileExists(fileName)) {

				pictureFile = new File(fileName);
				String url = FengdouAjaxUrl.DOWNLOAD_IMAGE_FILE + resId;

				AjaxCallback<File> cb = new AjaxCallback<File>() {

					@Override
					public void callback(String url, File file,
							AjaxStatus status) {

						super.callback(url, file, status);
						Log.i("PD", "下载问题  图片  callback："+status.getCode()+" ; message:"+status.getMessage());
						if (status.getCode() != 200) {
							noticeActivity.downloadFileNotice(status);
						} else {
							downloadPicture();
						}
					}
				};

				cb.cookie("JSESSIONID", FileUtils
						.getPreference("JSESSIONID"));
				sigmaQuery.downloadFile(url,pictureFile, cb);
			} else {
				downloadPicture();
			}

		} else {
			Log.i("PD", "---------   全部文件下载结束   --------------");
			noticeActivity.downloadOverNotice(boardJsonData);
		}
	}

}
