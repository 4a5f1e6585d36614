package com.lorvidor.crazybean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lorvidor.crazybean.backend.BackendServer;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared by the tests: the backend replacement listens before the application starts (Robolectric runs
 * a test class's @BeforeClass before it creates the application), the phone has an SD card, and a test
 * waits for AQuery's callbacks on the main looper.
 */
public abstract class AppTestSupport {

	@BeforeClass
	public static void startBackend() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Properties config = new Properties();
		FileInputStream in = new FileInputStream("src/main/assets/config.properties");
		try {
			config.load(in);
		} finally {
			in.close();
		}
		BackendServer.start(URI.create(config.getProperty("serverUri")).getPort());
	}

	/** Follows the host to the next activity the app started, and starts it as the host does. */
	public static Activity nextStartedActivity() throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** The page shown in the main window's page container. */
	public static Fragment currentPage(Activity mainFrame) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragmentActivity) mainFrame).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
