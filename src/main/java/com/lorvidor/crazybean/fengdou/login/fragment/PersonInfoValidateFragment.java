/*
 * Registers a new account after SMS verification and then opens PersonInfoSexFragment. init reads
 * the login id, password and phone from the arguments and wires the two buttons. The OK button
 * checks the typed code with CHECK_VERIFICATION_CODE, and finishCallback then posts the
 * registration to REGIST. createCallback passes the returned LoginDTO and the navigation arguments
 * to the next page. The resend button asks for a new code and starts a 60-second countdown that
 * keeps the button disabled, driven by timeHandler and runnable.
 */
package com.lorvidor.crazybean.fengdou.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTO;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码
 */
public class PersonInfoValidateFragment extends SigmaFragment
{
    private static final String Title = "注册疯豆帐号";

    private static final String Message = "短信激活码已发送至：";

    /**
     * These four values are static, so every instance of this class shares them and they stay set
     * after the page closes; init overwrites the first three on each open.
     */
    private static String stuLoginId = "";

    private static String stuPassword = "";

    private static String phoneNumber = "";

    private static String activationCode = "";

    /**
     * The jump fields, loginJumpArg and msgType are not used on this page; createCallback only
     * passes them on.
     */
    private String classNameJumpFrom = "";

    private String classNameJumpTo = "";

    private BaseData loginJumpArg = null;

    /**
     * -1 means no type was supplied, and createCallback then leaves the key out of the next page's
     * arguments.
     */
    private int msgType = -1;

