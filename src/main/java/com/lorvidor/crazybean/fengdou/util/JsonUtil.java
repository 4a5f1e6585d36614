/*
 * Converts data with Jackson's ObjectMapper. The two readers turn an org.json JSONObject or
 * JSONArray into a typed object or a generic collection by writing it to text and parsing that
 * text again. The writer turns a plain object into JSON text. Every call creates its own
 * ObjectMapper.
 */
package com.lorvidor.crazybean.fengdou.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ClassName:JsonUtil
 * <br/>
 */
public class JsonUtil {

    /** json2Object: json转JAVA对象(即:json到对象转换)<br/> */
    @SuppressWarnings("unchecked")
    public static <T extends Object> T json2Object(final Object obj, final Class classType)
            throws JsonParseException, JsonMappingException, IOException {
    
        String inStr = "";
    
        // Only JSONObject and JSONArray are converted. Any other argument, including null, leaves
        // the mapper only the empty string.
        if (obj instanceof JSONObject) {
            inStr = ((JSONObject) obj).toString();
        } else if (obj instanceof JSONArray) {
            inStr = ((JSONArray) obj).toString();
        }
    
        ObjectMapper objectMapper = new ObjectMapper();
    
        // The cast is unchecked, so if the parsed class does not match the caller's variable, the
        // error shows up as a ClassCastException in the caller.
        return (T) objectMapper.readValue(inStr, classType);
    }
    
    /** Object2json: JAVA对象转json字符串(即:对象到json转换)<br/> */
    public static <T extends Object> String pojoToJson(final T pojo) throws JsonGenerationException,
            JsonMappingException, IOException {
    
        String json = null;
    
        // A null object yields null, not the text "null".
        if (pojo == null) {
    
            return json;
        } else {
    
            ObjectMapper objectMapper = new ObjectMapper();
            json = objectMapper.writeValueAsString(pojo);
        }
    
        return json;
    
    }
    
    /** json2List: json转换成List<br/> */
    @SuppressWarnings("unchecked")
    public static <T extends Object> T json2List(final Object obj, final TypeReference typeReference)
            throws JsonParseException, JsonMappingException, IOException {
    
        String inStr = "";
    
        if (obj instanceof JSONObject) {
            inStr = ((JSONObject) obj).toString();
        } else if (obj instanceof JSONArray) {
            inStr = ((JSONArray) obj).toString();
        }
    
        ObjectMapper objectMapper = new ObjectMapper();
    
        // The TypeReference keeps the element type. For example, new TypeReference<List<Dto>>(){}
        // yields Dto elements instead of maps.
        return (T) objectMapper.readValue(inStr, typeReference);
    }
}
