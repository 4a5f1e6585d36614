/*
 * Extends a query helper so that requests, image loads and downloads carry the JSESSIONID cookie
 * saved in preferences, and JSON replies pass through a caller-supplied converter. Map parameters
 * become a JSON body through constructJsonFromMapForController. That body is either plain
 * key/value pairs or, when the map holds "need_page_filter", a page size with sort and filter
 * lists. Asynchronous calls install a SigmaTransformer built from the converter and deliver its
 * output to a named callback on a weakly held handler. Synchronous calls take the finished result
 * and convert its "models" member when present. Image loaders build a URL from an image id, check
 * the bitmap cache where noted, and show a default resource when the id is null or empty.
 */
package com.lorvidor.crazybean.fengdou.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorvidor.crazybean.fengdou.frame.AppConstant;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.util.DhcQuery;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Android Query项目,在原有查询基础上添加自己的功能或默认值转换
 */
public class SigmaQuery extends DhcQuery {
	private static final String TAG = "SigmaQuery";
	private Context context = null;

	/**
	 * Instantiates a new ah query.
	 * 
	 * @param act
	 * @param parent
	 */
	public SigmaQuery(Activity act, View parent) {
		super(act, parent);
		this.context = act;
	}

	/**
	 * Instantiates a new ah query.
	 * 
	 * @param act
	 *            the act
	 */
	public SigmaQuery(Activity act) {
		super(act);
		this.context = act;
	}

	/**
	 * Instantiates a new ah query.
	 * 
	 * @param parent
	 *            the parent
	 */
	public SigmaQuery(View parent) {
		super(parent);
		this.context = parent.getContext();
	}

	/**
	 * 自定义的BaseFragmentActivity
	 * @param baseFragmentActivity
	 */
	public SigmaQuery(BaseFragmentActivity baseFragmentActivity) {
		super(baseFragmentActivity);
		this.context = baseFragmentActivity;
	}

	/**
	 * 自定义的BaseFragment
	 * @param baseFragment
	 */
	public SigmaQuery(BaseFragment baseFragment) {
		super(baseFragment.getActivity());
		this.context = baseFragment.getActivity();
	}
	

	/**
	 * 使用上下文创建SigmaQuery的构造函数
	 * @param context
	 */
	public SigmaQuery(Context context) {
		super(context);
		this.context = context;
	}
	
	/* (non-Javadoc)
	 * @see com.lorvidor.crazybean.frame.util.DhcQuery#id(int)
	 */
	public SigmaQuery id(int id){
		return (SigmaQuery) super.id(id);
	}
	
	/* (non-Javadoc)
	 * @see com.lorvidor.crazybean.frame.util.DhcQuery#id(android.view.View)
	 */
	public SigmaQuery id(View view){
		return (SigmaQuery) super.id(view);
	}
	
	/* (non-Javadoc)
	 * @see com.lorvidor.crazybean.frame.util.DhcQuery#id(java.lang.String)
	 */
	public SigmaQuery id(String tag){
		return (SigmaQuery) super.id(tag);
	}
	
	/* (non-Javadoc)
	 * @see com.lorvidor.crazybean.frame.util.DhcQuery#id(int[])
	 */
	public SigmaQuery id(int...path){
		return (SigmaQuery) super.id(path);
	}

