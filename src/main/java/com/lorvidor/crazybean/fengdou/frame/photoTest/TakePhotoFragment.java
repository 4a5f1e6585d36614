package com.lorvidor.crazybean.fengdou.frame.photoTest;

import android.support.v4.app.Fragment;

/**
 * 拍照页面
 */
public class TakePhotoFragment extends Fragment {

	/**
	 * 相机拍照保存的文件路径，由PhotoDialogFragment在启动相机前记下
	 */
	public static String newPath;
}
