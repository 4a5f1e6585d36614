/*
 * Turns raw response bytes into the converter's result for Android Query callbacks. The body is
 * parsed as a JSON object and its "models" member is converted, or the whole object when that
 * member is absent. A body that is not an object is tried as a JSON array, and null is returned
 * when neither parses.
 */
package com.lorvidor.crazybean.fengdou.util;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.frame.base.BaseConvert;
import com.lorvidor.crazybean.frame.base.BaseTransformer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的ah转换器,在网络请求返回后转换接口的数据
 *
 */
public class SigmaTransformer extends BaseTransformer {
	/** 
	 * 通过BaseConvert实例化SigmaTransformer 
	*/  
	public SigmaTransformer(BaseConvert baseConvert) {
		super(baseConvert);
	}

	/**
	 * 重写数据转换
	 */
	@Override
	public <T> T transform(String url, Class<T> type, String encoding,byte[] data, AjaxStatus status) {
		Object returnData = null;
		Log.i("UP", "transform url:" + url + " ; code:" + status.getCode()
				+ " ; message:" + status.getMessage() + " ----  start");
		String json = new String(data);
		Log.i("UP", "transform url:" + url + " ;  ----  end:" + data);
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A missing "models" key makes get throw JSONException, so such objects reach the
			// catch and are converted whole.
			if (jsonObj.get("models") != null) {
				returnData = baseConvert.fromJson(jsonObj.get("models"));
				// The cast to T is unchecked under erasure, so the callback receives whatever
				// class the converter returns.
				return (T) returnData;
			}
		} catch (JSONException e) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				returnData = baseConvert.fromJson(jsonObj);
				return (T) returnData;
			} catch (JSONException e1) {
				try {
					// Reached only when the body is not a JSON object.
					JSONArray jsonArray = new JSONArray(json);
					returnData = baseConvert.fromJson(jsonArray);
					return (T) returnData;
				} catch (JSONException e2) {
					e2.printStackTrace();
					e1.printStackTrace();
				}
			}
		}
		return null;
	}
}
