/*
 * Completes a QQ sign-in by having the student pick a grade and, optionally, enter an invite code,
 * then posts these with the QQ profile from the fragment arguments to the QQ login endpoint. On
 * success it chains two more requests, for the student profile and then the coin balance, each
 * started from the previous callback and saving its result before the next step. After the last
 * step it creates the fragment whose class name came in "login_jumb_to" and forwards the login
 * result and jump arguments to it. A single progress dialog, opened on submit, spans the whole
 * chain; it is hidden when any step fails or when the jump runs.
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
import com.lorvidor.crazybean.fengdou.login.dto.QqLoginDTO;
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

/**
 * QQ登录信息补全当前学生年级
 * 
 */

public class QqPersonInfoGradeFragment extends SigmaFragment {
    /**
     * Resolved from resources in init and used only by setButtonState; they stay 0 until init has
     * run.
     */
    private int white;
    private int black;
    private int blue;
    private String classNameJumpFrom = "";
    private String classNameJumpTo = "";
    private BaseData loginJumpArg = null;
    /**
     * Stays null until a grade button is pressed with a long enough grades list; onOkButtonClick
     * refuses to submit while it is null or empty.
     */
    private String gradeId;
    /**
     * Read from the "qqLoginUser" argument; onOkButtonClick dereferences it without a check, so
     * callers must always supply it.
     */
    private QqLoginDTO qqLoginUser = null;
    private Button btnSelect = null;
    /**
     * -1 means no message type was passed, and jumpToTargetFragment then leaves the key out.
     */
    private int msgType = -1;
    /**
     * Set only by the invite dialog's submit button; stays null if the dialog is never used and is
     * sent as is.
     */
    private String inviteCodeUsed;
    /**
     * Replaced in init by MainApplication.getGrades(); the ten grade buttons map by position to
     * indexes 0 through 9 of this list.
     */
    List<GradesAndSubjectsDTO> gradesList = new ArrayList<GradesAndSubjectsDTO>();
    /**
     * Filled by qqLoginCallback and forwarded as "login_dto" when the target fragment is opened.
     */
    private LoginDTO loginInfo = null;
    private String password;
    /**
     * Keeps one button highlighted: the previously selected one goes back to white with black
     * text, the new one turns blue with white text and becomes the remembered selection.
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
        // The "jumb" spelling of these keys must match what callers put into the arguments;
        // RegisterHomeFragment uses the same keys.
        classNameJumpFrom = arguments.getString("login_jumb_from");
        classNameJumpTo = arguments.getString("login_jumb_to");

        qqLoginUser = (QqLoginDTO) arguments.getSerializable("qqLoginUser");
        if (arguments.containsKey("jump_argument")) {
            loginJumpArg = (BaseData) arguments.getSerializable("jump_argument");
        }

        if (arguments.containsKey("message_personal_type")) {
            msgType = arguments.getInt("message_personal_type");
        }

        ActionBarButtonConfigDTO leftButton = new ActionBarButtonConfigDTO();
        leftButton.setImageResId(R.drawable.myspace_advance);
        leftButton.setClickCallBack("onActionbarLeftClick");
        setPageActionBarOnlyShowTitle("个人资料");
        // Colors are resolved here, before any click handler can run setButtonState.
        white = this.getResources().getColor(R.color.white);
        black = this.getResources().getColor(R.color.black);
        blue = this.getResources().getColor(R.color.blue);
        // Handlers are bound by method name strings, so each public handler's name must match its
        // string exactly.
        sigmaQuery.id(R.id.btnsannianjiyixia).clicked(this, "onButtonClickSanNianJiYiXia");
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

    public void onActionbarLeftClick(View view) {
        popFragmentBackStack();
    }

    public void onInputClick(View view) {
        Invite();
    }

    /**
     * The button is highlighted even when the list is too short; gradeId then keeps its previous
     * value, so the highlight and the submitted grade can differ.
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
        // Checks run in order: a grade must be chosen first, then the invite code length, and only
        // then is the request built.
        if (gradeId == null || "".equals(gradeId)) {
            showToast("请选择年级");
        } else {
            // A null or empty code skips the check; 36 characters pass, 37 are rejected.
            if (inviteCodeUsed != null && !"".equals(inviteCodeUsed) && inviteCodeUsed.length() > 36) {
                showToast("邀请码长度不能大于36");
            } else {
                // The partner id comes from the "info.txt" asset and is sent with the profile
                // fields.
                String partnerId = getFromAssets("info.txt");
                param.put("loginId", qqLoginUser.getLoginId());
                param.put("mobilePhone", qqLoginUser.getMobilePhone());
                param.put("nameNick", qqLoginUser.getNameNick());
                // Any value other than exactly "MAN", including null, is sent as "female".
                if ("MAN".equals(qqLoginUser.getSex())) {
                    param.put("sex", "male");
                } else {
                    param.put("sex", "female");
                }
                param.put("gradeId", gradeId);
                param.put("avatarUrl", qqLoginUser.getAvatarUrl());
                param.put("accessToken", qqLoginUser.getAccessToken());
                param.put("tokenTimeOutDate", qqLoginUser.getTokenTimeOutDate());
                param.put("inviteCodeUsed", inviteCodeUsed);
                param.put("partnerId", partnerId);
                String deviceId = FileUtils.getPreference("deviceId");
				String channelId = FileUtils.getPreference("channelId");		
				param.put("deviceId", deviceId);
				param.put("channelId", channelId);
                LoginDTOConvertor convertor = new LoginDTOConvertor();
                // This dialog stays up through all three chained requests; each failing callback
                // and jumpToTargetFragment hide it.
                showPostProgressDialog("正在登录疯豆答疑...");
                // The response is converted into a LoginDTO and passed to qqLoginCallback, which
                // is found by name.
                sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.QQ_LOGIN, param, this, "qqLoginCallback", LoginDTO.class,
                        convertor);
            }
        }
    }

    public void qqLoginCallback(String url, LoginDTO data, AjaxStatus status) {
        // Every later step runs only when processAjaxCallback accepts the response; otherwise the
        // chain stops here with the dialog hidden.
        if (processAjaxCallback(url, status)) {
			FileUtils.savePreference("INVITE_CODE",data.getInviteCode());			
			// The QQ access token is stored as the password before the login info is saved to
			// MainApplication.
			data.setPassword(qqLoginUser.getAccessToken());			
            loginInfo = data;
            MainApplication.saveLoginInfo(data);
			// If several cookies match JSESSIONID, ignoring case, the last one wins; with none,
			// the stored session id is left as it was.
			String sessionId = "";
			List<Cookie> cookies = status.getCookies();			
			for (Cookie cookie : cookies){				
				if(cookie.getName().equalsIgnoreCase("JSESSIONID")) {
					sessionId = cookie.getValue();			
				}
			}
			if(!"".equals(sessionId)){
				FileUtils.savePreference("JSESSIONID", sessionId);
			}			
            StudentDTOConvertor convertor = new StudentDTOConvertor();
            // Second step of the chain; its callback saves the student info and starts the balance
            // request.
            sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_INFORMATION, null, this, "getInitDataCallback", StudentDTO.class,
                    convertor);

        } else {
            hidePostProgressDialog();
        }
    }

    public void getInitDataCallback(String url, StudentDTO data, AjaxStatus status) {
        if (processAjaxCallback(url, status)) {
            MainApplication.saveStudentInfo(data);
            StudentBalanceCoinDTOConvertor coinConvertor = new StudentBalanceCoinDTOConvertor();
            // Third step; its callback is getBalanCoinCallback, matched by name.
            sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_BALANCE_COIN, null, this, "getBalanCoinCallback",
                    StudentBalanceCoinDTO.class, coinConvertor);
        } else {
            hidePostProgressDialog();
        }
    }

    public void getBalanCoinCallback(String url, StudentBalanceCoinDTO data, AjaxStatus status) {
        if (processAjaxCallback(url, status)) {
            // The balance is stored as a string preference before navigating.
            FileUtils.savePreference("coinCount", String.valueOf(data.getBalanceCoin()));
            jumpToTargetFragment();
        } else {
            hidePostProgressDialog();
        }
    }

    /**
     * Loads the class named by classNameJumpTo, which must be a Fragment with a public no-argument
     * constructor, and hands it the login result plus the pass-through arguments.
     */
    private void jumpToTargetFragment() {
        Bundle args = new Bundle();
        try {
            Fragment tempFrag = (Fragment) Thread.currentThread().getContextClassLoader().loadClass(classNameJumpTo)
                    .newInstance();
            args.putSerializable("login_dto", loginInfo);
            args.putString("login_jumb_from", classNameJumpFrom);
            if (loginJumpArg != null) {
                args.putSerializable("jump_argument", loginJumpArg);
            }
            if (-1 != msgType) {
                args.putInt("message_personal_type", msgType);
            }
            // AskQuestionFragment is switched with the "_IGNORE_" tag; every other target uses the
            // plain switchFragment call.
            if (tempFrag instanceof AskQuestionFragment) {
                switchFragment(tempFrag, args, "_IGNORE_");
            } else {
                switchFragment(tempFrag, args);
            }
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // This runs after both success and failure, so the progress dialog is always closed once
        // the chain reaches here.
        hidePostProgressDialog();
    }

    public void onActionbarRightClick(View view) {

    }
    /**
     * Asks for an invite code in a dialog: cancel leaves inviteCodeUsed unchanged, submit stores
     * the text even when it is empty, and the length limit is checked only when OK is pressed.
     */
    public void Invite() {
        final EditText editText = new EditText(baseFragmentActivity);
        Dialog alertDialog;
        alertDialog = new AlertDialog.Builder(baseFragmentActivity).setTitle("填写邀请码")
                .setIcon(R.drawable.myspace_advance).setView(editText)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        inviteCodeUsed = editText.getText().toString();

                    }
                }).create();
        alertDialog.show();
    }
}
