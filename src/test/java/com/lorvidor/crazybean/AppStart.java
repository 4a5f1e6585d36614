/*
 * Starts the app the way the launcher does, follows each activity it opens, and saves a 480 x 800
 * PNG of every screen it reaches under target/start. When the second activity is the welcome
 * activity, the run also photographs each pager page, then presses its go button and follows the
 * activity that opens next. show lets the main looper run, lays out and draws the window, numbers
 * the file and prints the activity with its current fragment.
 */
package com.lorvidor.crazybean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorvidor.crazybean.fengdou.frame.WelcomeFirstActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): with the backend replacement listening, launches the launcher activity
 * as the host does, goes through the splash and the welcome pages, and saves a picture of each
 * screen it reaches under target/start/. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

	/**
	 * Numbers the pictures; it is raised before use, so the first is 01-<Activity>.png and the
	 * third 03-<Activity>.png.
	 */
	private int shot = 0;

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent's component names the class to build; asSubclass throws if that class
		// is not an Activity.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		show(activity);
		// Waits up to ten seconds for the splash to start the next activity.
		activity = nextStartedActivity();
		show(activity);
		if (activity instanceof WelcomeFirstActivity) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
			// Page 0 was drawn just above, so the loop starts at 1; a three-page adapter adds
			// pictures for pages 1 and 2.
			for (int page = 1; page < pager.getAdapter().getCount(); page++) {
				// Without smooth scrolling, the page is current at once for the next picture.
				pager.setCurrentItem(page, false);
				show(activity);
			}
			activity.findViewById(R.id.buttonGo).performClick();
			activity = nextStartedActivity();
		}
		Thread.sleep(2000);
		show(activity);
	}

	private void show(Activity activity) throws Exception {
		// Posted work runs first, so the picture shows the settled screen and the current
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		String page = "";
		if (activity instanceof FragmentActivity) {
			Fragment fragment = currentPage(activity);
			page = fragment == null ? "" : " / " + fragment.getClass().getSimpleName();
		}
		View root = activity.getWindow().getDecorView();
		// The window is measured and laid out at the bitmap's own size so that draw fills exactly
		// 480 x 800.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("START " + activity.getClass().getSimpleName() + page + " -> " + file);
	}
}
