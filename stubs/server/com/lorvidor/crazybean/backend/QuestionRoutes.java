// Stand-in for the app's backend, written from the app's callers: the question feed and a student's
// own questions, an answer with its discussions and rating, and the teacher side that posts an answer
// (whiteboard/util/TestUpdateUrl): the answer, its sound, pictures and board JSON, then its completion.
package com.lorvidor.crazybean.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuestionRoutes {

	private static final String ANSWERED = "answered";
	private static final String WAITING = "waitingForDelivery";

	private BackendServer server;

	public void register(final BackendServer server) {
		this.server = server;

		// 问题列表：未登录只看快答
		server.route("/student/question/questionList.json", new Handler() {
			public Object handle(Request request) {
				if (request.session.studentId == null) {
					narrow(request.body, "answerType", "quick");
				}
				return page(request.body);
			}
		});
		server.route("/student/question/myQuestionList.json", new Handler() {
			public Object handle(Request request) {
				narrow(request.body, "studentId", BackendServer.requireStudent(request));
				return page(request.body);
			}
		});
		server.route("/student/question/questionDetail.json", new Handler() {
			public Object handle(Request request) {
				return question(request.body.get("questionId"));
			}
		});
		server.route("/student/question/answerDetail.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> answer = answerOf(request.body.get("questionId"));
				if (answer == null) {
					throw new Refused("该问题还没有解答");
				}
				return answer;
			}
		});
		server.route("/student/question/answerReplys.json", new Handler() {
			public Object handle(Request request) {
				return Paging.page(server.table("discussions"), request.body, "creationTime");
			}
		});
		server.route("/student/answerReply/create.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = server.students.current(request);
				Map<String, Object> answer = answer(request.body.get("answerId"));
				String contents = String.valueOf(request.body.get("contents")).trim();
				if (request.body.get("contents") == null || contents.isEmpty()) {
					throw new Refused("讨论内容不能为空");
				}
				Map<String, Object> discuss = new LinkedHashMap<String, Object>();
				long now = System.currentTimeMillis();
				discuss.put("id", server.nextId());
				discuss.put("answerId", answer.get("id"));
				discuss.put("editorId", student.get("id"));
				discuss.put("editorName", student.get("nameNick"));
				discuss.put("editorSex", student.get("sex"));
				discuss.put("editorAvatarId", student.get("thumbnailImagesId"));
				discuss.put("contents", contents);
				discuss.put("time", now);
				discuss.put("creationTime", now);
				server.table("discussions").add(discuss);
				return discuss;
			}
		});
		server.route("/student/answer/evaluate.json", new Handler() {
			public Object handle(Request request) {
				String studentId = BackendServer.requireStudent(request);
				Map<String, Object> answer = answer(request.body.get("id"));
				if (!studentId.equals(answer.get("studentId"))) {
					throw new Refused("只能评价自己问题的解答");
				}
				if (Boolean.TRUE.equals(answer.get("hasEvaluated"))) {
					throw new Refused("该解答已评价");
				}
				String type = (String) request.body.get("evaluateType");
				String content = (String) request.body.get("evaluateContent");
				// 差评要写 2 到 1024 个字
				if ("poor".equals(type) && (content == null || content.length() < 2 || content.length() > 1024)) {
					throw new Refused("评价内容长度必须在2到1024之间");
				}
				answer.put("hasEvaluated", true);
				answer.put("evaluateType", type);
				answer.put("evaluatePoorReason", "poor".equals(type) ? request.body.get("evaluatePoorReason") : null);
				answer.put("evaluateContent", content);
				answer.put("dateEvaluate", System.currentTimeMillis());
				return answer;
			}
		});

		// 老师端：解答属于一个问题，取问题的解答类型
		server.route("/teacher/answer/answer.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> question = question(request.body.get("questionId"));
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("id", server.nextId());
				answer.put("questionId", question.get("id"));
				answer.put("studentId", question.get("studentId"));
				answer.put("teacherId", request.body.get("teacherId"));
				answer.put("teacherStatus", request.body.get("teacherStatus"));
				answer.put("answerType", question.get("answerType"));
				answer.put("contents", request.body.get("contents"));
				answer.put("jsonFileContent", null);
				answer.put("creationTime", System.currentTimeMillis());
				answer.put("thumbnailImageIds", new ArrayList<String>());
				answer.put("audioId", null);
				answer.put("hasEvaluated", false);
				server.table("answers").add(answer);
				return answer;
			}
		});
		server.route("/teacher/answer/uploadImageForAnswer.json", new Handler() {
			@SuppressWarnings("unchecked")
			public Object handle(Request request) {
				Map<String, Object> answer = answer(request.body.get("referenceId"));
				Map<String, Object> result = FileRoutes.upload(server, request);
				((List<Object>) answer.get("thumbnailImageIds")).add(result.get("fileId"));
				return result;
			}
		});
		server.route("/teacher/answer/uploadAudioForAnswer.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> answer = answer(request.body.get("referenceId"));
				Map<String, Object> result = FileRoutes.upload(server, request);
				answer.put("audioId", result.get("fileId"));
				return result;
			}
		});
		server.route("/teacher/answer/uploadJsonForAnswer.json", new Handler() {
			public Object handle(Request request) throws Exception {
				Map<String, Object> answer = answer(request.body.get("referenceId"));
				Map<String, Object> result = FileRoutes.upload(server, request);
				answer.put("jsonFileContent", new String(request.file(), "UTF-8"));
				return result;
			}
		});
		// 解答完成：问题已解答，提问的学生收到一条未读消息
		server.route("/teacher/answer/answerComplete.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> question = question(request.body.get("questionId"));
				if (answerOf(question.get("id")) == null) {
					throw new Refused("该问题还没有解答");
				}
				question.put("status", ANSWERED);
				server.messages.add((String) question.get("studentId"), MessageRoutes.QUESTION, (String) question.get("id"));
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("message", "解答已提交");
				return result;
			}
		});
		// SyncDownloadVideoAnswer reads id and jsonFileContent at the top level
		server.route("/teacher/question/answerDetail.json", new Handler() {
			public Object handle(Request request) throws Exception {
				Map<String, Object> answer = answerOf(request.body.get("questionId"));
				if (answer == null) {
					throw new Refused("该问题还没有解答");
				}
				return Reply.raw(answer);
			}
		});
	}

	/**
	 * A new unanswered question of the student, as the ask page leaves it (for tests, which play the
	 * student's side this way).
	 */
	public static Map<String, Object> addQuestion(BackendServer server, String studentId, String contents,
			String answerType, String gradeName, String subjectName) {
		return addQuestion(server, "questions", server.students.byId(studentId), contents, contents, answerType,
				gradeName, subjectName);
	}

	/** A new unanswered question of the student in the table, with the fields of StudentQuestionDTO. */
	static Map<String, Object> addQuestion(BackendServer server, String table, Map<String, Object> student,
			Object caption, Object contents, Object answerType, String gradeName, String subjectName) {
		Map<String, Object> question = new LinkedHashMap<String, Object>();
		question.put("id", server.nextId());
		question.put("studentId", student.get("id"));
		question.put("studentName", student.get("name"));
		question.put("studentNameNick", student.get("nameNick"));
		question.put("studentSex", student.get("sex"));
		question.put("studentThumbnailImageId", student.get("thumbnailImagesId"));
		question.put("caption", caption);
		question.put("contents", contents);
		question.put("gradeName", gradeName);
		question.put("subjectName", subjectName);
		question.put("answerType", answerType);
		question.put("status", WAITING);
		question.put("creationTime", System.currentTimeMillis());
		question.put("thumbnailImageId", null);
		question.put("audioId", null);
		server.table(table).add(question);
		return question;
	}

	/** The questions page; a grade or subject id filters by its name in the master data. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> page(Map<String, Object> body) {
		Map<String, Object> filter = (Map<String, Object>) body.get("filter");
		if (filter != null && filter.get("filters") != null) {
			for (Map<String, Object> f : (List<Map<String, Object>>) filter.get("filters")) {
				if ("gradeId".equals(f.get("field"))) {
					byName(f, "gradeName", "grades");
				} else if ("subjectId".equals(f.get("field"))) {
					byName(f, "subjectName", "subjects");
				}
			}
		}
		return Paging.page(server.table("questions"), body, "creationTime");
	}

	/** Adds an equality filter to a paging request. */
	@SuppressWarnings("unchecked")
	private static void narrow(Map<String, Object> body, String field, Object value) {
		Map<String, Object> filter = (Map<String, Object>) body.get("filter");
		if (filter == null) {
			filter = new HashMap<String, Object>();
			body.put("filter", filter);
		}
		List<Map<String, Object>> filters = (List<Map<String, Object>>) filter.get("filters");
		if (filters == null) {
			filters = new ArrayList<Map<String, Object>>();
			filter.put("filters", filters);
		}
		Map<String, Object> f = new HashMap<String, Object>();
		f.put("field", field);
		f.put("value", value);
		filters.add(f);
	}

	/** Turns an id filter into one on its name; an unknown id becomes "?" + id, which matches no row. */
	private void byName(Map<String, Object> f, String field, String list) {
		String text = server.master.text(list, f.get("value"));
		f.put("field", field);
		f.put("value", text == null ? "?" + f.get("value") : text);
	}

	private Map<String, Object> question(Object id) {
		Map<String, Object> question = server.find("questions", "id", id);
		if (question == null) {
			throw new Refused("问题不存在");
		}
		return question;
	}

	private Map<String, Object> answer(Object id) {
		Map<String, Object> answer = server.find("answers", "id", id);
		if (answer == null) {
			throw new Refused("解答不存在");
		}
		return answer;
	}

	/** The question's latest answer, or null. */
	private Map<String, Object> answerOf(Object questionId) {
		Map<String, Object> found = null;
		List<Map<String, Object>> answers = server.table("answers");
		synchronized (answers) {
			for (Map<String, Object> answer : answers) {
				if (String.valueOf(questionId).equals(answer.get("questionId"))) {
					found = answer;
				}
			}
		}
		return found;
	}
}
