/*
 * Asks a server endpoint for the newest Android build and compares it with the installed version.
 * When the server's version code is higher, it asks the user, downloads the APK under a progress
 * dialog and starts the system installer. checkForUpdate posts the request with the session
 * cookie, and the callback fills serverVersionInfo and apkFileId. showDownloadConfirmDialog and
 * showDownloadDialog read those fields, so they rely on a completed check. fromMainActivity
 * decides whether the "checking" dialog is shown and hidden.
 */
package com.lorvidor.crazybean.fengdou.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.util.DhcQuery;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * APP版本升级下载
 * 
 * 
 */
public class VersionUtils {

	public static final String appPackName = "com.lorvidor.crazybean";
	private static final String TAG = "VersionUtils";
	BaseFragmentActivity baseFragmentActivity = null;
	ProgressDialog progressDialog = null;
	DhcQuery dhcQuery = null;
	VersionInfo serverVersionInfo = null;
	/**
	 * Filled from the installed package during the callback and shown in the update prompt.
	 */
	int currentVerCode = -1;
	String currentVerName = "";
	private String appName = Config.appName;
	private String apkFileId = null;
	boolean fromMainActivity = false;// true:MainActivity自动加载；false是手动触发
	
	public VersionUtils(BaseFragmentActivity baseFragmentActivity){
		this.baseFragmentActivity = baseFragmentActivity;
		dhcQuery = new DhcQuery(baseFragmentActivity);
	}
	
	/**
	 * 展示加载对话框
	 */
	private void showLoadingDialog() {
		// The loading dialog is created once and reused by later checks.
		if(loadingDialog == null) {
			loadingDialog = ProgressDialog.show(baseFragmentActivity, "", "版本检测中...", true);
		}else {
			loadingDialog.show();
		}
	}
	/**
	 * 消失
	 */
	private void hideLoadingDialog() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	private ProgressDialog loadingDialog;//版本检测加载框

	/**
	 * 回调函数，根据服务器请求返回结果
	 * @param url
	 * @param json
	 * @param status
	 */
	public void getServerVerCallback(String url, JSONObject json, AjaxStatus status) { 
		serverVersionInfo = new VersionInfo() ; 
		// A missing or non-numeric apkVersion leaves the code at 1, and the parse failure is
		// ignored.
		int versionCode = 1;
		try {
			versionCode = Integer.parseInt(json.getString("apkVersion"));
		}catch (Exception e) {
		}
		// A missing field, or a null json from a failed request, throws before the comparison, so
		// no prompt appears; the finally still hides the manual loading dialog.
		try {
			serverVersionInfo.verCode = versionCode ;
			serverVersionInfo.verName = json.getString("apkVersionName");
			apkFileId=json.getString("fileId");
			// 检测版本
			currentVerCode = getAppVerCode(baseFragmentActivity);
			currentVerName = getAppVerName(baseFragmentActivity);
			
			// Example: installed versionCode 5 and server apkVersion 6 prompts, while equal or
			// lower codes do nothing; if the package lookup fails the installed code is -1, so any
			// server code prompts.
			if (serverVersionInfo.verCode > currentVerCode ) {
				showDownloadConfirmDialog();
			} 
		} catch (Exception e) {
			e.printStackTrace() ;
		} finally {
			if(!fromMainActivity) {
				hideLoadingDialog();
			}
		}
		
	}
	
	/**
	 * 检查更新
	 */ 
	public void checkForUpdate(boolean... isFromMain) {
		// The last flag passed wins; with no argument the field keeps its earlier value, false on
		// a new instance, so checkForUpdate(true) runs without the loading dialog and
		// checkForUpdate() shows it.
		for (int i = 0; i < isFromMain.length; i++) {
			fromMainActivity = isFromMain[i];
		}
		if(!fromMainActivity) {
			showLoadingDialog();
		}
		
		String url=Config.serverUri + "/common/publishVersion/getAndroidLatestVersion.json";

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				Log.d("net",	"-----版本请求 ----- callback："+status.getCode()	+ " ; message:"
						+ status.getMessage()
						+ " ; data==="+object);
				getServerVerCallback(url, object, status);
				
			}

		};
		// 携带登录后保存的sessionId
		cb.cookie("JSESSIONID", FileUtils.getPreference("JSESSIONID")); 
		
		JSONObject paramsJson = new JSONObject();
		// The version endpoint receives an empty JSON body.
		dhcQuery.post(url, paramsJson, JSONObject.class, cb);
	}
	

		/** 是否下载更新Dialog **/
	public void showDownloadConfirmDialog() {
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本：");
			sb.append(currentVerName);
			sb.append("\n");
			sb.append("发现新版本：");
			sb.append(serverVersionInfo.getVerName());
			sb.append("\n");
			sb.append("是否更新？");
			Dialog dialog = new AlertDialog.Builder(baseFragmentActivity)
					.setTitle("软件更新")
					.setMessage(sb.toString())
					// 设置内容
					.setPositiveButton("更新",// 设置确定按钮
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 下载文件
									showDownloadDialog();
								}
							})
					.setNegativeButton("暂不更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									
								}
							}).create();// 创建
			// 显示对话框
			dialog.show();
		}

		/** 下载文件 **/
		public void showDownloadDialog() {
			// apkFileId must have been set by an earlier check.
			String url=Config.serverUri + "/common/file/downloadFile.json/"+apkFileId;

			// This target path must match the one installApk opens.
			File target = new File(Config.updateFilePath+Config.apkName);
			
			showProgressDialog();
			
			// The new progress dialog is handed to the query so the download can report progress
			// through it.
			dhcQuery.progress(progressDialog).download(url, target, new AjaxCallback<File>(){

				@Override
				public void callback(String url, File file, AjaxStatus status) {
					//安装apk文件
					if (file != null && file.exists() && status.getCode() == 200) {
						installApk();
					}
				}
				
			});
		}

		/** 安装文件 **/
		public void installApk() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(Config.updateFilePath+Config.apkName)),
					"application/vnd.android.package-archive");
			baseFragmentActivity.startActivity(intent);
		}
		
		private void showProgressDialog(){
			// A fresh, non-cancelable horizontal dialog is made for each download; it is not shown
			// here.
			progressDialog = new ProgressDialog(baseFragmentActivity);
			progressDialog.setTitle("下载进度...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
		}

	/** 版本信息 **/
	public class VersionInfo {
		public int verCode = -1; 
		public String verName = ""; 
		public int getVerCode() {
			return verCode;
		}
		public void setVerCode(int verCode) {
			this.verCode = verCode;
		}
		public String getVerName() {
			return verName;
		}
		public void setVerName(String verName) {
			this.verName = verName;
		}
	}
	

	/** 服务器的最新版本 **/
	public VersionInfo getServerVersion() {
		// Returns fixed values (code 10, name "sigma--") without any request; the update flow
		// reads serverVersionInfo instead.
		VersionInfo version = new VersionInfo();
		version.setVerCode(10);
		version.setVerName("sigma--");
		return version;
	}
	
	/**
	 * 获取版本信息
	 * 
	 * @param context
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public static int getAppVerCode(Context context)
			throws PackageManager.NameNotFoundException {

		// Looks up the appPackName package rather than the context's own package; any failure is
		// logged and -1 returned, so the declared NameNotFoundException never escapes.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					appPackName, 0).versionCode;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;

	}

	public static String getAppVerName(Context context) {

		// Same lookup for versionName, falling back to an empty string.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					appPackName, 0).versionName;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;

	}

	public static String getAppName(Context context) {

		String appName = context.getResources().getText(R.string.app_name)
				.toString();
		return appName;

	}

}
