/*
 * Maps server JSON onto ProvinceDTO: fromJson returns a List<ProvinceDTO> for a JSONArray and a
 * single ProvinceDTO for a JSONObject, using JsonUtil.json2Object for each object and returning
 * null for other input.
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

public class ProvinceConvertor extends SigmaConvert {
    @Override
    public Object fromJson(Object obj) {
        if(obj instanceof JSONArray) {
            List<ProvinceDTO> dtos = new ArrayList<ProvinceDTO>();
            JSONArray jsonArray = (JSONArray) obj;
            try {
                // An empty array skips the loop and yields an empty list, not null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = (JSONObject) jsonArray.get(i);
                    ProvinceDTO dto = JsonUtil.json2Object(jobj,ProvinceDTO.class);
                    dtos.add(dto);
                }
                return dtos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(obj instanceof JSONObject) {
            JSONObject jobj = (JSONObject) obj;
            // Only the three checked JSON and IO exceptions are caught here; a runtime exception
            // from mapping propagates to the caller.
            try {
                ProvinceDTO dto = JsonUtil.json2Object(jobj,ProvinceDTO.class);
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
