// Part of the Baidu Frontia stand-in (sign-in service SDK, not served): the one local account it
// signs in, set on this machine by the Java system properties frontia.qq.id, frontia.qq.name and
// frontia.qq.token.
package com.baidu.frontia;

public class LocalAccount {

	/** A QQ token is taken to last 90 days from when it is read. */
	private static final long TOKEN_LIFETIME_MILLIS = 90L * 24 * 60 * 60 * 1000;

	/** The local account as a signed-in user, or null when the settings are missing. */
	public static FrontiaUser user() {
		FrontiaUser.FrontiaUserDetail detail = detail();
		return detail == null ? null : new FrontiaUser(detail.getId(), detail.getName(), detail.getAccessToken());
	}

	/** The local account's detail (sex unknown, no head picture), or null when the settings are missing. */
	public static FrontiaUser.FrontiaUserDetail detail() {
		String id = System.getProperty("frontia.qq.id");
		String name = System.getProperty("frontia.qq.name");
		String token = System.getProperty("frontia.qq.token");
		if (isEmpty(id) || isEmpty(name) || isEmpty(token)) {
			return null;
		}
		return new FrontiaUser.FrontiaUserDetail(id, name, token, FrontiaUser.FrontiaUserDetail.SEX.UNKNOWN, null,
				System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
