/*
 * Drives the login screen, with password login, QQ login through Baidu Frontia, and links to
 * forgot-password and registration. Both login routes end in LoginCallback, which stores the login
 * data and session cookie. It then chains MY_INFORMATION, MY_BALANCE_COIN and finally
 * jumpToTargetFragment; the progress dialog stays open across the chain and is hidden at the end
 * or at the first failure. For QQ, the openId and token come from Frontia authorization or a
 * user-info lookup. The server is then asked whether that openId has an account, which leads
 * either to QQ_LOGIN or to the phone-binding page. The jump-from and jump-to names, optional jump
 * argument and message type are forwarded to whichever fragment comes next.
 */
package com.lorvidor.crazybean.fengdou.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.tencent.connect.auth.QQAuth;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTO;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTOConvertor;
import com.lorvidor.crazybean.fengdou.myspace.dto.StudentBalanceCoinDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.StudentBalanceCoinDTOConvertor;
import com.lorvidor.crazybean.fengdou.question.fragment.AskQuestionFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class LoginHomeFragment extends SigmaFragment {

    private static final String TAG = "LoginHomeFragment";
    private LoginHomeFragment loginFragmentPage = null;
    private String classNameJumpFrom = "";
    private String classNameJumpTo = "";
    private BaseData loginJumpArg = null;
    /**
     * Kept from loginClick so LoginCallback can store it in the saved LoginDTO.
     */
    private String loginPassWord = "";
    private String loginCode = "";
    /**
     * When true, a completed login goes to QuestionHomeFragment and ignores the jump target and
     * arguments.
     */
    private boolean isReLoginBy401 = false;
    private LoginDTO loginInfo = null;
    /**
     * -1 means no message type was passed in; only other values are forwarded.
     */
    private int msgType = -1;
    private FrontiaAuthorization auth = null;
    /**
     * Set by the Frontia callbacks; the openId is the loginId sent to QQ_LOGIN and the token
     * becomes the stored password for QQ logins.
     */
    private String qqLoginOpenId = null;
    private String qqLoginToken = null;
    public static QQAuth mQQAuth;
    public static String mAppid;

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        if (arguments.containsKey("jump_argument")) {
            loginJumpArg = (BaseData) arguments.getSerializable("jump_argument");
        }
        if (arguments.containsKey("message_personal_type")) {
            msgType = arguments.getInt("message_personal_type");
        }
        if (arguments.containsKey("401_jump")) {
            isReLoginBy401 = arguments.getBoolean("401_jump");
        }
        // Key spelling must match what the fragments this page opens read back.
        classNameJumpFrom = arguments.getString("login_jumb_from");
        classNameJumpTo = arguments.getString("login_jumb_to");
        ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
        setPageActionBarOnlyLeftButtonAndTitle("登录疯豆", leftButtonConfig);
        hideTabHost();
        // Click handlers are bound by method name, so their names must stay in step with these
        // strings.
        sigmaQuery.id(R.id.txt_login_forget_pwd).clicked(this, "forgetPwdTxtClick");
        sigmaQuery.id(R.id.btn_login).clicked(this, "loginClick");
        sigmaQuery.id(R.id.btn_register).clicked(this, "registerClick");
        sigmaQuery.id(R.id.btn_qq_login).clicked(this, "qqLoginClick");
    }

    @Override
    protected int getContainerView() {
        loginFragmentPage = this;
        return R.layout.login_home;
    }
    

    public void forgetPwdTxtClick(View view) {
        LoginForgetPwdFragment forgetPwdFragment = new LoginForgetPwdFragment();
        Bundle args = new Bundle();
        args.putString("login_jumb_from", classNameJumpFrom);
        args.putString("login_jumb_to", classNameJumpTo);
        if (loginJumpArg != null) {
            args.putSerializable("jump_argument", loginJumpArg);
        }
        if (-1 != msgType) {
            args.putInt("message_personal_type", msgType);
        }
        switchFragment(forgetPwdFragment, args, "_IGNORE_");
    }


    /**
     * Checks run in order, and the first failure shows its toast and stops. A 36-character name
     * passes while 37 is rejected; passwords of up to 50 characters pass.
     */
    public void loginClick(View view) {
        LoginDTOConvertor loginConvertor = new LoginDTOConvertor();
        Map<String, Object> mapLoginInfo = new HashMap<String, Object>();
        loginCode = sigmaQuery.id(R.id.edit_login_name).getText().toString().trim();
        loginPassWord = sigmaQuery.id(R.id.edit_login_pwd).getText().toString().trim();

        if (loginCode == null || "".equals(loginCode)) {
            showToast("用户名不能为空");
        } else if (loginCode.length() > 36) {
            showToast("用户名长度必须小于36");
        } else if (loginPassWord == null || "".equals(loginPassWord)) {
            showToast("密码不能为空");
        } else if (loginPassWord.length() > 50) {
            showToast("密码长度必须小于50");
        } else {
            mapLoginInfo.put("loginId", loginCode);
            mapLoginInfo.put("password", loginPassWord);
            // a QQ sign-in tried before on this page does not make this login a QQ one
            qqLoginToken = null;
            // Device and channel ids are sent exactly as read from preferences.
            String deviceId = FileUtils.getPreference("deviceId");
            String channelId = FileUtils.getPreference("channelId");
            mapLoginInfo.put("deviceId", deviceId);
            mapLoginInfo.put("channelId", channelId);

            showPostProgressDialog("正在登录...");
            closeKeyboard();
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.LOGIN, mapLoginInfo, this, "LoginCallback", LoginDTO.class,
                    loginConvertor);

        }
    }

    /**
     * Shared by password login and QQ_LOGIN. The stored password is the QQ token only when the
     * isFromQQLogined preference is "yes" and a token is held. Because loginClick clears the
     * token, a password login stores the typed password even if the preference is still "yes". On
     * success the dialog stays open for the follow-up requests.
     */
    public void LoginCallback(String url, LoginDTO data, AjaxStatus status) {
        if (processAjaxCallback(url, status)) {
            FileUtils.savePreference("INVITE_CODE", data.getInviteCode());
            if ("yes".equals(FileUtils.getPreference("isFromQQLogined")) && qqLoginToken != null) {
                data.setPassword(qqLoginToken);
            } else {
                data.setPassword(loginPassWord);
            }
            loginInfo = data;
            MainApplication.saveLoginInfo(data);
            String sessionId = "";
            // Every cookie is scanned case-insensitively and the last JSESSIONID wins; when none
            // is found, any previously saved session id is kept.
            List<Cookie> cookies = status.getCookies();
            for (Cookie cookie : cookies) {
                if (cookie.getName().equalsIgnoreCase("JSESSIONID")) {
                    sessionId = cookie.getValue();
                }
            }
            if (!"".equals(sessionId)) {
                FileUtils.savePreference("JSESSIONID", sessionId);
            }
            StudentDTOConvertor convertor = new StudentDTOConvertor();
            sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_INFORMATION, null, this, "getInitDataCallback", StudentDTO.class, convertor);
            ((MainFrameFragmentActivity) baseFragmentActivity).getMyMessageUnread();

        } else {
            hidePostProgressDialog();
        }
        closeKeyboard();

    }

    /**
     * Second step of the post-login chain: it saves the profile, then requests the coin balance,
     * or hides the dialog on failure.
     */
    public void getInitDataCallback(String url, StudentDTO data, AjaxStatus status) {
        if (processAjaxCallback(url, status)) {
            MainApplication.saveStudentInfo(data);
            StudentBalanceCoinDTOConvertor coinConvertor = new StudentBalanceCoinDTOConvertor();
            sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_BALANCE_COIN, null, this, "getBalanCoinCallback", StudentBalanceCoinDTO.class, coinConvertor);
        } else {
            hidePostProgressDialog();
        }

    }

    /**
     * Final step: the balance is stored as a string preference before navigating away.
     */
    public void getBalanCoinCallback(String url, StudentBalanceCoinDTO data, AjaxStatus status) {
        if (processAjaxCallback(url, status)) {
            FileUtils.savePreference("coinCount", String.valueOf(data.getBalanceCoin()));
            jumpToTargetFragment();
        } else {
            hidePostProgressDialog();
        }
    }

    public void registerClick(View view) {
        RegisterHomeFragment registerFragment = new RegisterHomeFragment();
        Bundle args = new Bundle();
        if (loginJumpArg != null) {
            args.putSerializable("jump_argument", loginJumpArg);
        }
        if (-1 != msgType) {
            args.putInt("message_personal_type", msgType);
        }
        args.putString("login_jumb_from", classNameJumpFrom);
        args.putString("login_jumb_to", classNameJumpTo);
        switchFragment(registerFragment, args, "_IGNORE_");
    }


    /**
     * qq登录
     *
     * @param view
     */
    public void qqLoginClick(View view) {
        // Frontia is initialised on every QQ button press, before the authorization object is
        // fetched.
        Frontia.init(getActivity().getApplicationContext(), Config.baiduApiKey);
        auth = Frontia.getAuthorization();
        // If QZONE authorization is ready, a saved account supplies the openId and token directly,
        // and without one they are fetched. If it is not ready, interactive authorization is
        // started.
        boolean result = auth.isAuthorizationReady(FrontiaAuthorization.MediaType.QZONE.toString());
        if (result) {
            FrontiaUser curUser = (FrontiaUser) Frontia.getCurrentAccount();
            if (curUser == null) {
                //没有保存的账号时重新获取用户信息
                qqLoginGetUserInfo();
            } else {
                qqLoginOpenId = curUser.getId();
                qqLoginToken = curUser.getAccessToken();
                afterQQLoginAuthorized(qqLoginOpenId);
            }
        } else {
            qqLoginAuthorize();
            Toast.makeText(getActivity(), "正在使用QQ登录", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 如果用户未授权
     * 1、授权
     * 2、回调成功获取 token 和 openId
     */

    private void qqLoginAuthorize() {
        //授权
        auth.authorize(getActivity(), FrontiaAuthorization.MediaType.QZONE.toString(), new FrontiaAuthorizationListener.AuthorizationListener() {

            @Override
            public void onSuccess(FrontiaUser user) {
                //授权成功回调函数里，保存user uid和token
                Frontia.setCurrentAccount(user);
                qqLoginToken = user.getAccessToken();
                qqLoginOpenId = user.getId();
                afterQQLoginAuthorized(qqLoginOpenId);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Failure and cancel only show a toast; no progress dialog has been opened on this
                // path.
                showToast("授权错误: " + errMsg);
            }

            @Override
            public void onCancel() {
                showToast("授权取消");
            }
        });
    }


    /**
     * 获取用户的token和userId
     */
    private void qqLoginGetUserInfo() {
        // Used when authorization is ready but no account is saved; success feeds the same
        // afterQQLoginAuthorized step.
        auth.getUserInfo(FrontiaAuthorization.MediaType.QZONE.toString(), new FrontiaAuthorizationListener.UserInfoListener() {
            @Override
            public void onSuccess(FrontiaUser.FrontiaUserDetail result) {
                qqLoginOpenId = result.getId();
                qqLoginToken = result.getAccessToken();
                afterQQLoginAuthorized(qqLoginOpenId);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                Log.d("baidu", "错误为" + errCode + errMsg);
                showToast("获取用户信息错误: " + errMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (auth != null) {
            // Forwarding results lets Frontia finish an authorization that returned through an
            // activity result.
            auth.onActivityResult(requestCode, resultCode, data);
        }
        // This toast appears for any RESULT_OK, whatever the requestCode.
        if (resultCode == Activity.RESULT_OK) {
            showToast("~~~~~~~~~~");
        }
    }


    /**
     * QQ授权后检查是否是第一次登录，必传参数openId
     */
    public void afterQQLoginAuthorized(String qqLoginUserId) {
        // The "yes" flag is what LoginCallback checks to store the QQ token as the password. The
        // openId and token are already in fields before authorization info is cleared.
        FileUtils.savePreference("isFromQQLogined", "yes");
        auth.clearAllAuthorizationInfos();
        ResultDTOConvertor convertor = new ResultDTOConvertor();
        Map<String, Object> qqLoginMap = new HashMap<String, Object>();
        qqLoginMap.put("loginId", qqLoginUserId);
        sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.CHECK_QQ_LOGINED, qqLoginMap, this, "checkFirstQQLoginCallback", ResultDTO.class, convertor);
    }

    /**
     * 回调：true 直接登录，false 跳转到绑定手机页面
     *
     * @param url
     * @param data
     * @param status
     */
    public void checkFirstQQLoginCallback(String url, ResultDTO data, AjaxStatus status) {
        // A failed check does nothing further. A true result posts QQ_LOGIN with the openId,
        // routed to LoginCallback; a false result opens the phone-binding page.
        if (processAjaxCallback(url, status)) {
            if (data.getIsSuccess()) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("loginId", qqLoginOpenId);
                LoginDTOConvertor convertor = new LoginDTOConvertor();
                showPostProgressDialog("正在登录疯豆答疑...");
                sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.QQ_LOGIN, param, this, "LoginCallback", LoginDTO.class, convertor);
            } else {
                jumpToBindMobilePhone();
            }
        }
    }


    /**
     * qq登录回调
     *
     * @param url
     * @param data
     * @param status
     */
    public void qqLoginCallback(String url, LoginDTO data, AjaxStatus status) {
        // Does the same storing as LoginCallback but always uses the QQ token as password. It
        // skips the invite code and the unread-message refresh.
        if (processAjaxCallback(url, status)) {
            data.setPassword(qqLoginToken);
            loginInfo = data;
            MainApplication.saveLoginInfo(data);
            String sessionId = "";
            List<Cookie> cookies = status.getCookies();
            for (Cookie cookie : cookies) {
                if (cookie.getName().equalsIgnoreCase("JSESSIONID")) {
                    sessionId = cookie.getValue();
                }
            }
            if (!"".equals(sessionId)) {
                FileUtils.savePreference("JSESSIONID", sessionId);
            }
            StudentDTOConvertor convertor = new StudentDTOConvertor();
            sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_INFORMATION, null, this, "getInitDataCallback", StudentDTO.class, convertor);
        } else {
            hidePostProgressDialog();
        }
    }

    /**
     * 第一次登录就启动绑定手机号页面
     */
    public void jumpToBindMobilePhone() {
        Bundle args = new Bundle();
        // The token is passed under QQ_LOGIN_TOKEN along with the usual navigation arguments.
        args.putString("QQ_LOGIN_TOKEN", qqLoginToken);
        if (loginJumpArg != null) {
            args.putSerializable("jump_argument", loginJumpArg);
        }
        if (-1 != msgType) {
            args.putInt("message_personal_type", msgType);
        }
        args.putString("login_jumb_from", classNameJumpFrom);
        args.putString("login_jumb_to", classNameJumpTo);
        QqBindMobilePhoneFragment frag = new QqBindMobilePhoneFragment();
        switchFragment(frag, args, "_IGNORE_");
    }

    /**
     * 跳转页面
     */
    private void jumpToTargetFragment() {
        Bundle args = new Bundle();
        if (isReLoginBy401) {
            QuestionHomeFragment fragment = new QuestionHomeFragment();
            switchFragment(fragment, args);
        } else {
            if (loginJumpArg != null) {
                args.putSerializable("jump_argument", loginJumpArg);
            }
            if (-1 != msgType) {
                args.putInt("message_personal_type", msgType);
            }
            args.putSerializable("login_dto", loginInfo);
            args.putString("login_jumb_from", classNameJumpFrom);
            try {
                // Instantiates the class named by classNameJumpTo reflectively, so it needs an
                // accessible no-argument constructor. The login DTO and jump-from name go with it;
                // AskQuestionFragment alone gets the three-argument switch.
                Fragment tempFrag = (Fragment) Thread.currentThread().getContextClassLoader()
                        .loadClass(classNameJumpTo).newInstance();
                if (tempFrag instanceof AskQuestionFragment) {
                    switchFragment(tempFrag, args, "_IGNORE_");
                } else {
                    switchFragment(tempFrag, args);
                }
            } catch (java.lang.InstantiationException e) {
                // A failed load or instantiation is only printed, so no navigation happens, but
                // the dialog below is still hidden.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Runs after either branch, including a caught reflection failure, ending the dialog
        // opened at login.
        hidePostProgressDialog();
    }

    
}
