/*
 * Shows whether a recharge succeeded, based on the boolean "rechargeResult" argument, and offers a
 * button that opens the recharge history page.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

public class RechargeResultFragment extends SigmaFragment {

	boolean rechargeResult;
	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		// Bundle.getBoolean returns false for a missing key, so a launch without the flag shows
		// the failure text.
		rechargeResult = arguments.getBoolean("rechargeResult");
		if (rechargeResult) {
			sigmaQuery.id(R.id.txt_recharge_result).text("恭喜您，充值成功");
		} else {
			sigmaQuery.id(R.id.txt_recharge_result).text("对不起，充值失败");
		}
		sigmaQuery.id(R.id.btn_see_recharge_history).clicked(this, "getRechargeHistory");
	}

	@Override
	protected int getContainerView() {
		return R.layout.recharge_result;
	}

	/**
	 * 查看充值记录
	 * 
	 * @param view
	 */
	public void getRechargeHistory(View view) {
		RechargeHistoryFragment fragment = new RechargeHistoryFragment();
		Bundle bundle = new Bundle();
		switchFragment(fragment, bundle);
	}
}
