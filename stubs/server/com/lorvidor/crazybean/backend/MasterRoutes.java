// Stand-in for the app's backend, written from the app's callers: the master data (grades, subjects,
// provinces, cities) read from master.json in the data folder, and the help page from help.html.
package com.lorvidor.crazybean.backend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MasterRoutes {

	private Map<String, Object> master;

	@SuppressWarnings("unchecked")
	public void register(final BackendServer server) throws Exception {
		master = BackendServer.JSON.readValue(new File(server.dataDir, "master.json"), Map.class);
		final File help = new File(server.dataDir, "help.html");

		// MainApplication stores the grades and subjects it gets in reverse, so they go out last first
		// and the app's lists come out in the file's order (grades: 三年级以下 .. 高三).
		server.route("/api/common/master/grades.json", new Handler() {
			public Object handle(Request request) {
				return reversed((List<Object>) master.get("grades"));
			}
		});
		server.route("/api/common/master/subjects.json", new Handler() {
			public Object handle(Request request) {
				return reversed((List<Object>) master.get("subjects"));
			}
		});
		server.route("/api/common/master/provinces.json", new Handler() {
			public Object handle(Request request) {
				return master.get("provinces");
			}
		});
		server.route("/help.html", new Handler() {
			public Object handle(Request request) throws Exception {
				return Reply.bytes(Files.readAllBytes(help.toPath()), "text/html;charset=UTF-8");
			}
		});
	}

	/** The text of a grade or subject ("grades", "subjects") by its value; null when unknown. */
	@SuppressWarnings("unchecked")
	public String text(String list, Object value) {
		for (Map<String, Object> item : (List<Map<String, Object>>) master.get(list)) {
			if (String.valueOf(value).equals(item.get("value"))) {
				return (String) item.get("text");
			}
		}
		return null;
	}

	private static List<Object> reversed(List<Object> list) {
		List<Object> r = new ArrayList<Object>(list);
		Collections.reverse(r);
		return r;
	}
}
