/*
 * List adapter that gives every row the topic_footer layout and a view holder with no fields.
 * render returns the view it is given without binding any data, so rows show only the layout's own
 * content.
 */
package com.lorvidor.crazybean.fengdou.friends.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.util.SigmaListAdapter;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.ArrayList;

/**
 * 发帖页面适配器
 *
 */
public class TopicAdapter extends SigmaListAdapter {

	public TopicAdapter(Context context) {
		super(context);
	}

	public TopicAdapter(Context context, ArrayList<BaseData> dataList) {
		super(context, dataList);
	}

	@Override
	protected int getRowView(int position) {
		// The position is ignored; all rows share this one layout.
		return R.layout.topic_footer;
	}

	@Override
	protected BaseFragmentListAdapter.BaseViewHolder getViewHolder(View convertView, int position) {
		TopicCreateViewHolder viewHolder = new TopicCreateViewHolder();
		return viewHolder;
	}

	@Override
	protected View render(BaseFragmentListAdapter.BaseViewHolder holder,
			BaseFragmentActivity baseFragmentActivity, BaseData data, int position,
			View convertView, ViewGroup parent) {
		// No fields of data are written to the row; the view is returned as it is.
		return convertView;
	}

	static class TopicCreateViewHolder extends BaseFragmentListAdapter.BaseViewHolder {
	}
}
