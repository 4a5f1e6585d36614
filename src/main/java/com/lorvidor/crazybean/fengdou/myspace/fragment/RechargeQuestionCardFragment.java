/*
 * Recharges with a prepaid card. rechargeSubmit reads the card number and password, checks that
 * neither is blank, and posts them. submitCallback closes the progress dialog and opens
 * RechargeResultFragment with the server's success flag.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class RechargeQuestionCardFragment extends SigmaFragment {

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		hideTabHost();
		// Both handlers are bound by name, so they must stay public with a View parameter.
		sigmaQuery.id(R.id.btn_recharge_cash_other).clicked(this, "selectOtherMethod");
		sigmaQuery.id(R.id.btn_recharge_cash_charge).clicked(this, "rechargeSubmit");
	}

	@Override
	protected int getContainerView() {
		return R.layout.recharge_question_card;
	}

	/**
	 * 选择其他方式充值
	 * 
	 * @param view
	 */
	public void selectOtherMethod(View view) {
		popFragmentBackStack();
	}

	/**
	 * 充值
	 * 
	 * @param view
	 */
	public void rechargeSubmit(View view) {
		// Both inputs are trimmed, so an input of only spaces counts as empty and is rejected.
		String cardNo = sigmaQuery.id(R.id.edit_recharge_question_card_no).getText().toString().trim();
		String cardPassword = sigmaQuery.id(R.id.edit_recharge_question_card_password).getText().toString().trim();
		if (!StringUtils.isEmpty(cardNo) && !StringUtils.isEmpty(cardPassword)) {
			// 提交到后台
			showPostProgressDialog("充值中，请稍候...");
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cardNo", cardNo);
			param.put("cardPassword", cardPassword);
			ResultDTOConvertor convertor = new ResultDTOConvertor();
			// The reply goes to submitCallback by name, as a ResultDTO built by
			// ResultDTOConvertor.
			sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.RECHARGE_QUESTION_CARD_SUBMIT, param, this, "submitCallback",
					ResultDTO.class, convertor);
		} else {
			showToast("卡号和密码都不能为空");
		}
	}

	public void submitCallback(String url, ResultDTO data, AjaxStatus status) {
		hidePostProgressDialog();
		// Any callback the framework accepts opens the result page, which shows data's success
		// flag.
		if (processAjaxCallback(url, status)) {
			RechargeResultFragment fragment = new RechargeResultFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("rechargeResult", data.getIsSuccess());
			switchFragment(fragment, bundle);
		}
	}

}
