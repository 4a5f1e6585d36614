// Stand-in for the app's backend, written from the app's callers: the students, their login and
// logout, registration, password recovery, QQ login, their information and their coin balance.
package com.lorvidor.crazybean.backend;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class StudentRoutes {

	// UPDATE可改写的字段（StudentDTO中除id、密码、邀请码、疯豆、版本等以外的；密码只由修改密码、找回密码改写）
	private static final List<String> WRITABLE = Arrays.asList("activationCode", "answerLevel", "billingType", "cityId",
			"description", "eMail", "gradeId", "inviteCodeUsed", "loginId", "mobilePhone", "name", "nameNick", "nameSchool",
			"partnerId", "partnerName", "provinceId", "qqNumber", "sex", "thumbnailImagesId", "userStatus");

	private BackendServer server;

	/** The verification code last sent to each phone. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	private final Random random = new Random();

	/** The student id of each QQ account (its openId) that has logged in. */
	private final Map<String, String> qqAccounts = new ConcurrentHashMap<String, String>();

	/** The student whose phone code a session has checked for a new password, by session id. */
	private final Map<String, String> recovering = new ConcurrentHashMap<String, String>();

	public void register(final BackendServer server) {
		this.server = server;
		server.route("/api/student/phoneLogin.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = find(String.valueOf(request.body.get("loginId")));
				if (student == null || !request.body.get("password").equals(student.get("password"))) {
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
					if (WRITABLE.contains(field.getKey())) {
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
		server.route("/student/checkLoginId.json", new Handler() {
			public Object handle(Request request) {
				boolean free = find(String.valueOf(request.body.get("loginId"))) == null;
				return BackendServer.result(free, free ? "用户名可以使用" : "用户名重复");
			}
		});
		server.route("/student/create.json", new Handler() {
			public Object handle(Request request) {
				String mobilePhone = (String) request.body.get("mobilePhone");
				check(mobilePhone, request.body.get("activationCode"));
				Map<String, Object> student = create((String) request.body.get("loginId"), (String) request.body.get("password"),
						mobilePhone);
				for (String field : Arrays.asList("sex", "activationCode", "partnerId", "provinceId", "cityId")) {
					student.put(field, request.body.get(field));
				}
				// 注册即在本请求的会话中登录
				request.session.studentId = (String) student.get("id");
				return login(student);
			}
		});
		server.route("/student/sendVerificationCodeForFindPassword.json", new Handler() {
			public Object handle(Request request) {
				String mobilePhone = String.valueOf(request.body.get("mobilePhone"));
				if (byPhone(mobilePhone) == null) {
					throw new Refused("该手机号未注册");
				}
				return sendCode(mobilePhone);
			}
		});
		server.route("/student/CheckValidateCodeForFindPassword.json", new Handler() {
			public Object handle(Request request) {
				checkCode(request);
				Map<String, Object> student = byPhone(String.valueOf(request.body.get("mobilePhone")));
				if (student == null) {
					throw new Refused("该手机号未注册");
				}
				recovering.put(request.session.id, (String) student.get("id"));
				Map<String, Object> found = new LinkedHashMap<String, Object>();
				found.put("id", student.get("id"));
				found.put("loginId", student.get("loginId"));
				found.put("mobilePhone", student.get("mobilePhone"));
				return found;
			}
		});
		server.route("/student/findPassword.json", new Handler() {
			public Object handle(Request request) {
				Object studentId = request.body.get("studentId");
				// 只能改本会话验证过手机的学生的密码
				if (!recovering.remove(request.session.id, studentId)) {
					throw new Refused("请先验证手机号");
				}
				byId((String) studentId).put("password", request.body.get("newPassword"));
				return new LinkedHashMap<String, Object>();
			}
		});
		server.route("/student/checkQQLogined.json", new Handler() {
			public Object handle(Request request) {
				boolean known = qqAccounts.containsKey(String.valueOf(request.body.get("loginId")));
				return BackendServer.result(known, known ? "已登录过" : "首次登录");
			}
		});
		server.route("/api/student/loginFromQQ.json", new Handler() {
			public Object handle(Request request) {
				String openId = String.valueOf(request.body.get("loginId"));
				Map<String, Object> student;
				if (qqAccounts.containsKey(openId)) {
					student = byId(qqAccounts.get(openId));
				} else {
					// 首次QQ登录：用补全的资料建学生
					student = create(openId, null, (String) request.body.get("mobilePhone"));
					for (String field : Arrays.asList("nameNick", "sex", "gradeId", "inviteCodeUsed", "partnerId")) {
						student.put(field, request.body.get(field));
					}
					student.put("thumbnailImagesId", request.body.get("avatarUrl"));
					qqAccounts.put(openId, (String) student.get("id"));
				}
				request.session.studentId = (String) student.get("id");
				return login(student);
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
		check(String.valueOf(request.body.get("mobilePhone")), request.body.get("validateCode"));
		return new LinkedHashMap<String, Object>();
	}

	private void check(String mobilePhone, Object code) {
		String sent = codes.get(mobilePhone);
		if (sent == null || !sent.equals(code)) {
			throw new Refused("验证码错误");
		}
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

	private Map<String, Object> byPhone(String mobilePhone) {
		return server.find("students", "mobilePhone", mobilePhone);
	}

	public Map<String, Object> byId(String id) {
		return server.find("students", "id", id);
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
		login.put("activationCode", student.get("activationCode"));
		login.put("partnerId", student.get("partnerId"));
		login.put("provinceId", student.get("provinceId"));
		login.put("cityId", student.get("cityId"));
		return login;
	}
}
