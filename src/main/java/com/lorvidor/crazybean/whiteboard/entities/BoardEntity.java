/*
 * Holds a board's state: the entities loaded from JSON in showIndex order, the sound entity, and
 * the pan and zoom that BoardView applies when drawing the paper. Callers feed calculate a scale
 * factor and a pan, and BoardView reads the offsets and scale back in onDraw. bindView must be
 * called before clear or invalidatePlay, since both use the view.
 */
package com.lorvidor.crazybean.whiteboard.entities;

import android.content.Context;
import android.graphics.PointF;

import com.lorvidor.crazybean.whiteboard.view.BoardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画板实体：画板上的实体列表、语音实体，以及画布当前的平移和缩放。
 * JSON 格式：{"board_id", "soundEntity", "entityList": [带 "type" 的实体]}
 */
public class BoardEntity {

	/**
	 * Stays -1 until loaded, or when the JSON has no board_id.
	 */
	long boardID = -1;
	BoardView boardView = null;
	SoundEntity soundEntity = null;
	public List<Entity> entityList = new ArrayList<Entity>();

	// 画纸在画板控件上的位置和缩放：屏幕坐标 = offset + scale * 画纸坐标
	private float offsetX = 0, offsetY = 0, scale = 1.0f;

	public BoardEntity(Context context) {
	}

	public void bindView(BoardView boardView) {
		this.boardView = boardView;
	}

	public BoardView getBoardView() {
		return boardView;
	}

	public long getBoardID() {
		return boardID;
	}

	public SoundEntity getSoundEntity() {
		return soundEntity;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * 读入画板 JSON；实体按 showIndex 排好播放顺序，不认识的类型跳过。
	 */
	public void loadEntity(JSONObject json) throws JSONException {
		boardID = json.optLong("board_id", -1);
		// soundEntity and entityList are required and throw JSONException when absent, while
		// board_id is optional.
		soundEntity = SoundEntity.json2Entity(this, json.getJSONObject("soundEntity"));
		JSONArray entityListJson = json.getJSONArray("entityList");
		// Entities are appended, so loading into a board that already holds entities keeps the old
		// ones; call clear first to replace them.
		for (int i = 0; i < entityListJson.length(); i++) {
			JSONObject entityJson = entityListJson.getJSONObject(i);
			String type = entityJson.getString("type");
			if (type.equals("PictureEntity")) {
				entityList.add(PictureEntity.json2Entity(this, entityJson));
			} else if (type.equals("PaperChangeEntity")) {
				entityList.add(PaperChangeEntity.json2Entity(this, entityJson));
			}
		}
		// Collections.sort is stable, so entities with equal showIndex keep their JSON order.
		Collections.sort(entityList, new Comparator<Entity>() {
			@Override
			public int compare(Entity lhs, Entity rhs) {
				return lhs.showIndex < rhs.showIndex ? -1 : (lhs.showIndex == rhs.showIndex ? 0 : 1);
			}
		});
	}

	public JSONObject entity2Json() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("board_id", boardID);
			json.put("soundEntity", soundEntity.entity2Json());
			JSONArray entityArray = new JSONArray();
			for (Entity entity : entityList) {
				entityArray.put(entity.entity2Json());
			}
			json.put("entityList", entityArray);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * 两点 (x0, y0)、(x1, y1) 间的距离
	 */
	public float getPointsDist(float x0, float x1, float y0, float y1) {
		// Note the argument order, with both x values first: the points (0, 0) and (3, 4) are
		// passed as (0, 3, 0, 4) and give 5.
		float dx = x0 - x1;
		float dy = y0 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 两点 (x0, y0)、(x1, y1) 的中点
	 */
	public PointF getMidPoint(float x0, float x1, float y0, float y1) {
		return new PointF((x0 + x1) / 2, (y0 + y1) / 2);
	}

	/**
	 * 以 (x, y) 为中心把画纸缩放 scale 倍，再平移 (dx, dy)；
	 * 平移量限制在控件大小 (maxx, maxy) 以内，画纸不会整个移出控件。
	 */
	public void calculate(float x, float y, float scale, float dx, float dy, float maxx, float maxy) {
		// Scaling about (x, y) keeps the paper point under it fixed. At offset 0 and scale 1,
		// zooming 2x about x = 100 gives scale 2 and offsetX = 100 - 100*2 = -100. Paper point 100
		// still lands at -100 + 2*100 = 100.
		this.scale = this.scale * scale;
		offsetX = x - (x - offsetX) * scale + dx;
		offsetY = y - (y - offsetY) * scale + dy;
		// Only the offsets are clamped; the scale has no bound.
		offsetX = Math.max(-maxx, Math.min(maxx, offsetX));
		offsetY = Math.max(-maxy, Math.min(maxy, offsetY));
	}

	/**
	 * 在主线程上调用：重画画板控件
	 */
	public void invalidatePlay() {
		boardView.invalidate();
	}

	/**
	 * 清空画板，回到未加载的状态，画纸也擦掉。
	 */
	public void clear() {
		entityList.clear();
		soundEntity = null;
		offsetX = 0;
		offsetY = 0;
		scale = 1.0f;
		// This needs a bound view.
		boardView.clear();
	}

	public void releaseMem() {
		for (Entity entity : entityList) {
			entity.releaseMem();
		}
		entityList.clear();
		if (soundEntity != null) {
			soundEntity.releaseMem();
			soundEntity = null;
		}
	}
}
