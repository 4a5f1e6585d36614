/*
 * Splash screen that shows the loading layout and waits three seconds on a background thread. It
 * then routes by a stored preference: on the first launch it records a marker and opens the image
 * guide, and otherwise it opens the main frame directly. Either way the splash finishes
 * afterwards.
 */
package com.lorvidor.crazybean.fengdou.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.frame.util.FileUtils;

public class WelcomeLoadingActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.welcome_loading);
		// Started once per splash, so returning to this screen does not start another timer.
		startDelayedJump();
	}


	private void startDelayedJump(){
		new Thread(){
			public void run(){
				try {
					// An interrupt only logs the exception and ends the wait early; routing still
					// goes ahead.
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String first_open = FileUtils.getPreference("_FIRST_OPEN_");
				// A missing or empty value means there was no earlier launch. Saving the marker
				// before starting the guide makes every later launch skip it.
				if(first_open == null || "".equals(first_open)){
					FileUtils.savePreference("_FIRST_OPEN_", "first_opened");
					Intent intent = new Intent();
					intent.setClass(WelcomeLoadingActivity.this, WelcomeFirstActivity.class);
			        startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(WelcomeLoadingActivity.this, MainFrameFragmentActivity.class);
					startActivity(intent);
				}
				WelcomeLoadingActivity.this.finish();
			}
		}.start();
	}
	
	
}
