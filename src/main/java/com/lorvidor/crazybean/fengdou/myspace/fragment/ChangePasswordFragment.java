/*
 * Lets the user change their password: the layout's three fields are checked locally, the old and
 * new values are posted asynchronously, and the callback stores a SHA-256 hash of the new password
 * and leaves the page. init wires the confirm button and the action bar button to methods by name,
 * so onButtonClick, updateCallback and onActionbarLeftClick must stay public with these
 * signatures. The callback reads the new password from its field again, so the field's text when
 * the response arrives is what gets hashed.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordFragment extends SigmaFragment {
    /**
     * Argument key whose value init casts to Class and stores in backClass.
     */
    public static final String backKey = "backKey";
    private static final String title = "修改密码";
    private Class backClass = null;

    /**
     * Both ways out of this page, the action bar button and a successful update, come here and pop
     * the back stack.
     */
    private void back() {
        popFragmentBackStack();
    }

    /**
     * Returns true only when every rule passes. The checks run in order and only the first failure
     * is shown as a toast. Text is trimmed first, so outer spaces never count toward length and
     * only inner spaces are rejected; for example, a 7-character new password fails the 8 to 16
     * rule while a 16-character one passes. The old password is only checked for being non-empty.
     */
    private boolean checkPassword() {
        boolean result = false;

        String old_password = sigmaQuery.id(R.id.edit_old_password).getText().toString().trim();
        String new_password = sigmaQuery.id(R.id.edit_new_password).getText().toString().trim();
        String ok_password = sigmaQuery.id(R.id.edit_ok_password).getText().toString().trim();

        if (old_password.length() == 0) {
            showToast("旧密码不能为空！");
        } else if (new_password.length() == 0) {
            showToast("新密码不能为空！");
        } else if (new_password.contains(" ")) {
            showToast("新密码不能有空格！");
        } else if (new_password.length() < 8 || new_password.length() > 16) {
            showToast("新密码长度必须8到16位之间！");
        } else if (!new_password.equals(ok_password)) {
            showToast("确认密码和新密码不一致！");
        } else {
            result = true;
        }

        return result;
    }

    @Override
    protected int getContainerView() {
        return R.layout.change_password;
    }

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
        leftButtonConfig.setImageResId(R.drawable.myspace_advance);
        leftButtonConfig.setClickCallBack("onActionbarLeftClick");
        setPageActionBarOnlyLeftButtonAndTitle(title, leftButtonConfig);

        // Needs a non-null arguments bundle, or this line throws.
        backClass = (Class) arguments.getSerializable(backKey);
        sigmaQuery.id(R.id.btn_ok).clicked(this, "onButtonClick");
        hideTabHost();
    }

    public void onButtonClick(View v) {
        if (checkPassword()) {
            // The dialog stays up until updateCallback hides it, and that happens before the
            // status is checked, so it also closes on failure.
            showPostProgressDialog("密码修改中...");
            String old_password = sigmaQuery.id(R.id.edit_old_password).getText().toString().trim();
            String new_password = sigmaQuery.id(R.id.edit_new_password).getText().toString().trim();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("oldPassword", old_password);
            param.put("newPassword", new_password);
            SuccessDTOConvertor convertor = new SuccessDTOConvertor();
            // The converter turns the response into a SuccessDTO, which is handed to
            // updateCallback, found by its name.
            sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.CHANGE_PASSWORD, param, this, "updateCallback", SuccessDTO.class, convertor);
        }
    }

    public void updateCallback(String url, SuccessDTO data, AjaxStatus status) {
        hidePostProgressDialog();
        // Only when processAjaxCallback returns true is the hash saved under "password" and the
        // page closed, so a failed request leaves the stored value and the page unchanged.
        if (processAjaxCallback(url, status)) {
            String new_password = sigmaQuery.id(R.id.edit_new_password).getText().toString().trim();
            FileUtils.savePreference("password", StringUtils.sha256(new_password));
            back();
        }
    }

    public void onActionbarLeftClick(View view) {
        back();
    }
}
