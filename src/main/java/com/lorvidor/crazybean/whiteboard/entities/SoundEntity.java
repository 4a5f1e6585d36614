/*
 * Represents a sound file attached to a board; it has no drawing or touch behaviour. It can be
 * built from JSON, and written out either as ContentValues with sound_id, time, board_id and
 * file_name, or as JSON that also carries res_id. Both writers read the board's id, so a board
 * must be supplied through the four-argument constructor or setBoard before either is called.
 */
package com.lorvidor.crazybean.whiteboard.entities;

import android.content.ContentValues;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import com.lorvidor.crazybean.whiteboard.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundEntity extends Entity {

    /**
     * storeId stays -1 until a constructor or setID assigns it, and getID returns it.
     */
    long storeId = -1, time = 0;

    BoardEntity board = null;

    public String fileName = null;

    public String resId = "";

    public SoundEntity () {

    }

    public SoundEntity (BoardEntity be, long storeId, String fileName, long time) {

        this.board = be;

        this.time = time;

        this.storeId = storeId;

        this.fileName = fileName;
    }

    static public SoundEntity json2Entity (BoardEntity be, JSONObject jObj) throws JSONException {

        // sound_id is read as an int and widened to long for storeId; res_id is not read here, so
        // resId keeps its empty default.
        int soundId = jObj.getInt("sound_id");

        String fileName = jObj.getString("file_name");

        long time = jObj.getLong("time") ;

        SoundEntity soundEntity  = new SoundEntity(be, soundId, fileName, time);

        return soundEntity;
    }

    public void setResId(String value) {
        this.resId = value;
    }

    public BoardEntity getBoard() {
        return board;
    }

    public void setBoard(BoardEntity be) {
        this.board = be;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String mFileName) {
        this.fileName = mFileName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long mTime) {
        this.time = mTime;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void play(Canvas canvas, Handler handler, BoardEntity be) {

    }

    @Override
    public boolean isInRange(float xPos, float yPos) {
        // Returns false for every point, so a sound cannot be picked by position.
        return false;
    }

    @Override
    public void removeFocus() {

    }

    @Override
    public void onEntityTouchEvent(MotionEvent event) {

    }

    @Override
    public ContentValues getContentValues() {

        ContentValues cv = new ContentValues();

        cv.put("sound_id", storeId);

        cv.put("time", 0);

        cv.put("board_id", this.board.getBoardID());

        // The file name is stored exactly as held, whereas entity2Json passes it through
        // FileUtils.getFileName first.
        cv.put("file_name", (fileName));

        return cv;
    }

    @Override
    public JSONObject entity2Json() {

        JSONObject jobj = new JSONObject();
        try {

            jobj.put("sound_id", storeId);
            jobj.put("time", 0);
            jobj.put("board_id", board.getBoardID());
            jobj.put("file_name", FileUtils.getFileName(fileName));
            jobj.put("res_id", (resId));
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put yields null rather than a partial object.
            jobj = null;
        }
        return  jobj;
    }

    @Override
    public long getID() {
        return this.storeId;
    }
    
    @Override
    public void setID(long id) {
        storeId = id;
    }

    @Override
    public void releaseMem() {
        // Clears only the file name, so getFileName returns null afterwards.
        fileName = null;
    }
}
