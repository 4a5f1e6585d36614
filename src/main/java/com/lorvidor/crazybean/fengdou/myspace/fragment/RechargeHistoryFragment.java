/*
 * Shows the user's recharge history as a list that loads pages at both ends. afterAdapterLoaded
 * fetches the first page asynchronously. Pull-to-refresh at the top or bottom fetches
 * synchronously, using the dates in latestTopTime and oldestBottomTime as cursors. The *DataLoaded
 * hooks move those cursors and add the rows. Every request sorts on rechargeDate, and the code
 * treats index 0 of a batch as the newest row and the last index as the oldest. When opened from a
 * message, the fragment also marks that message as read.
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
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeHistoryDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeHistoryDTOConvertor;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeHistoryFragment
		extends
			SigmaFragment {

	/**
	 * Date of the first row of the latest top batch; it is sent as the "latestTopTime" filter. It
	 * stays null until a non-empty page arrives.
	 */
	private Date latestTopTime;
	/**
	 * Date of the last row of the latest bottom batch; it is sent as the "oldestBottomTime"
	 * filter.
	 */
	private Date oldestBottomTime;
	private final int mPageIndex;

	public RechargeHistoryFragment() {
		mPageIndex = 0;
	}

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {

		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.myspace_advance);
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");
		// 设置标题
		setPageActionBarOnlyLeftButtonAndTitle("充值历史", leftButtonConfig);

		// 如果是从消息进入的，则需要调用后台设置消息已读
		if (arguments != null && arguments.containsKey("message_messageid")) {
			String messageId = arguments.getString("message_messageid");
			setMessageRead(messageId);
		}

	}

	// 设置消息已读
	public void setMessageRead(String messageId) {
		SuccessDTOConvertor convertor = new SuccessDTOConvertor();
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("messageId", messageId);
		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.MESSAGE_SET_READ, paramsMap, this, "setMessageReadCallBack",
				SuccessDTO.class, convertor);
	}

	public void setMessageReadCallBack(String url, SuccessDTO data, AjaxStatus status) {
		// Only the status is handled; the returned SuccessDTO is not read.
		processAjaxCallback(url, status);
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
	protected int getContainerView() {
		return R.layout.recharge_history;
	}

	@Override
	public int getListViewLayout() {
		return R.id.list_recharge_history;
	}

	@Override
	public int getEmptyView() {
		return R.id.image_sys_empty;
	}

	@Override
	public BaseFragmentListAdapter getListViewAdapter() {
		RechargeHistoryAdapter adapter = new RechargeHistoryAdapter(getContext());
		return adapter;
	}

	@Override
	public void afterAdapterLoaded() {
		super.afterAdapterLoaded();
		super.showLoading(false, null);
		Map<String, Object> mapPageFilter = new HashMap<String, Object>();
		// The first page uses the same filter as the later loads but with no cursor key.
		mapPageFilter.put("need_page_filter", true);
		mapPageFilter.put("field1_sort", "rechargeDate");
		RechargeHistoryDTOConvertor convertor = new RechargeHistoryDTOConvertor();
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.RECHARGE_HISTORY, mapPageFilter, this, "getHistoryCallback",
				List.class, convertor);
	}

	public void getHistoryCallback(String url, List data, AjaxStatus status) {
		super.hideLoading();
		if (processAjaxCallback(url, status)) {
			// A null or empty first page leaves both cursors null, and later pulls then send null
			// cursor values.
			if (data != null && data.size() > 0) {
				RechargeHistoryDTO latestDTO = (RechargeHistoryDTO) data.get(0);
				latestTopTime = latestDTO.getRechargeDate();
				// With three rows dated Mar 3, Mar 2 and Mar 1, latestTopTime becomes Mar 3 and
				// oldestBottomTime becomes Mar 1.
				RechargeHistoryDTO oldestDTO = (RechargeHistoryDTO) data.get(data.size() - 1);
				oldestBottomTime = oldestDTO.getRechargeDate();
				adapter.addToBottom(data);
			}
		}
	}

	@Override
	protected String getListViewTopLabelString() {
		return "数据加载中...";
	}

	@Override
	protected String getListViewBottomLabelString() {
		return "数据加载中...";
	}

	@Override
	protected List<BaseData> listViewTopLoadData(BaseFragment that, Object... params) {
		// 获取数据
		RechargeHistoryDTOConvertor convertor = new RechargeHistoryDTOConvertor();
		Map<String, Object> mapPageFilter = new HashMap<String, Object>();
		mapPageFilter.put("need_page_filter", true);
		mapPageFilter.put("field1_sort", "rechargeDate");
		// This is the only difference from the bottom request: newer rows are asked for relative
		// to the newest date already shown.
		mapPageFilter.put("latestTopTime", latestTopTime);
		// This is a blocking network call. It returns the converted rows without changing any
		// state; the cursor is moved in listViewTopDataLoaded.
		List<BaseData> dataList = (List) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.RECHARGE_HISTORY, mapPageFilter,
				SigmaQuery.AJAX_RETURN_TYPE.JSONArray, convertor);
		return dataList;
	}

	@Override
	protected void listViewTopDataLoaded(BaseFragment that, List result) {
		if (result != null && result.size() > 0) {
			RechargeHistoryDTO latestDTO = (RechargeHistoryDTO) result.get(0);
			// The cursor moves to the newest row of this batch, so the next top pull asks only
			// after it. An empty batch leaves both the cursor and the list unchanged.
			latestTopTime = latestDTO.getRechargeDate();
			adapter.addToTop(result);
		}
	}

	@Override
	protected List<BaseData> listViewBottomLoadData(BaseFragment that, Object... params) {
		// 获取数据
		RechargeHistoryDTOConvertor convertor = new RechargeHistoryDTOConvertor();
		Map<String, Object> mapPageFilter = new HashMap<String, Object>();
		mapPageFilter.put("need_page_filter", true);
		mapPageFilter.put("field1_sort", "rechargeDate");
		mapPageFilter.put("oldestBottomTime", oldestBottomTime);
		List<BaseData> dataList = (List) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.RECHARGE_HISTORY, mapPageFilter,
				SigmaQuery.AJAX_RETURN_TYPE.JSONArray, convertor);
		return dataList;
	}

	@Override
	protected void listViewBottomDataLoaded(BaseFragment that, List<BaseData> result) {
		if (result != null && result.size() > 0) {
			// The cursor moves to the last row of this batch, so the next bottom pull continues
			// past it.
			RechargeHistoryDTO oldestDTO = (RechargeHistoryDTO) result.get(result.size() - 1);
			oldestBottomTime = oldestDTO.getRechargeDate();
			adapter.addToBottom(result);
		}
	}
}
