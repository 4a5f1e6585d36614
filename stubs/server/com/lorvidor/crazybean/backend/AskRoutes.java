// Stand-in for the app's backend, written from the app's callers: asking a question (AskQuestionFragment).
// The question is a draft until askComplete hands it to the teachers (the "questions" table); its
// uploads (referenceId = the question) become its picture and voice.
package com.lorvidor.crazybean.backend;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AskRoutes implements Routes {

	private BackendServer server;
	private Map<String, Object> master;

	@SuppressWarnings("unchecked")
	public void register(final BackendServer server) throws Exception {
		this.server = server;
		master = BackendServer.JSON.readValue(new File(server.dataDir, "master.json"), Map.class);
		server.route("/student/question/ask.json", new Handler() {
			public Object handle(Request request) {
				return ask(request);
			}
		});
		server.route("/student/question/uploadImageForQuestion.json", new Handler() {
			public Object handle(Request request) {
				return upload(request, "thumbnailImageId");
			}
		});
		server.route("/student/question/uploadAudioForQuestion.json", new Handler() {
			public Object handle(Request request) {
				return upload(request, "audioId");
			}
		});
		server.route("/student/question/askComplete.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = server.students.current(request);
				Map<String, Object> question = draft(request, request.body.get("questionId"));
				server.table("questionDrafts").remove(question);
				server.table("questions").add(question);
				// 提问不扣疯豆（代码中没有价格），返回当前余额
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("isSuccess", true);
				result.put("message", String.valueOf(student.get("balanceCoin")));
				return result;
			}
		});
	}

	/** A new unanswered question of the logged-in student, with the fields of StudentQuestionDTO. */
	private Map<String, Object> ask(Request request) {
		Map<String, Object> student = server.students.current(request);
		Map<String, Object> question = new LinkedHashMap<String, Object>();
		question.put("id", server.nextId());
		question.put("studentId", student.get("id"));
		question.put("studentName", student.get("name"));
		question.put("studentNameNick", student.get("nameNick"));
		question.put("studentSex", student.get("sex"));
		question.put("studentThumbnailImageId", student.get("thumbnailImagesId"));
		question.put("caption", request.body.get("caption"));
		question.put("contents", request.body.get("contents"));
		question.put("gradeName", text("grades", request.body.get("gradeId")));
		question.put("subjectName", text("subjects", request.body.get("subjectId")));
		question.put("answerType", request.body.get("answerType"));
		question.put("status", "waitingForDelivery");
		question.put("creationTime", System.currentTimeMillis());
		question.put("thumbnailImageId", null);
		question.put("audioId", null);
		server.table("questionDrafts").add(question);
		return question;
	}

	/** Stores the uploaded file as the draft's picture or voice. Answers {"fileId": id}. */
	private Map<String, Object> upload(Request request, String field) {
		Map<String, Object> question = draft(request, request.body.get("referenceId"));
		byte[] data = request.file();
		if (data == null) {
			throw new Refused("没有上传文件");
		}
		String fileId = server.files.put(data);
		question.put(field, fileId);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("fileId", fileId);
		return result;
	}

	/** The logged-in student's question being asked, by id. */
	private Map<String, Object> draft(Request request, Object id) {
		String studentId = BackendServer.requireStudent(request);
		synchronized (server.table("questionDrafts")) {
			for (Map<String, Object> question : server.table("questionDrafts")) {
				if (question.get("id").equals(String.valueOf(id)) && studentId.equals(question.get("studentId"))) {
					return question;
				}
			}
		}
		throw new Refused("问题不存在");
	}

	/** The text of a grade or subject of master.json by its value. */
	@SuppressWarnings("unchecked")
	private String text(String list, Object value) {
		for (Map<String, Object> item : (List<Map<String, Object>>) master.get(list)) {
			if (item.get("value").equals(String.valueOf(value))) {
				return (String) item.get("text");
			}
		}
		return null;
	}
}
