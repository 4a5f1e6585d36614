/*
 * Draws finger strokes onto an offscreen bitmap and shows it with the stroke in progress on top.
 * During a gesture the stroke is built in mPath as quadratic curves through midpoints of
 * successive points, and every point is also stored in a DrawPath. On release the path is painted
 * into cacheBitmap through cacheCanvas and the DrawPath is kept in paths. back drops the last
 * DrawPath and repaints the rest from their points onto a fresh bitmap, while clear discards the
 * bitmap and all history. cacheBitmap and cacheCanvas must be created by setViewParam or
 * onSizeChanged before the first draw or touch release.
 */
package com.lorvidor.crazybean.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaintView extends View {
    static final int BRUSH_COLOR = Color.BLACK;
    static final int BACKGROUND_COLOR = Color.WHITE;
    private Paint mPaint;
    private Path mPath;
    private Bitmap cacheBitmap;
    public Canvas cacheCanvas;
    /**
     * Last touch point, used as the control point of the next curve segment.
     */
    private float cur_x, cur_y;
    private WindowManager.LayoutParams p;
    /**
     * Touch drawing happens only while this is false; see onTouchEvent.
     */
    private Boolean writeEnable = false;
    private DrawPath dp;

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    /**
     * One entry per finished stroke, oldest first, used by back to rebuild the bitmap.
     */
    private List<DrawPath> paths;

    public PaintView(Context context, WindowManager.LayoutParams params) {
        super(context);

        // Kept because clear and back size their new bitmaps from p.width and p.height.
        this.p = params;
        paths = new ArrayList<DrawPath>();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // All strokes share this one Paint, so changing it later also changes how back redraws
        // earlier strokes.
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
        mPath = new Path();
    }

    /**
     * 设置控制权 是否屏幕可写
     * 
     * @param isflag
     */
    public void setWriteEnable(Boolean isflag) {
        this.writeEnable = isflag;
    }

    /**
     * 设置控件尺寸 并创建CacheBitmap
     * 
     * @param layoutParams
     */
    public void setViewParam(WindowManager.LayoutParams layoutParams) {
        this.p = layoutParams;
        // Bitmap.createBitmap rejects a zero width or height, so zero sizes, as before layout,
        // become 1; this writes into the caller's params object.
        if (p.width == 0) {
            p.width = 1;
        }
        if (p.height == 0) {
            p.height = 1;
        }
        cacheBitmap = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);

        cacheCanvas = new Canvas(cacheBitmap);
    }

    /**
     * 清除画布
     */
    public void clear() {
        if (cacheCanvas != null) {
            // A fresh bitmap of the stored size replaces the old one, and the history is emptied
            // so back cannot restore cleared strokes.
            cacheBitmap = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            paths.clear();
            invalidate();
        }
    }

    /**
     * 撤消操作
     */
    public void back() {
        if (cacheCanvas != null) {
            cacheBitmap = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
            // setBitmap points the existing canvas at the new blank bitmap instead of making a new
            // canvas.
            cacheCanvas.setBitmap(cacheBitmap);
            if (paths != null && paths.size() > 0) {
                paths.remove(paths.size() - 1);
                Iterator<DrawPath> iter = paths.iterator();
                while (iter.hasNext()) {
                    DrawPath dpath = iter.next();
                    // Each stroke is replayed with the same smoothing as ACTION_MOVE: for points
                    // (10,20) then (30,40), the segment uses (10,20) as control and ends at the
                    // midpoint (20,30).
                    dpath.path.moveTo(dpath.x.get(0),dpath.y.get(0));
                    for (int i = 1; i < dpath.x.size(); i++) {
                        float mX = (dpath.x.get(i - 1) + dpath.x.get(i)) / 2;
                        float mY = (dpath.y.get(i - 1) + dpath.y.get(i)) / 2;

                        dpath.path.quadTo(dpath.x.get(i - 1), dpath.y.get(i - 1),
                                mX, mY);
                    }
                    cacheCanvas.drawPath(dpath.path, dpath.paint);
                    
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // cacheBitmap must exist before the first draw; it is created by setViewParam or
        // onSizeChanged.
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int curW = cacheBitmap != null ? cacheBitmap.getWidth() : 0;
        int curH = cacheBitmap != null ? cacheBitmap.getHeight() : 0;
        // The bitmap only grows: a current 100x50 with a new size of 80x120 gives 100x120, and an
        // equal or smaller size keeps the current bitmap.
        if (curW >= w && curH >= h) {
            return;
        }

        if (curW < w)
            curW = w;
        if (curH < h)
            curH = h;
        Bitmap bm = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas();
        cas.setBitmap(bm);
        if (cacheBitmap != null) {
            // Old content is copied into the top-left corner so a resize keeps existing strokes.
            cas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        cacheBitmap = bm;
        cacheCanvas = cas;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the gesture so MOVE and UP keep arriving here; returning false
        // lets events reach views behind, such as the photo in WriterLayout.
        if (!writeEnable) {
            // 仅在writeEnable为false时处理触摸书写
            final float x = event.getX();
            final float y = event.getY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                cur_x = x;
                cur_y = y;
                // dp.paint refers to mPaint itself, not a copy of it.
                dp = new DrawPath();
                dp.paint = mPaint;
                dp.x.add(x);
                dp.y.add(y);
                mPath.moveTo(cur_x, cur_y);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // 更新路径

                float mX = (cur_x + x) / 2;
                float mY = (cur_y + y) / 2;
                mPath.quadTo(cur_x, cur_y, mX, mY);
                cur_x = x;
                cur_y = y;
                // 记录点
                dp.x.add(x);
                dp.y.add(y);
                break;
            }

            case MotionEvent.ACTION_UP:

                // UP adds no point of its own, so the stroke ends at the last midpoint; the path
                // is committed to the bitmap and then reset so onDraw stops drawing it on top.
                cacheCanvas.drawPath(mPath, mPaint);
                paths.add(dp);
                mPath.reset();
                break;
            default:
                break;
            }

            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Raw points of one stroke; path is filled only when back replays the stroke.
     */
    private class DrawPath {
        public Path path;
        public Paint paint;
        public List<Float> x;
        public List<Float> y;

        public DrawPath() {
            this.path = new Path();
            this.paint = new Paint();
            this.x = new ArrayList<Float>();
            this.y = new ArrayList<Float>();
        }
    }

}
