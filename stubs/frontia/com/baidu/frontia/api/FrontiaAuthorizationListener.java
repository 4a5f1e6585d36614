// Stand-in for Baidu Frontia's FrontiaAuthorizationListener (sign-in service SDK, not served): the
// callbacks of a sign-in and of a user-info request.
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorizationListener {

	public interface AuthorizationListener {
		void onSuccess(FrontiaUser user);

		void onFailure(int errCode, String errMsg);

		void onCancel();
	}

	public interface UserInfoListener {
		void onSuccess(FrontiaUser.FrontiaUserDetail result);

		void onFailure(int errCode, String errMsg);
	}
}
