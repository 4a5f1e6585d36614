package com.lorvidor.crazybean.fengdou.frame;

import com.lorvidor.crazybean.frame.base.BaseData;

/**
 * An action bar button: its image, the name of the fragment method called on a click, and its
 * size in dp (0 keeps the size of the layout).
 */
public class ActionBarButtonConfigDTO extends BaseData {

	private static final long serialVersionUID = 2009951776492342013L;

	private int imageResId;

	private String clickCallBack;

	private int imageWidth;

	private int imageHeight;

	/**
	 * @return imageResId
	 */
	public int getImageResId() {
		return imageResId;
	}

	/**
	 * @param imageResId
	 *            要设置的 imageResId
	 */
	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	/**
	 * @return clickCallBack
	 */
	public String getClickCallBack() {
		return clickCallBack;
	}

	/**
	 * @param clickCallBack
	 *            要设置的 clickCallBack
	 */
	public void setClickCallBack(String clickCallBack) {
		this.clickCallBack = clickCallBack;
	}

	/**
	 * @return imageWidth
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * @param imageWidth
	 *            要设置的 imageWidth
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	/**
	 * @return imageHeight
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * @param imageHeight
	 *            要设置的 imageHeight
	 */
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
}
