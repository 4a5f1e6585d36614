/*
 * Base type for board items: BoardEntity reads and writes them as JSON and sorts them by
 * showIndex, and BoardView plays them one after another.
 */
package com.lorvidor.crazybean.whiteboard.entities;

import android.content.ContentValues;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import org.json.JSONObject;

/**
 * 画板上的一个实体（图片、画布动作、声音）。
 */
public abstract class Entity {

	/**
	 * 播放顺序：画板按 showIndex 从小到大依次播放实体
	 */
	protected int showIndex = 0;

	public abstract void draw(Canvas canvas);

	/**
	 * 在调用线程上播放，播完才返回；需要刷新界面时向 handler 发消息。
	 */
	public abstract void play(Canvas canvas, Handler handler, BoardEntity boardEntity);

	public abstract void onEntityTouchEvent(MotionEvent event);

	/**
	 * PictureEntity returns 1.
	 */
	public abstract int getType();

	/**
	 * PictureEntity tests against its own rectangle in paper coordinates, edges included.
	 */
	public abstract boolean isInRange(float x, float y);

	public abstract void removeFocus();

	public abstract ContentValues getContentValues();

	public abstract JSONObject entity2Json();

	public abstract long getID();

	public abstract void setID(long ID);

	/**
	 * BoardEntity.releaseMem calls this on every entity before clearing its list.
	 */
	public abstract void releaseMem();
}
