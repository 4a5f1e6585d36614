/*
 * BaseAdapter over a list of BaseData that renders each item through a subclass's row layout, view
 * holder and renderView, and adds one blank trailing row whenever the list has items. Each
 * constructor requires the context to be a BaseFragmentActivity, which also supplies toasts and
 * the progress dialog. The add and remove helpers change items in place, and most of them call
 * notifyDataSetChanged; the batch addToTop and addToBottom also count pages. BaseFragment keeps
 * this same list as its cache, so changes here show in that cache.
 */
package com.lorvidor.crazybean.frame.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.util.AQUtility;
import com.lorvidor.crazybean.frame.util.DhcQuery;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentListAdapter extends BaseAdapter
{

	/**
	 * Empty marker type; subclasses extend it to hold a row's child views, kept as the row's tag.
	 */
	public static class BaseViewHolder
	{}

	private DhcQuery dhcQuery = null;

	protected BaseFragmentActivity baseFragmentActivity = null;
	protected BaseFragment baseFragment = null;
	/**
	 * 用来统一存储 list列表中所有的元素的列表
	 */
	protected List<BaseData> items;

	public BaseFragmentListAdapter(Context context)
	{
		this.context = context;
		baseFragmentActivity = (BaseFragmentActivity) context;
		items = new ArrayList<BaseData>();
		dhcQuery = new DhcQuery(baseFragmentActivity);
		this.notifyDataSetChanged();

	}

	public BaseFragmentListAdapter(Context context, BaseFragment baseFragment)
	{
		this.context = context;
		this.baseFragment = baseFragment;
		baseFragmentActivity = (BaseFragmentActivity) context;
		items = new ArrayList<BaseData>();
		dhcQuery = new DhcQuery(baseFragmentActivity);
		this.notifyDataSetChanged();

	}
	public BaseFragmentListAdapter(Context context, ArrayList<BaseData> items)
	{
		this.context = context;
		baseFragmentActivity = (BaseFragmentActivity) context;
		dhcQuery = new DhcQuery(baseFragmentActivity);

		if (items != null)
		{
			// The caller's list is kept by reference, so later changes on either side are shared.
			this.items = items;
		}
		else
		{
			this.items = new ArrayList<BaseData>();
		}
		this.notifyDataSetChanged();
	}

	/** Context used for various actions */
	private Context context;
	/**
	 * The trailing blank row, one per adapter, created from its list's context.
	 */
	private View emptyView;

	/**
	 * show toast message.
	 * 
	 * @param message
	 */
	public void showToast(String message)
	{
		baseFragmentActivity.showToast(message);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * removeFirst and removeLast do not notify; callers must call notifyDataSetChanged themselves.
	 */
	public void removeFirst()
	{
		if (items.size() > 0)
		{
			items.remove(0);
		}
	}

	public void removeLast()
	{
		if (items.size() > 0)
		{
			items.remove(items.size() - 1);
		}
	}

	public void removeItems()
	{
		// Clears the list in place, so a fragment's cache that refers to it is emptied too.
		items.clear();
		this.notifyDataSetChanged();
	}

	public void addToTop(List<BaseData> adds)
	{
		if (adds == null || adds.isEmpty())
		{
			return;
		}
		// Inserting from last to first at index 0 keeps the batch order: adding [x, y] to [a]
		// gives [x, y, a].
		for (int i = (adds.size() - 1); i >= 0; i--)
		{
			items.add(0, adds.get(i));
		}

		// page counts non-empty batches added at either end, not items.
		page++;
		this.notifyDataSetChanged();
	}

	public void addToTop(BaseData add)
	{
		items.add(0, add);
		this.notifyDataSetChanged();
	}

	public void addToBottom(List<BaseData> adds)
	{
		if (adds == null || adds.isEmpty())
		{
			return;
		}

		items.addAll(adds);

		page++;
		this.notifyDataSetChanged();
	}

	/**
	 * Inserts at index, which must be 0 to items.size(); other values throw
	 * IndexOutOfBoundsException.
	 */
	public void addToBottom(int index, BaseData add)
	{
		items.add(index, add);

		this.notifyDataSetChanged();
	}

	public void addToBottom(BaseData add)
	{
		items.add(add);

		this.notifyDataSetChanged();
	}

	public boolean remove(BaseData item)
	{
		// Removes only the first equal element and notifies even when nothing was removed.
		boolean removed = items.remove(item);
		this.notifyDataSetChanged();
		return removed;
	}

	@Override
	public int getCount()
	{
		// One extra slot for the blank trailing row; e.g. 3 items give 4, none give 0.
		int size = items.size();
		if (size > 0)
		{
			size++;
		}
		return size;
	}

	@Override
	public BaseData getItem(int pos)
	{
		// The extra last position yields null, which getView turns into the blank row.
		return pos >= items.size() ? null : items.get(pos);
	}

	public List<BaseData> getItems()
	{
		return items;
	}

	@Override
	public boolean isEmpty()
	{
		return items.size() == 0;
	}

	public View getEmptyView(View parent)
	{
		// One blank View per adapter, built lazily and reused for the trailing row and for null
		// renders.
		if (emptyView == null)
		{
			emptyView = new View(parent.getContext());
		}

		return emptyView;
	}

	public LayoutInflater getLayoutInflater()
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater;
	}

	protected abstract int getRowView(int position);

	protected abstract View renderView(BaseViewHolder vHolder, BaseFragmentActivity context,
			BaseData data, int position, View view, ViewGroup parent);

	public abstract BaseViewHolder getApplicationViewHolder(View view, int position);

	@Override
	public final View getView(int position, View view, final ViewGroup parent)
	{
		BaseData data = getItem(position);

		if (data == null)
		{
			return getEmptyView(parent);
		}

		BaseViewHolder vHolder = null;
		// A recycled view without a tag, such as the blank row, gets a fresh layout and holder.
		if (view == null || view.getTag() == null)
		{
			int rowId = getRowView(position);
			// If getRowView returns 0 or less, nothing is inflated and renderView gets a null
			// holder.
			if (rowId > 0)
			{
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(getRowView(position), parent, false);
				vHolder = getApplicationViewHolder(view, position);
				view.setTag(vHolder);
			}
		}
		else
		{
			vHolder = (BaseViewHolder) view.getTag();
		}
		// If renderView throws, the error is reported and the unrendered view is returned, or the
		// blank row when it is null.
		try
		{
			view = renderView(vHolder, baseFragmentActivity, data, position, view, parent);
		}
		catch (Exception e)
		{
			AQUtility.report(e);
		}

		return view != null ? view : getEmptyView(parent);
	}

	public int page;

	/**
	 * get the page. return the number of page that you have added.
	 */
	public int getPage()
	{
		return page;
	}

	// **************common fucntion*************

	public void debug(String info)
	{
		String className = this.getClass().getName();
		Log.d(className, info);
	}
	public void info(String info)
	{
		String className = this.getClass().getName();
		Log.i(className, info);
	}
	public void error(String info)
	{
		String className = this.getClass().getName();
		Log.e(className, info);
	}

	/** 耗时等待对话框 */
	private ProgressDialog waitingDialog;
	/** 显示耗时等待对话框 */
	protected void showPostProgressDialog(String strToast)
	{
		// The dialog is built once with this message; later calls only re-show it and ignore
		// strToast.
		if (waitingDialog == null)
		{
			waitingDialog = ProgressDialog.show(baseFragmentActivity, "", strToast, true);
			waitingDialog.setCancelable(true);
			waitingDialog.setCanceledOnTouchOutside(false);
		}
		else
		{
			waitingDialog.show();
		}
	}
	/** 隐藏耗时等待对话框 */
	protected void hidePostProgressDialog()
	{
		// Dismisses but keeps the instance for reuse.
		if (waitingDialog != null)
		{
			waitingDialog.dismiss();
		}
	}

}
