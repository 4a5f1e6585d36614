/*
 * Abstract adapter that adds nothing yet; each constructor passes its arguments to
 * BaseFragmentListAdapter, so context must be a BaseFragmentActivity.
 */
package com.lorvidor.crazybean.frame.base;

import android.content.Context;

import java.util.ArrayList;

/**
 * 在更高级别进行更合适的封装
 *
 */
public abstract class ApplicationListAdapter extends BaseFragmentListAdapter
{

	/**
	 * @param context
	 * @param items
	 */
	public ApplicationListAdapter(Context context, ArrayList<BaseData> items)
	{
		super(context, items);
	}

	/**
	 * @param context
	 */
	public ApplicationListAdapter(Context context)
	{
		super(context);
	}

	/**
	 * @param context
	 * @param baseFragment
	 */
	public ApplicationListAdapter(Context context, BaseFragment baseFragment)
	{
		super(context, baseFragment);
	}



}
