/*
 * Stacks a photo area and a PaintView in one FrameLayout so strokes are drawn over the photo. Each
 * constructor adds the centered, full-size photo frame first and the canvas second, and registers
 * a one-shot pre-draw listener that sizes the canvas bitmap to this layout's measured size.
 * addView swaps the photo and keeps the canvas on top, and the drawing cache is enabled so photo
 * and strokes can be read as one image.
 */
package com.lorvidor.crazybean.frame.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WriterLayout extends FrameLayout {
    /**
     * Default WindowManager.LayoutParams, match-parent in both directions; given to the canvas at
     * construction and reused for every photo.
     */
    private WindowManager.LayoutParams p;
    private WindowManager.LayoutParams p2;
    private FrameLayout photoarea;
    private LayoutParams defaultParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    public PaintView pView;

    /**
     * The photo area is added before the canvas, so the canvas lies on top and gets touches first.
     */
    public WriterLayout(Context context) {
        super(context);
        this.setDrawingCacheEnabled(true);
        photoarea = new FrameLayout(context);
        defaultParams.gravity = Gravity.CENTER;
        photoarea.setLayoutParams(defaultParams);
        p = new WindowManager.LayoutParams();
        pView = new PaintView(context, p);
        super.addView(photoarea);
        super.addView(pView);
        this.getViewTreeObserver().addOnPreDrawListener(
                onPreDrawListener);
    }

    public WriterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setDrawingCacheEnabled(true);
        photoarea = new FrameLayout(context);
        defaultParams.gravity = Gravity.CENTER;
        photoarea.setLayoutParams(defaultParams);
        p = new WindowManager.LayoutParams();
        pView = new PaintView(context, p);
        super.addView(photoarea);
        super.addView(pView);
        this.getViewTreeObserver().addOnPreDrawListener(
                onPreDrawListener);
    }

    /**
     * 监听当画布视图加载完成触发设置画布
     */
    ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            /* 在视图绘制前设置，可在此设置 */
            p2 = new WindowManager.LayoutParams();
            // Size measured at first draw; a zero size is raised to 1 inside setViewParam.
            p2.width = WriterLayout.this.getMeasuredWidth();
            p2.height = WriterLayout.this.getMeasuredHeight();
            pView.setViewParam(p2);
            // The listener removes itself so the bitmap is created only once; later size changes
            // are handled by PaintView.onSizeChanged.
            WriterLayout.this.getViewTreeObserver().removeOnPreDrawListener(
                    this);
            // Returning true lets this frame draw normally.
            return true;
        }
    };

    /**
     * 替换照片区域中的视图（忽略传入的布局参数），并保持画布在最上层
     * 
     * @param view
     *            照片视图
     */
    public void addView(View view, WindowManager.LayoutParams params) {
        clearPhoto();
        // The previous photo was removed just above, so the area holds at most one photo.
        photoarea.addView(view, this.p);
        super.bringChildToFront(pView);
    }

    /**
     * 清空当前界面的照片
     */
    public void clearPhoto() {
        if (photoarea.getChildCount() > 0)
            photoarea.removeAllViews();
    }

    /**
     * 设置控制权 是否屏幕可写
     * 
     * @param isflag
     */
    public void setWriteEnable(Boolean isflag) {
        pView.setWriteEnable(isflag);
    }
}
