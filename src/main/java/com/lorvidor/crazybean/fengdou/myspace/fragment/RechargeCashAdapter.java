/*
 * Fills recharge option rows from RechargeCashSelectDTO items. A non-null item gets view type 1,
 * which selects the recharge_cashselect_list layout and a CashSelectViewHolder with two TextViews.
 * render fills those views with the option's name and its valid days. A null item gives type -1,
 * layout id -1, a null holder and a null view.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeCashSelectDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaListAdapter;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.ArrayList;

public class RechargeCashAdapter extends SigmaListAdapter {

	public RechargeCashAdapter(Context context) {
		super(context);
	}

	public RechargeCashAdapter(Context context, ArrayList<BaseData> data) {
		super(context, data);
	}

	@Override
	protected int getRowView(int position) {
		int viewType = getItemViewType(position);
		int viewId = -1;
		switch (viewType) {
		case 1:
			viewId = R.layout.recharge_cashselect_list;
			break;
		default:
			break;
		}
		return viewId;
	}

	@Override
	public int getItemViewType(int position) {
		// Any non-null item must be a RechargeCashSelectDTO, or this cast throws.
		RechargeCashSelectDTO selectDTO = (RechargeCashSelectDTO) getItem(position);
		return selectDTO == null ? -1 : 1;
	}

	@Override
	protected BaseFragmentListAdapter.BaseViewHolder getViewHolder(View convertView, int position) {
		int viewType = getItemViewType(position);
		BaseFragmentListAdapter.BaseViewHolder holder = null;
		switch (viewType) {
		case 1:
			CashSelectViewHolder cashViewHolder = new CashSelectViewHolder();
			// Looks up the views through the shared sigmaQuery; convertView is not used here, so
			// sigmaQuery must already point at the inflated row.
			cashViewHolder.presentPrice = sigmaQuery.id(R.id.txt_recharge_present_price).getTextView();
			cashViewHolder.validTime = sigmaQuery.id(R.id.txt_recharge_plan_validtime).getTextView();
			holder = cashViewHolder;
			break;
		}
		return holder;
	}

	@Override
	protected View render(BaseFragmentListAdapter.BaseViewHolder holder,
			BaseFragmentActivity baseFragmentActivity, BaseData data,
			int position, View convertView, ViewGroup parent) {
		View returnView = convertView;
		if (data == null) {
			returnView = null;
		} else {
			RechargeCashSelectDTO selectDTO = (RechargeCashSelectDTO) data;
			// Rebinds the shared query to this row's view before setting text.
			SigmaQuery query = sigmaQuery.recycle(convertView);
			CashSelectViewHolder cashHolder = (CashSelectViewHolder)holder;
			query.id(cashHolder.presentPrice).text(String.valueOf(selectDTO.getName()));
			// Example: getDayUse() of 30 shows "有效期(天)：30".
			query.id(cashHolder.validTime).text("有效期(天)："+selectDTO.getDayUse());
		}
		return returnView;
	}

	/**
	 * Filled in getViewHolder and read in render for view type 1.
	 */
	static class CashSelectViewHolder extends BaseFragmentListAdapter.BaseViewHolder {
		TextView presentPrice;
		TextView validTime;
	}

}
