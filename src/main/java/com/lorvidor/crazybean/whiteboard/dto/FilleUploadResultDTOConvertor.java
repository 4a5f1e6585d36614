/*
 * Builds upload results from parsed JSON: an array gives a List of FilleUploadResultDTO, an object
 * gives one FilleUploadResultDTO, and anything else, including null, gives null. The same method
 * can return a list, a DTO or null, so callers must test the type.
 */
package com.lorvidor.crazybean.whiteboard.dto;

import com.lorvidor.crazybean.fengdou.util.JsonUtil;
import com.lorvidor.crazybean.fengdou.util.SigmaConvert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 文件上传的结果转换器
 */
public class FilleUploadResultDTOConvertor extends SigmaConvert {

	@Override
	public Object fromJson(Object obj) {
		
		if (obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;
			
			List<FilleUploadResultDTO> list = new ArrayList<FilleUploadResultDTO>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Any element that is not a JSON object, or any conversion error, aborts the
					// whole loop, so no partial list ever reaches the caller.
					JSONObject jobj = (JSONObject) jsonArray.get(i);
					FilleUploadResultDTO dto = JsonUtil.json2Object(jobj,FilleUploadResultDTO.class);
					list.add(dto);
				}
				
				return list;
			} catch (Exception e) {		
				e.printStackTrace();
			}
			
		}else if (obj instanceof JSONObject){
			JSONObject jobj = (JSONObject) obj;
			try {
				return JsonUtil.json2Object(jobj,FilleUploadResultDTO.class);
			} catch (Exception e) {		
				e.printStackTrace();
			}
		}
		
		// Reached for unsupported input and after any caught exception.
		return null;
	}

}
