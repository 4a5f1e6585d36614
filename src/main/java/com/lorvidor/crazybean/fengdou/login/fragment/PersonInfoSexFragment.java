/*
 * First step of filling in a profile: the user picks a sex and is taken straight to
 * PersonInfoGradeFragment. Each of the two buttons highlights itself and builds the same bundle
 * except for sex, "male" or "female". The bundle also carries the LoginDTO and password received
 * in init, plus the routing values: the jump source and target class names, an optional jump
 * argument and an optional message type.
 */
package com.lorvidor.crazybean.fengdou.login.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

public class PersonInfoSexFragment extends SigmaFragment {
	private final static String Title = "个人资料";
	private int black;
	private int blue;
	private int white;
	private Button btnSelect = null;
	private String studentId = "";
	private String loginId = "";
	private String mobilePhone;
	private String stuPassword = "";
	private String classNameJumpFrom = ""; 
	private String classNameJumpTo = "";
	private BaseData loginJumpArg = null;// 传递数据
	private LoginDTO loginDto = null;
	/**
	 * -1 means no message type was received, so none is forwarded.
	 */
	private int msgType = -1;// 消息类型

	/**
	 * Resets the previous button to white background and black text and highlights the new one.
	 * The colors are 0 until init loads them.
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
		return R.layout.person_info_sex;
	}

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {

		// Only passed on, under the same key, to PersonInfoGradeFragment, which reads its profile
		// fields from it.
		loginDto = (LoginDTO) arguments.getSerializable("LoginDTO");
		stuPassword = arguments.getString("password");
		classNameJumpFrom = arguments.getString(
				"login_jumb_from");
		classNameJumpTo = arguments.getString(
				"login_jumb_to");
		// 设置传递数据
		if(arguments.containsKey("jump_argument")){
			loginJumpArg = (BaseData) arguments.getSerializable("jump_argument");
		}
		
		// 个人信息消息页面类型
		if(arguments.containsKey("message_personal_type")){
			msgType = arguments.getInt("message_personal_type");
		}
		// 访问父类
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		setPageActionBarOnlyLeftButtonAndTitle(Title, leftButtonConfig);

		// 获取颜色
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
		blue = getResources().getColor(R.color.blue);

		// 设置单击事件
		sigmaQuery.id(R.id.btnBoy).clicked(this, "onBoyButtonClick");
		sigmaQuery.id(R.id.btnGirl).clicked(this, "onGirlButtonClick");
		hideTabHost();
	}

	public void onBoyButtonClick(View view) {
		Button btn = (Button) view;
		setButtonState(btn);
		PersonInfoGradeFragment gradeFragment = new PersonInfoGradeFragment();
		Bundle bundle = new Bundle();
		// The grade page sends this value as the sex field of the profile update.
		bundle.putString("sex", "male");
		bundle.putSerializable("LoginDTO", loginDto);
		bundle.putString("password", stuPassword);
		bundle.putString("login_jumb_from",
				classNameJumpFrom);
		bundle.putString("login_jumb_to", classNameJumpTo);
		// 设置传递数据
		if(loginJumpArg != null){
			bundle.putSerializable("jump_argument", loginJumpArg);
		}
		// 个人信息消息页面类型
		if(-1 != msgType){
			bundle.putInt("message_personal_type", msgType);
		}
		// Moving on right after the tap means the highlight is only visible briefly, and the
		// choice is carried in the bundle rather than kept here.
		switchFragment(gradeFragment, bundle, "_IGNORE_");

	}

	public void onGirlButtonClick(View view) {
		Button btn = (Button) view;
		setButtonState(btn);
		PersonInfoGradeFragment gradeFragment = new PersonInfoGradeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("sex", "female");
		bundle.putSerializable("LoginDTO", loginDto);
		bundle.putString("password", stuPassword);
		bundle.putString("login_jumb_from",
				classNameJumpFrom);
		bundle.putString("login_jumb_to", classNameJumpTo);
		// 设置传递数据
		if(loginJumpArg != null){
			bundle.putSerializable("jump_argument", loginJumpArg);
		}
		// 个人信息消息页面类型
		if(-1 != msgType){
			bundle.putInt("message_personal_type", msgType);
		}
		switchFragment(gradeFragment, bundle, "_IGNORE_");

	}

	public void onActionbarLeftClick(View view) {
		showToast("left");
	}

	public void onActionbarRightClick(View view) {
	}
}
