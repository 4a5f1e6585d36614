/*
 * Base list adapter that gives every subclass a SigmaQuery built from the adapter's context.
 * Before delegating to the subclass's getViewHolder and render, it refreshes that shared query
 * with the current row view through recycle; rows without data render as null.
 */
package com.lorvidor.crazybean.fengdou.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.frame.base.ApplicationListAdapter;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.ArrayList;

public abstract class SigmaListAdapter extends ApplicationListAdapter  {
	/**
	 * Reassigned on each holder or render call, so it reflects the last row handled.
	 */
	protected SigmaQuery sigmaQuery =null;
	public SigmaListAdapter(Context context) {
		super(context);
		sigmaQuery = new SigmaQuery(context);
	}
	
	public SigmaListAdapter(Context context,BaseFragment baseFragment) {
		super(context, baseFragment);
		sigmaQuery = new SigmaQuery(context);
	}
	
	public SigmaListAdapter(Context context,
			ArrayList<BaseData> mlistObjects) {
		super(context, mlistObjects);
		sigmaQuery = new SigmaQuery(context);
	}
	
	public void switchFragment(BaseFragment fragment,Bundle bundle){
		// Fragments are always placed in the realtabcontent container of the adapter's activity.
		int parentFragmentId = R.id.realtabcontent;
		baseFragmentActivity.switchFragment(parentFragmentId, fragment, bundle);
	}

	@Override
	public BaseFragmentListAdapter.BaseViewHolder getApplicationViewHolder(
			View convertView, int position) {
		sigmaQuery = sigmaQuery.recycle(convertView);
		return getViewHolder(convertView,position);
	}

	@Override
	protected View renderView(
			BaseFragmentListAdapter.BaseViewHolder holder,
			BaseFragmentActivity baseFragmentActivity, BaseData data,
			int position, View convertView, ViewGroup parent) {
		sigmaQuery = sigmaQuery.recycle(convertView);
		// Null data skips render and returns null rather than a view.
		return data!=null?render(holder, baseFragmentActivity, data, position, convertView,
				parent):null;
	}
	
	protected abstract BaseFragmentListAdapter.BaseViewHolder getViewHolder(View convertView,int position);
	protected  abstract View render(BaseFragmentListAdapter.BaseViewHolder holder,
			BaseFragmentActivity baseFragmentActivity, BaseData data,
			int position, View convertView, ViewGroup parent);
}
