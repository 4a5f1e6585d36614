/*
 * Final step of filling in a profile: the user picks one of ten grade buttons and may enter an
 * invite code, then onOkButtonClick posts the profile, built mostly from the LoginDTO passed in,
 * to the update URL. Each callback then starts the next request. compeleteCallback logs in with
 * the returned loginId, LoginCallback stores the login data and JSESSIONID, getInitDataCallback
 * stores student info, and getBalanCoinCallback stores the coin count before jumpToTargetFragment
 * opens the page named by classNameJumpTo. One progress dialog spans the chain after login starts,
 * and any failing step hides it and stops.
 */
package com.lorvidor.crazybean.fengdou.login.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTO;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTOConvertor;
import com.lorvidor.crazybean.fengdou.myspace.dto.StudentBalanceCoinDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.StudentBalanceCoinDTOConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
import com.lorvidor.crazybean.fengdou.question.fragment.AskQuestionFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class PersonInfoGradeFragment extends SigmaFragment {
	private final static String Title = "个人资料";
	private int black;
	private int blue;
	private int white;

	private String classNameJumpFrom = "";
	private String classNameJumpTo = "";
	private BaseData loginJumpArg = null;// 传递数据

	private String sex = "";
	private String stuPassword = "";
	private LoginDTO loginDto = null;

	private String studentId = "";
	private String gradeId = "";
	private String loginId = "";
	private String mobilePhone = "";
	private String inviteCodeUsed = "";
	private Button btnSelect = null;
	private LoginDTO loginInfo = null;

	private int msgType = -1;// 消息类型

	/**
	 * Replaced in init by MainApplication.getGrades(); the ten grade buttons map by position to
	 * indexes 0 through 9.
	 */
	List<GradesAndSubjectsDTO> gradesList = new ArrayList<GradesAndSubjectsDTO>();

	/**
	 * Keeps a single highlighted button by setting the previous one back to white background and
	 * black text before marking the new one. The color fields stay 0 until init loads them.
	 */
	private void setButtonState(Button btn) {
		if (btnSelect != null) {
			btnSelect.setBackgroundColor(white);
			btnSelect.setTextColor(black);
		}

		btn.setBackgroundColor(blue);
		btn.setTextColor(white);
		btnSelect = btn;
	}

	@Override
	protected int getContainerView() {

		return R.layout.person_info_grade;
	}

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {

		sex = arguments.getString("sex");
		stuPassword = arguments.getString("password");
		loginDto = (LoginDTO) arguments.getSerializable("LoginDTO");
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
		if(arguments.containsKey("message_personal_type")){
			msgType = arguments.getInt("message_personal_type");
		}

		// 访问父类
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.myspace_advance);
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");
		setPageActionBarOnlyLeftButtonAndTitle(Title, leftButtonConfig);

		// 获取颜色
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
		blue = getResources().getColor(R.color.blue);

		// 设置单击事件
		sigmaQuery.id(R.id.btnsannianjiyixia).clicked(this,
				"onButtonClickSanNianJiYiXia");
		sigmaQuery.id(R.id.btnsinianji).clicked(this, "onButtonClickSiNianJi");
		sigmaQuery.id(R.id.btnwunianji).clicked(this, "onButtonClickWuNianJi");
		sigmaQuery.id(R.id.btnliunianji).clicked(this, "onButtonClickLiuNianJi");
		sigmaQuery.id(R.id.btnChuYi).clicked(this, "onButtonClickChuYi");
		sigmaQuery.id(R.id.btnChuEr).clicked(this, "onButtonClickChuEr");
		sigmaQuery.id(R.id.btnChuSan).clicked(this, "onButtonClickChuSan");
		sigmaQuery.id(R.id.btnGaoYi).clicked(this, "onButtonClickGaoYi");
		sigmaQuery.id(R.id.btnGaoEr).clicked(this, "onButtonClickGaoEr");
		sigmaQuery.id(R.id.btnGaoSan).clicked(this, "onButtonClickGaoSan");
		sigmaQuery.id(R.id.txtInput).clicked(this, "onInputClick");
		sigmaQuery.id(R.id.btnOK).clicked(this, "onOkButtonClick");
		gradesList = MainApplication.getGrades();

		hideTabHost();
	}

	/**
	 * 邀请码的输入框点击事件
	 * 
	 * @param view
	 */
	public void onInputClick(View view) {
		Invite();
	}

	/**
	 * Each grade handler works the same way: it highlights the button and takes gradeId from its
	 * list position. If the list is too short, for example 6 entries when the seventh button is
	 * tapped, the button is highlighted but gradeId keeps its earlier value.
	 */
	public void onButtonClickSanNianJiYiXia(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 1) {
			gradeId = gradesList.get(0).getValue();
		}
	}

	public void onButtonClickSiNianJi(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 2) {
			gradeId = gradesList.get(1).getValue();
		}
	}

	public void onButtonClickWuNianJi(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 3) {
			gradeId = gradesList.get(2).getValue();
		}
	}

	public void onButtonClickLiuNianJi(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 4) {
			gradeId = gradesList.get(3).getValue();
		}
	}

	public void onButtonClickChuYi(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 5) {
			gradeId = gradesList.get(4).getValue();
		}
	}

	public void onButtonClickChuEr(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 6) {
			gradeId = gradesList.get(5).getValue();
		}
	}

	public void onButtonClickChuSan(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 7) {
			gradeId = gradesList.get(6).getValue();
		}
	}

	public void onButtonClickGaoYi(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 8) {
			gradeId = gradesList.get(7).getValue();
		}
	}

	public void onButtonClickGaoEr(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 9) {
			gradeId = gradesList.get(8).getValue();
		}

	}

	public void onButtonClickGaoSan(View view) {
		Button btn = (Button) view;
		setButtonState(btn);

		if (gradesList.size() >= 10) {
			gradeId = gradesList.get(9).getValue();
		}

	}

	public void onOkButtonClick(View view) {
		Map<String, Object> param = new HashMap<String, Object>();

		// gradeId is still empty until a grade button with a matching list entry has been tapped.
		if (gradeId == null || "".equals(gradeId)) {
			showToast("请选择年级");
			return;
		}
		// An empty invite code passes; otherwise 36 characters is accepted and 37 rejected.
		if (inviteCodeUsed != null && !"".equals(inviteCodeUsed)
				&& inviteCodeUsed.length() > 36) {
			showToast("邀请码长度不能大于36");
			return;
		}
		// Apart from sex, gradeId, the password and the invite code entered here, every field
		// comes from loginDto, so the LoginDTO argument must be present.
		param.put("sex", sex);
		param.put("gradeId", gradeId);
		param.put("loginId", loginDto.getLoginId());
		param.put("mobilePhone", loginDto.getMobilePhone());
		param.put("id", loginDto.getUserId());
		param.put("userNickName", loginDto.getUserNickName());
		param.put("password", stuPassword);
		param.put("avatarImageId", loginDto.getAvatarImageId());
		param.put("inviteCode", loginDto.getInviteCode()); // 自己的邀请码
		param.put("activationCode", loginDto.getActivationCode()); // 激活码
		param.put("inviteCodeUsed", inviteCodeUsed);
		param.put("partnerId", loginDto.getPartnerId());
		param.put("version", 0);
		param.put("provinceId", loginDto.getProvinceId());
		param.put("cityId", loginDto.getCityId());
		StudentDTOConvertor convertor = new StudentDTOConvertor();
		showPostProgressDialog("用户信息完善中...");
		// The callback is named by string and must match compeleteCallback exactly, spelling
		// included.
		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.UPDATE, param, this,
				"compeleteCallback", StudentDTO.class, convertor);
	}

	public void compeleteCallback(String url, StudentDTO data, AjaxStatus status) {
		// This hides the update dialog on both paths; a new dialog is shown below for the login
		// step.
		hidePostProgressDialog();
		if (!processAjaxCallback(url, status)) {
			return;
		}
		LoginDTOConvertor loginConvertor = new LoginDTOConvertor();
		Map<String, Object> mapLoginInfo = new HashMap<String, Object>();
		// Logs in with the loginId returned by the update and the password kept from the
		// arguments. The device and channel ids are read from stored preferences.
		String loginCode = data.getLoginId();
		mapLoginInfo.put("loginId", loginCode);
		mapLoginInfo.put("password", stuPassword);

		// 设备id
		String deviceId = FileUtils.getPreference("deviceId");
		String channelId = FileUtils.getPreference("channelId");
		mapLoginInfo.put("deviceId", deviceId);
		mapLoginInfo.put("channelId", channelId);

		showPostProgressDialog("正在登录...");
		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.LOGIN, mapLoginInfo, this,
				"LoginCallback", LoginDTO.class, loginConvertor);
	}

	/**
	 * Unlike compeleteCallback, this hides the dialog only on failure, so it stays up through the
	 * two requests that follow.
	 */
	public void LoginCallback(String url, LoginDTO data, AjaxStatus status) {
		if (!processAjaxCallback(url, status)) {
			hidePostProgressDialog();
			return;
		}
		// 进行登录操作
		FileUtils.savePreference("INVITE_CODE", data.getInviteCode());
		// The password from the arguments is put on the returned login data before it is saved and
		// kept in loginInfo, which jumpToTargetFragment later forwards.
		data.setPassword(stuPassword);
		loginInfo = data;
		MainApplication.saveLoginInfo(data);
		String sessionId = "";
		// Names are matched without regard to case, and if several JSESSIONID cookies are present
		// the last one wins.
		for (Cookie cookie : status.getCookies()) {
			if (cookie.getName().equalsIgnoreCase("JSESSIONID")) {
				sessionId = cookie.getValue();
			}
		}
		// If there is no such cookie, the preference is not written and any earlier value stays.
		if (!"".equals(sessionId)) {
			FileUtils.savePreference("JSESSIONID", sessionId);
		}

		StudentDTOConvertor convertor = new StudentDTOConvertor();
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_INFORMATION, null, this,
				"getInitDataCallback", StudentDTO.class, convertor);
	}

	public void getInitDataCallback(String url, StudentDTO data,
			AjaxStatus status) {
		if (!processAjaxCallback(url, status)) {
			hidePostProgressDialog();
			return;
		}
		MainApplication.saveStudentInfo(data);
		StudentBalanceCoinDTOConvertor coinConvertor = new StudentBalanceCoinDTOConvertor();
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_BALANCE_COIN, null, this,
				"getBalanCoinCallback", StudentBalanceCoinDTO.class,
				coinConvertor);

	}

	public void getBalanCoinCallback(String url, StudentBalanceCoinDTO data,
			AjaxStatus status) {

		if (!processAjaxCallback(url, status)) {
			hidePostProgressDialog();
			return;
		} else {
			// The balance is stored as its string form, and only then does navigation start.
			FileUtils.savePreference("coinCount", String.valueOf(data.getBalanceCoin()));
			jumpToTargetFragment(); //  跳转到提问页面或者其他需要登录的页面
		}
		
	}

	/**
	 * Loads classNameJumpTo through the thread's context class loader and creates it with
	 * newInstance, which needs an accessible no-argument constructor. If loading or creating
	 * fails, the stack trace is printed and the page stays put with the dialog already hidden. The
	 * bundle carries login_dto, and login_jumb_to is not passed on. AskQuestionFragment is
	 * switched to with the "_IGNORE_" tag, and every other target uses the two-argument switch.
	 */
	private void jumpToTargetFragment() {
		hidePostProgressDialog();
		Bundle bundle = new Bundle();
		
		try {
			Fragment tempFrag = (Fragment) Thread.currentThread().getContextClassLoader().loadClass(classNameJumpTo).newInstance();
			bundle.putSerializable("login_dto", loginInfo);
			bundle.putString("login_jumb_from", classNameJumpFrom);
			//设置传递数据
			if(loginJumpArg != null){
				bundle.putSerializable("jump_argument", loginJumpArg);
			}
			// 个人信息消息页面类型
			if(-1 != msgType){
				bundle.putInt("message_personal_type", msgType);
			}
			if(tempFrag instanceof AskQuestionFragment){
				switchFragment(tempFrag, bundle, "_IGNORE_");
			}else{
				switchFragment(tempFrag, bundle);
			}
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onActionbarLeftClick(View view) {
		popFragmentBackStack();
	}

	public void onActionbarRightClick(View view) {
	}

	/**
	 * 邀请码填写弹出框
	 */
	public void Invite() {
		// A new dialog and input field are built on each tap. Cancel changes nothing, while Submit
		// overwrites inviteCodeUsed with the raw text, without trimming, so an empty submit clears
		// an earlier code.
		final EditText editText = new EditText(baseFragmentActivity);
		Dialog alertDialog = new AlertDialog.Builder(baseFragmentActivity)
				.setTitle("填写邀请码").setIcon(R.drawable.myspace_advance)
				.setView(editText)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						inviteCodeUsed = editText.getText().toString();
					}

				}).create();
		alertDialog.show();

	}
}
