/*
 * Lets a user set a new password and then sends them to the login home page. confirmClick checks
 * the two entered passwords, posts studentId and the new password to the retrieve-password URL,
 * and names findPasswordCallback to handle the reply. The routing values read in init (jump source
 * and target class names, an optional jump argument and an optional message type) are kept
 * untouched until that callback succeeds, then forwarded in a new bundle to LoginHomeFragment.
 */
package com.lorvidor.crazybean.fengdou.login.fragment;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.HashMap;
import java.util.Map;

public class LoginModifyPwdFragment extends SigmaFragment {

	LoginModifyPwdFragment modifyPwdFragment = null;

	// 提交参数
	String mobilePhone = "";
	String studentId = "";

	private String classNameJumpFrom = ""; // 入口
	private String classNameJumpTo = ""; // 出口
	private BaseData loginJumpArg = null;// 传递数据
	/**
	 * -1 means the message_personal_type argument was absent, and in that case the callback leaves
	 * the key out of the bundle it forwards.
	 */
	private int msgType = -1;// 消息类型

	@Override
	protected void init(Bundle arguments,
			Bundle savedInstanceState) {
		// These two values are not used on this page; they are only handed on to LoginHomeFragment
		// after a successful change.
		classNameJumpFrom = arguments.getString(
				"login_jumb_from");
		classNameJumpTo = arguments.getString(
				"login_jumb_to");
		// 设置传递数据
		if (arguments.containsKey("jump_argument")) {
			loginJumpArg = (BaseData) arguments.getSerializable("jump_argument");
		}
		// 个人信息消息页面类型
		if (arguments.containsKey(
				"message_personal_type")) {
			msgType = arguments.getInt(
					"message_personal_type");
		}
		mobilePhone = arguments.getString("mobilePhone");
		studentId = arguments.getString("studentId");
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.myspace_advance);
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");
		setPageActionBarOnlyLeftButtonAndTitle("密码找回", leftButtonConfig);
		hideTabHost();
		// The handler is named by string, so renaming confirmClick needs this string changed too.
		sigmaQuery.id(R.id.btn_confirm).clicked(this, "confirmClick");
	}

	@Override
	protected int getContainerView() {
		modifyPwdFragment = this;
		return R.layout.login_modify_pwd;
	}

	public void onActionbarLeftClick(View view) {
		popFragmentBackStack();
	}

	public void confirmClick(View view) {

		String newPwd = sigmaQuery.id(R.id.edit_new_pwd).getText().toString()
				.trim();
		String again_pwd = sigmaQuery.id(R.id.edit_again_new_pwd).getText()
				.toString().trim();
		if (newPwd == null || "".equals(newPwd) || again_pwd == null
				|| "".equals(again_pwd)) {
			showToast("新密码和确认密码不能为空");
			return;
		}
		// Length is counted after trimming, so 8 to 16 characters pass: for example 7 is rejected
		// and 16 accepted.
		if (newPwd.length() > 16 || newPwd.length() < 8) {
			showToast("密码长度应在8到16位之间");
			return;
		}
		// The comparison runs only after the length check, so a mismatch is reported only when the
		// first password already has a valid length.
		if (!newPwd.equals(again_pwd)) {
			showToast("密码和确认密码不一致");
			return;
		}

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("studentId", studentId);
		param.put("newPassword", newPwd);

		SuccessDTOConvertor convertor = new SuccessDTOConvertor();
		// The dialog is shown before the request and hidden first thing in findPasswordCallback,
		// whether the request succeeded or not.
		showPostProgressDialog("密码修改中...");
		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.RETRIEVE_PWD, param, this,
				"findPasswordCallback", SuccessDTO.class, convertor);
	}

	public void findPasswordCallback(String url, SuccessDTO data,
			AjaxStatus status) {
		hidePostProgressDialog();

		// On failure the page stays open with the entered passwords, and nothing is forwarded.
		if (!processAjaxCallback(url, status)) {
			return;
		}
 
		showToast("密码修改成功！");
		Bundle bundle = new Bundle();
		bundle.putString("login_jumb_from",
				classNameJumpFrom);
		bundle.putString("login_jumb_to", classNameJumpTo);
		// 设置传递数据
		if (loginJumpArg != null) {
			bundle.putSerializable("jump_argument", loginJumpArg);
		}

		// The message type is forwarded only if init read one.
		if (-1 != msgType) {
			bundle.putInt("message_personal_type", msgType);
		}
		LoginHomeFragment fragment = new LoginHomeFragment();
		switchFragment(fragment, bundle, "_IGNORE_");
	}

}
