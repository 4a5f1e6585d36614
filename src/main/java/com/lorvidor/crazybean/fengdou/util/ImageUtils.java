/*
 * Static helpers for local images: decoding from paths, bytes and gallery Uris, shrinking to the
 * screen or to a size limit, and saving JPEG copies to the image cache. Scaling goes through
 * zoomOutToFit, which returns images already inside the box unchanged and hands larger ones to
 * ResizeBitmap. bitmapFromFile first picks a power-of-two sample size to save memory, then applies
 * the same limit.
 */
package com.lorvidor.crazybean.fengdou.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片的读取、缩放、保存，以及相册Uri到文件路径的解析
 */
public class ImageUtils {

	/**
	 * 通过本地图片路径返回bitmap，读取失败时为null
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		return FengdouImageTools.getBitmapByPath(filePath, null);
	}

	/**
	 * 按屏幕尺寸等比缩小图片，不超过屏幕时原样返回
	 */
	public static Bitmap reDrawBitMap(Activity activity, Bitmap bitmap) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The box is the display size in pixels, so a 4000x3000 photo on a 1080x1920 screen
		// becomes 1080x810.
		return zoomOutToFit(bitmap, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 将图片以JPEG保存到图片缓存目录，返回保存的文件
	 */
	public static File saveBitmap2File(Bitmap bitmap) {
		File file = null;
		try {
			// 名字不重复，同一毫秒内连续保存也不会相互覆盖
			file = File.createTempFile("sigma_" + getTempFileName() + "_", ".jpg", new File(Config.imageCachePath));
			// createTempFile throws if the cache directory is missing; the catch then leaves file
			// null, and null is returned.
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 按width、height采样读取图片，再等比缩小到最长边不超过maxSize
	 */
	public static Bitmap bitmapFromFile(String filePath, int width, int height, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		// Example: a 4000x3000 image with width 1000 and height 700 doubles to 2 (2000x1500) and
		// then 4 (1000x750), and stops because 500 < 1000. With maxSize 800, the sampled 1000x750
		// image is then scaled by 0.8 to 800x600.
		int sampleSize = 1;
		// 采样后仍不小于要求的宽高
		while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap sampled = FengdouImageTools.getBitmapByPath(filePath, opts);
		Bitmap result = zoomOutToFit(sampled, maxSize, maxSize);
		// zoomOutToFit returns the same object when no scaling was needed, so the sampled bitmap
		// is only recycled when a new one replaced it.
		if (result != sampled) {
			sampled.recycle();
		}
		return result;
	}

	/**
	 * 等比缩放的缩略图，最长边按width、height为准
	 */
	public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
		return FengdouImageTools.loadImgThumbnail(filePath, width, height);
	}

	/**
	 * 缩放到指定宽高的缩略图
	 */
	public static Bitmap loadImgThumbnailDesignation(String filePath, int width, int height) {
		return FengdouImageTools.loadImgThumbnailDesignation(filePath, width, height);
	}

	/**
	 * file类型的Uri直接取路径，其他Uri返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			// Other schemes, such as content, need getAbsoluteImagePath.
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 通过媒体库查询content类型Uri对应的文件路径，查不到时为null
	 */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; getColumnIndexOrThrow throws if the provider has no
				// DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 文件扩展名，不含点；路径为空或没有扩展名时为""
	 */
	public static String getFileFormat(String fileName) {
		return FileUtils.getFileFormat(fileName);
	}

	/**
	 * 图片扩展名返回"photo"，其他为null
	 */
	public static String getContentType(String fileFormat) {
		// Locale.US keeps the lowercasing independent of the device language, so "JPG" matches
		// "jpg".
		String format = fileFormat.toLowerCase(Locale.US);
		if (format.equals("jpg") || format.equals("jpeg") || format.equals("png") || format.equals("gif")
				|| format.equals("bmp")) {
			return "photo";
		}
		return null;
	}

	/**
	 * 以当前时间生成的临时文件名（不含扩展名）
	 */
	public static String getTempFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	public static Bitmap byteToBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 等比缩放图片，使其刚好放进width*height（可放大）
	 */
	public static Bitmap ResizeBitmap(Bitmap bitmap, int width, int height) {
		// Example: 2000x1000 into 800x800 takes min(0.4, 0.8) = 0.4, giving 800x400; a 100x50
		// image would be enlarged by 8 to the same size.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 超出width*height时等比缩小，否则原样返回
	 */
	private static Bitmap zoomOutToFit(Bitmap bitmap, int width, int height) {
		// Both limits are inclusive, so a bitmap exactly the box size comes back as the same
		// object.
		if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
			return bitmap;
		}
		return ResizeBitmap(bitmap, width, height);
	}
}
