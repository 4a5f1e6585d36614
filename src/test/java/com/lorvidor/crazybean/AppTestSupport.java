package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvidor.crazybean.backend.BackendServer;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the tests: the backend replacement listens before the application starts (Robolectric runs
 * a test class's @BeforeClass before it creates the application), the phone has an SD card, and a test
 * waits for AQuery's callbacks on the main looper. A test acts as the user (tabs, fields, list rows and
 * pulls) or as another phone (requests to the replacement).
 */
public abstract class AppTestSupport {

	@BeforeClass
	public static void startBackend() throws Exception {
		// The card is mounted before the application is created, because the app's start may look
		// for it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Properties config = new Properties();
		FileInputStream in = new FileInputStream("src/main/assets/config.properties");
		try {
			config.load(in);
		} finally {
			in.close();
		}
		// The port comes from the app's own serverUri, so the app's requests reach the replacement
		// without a changed configuration.
		BackendServer.start(URI.create(config.getProperty("serverUri")).getPort());
	}

	/** Each test is a new start of the app's process, whose statics start empty, on a phone with an SD card. */
	@Before
	public void newProcess() {
		// Without this, a login from an earlier test in the same class would carry over.
		MainApplication.loginStudent = null;
		// Robolectric resets shadow state between tests, so the card is mounted again for each
		// one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The backend replacement of the test class's sandbox. */
	public static BackendServer backend() throws Exception {
		return BackendServer.start(0);
	}

	/** Waits for the next activity the app starts; its intent. */
	public static Intent nextStartedIntent() throws Exception {
		Intent[] next = new Intent[1];
		// A one-element array, because a lambda cannot assign a local variable.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Follows the host to the next activity the app started, and starts it as the host does. */
	public static Activity nextStartedActivity() throws Exception {
		Intent next = nextStartedIntent();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and visible, as the host would.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The page shown in the main window's page container. */
	public static Fragment currentPage(Activity mainFrame) {
		// Pending fragment transactions are committed first, otherwise the lookup can find the
		// previous page.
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

	/** The user picks a tab of the main window. */
	public static void chooseTab(MainFrameFragmentActivity main, int index) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text a tab of the main window shows. */
	public static String tabLabel(MainFrameFragmentActivity main, int index) {
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		return ((TextView) tabs.getTabWidget().getChildTabViewAt(index)).getText().toString();
	}

	/** A student the backend replacement knows. */
	public static void student(String loginId, String password, String mobilePhone) throws Exception {
		// Creates the student only when missing, so tests that share a class's backend can call
		// this again.
		if (backend().students.find(loginId) == null) {
			backend().students.create(loginId, password, mobilePhone);
		}
	}

	/**
	 * Logs in as a user does: the my-space tab (which needs a login) shows the reminder, its button the
	 * login page; name and password typed, the login button pressed; waits for the my-space page.
	 */
	public static void login(MainFrameFragmentActivity main, String loginId, String password) throws Exception {
		openLoginPage(main);
		signIn(main, loginId, password);
		waitFor(() -> currentPage(main) instanceof MySpaceFragment);
	}

	/** The my-space tab needs a login: its reminder's button opens the login page. */
	public static void openLoginPage(MainFrameFragmentActivity main) {
		// Tab 0 comes first, so the click on tab 4 is a real switch. A tab host ignores a click on
		// the tab that is already current.
		chooseTab(main, 0);
		chooseTab(main, 4);
		click(main, R.id.btnLand);
	}

	/** On the login page: name and password typed, the login button pressed. */
	public static void signIn(Activity main, String loginId, String password) {
		type(main, R.id.edit_login_name, loginId);
		type(main, R.id.edit_login_pwd, password);
		click(main, R.id.btn_login);
	}

	/** The text a TextView of the window shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of the replacement's table whose field has the value. */
	public static List<Map<String, Object>> rowsWhere(String table, String field, Object value) throws Exception {
		List<Map<String, Object>> rows = backend().table(table);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		// The table is walked under its own lock, since the replacement's request threads can
		// change it meanwhile.
		synchronized (rows) {
			for (Map<String, Object> row : rows) {
				// value must not be null. Rows without the field never match.
				if (value.equals(row.get(field))) {
					found.add(row);
				}
			}
		}
		return found;
	}

	/** The data rows a pull-to-refresh list shows (without its pull header, footer and the adapter's blank row). */
	public static List<BaseData> rows(Activity activity, int listId) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		List<BaseData> rows = new ArrayList<BaseData>();
		for (int i = 0; i < list.getCount(); i++) {
			// Header, footer and the adapter's blank row are not BaseData, so they are skipped.
			if (list.getItemAtPosition(i) instanceof BaseData) {
				rows.add((BaseData) list.getItemAtPosition(i));
			}
		}
		return rows;
	}

	/** The row view the list shows for data row index (scrolled to it first). */
	public static View rowView(Activity activity, int listId, int index) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		// Position 0 is the pull header, so data row 0 is list position 1.
		list.setSelection(index + 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Children are counted from the first visible position. For example, row 5 (position 6)
		// with position 4 first visible is child 2.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Taps data row index of the list (the list's first row is its pull header). */
	public static void tapRow(Activity activity, int listId, int index) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		View row = rowView(activity, listId, index);
		// The click carries the row's list position and id, as a real tap would.
		list.performItemClick(row, index + 1, list.getItemIdAtPosition(index + 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drags the list down from its top (newer) or up from its end (older) and lets go, then waits for
	 * the refresh to end.
	 */
	public static void pull(Activity activity, int listId, boolean down) throws Exception {
		final PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(listId);
		ListView list = ptr.getRefreshableView();
		// 先把列表滑到头（或底）
		while (list.canScrollList(down ? -1 : 1)) {
			// Half a height per step, idling in between so the list has moved before the next
			// check.
			list.scrollListBy(down ? -list.getHeight() / 2 : list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		float x = ptr.getWidth() / 2f;
		// The drag starts 10 px inside the edge it pulls from.
		float from = down ? 10 : ptr.getHeight() - 10;
		// A 400 px drag is far enough to release into a refresh.
		float to = down ? from + 400 : from - 400;
		long t = SystemClock.uptimeMillis();
		touch(ptr, MotionEvent.ACTION_DOWN, t, x, from);
		// Ten moves 10 ms apart, each a tenth of the way. For a pull down, move 5 is at from +
		// 200.
		for (int i = 1; i <= 10; i++) {
			touch(ptr, MotionEvent.ACTION_MOVE, t + i * 10, x, from + (to - from) * i / 10);
		}
		// The release comes at t + 120, after the last move at t + 100.
		touch(ptr, MotionEvent.ACTION_UP, t + 120, x, to);
		// Fails at once if letting go did not refresh, instead of waiting on a list that never
		// refreshes.
		if (!ptr.isRefreshing()) {
			throw new AssertionError("the list did not start refreshing");
		}
		waitFor(() -> !ptr.isRefreshing());
	}

	private static void touch(View view, int action, long time, float x, float y) {
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(e);
		// The event goes back to the platform's pool once dispatched.
		e.recycle();
	}

	/**
	 * The phone's media store, as far as the platform asks it when an app hands the camera a file to
	 * write (it scans the file in); it answers the file's own Uri.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is the scanned file's path; the answer is that file's own Uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the empty photo and chooses the album (0) or the camera (1); the request started. */
	public static Intent choosePhoto(Activity main, int blank, int item) {
		if (item == 1) {
			// Registered only for the camera, which is the only choice that needs the media store.
			Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		}
		click(main, blank);
		// Item 0 of the dialog is the album, item 1 the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		// The request the page started for a result. A test answers it with receiveResult.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** Chooses a text file in the album; the page says to choose a picture. */
	public static void refuseTextFile(Activity main, int blank) throws Exception {
		File notes = new File(Config.imageCachePath, "notes.txt");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), "笔记".getBytes("UTF-8"));
		shadowOf(main).receiveResult(choosePhoto(main, blank, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		assertEquals("请选择图片文件", ShadowToast.getTextOfLatestToast());
	}

	/** A white picture of the size, saved as PNG. */
	public static File png(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Posts the JSON body as another phone does, in the session (null: a new one); answers the "models" value. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> post(String session, String path, Object... keyValues) throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		// Arguments alternate key and value. An odd count throws on the missing last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		HttpURLConnection c = send(session, path, "application/json", BackendServer.JSON.writeValueAsBytes(body));
		// Only the "models" value of the JSON answer is returned; any other field is dropped.
		return (Map<String, Object>) BackendServer.JSON.readValue(read(c), Map.class).get("models");
	}

	/** Posts the body to the app's server (the replacement), in the session or a new one. */
	public static HttpURLConnection send(String session, String path, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Config.serverUri + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (session != null) {
			// The session travels as the JSESSIONID cookie. Without it the replacement starts a
			// new session.
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		return c;
	}

	/** The answer's body, which must come with 200. */
	public static byte[] read(HttpURLConnection c) throws Exception {
		// Any status other than 200 fails the test, with the URL and the status.
		if (c.getResponseCode() != 200) {
			throw new AssertionError(c.getURL() + " answered " + c.getResponseCode());
		}
		InputStream in = c.getInputStream();
		byte[] body = in.readAllBytes();
		in.close();
		return body;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper runs before each check, so callbacks posted to it have run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// A short pause lets network threads make progress between checks.
			Thread.sleep(20);
		}
	}
}
