/*
 * Shows one topic followed by its replies in a single list and lets the user post new replies. The
 * topic comes from the arguments and afterAdapterLoaded places it at position 0. It then requests
 * the first page of replies, and further pages load through bottom paging, both keyed by
 * latestTopTime. Tapping a reply row prefills the input and stores that reply's topicReplyId;
 * onNewReplyClick sends it along, and newReplyCallback resets the field. A user without a login
 * account is sent to NotLoginRemindFragment with the topic, so this page can be rebuilt
 * afterwards.
 */
package com.lorvidor.crazybean.fengdou.friends.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.friends.dto.ReplyConvertor;
import com.lorvidor.crazybean.fengdou.friends.dto.ReplyDTO;
import com.lorvidor.crazybean.fengdou.friends.dto.TopicDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicReplyFragment extends SigmaFragment {
	public final static String TAG = "TopicReplyFragment";

	/**
	 * Topic shown at list position 0. newReplyCallback updates its reply count in place.
	 */
	private TopicDTO topicDetailInfo = null;
	/**
	 * Time of the newest reply loaded so far. Bottom paging sends it as the cursor, and it
	 * advances after each page and after a reply is appended.
	 */
	private Date latestTopTime;
	private Date oldestBottomTime;
	private EditText editText;
	private String topicReplyId;
	private InputMethodManager imm;

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		hideTabHost();
		editText = sigmaQuery.id(R.id.edit_topic_reply).getEditText();
		// "jump_argument" is the key onNewReplyClick uses when handing the topic to the login
		// reminder. It is checked first so the same topic comes back after login; otherwise the
		// topic arrives under "topic_detail".
		if (arguments.containsKey("jump_argument")) {
			this.topicDetailInfo = (TopicDTO) arguments
					.getSerializable("jump_argument");
		} else {
			this.topicDetailInfo = (TopicDTO) arguments
					.getSerializable("topic_detail");
		}
		// When the page is opened for a message, that message is reported as read on the server in
		// the background.
		if (arguments.containsKey("message_messageid")) {
			String messageId = arguments
					.getString("message_messageid");
			setMessageRead(messageId);
		}
		ActionBarButtonConfigDTO leftButton = new ActionBarButtonConfigDTO();
		leftButton.setImageResId(R.drawable.myspace_advance);
		leftButton.setClickCallBack("onLeftButtonClick");
		if (topicDetailInfo.isTop()) {
			setPageActionBarOnlyLeftButtonAndTitle("疯豆APP的帖子", leftButton);
		} else {
			String nickName = topicDetailInfo.getEditorName();
			// An empty or null editor name falls back to a generic title instead of producing a
			// title such as "null的帖子".
			if ("".equals(nickName) || nickName == null) {
				setPageActionBarOnlyLeftButtonAndTitle("帖子详细", leftButton);
			} else {
				setPageActionBarOnlyLeftButtonAndTitle(
						topicDetailInfo.getEditorName() + "的帖子", leftButton);
			}
		}
		// The handler is bound by its method name, so onNewReplyClick must keep that name and its
		// public View signature.
		sigmaQuery.id(R.id.btn_topic_reply).clicked(this, "onNewReplyClick");
		imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	public void setMessageRead(String messageId) {
		SuccessDTOConvertor convertor = new SuccessDTOConvertor();
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("messageId", messageId);
		// The result comes back through setMessageReadCallBack, named here as a string, which only
		// runs the shared status handling.
		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.MESSAGE_SET_READ, paramsMap,
				this, "setMessageReadCallBack", SuccessDTO.class, convertor);
	}

	public void setMessageReadCallBack(String url, SuccessDTO data,
			AjaxStatus status) {
		processAjaxCallback(url, status);
	}

	/**
	 * 新的回复按钮点击事件，判断是否登陆<br>
	 * 1.如果已登陆则提交回复<br>
	 * 2.new一个登陆提示Fragment，并切换当前Fragment到该Fragment
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	public void onNewReplyClick(View view) {
		String replyContent = sigmaQuery.id(R.id.edit_topic_reply).getText()
				.toString();
		closeKeyboard();
		// Text that is only whitespace counts as empty and is refused before any login check or
		// request.
		if (StringUtils.isEmpty(replyContent.trim())) {
			showToast("回帖内容不能为空");
		} else {
			Bundle args = new Bundle();
			if (!MainApplication.getLoginAccount().isEmpty()) {
				ReplyConvertor convertor = new ReplyConvertor();
				Map<String, Object> mapReplyModel = new HashMap<String, Object>();
				mapReplyModel.put("topicId", topicDetailInfo.getId());
				// The field is read again here, and the untrimmed text is sent, not the trimmed
				// copy that was checked.
				mapReplyModel.put("contents",
						sigmaQuery.id(R.id.edit_topic_reply).getText());
				mapReplyModel.put("editorId", MainApplication.getLoginUUID());
				// topicReplyId is set after a reply row was clicked and cleared once the reply is sent.
				if (topicReplyId != null) {
					mapReplyModel.put("topicReplyId", topicReplyId);
				}
				// The dialog stays up until newReplyCallback hides it.
				showPostProgressDialog("帖子回复中...");
				sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.TOPIC_REPLY_CREATE,
						mapReplyModel, this, "newReplyCallback", ReplyDTO.class,
						convertor);
			} else {
				// These arguments let the login flow come back to TopicReplyFragment with the same
				// topic.
				args.putSerializable("jump_argument", topicDetailInfo);
				args.putString("remind_title", "回复帖子");
				args.putString("login_jumb_from",
						TopicReplyFragment.class.getName());
				args.putString("login_jumb_to",
						TopicReplyFragment.class.getName());
				NotLoginRemindFragment notLoginRemindFragment = new NotLoginRemindFragment();
				switchFragment(R.id.realtabcontent, notLoginRemindFragment,
						args, "_IGNORE_");
			}
		}
	}

	public void newReplyCallback(String url, ReplyDTO data, AjaxStatus status) {
		hidePostProgressDialog();
		if (processAjaxCallback(url, status)) {
			// The new reply is appended only while fewer than 10 replies are loaded (the topic row
			// is not counted); on a longer list it is left for the bottom paging.
			if (adapter.getItems().size() - 1 < 10) {
				// The cursor moves to the appended reply so the next bottom page does not load it
				// again.
				adapter.addToBottom(data);
				latestTopTime = data.getTime();
			}
			// The topic row is removed and added again at the top so the updated reply count is
			// rendered.
			adapter.remove(topicDetailInfo);
			topicDetailInfo.setReplyCount(data.getReplyCount());
			adapter.addToTop(topicDetailInfo);
			// 回复内容置空
			editText.setText("");
			topicReplyId = null;
		}
	}

	public void onLeftButtonClick(View view) {
		popFragmentBackStack();
	}

	@Override
	public BaseFragmentListAdapter getListViewAdapter() {
		TopicReplyAdapter tra = new TopicReplyAdapter(getContext());
		return tra;
	}

	@Override
	public void afterAdapterLoaded() {
		// The topic must be added first so it sits at position 0, which onListViewItemClick relies
		// on to tell it apart from replies.
		adapter.addToTop(topicDetailInfo);
		super.afterAdapterLoaded();
		super.showLoading(false, null);
		ReplyConvertor convertor = new ReplyConvertor();
		Map<String, Object> replyMap = new HashMap<String, Object>();
		replyMap.put("need_page_filter", true);
		replyMap.put("topicId", topicDetailInfo.getId());
		replyMap.put("floor_sort", "floor");
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.TOPIC_REPLY_LIST, replyMap,
				this, "replyCallback", List.class, convertor);
	}

	/**
	 * The last element is taken as the newest reply and the first as the oldest. An empty list
	 * changes neither time nor the adapter.
	 */
	public void replyCallback(String url, List data, AjaxStatus status) {
		if (processAjaxCallback(url, status)) {
			if (data.size() > 0) {
				ReplyDTO latestDTO = (ReplyDTO) data.get(data.size() - 1);
				latestTopTime = latestDTO.getTime();
				ReplyDTO oldestDTO = (ReplyDTO) data.get(0);
				oldestBottomTime = oldestDTO.getTime();
				adapter.addToBottom(data);
			}
		}
		// The loading indicator is hidden whether or not the request succeeded.
		super.hideLoading();
	}

	@Override
	protected int getContainerView() {
		return R.layout.topic_reply;
	}

	@Override
	public int getListViewLayout() {
		return R.id.list_topic_reply;
	}

	@Override
	protected String getListViewBottomLabelString() {
		return "正在加载本地数据";
	}

	@Override
	protected List<BaseData> listViewBottomLoadData(BaseFragment that,
			Object... params) {
		// The request runs synchronously, with latestTopTime as the cursor so only replies after
		// the last loaded one are requested.
		ReplyConvertor rc = new ReplyConvertor();
		Map<String, Object> bottomLoadReplyMap = new HashMap<String, Object>();
		bottomLoadReplyMap.put("need_page_filter", true);
		bottomLoadReplyMap.put("topicId", topicDetailInfo.getId());
		bottomLoadReplyMap.put("latestTopTime", latestTopTime);
		bottomLoadReplyMap.put("floor_sort", "floor");
		return (List) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.TOPIC_REPLY_LIST,
				bottomLoadReplyMap, SigmaQuery.AJAX_RETURN_TYPE.JSONObject, rc);
	}

	@Override
	protected void listViewBottomDataLoaded(BaseFragment that,
			List<BaseData> result) {
		// A null or empty page leaves the cursor and the list unchanged. Otherwise the cursor
		// moves to the page's last reply.
		if (result != null && result.size() > 0) {
			ReplyDTO latestDTO = (ReplyDTO) result.get(result.size() - 1);
			latestTopTime = latestDTO.getTime();
			adapter.addToBottom(result);
		}
	}

	@Override
	protected String getListViewTopLabelString() {
		return "正在加载网路数据";
	}

	@Override
	protected void onListViewItemClick(BaseFragment that, BaseData data,
			ListView list, View view, int pos, long id) {
		// Position 0 is the topic row and is ignored. Tapping floor 5 fills "回复5楼:", puts the
		// cursor after it, and keeps that reply's id for the next post.
		if (pos != 0) {
			ReplyDTO topicReplyDto = (ReplyDTO) data;
			long floor = topicReplyDto.getFloor();
			String replyString = "回复" + floor + "楼:";
			editText.setText(replyString);
			editText.setSelection(replyString.length());
			topicReplyId = topicReplyDto.getTopicReplyId();
			imm.showSoftInput(editText, 0);
		}
	}

}
