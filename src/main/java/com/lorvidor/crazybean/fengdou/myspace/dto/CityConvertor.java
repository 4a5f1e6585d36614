/*
 * Turns parsed JSON from the server into CityDTO values: an array becomes a List of CityDTO, one
 * element per entry in order, and a single object becomes one CityDTO, with JsonUtil.json2Object
 * doing the mapping.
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

public class CityConvertor extends SigmaConvert {
    @Override
    public Object fromJson(Object obj) {
        // Any input that is neither a JSONArray nor a JSONObject, null included, falls through to
        // return null.
        if(obj instanceof JSONArray) {
            List<CityDTO> dtos = new ArrayList<CityDTO>();
            JSONArray jsonArray = (JSONArray) obj;
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be a JSONObject; a non-object element throws
                    // ClassCastException, which the catch below turns into a null result for the
                    // whole array.
                    JSONObject jobj = (JSONObject) jsonArray.get(i);
                    CityDTO dto = JsonUtil.json2Object(jobj,CityDTO.class);
                    dtos.add(dto);
                }
                return dtos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(obj instanceof JSONObject) {
            JSONObject jobj = (JSONObject) obj;
            try {
                CityDTO dto = JsonUtil.json2Object(jobj,CityDTO.class);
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
