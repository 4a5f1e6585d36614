// Stand-in for the app's backend, written from the app's callers: an answer that is not wrapped
// in {"models": ...} (a bare JSON value, bytes, or another status).
package com.lorvidor.crazybean.backend;

import java.io.IOException;

public class Reply {
	public final int status;
	public final String contentType;
	public final byte[] body;

	public Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** 200 with the value as JSON at the top level (a bare array or object). */
	public static Reply raw(Object json) throws IOException {
		return status(200, json);
	}

	/** The status with the value as JSON (no body when null). */
	public static Reply status(int status, Object json) throws IOException {
		byte[] body = json == null ? new byte[0] : BackendServer.JSON.writeValueAsBytes(json);
		return new Reply(status, "application/json;charset=UTF-8", body);
	}

	public static Reply bytes(byte[] data, String contentType) {
		return new Reply(200, contentType, data);
	}
}
