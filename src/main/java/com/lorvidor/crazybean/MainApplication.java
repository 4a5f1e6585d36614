/*
 * Sets up app-wide state when the process starts and holds the logged-in user, grade, subject and
 * area data that other code reads through static methods. onCreate stores the context and
 * instance, configures the image cache and request limits, and, if a network is available, starts
 * a chain of async requests. Grades are requested first, subjects only after the grades callback
 * succeeds, and provinces and cities unless an earlier run already finished loading them. The
 * callbacks save results as JSON strings in preferences or as rows in a content provider. The
 * static getters later rebuild lists from those preferences and cache them in static fields.
 */
package com.lorvidor.crazybean;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.baidu.frontia.FrontiaApplication;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTO;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.CityDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.ProvinceConvertor;
import com.lorvidor.crazybean.fengdou.myspace.dto.ProvinceDTO;
import com.lorvidor.crazybean.fengdou.provider.area.AreaEntity;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
import com.lorvidor.crazybean.fengdou.util.JsonUtil;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainApplication extends FrontiaApplication implements
		Thread.UncaughtExceptionHandler {

	private static final String TAG = "MainApplication";
	
	public static MainApplication getInstance() {
		return instance;
	}

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static MainApplication instance;

	/**
	 * Application context captured in onCreate; getAppContext returns null before that.
	 */
	private static Context context;
	
	/**
	 * Cached student record, filled by saveStudentInfo or lazily by getStudentInfo, and cleared by
	 * cleanLoginInfo.
	 */
	public static StudentDTO loginStudent;
	
	/**
	 * Created in onCreate and used for every request in this class, so the callbacks and
	 * initAreaSqlite depend on onCreate having run first.
	 */
	private SigmaQuery sigmaQuery = null;
	
	/**
	 * Static caches rebuilt from preferences by getSubjects and getGrades whenever they are null
	 * or empty.
	 */
	private static List<GradesAndSubjectsDTO> subjectList = null;
	private static List<GradesAndSubjectsDTO> gradeList = null;
	
	public static String lbsProvinceId;
	public static String lbsCityId;

	public static Context getAppContext() {
		return MainApplication.context;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		String storageStatus = Environment.getExternalStorageState();
		// A missing or unmounted external storage only produces a warning; startup continues and
		// the cache directory below is still set.
		if (!Environment.MEDIA_MOUNTED.equals(storageStatus)) {
			Toast.makeText(getApplicationContext(), "手机没有SD卡，程序无法正常启动", Toast.LENGTH_LONG).show();
		}
		
		
		// 获得应用上下文
		MainApplication.context = getApplicationContext();
		// 获得全局变量的实例，即自身
		MainApplication.instance = this;

		sigmaQuery = new SigmaQuery(MainApplication.context);

		// 初始化信息，比如图片地址
		Config.getInstance(MainApplication.context);

		// The cache path is read only after Config.getInstance has been called with the context.
		File cachedir = new File(Config.imageCachePath);
		AQUtility.setCacheDir(cachedir);

		// 设置 aquery 工具类请求网络连接数
		AjaxCallback.setNetworkLimit(8);

		// 针对与Icon的缓存配置
		BitmapAjaxCallback.setIconCacheLimit(20);
		// 内存
		BitmapAjaxCallback.setCacheLimit(40);
		// 图片像素限制，不能超多这个数
		BitmapAjaxCallback.setPixelLimit(400 * 400);
		// 最大图片像素低于这个数，不需要做磁盘缓存，只缓存与内存
		BitmapAjaxCallback.setMaxPixelLimit(2000000);
		
		// Without a network, neither the grade and subject chain nor the area download starts
		// during this run, and nothing in this class retries them later.
		if (!isNetworkConnected()) {
			Toast.makeText(context, "网络连接异常，请检查网络后重试", Toast.LENGTH_LONG).show();
		} else {
			GradesAndSubjectsConvertor convertor = new GradesAndSubjectsConvertor();
			Map<String, Object> subjectMap = new HashMap<String, Object>();
			// The callback is passed by method name as a string, so renaming gradesListCallback
			// requires changing this string too.
			sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.GRADES_SPINNER, subjectMap,
					this, "gradesListCallback", List.class, convertor);

			// 初始化缓存 省、城市 信息
			initAreaSqlite();
		}

	}
	
	/**
	 * Any non-200 code makes this do nothing, and then subjects are not requested either.
	 */
	public void gradesListCallback(String url,
			List<GradesAndSubjectsDTO> grades, AjaxStatus status) {
		if (200 == status.getCode()) {

			// 获得 后台的session id
			String jsessionid = "";
			// If several cookies are named JSESSIONID (case-insensitive), the last one wins; when
			// none is found, the stored session id is left unchanged.
			List<Cookie> cookies = status.getCookies();
			for (Cookie cookie : cookies) {
				if (cookie.getName().equalsIgnoreCase("JSESSIONID")) {
					jsessionid = cookie.getValue();
				}
			}
			if (!"".equals(jsessionid)) {
				FileUtils.savePreference("JSESSIONID", jsessionid);
			}

			try {
				JSONArray gradesArray = new JSONArray();
				// Iterates from the last index down, so the saved array reverses the response
				// order: grades [A, B, C] are saved as [C, B, A], which is the order getGrades
				// returns.
				for (int i = grades.size() - 1; i >= 0; i--) {
					GradesAndSubjectsDTO dto = grades.get(i);
					JSONObject oneObj = new JSONObject();
					oneObj.put("value", dto.getValue());
					oneObj.put("text", dto.getText());
					gradesArray.put(oneObj);
				}
				FileUtils.savePreference("_GRADE_", gradesArray.toString());
			} catch (Exception e) {
				// A failure while building the JSON only prints a stack trace; the subjects
				// request below still runs.
				e.printStackTrace();
			}

			GradesAndSubjectsConvertor convertor = new GradesAndSubjectsConvertor();
			Map<String, Object> subjectMap = new HashMap<String, Object>();
			// This is the only place subjects are requested, after a successful grades response.
			sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.SUBJECTS_SPINNER, subjectMap,
					this, "subjectsListCallback", List.class, convertor);
		}
	}
	
	public void subjectsListCallback(String url,
			List<GradesAndSubjectsDTO> subjects, AjaxStatus status) {
		if (200 == status.getCode()) {

			JSONArray subjectsArray = new JSONArray();
			try {
				// Also walks backwards, so subjects are stored in reverse of the response order.
				for (int i = subjects.size() - 1; i >= 0; i--) {
					GradesAndSubjectsDTO dto = subjects.get(i);
					JSONObject oneObj = new JSONObject();
					oneObj.put("text", dto.getText());
					oneObj.put("value", dto.getValue());
					subjectsArray.put(oneObj);
				}
				// Saved before the cookie handling; an exception in the loop skips both this save
				// and the session id update.
				FileUtils.savePreference("_SUBJECT_", subjectsArray.toString());

				// 获得 后台的session id
				String jsessionid = "";
				List<Cookie> cookies = status.getCookies();
				for (Cookie cookie : cookies) {
					if (cookie.getName().equalsIgnoreCase("JSESSIONID")) {
						jsessionid = cookie.getValue();
					}
				}
				if (!"".equals(jsessionid)) {
					FileUtils.savePreference("JSESSIONID", jsessionid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Frees only the in-memory bitmap cache.
	 */
	public void onLowMemory() {
		// 清楚缓存内存
		BitmapAjaxCallback.clearCache();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

	/**
	 * 判断网络状态
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	// 当前网络的状态：没有网络0，WIFI网络1，CMWAP网络2，CMNET网络3
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	/**
	 * Returns 0 when there is no active network, 1 for Wi-Fi, and 2 or 3 for mobile; any other
	 * network type also gives 0.
	 */
	public int getNetworkType() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			// Mobile with empty extra info returns 0, the same as no network. The comparison
			// ignores case: "CMNET" gives 3, and any other non-empty value gives 2.
			if (!StringUtils.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}
	
	public static void saveLoginInfo(LoginDTO user) {
		FileUtils.savePreference("UUID", user.getUserId());
		FileUtils.savePreference("loginId", user.getLoginId());
		FileUtils.savePreference("userMobilePhone", user.getMobilePhone());
		// The password is stored only after passing through StringUtils.sha256, so getLoginInfo
		// returns that result in the password field, not what the user typed.
		FileUtils.savePreference("password", StringUtils.sha256(user.getPassword()));
		FileUtils.savePreference("nickName", user.getUserNickName());
		FileUtils.savePreference("sex", user.getSex());
		FileUtils.savePreference("avatarImg", user.getAvatarImageId());
	}
	
	public static void saveStudentInfo(StudentDTO dto) {
		// The in-memory copy is set first, so it is kept even when JSON serialization fails and
		// nothing is written to preferences.
		loginStudent = dto;
		try {
			String str = JsonUtil.pojoToJson(dto);
			FileUtils.savePreference("studentDTO", str);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static StudentDTO getStudentInfo() {
		try {
			// Loads from the studentDTO preference only when no copy is cached. If the preference
			// is missing or cannot be parsed, the exception is printed and null is returned.
			if (loginStudent == null) {
				JSONObject jsonObject = new JSONObject(FileUtils.getPreference("studentDTO"));
				loginStudent = JsonUtil.json2Object(jsonObject, StudentDTO.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return loginStudent;
	}
	
	public static List<GradesAndSubjectsDTO> getSubjects() {
		// An empty cached list counts as not loaded, so after a failed parse the list stays empty
		// and the next call tries again.
		if(subjectList == null || subjectList.size() == 0) {
			subjectList = new ArrayList<GradesAndSubjectsDTO>();
			
			String subjectStr = FileUtils.getPreference("_SUBJECT_");
			try {
				JSONArray jsonArray = new JSONArray(subjectStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					GradesAndSubjectsDTO gradesAndSubjectsDTO = new GradesAndSubjectsDTO();
					gradesAndSubjectsDTO.setText(obj.getString("text"));
					gradesAndSubjectsDTO.setValue(obj.getString("value"));
					subjectList.add(gradesAndSubjectsDTO);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Callers get a new list on every call, so changing it does not alter the cache.
		List<GradesAndSubjectsDTO> subList = new ArrayList<GradesAndSubjectsDTO>(subjectList);
		return subList;
	}
	
	public static List<GradesAndSubjectsDTO> getGrades() {
		// Follows the same loading rules as getSubjects but reads the _GRADE_ preference; entries
		// come back in the order they were stored.
		if(gradeList == null || gradeList.size() == 0) {
			gradeList = new ArrayList<GradesAndSubjectsDTO>();
			
			String gradeStr = FileUtils.getPreference("_GRADE_");
			try {
				JSONArray jsonArray = new JSONArray(gradeStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					GradesAndSubjectsDTO gradesAndSubjectsDTO = new GradesAndSubjectsDTO();
					gradesAndSubjectsDTO.setText(obj.getString("text"));
					gradesAndSubjectsDTO.setValue(obj.getString("value"));
					gradeList.add(gradesAndSubjectsDTO);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<GradesAndSubjectsDTO> gList = new ArrayList<GradesAndSubjectsDTO>(gradeList);
		return gList;
	}
	
	public static void cleanLoginInfo() {
		loginStudent = null;
		
		// Removes the keys written by saveLoginInfo plus isFromQQLogined; the grade and subject
		// data and JSESSIONID stay in preferences.
		FileUtils.removePreferenceByKey("isFromQQLogined");
		FileUtils.removePreferenceByKey("UUID");
		FileUtils.removePreferenceByKey("loginId");
		FileUtils.removePreferenceByKey("userMobilePhone");
		FileUtils.removePreferenceByKey("password");
		FileUtils.removePreferenceByKey("nickName");
		FileUtils.removePreferenceByKey("sex");
		FileUtils.removePreferenceByKey("avatarImg");
	}
	
	public static LoginDTO getLoginInfo() {
		// Builds a new LoginDTO from preferences on every call rather than caching it.
		LoginDTO lu = new LoginDTO();
		lu.setUserId(FileUtils.getPreference("UUID"));
		lu.setLoginId(FileUtils.getPreference("loginId"));
		lu.setMobilePhone(FileUtils.getPreference("userMobilePhone"));
		lu.setPassword(FileUtils.getPreference("password"));
		lu.setUserNickName(FileUtils.getPreference("nickName"));
		lu.setSex(FileUtils.getPreference("sex"));
		lu.setAvatarImageId(FileUtils.getPreference("avatarImg"));
		return lu;
	}
	
	public static String getLoginAccount() {
		return FileUtils.getPreference("loginId");
	}
	
	public static String getLoginUUID() {
		return FileUtils.getPreference("UUID");
	}
	
	/**
	 * 初始化省、城市信息
	 */
	 private void initAreaSqlite(){
		 
		 // The flag is written only by getAreaCallback after both provinces and cities have been
		 // inserted, so an incomplete earlier run makes this download again.
		 String areaFinishedFlag = FileUtils.getPreference("_AREA_DATA_FINISHED_");
		 
		 if(StringUtils.isEmpty(areaFinishedFlag)) {
			 ProvinceConvertor provinceConvertor = new ProvinceConvertor();
			 Map<String, Object> provincesMap = new HashMap<String, Object>();
			 sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.AREA_PROVINCE, provincesMap, this,
			 "getAreaCallback", List.class,
			 provinceConvertor);
		 }
	 }
	
	public void getAreaCallback(String url,
			List<ProvinceDTO> province, AjaxStatus status) {
		if (200 == status.getCode()) {
			// Does nothing on a non-200 code or a null or empty province list.
			if(province != null && province.size() > 0) {
			
			ContentValues value;
			List<CityDTO> cities = new ArrayList<CityDTO>();
			
			ContentValues[] provinceValues = new ContentValues[province.size()];
			for (int i = 0; i < province.size(); i++) {
				ProvinceDTO provinceDTO = province.get(i);
				value = new ContentValues();
				value.put(AreaEntity.Province.CODE, provinceDTO.getValue());
				value.put(AreaEntity.Province.NAME, provinceDTO.getText());
				value.put(AreaEntity.Province.DISPLAY_ORDER, Integer.valueOf(provinceDTO.getDisplayOrder()));
				provinceValues[i] = value;
				
				List<CityDTO> cs = provinceDTO.getCities();
				// Each city is given its province's value before being collected, because the city
				// rows store it as PCODE.
				for (CityDTO cityDTO : cs) {
					cityDTO.setProvinceId(provinceDTO.getValue());
				}
				cities.addAll(provinceDTO.getCities());
			}
			
			int numProvinces = getContentResolver().bulkInsert(AreaEntity.Province.CONTENT_URI, provinceValues);
			// Cities are inserted only when at least one province row was inserted.
			if(numProvinces > 0) {
				ContentValues[] cityValues = new ContentValues[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					value = new ContentValues();
					value.put(AreaEntity.City.CODE, cities.get(i).getValue());
					value.put(AreaEntity.City.NAME, cities.get(i).getText());
					value.put(AreaEntity.City.PCODE, cities.get(i).getProvinceId());
					value.put(AreaEntity.City.DISPLAY_ORDER, Integer.valueOf(cities.get(i).getDisplayOrder()));
					cityValues[i] = value;
				}
				int numCities = getContentResolver().bulkInsert(AreaEntity.City.CONTENT_URI, cityValues);
				// The finished flag is set only when city rows were also inserted; otherwise the
				// next connected start downloads and inserts the provinces again.
				if(numCities > 0) {
					Log.d(TAG,"#############Area sqlite 初始化完成,缓存了省份信息"+numProvinces+"条,城市信息"+numCities+"条");
					FileUtils.savePreference("_AREA_DATA_FINISHED_","true");
				}
			}
		    }
		}
		
	}
}
