/*
 * Shows the signed-in user's own topics in a list that can be extended at both ends, and opens a
 * topic's reply page when one is tapped. Once the adapter is ready, a profile header row may be
 * inserted and the first page is fetched asynchronously. InitMyTopicCallback then records the
 * last-reply times of the first and last rows in latestTopTime and oldestBottomTime. The top and
 * bottom loaders send those times as cursors and move them forward as new rows arrive. A tap
 * stores the topic in topicDetailInfo, marks its messages read, and only then switches to
 * TopicReplyFragment.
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
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTO;
import com.lorvidor.crazybean.fengdou.login.dto.ResultDTOConvertor;
import com.lorvidor.crazybean.fengdou.myspace.dto.UserInfoDTO;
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

/**
 * 我的帖子页面
 *
 */
public class MyTopicListFragment extends SigmaFragment {

	/**
	 * 页码
	 */
	private final int mPageIndex = 0;

	/**
	 * 来自的类
	 */
	private final String classNameJumpFrom = "";

	/**
	 * 标识是否来自我的空间，是为true，反之false
	 */
	private Boolean isFromMySpace = false;

	/**
	 * 最顶部帖子时间
	 */
	private Date latestTopTime;

	/**
	 * 最底部帖子时间
	 */
	private Date oldestBottomTime;

	/**
	 * 学生ID
	 */
	private String studentId;

	/**
	 * 帖子信息
	 */
	private TopicDTO topicDetailInfo = null;

	/**
	 * arguments must be non-null because getBoolean is called on it; a missing "isFromMySpace" key
	 * reads as false, so the profile header is added. studentId is read once here and sent with
	 * all three list requests.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {

		// 隐藏下方页签
		this.hideTabHost();

		// 获取UUID
		studentId = MainApplication.getLoginUUID();

		// 获取标识
		isFromMySpace = arguments.getBoolean("isFromMySpace");

		// 初始化左侧返回按钮
		ActionBarButtonConfigDTO leftButton = new ActionBarButtonConfigDTO();
		leftButton.setImageResId(R.drawable.myspace_advance);
		// The click handler is named by a string that matches onLeftButtonClick below, so renaming
		// that method means changing this string too.
		leftButton.setClickCallBack("onLeftButtonClick");

		// 设置标题
		this.setPageActionBarOnlyLeftButtonAndTitle("我的帖子", leftButton);
	}

	public void onLeftButtonClick() {
		this.popFragmentBackStack();
	}

	@Override
	protected int getContainerView() {
		return R.layout.my_topic;
	}

	@Override
	public int getListViewLayout() {
		return R.id.list_my_topic;
	}

	@Override
	public BaseFragmentListAdapter getListViewAdapter() {
		MyTopicListAdapter mta = new MyTopicListAdapter(this.getContext());
		return mta;
	}

	@Override
	public void afterAdapterLoaded() {
		// The header row is built from the stored nickName, avatarImg and sex preferences and goes
		// in before any topic, so it sits at position 0; item clicks and the top refresh both rely
		// on this.
		if (isFromMySpace == false) {
			// 插入帖子头像信息
			UserInfoDTO user = new UserInfoDTO();
			user.setNameNick(FileUtils.getPreference("nickName"));
			user.setThumbnailImagesId(FileUtils.getPreference("avatarImg"));
			user.setSex(FileUtils.getPreference("sex"));
			this.adapter.addToTop(user);
		}
		super.afterAdapterLoaded();

		// 显示等待标志
		super.showLoading(false, null);

		// 创建参数map
		TopicConvertor topicConvertor = new TopicConvertor();
		// The first page carries no time cursor, only the two sort fields and the student, so it
		// starts from the head of the server's ordering; the later loads send editorId plus a
		// cursor instead.
		Map<String, Object> mapPageFilter = new HashMap<String, Object>();
		mapPageFilter.put("need_page_filter", Boolean.TRUE);
		mapPageFilter.put("field1_sort", "lastReplayTime");
		mapPageFilter.put("field2_sort", "time");
		mapPageFilter.put("studentId", studentId);

		// 启动异步加载数据
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_FRIEND_TOPIC_LIST, mapPageFilter,
				this, "InitMyTopicCallback", List.class, topicConvertor);
	}

	/**
	 * Called by name from ajaxGetAsync, which is why it is public. Row 0 sets the top cursor and
	 * the last row sets the bottom cursor; with three topics they come from indexes 0 and 2. An
	 * empty list leaves both cursors null. The loading indicator is hidden whether or not the call
	 * succeeded.
	 */
	public void InitMyTopicCallback(String url, List data, AjaxStatus status) {
		if (this.processAjaxCallback(url, status)) {

			if (data.size() > 0) {
				// 设置帖子回复时间值
				TopicDTO latestDTO = (TopicDTO) data.get(0);
				latestTopTime = latestDTO.getLastReplayTime();
				TopicDTO oldestDTO = (TopicDTO) data.get(data.size() - 1);
				oldestBottomTime = oldestDTO.getLastReplayTime();

				adapter.addToBottom(data);
			}
		}
		// 隐藏等待标志
		super.hideLoading();
	}

	@Override
	protected String getListViewBottomLabelString() {
		return "正在加载本地数据";
	}

