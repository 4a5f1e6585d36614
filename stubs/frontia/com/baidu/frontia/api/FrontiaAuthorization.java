// Stand-in for Baidu Frontia's FrontiaAuthorization (sign-in service SDK, not served): signs in the
// one local account (com.baidu.frontia.LocalAccount) with no sign-in page; as the SDK does, it calls
// back later, on the main thread.
package com.baidu.frontia.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.LocalAccount;

public class FrontiaAuthorization {

	public enum MediaType {
		QZONE
	}

	private static final int ERROR_NO_ACCOUNT = -1;
	private static final int ERROR_NOT_AUTHORIZED = -2;

	/** The media type signed in to, or null. */
	private String authorizedMediaType;

	public boolean isAuthorizationReady(String mediaType) {
		return mediaType.equals(authorizedMediaType);
	}

	/** Signs in the local account and makes it the current account; a failure when none is set. */
	public void authorize(Activity activity, final String mediaType,
			final FrontiaAuthorizationListener.AuthorizationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				FrontiaUser user = LocalAccount.user();
				if (user == null) {
					listener.onFailure(ERROR_NO_ACCOUNT, "no account set (frontia.qq.id, frontia.qq.name, frontia.qq.token)");
					return;
				}
				authorizedMediaType = mediaType;
				Frontia.setCurrentAccount(user);
				listener.onSuccess(user);
			}
		});
	}

	/** The signed-in user's detail; a failure when the media type is not signed in or the account is gone. */
	public void getUserInfo(final String mediaType, final FrontiaAuthorizationListener.UserInfoListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				FrontiaUser.FrontiaUserDetail detail = isAuthorizationReady(mediaType) ? LocalAccount.detail() : null;
				if (detail == null) {
					listener.onFailure(ERROR_NOT_AUTHORIZED, "not authorized: " + mediaType);
					return;
				}
				listener.onSuccess(detail);
			}
		});
	}

	/** The stand-in opens no sign-in page, so no result comes back to it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void clearAllAuthorizationInfos() {
		authorizedMediaType = null;
	}
}
