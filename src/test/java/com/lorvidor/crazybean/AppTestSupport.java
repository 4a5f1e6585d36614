package com.lorvidor.crazybean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;

import com.lorvidor.crazybean.backend.BackendServer;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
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

	/** Each test is a new start of the app's process, whose statics start empty, on a phone with an SD card. */
	@Before
	public void newProcess() {
		MainApplication.loginStudent = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

	/** The main window, started as the app starts it after the welcome pages. */
	public static MainFrameFragmentActivity mainWindow() {
		return Robolectric.buildActivity(MainFrameFragmentActivity.class).setup().get();
	}

	/** Clicks a view of the window and lets the main looper run. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps an EditText of the window and types into it. */
	public static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		// Robolectric answers getCurrentFocus() only with what the host was told
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** A student the backend replacement knows. */
	public static void student(String loginId, String password, String mobilePhone) throws Exception {
		if (BackendServer.start(0).students.find(loginId) == null) {
			BackendServer.start(0).students.create(loginId, password, mobilePhone);
		}
	}

	/**
	 * Logs in as a user does: the my-space tab (which needs a login) shows the reminder, its button the
	 * login page; name and password typed, the login button pressed; waits for the my-space page.
	 */
	public static void login(MainFrameFragmentActivity main, String loginId, String password) throws Exception {
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.btnLand);
		type(main, R.id.edit_login_name, loginId);
		type(main, R.id.edit_login_pwd, password);
		click(main, R.id.btn_login);
		waitFor(() -> currentPage(main) instanceof MySpaceFragment);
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
