/*
 * Binds a mobile number to the student's account through three posts chained by callbacks:
 * requesting a verification code, checking the code the user typed, then updating the phone
 * number. Each post names its callback by method name, and each callback first hides the progress
 * dialog and asks processAjaxCallback whether the call succeeded. A Handler-driven countdown
 * disables the code button for about a minute after a request, and removeTimeHandler can cancel it
 * early. After the final success, the response message and the number go into preferences and the
 * page is popped.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class BindMobilePhoneFragment extends SigmaFragment {
    /**
     * Filled from the "studentDTO" argument in init; the bind flow below reads the number from the
     * edit field instead.
     */
    StudentDTO studentDTO = null;

    private final Handler timeHandler = new Handler();
    /**
     * Seconds left before the code button re-enables; reset to 60 on each request and decremented
     * by the runnable.
     */
    private int secondCount = 60;

    // Counts down once per second on the code button, then re-enables it
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: a request posts the first run one second later with secondCount at 60, so the
            // runs show 60 down to 1, and the run after that, about 61 seconds in, restores the
            // button.
            if(secondCount <= 0){
                sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setEnabled(true);
                sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setText("获取验证码");
                sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setBackgroundColor(Color.parseColor("#FF8C00"));
            }else{
                sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setText("请在" + secondCount + "秒后再次获取验证码");
                secondCount--;
                // Reposts itself, so the chain stops only when secondCount reaches 0 or
                // removeTimeHandler removes it.
                timeHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        // arguments must be non-null here, or this line throws.
        studentDTO = (StudentDTO)arguments.getSerializable("studentDTO");

        ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
        leftButtonConfig.setImageResId(R.drawable.myspace_advance);
        leftButtonConfig.setClickCallBack("onActionbarLeftClick");

        setPageActionBarOnlyLeftButtonAndTitle("绑定手机", leftButtonConfig);
        hideTabHost();

        // Click handlers are bound by method name, so these strings must match the public methods
        // below.
        sigmaQuery.id(R.id.btn_bind_mobilephone).clicked(this, "getVerifyCodeClick");
        sigmaQuery.id(R.id.btn_bind_complete).clicked(this, "completeClick");
    }

    @Override
    protected int getContainerView() {
        return R.layout.bind_mobilephone;
    }

    public void onActionbarLeftClick(View view){
        this.popFragmentBackStack();
    }

    public void getVerifyCodeClick(View view){
        // Trimmed first, so input of only spaces is treated as empty.
        String mobilePhone = this.sigmaQuery.id(R.id.edit_bind_mobilephone).getText().toString().trim();
        if (mobilePhone == null || "".equals(mobilePhone)){
            showToast("请输入手机号");
        } else {
            sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setEnabled(false);
            sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setBackgroundColor(Color.parseColor("#A8A8A8"));
            timeHandler.postDelayed(runnable, 1000);
            // Set after posting; the first run is a second away, so it still shows 60.
            secondCount = 60;

            Map<String, Object> param = new HashMap<String, Object>();
            param.put("mobilePhone", mobilePhone);

            SuccessDTOConvertor convertor = new SuccessDTOConvertor();
            // The dialog stays up until getCodeCallback hides it.
            showPostProgressDialog("验证码获取中，请稍候");
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.GET_VERIFICATION_CODE, param, this, "getCodeCallback", SuccessDTO.class, convertor);
        }
    }

    public void getCodeCallback(String url, SuccessDTO data, AjaxStatus status) {
        hidePostProgressDialog();
        // On failure the countdown is cancelled and the button restored so the user can ask again
        // at once.
        if (processAjaxCallback(url, status)) {
            this.closeKeyboard();
        } else {
            removeTimeHandler();
        }
    }

    public void completeClick(View view){
        // Any running countdown is stopped first, so the button is usable again even if validation
        // below fails.
        removeTimeHandler();

        // Shown before validation, so each early-exit branch must hide it again.
        showPostProgressDialog("验证码校验中...");
        String mobilePhone = this.sigmaQuery.id(R.id.edit_bind_mobilephone).getText().toString().trim();
        String validateCode = this.sigmaQuery.id(R.id.edit_bind_verifycode).getText().toString().trim();
        if (mobilePhone == null || "".equals(mobilePhone)){
            hidePostProgressDialog();
            showToast("请输入手机号");
        } else if (validateCode == null || "".equals(validateCode)) {
            hidePostProgressDialog();
            showToast("请输入验证码");
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("mobilePhone", mobilePhone);
            map.put("validateCode", validateCode);
            SuccessDTOConvertor convertor = new SuccessDTOConvertor();
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.CHECK_VERIFICATION_CODE, map, this, "checkCodeCallback", SuccessDTO.class, convertor);
        }
    }

    public void checkCodeCallback(String url, SuccessDTO data, AjaxStatus status) {
        hidePostProgressDialog();
        // On success the number is read again from the edit field and sent under the key
        // "phoneNumber" for the third call.
        if (processAjaxCallback(url, status)) {
            String phoneNumber = this.sigmaQuery.id(R.id.edit_bind_mobilephone).getText().toString().trim();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("phoneNumber", phoneNumber);
            ResultDTOConvertor convertor = new ResultDTOConvertor();
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.UPDATE_PHONE, map, this, "updatePhoneNumberCallback", ResultDTO.class, convertor);
        }
    }

    /**
     * On failure processAjaxCallback tells the user and the page stays; data is read only after a
     * success.
     */
    public void updatePhoneNumberCallback(String url, ResultDTO data, AjaxStatus status) {
        hidePostProgressDialog();
        if (!processAjaxCallback(url, status)) {
            return;
        }
        String phoneNumber = this.sigmaQuery.id(R.id.edit_bind_mobilephone).getText().toString().trim();
        // The response message is stored as the "coinCount" preference and the bound number as
        // "userMobilePhone" before the page is left.
        FileUtils.savePreference("coinCount", data.getMessage());
        FileUtils.savePreference("userMobilePhone", phoneNumber);
        popFragmentBackStack();
    }

    /**
     * Copies 28 StudentDTO properties into a map keyed by property name; HashMap allows null
     * values, so unset properties become null entries, and a null dto throws.
     */
    private Map<String,Object> convertToMap(StudentDTO dto) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("id",dto.getId());
        map.put("activationCode",dto.getActivationCode());
        map.put("answerLevel",dto.getAnswerLevel());
        map.put("billingType",dto.getBillingType());
        map.put("cityId",dto.getCityId());
        map.put("description",dto.getDescription());
        map.put("eMail",dto.geteMail());
        map.put("gradeId",dto.getGradeId());
        map.put("inviteCode",dto.getInviteCode());
        map.put("inviteCodeUsed",dto.getInviteCodeUsed());
        map.put("loginId",dto.getLoginId());
        map.put("mobilePhone",dto.getMobilePhone());
        map.put("name",dto.getName());
        map.put("nameNick",dto.getNameNick());
        map.put("nameSchool",dto.getNameSchool());
        map.put("partnerId",dto.getPartnerId());
        map.put("partnerName",dto.getPartnerName());
        map.put("password",dto.getPassword());
        map.put("provinceId",dto.getProvinceId());
        map.put("qqNumber",dto.getQqNumber());
        map.put("sex",dto.getSex());
        map.put("thumbnailImagesId",dto.getThumbnailImagesId());
        map.put("userStatus",dto.getUserStatus());
        map.put("balanceCoin",dto.getBalanceCoin());
        map.put("coinValidDate",dto.getCoinValidDate());
        map.put("consumeTotal",dto.getConsumeTotal());
        map.put("timeValidDate",dto.getTimeValidDate());
        map.put("version",dto.getVersion());
        return map;
    }

    /**
     * Cancels any pending countdown run and puts the button back to its enabled text and colour;
     * with nothing pending it only resets the button, and secondCount is left as is.
     */
    public void removeTimeHandler() {
        timeHandler.removeCallbacks(runnable);
        sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setEnabled(true);
        sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setText("获取验证码");
        sigmaQuery.id(R.id.btn_bind_mobilephone).getButton().setBackgroundColor(Color.parseColor("#FF8C00"));
    }
}
