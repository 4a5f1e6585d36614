/*
 * Binds a phone number to a user signed in through a Frontia account and then opens
 * QqPersonInfoGradeFragment. init starts an asynchronous Frontia user lookup whose listener fills
 * qqLoginUser, and it reads the navigation arguments and the login token. One button requests an
 * SMS code, which starts the 60-second countdown run by timeHandler and runnable. The complete
 * button checks the code with CHECK_VERIFICATION_CODE, and checkCodeCallback then moves on with
 * the phone stored on qqLoginUser. The skip button moves on without a phone. Both ways forward
 * need the lookup to have succeeded.
 */
package com.lorvidor.crazybean.fengdou.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaAccount;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.FrontiaUserQuery;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.QqLoginDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QqBindMobilePhoneFragment extends SigmaFragment
{

    /**
     * Stays null until the asynchronous Frontia lookup succeeds; until then the skip and complete
     * paths stay on this page.
     */
    private QqLoginDTO qqLoginUser = null;

    /**
     * Filled from the input box when either button is pressed; checkCodeCallback copies it into
     * qqLoginUser.
     */
    private String mobilePhone = "";

    private String validateCode = "";

    private String classNameJumpFrom = "";

    private String classNameJumpTo = "";

    private BaseData loginJumpArg = null;

    /**
     * -1 means no type was supplied; the next page gets the key only when this differs from -1.
     */
    private int msgType = -1;

    /**
     * Stays empty when the arguments carry no QQ_LOGIN_TOKEN; the lookup listener copies it into
     * qqLoginUser as the access token.
     */
    private String qqLoginToken = "";

    @Override
    protected int getContainerView()
    {
        return R.layout.bind_mobilephone;
    }

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState)
    {

        // The lookup is started before qqLoginToken is read from the arguments. This works only
        // while the listener runs after init returns; if it ran first, the empty default token
        // would be stored.
        findQQUserInfo();

        this.hideTabHost();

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
        if (arguments.containsKey("QQ_LOGIN_TOKEN"))
        {
            qqLoginToken = arguments.getString("QQ_LOGIN_TOKEN");
        }

        ActionBarButtonConfigDTO btnL = new ActionBarButtonConfigDTO();
        btnL.setImageResId(R.drawable.myspace_advance);
        btnL.setClickCallBack("onActionbarLeftClick");

        ActionBarButtonConfigDTO btnR = new ActionBarButtonConfigDTO();
        btnR.setImageResId(R.drawable.skip);
        btnR.setClickCallBack("onActionbarRightClick");

        // The two button configs name onActionbarLeftClick and onActionbarRightClick as their
        // callbacks, so those names must stay in step with the methods.
        setPageActionBarFullUsage("绑定手机", btnL, btnR);

        sigmaQuery.id(R.id.btn_bind_mobilephone).clicked(this, "getVerifyCodeClick");
        sigmaQuery.id(R.id.btn_bind_complete).clicked(this, "completeClick");
    }

    public void onActionbarLeftClick(View v)
    {
        this.popFragmentBackStack();
    }

    /**
     * The skip button goes straight to the grade page without a verified phone number, once the
     * lookup has found the user.
     */
    public void onActionbarRightClick(View v)
    {
        if (null == qqLoginUser)
        {
            showToast("未找到登录用户");
            return;
        }
        QqPersonInfoGradeFragment frag = new QqPersonInfoGradeFragment();
        Bundle args = new Bundle();
        args.putSerializable("qqLoginUser", qqLoginUser);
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

        this.switchFragment(frag, args, "_IGNORE_");
    }

    /**
     * 这个方法是查找百度账号的基本信息
     */
    public void findQQUserInfo()
    {

        // The Frontia user is matched by the current account's name, not by an id.
        FrontiaAccount account = Frontia.getCurrentAccount();

        FrontiaUserQuery query = new FrontiaUserQuery();
        String name = account.getName();
        query = query.nameEqual(name);

        FrontiaUser.findUsers(query, new FrontiaUser.FetchUserListener()
        {
            @Override
            public void onSuccess(List<FrontiaUser.FrontiaUserDetail> users)
            {
                FrontiaUser.FrontiaUserDetail user = null;
                // If several users share the name, the first one returned is used; an empty or
                // null list counts as not found.
                if (null != users && users.size() > 0)
                {
                    user = users.get(0);
                }

                if (null != user)
                {
                    qqLoginUser = new QqLoginDTO();
                    qqLoginUser.setLoginId(user.getId());

                    qqLoginUser.setNameNick(user.getName());
                    // The sex is stored as the enum constant's name string.
                    qqLoginUser.setSex(user.getSex().name());
                    qqLoginUser.setAvatarUrl(user.getHeadUrl());
                    qqLoginUser.setAccessToken(qqLoginToken);

                    // The Date(long) constructor treats getExpiresIn() as milliseconds since the
                    // epoch.
                    Date tokenTimeOutDate = new Date(user.getExpiresIn());
                    qqLoginUser.setTokenTimeOutDate(tokenTimeOutDate);
                }
                else
                {
                    showToast("未找到登录用户");
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg)
            {
                // On failure the user sees the raw error code and message, and qqLoginUser stays
                // null.
                showToast("errCode: " + errCode + ", errMsg: " + errMsg);
            }
        });
    }

    /**
     * 点击获取验证码调后台接口
     */
    public void getVerifyCodeClick(View v)
    {
        mobilePhone = sigmaQuery.id(R.id.edit_bind_mobilephone).getText().toString().trim();

        // With an empty number no request is sent and the countdown does not start.
        if (null != mobilePhone && !"".equals(mobilePhone))
        {
            // 设置重新获取验证码按钮不可以点击和60秒读秒
            sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setEnabled(false);
            sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setBackgroundColor(Color.parseColor("#A8A8A8"));

            // Only the first tick is posted here; the count reset on the next line still comes
            // first, since the tick runs at least 1000 ms later.
            timeHandler.postDelayed(runnable, 1000);
            secondCount = 60;

            Map<String, Object> param = new HashMap<String, Object>();
            param.put("mobilePhone", mobilePhone);

            SuccessDTOConvertor convertor = new SuccessDTOConvertor();
            showPostProgressDialog("验证码获取中，请稍候");
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.GET_VERIFICATION_CODE, param, this, "getCodeCallback",
                    SuccessDTO.class, convertor);
        }
        else
        {
            showToast("请输入手机号");
        }

    }

    /**
     * 点击获取验证码回调
     */
    public void getCodeCallback(String url, SuccessDTO data, AjaxStatus status)
    {
        hidePostProgressDialog();
        // On success only the keyboard closes; the countdown keeps running until it ends or
        // removeTimeHandler is called.
        if (processAjaxCallback(url, status))
        {
            this.closeKeyboard();
        }
        else
        {
            // A failed request ends the countdown so the user can try again at once.
            removeTimeHandler();
        }
    }

    /**
     * 点击完成按钮调后台接口校验验证码
     */
    public void completeClick(View v)
    {
        // The countdown ends on every complete press, before the inputs are checked, so an empty
        // field also re-enables the code button.
        removeTimeHandler();
        this.closeKeyboard();

        mobilePhone = sigmaQuery.id(R.id.edit_bind_mobilephone).getText().toString().trim();
        validateCode = sigmaQuery.id(R.id.edit_bind_verifycode).getText().toString().trim();

        // The phone is checked before the code, so with both empty only the phone prompt is shown.
        if (null != mobilePhone && !"".equals(mobilePhone))
        {
            if (null != validateCode && !"".equals(validateCode))
            {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("mobilePhone", mobilePhone);
                map.put("validateCode", validateCode);

                SuccessDTOConvertor convertor = new SuccessDTOConvertor();
                showPostProgressDialog("验证码校验中...");
                sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.CHECK_VERIFICATION_CODE, map, this, "checkCodeCallback",
                        SuccessDTO.class, convertor);
            }
            else
            {
                showToast("请输入验证码");
            }
        }
        else
        {
            showToast("请输入手机号");
        }
    }

    public void checkCodeCallback(String url, SuccessDTO data, AjaxStatus status)
    {
        hidePostProgressDialog();
        if (processAjaxCallback(url, status))
        {

            // qqLoginUser is set only by a successful Frontia lookup.
            if (null == qqLoginUser)
            {
                showToast("未找到登录用户");
                return;
            }
            // The phone set here is the value read on the last complete press, the one the server
            // just accepted.
            qqLoginUser.setMobilePhone(mobilePhone);
            Bundle args = new Bundle();
            args.putSerializable("qqLoginUser", qqLoginUser);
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

            QqPersonInfoGradeFragment frag = new QqPersonInfoGradeFragment();
            this.switchFragment(frag, args, "_IGNORE_");
        }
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
                sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setEnabled(true);
                sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setText("获取验证码");
                sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setBackgroundColor(Color.parseColor("#FF8C00"));
            }
            else
            {
                sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setText("请在" + secondCount + "秒后再次获取验证码");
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
     * Cancels any pending tick and restores the code button's enabled state, text and colour;
     * called on failed code requests and on every complete press.
     */
    public void removeTimeHandler()
    {
        timeHandler.removeCallbacks(runnable);
        sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setEnabled(true);
        sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setText("获取验证码");
        sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setBackgroundColor(Color.parseColor("#FF8C00"));
    }

}
