/*
 * An image view that draws the photo field through its own matrix. It centers the photo on the
 * first draw, then lets one finger drag it and two fingers pinch-zoom it. Each gesture saves the
 * matrix in savedMatrix when it starts and rebuilds the current matrix from that snapshot on every
 * move, so moves do not compound.
 */
package com.lorvidor.crazybean.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示图片，单指拖动、双指缩放
 */
public class TouchImageView extends ImageView {
    /**
     * 要显示的图片，在视图显示前赋值
     */
    public Bitmap photo;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Set by finger-down events and reset to NONE whenever a finger lifts.
     */
    private int mode = NONE;

    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    // 首次绘制时把图片居中
    private boolean centered = false;

    public TouchImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null) {
            return;
        }
        if (!centered) {
            // Example: a 480x640 photo in a 1080x1920 view is shifted by (300, 640).
            matrix.setTranslate((getWidth() - photo.getWidth()) / 2f, (getHeight() - photo.getHeight()) / 2f);
            centered = true;
        }
        // super.onDraw is not called, so any drawable set on the ImageView itself is not drawn.
        canvas.drawBitmap(photo, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = DRAG;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            // 两指距离太近时不缩放，避免比例突变
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
                matrix.set(savedMatrix);
                // The offset is the total movement since the finger went down, applied to the
                // snapshot.
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
            } else if (mode == ZOOM) {
                float newDist = spacing(event);
                if (newDist > 10f) {
                    // Example: fingers 100 px apart at the start and 150 px apart now give 1.5
                    // times the snapshot's scale, centered on the starting midpoint.
                    float scale = newDist / oldDist;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // After one of two fingers lifts, the remaining finger is ignored until a new first
            // touch.
            mode = NONE;
            break;
        default:
            break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
