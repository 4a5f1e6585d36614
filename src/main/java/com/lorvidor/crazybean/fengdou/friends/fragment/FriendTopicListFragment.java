/*
 * Shows the friend-circle topic list, with action-bar buttons for the user's own topics and for
 * posting, and paging by pull-down and pull-up. The first page comes from an asynchronous request
 * once the adapter is loaded. After that, pull-down runs listViewTopLoadData then
 * listViewTopDataLoaded, and pull-up runs listViewBottomLoadData then listViewBottomDataLoaded.
 * Two time cursors, latestTopTime and oldestBottomTime, are sent with these requests and moved
 * forward from each returned page. Pinned (isTop) topics are stripped from the head of the adapter
 * and added back on each refresh, and a message target stored in preferences opens that topic's
 * reply page directly.
 */
package com.lorvidor.crazybean.fengdou.friends.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicConvertor;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FriendTopicListFragment extends  SigmaFragment {
	
	/**
	 * Last-reply time of the newest loaded topic; sent as latestTopTime on pull-down and set from
	 * the first item of each page, or from the first pinned topic when that one is later.
	 */
	private Date latestTopTime;
	/**
	 * Last-reply time of the last item of the most recent page; sent as oldestBottomTime on
	 * pull-up so the next page continues after it.
	 */
	private Date oldestBottomTime;
	private String businessId;
	private String messageId;
	/**
	 * Pinned topics from the latest GET_TOP_LIST request, written in listViewTopLoadData and
	 * re-added in listViewTopDataLoaded; a failed request leaves the previous list in place.
	 */
	private List<BaseData> topTopics= new ArrayList<BaseData>();
	
	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
    	//设置当前界面的tab栏
    	setCurrentTab(3);
    	
		//初始化多功能按钮
		ActionBarButtonConfigDTO leftButton = new ActionBarButtonConfigDTO();
		leftButton.setImageResId(R.drawable.my);
		leftButton.setClickCallBack("onActionbarLeftClick");
		
		ActionBarButtonConfigDTO rightButton = new ActionBarButtonConfigDTO();
		rightButton.setImageResId(R.drawable.post_topic);
		rightButton.setClickCallBack("onActionbarRightClick");
		setPageActionBarFullUsage("疯豆圈", leftButton, rightButton);
		
		// When both stored ids are non-empty, the topic is fetched and both keys are removed, so
		// this jump happens only once per stored message.
		businessId = FileUtils.getPreference("message_businessid");
		messageId = FileUtils.getPreference("message_messageid");
		if(!businessId.equals("") && !messageId.equals("")){
			getOneFriendTopicDetail(businessId);
			FileUtils.removePreferenceByKey("message_businessid");
			FileUtils.removePreferenceByKey("message_messageid");
		}
	}

	public FriendTopicListFragment() {
		super();
	}
	
	//通过businessID获得某个帖子详情
	public void getOneFriendTopicDetail(String businessId){
		TopicConvertor topicConvertor = new TopicConvertor();
		HashMap<String, Object> paramsMap = new HashMap();
		paramsMap.put("topicId", businessId);
		// The callback is named by string, so this string must keep matching the public method
		// getOneFriendTopicDetailCallback below.
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MESSAGE_TOPIC_DETAIL, paramsMap,
				this, "getOneFriendTopicDetailCallback", TopicDTO.class,
				topicConvertor);
	}
	
	public void getOneFriendTopicDetailCallback(String url, TopicDTO data,
			AjaxStatus status) {
		// On any status other than 200, the user simply stays on the list.
		if (200 == status.getCode()) {
			TopicReplyFragment topicReply = new TopicReplyFragment();
			Bundle args = new Bundle();
			args.putSerializable("topic_detail", data);
			// Forwards the message id read in init together with the fetched topic.
			args.putString("message_messageid", messageId);
			switchFragment(topicReply, args);
		}
	}
	
	//处理左边按钮事件
	public void onActionbarLeftClick(View v) {
		Bundle args = new Bundle();
		// A non-empty login account counts as logged in; otherwise a reminder page is shown,
		// carrying this class name and the intended target class name.
		if (!MainApplication.getLoginAccount().isEmpty()) {
			MyTopicListFragment mtf = new MyTopicListFragment();
			switchFragment(mtf, args);
		} else {
			args.putString("remind_title", "我的帖子");// 传入提示信息标题
			args.putString("login_jumb_from",
					getClass().getName()); // 传入超连接源头界面classname
			args.putString("login_jumb_to",
					MyTopicListFragment.class.getName()); // 传入要跳转到的界面的classname
			NotLoginRemindFragment notLoginRemindFragment = new NotLoginRemindFragment();
			switchFragment(R.id.realtabcontent, notLoginRemindFragment, args,
					"_IGNORE_");
		}
	}

	//处理右边按钮事件
	public void onActionbarRightClick(View v) {
		Bundle args = new Bundle();
		if (!MainApplication.getLoginAccount().isEmpty()) {
			TopicFragment tf = new TopicFragment();
			switchFragment(tf, args, "_IGNORE_");
		} else {
			args.putString("remind_title", "发帖");
			args.putString("login_jumb_from",
					getClass().getName());
			args.putString("login_jumb_to", TopicFragment.class.getName());
			NotLoginRemindFragment notLoginRemindFragment = new NotLoginRemindFragment();
			switchFragment(R.id.realtabcontent, notLoginRemindFragment, args,
					"_IGNORE_");
		}
	}

	@Override
	protected int getContainerView() {
		return R.layout.friends;
	}

	@Override
	public int getEmptyView() {
		return R.id.image_sys_empty;
	}

	@Override
	public int getListViewLayout() {
		return R.id.friends_pull_list;
	}

	@Override
	public BaseFragmentListAdapter getListViewAdapter() {
		FriendTopicListAdapter friendsAdapter = new FriendTopicListAdapter(getContext());
		return friendsAdapter;
	}

	@Override
	public void afterAdapterLoaded() {
		super.afterAdapterLoaded();
		// The loading indicator shown here is hidden by InitFriendTopicListCallback on every
		// response, success or not.
		super.showLoading(false, null);
		//取网络数据进行 展示
		TopicConvertor topicConvertor = new TopicConvertor();
		Map<String, Object> mapPageFilter = new HashMap();
		// The first page is requested without any time cursor, sorted by last reply time and then
		// by post time.
		mapPageFilter.put("need_page_filter",true);
		mapPageFilter.put("field1_sort", "lastReplayTime");
		mapPageFilter.put("field2_sort", "time");
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.FRIEND_TOPIC_LIST, mapPageFilter,
				this, "InitFriendTopicListCallback", List.class, topicConvertor);
	}

	public void InitFriendTopicListCallback(String url, List data,
			AjaxStatus status) {
		super.hideLoading();
		if (processAjaxCallback(url, status)) {
			if (data.size() > 0) {
				// Appending the first page also sets both time cursors from its first and last
				// items.
				addDifferentTopicToListView(data, "bottom");
			}
		}
	}

	@Override
	protected List<BaseData> listViewBottomLoadData(BaseFragment that,
			Object... params) {
		TopicConvertor topicConvertor = new TopicConvertor();
		Map<String, Object> mapPageFilter = new HashMap();
		mapPageFilter.put("need_page_filter", true);
		// Pull-up asks for unpinned topics beyond the oldest cursor; the request is synchronous
		// and its list is passed to listViewBottomDataLoaded.
		mapPageFilter.put("oldestBottomTime", oldestBottomTime);
		mapPageFilter.put("isTop", false);
		mapPageFilter.put("field1_sort", "lastReplayTime");
		mapPageFilter.put("field2_sort", "time");
		return (List<BaseData>) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.FRIEND_TOPIC_LIST,
				mapPageFilter, SigmaQuery.AJAX_RETURN_TYPE.JSONObject, topicConvertor);
	}

	@Override
	protected void listViewBottomDataLoaded(BaseFragment that,
			List<BaseData> result) {
		//把置顶的帖子查询出来
		List<BaseData> topDTOs = new ArrayList<BaseData>();
		List<BaseData> unTopDTOs = new ArrayList<BaseData>();
		List<BaseData> existItems = adapter.getItems();
		List<BaseData> removedTopDTOs = new ArrayList<BaseData>();
		int count = existItems.size(); //现有的列表项
		// Index of the last existing row; it bounds the passes of the stripping loop and shrinks
		// as rows are removed.
		int i = count - 1;
		if (result!=null&&result.size() > 0) {
			for (BaseData data : result) {
				TopicDTO topicDTO = (TopicDTO) data;
				if(topicDTO.isTop()){
					topDTOs.add(topicDTO);
				}else{
					unTopDTOs.add(topicDTO);
				}
			}
			// 在adapter中清除原有的置顶数据
			for (int j = 0; j <= i; j++) {
				if (adapter.getItem(0) != null) {
					TopicDTO topicDTO = (TopicDTO) adapter.getItem(0);
					if(topicDTO.isTop()){
						adapter.remove(topicDTO);
						removedTopDTOs.add(topicDTO);
						i--;
					}
				}
			}
			// The new pinned topics and the stripped ones both go back through addToTop, and the
			// unpinned ones are appended below.
			adapter.addToTop(topDTOs);
			adapter.addToTop(removedTopDTOs);
			adapter.addToBottom(unTopDTOs);
			TopicDTO oldestTopic = (TopicDTO)result.get(result.size() - 1);
			// Moves the pull-up cursor to the last topic of this page; a null or empty page leaves
			// the cursor and the adapter unchanged.
			oldestBottomTime = oldestTopic.getLastReplayTime();
		}
		
	}
	
	
	private void addDifferentTopicToListView(List bottomData,String addType){
		// These are locals, separate from the topTopics field.
		List<BaseData> topTopics = new ArrayList<BaseData>();;
		List<BaseData> unTopTopics= new ArrayList<BaseData>();;
		for (int i = 0; i < bottomData.size(); i++){
			TopicDTO tempTopic = (TopicDTO)bottomData.get(i);
			if (tempTopic.isTop()){
				topTopics.add(tempTopic);
			}else{
				unTopTopics.add(tempTopic);
			}
		}
		// For a page whose first item last had a reply at 1000 ms and whose last item at 400 ms,
		// latestTopTime becomes 1000 and oldestBottomTime becomes 400.
		if (bottomData != null && bottomData.size() > 0) {
				TopicDTO latestTopic = (TopicDTO)bottomData.get(0);
				latestTopTime = latestTopic.getLastReplayTime();
				TopicDTO oldestTopic = (TopicDTO)bottomData.get(bottomData.size() - 1);
				oldestBottomTime = oldestTopic.getLastReplayTime();
		}
		// Only "bottom" and "top" add rows; any other addType only updates the cursors.
		if("bottom".equals(addType)){
			adapter.addToBottom(topTopics);
			adapter.addToBottom(unTopTopics);
		}else if("top".equals(addType)){
			adapter.addToTop(topTopics);
			adapter.addToTop(unTopTopics);
		}
	}

	
	@Override
	protected String getListViewTopLabelString() {
		return "正在加载数据...";
	}

	@Override
	protected List<BaseData> listViewTopLoadData(BaseFragment that,
			Object... params) {
		TopicConvertor topicConvertor = new TopicConvertor();
		Map<String, Object> mapPageFilter = new HashMap();
		mapPageFilter.put("need_page_filter", true);// 传值要加这个参数，表明效果分页
		// Pull-down asks for unpinned topics relative to latestTopTime; pinned topics are fetched
		// separately below, with no cursor.
		mapPageFilter.put("latestTopTime", latestTopTime);
		mapPageFilter.put("isTop", false);
		mapPageFilter.put("field1_sort", "lastReplayTime");
		mapPageFilter.put("field2_sort", "time");
		
		//先把置顶数据查询出来
		TopicConvertor convertor= new TopicConvertor();
		Map<String, Object> topPageFilter = new HashMap();
		topPageFilter.put("need_page_filter", true);
		topPageFilter.put("field1_sort", "lastReplayTime");
		topPageFilter.put("field2_sort", "time");
		// Both synchronous requests are caught separately, so a failed pinned request still lets
		// the main list load, and a failed main request returns null.
		try {
			topTopics = (List<BaseData>)sigmaQuery.ajaxGetSync(FengdouAjaxUrl.GET_TOP_LIST, topPageFilter, SigmaQuery.AJAX_RETURN_TYPE.JSONObject, convertor);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<BaseData> result = null;
		try {
			result = (List<BaseData>) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.FRIEND_TOPIC_LIST, mapPageFilter, SigmaQuery.AJAX_RETURN_TYPE.JSONObject, topicConvertor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void listViewTopDataLoaded(BaseFragment that,
			List<BaseData> result) {
		List<BaseData> existItems = adapter.getItems();
		int count = existItems.size(); //现有的列表项
		int i = count - 1;
		if (result != null && result.size() > 0) {
			TopicDTO latestTopic = (TopicDTO) result.get(0);
			latestTopTime = latestTopic.getLastReplayTime();
			//在adapter中清除原有的置顶数据
			for (int j = 0; j <= i; j++) {
				if (adapter.getItem(0) != null) {
					TopicDTO topicDTO = (TopicDTO) adapter.getItem(0);
					if(topicDTO.isTop()){
						adapter.remove(topicDTO);
					}
				}
			}
			//再加入结果集去
			for(int k = 0; k < result.size();k ++){
				for(int m = 0; m < adapter.getItems().size(); m ++){
					TopicDTO newDTO= (TopicDTO)result.get(k);
					TopicDTO existDTO = (TopicDTO)adapter.getItems().get(m);
					if(newDTO.getId().equals(existDTO.getId())){
						adapter.remove(adapter.getItems().get(m));
						break;
					}
				}
			}
			adapter.addToTop(result);
			//判断边界值
			if(topTopics!= null && topTopics.size()>0){
				TopicDTO topLatestTopic = (TopicDTO)topTopics.get(0);
				// Keeps the later time: if the page starts at 1000 ms and the first pinned topic
				// at 1500 ms, latestTopTime becomes 1500.
				if(topLatestTopic.getLastReplayTime().getTime() > latestTopTime.getTime()){
					latestTopTime = topLatestTopic.getLastReplayTime();
				}
			}
		}else {
			//在adapter中清除原有的置顶数据
				for (int j = 0; j <= i; j++) {
					if (adapter.getItem(0) != null) {
						TopicDTO topicDTO = (TopicDTO) adapter.getItem(0);
						if(topicDTO.isTop()){
							adapter.remove(topicDTO);
						}
					}
				}
			}
			// Runs on both branches, so the pinned topics fetched in listViewTopLoadData are
			// re-added even when the page was empty or failed.
			adapter.addToTop(topTopics);
	}

	public void getTopicListCallback(String url,
			TopicDTO data, AjaxStatus status){
		// The post progress dialog is hidden in every case, and the returned topic is added only
		// when processAjaxCallback accepts the response.
		hidePostProgressDialog();
		if (processAjaxCallback(url, status)) {
			adapter.addToTop(data);
		}
	}

	@Override
	protected String getListViewBottomLabelString() {
		return "正在加载本地数据";
	}

	@Override
	protected void onListViewItemClick(BaseFragment that, BaseData data,
			ListView l, View v, int position, long id) {
		TopicDTO topicDetailInfo = (TopicDTO) data;
		TopicReplyFragment topicReply = new TopicReplyFragment();
		Bundle args = new Bundle();
		// Unlike getOneFriendTopicDetailCallback, no message id is passed on this path.
		args.putSerializable("topic_detail", topicDetailInfo);
		switchFragment(topicReply, args);
	}
}
