// Stand-in for the app's backend, written from the app's callers: one request, with its JSON body
// (SigmaQuery posts a JSON object) or its multipart parts (AQuery's file uploads).
package com.lorvidor.crazybean.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	/** The rest of the path after a route that ends in "/" (a download's file id), else null. */
	public final String suffix;
	public final Session session;
	/** The parsed JSON body, or the plain form parts (as strings) of a multipart body. */
	public final Map<String, Object> body;
	/** The file parts of a multipart body by part name (empty otherwise). */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	@SuppressWarnings("unchecked")
	Request(String suffix, Session session, String contentType, InputStream in) throws IOException {
		this.suffix = suffix;
		this.session = session;
		byte[] data = readAll(in);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			body = new HashMap<String, Object>();
			multipart(data, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		} else if (new String(data, "UTF-8").trim().isEmpty()) {
			body = new HashMap<String, Object>();
		} else {
			body = BackendServer.JSON.readValue(data, Map.class);
		}
	}

	/** The first file part, or null. */
	public byte[] file() {
		return files.isEmpty() ? null : files.values().iterator().next();
	}

	private void multipart(byte[] data, String boundary) throws IOException {
		byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		// Each part lies between "--boundary\r\n" and "\r\n--boundary"; the prefix makes the first alike.
		byte[] all = new byte[data.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(data, 0, all, 2, data.length);
		int at = indexOf(all, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
				break;
			}
			start += 2;
			int end = indexOf(all, delimiter, start);
			if (end < 0) {
				break;
			}
			int headerEnd = indexOf(all, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String headers = new String(all, start, headerEnd - start, "UTF-8");
			byte[] content = Arrays.copyOfRange(all, headerEnd + 4, end);
			String name = param(headers, "name");
			if (param(headers, "filename") != null) {
				files.put(name, content);
			} else {
				body.put(name, new String(content, "UTF-8"));
			}
			at = end;
		}
	}

	/** A parameter of the Content-Disposition header, e.g. name="x". */
	private static String param(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition")) {
				for (String item : line.split(";")) {
					String[] kv = item.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(key)) {
						return kv[1].replace("\"", "");
					}
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
