/*
 * Shows a pull-to-refresh list of answered questions that can be filtered by grade, subject and
 * answer type through a dialog. On init, a question id and a message id left in preferences cause
 * that one question to be fetched and opened in a detail fragment chosen by its status.
 * afterAdapterLoaded starts the first async load, and its callback and searchCallback record the
 * creation times of the first and last rows. The synchronous pull-down and pull-up loads send
 * those times to the server and advance them. Search() stores the dialog's choices in the
 * searching* fields, so getQuestionListQueryParams and searchTitle keep applying the same filter
 * and title afterwards.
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
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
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

@SuppressLint("NewApi")
public class QuestionHomeFragment extends SigmaFragment{
	/**
	 * Title, confirm and cancel labels that showDialog puts on the filter dialog.
	 */
	private static final String Title = "筛选";
	private static final String OK = "确定";
	private static final String Cancel = "取消";
	/**
	 * Creation time of the newest row shown. It is sent as "latestTopTime" on pull-down and
	 * replaced by the first row of each non-empty result.
	 */
	private Date latestTopTime;
	/**
	 * Creation time of the oldest row shown. It is sent as "oldestBottomTime" on pull-up and
	 * replaced by the last row of each non-empty result.
	 */
	private Date oldestBottomTime;
	private  List<GradesAndSubjectsDTO> gradesList;
	private  List<GradesAndSubjectsDTO> subjectsList;
	private QuestionSearchDialog questionSearchDialog;
	private String businessId;
	private String messageId;
	QuestionHomeFragment fragmentPage = null;
	private String loginStudentId = "";
	/**
	 * Set in init from whether the login account string is empty. It decides which parameters are
	 * sent and the value written to the "lastGetQuestionLogined" preference.
	 */
	boolean isLogined ;
	/**
	 * Set only by the dialog's OK button and never cleared in this class. Once true, init shows
	 * the filter title and every refresh reuses the stored filter.
	 */
	boolean isInSearch = false;
	/**
	 * "-1" is the id of the inserted "all" entry; with it, no gradeId is sent. The subject id
	 * works the same way.
	 */
	private String searchingGradeId = "";
	private String searchingSubjectId = "";
	private String searchingGradeText = "";
	private String searchingSubjectText = "";
	private boolean searchingAskQuick = false;
	private boolean searchingAskV = false;
	/**
	 * "quick" or "video" when exactly one box was ticked, otherwise "". Logged-in refreshes send
	 * it as the answerType.
	 */
	private String searchingAnswerType = "";
	
	boolean isSearchPending = false;
		
	@Override
	protected int getContainerView() {
		fragmentPage = this;
		return R.layout.question_home_list_view;
	}

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		
	    setCurrentTab(0);
		this.loginStudentId = MainApplication.getLoginUUID();
		/* 设置标题和按钮 */
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.my);
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");
		ActionBarButtonConfigDTO rightButtonConfig = new ActionBarButtonConfigDTO();
		rightButtonConfig.setImageResId(R.drawable.question_filter);
		rightButtonConfig.setClickCallBack("onActionbarRightClick");
		rightButtonConfig.setImageHeight(40);
		rightButtonConfig.setImageWidth(40);
		// Coming back after a search, the title still names the filter.
		 String initTitle = isInSearch ? searchTitle() : this.getResources().getString(R.string.tab_question_center);
		this.setPageActionBarFullUsage(initTitle, leftButtonConfig, rightButtonConfig);
		
		if(MainApplication.getLoginAccount().isEmpty()){
			this.isLogined = false;
		}else{
			this.isLogined = true;
		}
		
		// Both ids must be non-empty before the question is fetched. They are then removed so the
		// same message does not open the detail again on the next init.
		businessId = FileUtils.getPreference("message_businessid");
		messageId = FileUtils.getPreference("message_messageid");
		
		if (!businessId.equals("") && !messageId.equals("")) {
			this.getOneQuestionDetail();
			FileUtils.removePreferenceByKey("message_businessid");
			FileUtils.removePreferenceByKey("message_messageid");
		}
		
	}
	
	

	
	public void getOneQuestionDetail() {

		
		StudentQuestionConvertor convertor = new StudentQuestionConvertor();
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		
		paramsMap.put("questionId", this.businessId);
		
		// The reply is delivered to the method named by the string, so that name must match
		// getOneQuestionDetailCallback.
		this.sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MESSAGE_QUESTION_DETAIL, paramsMap, this ,"getOneQuestionDetailCallback", StudentQuestionDTO.class, convertor);
	
	}
	
	public void getOneQuestionDetailCallback(String url, StudentQuestionDTO data, AjaxStatus status){
		if(processAjaxCallback(url, status)) {
			StudentQuestionDTO questionInfo = data;
			Bundle args = new Bundle();
			args.putSerializable("question_detail_info", questionInfo);
			args.putString("message_messageid", this.messageId);
			
			// An "answered" question opens MyQuestionDetailFragment and any other status opens
			// MyQuestionUnresolvedFragment. Both receive the DTO and the message id.
			if (questionInfo.getStatus().equals("answered")) {
				final MyQuestionDetailFragment myQuestionDetailFragment = new MyQuestionDetailFragment();
				switchFragment(myQuestionDetailFragment, args);
			} else {
				final MyQuestionUnresolvedFragment myQuestionUnresolvedFragment = new MyQuestionUnresolvedFragment();
				switchFragment(myQuestionUnresolvedFragment, args);
			}
			
		}
	}

	/**
	 * 筛选
	 * @param view
	 */
	
	
	public void onActionbarRightClick(View view) {
		
		this.gradesList = MainApplication.getGrades();//得到声明的年级list
		this.subjectsList = MainApplication.getSubjects();//得到声明的学科list
		//对每个list新增一个全部选项
		GradesAndSubjectsDTO dto = new GradesAndSubjectsDTO();
		dto.setText("全部");
		dto.setValue("-1");
		// One DTO instance with value "-1" is inserted at index 0 of both lists, so the first
		// entry of each list means "all".
		this.gradesList.add(0, dto);
		this.subjectsList.add(0, dto);
		this.showDialog();
    }
    //弹出筛选框
	public void showDialog() {
		questionSearchDialog = new QuestionSearchDialog(getActivity(), gradesList, subjectsList,isLogined);
		questionSearchDialog.setTitle(Title);
		questionSearchDialog.setButton(OK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Search only starts an async request, so isInSearch is already true by the time
				// searchCallback or a later refresh reads it.
				QuestionHomeFragment.this.Search();
				QuestionHomeFragment.this.isInSearch = true;
			}
		});
		questionSearchDialog.setButton2(Cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				questionSearchDialog.dismiss();
			}
		});
		
		questionSearchDialog.show();
		
		
		
	}
    
	
	//查询
	private void Search() {
		showPostProgressDialog("正在查询问题");
		//得到搜索栏选定的年级、学科及具体文字对应值
		this.searchingGradeId = this.questionSearchDialog.getGradeValue();
		this.searchingSubjectId = this.questionSearchDialog.getSubjectValue();
		this.searchingGradeText = this.questionSearchDialog.getGradeText();
		this.searchingSubjectText = this.questionSearchDialog.getSubjectText();
		this.searchingAskQuick = this.questionSearchDialog.getAskQuick();
		this.searchingAskV = this.questionSearchDialog.getAskV();

		// The selection is persisted under GRADE_POSITION, SUBJECT_POSITION, ASK_QUICK and ASK_V.
		this.saveGradeAndSubjectPosition(this.searchingGradeText, this.searchingSubjectText);
		this.saveQuickAndVideoStatus(this.searchingAskQuick, this.searchingAskV);
		
		StudentQuestionConvertor convertor = new StudentQuestionConvertor();
		Map<String,Object> searchMap = new HashMap<String,Object>();
		
		//预设参数-分页
		searchMap.put("need_page_filter", true);
		
		
		
		//预设参数-排序
		searchMap.put("field1_sort", "creationTime");
		
		
		//预设参数-已解决
		searchMap.put("status", "answered");
		
		//用户已登录
		if (isLogined) {
			if (!this.searchingGradeId.equals("-1")) {
				searchMap.put("gradeId", this.searchingGradeId);
			}
			if (!this.searchingSubjectId.equals("-1")) {
				searchMap.put("subjectId", this.searchingSubjectId);
			}
			//query type -- video vs quick
			this.searchingAnswerType = "";
			// An answerType is sent only when exactly one box is ticked. For example, quick=true
			// and video=false sends "quick", while both ticked or both unticked sends none and
			// leaves searchingAnswerType as "".
			if (!this.searchingAskQuick || !this.searchingAskV) {
				if (this.searchingAskQuick) {
					searchMap.put("answerType", "quick");
					this.searchingAnswerType = "quick";
				} else if (this.searchingAskV) {
					searchMap.put("answerType", "video");
					this.searchingAnswerType = "video";
				}
			} 
			
		} else {
			// Logged-out users always get "quick" answers, whatever the boxes say.
			searchMap.put("answerType", "quick");
			
			if (!this.searchingGradeId.equals("-1")) {
				searchMap.put("gradeId", this.searchingGradeId);
			}
			if (!this.searchingSubjectId.equals("-1")) {
				searchMap.put("subjectId", this.searchingSubjectId);
			}
		}
		this.sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.QUESTION_LIST, searchMap, this, "searchCallback", List.class, convertor);
	}	

	 public void saveGradeAndSubjectPosition(String searchingGradeText, String searchingSubjectText) {
		 int gradePosition = 0;
		 int subjectPosition = 0;
		 // The index of the entry whose text equals the chosen text is kept, and a later match
		 // overwrites an earlier one. When nothing matches, the index stays 0, the "all" entry.
		 // For example, with texts ["全部","A","B"] and "B" chosen, 2 is saved.
		 for (int i = 0; i < gradesList.size(); i++) {
			 if (searchingGradeText.equals(gradesList.get(i).getText())) {
				 gradePosition = i;
			 }
		 }
		 
		 for (int i = 0; i < subjectsList.size(); i++) {
			 if (searchingSubjectText.equals(subjectsList.get(i).getText())) {
				 subjectPosition = i;
			 }
		 }
		 
		 
		FileUtils.savePreference("GRADE_POSITION", String.valueOf(gradePosition));
		FileUtils.savePreference("SUBJECT_POSITION", String.valueOf(subjectPosition));
		 
		 
	 }

	 public void saveQuickAndVideoStatus(boolean searchingAskQuick, boolean searchingAskV) {
		FileUtils.savePreference("ASK_QUICK", String.valueOf(searchingAskQuick));
		FileUtils.savePreference("ASK_V", String.valueOf(searchingAskV));
	 }
	
	public void searchCallback(String url, List data, AjaxStatus status) {

		hidePostProgressDialog();
		if(processAjaxCallback(url, status)) {
			
			// With an empty result the time bounds keep their previous values, but the adapter
			// below is still emptied.
			if (data.size() > 0) {
				//得到潜在（即手机放置的每一条数据中最新的<第一个>数据和最旧的<最后一个>数据）的下拉和上拉刷新时间
				StudentQuestionDTO topDTO = (StudentQuestionDTO)data.get(0);
				latestTopTime = topDTO.getCreationTime();
				
				StudentQuestionDTO bottomDTO = (StudentQuestionDTO)data.get(data.size()-1);
				oldestBottomTime = bottomDTO.getCreationTime();
			}
			
			//关闭搜索筛选框
			questionSearchDialog.dismiss();
			
			//remove all items from adapter
		    adapter.removeItems();
		    adapter.addToTop(data);
		    // as the first page: coming back shows the search's rows
		    setCacheDataList(data);
		    
			//搜索后顶部标题换成搜索的年级学科
		    updatePageActionBarTitle(searchTitle());
		}
		
	}

	/**
	 * Builds the title from the stored filter and overwrites a text field with the "all" label
	 * when its id is "-1". For example, grade "-1" with subject text "X" gives "全部年级-X", and both
	 * "-1" gives "全部年级学科".
	 */
	private String searchTitle() {
		    if ("-1".equals(this.searchingGradeId)) {
				this.searchingGradeText = "全部年级";
			}
			
			if ("-1".equals(this.searchingSubjectId)) {
				this.searchingSubjectText = "全部学科";
			}
			
			if ("-1".equals(this.searchingGradeId) && "-1".equals(this.searchingSubjectId)) {
				return "全部年级学科";
			} else {
				return this.searchingGradeText + "-" + this.searchingSubjectText;	
			}			
	}
	
	
	/**
	 * 个人中心
	 * @param view
	 */
	
	public void onActionbarLeftClick(View view) {
		//判断是否已登录
		Bundle args = new Bundle();
		// A logged-in user goes straight to MyQuestionListFragment. Otherwise the login reminder
		// receives this class and MyQuestionListFragment as the from and to names.
		if (!MainApplication.getLoginAccount().isEmpty()) {
			final MyQuestionListFragment mqlf = new MyQuestionListFragment();
			switchFragment(mqlf,args);
		}else {
			args.putString("remind_title", "我的问题");
			args.putString("login_jumb_from", this.getClass().getName());
			args.putString("login_jumb_to", MyQuestionListFragment.class.getName());
			final NotLoginRemindFragment notLoginRemindFragment = new NotLoginRemindFragment();
			switchFragment(R.id.realtabcontent,notLoginRemindFragment, args, "_IGNORE_");
		}		
	}
	
	/**
	 * listview item点击事件
	 */
	@Override
	protected void onListViewItemClick(BaseFragment that, BaseData data, ListView list, View view, int pos, long id) {
		// The cast relies on the adapter holding only StudentQuestionDTO rows.
		StudentQuestionDTO questionInfo = (StudentQuestionDTO)data;
		final QuestionDetailFragment questionDetailFragment = new QuestionDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("question_detail_info", questionInfo);
		switchFragment(questionDetailFragment, args);
		
	}

	//顶部labe
	@Override
	protected String getListViewTopLabelString() {
		return "数据加载中...";
	}
	//底部label
	@Override
	protected String getListViewBottomLabelString() {
		return "数据加载中...";
	}

	@Override
	protected List<BaseData> listViewTopLoadData(BaseFragment that, Object... params) {
		StudentQuestionConvertor questionConvert = new StudentQuestionConvertor();
		Map<String,Object> questionMap = new HashMap<String,Object>();
		// The fresh map is replaced by the shared filter parameters, and only the newest time is
		// added. The request is synchronous, and its result goes to listViewTopDataLoaded.
		questionMap = this.getQuestionListQueryParams();
		questionMap.put("latestTopTime", latestTopTime);
		return (List<BaseData>)(sigmaQuery.ajaxGetSync(FengdouAjaxUrl.QUESTION_LIST, questionMap, SigmaQuery.AJAX_RETURN_TYPE.JSONObject, questionConvert));
	}

	@Override
	protected void listViewTopDataLoaded(BaseFragment that, List<BaseData> result) {
		// A null or empty result leaves latestTopTime unchanged. Otherwise the first row of the
		// new batch becomes the new top bound.
		if (result!=null && result.size() > 0) {
		adapter.addToTop(result);
		StudentQuestionDTO latestQuestion = (StudentQuestionDTO) result.get(0);
		this.latestTopTime = latestQuestion.getCreationTime();
		}
	}
	
	@Override
	public boolean isNeedLoadListViewData() {
		// Compares the current login state with the value stored by the last
		// getQuestionListQueryParams call. If they match, the cache is kept. If they differ or
		// nothing is stored, the cache is cleared and a reload is requested. For example, a list
		// last loaded as "false" is reloaded after login.
		if (String.valueOf(isLogined).equals(FileUtils.getPreference("lastGetQuestionLogined"))) {
			return false;
		} else {
			this.clearCacheData();
			return true;
		}
	}
	
	@Override
	protected List<BaseData> listViewBottomLoadData(BaseFragment that, Object... params) {
		StudentQuestionConvertor questionConvert = new StudentQuestionConvertor();
		Map<String,Object> questionMap = new HashMap<String,Object>();
		questionMap = this.getQuestionListQueryParams();
		// Same filter as the pull-down load, bounded by the oldest row instead.
		questionMap.put("oldestBottomTime", oldestBottomTime);
		return (List<BaseData>)(sigmaQuery.ajaxGetSync(FengdouAjaxUrl.QUESTION_LIST, questionMap, SigmaQuery.AJAX_RETURN_TYPE.JSONObject, questionConvert));
	}

	@Override
	protected void listViewBottomDataLoaded(BaseFragment that, List<BaseData> result) {
		// Rows are appended, and the last row of the batch moves the bottom bound further back.
		if (result != null && result.size() > 0) {
			adapter.addToBottom(result);
			StudentQuestionDTO oldestQuestion = (StudentQuestionDTO) result.get(result.size()-1);
			this.oldestBottomTime = oldestQuestion.getCreationTime();
		}
	}
	
	/**
	 * Rebuilds the base parameters used by Search and reapplies the stored filter while isInSearch
	 * is set. In a logged-in search, answerType is sent even when it is "". As a side effect, the
	 * login state is saved to "lastGetQuestionLogined" in every branch except the logged-out
	 * search.
	 */
	private Map<String,Object> getQuestionListQueryParams(){
		Map<String,Object> params = new HashMap<String,Object>();
		//预设参数-分页
		params.put("need_page_filter", true);
		
		//预设参数-排序
		params.put("field1_sort", "creationTime");
		
		//预设参数-已解决
		params.put("status", "answered");
		
		//判断是否在搜索筛选
		if (this.isInSearch) {
			if (isLogined) {
				params.put("answerType", this.searchingAnswerType);
				
				if (!this.searchingGradeId.equals("-1")) {
					params.put("gradeId", this.searchingGradeId);
				}
				if (!this.searchingSubjectId.equals("-1")) {
					params.put("subjectId", this.searchingSubjectId);
				}
				FileUtils.savePreference("lastGetQuestionLogined", "true");

			} else {
				params.put("answerType", "quick");
				
				if (!this.searchingGradeId.equals("-1")) {
					params.put("gradeId", this.searchingGradeId);
				}
				if (!this.searchingSubjectId.equals("-1")) {
					params.put("subjectId", this.searchingSubjectId);
				}
				
			}
		}else{
			if (!isLogined) {
				params.put("answerType", "quick");
				FileUtils.savePreference("lastGetQuestionLogined", "false");

			} else {
				FileUtils.savePreference("lastGetQuestionLogined", "true");

			}
			
		}
		
		return params;
	}
	
	
	@Override
	public void afterAdapterLoaded() {
		super.afterAdapterLoaded();
		// The loading view is turned off here; initQuestionListCallback calls hideLoading when the
		// first page arrives.
		super.showLoading(false, null);
		StudentQuestionConvertor questionConvert = new StudentQuestionConvertor();
		Map<String,Object> questionMap = new HashMap<String,Object>();
		questionMap = this.getQuestionListQueryParams();

		this.sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.QUESTION_LIST, questionMap, this, "initQuestionListCallback", List.class, questionConvert);
	}
	
	public void initQuestionListCallback(String url, List data, AjaxStatus status) {

		super.hideLoading();
		if(processAjaxCallback(url, status)) {
			
			/*
			 * 从已有缓存数据中取最新一条数据和最旧数据记录时间
			 */
			if (data.size() > 0) {
				// Only a non-empty first page sets both time bounds, fills the adapter and is
				// cached. An empty reply leaves the list as it was.
				StudentQuestionDTO latestQuestion = (StudentQuestionDTO) data.get(0);
				this.latestTopTime = latestQuestion.getCreationTime();
				
				StudentQuestionDTO oldestQuestion = (StudentQuestionDTO) data.get(data.size()-1);
				this.oldestBottomTime = oldestQuestion.getCreationTime();	

			    adapter.addToBottom(data);
			    setCacheDataList(data);
			}
		}
	}

	@Override
	public int getListViewLayout() {
		return R.id.my_pull_list_guotl;
	}

	@Override
	public BaseFragmentListAdapter getListViewAdapter() {
		// A new QuestionHomeAdapter is created on each call, bound to the fragment's context.
		return new QuestionHomeAdapter(getContext());
	}

	@Override
	public int getEmptyView() {
		return R.id.image_sys_empty;
	}
	
	
	

	
}
