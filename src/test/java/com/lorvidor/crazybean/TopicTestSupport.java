package com.lorvidor.crazybean;

import com.lorvidor.crazybean.backend.BackendServer;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * For the topic circle's tests: other students act through the backend replacement's own endpoints
 * (as their phones would).
 */
public abstract class TopicTestSupport extends AppTestSupport {

	/** A student of the replacement logged in from another phone: the JSESSIONID of its session. */
	public static String phone(String loginId) throws Exception {
		// Same login id, same phone number. Taking the remainder before Math.abs keeps it within
		// 0..99999999 even for Integer.MIN_VALUE. There is no zero padding, so a remainder of 42
		// gives "13942".
		student(loginId, "pwd123", "139" + Math.abs(loginId.hashCode() % 100000000));
		Map<String, Object> login = new HashMap<String, Object>();
		login.put("loginId", loginId);
		login.put("password", "pwd123");
		HttpURLConnection c = send(null, "/api/student/phoneLogin.json", "application/json",
				BackendServer.JSON.writeValueAsBytes(login));
		String cookie = c.getHeaderField("Set-Cookie");
		read(c);
		// Expects the header as "JSESSIONID=<id>; Path=/". The id is what lies between the '=' and
		// the first ';'.
		return cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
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
		// The CRLF before the closing delimiter belongs to the delimiter, not to the image, so the
		// image bytes arrive unchanged.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection c = send(session, "/common/file/uploadImageForTopic.json",
				"multipart/form-data; boundary=" + boundary, body.toByteArray());
		// Route results come wrapped as {"models": ...}, so the file id is read from inside that
		// map.
		return (String) ((Map<String, Object>) BackendServer.JSON.readValue(read(c), Map.class).get("models"))
				.get("fileId");
	}

	/** The replacement's row of the topic. */
	public static Map<String, Object> topicRow(String id) throws Exception {
		return backend().find("topics", "id", id);
	}
}
