/*
 * Holds one timed paper change as two coordinate pairs, a time and an X/Y offset, and converts it
 * to and from JSON. json2Entity and entity2Json use the same short keys (x0, y0, x1, y1, t, oX,
 * oY), so an object written by one reads back through the other.
 */
package com.lorvidor.crazybean.whiteboard.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
====================================================================================================
 Description:
 It's used to store the whiteboard relative point time
 ====================================================================================================
 */
public class PaperChangePointEntity implements Serializable {

    public float x0, y0, x1, y1, offsetX, offsetY;

    public long time;

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Arguments come as x0, x1, y0, y1, not x0, y0, x1, y1, so callers must pass both X values
     * before both Y values.
     */
    public PaperChangePointEntity(float x0, float x1, float y0, float y1, long t, float offsetX, float offsetY) {

        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.time = t;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public static PaperChangePointEntity json2Entity(JSONObject jsonObj) throws JSONException {

        // Each coordinate is read as a double and narrowed to float; a missing or non-numeric key
        // throws JSONException to the caller.
        float x0 = (float)jsonObj.getDouble("x0");
        float x1 = (float)jsonObj.getDouble("x1");

        float y0 = (float)jsonObj.getDouble("y0");
        float y1 = (float)jsonObj.getDouble("y1");

        long t = jsonObj.getLong("t");

        float offsetX = (float)jsonObj.getDouble("oX");
        float offsetY = (float)jsonObj.getDouble("oY");

        PaperChangePointEntity entity = new PaperChangePointEntity(x0,x1,y0,y1,t,offsetX,offsetY);

        return entity;
    }

    public JSONObject entity2Json() {
        JSONObject jobj = new JSONObject();
        try {

            jobj.put("x0", x0);
            jobj.put("y0", y0);
            jobj.put("x1", x1);
            jobj.put("y1", y1);
            jobj.put("t", time);
            jobj.put("oX", offsetX);
            jobj.put("oY", offsetY);

        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put yields null rather than a partial object, so callers must check the
            // result.
            jobj = null;
        }

        return jobj;
    }
}
