/*
 * Lets the user choose a recharge plan from a list and pay for it, with the payment type and title
 * passed in as arguments. init reads the arguments and binds the buttons. afterAdapterLoaded
 * fetches the plans asynchronously into the list adapter. A row click stores the chosen plan and
 * shows its price, and rechargeSubmit needs both before it acts. Only the aliCard type posts to
 * the server; its callback opens AliPayWebviewFragment with the returned HTML. Handlers and
 * callbacks are bound by method-name strings, so renaming a public method breaks its binding.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeCashSelectConvertor;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeCashSelectDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeType;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付宝充值
 * 
 * 
 */
public class RechargeCashFragment
		extends
			SigmaFragment {

	/**
	 * Read from the "actionBarTitle" argument in init and used as the page title.
	 */
	String actionBarTitle = "";
	private static final String CHOOSE_ERROR = "choose_error";
	/**
	 * Stays null until a list row is clicked; while it is null, rechargeSubmit only shows a toast.
	 */
	RechargeCashSelectDTO planDTO = null;
	RechargeType rechargeType;
	private PullToRefreshListView pullToRefreshListView;

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		// valueOf needs the exact enum constant name, and it throws on an unknown or null string.
		// RechargeHomeFragment supplies the name of a RechargeType constant.
		rechargeType = RechargeType.valueOf(arguments.getString("rechargeType"));
		actionBarTitle = arguments.getString("actionBarTitle");
		// 设置标题
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.myspace_advance);
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");
		// 设置标题
		setPageActionBarOnlyLeftButtonAndTitle(actionBarTitle, leftButtonConfig);
		// 设置金额为空
		sigmaQuery.id(R.id.txt_recharge_plan_price).text("");
		// The two button handlers are looked up by name, so they must stay public and take a
		// single View.
		sigmaQuery.id(R.id.btn_recharge_ali_charge).clicked(this, "rechargeSubmit");
		sigmaQuery.id(R.id.btn_recharge_ali_other).clicked(this, "selectOtherMethod");
		pullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.list_recharge_ali);
		hideTabHost();
	}

	@Override
	protected int getContainerView() {
		return R.layout.recharge_ali;
	}

	/**
	 * 充值提交
	 * 
	 * @param view
	 */
	public void rechargeSubmit(View view) {
		// Both a stored plan and a non-empty price are required. They are set together in
		// onListViewItemClick, so the price check also stops a submit from before any row click.
		if (planDTO != null && !"".equals(sigmaQuery.id(R.id.txt_recharge_plan_price).getText().toString())) {
			if (rechargeType == RechargeType.aliCard) {
				// Only the chosen plan's id is posted; the server works out the amount.
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("masterRechargeOnlineId", planDTO.getId());
				ResultDTOConvertor convertor = new ResultDTOConvertor();
				showPostProgressDialog("充值提交中...");
				// The reply is routed to aliPayCallback by name, and that callback closes the
				// progress dialog opened just above.
				sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.RECHARGE_ALI_SUBMIT, param, this, "aliPayCallback",
						ResultDTO.class, convertor);
			} else if (rechargeType == RechargeType.tencentCard) {
				showToast("财付通充值");
			} else if (rechargeType == RechargeType.bankCard) {
				showToast("银行卡充值");
			}

		} else {
			showToast("请选择充值套餐");
		}

	}

	public void aliPayCallback(String url, ResultDTO data, AjaxStatus status) {
		// The dialog is hidden before the status check so it closes on failure as well as on
		// success.
		hidePostProgressDialog();
		if (processAjaxCallback(url, status)) {
			if (data.getIsSuccess()) {
				// For this call the message field carries the payment HTML, which is passed on
				// under the "alipayHtml" key.
				String html = data.getMessage();
				AliPayWebviewFragment fragment = new AliPayWebviewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("alipayHtml", html);
				switchFragment(fragment, bundle);
			}
		}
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
	 * 返回键点击事件
	 * 
	 * @param view
	 */
	public void onActionbarLeftClick(View view) {
		popFragmentBackStack();
	}

	@Override
	public int getListViewLayout() {
		return R.id.list_recharge_ali;
	}

	@Override
	public BaseFragmentListAdapter getListViewAdapter() {
		RechargeCashAdapter adapter = new RechargeCashAdapter(getContext());
		return adapter;
	}

	@Override
	public void afterAdapterLoaded() {
		super.afterAdapterLoaded();
		RechargeCashSelectConvertor convertor = new RechargeCashSelectConvertor();
		showLoading(false, null);
		// The request is sent only after the adapter exists, because getCashSelectCallback inserts
		// the plans straight into it.
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.RECHARGE_PLAN_SELECT, null, this, "getCashSelectCallback", List.class,
				convertor);
	}

	public void getCashSelectCallback(String url, List data, AjaxStatus status) {
		hideLoading();
		if (processAjaxCallback(url, status)) {
			adapter.addToTop(data);
		}
	}

	@Override
	protected void onListViewItemClick(BaseFragment that, BaseData data, ListView list, View view, int pos, long id) {
		RechargeCashSelectDTO info = (RechargeCashSelectDTO) data;
		// The plan's value becomes the price text, for example a value of 50 shows "50". planDTO
		// is set on the same click.
		sigmaQuery.id(R.id.txt_recharge_plan_price).text(String.valueOf(info.getValue()));
		planDTO = (RechargeCashSelectDTO) data;
	}
}
