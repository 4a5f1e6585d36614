// Stand-in for the app's backend, written from the app's callers: the master data (grades, subjects,
// provinces, cities) read from master.json in the data folder, and the help page from help.html.
package com.lorvidor.crazybean.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MasterRoutes implements Routes {

	@SuppressWarnings("unchecked")
	public void register(final BackendServer server) throws Exception {
		final Map<String, Object> master = BackendServer.JSON.readValue(new File(server.dataDir, "master.json"), Map.class);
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
		server.route("/api/common/master/cities.json", new Handler() {
			public Object handle(Request request) {
				List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> province : (List<Map<String, Object>>) master.get("provinces")) {
					for (Map<String, Object> city : (List<Map<String, Object>>) province.get("cities")) {
						Map<String, Object> c = new LinkedHashMap<String, Object>(city);
						c.put("provinceId", province.get("value"));
						cities.add(c);
					}
				}
				return cities;
			}
		});
		server.route("/help.html", new Handler() {
			public Object handle(Request request) throws Exception {
				InputStream in = new FileInputStream(help);
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					return Reply.bytes(out.toByteArray(), "text/html;charset=UTF-8");
				} finally {
					in.close();
				}
			}
		});
	}

	private static List<Object> reversed(List<Object> list) {
		List<Object> r = new ArrayList<Object>(list);
		Collections.reverse(r);
		return r;
	}
}
