// Stand-in for the app's backend, written from the app's callers: asking a question (AskQuestionFragment).
// The question is a draft until askComplete hands it to the teachers (the "questions" table); its
// uploads (referenceId = the question) become its picture and voice.
package com.lorvidor.crazybean.backend;

import java.util.Map;

public class AskRoutes {

	private BackendServer server;

	public void register(final BackendServer server) {
		this.server = server;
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
				return BackendServer.result(true, String.valueOf(student.get("balanceCoin")));
			}
		});
	}

	/** A new unanswered question of the logged-in student, with the fields of StudentQuestionDTO. */
	private Map<String, Object> ask(Request request) {
		return QuestionRoutes.addQuestion(server, "questionDrafts", server.students.current(request),
				request.body.get("caption"), request.body.get("contents"), request.body.get("answerType"),
				server.master.text("grades", request.body.get("gradeId")),
				server.master.text("subjects", request.body.get("subjectId")));
	}

	/** Stores the uploaded file as the draft's picture or voice. Answers {"fileId": id}. */
	private Map<String, Object> upload(Request request, String field) {
		Map<String, Object> question = draft(request, request.body.get("referenceId"));
		Map<String, Object> result = FileRoutes.upload(server, request);
		question.put(field, result.get("fileId"));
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
}
