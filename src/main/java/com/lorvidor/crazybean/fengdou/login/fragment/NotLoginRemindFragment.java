/*
 * Shows a reminder page, titled from the remind_title argument, for a user who is not logged in.
 * Pressing the button bound to onLandClick opens LoginHomeFragment and hands it the routing values
 * read in init unchanged: the jump source and target class names, an optional jump argument and an
 * optional message type.
 */
package com.lorvidor.crazybean.fengdou.login.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

public class NotLoginRemindFragment extends SigmaFragment {

	private String classNameJumpFrom = "";// 跳转页面
	private String classNameJumpTo = "";// 跳转页面
	private BaseData loginJumpArg = null;// 传递数据
	/**
	 * Stays -1 unless the message_personal_type argument is present, and -1 keeps the key out of
	 * the forwarded bundle.
	 */
	private int msgType = -1;// 消息类型

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {

		String title = arguments.getString(
				"remind_title");
		classNameJumpFrom = arguments.getString(
				"login_jumb_from");

		classNameJumpTo = arguments.getString(
				"login_jumb_to");

		// 设置传递数据
		if (arguments.containsKey("jump_argument")) {
			loginJumpArg = (BaseData) arguments.getSerializable(
					"jump_argument");
		}

		// 个人信息消息页面类型
		if (arguments.containsKey(
				"message_personal_type")) {
			msgType = arguments.getInt(
					"message_personal_type");
		}

		setPageActionBarOnlyShowTitle(title);
		sigmaQuery.id(R.id.btnLand).clicked(this, "onLandClick");

		hideTabHost();

	}

	public void onLandClick(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("login_jumb_from",
				classNameJumpFrom);
		bundle.putString("login_jumb_to", classNameJumpTo);

		// 设置传递数据
		if (loginJumpArg != null) {
			bundle.putSerializable("jump_argument",
					loginJumpArg);
		}

		// Only a message type that was actually received is passed on, so the next page can tell
		// the argument is absent.
		if (-1 != msgType) {
			bundle.putInt("message_personal_type", msgType);
		}
		LoginHomeFragment fragment = new LoginHomeFragment();
		switchFragment(fragment, bundle, "_IGNORE_");
	}

	public void onActionbarLeftClick(View view) {
		showToast("left");

	}

	@Override
	protected int getContainerView() {
		return R.layout.not_login_remind;
	}
}
