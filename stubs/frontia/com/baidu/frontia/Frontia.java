// Stand-in for Baidu Frontia's Frontia (sign-in service SDK, not served): the entry point that
// holds the authorization and the current account.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {

	private static FrontiaAuthorization authorization;
	private static FrontiaAccount currentAccount;

	/** The stand-in needs neither the context nor the api key; later calls keep the first authorization. */
	public static void init(Context context, String apiKey) {
		if (authorization == null) {
			authorization = new FrontiaAuthorization();
		}
	}

	public static FrontiaAuthorization getAuthorization() {
		return authorization;
	}

	public static FrontiaAccount getCurrentAccount() {
		return currentAccount;
	}

	public static void setCurrentAccount(FrontiaAccount account) {
		currentAccount = account;
	}
}
