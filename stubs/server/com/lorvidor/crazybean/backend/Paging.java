// Stand-in for the app's backend, written from the app's callers: the list paging that
// SigmaQuery.constructJsonFromMapForController asks for (pageSize, sort, filter), and its dates.
package com.lorvidor.crazybean.backend;

import com.lorvidor.crazybean.fengdou.util.GmtDateFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Paging {

	/**
	 * The rows that pass the body's filters, sorted by its sort, at most pageSize of them. A filter
	 * on latestTopTime keeps rows whose timeField is newer than its value, oldestBottomTime older;
	 * any other filter compares the row's field for equality; an empty value does not narrow.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> body,
			String timeField) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		synchronized (rows) {
			out.addAll(rows);
		}
		Map<String, Object> filter = (Map<String, Object>) body.get("filter");
		if (filter != null && filter.get("filters") != null) {
			for (Map<String, Object> f : (List<Map<String, Object>>) filter.get("filters")) {
				String field = (String) f.get("field");
				Object value = f.get("value");
				if (value == null || "".equals(value)) {
					continue;
				}
				for (int i = out.size() - 1; i >= 0; i--) {
					Object v = out.get(i).get("latestTopTime".equals(field) || "oldestBottomTime".equals(field)
							? timeField : field);
					boolean keep;
					if ("latestTopTime".equals(field)) {
						keep = v != null && millis(v) > millis(value);
					} else if ("oldestBottomTime".equals(field)) {
						keep = v != null && millis(v) < millis(value);
					} else {
						keep = v != null && compare(v, value) == 0;
					}
					if (!keep) {
						out.remove(i);
					}
				}
			}
		}
		final List<Map<String, Object>> sort = (List<Map<String, Object>>) body.get("sort");
		if (sort != null && !sort.isEmpty()) {
			Collections.sort(out, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					for (Map<String, Object> s : sort) {
						int c = Paging.compare(a.get(s.get("field")), b.get(s.get("field")));
						if (c != 0) {
							return "desc".equals(s.get("dir")) ? -c : c;
						}
					}
					return 0;
				}
			});
		}
		Object size = body.get("pageSize");
		if (size instanceof Number && out.size() > ((Number) size).intValue()) {
			out = new ArrayList<Map<String, Object>>(out.subList(0, ((Number) size).intValue()));
		}
		return out;
	}

	/** A date of a request as epoch millis: a number, or text in the app's GmtDateFormat pattern. */
	public static long millis(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String s = String.valueOf(value).trim();
		try {
			return new GmtDateFormat().parse(s).getTime();
		} catch (ParseException e) {
			return Long.parseLong(s);
		}
	}

	/** Numbers by value, anything else by its text; null before all. */
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
