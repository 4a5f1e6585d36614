/*
 * Builds RechargeHistoryDTO values from JSON: fromJson walks a JSONArray and maps each object
 * through JsonUtil.json2Object into a list, maps a lone JSONObject into one DTO, and returns null
 * for any other input.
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

public class RechargeHistoryDTOConvertor extends SigmaConvert {
    @Override
    public Object fromJson(Object obj) {
        if(obj instanceof JSONArray) {
            List<RechargeHistoryDTO> dtos = new ArrayList<RechargeHistoryDTO>();
            JSONArray jsonArray = (JSONArray) obj;
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = (JSONObject) jsonArray.get(i);
                    RechargeHistoryDTO dto = JsonUtil.json2Object(jobj,RechargeHistoryDTO.class);
                    dtos.add(dto);
                }
                // Reached only if every element mapped; otherwise the catch prints the trace and
                // control drops to the final null.
                return dtos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(obj instanceof JSONObject) {
            JSONObject jobj = (JSONObject) obj;
            try {
                RechargeHistoryDTO dto = JsonUtil.json2Object(jobj,RechargeHistoryDTO.class);
                return dto;
            } catch (JsonParseException e) {
                // Parse, mapping and IO failures on a single object each print their stack trace
                // and end at the null return.
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Also the result for null input, since instanceof is false for null.
        return null;
    }
}
