// Stand-in for the app's backend, written from the app's callers: the students, their login and
// logout, their information and their coin balance.
package com.lorvidor.crazybean.backend;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class StudentRoutes implements Routes {

	// 只能由服务端改写的字段
	private static final List<String> KEPT = Arrays.asList("id", "inviteCode", "balanceCoin", "consumeTotal", "version");

	private BackendServer server;

	/** The verification code last sent to each phone. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	private final Random random = new Random();

	public void register(final BackendServer server) {
		this.server = server;
		server.route("/api/student/phoneLogin.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = find(String.valueOf(request.body.get("loginId")));
				if (student == null || !student.get("password").equals(request.body.get("password"))) {
					throw new Refused("用户名或密码错误");
				}
				request.session.studentId = (String) student.get("id");
				return login(student);
			}
		});
		server.route("/api/student/logout.json", new Handler() {
			public Object handle(Request request) {
				BackendServer.requireStudent(request);
				request.session.studentId = null;
				return new LinkedHashMap<String, Object>();
			}
		});
		server.route("/student/myInformation.json", new Handler() {
			public Object handle(Request request) {
				return current(request);
			}
		});
		server.route("/student/update.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = current(request);
				for (Map.Entry<String, Object> field : request.body.entrySet()) {
					if (!KEPT.contains(field.getKey())) {
						student.put(field.getKey(), field.getValue());
					}
				}
				return student;
			}
		});
		server.route("/student/sendVerificationCode.json", new Handler() {
			public Object handle(Request request) {
				return sendCode(String.valueOf(request.body.get("mobilePhone")));
			}
		});
		server.route("/student/checkValidateCode.json", new Handler() {
			public Object handle(Request request) {
				return checkCode(request);
			}
		});
		server.route("/student/getStudentBalance.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = current(request);
				Map<String, Object> balance = new LinkedHashMap<String, Object>();
				balance.put("studentId", student.get("id"));
				balance.put("balanceCoin", student.get("balanceCoin"));
				balance.put("consumeTotal", student.get("consumeTotal"));
				return balance;
			}
		});
	}

	/** The replacement of an SMS gateway: a random code for the phone, written to the log as the message sent. */
	public Map<String, Object> sendCode(String mobilePhone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mobilePhone, code);
		System.out.println("SMS to " + mobilePhone + ": " + code);
		return new LinkedHashMap<String, Object>();
	}

	/** Refuses a code that is not the one sent to the request's phone. */
	public Map<String, Object> checkCode(Request request) {
		String code = codes.get(String.valueOf(request.body.get("mobilePhone")));
		if (code == null || !code.equals(request.body.get("validateCode"))) {
			throw new Refused("验证码错误");
		}
		return new LinkedHashMap<String, Object>();
	}

	/** The code last sent to the phone, as a test reads the message. */
	public String verificationCode(String mobilePhone) {
		return codes.get(mobilePhone);
	}

	/** A new student; each gets an invite code of its own. */
	public Map<String, Object> create(String loginId, String password, String mobilePhone) {
		Map<String, Object> student = new LinkedHashMap<String, Object>();
		String id = server.nextId();
		student.put("id", id);
		student.put("loginId", loginId);
		student.put("password", password);
		student.put("mobilePhone", mobilePhone);
		student.put("nameNick", loginId);
		student.put("sex", "male");
		student.put("gradeId", "");
		student.put("inviteCode", "FD" + id);
		student.put("balanceCoin", 0L);
		student.put("consumeTotal", 0L);
		server.table("students").add(student);
		return student;
	}

	/** The student whose loginId or mobile phone is the given name, or null. */
	public Map<String, Object> find(String name) {
		for (Map<String, Object> student : server.table("students")) {
			if (name.equals(student.get("loginId")) || name.equals(student.get("mobilePhone"))) {
				return student;
			}
		}
		return null;
	}

	public Map<String, Object> byId(String id) {
		for (Map<String, Object> student : server.table("students")) {
			if (student.get("id").equals(id)) {
				return student;
			}
		}
		return null;
	}

	/** The logged-in student of the request (401 when none). */
	public Map<String, Object> current(Request request) {
		return byId(BackendServer.requireStudent(request));
	}

	static Map<String, Object> login(Map<String, Object> student) {
		Map<String, Object> login = new LinkedHashMap<String, Object>();
		login.put("userId", student.get("id"));
		login.put("loginId", student.get("loginId"));
		login.put("mobilePhone", student.get("mobilePhone"));
		login.put("userNickName", student.get("nameNick"));
		login.put("sex", student.get("sex"));
		login.put("avatarImageId", student.get("thumbnailImagesId"));
		login.put("inviteCode", student.get("inviteCode"));
		login.put("partnerId", student.get("partnerId"));
		login.put("provinceId", student.get("provinceId"));
		login.put("cityId", student.get("cityId"));
		return login;
	}
}
