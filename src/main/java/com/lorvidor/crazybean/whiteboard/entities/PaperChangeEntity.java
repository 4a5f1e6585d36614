/*
 * Records a two-finger pan and zoom of the board as a list of points, each holding two touch
 * positions and a delay, and saves it either as a serialized blob for a database row or as JSON.
 * play replays the points in order: each step turns the change in distance between the two touches
 * into a zoom factor and the change in their midpoint into a pan offset, passes these to the
 * board's calculate, posts the board through the Handler, then sleeps. oldDist and oldMidPoint
 * carry values from one step to the next, and releaseMem clears the points, so play and the
 * serializers need a loaded list.
 */
package com.lorvidor.crazybean.whiteboard.entities;

import android.content.ContentValues;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperChangeEntity extends Entity {

	/**
	 * Holds -1 until setID runs; getID and setID read and write this field.
	 */
	long storeId = -1;
	long time = 0;
	/**
	 * NaN means no earlier distance is known yet; play reseeds this field from the first point on
	 * every replay.
	 */
	private float oldDist = Float.NaN;
	private PointF oldMidPoint;
	BoardEntity boardEntity = null;
	List<PaperChangePointEntity> pointsList = null;

	public PaperChangeEntity(BoardEntity boardEntity, int showIndex) {
		this.boardEntity = boardEntity;
		this.showIndex = showIndex;
		pointsList = new ArrayList<PaperChangePointEntity>();
	}

	public PaperChangeEntity(BoardEntity boardEntity, long ID, int showIndex,
			ArrayList<PaperChangePointEntity> points) {
		setID(ID);
		this.boardEntity = boardEntity;
		this.showIndex = showIndex;
		pointsList = points;
	}

	/**
	 * If deserialization throws, the stack trace is printed and pointsList is left null.
	 */
	public PaperChangeEntity(BoardEntity boardEntity, long ID, int showIndex, byte[] buf) {
		setID(ID);
		this.boardEntity = boardEntity;
		this.showIndex = showIndex;
		try {
			pointsList = byteToPoints(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys are read in a fixed order and points are added in array order, so replay order follows
	 * the JSON; a missing key throws JSONException to the caller.
	 */
	public static PaperChangeEntity json2Entity(BoardEntity boardEntity, JSONObject json)
			throws JSONException {
		long ID = json.getLong("id");
		int showIndex = json.getInt("show_index");
		ArrayList<PaperChangePointEntity> entityList = new ArrayList<PaperChangePointEntity>();
		JSONArray pointsArray = json.getJSONArray("points");
		for (int i = 0; i < pointsArray.length(); i++) {
			JSONObject jsonObject = pointsArray.getJSONObject(i);
			entityList.add(PaperChangePointEntity.json2Entity(jsonObject));
		}
		return new PaperChangeEntity(boardEntity, ID, showIndex, entityList);
	}

	public void addPoint(PaperChangePointEntity point) {
		pointsList.add(point);
	}

	public List<PaperChangePointEntity> getPaperChangePoints() {
		return pointsList;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void play(Canvas canvas, Handler mHandler, BoardEntity boardEntity) {
		// releaseMem may drop the field while this plays on the player's thread
		List<PaperChangePointEntity> pointsList = this.pointsList;
		PaperChangePointEntity first = pointsList.get(0); // 画布动作需要展示的第一个点
		PaperChangePointEntity last = pointsList.get(pointsList.size() - 1); // 最后一个点
		// Seeding both values from the first point makes the first replayed step compare against
		// it, and the first point's time becomes the delay before any movement.
		oldDist = this.boardEntity.getPointsDist(pointsList.get(0).x0,
				pointsList.get(0).x1, pointsList.get(0).y0,
				pointsList.get(0).y1);
		oldMidPoint = this.boardEntity.getMidPoint(pointsList.get(0).x0, pointsList.get(0).x1, pointsList.get(0).y0,
				pointsList.get(0).y1);
		try {
			Thread.sleep(pointsList.get(0).time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the last point is not replayed
		for (int i = 1; i < pointsList.size() - 1; i++) {
			PaperChangePointEntity pointEntity = pointsList.get(i);
			float dx = 0, dy = 0;

			float scale = 1.0f;
			if (Float.isNaN(oldDist)) {
				oldDist = this.boardEntity.getPointsDist(pointEntity.x0,
						pointEntity.x1, pointEntity.y0,
						pointEntity.y1);
			} else {
				float newDist = this.boardEntity.getPointsDist(pointEntity.x0,
						pointEntity.x1, pointEntity.y0,
						pointEntity.y1);
				// For example, a distance going from 100 to 150 gives scale 1.5 and stores 150; a
				// change of 0.5 keeps scale at 1 and leaves oldDist alone, so small changes add up
				// until one exceeds 1.
				if (Math.abs(newDist - oldDist) > 1.0f) {
					scale = newDist / oldDist;
					oldDist = newDist;
				}
			}

			if (oldMidPoint == null) {
				oldMidPoint = this.boardEntity.getMidPoint(pointEntity.x0, pointEntity.x1, pointEntity.y0, pointEntity.y1);
			} else {
				PointF newMidPoint = this.boardEntity.getMidPoint(pointEntity.x0, pointEntity.x1, pointEntity.y0, pointEntity.y1);
				float tdx = newMidPoint.x - oldMidPoint.x;
				float tdy = newMidPoint.y - oldMidPoint.y;
				// A midpoint move counts only when either axis shifts by more than 1. Otherwise the
				// point moves nothing.
				if (Math.abs(tdx) > 1.0f
						|| Math.abs(tdy) > 1.0f) {
					// For example, a midpoint moving from (200,300) to (205,300) pans by dx 5 and
					// dy 0, and (205,300) becomes the new reference.
					dx = tdx;
					dy = tdy;
					oldMidPoint = newMidPoint;
				}
			}

			PointF currMidPoint = this.boardEntity.getMidPoint(pointEntity.x0, pointEntity.x1, pointEntity.y0, pointEntity.y1);
			float maxx = this.boardEntity.getBoardView().getWidth();
			float maxy = this.boardEntity.getBoardView().getHeight();
			// Centres the update on the current midpoint with this step's zoom factor, clamped by
			// the view's size.
			this.boardEntity.calculate(currMidPoint.x, currMidPoint.y, scale, dx, dy, maxx, maxy);

			// A fresh Message is built for each step because a sent Message belongs to the queue
			// and must not be reused.
			Message msg = new Message();
			msg.obj = this.boardEntity;
			mHandler.sendMessage(msg);

			try {
				// Each point's time is the pause after its step, which sets the replay speed.
				Thread.sleep(pointEntity.time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEntityTouchEvent(MotionEvent event) {
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public boolean isInRange(float x, float y) {
		return false;
	}

	@Override
	public void removeFocus() {
	}

	/**
	 * The unchecked cast expects a blob written by getByteFromPoints, which is an ArrayList of
	 * points.
	 */
	private ArrayList<PaperChangePointEntity> byteToPoints(byte[] buf)
			throws OptionalDataException, ClassNotFoundException, IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		ObjectInputStream in = new ObjectInputStream(bais);
		ArrayList<PaperChangePointEntity> list = (ArrayList<PaperChangePointEntity>) in
				.readObject();
		return list;
	}

	/**
	 * If writing throws IOException, whatever bytes reached the buffer before the failure are
	 * returned.
	 */
	private byte[] getByteFromPoints() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(baos);
			out.writeObject(pointsList);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("board_id", boardEntity.getBoardID());
		// show_index is stored as a string here and in entity2Json; getInt in json2Entity still
		// reads it as an int.
		contentValues.put("show_index", showIndex + "");
		contentValues.put("points", getByteFromPoints());
		return contentValues;
	}

	@Override
	public JSONObject entity2Json() {
		// Returns null rather than a partial object when any put fails.
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("type", "PaperChangeEntity");
			json.put("id", getID());
			json.put("board_id", this.boardEntity.getBoardID());
			json.put("show_index", showIndex + "");
			JSONArray pointArray = new JSONArray();
			for (PaperChangePointEntity pointEntity : pointsList) {
				pointArray.put(pointEntity.entity2Json());
			}
			json.put("points", pointArray);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}

	@Override
	public long getID() {
		return storeId;
	}

	@Override
	public void setID(long ID) {
		storeId = ID;
	}

	@Override
	public void releaseMem() {
		// After this call, play, getContentValues and entity2Json need the points loaded again
		// first.
		pointsList = null;
		oldMidPoint = null;
	}
}
