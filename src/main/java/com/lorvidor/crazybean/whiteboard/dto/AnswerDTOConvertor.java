/*
 * Turns parsed JSON into answer DTOs. A JSONArray becomes a List of AnswerDTO, a JSONObject
 * becomes a single AnswerDTO, and any other input, null included, gives null, so callers must
 * check which type came back.
 */
package com.lorvidor.crazybean.whiteboard.dto;

import com.lorvidor.crazybean.fengdou.util.JsonUtil;
import com.lorvidor.crazybean.fengdou.util.SigmaConvert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 解答管理转换器
 */
public class AnswerDTOConvertor extends SigmaConvert {

	@Override
	public Object fromJson(Object obj) {
		
		if (obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;
			
			List<AnswerDTO> list = new ArrayList<AnswerDTO>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					// An element that is not a JSON object throws ClassCastException here; the
					// catch below drops the partial list and the method returns null.
					JSONObject jobj = (JSONObject) jsonArray.get(i);
					AnswerDTO dto = JsonUtil.json2Object(jobj,AnswerDTO.class);
					list.add(dto);
				}
				
				// An empty array yields an empty list, not null.
				return list;
			} catch (Exception e) {		
				e.printStackTrace();
			}
			
		}else if (obj instanceof JSONObject){
			JSONObject jobj = (JSONObject) obj;
			try {
				return JsonUtil.json2Object(jobj,AnswerDTO.class);
			} catch (Exception e) {		
				e.printStackTrace();
			}
		}
		
		return null;
	}

}
