/*
 * Maps parsed JSON into UnReadMyQuestionDTO values. A JSONArray gives a List in element order and
 * a JSONObject gives one DTO. Null or any other type falls through to null. Errors are printed
 * rather than thrown, so callers must treat a null return as "nothing usable".
 */
package com.lorvidor.crazybean.fengdou.myspace.dto;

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
 * Turns a JSON array into a List of UnReadMyQuestionDTO and a JSON object into one
 * UnReadMyQuestionDTO. Any other input or a conversion failure returns null.
 */
public class UnReadMyQuestionDTOConvertor extends SigmaConvert {
    @Override
    public Object fromJson(Object obj) {
        if(obj instanceof JSONArray) {
            List<UnReadMyQuestionDTO> dtos = new ArrayList<UnReadMyQuestionDTO>();
            JSONArray jsonArray = (JSONArray) obj;
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Casting and reading each element happen inside the try. A non-object element
                    // is caught by the catch-all together with mapping errors, and null is
                    // returned instead of the partial list.
                    JSONObject jobj = (JSONObject) jsonArray.get(i);
                    UnReadMyQuestionDTO dto = JsonUtil.json2Object(jobj,UnReadMyQuestionDTO.class);
                    dtos.add(dto);
                }
                return dtos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(obj instanceof JSONObject) {
            JSONObject jobj = (JSONObject) obj;
            // Only the three checked exceptions declared by json2Object are caught here. Unchecked
            // ones still reach the caller.
            try {
                UnReadMyQuestionDTO dto = JsonUtil.json2Object(jobj,UnReadMyQuestionDTO.class);
                return dto;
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
