// Stand-in for the app's backend, written from the app's callers: the my-space pages (phone binding,
// password, avatar, invite code, recharge by plan or card, recharge history) and the app's update check.
package com.lorvidor.crazybean.backend;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySpaceRoutes {

	@SuppressWarnings("unchecked")
	public void register(final BackendServer server) throws Exception {
		final List<Map<String, Object>> plans = BackendServer.JSON.readValue(new File(server.dataDir, "recharge-plans.json"), List.class);

		server.route("/student/updatePhone.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = server.students.current(request);
				student.put("mobilePhone", request.body.get("phoneNumber"));
				return BackendServer.result(true, String.valueOf(student.get("balanceCoin")));
			}
		});
		server.route("/student/modifyPassword.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = server.students.current(request);
				if (!student.get("password").equals(request.body.get("oldPassword"))) {
					throw new Refused("原密码错误");
				}
				student.put("password", request.body.get("newPassword"));
				return new LinkedHashMap<String, Object>();
			}
		});
		server.route("/student/uploadAvatar.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = server.students.current(request);
				Map<String, Object> uploaded = FileRoutes.upload(server, request);
				student.put("thumbnailImagesId", uploaded.get("fileId"));
				return uploaded;
			}
		});
		server.route("/student/updateInviteCode.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = server.students.current(request);
				Object code = request.body.get("inviteCodeUsed");
				Map<String, Object> inviter = null;
				for (Map<String, Object> s : server.table("students")) {
					if (s != student && s.get("inviteCode").equals(code)) {
						inviter = s;
					}
				}
				if (inviter == null) {
					throw new Refused("邀请码不存在");
				}
				student.put("inviteCodeUsed", code);
				return BackendServer.result(true, String.valueOf(student.get("balanceCoin")));
			}
		});

		server.route("/student/recharge/masterRechargeOnline.json", new Handler() {
			public Object handle(Request request) {
				return plans;
			}
		});
		// 支付宝是计费服务：这里只记下未支付的订单，支付页说明款未付，不加疯豆
		server.route("/student/WapRecharge/WapRechargeByAli.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = server.students.current(request);
				Map<String, Object> plan = null;
				for (Map<String, Object> p : plans) {
					if (p.get("id").equals(request.body.get("masterRechargeOnlineId"))) {
						plan = p;
					}
				}
				if (plan == null) {
					throw new Refused("充值套餐不存在");
				}
				Map<String, Object> order = record(server, student, "支付宝", (String) plan.get("name"),
						((Number) plan.get("value")).longValue(), ((Number) plan.get("coin")).longValue(), false);
				String html = "<html><head><meta charset=\"UTF-8\"><title>支付宝充值</title></head><body>"
						+ "<p>订单号：" + order.get("id") + "</p><p>" + plan.get("name") + "，" + plan.get("value") + "元</p>"
						+ "<p>未支付：付款没有完成，疯豆未到账。</p></body></html>";
				return BackendServer.result(true, html);
			}
		});
		server.route("/student/recharge/rechargeByCard.json", new Handler() {
			public Object handle(Request request) {
				Map<String, Object> student = server.students.current(request);
				return useCard(server, student, String.valueOf(request.body.get("cardNo")),
						String.valueOf(request.body.get("cardPassword")));
			}
		});
		// 分页取数时 app 要的是 JSONArray，所以直接回数组
		server.route("/student/recharge/rechargeHistory.json", new Handler() {
			public Object handle(Request request) throws Exception {
				Object studentId = server.students.current(request).get("id");
				List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : server.table("recharges")) {
					if (row.get("studentId").equals(studentId)) {
						mine.add(row);
					}
				}
				return Reply.raw(Paging.page(mine, request.body, "rechargeDate"));
			}
		});

		// VersionUtils 读顶层的 apkVersion、apkVersionName、fileId；没有发布过版本时回空对象
		server.route("/common/publishVersion/getAndroidLatestVersion.json", new Handler() {
			public Object handle(Request request) throws Exception {
				Map<String, Object> latest = new LinkedHashMap<String, Object>();
				for (Map<String, Object> v : server.table("androidVersions")) {
					if (latest.isEmpty() || ((Number) v.get("apkVersion")).intValue() > ((Number) latest.get("apkVersion")).intValue()) {
						latest = v;
					}
				}
				return Reply.raw(latest);
			}
		});
	}

	/** A recharge card the server knows (the stand-in holds none until a test adds one). */
	public static void addCard(BackendServer server, String cardNo, String password, long money, long coin) {
		Map<String, Object> card = new LinkedHashMap<String, Object>();
		card.put("cardNo", cardNo);
		card.put("password", password);
		card.put("money", money);
		card.put("coin", coin);
		card.put("used", false);
		server.table("rechargeCards").add(card);
	}

	/** Publishes an Android version with its apk file; the update check offers the highest. */
	public static void publishVersion(BackendServer server, int versionCode, String versionName, byte[] apk) {
		Map<String, Object> version = new LinkedHashMap<String, Object>();
		version.put("apkVersion", versionCode);
		version.put("apkVersionName", versionName);
		version.put("fileId", server.files.put(apk));
		server.table("androidVersions").add(version);
	}

	/** Recharges the student with the card once: adds its coins and writes a history row. */
	public static synchronized Map<String, Object> useCard(BackendServer server, Map<String, Object> student,
			String cardNo, String password) {
		Map<String, Object> card = null;
		for (Map<String, Object> c : server.table("rechargeCards")) {
			if (c.get("cardNo").equals(cardNo) && c.get("password").equals(password)) {
				card = c;
			}
		}
		if (card == null) {
			throw new Refused("卡号或密码错误");
		}
		if (Boolean.TRUE.equals(card.get("used"))) {
			throw new Refused("该充值卡已使用");
		}
		card.put("used", true);
		long coin = (Long) card.get("coin");
		student.put("balanceCoin", ((Number) student.get("balanceCoin")).longValue() + coin);
		record(server, student, "充值卡", "充值卡" + cardNo, (Long) card.get("money"), coin, true);
		return BackendServer.result(true, String.valueOf(student.get("balanceCoin")));
	}

	/** A row of the recharge history (RechargeHistoryDTO's fields, with its student and id). */
	private static Map<String, Object> record(BackendServer server, Map<String, Object> student, String type,
			String item, long money, long coin, boolean success) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", server.nextId());
		row.put("studentId", student.get("id"));
		row.put("rechargeTypeName", type);
		row.put("rechargeItemName", item);
		row.put("money", money);
		row.put("coin", coin);
		row.put("rechargeDate", System.currentTimeMillis());
		row.put("isSuccess", success);
		server.table("recharges").add(row);
		return row;
	}
}
