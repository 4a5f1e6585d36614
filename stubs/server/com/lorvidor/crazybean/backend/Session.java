// Stand-in for the app's backend, written from the app's callers: a session kept by the JSESSIONID cookie.
package com.lorvidor.crazybean.backend;

public class Session {
	public final String id;
	/** The logged-in student's id, or null. */
	public volatile String studentId;

	Session(String id) {
		this.id = id;
	}
}
