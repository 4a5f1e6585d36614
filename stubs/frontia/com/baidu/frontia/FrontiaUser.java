// Stand-in for Baidu Frontia's FrontiaUser (sign-in service SDK, not served): a signed-in user with
// its token, the user's detail, and the look-up of users, which knows the one local account.
package com.baidu.frontia;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FrontiaUser extends FrontiaAccount {

	private final String accessToken;

	FrontiaUser(String id, String name, String accessToken) {
		super(id, name);
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Gives the local account's detail when it matches the query (no match, or no account: an empty list),
	 * later on the main thread as the SDK does.
	 */
	public static void findUsers(final FrontiaUserQuery query, final FetchUserListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				List<FrontiaUserDetail> users = new ArrayList<FrontiaUserDetail>();
				FrontiaUserDetail local = LocalAccount.detail();
				if (local != null && query.matches(local)) {
					users.add(local);
				}
				listener.onSuccess(users);
			}
		});
	}

	public interface FetchUserListener {
		void onSuccess(List<FrontiaUserDetail> users);

		void onFailure(int errCode, String errMsg);
	}

	public static class FrontiaUserDetail {

		public enum SEX {
			MAN, WOMAN, UNKNOWN
		}

		private final String id;
		private final String name;
		private final String accessToken;
		private final SEX sex;
		private final String headUrl;
		private final long expiresIn;

		FrontiaUserDetail(String id, String name, String accessToken, SEX sex, String headUrl, long expiresIn) {
			this.id = id;
			this.name = name;
			this.accessToken = accessToken;
			this.sex = sex;
			this.headUrl = headUrl;
			this.expiresIn = expiresIn;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public SEX getSex() {
			return sex;
		}

		public String getHeadUrl() {
			return headUrl;
		}

		/** When the token runs out, in epoch milliseconds (as QqBindMobilePhoneFragment reads it). */
		public long getExpiresIn() {
			return expiresIn;
		}
	}
}
