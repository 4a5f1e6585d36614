/*
 * Converts a parsed server response into AnswerDetailDTO values, and EvaluateAnswerFragment uses
 * it for the evaluate-answer reply. An array gives a List of AnswerDetailDTO, a single object
 * gives one AnswerDetailDTO, and any other input gives null.
 */
package com.lorvidor.crazybean.fengdou.question.dto;

import com.lorvidor.crazybean.fengdou.util.JsonUtil;
import com.lorvidor.crazybean.fengdou.util.SigmaConvert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerDetailConvertor extends SigmaConvert {

    @Override
    public Object fromJson(Object obj) {
        // Any exception while reading the array, including a non-object element, is printed and
        // the partial list is discarded, so the caller gets null and no list.
        if (obj instanceof JSONArray) {
            List<AnswerDetailDTO> ret = new ArrayList<AnswerDetailDTO>();
            JSONArray jsonArray = (JSONArray) obj;
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = (JSONObject) jsonArray.get(i);
                    AnswerDetailDTO dto = JsonUtil.json2Object(jobj,
                            AnswerDetailDTO.class);
                    ret.add(dto);
                }
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(obj instanceof JSONObject){
        	JSONObject jobj = (JSONObject) obj;
        	try {
				// Parse and mapping errors are printed and fall through to the null return below.
				return JsonUtil.json2Object(jobj, AnswerDetailDTO.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        // Null covers both input that is neither JSONArray nor JSONObject and a failed conversion.
        return null;
    }

}
