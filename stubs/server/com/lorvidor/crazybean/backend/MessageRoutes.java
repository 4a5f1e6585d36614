// Stand-in for the app's backend, written from the app's callers: the students' messages (an answer
// to a question, a reply to a topic), their unread counts and marking them read.
package com.lorvidor.crazybean.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageRoutes {

	public static final String QUESTION = "question";
	public static final String TOPIC = "topic";

	private BackendServer server;

	public void register(final BackendServer server) {
		this.server = server;
		server.route("/student/message/setMessageRead.json", new Handler() {
			public Object handle(Request request) {
				return markRead(request, "id", request.body.get("messageId"));
			}
		});
		server.route("/student/message/setMessageReadByQuestionId.json", new Handler() {
			public Object handle(Request request) {
				return markRead(request, "businessId", request.body.get("questionId"));
			}
		});
		server.route("/student/message/setMessageReadByTopicId.json", new Handler() {
			public Object handle(Request request) {
				return markRead(request, "businessId", request.body.get("topicId"));
			}
		});
		server.route("/student/message/getQAUnReadCount.json", new Handler() {
			public Object handle(Request request) {
				return unread(request, QUESTION);
			}
		});
		server.route("/student/message/getTopicReplyUnReadCount.json", new Handler() {
			public Object handle(Request request) {
				return unread(request, TOPIC);
			}
		});
	}

	/** A new unread message of the type for the student, about the question or topic businessId. */
	public Map<String, Object> add(String studentId, String type, String businessId) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("id", server.nextId());
		message.put("studentId", studentId);
		message.put("type", type);
		message.put("businessId", businessId);
		message.put("read", false);
		message.put("creationTime", System.currentTimeMillis());
		server.table("messages").add(message);
		return message;
	}

	private Map<String, Object> markRead(Request request, String field, Object value) {
		String studentId = BackendServer.requireStudent(request);
		for (Map<String, Object> message : server.table("messages")) {
			if (studentId.equals(message.get("studentId")) && String.valueOf(value).equals(message.get(field))) {
				message.put("read", true);
			}
		}
		return BackendServer.result(true, null);
	}

	private Map<String, Object> unread(Request request, String type) {
		String studentId = BackendServer.requireStudent(request);
		int count = 0;
		for (Map<String, Object> message : server.table("messages")) {
			if (studentId.equals(message.get("studentId")) && type.equals(message.get("type"))
					&& Boolean.FALSE.equals(message.get("read"))) {
				count++;
			}
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("count", count);
		return result;
	}
}