	/**
	 * Runs synchronously and returns the rows, which listViewBottomDataLoaded receives. If the
	 * first load returned nothing, oldestBottomTime is still null when it is sent.
	 */
	@Override
	protected List<BaseData> listViewBottomLoadData(BaseFragment that,
			Object... params) {
		// 创建参数map
		TopicConvertor topicConvertor = new TopicConvertor();
		Map<String, Object> mapPageFilter = new HashMap<String, Object>();
		mapPageFilter.put("need_page_filter", Boolean.TRUE);
		mapPageFilter.put("editorId", studentId);
		mapPageFilter.put("oldestBottomTime", oldestBottomTime);
		mapPageFilter.put("field1_sort", "lastReplayTime");
		mapPageFilter.put("field2_sort", "time");

		// 同步加载数据
		return (List) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.MY_FRIEND_TOPIC_LIST,
				mapPageFilter, SigmaQuery.AJAX_RETURN_TYPE.JSONObject,
				topicConvertor);
	}

	@Override
	protected void listViewBottomDataLoaded(BaseFragment that,
			List<BaseData> result) {
		// Only the bottom cursor moves here, taken from the last new row; a null or empty result
		// leaves both the list and the cursor unchanged.
		if (result != null && result.size() > 0) {

			// 设置帖子回复时间值
			TopicDTO oldestDTO = (TopicDTO) result.get(result.size() - 1);
			oldestBottomTime = oldestDTO.getLastReplayTime();

			// 加入列表
			this.adapter.addToBottom(result);
		}

	}

	@Override
	protected String getListViewTopLabelString() {
		return "正在加载网路数据";
	}

	/**
	 * Mirrors the bottom load, but sends latestTopTime so the server can return newer activity.
	 */
	@Override
	protected List<BaseData> listViewTopLoadData(BaseFragment that,
			Object... params) {
		// 创建参数map
		TopicConvertor topicConvertor = new TopicConvertor();
		Map<String, Object> mapPageFilter = new HashMap<String, Object>();
		mapPageFilter.put("need_page_filter", Boolean.TRUE);
		mapPageFilter.put("editorId", studentId);
		mapPageFilter.put("latestTopTime", latestTopTime);
		mapPageFilter.put("field1_sort", "lastReplayTime");
		mapPageFilter.put("field2_sort", "time");// 同步加载数据
		return (List) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.MY_FRIEND_TOPIC_LIST,
				mapPageFilter, SigmaQuery.AJAX_RETURN_TYPE.JSONObject,
				topicConvertor);
	}

	@Override
	protected void listViewTopDataLoaded(BaseFragment that,
			List<BaseData> result) {
		// A null or empty result changes nothing, not even the top cursor.
		if (result != null && result.size() > 0) {

			// 设置帖子回复时间值
			TopicDTO latestDTO = (TopicDTO) result.get(0);
			latestTopTime = latestDTO.getLastReplayTime();

			UserInfoDTO userDataDto = null;
			// The header is taken out first so the topics can go above the remaining rows and the
			// header can be put back on top; this also leaves only TopicDTO rows for the id casts
			// below.
			if (this.adapter.getItem(0) instanceof UserInfoDTO) {
				userDataDto = (UserInfoDTO) this.adapter.getItem(0);
				this.adapter.remove(userDataDto);

			}

			// A topic that comes again is shown once, at the top, as in the topic circle.
			for (BaseData topic : result) {
				// Each incoming topic removes at most one existing row with the same id. For
				// existing rows A, B, C and a result of B, D, the old B is removed, leaving A, C
				// before the batch is added at the top.
				for (BaseData exist : this.adapter.getItems()) {
					if (((TopicDTO) topic).getId().equals(((TopicDTO) exist).getId())) {
						this.adapter.remove(exist);
						break;
					}
				}
			}
			// 加入列表
			this.adapter.addToTop(result);

			// Putting the header back last returns it to position 0 above the new topics.
			if (userDataDto != null) {
				this.adapter.addToTop(userDataDto);
			}
		}
	}

	@Override
	protected void onListViewItemClick(BaseFragment that, BaseData data,
			ListView list, View view, int pos, long id) {
		// When the header is present (not from my space), position 0 is the profile row and is
		// skipped; every other row is a topic. topicDetailInfo keeps the tapped topic for the
		// callback below.
		if (isFromMySpace == true || pos != 0) {
			topicDetailInfo = (TopicDTO) data;
			// 创建参数map
			ResultDTOConvertor convertor = new ResultDTOConvertor();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("topicId", topicDetailInfo.getId());

			sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.MESSAGE_READ_BY_TOPICID,
					params, this, "setMessageReadByTopicidCallback",
					ResultDTO.class, convertor);
		}

	}

	/**
	 * Opens the reply page only after the mark-read request succeeds; on failure the user stays on
	 * the list.
	 */
	public void setMessageReadByTopicidCallback(String url, ResultDTO data,
			AjaxStatus status) {
		if (this.processAjaxCallback(url, status)) {
			TopicReplyFragment topicReply = new TopicReplyFragment();
			Bundle args = new Bundle();
			args.putSerializable("topic_detail", topicDetailInfo);
			this.switchFragment(topicReply, args);
		}
	}

}
