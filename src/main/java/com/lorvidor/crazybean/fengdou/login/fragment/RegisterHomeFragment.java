package com.lorvidor.crazybean.fengdou.login.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * First page of account registration. It validates the form, checks the login id, requests an SMS
 * code, then hands the fields to PersonInfoValidateFragment.
 */
public class RegisterHomeFragment extends SigmaFragment {
	/**
	 * 129 is the Android InputType value for text class (1) combined with the password variation
	 * (128), which masks the input.
	 */
	private static final int INPUTTYPE_TEXTPASSWORD = 129;
	/** The register fragment. */
	private RegisterHomeFragment registerFragment = null;

	/** The register password. */
	private EditText registerPwd = null;

	/** The class name jump from. */
	private String classNameJumpFrom = "";

	/** The class name jump to. */
	private String classNameJumpTo = "";

	/** The login jump arg. */
	private BaseData loginJumpArg = null;

	/** The msg type. */
	private int msgType = -1;

	/** The login id and phone number the checks and the code request were sent for. */
	private String checkedLoginId = "";

	private String checkedPhoneNumber = "";

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		setPageActionBarOnlyShowTitle("注册疯豆账号");
		classNameJumpFrom = arguments.getString("login_jumb_from");
		classNameJumpTo = arguments.getString("login_jumb_to");

		if (arguments.containsKey("jump_argument")) {
			loginJumpArg = (BaseData) arguments.getSerializable("jump_argument");
		}

		if (arguments.containsKey("message_personal_type")) {
			msgType = arguments.getInt("message_personal_type");
		}

		sigmaQuery.id(R.id.btn_register).clicked(this, "registerClick");
		sigmaQuery.id(R.id.btn_show_pwd).clicked(this, "showPwdClick");
		registerPwd = sigmaQuery.id(R.id.edit_register_pwd).getEditText();

