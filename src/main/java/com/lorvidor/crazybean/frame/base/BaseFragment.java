package com.lorvidor.crazybean.frame.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.frame.util.DhcQuery;

import java.util.List;

/**
 * Base for page fragments: inflates getContainerView(), wires an optional pull-to-refresh list,
 * and consumes all touches on its root view.
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener
{
	/**
	 * Set in onCreateView; methods that use it directly throw before then unless
	 * setBaseFragmentActivity was called.
	 */
	protected BaseFragmentActivity baseFragmentActivity = null;

	private DhcQuery dhcQuery = null;
	protected View view = null;
	// 显示列表的listview --- start ------
	protected PullToRefreshListView mPullRefreshListView;
	protected ListView listView = null;
	protected BaseFragmentListAdapter adapter = null;
	/**
	 * Survives view recreation, so a re-shown fragment can refill its adapter without reloading.
	 */
	List<BaseData> cacheDataList = null;

	// 显示列表的listview --- end ------

	public void setBaseFragmentActivity(BaseFragmentActivity baseFragmentActivity)
	{
		this.baseFragmentActivity = baseFragmentActivity;
	}

	public void setFragmentName(String fragmentName)
	{
		this.fragmentName = fragmentName;
	}

	/**
	 * Built from getClass() at construction, so it names the concrete subclass.
	 */
	String debugInfo = getClass().getName() + "   ";
	// fragmentName的切换属性
	protected String fragmentName = null;

	protected BaseFragmentActivity getBaseFragmentActivity()
	{
		if (baseFragmentActivity == null)
		{
			baseFragmentActivity = (BaseFragmentActivity) getActivity();
		}
		return baseFragmentActivity;
	}
	public void openKeyboard()
	{
		InputMethodManager inputMethodManager = (InputMethodManager)this.baseFragmentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	public void closeKeyboard()
	{
		InputMethodManager mInputMethodManager = (InputMethodManager)this.baseFragmentActivity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// getCurrentFocus() is null when nothing has focus; there is then no keyboard to close.
		View focus = this.baseFragmentActivity.getCurrentFocus();
		if (focus != null)
		{
			mInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public FragmentManager getSupportFragmentManager()
	{
		return baseFragmentActivity.getSupportFragmentManager();
	}
	public void hideLoading()
	{
		dhcQuery.id(R.id.fullscreen_loading_indicator).visibility(View.GONE);
	}
	public void showLoading(boolean transparent, String loadingText)
	{
		// showLoading and hideLoading need the layout to contain fullscreen_loading_indicator and
		// _loading_text_.
		TextView tV = dhcQuery.id(R.id._loading_text_).getTextView();
		LinearLayout linearLayout = (LinearLayout) dhcQuery.id(R.id.fullscreen_loading_indicator)
				.getView();
		if (transparent)
		{
			linearLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			linearLayout.setBackgroundColor(Color.WHITE);
		}
		// A null or empty text falls back to the default loading message.
		if (loadingText == null || "".equals(loadingText))
		{
			loadingText = "拼命加载中...";
		}
		tV.setText(loadingText);
		linearLayout.setVisibility(View.VISIBLE);

	}
	/**
	 * 
	 * @param parentFragmentId
	 * @param fragment
	 * @param bundle
	 */
	public void switchChildFragment(int parentFragmentId, Fragment fragment, Bundle bundle)
	{
		// An already added fragment is left alone, so repeated calls with the same instance do
		// nothing.
		if (!fragment.isAdded())
		{
			fragment.setArguments(bundle);
			FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
					android.R.anim.fade_in, android.R.anim.fade_out);
			ft.replace(parentFragmentId, fragment);
			// Unnamed entry, which ApplicationFragment's pop logic treats specially when an
			// "_IGNORE_" entry lies beneath it.
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}
	public void popFragmentBackStack()
	{
		baseFragmentActivity.popFragmentBackStack();
	}
	/**
	 * This is where the trick happens!!!
	 * 
	 * @param parentFragmentId
	 *            this is the id of the parentFragment.
	 * @param fragment
	 * @param bundle
	 */
	public void switchFragment(int parentFragmentId, Fragment fragment, Bundle bundle,
			String... fragmentTag)
	{
		baseFragmentActivity.switchFragment(parentFragmentId, fragment, bundle, fragmentTag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		baseFragmentActivity = (BaseFragmentActivity) getActivity();
		// Inflate the layout for this fragment
		view = inflater.inflate(getContainerView(), container, false);
		dhcQuery = new DhcQuery(baseFragmentActivity, view);
		// getBaseFragmentName returns the class name unless overridden, replacing any name given
		// by setFragmentName.
		fragmentName = this.getBaseFragmentName();

		return view;
	}

	public List<BaseData> getCacheDataList()
	{
		return cacheDataList;
	}
	public void setCacheDataList(List<BaseData> cacheDataList)
	{
		this.cacheDataList = cacheDataList;
	}
	public String getBaseFragmentName()
	{
		return getFragmentName();
	}
	public void clearCacheData()
	{
		if (cacheDataList != null)
		{
			cacheDataList.clear();
		}
	}
	/**
	 * The concrete class name, used by switchFragment as the default back stack entry name.
	 */
	public String getFragmentName()
	{
		return this.getClass().getName();
	}

	public Context getContext()
	{
		return this.baseFragmentActivity;
	}

	protected abstract int getContainerView();

	protected abstract void initPage(Bundle arguments, Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		try
		{
			// -1, the default, means the page has no list; initPage runs either way.
			int listViewId = this.getListViewLayout();
			this.initPage(bundle, savedInstanceState);
			// 以下可以抽象成一个组件
			if (listViewId != -1)
			{
				// Set a listener to be invoked when the list should be
				// refreshed.
				mPullRefreshListView = (PullToRefreshListView) baseFragmentActivity
						.findViewById(listViewId);
				final BaseFragment fragment = this;
				mPullRefreshListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
						{
							@Override
							public void onPullDownToRefresh(PullToRefreshBase refreshView)
							{
								// here invoke the asyncTask to load the top
								// data
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
										fragment.getListViewTopLabelString());
								new ListViewTopGetDataTask().execute(fragment);
							}
							@Override
							public void onPullUpToRefresh(PullToRefreshBase refreshView)
							{
								// here invoke the asyncTask to load the bottom
								// data
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
										fragment.getListViewBottomLabelString());
								new ListViewBottomGetDataTask().execute(fragment);
							}
						});
				if (this.getEmptyView() != -1)
				{
					mPullRefreshListView.setEmptyView(baseFragmentActivity
							.findViewById(this.getEmptyView()));
				}
				listView = mPullRefreshListView.getRefreshableView();
				adapter = this.getListViewAdapter();
				listView.setAdapter(adapter);
				// Loads fresh when the subclass asks or the cache is empty; otherwise refills from
				// the cache. The cache then refers to the adapter's own list.
				if (this.isNeedLoadListViewData()
						|| (cacheDataList == null || cacheDataList.size() == 0))
				{
					// getListViewAdapter must return non-null whenever getListViewLayout is not
					// -1, or setAdapter receives null and adapter.items throws.
					this.afterAdapterLoaded();
					cacheDataList = adapter.items;
				}
				else
				{
					if (cacheDataList != null)
					{
						adapter.addToTop(cacheDataList);
						cacheDataList = adapter.items;
					}
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position,
							long arg3)
					{
						// Subtracts 1 because the pull-to-refresh list adds a header row; tapping
						// the first data row gives position 0.
						fragment.listViewItemClick(fragment, arg0, view, position - 1, arg3);
					}
				});
			}
		}
		catch (Exception e)
		{
			// Any failure during setup is reported, not thrown, leaving the page partly
			// initialised.
			AQUtility.report(e);
		}
	}

	// 列表界面点击事件
	/**
	 * 因为可能会有不同的列表界面的item点击事件需要分别去处理，所以，将此方法利用 参数that 将来源fragment传入
	 * 
	 * @param that
	 * @param arg0
	 * @param arg1
	 * @param position
	 * @param arg3
	 */
	private void listViewItemClick(BaseFragment that, AdapterView<?> arg0, View arg1,
			int position, long arg3)
	{
		// Positions past the data, such as the extra footer row, give null baseData.
		this.onListViewItemClick(that, adapter.getItem(position), (ListView) arg0,
				arg1, position, arg3);
	}
	/**
	 * listView中item点击事件的统一方法
	 * 
	 * @param that
	 * @param baseData
	 * @param arg0
	 * @param arg1
	 * @param position
	 * @param arg3
	 */
	protected void onListViewItemClick(BaseFragment that, BaseData baseData, ListView arg0,
			View arg1, int position, long arg3)
	{

	}

	protected String getListViewTopLabelString()
	{
		return "listViewTopLabel loading...";
	}

	protected String getListViewBottomLabelString()
	{
		// Returns the same text as the top label by default.
		return "listViewTopLabel loading...";
	}

	protected void listViewBottomGetDataProgressing(BaseFragment that, Integer... progress)
	{

	}

	// listViewBottomLoadData
	protected List<BaseData> listViewBottomLoadData(BaseFragment that, Object... params)
	{
		return null;
	}

	protected void listViewBottomDataLoaded(BaseFragment that, List<BaseData> result)
	{

	}

	protected void listViewTopGetDataProgressing(BaseFragment that, Integer... values)
	{

	}

	// ListViewTopLoadData
	protected List<BaseData> listViewTopLoadData(BaseFragment that, Object... params)
	{
		return null;
	}

	// ListViewTopDataLoaded
	protected void listViewTopDataLoaded(BaseFragment that, List<BaseData> result)
	{

	}

	/**
	 * 是否需要重新加载列表数据；否则在有缓存数据时直接使用缓存
	 */
	public boolean isNeedLoadListViewData()
	{
		// False means cached data is reused when present.
		return false;
	}

	public void afterAdapterLoaded()
	{

	}

	/**
	 * @return BaseFragmentListAdapter
	 */
	public BaseFragmentListAdapter getListViewAdapter()
	{
		return null;
	}

	/**
	 * @return the listViewLayput ,the default value is -1(this means you have
	 *         not any list lay out to display...)
	 */
	public int getListViewLayout()
	{
		return -1;
	}

	public int getEmptyView()
	{
		return -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true consumes every touch on the root view, so touches do not reach views
		// behind this fragment.
		return true;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Registered before super, on the root view only.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Called when a fragment is first attached to its activity.
	 * onCreate(Bundle) will be called after this.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	/**
	 * Called to do final clean up of the fragment's state. There is no
	 * onDestroyView() call necessary because instances of fragments that are
	 * retained across configuration changes are never destroyed — the
	 * destroy-create cycle never happens.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Errors here, including a null query when no view was made, are only printed.
			dhcQuery.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Called when the view previously created by onCreateView(LayoutInflater,
	 * ViewGroup, Bundle) has been detached from the fragment.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	/**
	 * Called when the fragment is no longer attached to its activity. This is
	 * called after onDestroy()
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	/**
	 * Called when the Fragment is no longer resumed. This is generally tied to
	 * Activity.onPause() of the containing Activity's lifecycle.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}
	/**
	 * Called when the fragment is visible to the user and actively running.
	 * This is generally tied to Activity.onResume() of the containing Activity.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Called when the Fragment is visible to the user. This is generally tied
	 * to Activity.onStart() of the containing Activity's lifecycle.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Called when the Fragment is no longer started. This is generally tied to
	 * Activity.onStop() of the containing Activity's lifecycle.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
	}

	// **************common fucntion*************

	public void showToast(String str)
	{
		// Null or empty messages are silently dropped.
		if (str == null || str.length() == 0)
		{
			return;
		}
		try
		{
			Toast tst = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
			tst.setGravity(Gravity.CENTER, 0, 0);
			tst.show();
		}
		catch (Exception e)
		{
			AQUtility.report(e);
		}
	}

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

	/**
	 * 拉动刷新列表的上 异步加载
	 * 
	 * 
	 */
	private class ListViewTopGetDataTask extends AsyncTask<Object, Integer, List<BaseData>>
	{
		BaseFragment that = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			that.listViewTopGetDataProgressing(that, values);
		}
		@Override
		protected List<BaseData> doInBackground(Object... params)
		{
			that = (BaseFragment) params[0];
			return that.listViewTopLoadData(that, params);
		}
		@Override
		protected void onPostExecute(List<BaseData> result)
		{
			// Call onRefreshComplete when the list has been refreshed.

			that.listViewTopDataLoaded(that, result);
			// Ends the refresh spinner whether or not data was returned.
			mPullRefreshListView.onRefreshComplete();
			// 更新缓存数据
			cacheDataList = adapter.items;
			super.onPostExecute(result);
		}
	}

	private class ListViewBottomGetDataTask extends AsyncTask<Object, Integer, List<BaseData>>
	{
		BaseFragment that = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			that.listViewBottomGetDataProgressing(that, values);
		}
		@Override
		protected List<BaseData> doInBackground(Object... params)
		{
			that = (BaseFragment) params[0];
			return that.listViewBottomLoadData(that, params);
		}
		@Override
		protected void onPostExecute(List<BaseData> result)
		{
			that.listViewBottomDataLoaded(that, result);
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			// 更新缓存数据
			cacheDataList = adapter.items;
			super.onPostExecute(result);
		}
	}
}