	/**
	 * 自定义的AjaxGETSync,一般用于获取Rest下的JSONOBJECT或JSONARRAY
	 * @param url
	 * @param paramsMap
	 * @param ajaxReturnType
	 * @param sigmaConvert
	 * @return
	 */
	public Object ajaxGetSync(String url, Map<String, Object> paramsMap,
			AJAX_RETURN_TYPE ajaxReturnType, SigmaConvert sigmaConvert) {
		// JSONObject is the default; the switch only changes it for the JSONArray constant.
		Class returnType = JSONObject.class;
		switch (ajaxReturnType) {
		case JSONObject:
			returnType = JSONObject.class;
			break;
		case JSONArray:
			returnType = JSONArray.class;
			break;
		}
		// The map becomes a JSON body sent through the inherited three-argument ajaxPostSync, and
		// whatever that returns is converted below.
		JSONObject paramJsonObj = constructJsonFromMapForController(paramsMap);
		Object obj = ajaxPostSync(url, paramJsonObj, returnType);
		try {
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;
				// org.json's get throws JSONException for a missing key instead of returning null,
				// so a reply without "models" lands in the catch and the whole object is converted
				// there.
				if (jsonObj.get("models") != null) {
					return sigmaConvert.fromJson(jsonObj.get("models"));
				}
			}
		} catch (JSONException e) {
			try {
				return sigmaConvert.fromJson(obj);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Reached when the result is not a JSONObject (for example a JSONArray or null), or when
		// conversion inside the catch threw; the converter then receives the raw result.
		return sigmaConvert.fromJson(obj);
	}

	/**
	 * 自定义的AjaxGETAsync,一般用于获取成返回为JSONArray或JSONObject
	 * @param url
	 * @param paramsMap
	 * @param handler
	 * @param callback
	 * @param returnType
	 * @param sigmaConvert
	 * @return
	 */
	public SigmaQuery ajaxGetAsync(String url, Map<String, Object> paramsMap,
			Object handler, String callback, Class returnType,
			SigmaConvert sigmaConvert) {
		JSONObject paramJsonObj = new JSONObject();
		paramJsonObj = constructJsonFromMapForController(paramsMap);
		// The transformer runs on the response bytes before the callback fires, so the named
		// callback on the weakly held handler receives the converter's output rather than raw
		// JSON.
		SigmaTransformer mt = new SigmaTransformer(sigmaConvert);
		AjaxCallback<Object> cb = new AjaxCallback<Object>();
		cb.type(returnType).weakHandler(handler, callback);
		// The session id saved in preferences goes out as a cookie so the server sees the
		// logged-in session.
		cb.cookie("JSESSIONID",
				FileUtils.getPreference("JSESSIONID"));
		// The parameters travel as a POST body built from the map, the same way as in the
		// map-based ajaxPostAsync.
		return (SigmaQuery) super.transformer(mt).post(url, paramJsonObj,
				returnType, cb);
	}

	/**
	 * 重写回收视图
	 */
	public SigmaQuery recycle(View view) {
		return (SigmaQuery) super.recycle(view);
	}

	/**
	 * 将参数作为字符串传递到请求参数体
	 * @param url
	 * @param json
	 * @param handler
	 * @param callback
	 * @param returnType
	 * @param sigmaConvert
	 * @return
	 */
	public SigmaQuery ajaxPostAsync(String url, String json, Object handler,
			String callback, Class returnType, SigmaConvert sigmaConvert) {
		SigmaTransformer mt = new SigmaTransformer(sigmaConvert);
		AjaxCallback<Object> cb = new AjaxCallback<Object>();
		cb.type(returnType).weakHandler(handler, callback);
		cb.cookie("JSESSIONID",
				FileUtils.getPreference("JSESSIONID"));
		StringEntity entity = null;
		try {
			// The caller's string is sent verbatim as the body, typed application/json and encoded
			// as UTF-8.
			entity = new StringEntity(json, "application/json", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return (SigmaQuery) super.transformer(mt).post(url, "application/json",
				entity, returnType, cb);
	}

	/**
	 * 将参数作为JSONObject传递到请求参数实体,根据map参数集合创建JSONObject,将作为HttpEntity传递到post请求中
	 * @param url
	 * @param paramsMap
	 * @param handler
	 * @param callback
	 * @param returnType
	 * @param sigmaConvert
	 * @return
	 */
	public SigmaQuery ajaxPostAsync(String url, Map<String, Object> paramsMap,
			Object handler, String callback, Class returnType,
			SigmaConvert sigmaConvert) {
		JSONObject paramJsonObj = new JSONObject();
		paramJsonObj = constructJsonFromMapForController(paramsMap);
		SigmaTransformer mt = new SigmaTransformer(sigmaConvert);
		AjaxCallback<Object> cb = new AjaxCallback<Object>();
		cb.type(returnType).weakHandler(handler, callback);
		cb.cookie("JSESSIONID",
				FileUtils.getPreference("JSESSIONID"));
		return (SigmaQuery) super.transformer(mt).post(url, paramJsonObj,
				returnType, cb);
	}

	/**
	 * 将参数用JSONObject封装,
	 * @param url
	 * @param paramsMap
	 * @param returnType
	 * @param sigmaConvert
	 * @return
	 */
	public Object ajaxPostSync(String url, Map<String, Object> paramsMap,
			Class returnType, SigmaConvert sigmaConvert) {
		AjaxCallback cb = new AjaxCallback();
		cb.cookie("JSESSIONID",
				FileUtils.getPreference("JSESSIONID"));
		JSONObject paramJsonObj = new JSONObject();
		paramJsonObj = constructJsonFromMapForController(paramsMap);
		// post must come before sync, because sync waits on the callback that this post started;
		// only after that wait does getResult hold the response.
		super.post(url, paramJsonObj, returnType, cb);
		super.sync(cb);
		Object obj = cb.getResult();
		try {
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;
				// Same unwrapping as ajaxGetSync: a "models" member is converted on its own,
				// otherwise the whole result is converted.
				if (jsonObj.get("models") != null) {
					return sigmaConvert.fromJson(jsonObj.get("models"));
				}
			}
		} catch (JSONException e) {
			try {
				return sigmaConvert.fromJson(obj);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return sigmaConvert.fromJson(obj);
	}


	/**
	 * 自定义的无缓存的加载图像,如果图像设置了缓存但不需要加载缓存的图像或使用图像imageId,则需要使用它
	 * @param imageId
	 *            图片Id 为空或null时为默认图片
	 * 
	 */
	public SigmaQuery imageNoCache(String imageId, int defaultImageId) {
		// A null or empty id skips the network and shows the default drawable resource.
		if (imageId != null && !imageId.equals("")) {
			String url = FengdouAjaxUrl.DOWNLOAD_FILE + imageId;
			BitmapAjaxCallback callback = new BitmapAjaxCallback();
			callback.cookie("JSESSIONID",
					FileUtils.getPreference("JSESSIONID"));
			// No cached bitmap is checked first; the false/true flags follow Android Query's
			// image(url, memCache, fileCache, ...) argument order.
			return (SigmaQuery) super.image(url, false, true, 0, 0, callback);
		} else {
			return (SigmaQuery) super.image(defaultImageId);
		}
	}

	/**
	 * 重写加载图像方法,从服务端获取图像,如果缓存中已有该图像则直接使用
	 * @param imageId
	 *            图片Id 为空或null时为默认图片
	 * 
	 */
	public SigmaQuery image(String imageId, int defaultImageId) {
		if (imageId != null && !imageId.equals("")) {
			String url = FengdouAjaxUrl.DOWNLOAD_IMAGE_FILE + imageId;
			// An id that already contains the avatar host address is used as the complete URL
			// instead of being appended to the image path.
			if (imageId.contains("http://qzapp.qlogo.cn")) {
				url = imageId;
			}
			BitmapAjaxCallback callback = new BitmapAjaxCallback();
			callback.cookie("JSESSIONID",
					FileUtils.getPreference("JSESSIONID"));
			// The cache is keyed by the final URL, so the same id loaded through image4Original,
			// whose URL differs, is cached separately.
			Bitmap bitmap = getCachedImage(url);
			if (bitmap != null) {
				return (SigmaQuery) super.image(bitmap);
			} else {
				return (SigmaQuery) super.image(url, false, true, 0, 0,
						callback);
			}
		} else {
			return (SigmaQuery) super.image(defaultImageId);
		}
	}

	/**
	 * 重写加载图像方法,使用此方法下载指定ID的原始图像
	 * @param imageId
	 *            图片Id 为空或null时为默认图片
	 * 
	 */
	public SigmaQuery image4Original(String imageId, int defaultImageId) {
		if (imageId != null && !imageId.equals("")) {
			// Uses the original-from-thumbnail path; otherwise it follows the same
			// cache-then-download flow as image(String, int).
			String url = FengdouAjaxUrl.DOWNLOAD_ORIGINAL_IMAGE_FROM_THUMB
					+ imageId;
			BitmapAjaxCallback callback = new BitmapAjaxCallback();
			callback.cookie("JSESSIONID",
					FileUtils.getPreference("JSESSIONID"));
			Bitmap bitmap = getCachedImage(url);
			if (bitmap != null) {
				return (SigmaQuery) super.image(bitmap);
			} else {
				return (SigmaQuery) super.image(url, false, true, 0, 0,
						callback);
			}
		} else {
			return (SigmaQuery) super.image(defaultImageId);
		}
	}

	/**
	 * 重写,加载本地文件图像
	 */
	public SigmaQuery image(File image, int defaultImageId) {
		return (SigmaQuery) super.image(image, defaultImageId);
	}

	/**
	 * 重写,获取指定Url上的图像
	 * @param url
	 *            完整图像url
	 * 
	 */
	public SigmaQuery imageUrl(String url, int defaultImageId) {
		// Unlike the id-based loaders, the default id is passed as the fallback and no session
		// cookie is attached.
		return (SigmaQuery) super.image(url, false, true, 0, defaultImageId);
	}

	/**
	 * Selects which JSON type ajaxGetSync asks for.
	 */
	public static enum AJAX_RETURN_TYPE {
		JSONObject, JSONArray
	};

	/**
	 * 从参数集合构造参数,将其作为JSONObject
	 * @param mapParams
	 * @return
	 */
	public JSONObject constructJsonFromMapForController(
			Map<String, Object> mapParams) {
		// With "need_page_filter" present, that key's value is ignored and every other key becomes
		// a sort or an eq filter. Without it, each entry is copied, with Dates formatted by
		// GmtDateFormat. A null map yields an empty object, and an exception leaves the object as
		// far as it was filled.
		GmtDateFormat f = new GmtDateFormat();
		JSONObject paramJsonObj = new JSONObject();
		try {
			if (mapParams != null) {
				if (mapParams.containsKey("need_page_filter")) {
					JSONObject filterListJsonObj = new JSONObject();// 发送过滤器数组限制
					JSONArray filterJsonArray = new JSONArray();
					JSONArray sortJsonArray = new JSONArray();
					int filterItor = 0;
					int sortItor = 0;
					paramJsonObj.put("pageSize", AppConstant.PAGE_FILTER_VALUE_PAGESIZE);
					// 按键名排序后依次处理
					String[] keys = mapParams.keySet().toArray(new String[0]);
					// Sorting fixes the order of the sort and filter entries, so the same map
					// always produces the same body.
					Arrays.sort(keys);
					for (String key : keys) {
						if (key.equals("need_page_filter")) {
							continue;
						} else {
							// Example: {need_page_filter, name:"a", time_sort:"createTime"} sorts
							// to name, need_page_filter, time_sort and yields sort
							// [{field:createTime, dir:desc}] and filter {logic:and,
							// filters:[{field:name, operator:eq, value:a}]}; a sort key whose name
							// contains "floor" sorts ascending.
							if (key.endsWith("sort")) {// 如果Key结尾为sort,则为排序字段提供支持
								JSONObject sortJsonObj = new JSONObject();
								sortJsonObj.put("field", mapParams.get(key));
								if (key.contains("floor")) {
									sortJsonObj.put("dir", "asc");
								} else {
									sortJsonObj.put("dir", "desc");
								}
								sortJsonArray.put(sortItor, sortJsonObj);
								sortItor++;
							} else {
								if (mapParams.get(key) instanceof Date) {
									Date tpdate = (Date) (mapParams.get(key));
									// The formatted string is written back into the caller's map,
									// so its Date values are strings afterwards; the loop walks a
									// copied key array, not the live key set.
									mapParams.put(key, f.format(tpdate));
								}
								JSONObject filterJsonObj = new JSONObject();
								filterJsonObj.put("field", key);
								filterJsonObj.put("operator", "eq");// 过滤条件
								filterJsonObj.put("value", mapParams.get(key));
								filterJsonArray.put(filterItor, filterJsonObj);
								filterItor++;
								filterListJsonObj.put("logic", "and");
								filterListJsonObj.put("filters",
										filterJsonArray);
							}
						}
					}
					paramJsonObj.put("sort", sortJsonArray);
					// filter is added only when at least one filter entry was made, while sort is
					// always sent, possibly as an empty array.
					if (!filterListJsonObj.isNull("filters")) {
						paramJsonObj.put("filter", filterListJsonObj);
					}
				} else {
					for (String key : mapParams.keySet()) {
						if (mapParams.get(key) instanceof Date) {
							Date tpdate = (Date) (mapParams.get(key));
							paramJsonObj.put(key, f.format(tpdate));
						} else {
							paramJsonObj.put(key, mapParams.get(key));
						}
					}
				}
				Log.i(TAG, paramJsonObj.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramJsonObj;
	}
	
	/**
	 * 重载dhcQuery中方法uploadFile,主要用来修改照片上传中大日期类型
	 */
	public SigmaQuery uploadFile(String url,Map<String, Object> paramsMap,
			Object handler, String callback, Class returnType,
			SigmaConvert sigmaConvert){
		SigmaTransformer mt = new SigmaTransformer(sigmaConvert);
		AjaxCallback<Object> cb = new AjaxCallback<Object>();
		cb.type(returnType).weakHandler(handler, callback);
		cb.cookie("JSESSIONID",
				FileUtils.getPreference("JSESSIONID"));
		
		// paramsMap must not be null; as in the paging branch, its Date values are replaced in
		// place with formatted strings before the map is sent.
		for (String key : paramsMap.keySet()) {
			if (paramsMap.get(key) instanceof Date) {
				Date tpdate = (Date) (paramsMap.get(key));
				GmtDateFormat f = new GmtDateFormat();
				paramsMap.put(key, f.format(tpdate));
			}
		}
		// The map itself, not a JSON body, is handed to the inherited ajax call.
		return (SigmaQuery) super.transformer(mt).ajax(url, paramsMap,
				returnType, cb);
	}
	
	public SigmaQuery downloadFile(String url, File target, Object handler, String callback){
		// Only the handler callback and the session cookie are configured; no result type or
		// transformer is set.
		AjaxCallback<Object> cb = new AjaxCallback();
		cb.weakHandler(handler, callback);
		cb.cookie("JSESSIONID", FileUtils.getPreference("JSESSIONID")); 
		return (SigmaQuery) super.downloadFile(url, target, cb);
	}
}
