package com.lorvidor.crazybean.fengdou.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Bitmap helpers that load images from a path and scale them to a fixed size or by a ratio.
 */
public class FengdouImageTools {
	
	/**
	 * 通过filePath,指定缩放后的图片宽度和高度
	 * 
	 * @param filePath
	 * @param width
	 * @param height
	 */
	public static Bitmap loadImgThumbnailDesignation(String filePath,int width,int height) {
		// A null result here, from a missing file or out of memory, passes through as null instead
		// of throwing.
		Bitmap originalBitMap = getBitmapByPath(filePath, null);
		Bitmap result = zoomBitmapDesignation(originalBitMap, width, height);
		// The source is recycled once the scaled copy exists, so callers only ever hold the
		// result; at the same size the copy is the source itself and is kept.
		if (originalBitMap != null && originalBitMap != result) {
			originalBitMap.recycle();
		}
		return result;
	}
	
	/**
	 * 通过filePath,指定长宽中最大值作为标准，最长边等于最大值，同时等比缩放
	 * @param filePath
	 * @param width
	 * @param height
	 */
	public static Bitmap loadImgThumbnail(String filePath,int width,int height){
		// No null check: an unreadable file makes the getWidth call below throw.
		Bitmap bitmap = getBitmapByPath(filePath, null);
		float zoom=1;
		int srcWidth = bitmap.getWidth();
		//旧的宽度减去最大宽度
		int w = srcWidth-width;
		int srcHeight = bitmap.getHeight();
		//旧的高度减去最大高度
		int h = srcHeight-height;
		//超出较多的一边为准、等比缩放
		if(w>0||h>0){
			if(w>h){
				//srcWidth / zoom = size;
				zoom = (float)srcWidth/width;
				
			}else{
				zoom = (float)srcHeight/height;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(1 / zoom, 1 / zoom);
			bitmap = Bitmap.createBitmap(bitmap,0,0,srcWidth,srcHeight,matrix,true);
		}
		return bitmap;
	}
	
	/**
	 * 通过bitmap,指定缩放后的图片宽度和高度
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 */
	public static Bitmap loadImgThumbnailDesignation(Bitmap bitmap,int width,int height) {
		Bitmap result = zoomBitmapDesignation(bitmap, width, height);
		return result;
	}
	
	/**
	 * 通过filePath,指定宽度和高度可缩放的比率
	 * 
	 * @param filePath
	 * @param widthScale
	 * @param heightScale
	 */
	public static Bitmap loadImgThumbnailProportion(String filePath,int widthScale,int heightScale) {
		Bitmap originalBitMap = getBitmapByPath(filePath, null);
		// Integer division: a 1001-pixel width with widthScale 2 gives 500. A scale of zero throws
		// ArithmeticException.
		int width = originalBitMap.getWidth() / widthScale;
		int height = originalBitMap.getHeight() / heightScale;
		Bitmap result = zoomBitmapProportion(originalBitMap, width, height);
		// Recycles the original (unless it is the result), so this overload must not be given a
		// bitmap still in use.
		if (originalBitMap != result) {
			originalBitMap.recycle();
		}
		return result;
	}
	
	/**
	 * 通过bitmap,指定宽度和高度可缩放的比率
	 * 
	 * @param originalBitMap
	 * @param widthScale
	 * @param heightScale
	 */
	public static Bitmap loadImgThumbnailProportion(Bitmap originalBitMap,int widthScale,int heightScale) {
		int width = originalBitMap.getWidth() / widthScale;
		int height = originalBitMap.getHeight() / heightScale;
		Bitmap result = zoomBitmapProportion(originalBitMap, width, height);
		return result;
	}
	
	/**
	 * 将图片缩放到指定的宽度和高度
	 * 
	 * @param bitmap
	 *            原图
	 * @param widthProportion
	 *            新的宽度
	 * @param heightProportion
	 *            新的高度
	 * @return 新的bitmap
	 */
	private static Bitmap zoomBitmapProportion(Bitmap bitmap, int widthProportion,int heightProportion) {
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float) widthProportion / w;
		float scaleHeight = (float) heightProportion / h;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);
		return newbmp;
	}

	/**
	 * 通过本地图片路径返回bitmap
	 * 
	 * @param originalPath
	 * @param opts
	 */
	public static Bitmap getBitmapByPath(String originalPath,
			BitmapFactory.Options opts) {
		FileInputStream is = null;
		Bitmap bitmap = null;
		try {
			File file = new File(originalPath);
			is = new FileInputStream(file);
			// Returns straight from inside try; the finally block still closes the stream first.
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				// When opening the file fails, is is null; the resulting exception is swallowed by
				// the empty catch.
				is.close();
			} catch (Exception e) {
			}
		}

		// Reached only after a caught missing-file or out-of-memory error.
		return null;
	}

	/**
	 * 通过bitmap,指定缩放后的图片宽度和高度
	 * 
	 * @param bitmap
	 * @param w
	 * @param h
	 */
	private static Bitmap zoomBitmapDesignation(Bitmap bitmap, int w, int h) {
		Bitmap newbmp = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = ((float) w / width);
			float scaleHeight = ((float) h / height);
			matrix.postScale(scaleWidth, scaleHeight);
			newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
		}
		return newbmp;
	}


}
