/*
 * Shows a settings screen built from the preference XML resource myspace_set_up_proference, with
 * the window pixel format set to RGBA_8888 before the preferences are added.
 */
package com.lorvidor.crazybean.fengdou.myspace.preference;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lorvidor.crazybean.R;

public class SetUpActivity extends PreferenceActivity{
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将会显示该偏好设置
		getWindow().setFormat(PixelFormat.RGBA_8888);
		addPreferencesFromResource(R.layout.myspace_set_up_proference);
		
	}
}
