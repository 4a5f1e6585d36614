package com.lorvidor.crazybean.fengdou.friends.dto;

import com.lorvidor.crazybean.fengdou.util.JsonUtil;
import com.lorvidor.crazybean.fengdou.util.SigmaConvert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a JSONArray into a list of TopicDTO or a JSONObject into one TopicDTO; any other input, or
 * a parse failure, gives null.
 */
public class TopicConvertor extends SigmaConvert {

	@Override
	public Object fromJson(Object obj) {
		if (obj instanceof JSONArray) {
			// json转换成list<dto>的集合
			List<TopicDTO> lst = new ArrayList<TopicDTO>() ;
			try {
				JSONArray jsonarray = (JSONArray) obj ;
				for(int i = 0 ; i < jsonarray.length();i++){
					// Every element must be a JSON object; one bad element drops the whole list
					// and returns null.
					JSONObject jobj = (JSONObject) jsonarray.get(i);
					TopicDTO topicDTO = JsonUtil.json2Object(jobj, TopicDTO.class);
					lst.add(topicDTO);
				}
				return lst ;
			}catch (Exception e) {
			    e.printStackTrace();
			}
		}else if(obj instanceof JSONObject){
			JSONObject jobj = (JSONObject) obj;
			try {
				return JsonUtil.json2Object(jobj, TopicDTO.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
