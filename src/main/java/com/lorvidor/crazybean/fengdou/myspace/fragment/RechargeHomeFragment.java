/*
 * Serves as the recharge menu: its action bar has a back button, and three layouts open the Alipay
 * payment, recharge-card and history pages. The payment handlers pass a title and a RechargeType
 * name to RechargeCashFragment, which parses that name back with valueOf.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeType;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

/**
 * 充值主页
 * 
 * 
 */
public class RechargeHomeFragment
		extends
			SigmaFragment {

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		// 设置标题
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.myspace_advance);
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");
		// 设置标题
		setPageActionBarOnlyLeftButtonAndTitle("充值", leftButtonConfig);
		// Each layout is bound to a public handler by its method name.
		sigmaQuery.id(R.id.layout_ali).clicked(this, "clickAli");
		sigmaQuery.id(R.id.layout_question_card).clicked(this, "clickQuestionCard");
		sigmaQuery.id(R.id.layout_recharge_history).clicked(this, "clickRechargeHistory");
	}

	/**
	 * 查看充值记录
	 * 
	 * @param view
	 */
	public void clickRechargeHistory(View view) {
		RechargeHistoryFragment fragment = new RechargeHistoryFragment();
		// The bundle has no "message_messageid" key, so the history page does not call the
		// mark-as-read endpoint.
		Bundle bundle = new Bundle();
		switchFragment(fragment, bundle);
	}

	/**
	 * 支付宝
	 * 
	 * @param view
	 */
	public void clickAli(View view) {
		RechargeCashFragment fragment = new RechargeCashFragment();
		Bundle param = new Bundle();
		param.putString("actionBarTitle", "支付宝充值");
		// The string must match a RechargeType constant name, because RechargeCashFragment.init
		// converts it back with valueOf.
		param.putString("rechargeType", RechargeType.aliCard.toString().trim());
		switchFragment(fragment, param);
	}

	public void clickTencent(View view) {
		RechargeCashFragment fragment = new RechargeCashFragment();
		Bundle param = new Bundle();
		param.putString("actionBarTitle", "财付通充值");
		param.putString("rechargeType", RechargeType.tencentCard.toString().trim());
		switchFragment(fragment, param);
	}

	/**
	 * 银行卡充值
	 * 
	 * @param view
	 */
	public void clickBank(View view) {
		// A toast is shown and the bank-card page is opened anyway. On that page, a submit only
		// shows the same toast.
		showToast("银行卡充值");
		RechargeCashFragment fragment = new RechargeCashFragment();
		Bundle param = new Bundle();
		param.putString("rechargeType", RechargeType.bankCard.toString().trim());
		param.putString("actionBarTitle", "银行卡充值");
		switchFragment(fragment, param);
	}

	/**
	 * 充值卡充值
	 * 
	 * @param view
	 */
	public void clickQuestionCard(View view) {
		RechargeQuestionCardFragment fragment = new RechargeQuestionCardFragment();
		// A null bundle is passed; RechargeQuestionCardFragment.init does not read its arguments.
		switchFragment(fragment, null);
	}

	@Override
	protected int getContainerView() {
		return R.layout.recharge_home;
	}

	/**
	 * 返回键点击事件
	 * 
	 * @param view
	 */
	public void onActionbarLeftClick(View view) {
		popFragmentBackStack();
	}
}
