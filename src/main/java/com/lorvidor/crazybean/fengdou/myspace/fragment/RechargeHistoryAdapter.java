/*
 * Renders one row of recharge history for a list. getViewHolder collects the row's six text views
 * into a HistoryViewHolder, and render fills them from a RechargeHistoryDTO. Every position uses
 * the same layout and view type.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeHistoryDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaListAdapter;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.ArrayList;

public class RechargeHistoryAdapter
		extends
			SigmaListAdapter {

	public RechargeHistoryAdapter(Context context) {
		super(context);
	}

	public RechargeHistoryAdapter(Context context, ArrayList<BaseData> data) {
		super(context, data);
	}

	@Override
	protected int getRowView(int position) {
		return R.layout.recharge_history_listview;
	}

	@Override
	public int getItemViewType(int position) {
		// There is a single row type, so every recycled view fits every position.
		return 0;
	}

	@Override
	protected BaseFragmentListAdapter.BaseViewHolder getViewHolder(View convertView, int position) {
		// Gathers the six row text views once so that render can fill them without looking them up
		// again.
		HistoryViewHolder viewHolder = new HistoryViewHolder();
		viewHolder.rechargeType = sigmaQuery.id(R.id.txt_recharge_type).getTextView();
		viewHolder.rechargeMoney = sigmaQuery.id(R.id.txt_recharge_money).getTextView();
		viewHolder.rechargeCoin = sigmaQuery.id(R.id.txt_recharge_coin).getTextView();
		viewHolder.rechargeTime = sigmaQuery.id(R.id.txt_recharge_time).getTextView();
		viewHolder.rechargeItemName = sigmaQuery.id(R.id.txt_recharge_item_name).getTextView();
		viewHolder.rechargeSuccess = sigmaQuery.id(R.id.txt_recharge_issuccess).getTextView();
		return viewHolder;
	}

	@Override
	protected View render(BaseFragmentListAdapter.BaseViewHolder holder, BaseFragmentActivity baseFragmentActivity,
			BaseData data, int position, View convertView, ViewGroup parent) {
		// A null item yields a null row view instead of a filled one.
		if (data == null) {
			convertView = null;
		} else {
			RechargeHistoryDTO historyDTO = (RechargeHistoryDTO) data;
			// recycle points the query at this row's view, so the holder's views are updated
			// within the recycled row.
			SigmaQuery sigmaQuery = this.sigmaQuery.recycle(convertView);
			HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
			sigmaQuery.id(historyHolder.rechargeType).text(historyDTO.getRechargeTypeName());
			// The amount gets a currency suffix, for example money 30 is shown as "30元". Coins get
			// "豆", for example 300 is shown as "300豆".
			sigmaQuery.id(historyHolder.rechargeMoney).text(historyDTO.getMoney() + "元");
			sigmaQuery.id(historyHolder.rechargeCoin).text(String.valueOf(historyDTO.getCoin()) + "豆");
			// The recharge date is turned into display text by StringUtils.parseToDate.
			sigmaQuery.id(historyHolder.rechargeTime).text(StringUtils.parseToDate(historyDTO.getRechargeDate()));
			// The success flag chooses one of two fixed status messages.
			if (historyDTO.getIsSuccess()) {
				sigmaQuery.id(historyHolder.rechargeSuccess).text("支付成功:您已成功付款，感谢您的支持");
			} else {
				sigmaQuery.id(historyHolder.rechargeSuccess).text("支付失败:对不起，付款失败");
			}
			sigmaQuery.id(historyHolder.rechargeItemName).text(historyDTO.getRechargeItemName());
		}
		return convertView;
	}

	/**
	 * Holds the text views of one row, filled by getViewHolder and read by render.
	 */
	static class HistoryViewHolder
			extends
				BaseFragmentListAdapter.BaseViewHolder {

		TextView rechargeType;
		TextView rechargeMoney;
		TextView rechargeCoin;
		TextView rechargeTime;
		TextView rechargeItemName;
		TextView rechargeSuccess;
	}
}
