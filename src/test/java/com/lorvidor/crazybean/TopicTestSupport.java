package com.lorvidor.crazybean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvidor.crazybean.backend.BackendServer;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For the topic circle's tests: other students act through the backend replacement's own endpoints
 * (as their phones would), and the lists are pulled and tapped as a user does.
 */
public abstract class TopicTestSupport extends AppTestSupport {

	public static BackendServer backend() throws Exception {
		return BackendServer.start(0);
	}

	/** A student of the replacement logged in from another phone: the JSESSIONID of its session. */
	public static String phone(String loginId) throws Exception {
		student(loginId, "pwd123", "139" + Math.abs(loginId.hashCode() % 100000000));
		Map<String, Object> login = new HashMap<String, Object>();
		login.put("loginId", loginId);
		login.put("password", "pwd123");
		HttpURLConnection c = send(null, "/api/student/phoneLogin.json", "application/json",
				BackendServer.JSON.writeValueAsBytes(login));
		String cookie = c.getHeaderField("Set-Cookie");
		read(c);
		return cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
	}

	/** Posts the JSON body as the session's student; answers the "models" value. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> post(String session, String path, Object... keyValues) throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		HttpURLConnection c = send(session, path, "application/json", BackendServer.JSON.writeValueAsBytes(body));
		return (Map<String, Object>) BackendServer.JSON.readValue(read(c), Map.class).get("models");
	}

	/** A new topic of the session's student; its id. Topics a few milliseconds apart keep their order. */
	public static String topic(String session, String contents) throws Exception {
		Thread.sleep(5);
		return (String) post(session, "/student/topic/create.json", "contents", contents).get("id");
	}

	public static Map<String, Object> reply(String session, String topicId, String contents) throws Exception {
		Thread.sleep(5);
		return post(session, "/student/topicReply/create.json", "topicId", topicId, "contents", contents);
	}

	/** Uploads a picture for the topic as the app does (multipart); its file id. */
	@SuppressWarnings("unchecked")
	public static String picture(String session, String topicId, byte[] image) throws Exception {
		String boundary = "----topic" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"referenceId\"\r\n\r\n" + topicId
				+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"files\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(image);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection c = send(session, "/common/file/uploadImageForTopic.json",
				"multipart/form-data; boundary=" + boundary, body.toByteArray());
		return (String) ((Map<String, Object>) BackendServer.JSON.readValue(read(c), Map.class).get("models"))
				.get("fileId");
	}

	/** The replacement's row of the topic. */
	public static Map<String, Object> topicRow(String id) throws Exception {
		for (Map<String, Object> topic : new ArrayList<Map<String, Object>>(backend().table("topics"))) {
			if (id.equals(topic.get("id"))) {
				return topic;
			}
		}
		return null;
	}

	/** The data rows a list shows (without the pull-to-refresh header and the adapter's blank last row). */
	public static List<BaseData> rows(Activity activity, int listId) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		List<BaseData> rows = new ArrayList<BaseData>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof BaseData) {
				rows.add((BaseData) list.getItemAtPosition(i));
			}
		}
		return rows;
	}

	/** The row view the list shows for data row index (scrolled to it first). */
	public static View rowView(Activity activity, int listId, int index) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		list.setSelection(index + 1);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Taps data row index of the list. */
	public static void tapRow(Activity activity, int listId, int index) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		View row = rowView(activity, listId, index);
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
			list.scrollListBy(down ? -list.getHeight() / 2 : list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		float x = ptr.getWidth() / 2f;
		float from = down ? 10 : ptr.getHeight() - 10;
		float to = down ? from + 400 : from - 400;
		long t = SystemClock.uptimeMillis();
		touch(ptr, MotionEvent.ACTION_DOWN, t, x, from);
		for (int i = 1; i <= 10; i++) {
			touch(ptr, MotionEvent.ACTION_MOVE, t + i * 10, x, from + (to - from) * i / 10);
		}
		touch(ptr, MotionEvent.ACTION_UP, t + 120, x, to);
		if (!ptr.isRefreshing()) {
			throw new AssertionError("the list did not start refreshing");
		}
		waitFor(() -> !ptr.isRefreshing());
	}

	private static void touch(View view, int action, long time, float x, float y) {
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private static HttpURLConnection send(String session, String path, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend().port + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (session != null) {
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		return c;
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		if (c.getResponseCode() != 200) {
			throw new AssertionError(c.getURL() + " answered " + c.getResponseCode());
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