		hideTabHost();
	}

	@Override
	protected int getContainerView() {
		// Sets the self-reference here, when the layout is requested, rather than in init.
		registerFragment = this;
		return R.layout.register_home;
	}

	public void onActionbarLeftClick(View view) {
		popFragmentBackStack();
	}

	/**
	 * Register click.
	 * 
	 * @param view
	 *            the view
	 */
	public void registerClick(View view) {
		String stuLoginId = sigmaQuery.id(R.id.edit_register_name).getText().toString().trim();
		String phoneNumber = sigmaQuery.id(R.id.edit_register_phone_num).getText().toString().trim();

		String stuPassword = sigmaQuery.id(R.id.edit_register_pwd).getText().toString().trim();
		// Accepts only ASCII letters, digits and underscores, or nothing. The lookaheads forbid
		// an underscore at the start or the end, so "a_b" passes and "_ab" or "ab_" fail.
		String check = "^(?!_)(?!.*?_$)[A-Za-z0-9_]*$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(stuLoginId);

		// An empty id passes the character rule and gets the empty-name message below.
		if (!matcher.matches()) {

			showToast("只允许英文、数字、下划线，下划线不能开头或结尾");

		} else if (stuLoginId != null && !stuLoginId.equals("")) {// 验证用户名

			if (stuLoginId.length() >= 1 && stuLoginId.length() <= 50) {

				if (stuPassword != null && !stuPassword.equals("")) {// 验证密码

					// Password length is checked after trim, so surrounding spaces do not count
					// toward the 8–16 range.
					if (stuPassword.length() >= 8 && stuPassword.length() <= 16) {
						// 验证手机号
						if (phoneNumber != null && !phoneNumber.equals("")) {

							// Only the length is checked: any 11 characters pass, and the server
							// judges the content.
							if (phoneNumber.length() != 11) {
								showToast("手机号必须为11位");
							} else {
								// 检查登录Id
								Map<String, Object> stuParam = new HashMap<String, Object>();
								stuParam.put("loginId", stuLoginId);
								checkedLoginId = stuLoginId;
								checkedPhoneNumber = phoneNumber;
								ResultDTOConvertor convertor = new ResultDTOConvertor();
								showPostProgressDialog("注册用户名检查中...");
								// The keyboard is closed once all local checks pass, before the
								// login id check goes out.
								closeKeyboard();
								sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.CHECK_LOGINID_USED, stuParam, this,
										"checkLoginIdCallback", ResultDTO.class, convertor);

							}

						} else {
							showToast("手机号不能为空");
						}

					} else {
						showToast("密码长度必须在8到16位之间");
					}
				} else {
					showToast("密码不能为空");
				}

			} else {
				showToast("用户名长度在1到50位");
			}
		} else {
			showToast("用户名不能为空");
		}
	}

	/**
	 * Check login id callback.
	 * 
	 * @param url
	 *            the url
	 * @param data
	 *            the data
	 * @param status
	 *            the status
	 */
	public void checkLoginIdCallback(String url, ResultDTO data, AjaxStatus status) {
		// The dialog is hidden before the code request, so no progress is shown while the SMS code
		// is being sent.
		hidePostProgressDialog();
		if (processAjaxCallback(url, status)) {
			if (data.getIsSuccess()) {
				// The code goes to the phone number the form was checked with.
				String phoneNumber = checkedPhoneNumber;
				Map<String, Object> phoneParam = new HashMap<String, Object>();

				phoneParam.put("mobilePhone", phoneNumber);
				SuccessDTOConvertor convertor = new SuccessDTOConvertor();
				sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.GET_VERIFICATION_CODE, phoneParam, this, "getCodeCallback",
						SuccessDTO.class, convertor);
			} else {
				showToast("用户名重复");
			}
		}
	}

	/**
	 * Verification code request callback.
	 * 
	 * @param url
	 *            the url
	 * @param data
	 *            the data
	 * @param status
	 *            the status
	 */
	public void getCodeCallback(String url, SuccessDTO data, AjaxStatus status) {
		// The login id and phone number are the checked ones; the password is read again after
		// the two network calls and validated again because the user could have changed it.
		if (processAjaxCallback(url, status)) {
			PersonInfoValidateFragment fragment = new PersonInfoValidateFragment();

			Bundle args = new Bundle();
			String phoneNumber = checkedPhoneNumber;
			String stuLoginId = checkedLoginId;
			String stuPassword = sigmaQuery.id(R.id.edit_register_pwd).getText().toString().trim();

			if (stuPassword != null && !stuPassword.equals("")) {// 验证密码

				if (stuPassword.length() >= 8 && stuPassword.length() <= 16) {
					args.putString("stuLoginId", stuLoginId);
					args.putString("stuPassword", stuPassword);
					args.putString("phoneNumber", phoneNumber);
					args.putString("login_jumb_from", classNameJumpFrom);
					args.putString("login_jumb_to", classNameJumpTo);
					if (loginJumpArg != null) {
						args.putSerializable("jump_argument", loginJumpArg);
					}
					if (-1 != msgType) {
						args.putInt("message_personal_type", msgType);
					}

					// The "_IGNORE_" tag is passed for the validation page, the same tag the QQ
					// flow uses for AskQuestionFragment.
					switchFragment(fragment, args, "_IGNORE_");
				} else {
					showToast("密码长度必须在8到16位之间");

				}

			} else {
				showToast("密码不能为空");

			}

		}
	}	

	/**
	 * Show pwd click.
	 * 
	 * @param view
	 *            the view
	 */
	public void showPwdClick(View view) {
		String hide_pwd = this.getResources().getString(R.string.hide_pwd);
		String show_pwd = this.getResources().getString(R.string.show_pwd);
		// Switches between masked (129) and visible input. Any input type other than exactly 129
		// counts as visible and is switched back to masked.
		if (registerPwd.getInputType() == INPUTTYPE_TEXTPASSWORD) {
			// 0x91 is the text class (1) with the visible-password variation (0x90), which shows
			// the typed characters.
			registerPwd.setInputType(0x00000091);
			sigmaQuery.id(R.id.btn_show_pwd).text(hide_pwd);
		} else {
			registerPwd.setInputType(INPUTTYPE_TEXTPASSWORD);
			sigmaQuery.id(R.id.btn_show_pwd).text(show_pwd);
		}
	}
	

}
