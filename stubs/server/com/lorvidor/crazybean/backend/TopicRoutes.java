// Stand-in for the app's backend, written from the app's callers: the topic circle (the feed with the
// pinned topics read from topics.json in the data folder, posting a topic and its picture, my topics)
// and the replies to a topic.
package com.lorvidor.crazybean.backend;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopicRoutes {

	private BackendServer server;

	@SuppressWarnings("unchecked")
	public void register(final BackendServer server) throws Exception {
		this.server = server;
		// 置顶帖：疯豆APP自己发的帖子，没有作者
		for (Map<String, Object> pinned : (List<Map<String, Object>>) BackendServer.JSON
				.readValue(new File(server.dataDir, "topics.json"), List.class)) {
			Map<String, Object> topic = new LinkedHashMap<String, Object>(pinned);
			topic.put("id", server.nextId());
			topic.put("time", Paging.millis(pinned.get("time")));
			topic.put("lastReplayTime", Paging.millis(pinned.get("time")));
			topic.put("replyCount", 0);
			topic.put("isTop", true);
			server.table("topics").add(topic);
		}

		server.route("/student/topic/list.json", new Handler() {
			@SuppressWarnings("unchecked")
			public Object handle(Request request) {
				// 置顶帖排在最前
				List<Object> sort = new ArrayList<Object>();
				Map<String, Object> pinnedFirst = new LinkedHashMap<String, Object>();
				pinnedFirst.put("field", "isTop");
				pinnedFirst.put("dir", "desc");
				sort.add(pinnedFirst);
				if (request.body.get("sort") != null) {
					sort.addAll((List<Object>) request.body.get("sort"));
				}
				request.body.put("sort", sort);
				return views(Paging.page(server.table("topics"), request.body, "lastReplayTime"));
			}
		});
		server.route("/student/topic/topList.json", new Handler() {
			public Object handle(Request request) {
				List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> topic : all("topics")) {
					if (Boolean.TRUE.equals(topic.get("isTop"))) {
						top.add(topic);
					}
				}
				return views(Paging.page(top, request.body, "lastReplayTime"));
			}
		});
		// 第一页按studentId过滤，之后按editorId：两者都是作者
		server.route("/student/topic/myList.json", new Handler() {
			@SuppressWarnings("unchecked")
			public Object handle(Request request) {
				BackendServer.requireStudent(request);
				Map<String, Object> filter = (Map<String, Object>) request.body.get("filter");
				if (filter != null && filter.get("filters") != null) {
					for (Map<String, Object> f : (List<Map<String, Object>>) filter.get("filters")) {
						if ("studentId".equals(f.get("field"))) {
							f.put("field", "editorId");
						}
					}
				}
				return views(Paging.page(server.table("topics"), request.body, "lastReplayTime"));
			}
		});
		server.route("/student/topic/detail.json", new Handler() {
			public Object handle(Request request) {
				return view(topic(request.body.get("topicId")));
			}
		});
		server.route("/student/topic/create.json", new Handler() {
			public Object handle(Request request) {
				String studentId = BackendServer.requireStudent(request);
				long now = System.currentTimeMillis();
				Map<String, Object> topic = new LinkedHashMap<String, Object>();
				topic.put("id", server.nextId());
				topic.put("editorId", studentId);
				topic.put("contents", request.body.get("contents"));
				topic.put("replyCount", 0);
				topic.put("time", now);
				topic.put("lastReplayTime", now);
				topic.put("isTop", false);
				server.table("topics").add(topic);
				return view(topic);
			}
		});
		// 帖子图片：上传的文件成为referenceId所指帖子的图片
		server.route("/common/file/uploadImageForTopic.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> topic = topic(request.body.get("referenceId"));
				Map<String, Object> result = FileRoutes.upload(server, request);
				topic.put("topicthumbnailImageId", result.get("fileId"));
				return result;
			}
		});

		server.route("/student/topicReply/list.json", new Handler() {
			public Object handle(Request request) {
				return views(Paging.page(server.table("topicReplies"), request.body, "time"));
			}
		});
		server.route("/student/topicReply/create.json", new Handler() {
			public Object handle(Request request) {
				return reply(request);
			}
		});
	}

	/** A new reply on the next floor; the topic's reply count and last reply time follow it. */
	private Map<String, Object> reply(Request request) {
		String studentId = BackendServer.requireStudent(request);
		Map<String, Object> topic = topic(request.body.get("topicId"));
		List<Map<String, Object>> replies = server.table("topicReplies");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		synchronized (replies) {
			int floor = 1;
			for (Map<String, Object> r : replies) {
				if (topic.get("id").equals(r.get("topicId"))) {
					floor++;
				}
			}
			long now = System.currentTimeMillis();
			reply.put("topicReplyId", server.nextId());
			reply.put("topicId", topic.get("id"));
			// 回复的楼层（点了某楼时）
			reply.put("replyToId", request.body.get("topicReplyId"));
			reply.put("editorId", studentId);
			reply.put("contents", request.body.get("contents"));
			reply.put("floor", floor);
			reply.put("time", now);
			replies.add(reply);
			topic.put("replyCount", floor);
			topic.put("lastReplayTime", now);
			reply.put("replyCount", floor);
		}
		Object author = topic.get("editorId");
		if (author != null && !studentId.equals(author)) {
			server.messages.add((String) author, MessageRoutes.TOPIC, (String) topic.get("id"));
		}
		return view(reply);
	}

	private Map<String, Object> topic(Object id) {
		Map<String, Object> topic = server.find("topics", "id", id);
		if (topic == null) {
			throw new Refused("帖子不存在");
		}
		return topic;
	}

	private List<Map<String, Object>> all(String table) {
		List<Map<String, Object>> rows = server.table(table);
		synchronized (rows) {
			return new ArrayList<Map<String, Object>>(rows);
		}
	}

	/** A topic or reply as the app reads it: with its author's nickname, sex and avatar. */
	private Map<String, Object> view(Map<String, Object> row) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(row);
		Map<String, Object> editor = row.get("editorId") == null ? null : server.students.byId((String) row.get("editorId"));
		if (editor != null) {
			out.put("editorName", editor.get("nameNick"));
			out.put("editorSex", editor.get("sex"));
			out.put("editorAvatarId", editor.get("thumbnailImagesId"));
		}
		return out;
	}

	private List<Map<String, Object>> views(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			out.add(view(row));
		}
		return out;
	}
}
