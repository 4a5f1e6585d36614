/*
 * Runs the password-recovery screen. The user enters a phone number and requests a verification
 * code, then submits the number and code together. On success it opens LoginModifyPwdFragment with
 * the student id and phone number from the response, plus the same navigation arguments this
 * fragment received in init. While a code request is pending, the request button is disabled and a
 * Handler-driven countdown relabels it once a second. removeTimeHandler stops the countdown and
 * restores the button; it runs when the code request fails and at the start of every Next press.
 */
package com.lorvidor.crazybean.fengdou.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.HashMap;
import java.util.Map;

public class LoginForgetPwdFragment extends SigmaFragment{

	 LoginForgetPwdFragment forgetPwdFragment = null;
	 private String classNameJumpFrom = "";
	 private String classNameJumpTo = "";
	 private BaseData loginJumpArg = null;
	 /**
	  * -1 means no message type was supplied; only other values are forwarded to the next
	  * fragment.
	  */
	 private int msgType = -1;
	 private final Handler timeHandler = new Handler();
	 /**
	  * Seconds left before the code can be requested again; the runnable decrements it and
	  * getPhoneNumberClick resets it to 60.
	  */
	 private int secondCount = 60;
		
	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		// These misspelled keys must match exactly what LoginHomeFragment writes and what this
		// class forwards in checkCodeCallback.
		classNameJumpFrom = arguments.getString("login_jumb_from");
        classNameJumpTo = arguments.getString("login_jumb_to");
        if (arguments.containsKey("jump_argument")) {
            loginJumpArg = (BaseData) arguments.getSerializable("jump_argument");
        }
        if (arguments.containsKey("message_personal_type")) {
        	msgType = arguments.getInt("message_personal_type");
        }
        ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
        leftButtonConfig.setImageResId(R.drawable.myspace_advance);
        leftButtonConfig.setClickCallBack("onActionbarLeftClick");
        setPageActionBarOnlyLeftButtonAndTitle("密码找回", leftButtonConfig);
        hideTabHost();
		// Handlers are bound by method name string, so renaming getPhoneNumberClick or nextClick
		// silently breaks the click.
		sigmaQuery.id(R.id.btn_phone_number).clicked(this, "getPhoneNumberClick");
		sigmaQuery.id(R.id.btn_next).clicked(this, "nextClick");
	}

	@Override
	protected int getContainerView() {
		forgetPwdFragment = this;
		return R.layout.login_forget_pwd;
	}

	public void onActionbarLeftClick(View view) {
		popFragmentBackStack();
    }
	

	/**
	 * An empty trimmed number only shows a toast; otherwise the button is locked, the countdown
	 * starts and the code request is posted.
	 */
	public void getPhoneNumberClick(View view) {
		String mobilePhone = sigmaQuery.id(R.id.edit_phone_number).getText().toString().trim();
		if (mobilePhone.length() == 0) {
			showToast("手机号不能为空");
		} else {
			sigmaQuery.id(R.id.btn_phone_number).getButton().setEnabled(false);
			sigmaQuery.id(R.id.btn_phone_number).getButton().setBackgroundColor(Color.parseColor("#A8A8A8"));
			// The counter is reset on the next line but before the first tick fires, because both
			// run on the same thread. Timing: the first tick at 1 s shows 60, and the button is
			// restored at about 61 s.
			timeHandler.postDelayed(runnable,1000);
			secondCount = 60 ;
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("mobilePhone", mobilePhone);
			SuccessDTOConvertor convertor = new SuccessDTOConvertor();
			showPostProgressDialog("验证码获取中，请稍候");
			sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.GET_FINDPASSWORD_VERIFICATION_CODE, param, 
					this, "getCodeCallback", SuccessDTO.class, convertor);
		}
	}
	
	/**
	 * On success the countdown keeps running. On failure it is cancelled so the user can ask for a
	 * code again at once.
	 */
	public void getCodeCallback(String url, SuccessDTO data, AjaxStatus status) {
		hidePostProgressDialog();
    	if (processAjaxCallback(url, status)) {
    		closeKeyboard();
        } else {
        	removeTimeHandler();
        }     		
	}
	
	public void nextClick(View view) {
		// Stopping the countdown first means any Next press, even one rejected for empty fields,
		// re-enables the code button.
		removeTimeHandler();
		String mobilePhone = sigmaQuery.id(R.id.edit_phone_number).getText().toString().trim();
		String validateCode = sigmaQuery.id(R.id.edit_verify_code).getText().toString().trim();
		if (mobilePhone.length() == 0 || validateCode.length() == 0) {
			showToast("手机号或验证码不能为空");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobilePhone", mobilePhone);
			map.put("validateCode", validateCode);
			StudentDTOConvertor convertor = new StudentDTOConvertor();
			showPostProgressDialog("验证码提交中...");
			closeKeyboard();
			sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.CHECK_VERIFICATION_CODE_RETRIEVE_PWD, map, this, 
					"checkCodeCallback", StudentDTO.class, convertor);
		}
	}
	
    /**
     * Only on a successful check does it build the next page's arguments; the optional extras are
     * copied only when they were present originally.
     */
    public void checkCodeCallback(String url, StudentDTO data, AjaxStatus status) {
    	hidePostProgressDialog();
    	if (processAjaxCallback(url, status)) {
    		LoginModifyPwdFragment modifyPwdFragment = new LoginModifyPwdFragment();
			Bundle args = new Bundle();
			args.putString("login_jumb_from", classNameJumpFrom);
			args.putString("login_jumb_to", classNameJumpTo);
			if (loginJumpArg != null) {
				args.putSerializable("jump_argument", loginJumpArg);
			}
			if (-1 != msgType) {
				args.putInt("message_personal_type", msgType);
			}
			args.putString("studentId", data.getId());
			args.putString("mobilePhone", data.getMobilePhone());
			switchFragment(modifyPwdFragment, args, "_IGNORE_");
		}
	}
    
    /**
     * Each run either shows the remaining seconds and re-posts itself a second later, or, once
     * secondCount reaches 0, restores the button's text, color and enabled state.
     */
    private final Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
            if (secondCount <= 0) {
            	sigmaQuery.id(R.id.btn_phone_number).getButton().setEnabled(true);
            	sigmaQuery.id(R.id.btn_phone_number).getButton().setText("获取验证码");
    			sigmaQuery.id(R.id.btn_phone_number).getButton().setBackgroundColor(Color.parseColor("#FF8C00"));
            } else {
            	sigmaQuery.id(R.id.btn_phone_number).getButton().setText("请在" + secondCount + "秒后再次获取验证码");
            	secondCount --;
            	timeHandler.postDelayed(runnable, 1000);//执行延时 
            }
        }  
    }; 
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	timeHandler.removeCallbacks(runnable);//页面关闭时停止倒计时
    }

    /**
     * Removing callbacks when none are queued leaves the queue unchanged, so this can run whether
     * or not a countdown is active.
     */
    public void removeTimeHandler() {
    	timeHandler.removeCallbacks(runnable);//停止倒计时并恢复按钮
    	sigmaQuery.id(R.id.btn_phone_number).getButton().setEnabled(true);
    	sigmaQuery.id(R.id.btn_phone_number).getButton().setText("获取验证码");
		sigmaQuery.id(R.id.btn_phone_number).getButton().setBackgroundColor(Color.parseColor("#FF8C00"));
    }


}
