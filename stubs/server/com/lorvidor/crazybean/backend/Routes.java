// Stand-in for the app's backend, written from the app's callers: a class of endpoints that
// registers its paths on the server (listed in BackendServer.registerAll).
package com.lorvidor.crazybean.backend;

public interface Routes {
	void register(BackendServer server) throws Exception;
}