    @Override
    protected int getContainerView()
    {
        return R.layout.person_info_validate;
    }

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState)
    {
        classNameJumpFrom = arguments.getString("login_jumb_from");
        classNameJumpTo = arguments.getString("login_jumb_to");
        if (arguments.containsKey("jump_argument"))
        {
            loginJumpArg = (BaseData) arguments.getSerializable("jump_argument");
        }
        if (arguments.containsKey("message_personal_type"))
        {
            msgType = arguments.getInt("message_personal_type");
        }
        setPageActionBarOnlyShowTitle(Title);

        stuLoginId = arguments.getString("stuLoginId");
        stuPassword = arguments.getString("stuPassword");
        phoneNumber = arguments.getString("phoneNumber");

        // The shown phone number is the same value later posted as mobilePhone.
        sigmaQuery.id(R.id.txtInfo).getTextView().setText(Message + phoneNumber);
        sigmaQuery.id(R.id.btnReSend).clicked(this, "onReSendClick");
        sigmaQuery.id(R.id.btnOK).clicked(this, "onOkButtonClick");

        hideTabHost();
    }

    public void onReSendClick(View v)
    {
        // 设置重新获取验证码按钮不可以点击和60秒读秒
        sigmaQuery.id(R.id.btnReSend).getButton().setEnabled(false);
        sigmaQuery.id(R.id.btnReSend).getButton().setBackgroundColor(Color.parseColor("#A8A8A8"));

        // Only the first tick is posted here; runnable posts each later tick itself, so one click
        // starts one chain of ticks.
        timeHandler.postDelayed(runnable, 1000);
        // The count is reset after posting, but the posted runnable cannot see the old value,
        // since it runs only after at least 1000 ms.
        secondCount = 60;

        Map<String, Object> phoneParam = new HashMap<String, Object>();
        phoneParam.put("mobilePhone", phoneNumber);

        SuccessDTOConvertor convertor = new SuccessDTOConvertor();
        showPostProgressDialog("验证码再次发送中...");
        sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.GET_VERIFICATION_CODE, phoneParam,
                this, "getCodeCallback", SuccessDTO.class, convertor);
    }

    public void getCodeCallback(String url, SuccessDTO data, AjaxStatus status)
    {
        hidePostProgressDialog();
        // When the request fails the countdown is cancelled, so the user can ask again at once.
        if (processAjaxCallback(url, status))
        {
            showToast("验证码已发送，请注意接收短信");
        }
        else
        {
            removeTimeHandler();
        }
    }

    public void onOkButtonClick(View v)
    {
        // Any running countdown ends on every OK press, even when the code turns out to be empty.
        removeTimeHandler();
        activationCode = sigmaQuery.id(R.id.txtCard).getText().toString().trim();

        if (activationCode.length() == 0)
        {
            showToast("激活码不能为空");
        }
        else
        {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("validateCode", activationCode);
            param.put("mobilePhone", phoneNumber);

            SuccessDTOConvertor convertor = new SuccessDTOConvertor();
            showPostProgressDialog("验证码校验中...");
            closeKeyboard();
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.CHECK_VERIFICATION_CODE, param, this, "finishCallback",
                    SuccessDTO.class, convertor);
        }
    }

    public void finishCallback(String url, SuccessDTO data, AjaxStatus status)
    {
        hidePostProgressDialog();
        if (processAjaxCallback(url, status))
        {
            Map<String, Object> param = new HashMap<String, Object>();
            // The partner id is read from the bundled asset info.txt and sent with the
            // registration.
            String partnerId = getFromAssets("info.txt");

            param.put("mobilePhone", phoneNumber);
            param.put("loginId", stuLoginId);
            param.put("password", stuPassword);
            param.put("sex", "male");
            param.put("activationCode", activationCode);
            param.put("partnerId", partnerId);

            // A missing location id is sent as an empty string, not null.
            param.put("provinceId", MainApplication.lbsProvinceId != null ? MainApplication.lbsProvinceId : "");
            param.put("cityId", MainApplication.lbsCityId != null ? MainApplication.lbsCityId : "");

            LoginDTOConvertor convertor = new LoginDTOConvertor();
            showPostProgressDialog("用户创建中...");
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.REGIST, param, this, "createCallback", LoginDTO.class, convertor);
        }
    }

    public void createCallback(String url, LoginDTO data, AjaxStatus status)
    {
        hidePostProgressDialog();
        if (processAjaxCallback(url, status))
        {
            PersonInfoSexFragment fragment = new PersonInfoSexFragment();
            Bundle args = new Bundle();
            // The password is passed separately because it is sent to REGIST but is not part of
            // the LoginDTO.
            args.putSerializable("LoginDTO", data);
            args.putString("password", stuPassword);

            args.putString("login_jumb_from", classNameJumpFrom);
            args.putString("login_jumb_to", classNameJumpTo);
            if (null != loginJumpArg)
            {
                args.putSerializable("jump_argument", loginJumpArg);
            }
            if (-1 != msgType)
            {
                args.putInt("message_personal_type", msgType);
            }

            switchFragment(fragment, args, "_IGNORE_");
        }
    }

    public void onActionbarLeftClick(View v)
    {
        this.popFragmentBackStack();
    }

    public void onActionbarRightClick(View v)
    {
    }

    private final Handler timeHandler = new Handler();

    private int secondCount = 60;

    private final Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // With secondCount at 60, ticks show 60 down to 1 and the 61st tick restores the
            // button, about 61 seconds after the click.
            if (secondCount <= 0)
            {
                sigmaQuery.id(R.id.btnReSend).getButton().setEnabled(true);
                sigmaQuery.id(R.id.btnReSend).getButton().setText("获取验证码");
                sigmaQuery.id(R.id.btnReSend).getButton().setBackgroundColor(Color.parseColor("#FF8C00"));
            }
            else
            {
                sigmaQuery.id(R.id.btnReSend).getButton().setText("请在" + secondCount + "秒后再次获取验证码");
                secondCount--;
                timeHandler.postDelayed(runnable, 1000);
            }
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // a countdown still running stops with the page
        timeHandler.removeCallbacks(runnable);
    }

    /**
     * Cancels any pending tick and restores the button's enabled state, text and colour; used on
     * request failure and on OK.
     */
    public void removeTimeHandler()
    {
        timeHandler.removeCallbacks(runnable);
        sigmaQuery.id(R.id.btnReSend).getButton().setEnabled(true);
        sigmaQuery.id(R.id.btnReSend).getButton().setText("获取验证码");
        sigmaQuery.id(R.id.btnReSend).getButton().setBackgroundColor(Color.parseColor("#FF8C00"));
    }
}
