/*
 * Moves one whiteboard picture to and from the server. upload sends the PictureEntity's image as
 * an uncompressed "jpg", and on a 200 reply stores the returned fileId on that entity as its
 * resId. download reads "res_id" and "src" from the picture's JSON and rewrites "src" to a path
 * under the picture folder. It refuses any path that resolves outside that folder, then fetches
 * the image there. Callbacks and refusals report with null data.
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
import com.lorvidor.crazybean.whiteboard.entities.PictureEntity;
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

public class PictureEntityDataOperations  extends BaseDataOperations{

	private String testFileName;
	private File pictureFile;
	/**
	 * Holds the entity from the latest upload so uploadCallback can set its resId; a second upload
	 * before the first reply would send that reply to the newer entity.
	 */
	private PictureEntity pictureEntity;
	private JSONObject pictureEntityJson;
	public PictureEntityDataOperations(SigmaQuery sigmaQuery,
			CallbackNotice callbackNotice) {
		super(sigmaQuery, callbackNotice);
	}

	public static PictureEntityDataOperations create() {
		return null;
	}
	
	@Override
	public void upload(Object data) {
		// data must be a map with the AnswerDTO under "dto" and the PictureEntity under "entity".
		Map<String, Object> paramMap = (Map<String, Object>)data;
		AnswerDTO answerDTO  = (AnswerDTO)paramMap.get("dto");
		pictureEntity  = (PictureEntity)paramMap.get("entity");
		Map<String, Object> picParamsMap = new HashMap<String, Object>();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(pictureEntity.getImageSrc());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		picParamsMap.put("files", fileInputStream);
		testFileName = FileUtils.getFileName(pictureEntity.getImageSrc());
		picParamsMap.put("name", testFileName);
		picParamsMap.put("fileType", "jpg");
		picParamsMap.put("operatorId", answerDTO.teacherId);
		picParamsMap.put("referenceId", answerDTO.id);
		picParamsMap.put("compressType", "no_compress");
		String uploadImageURL = TestUpdateUrl.IMAGE_UPLOAD_URL;
		FilleUploadResultDTOConvertor uploadImageConvertor = new FilleUploadResultDTOConvertor();
		sigmaQuery.uploadFile(uploadImageURL, picParamsMap,this,"uploadCallback", FilleUploadResultDTO.class, uploadImageConvertor);
	}
	
	@Override
	public void uploadCallback(String url, FilleUploadResultDTO data,AjaxStatus status) {
		// Only an HTTP 200 reply sets the resId, and any other code just logs and leaves the
		// entity unchanged.
		if(status.getCode() == 200)
		{
			Log.i("UP", "图片内部回调： " +  testFileName);
			pictureEntity.setResId(data.fileId);
		}
		else
		{
			Log.i("UP", "图片内部回调： " + status.getCode() + "message: " + status.getMessage());
		}
		callbackNotice.uploadCallbackNotice(status, null);
	}

	@Override
	public void download(Object data) {
		pictureEntityJson = (JSONObject)data;
		String srcPath = null;
		String resId = null;
		// If either key is missing it is reported as a transform error with no data, and nothing
		// is downloaded.
		try {
			resId = pictureEntityJson.getString("res_id");
			srcPath = Config.whiteBoardPicPath + pictureEntityJson.getString("src");
		} catch (JSONException e) {
			e.printStackTrace();
			callbackNotice.downloadCallbackNotice(new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "invalid entity"), null);
			return;
		}
		// The caller's JSONObject is changed in place, and "src" keeps the full local path even
		// when the folder check below refuses the download.
		pictureEntityJson.remove("src");
		try {
			pictureEntityJson.put("src", srcPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		pictureFile= new File(srcPath);
		// A "src" such as "../x.jpg" in the passed JSON would place the file outside the picture
		// folder, so such paths end with an "invalid file path" status and no download.
		if (!isInsideFolder(Config.whiteBoardPicPath, pictureFile)) {
			Log.e("DW", "pricture path outside picture folder: " + srcPath);
			callbackNotice.downloadCallbackNotice(new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "invalid file path"), null);
			return;
		}
		String picURL = FengdouAjaxUrl.DOWNLOAD_IMAGE_FILE + resId;
		Log.e("DW","=============================BEGIN GET PICTURE================================");
		Log.i("DW","pricture:" + picURL);
		sigmaQuery.downloadFile(picURL,pictureFile,this ,"downloadCallback");
	}

	@Override
	public void downloadCallback(String url, File data, AjaxStatus status) {
		Log.i("DW", "图片下载回调:" + status.getCode() + " " +status.getError());
		Log.e("DW","=============================END GET PICTURE================================");
		callbackNotice.downloadCallbackNotice(status, null);
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. For example, folder
	 * "/a/pic/" and file "/a/pic/../x.jpg" give base "/a/pic/" and file "/a/x.jpg", which fails
	 * the prefix test.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			// getCanonicalPath drops a trailing separator, so it is put back when the folder had
			// one; then "/a/pic/" does not match "/a/picx/y.jpg".
			if ((folder.length() == 0 || folder.endsWith(File.separator)) && !base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the download is refused.
			return false;
		}
	}

}
