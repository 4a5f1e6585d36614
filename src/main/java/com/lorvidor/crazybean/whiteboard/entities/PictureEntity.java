/*
 * One picture on a board, read from and written to a JSON object whose type is PictureEntity. The
 * bitmap is decoded lazily on the first draw and stretched into its rectangle on the canvas passed
 * to play. releaseMem frees it. getContentValues gives the same fields as columns, without id and
 * type.
 */
package com.lorvidor.crazybean.whiteboard.entities;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.lorvidor.crazybean.whiteboard.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画板上的一张图片：imageSrc 是本地文件，画在画纸的 (x, y, width, height) 区域。
 */
public class PictureEntity extends Entity {

	long storeId = -1;
	BoardEntity boardEntity = null;
	String imageSrc = null;
	String resId = "";
	float x = 0, y = 0, width = 0, height = 0;
	private Bitmap bitmap = null;

	public PictureEntity(BoardEntity boardEntity, long ID, int showIndex, String imageSrc,
			String resId, float x, float y, float width, float height) {
		setID(ID);
		this.boardEntity = boardEntity;
		this.showIndex = showIndex;
		this.imageSrc = imageSrc;
		this.resId = resId;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * "src" 是本地文件路径（下载后已改写为完整路径）。
	 */
	public static PictureEntity json2Entity(BoardEntity boardEntity, JSONObject json)
			throws JSONException {
		// Every key is required, and a missing or mistyped one throws JSONException; "type" is
		// checked by BoardEntity, not here.
		long ID = json.getLong("id");
		int showIndex = json.getInt("show_index");
		String src = json.getString("src");
		String resId = json.getString("res_id");
		float x = (float) json.getDouble("x");
		float y = (float) json.getDouble("y");
		float width = (float) json.getDouble("width");
		float height = (float) json.getDouble("height");
		return new PictureEntity(boardEntity, ID, showIndex, src, resId, x, y, width, height);
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setResId(String value) {
		this.resId = value;
	}

	@Override
	public void draw(Canvas canvas) {
		// 第一次画时才解码图片；解码失败（文件坏了）就不画
		if (bitmap == null) {
			// decodeFile returns null for a missing or broken file, so decoding is retried on each
			// later draw.
			bitmap = BitmapFactory.decodeFile(imageSrc);
		}
		if (bitmap != null) {
			// A null source rect means the whole bitmap, stretched to fit: a 200x100 image with
			// width 400 and height 100 is doubled horizontally only.
			canvas.drawBitmap(bitmap, null, new RectF(x, y, x + width, y + height), null);
		}
	}

	/**
	 * 把图片画到画纸上，再通知界面刷新；不占用时间。
	 */
	@Override
	public void play(Canvas canvas, Handler mHandler, BoardEntity boardEntity) {
		draw(canvas);
		Message msg = new Message();
		msg.obj = boardEntity;
		// The board travels in msg.obj, and the message is sent only after drawing, so the paper
		// already holds the picture.
		mHandler.sendMessage(msg);
	}

	@Override
	public void onEntityTouchEvent(MotionEvent event) {
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public boolean isInRange(float x, float y) {
		// Edges are inclusive: with x 10 and width 400, both 10 and 410 count as inside.
		return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height;
	}

	@Override
	public void removeFocus() {
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// Unlike the JSON, neither id nor type is written; board_id comes from the owning board.
		contentValues.put("board_id", boardEntity.getBoardID());
		contentValues.put("show_index", showIndex);
		contentValues.put("src", imageSrc);
		contentValues.put("res_id", resId);
		contentValues.put("x", x);
		contentValues.put("y", y);
		contentValues.put("width", width);
		contentValues.put("height", height);
		return contentValues;
	}

	/**
	 * 和 SoundEntity 一样，JSON 里只写文件名。
	 */
	@Override
	public JSONObject entity2Json() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("type", "PictureEntity");
			json.put("id", getID());
			json.put("board_id", boardEntity.getBoardID());
			json.put("show_index", showIndex);
			// json2Entity would take this bare name as imageSrc, so decoding needs a full path to
			// be restored first.
			json.put("src", FileUtils.getFileName(imageSrc));
			json.put("res_id", resId);
			json.put("x", x);
			json.put("y", y);
			json.put("width", width);
			json.put("height", height);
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
		// 之后再画会重新解码
		if (bitmap != null) {
			// Recycled pixels must not be drawn, hence the reset to null.
			bitmap.recycle();
			bitmap = null;
		}
	}
}
