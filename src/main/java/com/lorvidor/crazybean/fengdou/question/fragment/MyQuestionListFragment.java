/*
 * Lists the logged-in student's own questions and lets the student filter them by answered or
 * unanswered state through a dialog. afterAdapterLoaded starts the first asynchronous fetch, and
 * each callback records the creation time of the first and last rows in latestTopTime and
 * oldestBottomTime. Top and bottom list loads send those times to fetch newer or older rows
 * synchronously. Search replaces the list contents and sets isInSearch, so later loads reuse the
 * same status filter through getQuestionListQueryParams. Tapping a row first marks its messages
 * read on the server, and only then opens a detail screen chosen by the question's status.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyQuestionListFragment extends SigmaFragment {

	final private String classNameJumpFrom = "";
	private StudentQuestionDTO questionInfo = null;
	private MyQuestionSearchDialog myQuestionSearchDialog;
	/**
	 * Mirrors the dialog's answered checkbox as of the last confirmed search;
	 * getQuestionListQueryParams reads it only while isInSearch is true.
	 */
	private boolean answered = false;// 默认未选中
	private boolean unanswer = false;// 默认未选中
	/**
	 * Turns true only after the first confirmed search and never goes back, so the pull loads that
	 * follow keep the status filter.
	 */
	private boolean isInSearch = false;

	private static final String TITLE = "筛选";
	private static final String OK = "确定";
	private static final String CANCEL = "取消";

	/**
	 * Creation time of the newest loaded row, sent as the bound for top loads; it stays null until
	 * a non-empty response arrives.
	 */
	private Date latestTopTime;
	/**
	 * Creation time of the oldest loaded row, sent as the bound for bottom loads.
	 */
	private Date oldestBottomTime;
	private String studentId;

	@Override
	@SuppressLint("NewApi")
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		hideTabHost();// 隐藏tab
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.myspace_advance);
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");

		ActionBarButtonConfigDTO rightButtonConfig = new ActionBarButtonConfigDTO();
		rightButtonConfig.setImageResId(R.drawable.question_filter);
		rightButtonConfig.setClickCallBack("onActionbarRightClick");
		rightButtonConfig.setImageHeight(40);
		rightButtonConfig.setImageWidth(40);

		String initTitle = getResources().getString(R.string.my_question_list);
		this.setPageActionBarFullUsage(initTitle, leftButtonConfig,
				rightButtonConfig);
		// Every query below filters on this id, so the list only ever asks for the logged-in
		// student's questions.
		this.studentId = MainApplication.getLoginUUID();
	}

	/**
	 * 点击左边的返回建
	 */
	public void onActionbarLeftClick() {
		this.popFragmentBackStack();
	}

	/**
	 * 点击右边的筛选按钮条出Dialog
	 */
	public void onActionbarRightClick() {
		showDialog();
	}

	/**
	 * 显示Dialog的方法
	 */
	public void showDialog() {
		// A new dialog is built on each open, so its checkboxes start from the preferences saved
		// by the previous search, not from the dialog last shown.
		myQuestionSearchDialog = new MyQuestionSearchDialog(getContext());
		myQuestionSearchDialog.setTitle(TITLE);
		myQuestionSearchDialog.setButton(OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Search builds its own parameter map, so setting isInSearch afterwards only
				// affects later top and bottom loads.
				Search();
				isInSearch = true;
			}
		});
		myQuestionSearchDialog.setButton2(CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancelling leaves the filter fields, the saved preferences and isInSearch
				// unchanged.
				myQuestionSearchDialog.dismiss();
			}
		});
		myQuestionSearchDialog.show();
	}

	/*
	 * 查询方法点击按钮时触发
	 */
	public void Search() {

		// The filter is read from the dialog's checkboxes, so myQuestionSearchDialog must be the
		// one currently shown.
		this.answered = myQuestionSearchDialog.getAnswered();
		this.unanswer = myQuestionSearchDialog.getUnanswered();

		// 保存筛选状态
		saveQuestionStatus(answered, unanswer);

		StudentQuestionConvertor convertor = new StudentQuestionConvertor();
		Map<String, Object> myQuestionSearchMap = new HashMap<String, Object>();
		myQuestionSearchMap.put("need_page_filter", true);
		myQuestionSearchMap.put("field1_sort", "creationTime");
		myQuestionSearchMap.put("studentId", this.studentId);

		// Both boxes checked and both unchecked send no status at all: with answered=false and
		// unanswer=false no branch matches, so every question comes back.
		if (answered && unanswer) {
			// 查询全部的
		} else if (answered) {
			myQuestionSearchMap.put("status", "answered");
		} else if (unanswer) {
			// The unanswered box maps to the server status value "waitingForDelivery", not
			// "unanswered".
			myQuestionSearchMap.put("status", "waitingForDelivery");
		}

		this.showPostProgressDialog("正在查询问题");
		// The string names myQuestionSearchCallback below, so the two names must stay in step.
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_QUESTION_LIST,
				myQuestionSearchMap, this, "myQuestionSearchCallback",
				List.class, convertor);

	}

	public void myQuestionSearchCallback(String url, List data,
			AjaxStatus status) {
		hidePostProgressDialog();
		if (processAjaxCallback(url, status)) {

			// The rows arrive sorted by creationTime, so the first row is treated as the newest
			// and the last as the oldest.
			if (data.size() > 0) {
				StudentQuestionDTO topDTO = (StudentQuestionDTO) data.get(0);
				this.latestTopTime = topDTO.getCreationTime();

				StudentQuestionDTO bottomDTO = (StudentQuestionDTO) data
						.get(data.size() - 1);
				this.oldestBottomTime = bottomDTO.getCreationTime();
			}

			// The dialog stays open if the request fails, and closes only on success.
			myQuestionSearchDialog.dismiss();
			// The old rows are cleared before the new ones are added, so a search replaces the
			// list rather than merging into it.
			adapter.removeItems();
			adapter.addToTop(data);
		}
	}

	/**
	 * Stores the flags as the strings "true" or "false" under the keys that MyQuestionSearchDialog
	 * reads back when it is built.
	 */
	public void saveQuestionStatus(boolean answered, boolean unanswer) {
		FileUtils.savePreference("ANSWERED_QUESTION", String.valueOf(answered));
		FileUtils.savePreference("UNANSWER_QUESTION",
				String.valueOf(unanswer));
	}

	@Override
	protected int getContainerView() {
		return R.layout.question_home_list_view;
	}

	@Override
	public int getEmptyView() {
		return R.id.image_sys_empty;
	}

	@Override
	public int getListViewLayout() {
		return R.id.my_pull_list_guotl;
	}

	@Override
	public void afterAdapterLoaded() {
		super.afterAdapterLoaded();
		super.showLoading(false, null);

		StudentQuestionConvertor studentQuestionConvert = new StudentQuestionConvertor();
		// The first load sends no status and no time bound, whatever filter was saved earlier.
		Map<String, Object> myQuestionMap = new HashMap<String, Object>();
		myQuestionMap.put("need_page_filter", true);
		myQuestionMap.put("field1_sort", "creationTime");
		myQuestionMap.put("studentId", this.studentId);
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_QUESTION_LIST, myQuestionMap,
				this, "initMyQuestionListCallback", List.class,
				studentQuestionConvert);
	}

	public void initMyQuestionListCallback(String url, List data,
			AjaxStatus status) {
		super.hideLoading();
		if (processAjaxCallback(url, status)) {
			if (data.size() > 0) {
				StudentQuestionDTO latestQuestion = (StudentQuestionDTO) data
						.get(0);
				this.latestTopTime = latestQuestion.getCreationTime();

				StudentQuestionDTO oldestQuestion = (StudentQuestionDTO) data
						.get(data.size() - 1);
				this.oldestBottomTime = oldestQuestion.getCreationTime();

				// Rows go in only when the list is non-empty; an empty result leaves the adapter
				// untouched and both time bounds null.
				adapter.addToBottom(data);
			}
		}
	}

	@Override
	public BaseFragmentListAdapter getListViewAdapter() {
		return new QuestionHomeAdapter(getContext());
	}

	@Override
	protected void onListViewItemClick(BaseFragment that, BaseData data,
			ListView list, View view, int pos, long id) {
		// Kept in a field because setMessageReadByQuestionIdCallback needs this question after the
		// asynchronous request returns.
		questionInfo = (StudentQuestionDTO) data;

		ResultDTOConvertor convertor = new ResultDTOConvertor();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("questionId", questionInfo.getId());

		// Navigation waits on this request: the detail screen opens only from its callback, and
		// only if the call succeeds.
		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.MESSAGE_READ_BY_QUESTIONID,
				params, this, "setMessageReadByQuestionIdCallback",
				ResultDTO.class, convertor);
	}

	public void setMessageReadByQuestionIdCallback(String url, ResultDTO data,
			AjaxStatus status) {
		if (processAjaxCallback(url, status)) {
			Bundle args = new Bundle();
			args.putSerializable("question_detail_info", questionInfo);
			// Only the status "answered" opens MyQuestionDetailFragment; any other status,
			// including "waitingForDelivery", opens the unresolved screen.
			if (questionInfo.getStatus().equals("answered")) {
				MyQuestionDetailFragment myQuestionDetailFragment = new MyQuestionDetailFragment();
				this.switchFragment(myQuestionDetailFragment, args);
			} else {
				MyQuestionUnresolvedFragment myQuestionUnresolvedFragment = new MyQuestionUnresolvedFragment();
				this.switchFragment(myQuestionUnresolvedFragment, args);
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

	/**
	 * Builds the base query shared by both pull directions; the status entry is added only after a
	 * confirmed search.
	 */
	private Map<String, Object> getQuestionListQueryParams() {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("need_page_filter", true);
		params.put("field1_sort", "creationTime");
		params.put("studentId", this.studentId);

		if (this.isInSearch) {
			if (answered && unanswer) {
				// 两项都选中时不按状态过滤
			} else if (answered) {
				params.put("status", "answered");
			} else if (unanswer) {
				params.put("status", "waitingForDelivery");
			}
		}

		return params;
	}

	@Override
	protected List<BaseData> listViewTopLoadData(BaseFragment that,
			Object... params) {
		StudentQuestionConvertor questionConvert = new StudentQuestionConvertor();
		Map<String, Object> questionMap = new HashMap<String, Object>();

		questionMap = getQuestionListQueryParams();
		// Asks for rows newer than the current top; this value is null if nothing has loaded yet.
		questionMap.put("latestTopTime", this.latestTopTime);

		// Blocks until the response is fetched and converted, unlike the asynchronous calls above.
		List<BaseData> questionList = (List) sigmaQuery.ajaxGetSync(
				FengdouAjaxUrl.MY_QUESTION_LIST, questionMap,
				SigmaQuery.AJAX_RETURN_TYPE.JSONObject, questionConvert);

		return questionList;
	}

	@Override
	protected void listViewTopDataLoaded(BaseFragment that,
			List<BaseData> result) {
		// Any new questions are added on top and move latestTopTime.
		if (result != null && result.size() > 0) {
			this.adapter.addToTop(result);
			StudentQuestionDTO latestQuestion = (StudentQuestionDTO) result
					.get(0);
			this.latestTopTime = latestQuestion.getCreationTime();
		}
	}

	@Override
	protected List<BaseData> listViewBottomLoadData(BaseFragment that,
			Object... params) {
		StudentQuestionConvertor questionConvert = new StudentQuestionConvertor();
		Map<String, Object> questionMap = new HashMap<String, Object>();

		questionMap = getQuestionListQueryParams();
		// Asks for rows older than the current bottom, using the same filter as top loads.
		questionMap.put("oldestBottomTime", this.oldestBottomTime);

		List<BaseData> questionList = (List) sigmaQuery.ajaxGetSync(
				FengdouAjaxUrl.MY_QUESTION_LIST, questionMap,
				SigmaQuery.AJAX_RETURN_TYPE.JSONObject, questionConvert);

		return questionList;
	}

	@Override
	protected void listViewBottomDataLoaded(BaseFragment that,
			List<BaseData> result) {
		if (result != null && result.size() > 0) {
			this.adapter.addToBottom(result);
			// The last row of the page is the oldest, so it becomes the new bottom bound; a null
			// or empty page leaves the bound as it was.
			StudentQuestionDTO oldestQuestion = (StudentQuestionDTO) result
					.get(result.size() - 1);
			this.oldestBottomTime = oldestQuestion.getCreationTime();
		}
	}
}
