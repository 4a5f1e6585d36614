/*
 * Replays board entities onto an off-screen, screen-sized paper bitmap. onDraw shows that paper on
 * white through the board's offset and scale. play runs on the caller's thread, and releaseMem
 * drops the paper so playback stops.
 */
package com.lorvidor.crazybean.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;
import com.lorvidor.crazybean.whiteboard.entities.Entity;

import java.util.ArrayList;

/**
 * 画板控件：实体播放时画在一张屏幕大小的画纸上，控件按画板的平移和缩放显示画纸。
 */
public class BoardView extends View {

	BoardEntity boardEntity = null;
	private Bitmap paperBitmap = null;// 画纸
	private Canvas paperCanvas = null;

	public BoardView(Context context, BoardEntity boardEntity) {
		super(context);
		this.boardEntity = boardEntity;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Sized from the display rather than the view, and allocated once; ARGB_8888 takes 4 bytes
		// per pixel.
		paperBitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		paperCanvas = new Canvas(paperBitmap);
	}

	/**
	 * 在调用线程上按顺序播放画板的实体，每个实体播完才播下一个；
	 * 界面刷新由实体向 handler 发消息完成。画板控件被释放后停止。
	 */
	public void play(Handler handler) {
		// Iterating a copy means changes to entityList during playback cannot break the loop.
		for (Entity entity : new ArrayList<Entity>(boardEntity.entityList)) {
			Canvas canvas = paperCanvas;
			// Read anew for each entity, so a releaseMem during playback stops it before the next
			// entity.
			if (canvas == null) {
				return;
			}
			entity.play(canvas, handler, boardEntity);
		}
	}

	/**
	 * 擦掉画纸
	 */
	public void clear() {
		paperBitmap.eraseColor(Color.TRANSPARENT);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.save();
		// Translating and then scaling gives screen = offset + scale * paper, the mapping that
		// BoardEntity.calculate assumes.
		canvas.translate(boardEntity.getOffsetX(), boardEntity.getOffsetY());
		canvas.scale(boardEntity.getScale(), boardEntity.getScale());
		canvas.drawBitmap(paperBitmap, 0, 0, null);
		canvas.restore();
	}

	/**
	 * 不 recycle：播放线程可能还在往画纸上画
	 */
	public void releaseMem() {
		paperCanvas = null;
		paperBitmap = null;
	}
}
