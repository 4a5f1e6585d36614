// Stand-in for the app's backend, written from the app's callers: one route's code.
package com.lorvidor.crazybean.backend;

public interface Handler {
	/** Returns the "models" value (sent as 200 {"models": ...}), or a Reply sent as it is. */
	Object handle(Request request) throws Exception;
}
