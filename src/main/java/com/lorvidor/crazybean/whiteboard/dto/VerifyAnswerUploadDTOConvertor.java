/*
 * Maps parsed JSON onto upload verification DTOs: an array becomes a List of
 * VerifyAnswerUploadDTO, an object becomes one VerifyAnswerUploadDTO, and other input returns
 * null. Errors are printed rather than thrown, so null also means the conversion failed.
 */
package com.lorvidor.crazybean.whiteboard.dto;

import com.lorvidor.crazybean.fengdou.util.JsonUtil;
import com.lorvidor.crazybean.fengdou.util.SigmaConvert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 验证答案上传时的转换器
 */
public class VerifyAnswerUploadDTOConvertor extends SigmaConvert {

	@Override
	public Object fromJson(Object obj) {
		
		if (obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;
			
			List<VerifyAnswerUploadDTO> list = new ArrayList<VerifyAnswerUploadDTO>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					// A cast failure or conversion error on any element discards the earlier
					// elements too, because the list is returned only once the loop finishes.
					JSONObject jobj = (JSONObject) jsonArray.get(i);
					VerifyAnswerUploadDTO dto = JsonUtil.json2Object(jobj,VerifyAnswerUploadDTO.class);
					list.add(dto);
				}
				
				return list;
			} catch (Exception e) {		
				e.printStackTrace();
			}
			
		}else if (obj instanceof JSONObject){
			JSONObject jobj = (JSONObject) obj;
			try {
				return JsonUtil.json2Object(jobj,VerifyAnswerUploadDTO.class);
			} catch (Exception e) {		
				e.printStackTrace();
			}
		}
		
		// Shared fallback for unsupported input and for every caught exception.
		return null;
	}

}
