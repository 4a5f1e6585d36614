// Stand-in for the app's backend, written from the app's callers: a refused request, answered
// 406 {"errors":[{"message": ...}]} (SigmaFragment.processAjaxCallback shows the message).
package com.lorvidor.crazybean.backend;

public class Refused extends RuntimeException {
	public Refused(String message) {
		super(message);
	}
}
