/*
 * Converts parsed JSON into question DTOs: a JSONArray becomes a List of GetQuestionDTO and a
 * JSONObject becomes one GetQuestionDTO. Other input, null included, returns null, as does any
 * failure.
 */
package com.lorvidor.crazybean.whiteboard.dto;

import com.lorvidor.crazybean.fengdou.util.JsonUtil;
import com.lorvidor.crazybean.fengdou.util.SigmaConvert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 获取问题管理转换器
 */
public class GetQuestionDTOConvertor extends SigmaConvert {

	@Override
	public Object fromJson(Object obj) {
		
		if (obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;
			
			List<GetQuestionDTO> list = new ArrayList<GetQuestionDTO>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					// With three elements where the second is a string, the cast fails at i = 1,
					// the exception is printed, and null is returned instead of a one-item list.
					JSONObject jobj = (JSONObject) jsonArray.get(i);
					GetQuestionDTO dto = JsonUtil.json2Object(jobj,GetQuestionDTO.class);
					list.add(dto);
				}
				
				// Zero elements give an empty list.
				return list;
			} catch (Exception e) {		
				e.printStackTrace();
			}
			
		}else if (obj instanceof JSONObject){
			JSONObject jobj = (JSONObject) obj;
			try {
				return JsonUtil.json2Object(jobj,GetQuestionDTO.class);
			} catch (Exception e) {		
				e.printStackTrace();
			}
		}
		
		return null;
	}

}
