/*
 * Converts a JSONArray into a List of RechargeCashSelectDTO, keeping array order, or a JSONObject
 * into one RechargeCashSelectDTO; anything else, or a failure while mapping, gives null.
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

public class RechargeCashSelectConvertor extends SigmaConvert {
    @Override
    public Object fromJson(Object obj) {
        if(obj instanceof JSONArray) {
            List<RechargeCashSelectDTO> dtos = new ArrayList<RechargeCashSelectDTO>();
            JSONArray jsonArray = (JSONArray) obj;
            try {
                // Elements are read by index and cast to JSONObject before mapping, so the array
                // must hold objects only; for example, a 3-object array yields a 3-item list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = (JSONObject) jsonArray.get(i);
                    RechargeCashSelectDTO dto = JsonUtil.json2Object(jobj,RechargeCashSelectDTO.class);
                    dtos.add(dto);
                }
                return dtos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(obj instanceof JSONObject) {
            JSONObject jobj = (JSONObject) obj;
            try {
                RechargeCashSelectDTO dto = JsonUtil.json2Object(jobj,RechargeCashSelectDTO.class);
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
