/*
 * Shows one of the user's questions with its answer, the answer's evaluation and a paged
 * discussion thread, and lets a logged-in user post new discussions. init reads the question from
 * the arguments and starts loading its audio. afterAdapterLoaded then puts the question row on the
 * list and requests the answer detail. answerDetailCallback stores the answer, builds the action
 * bar, appends the answer and evaluation rows and requests the first discussion page. That page
 * sets the two time cursors that the top and bottom loaders send to fetch newer or older
 * discussions. Callbacks are passed to sigmaQuery by method name, so renaming one without updating
 * its string breaks it.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerCommentDTO;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerDTO;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerDetailConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerDetailDTO;
import com.lorvidor.crazybean.fengdou.question.dto.DiscussConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.DiscussDTO;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.base.BaseFragment;
import com.lorvidor.crazybean.frame.base.BaseFragmentListAdapter;
import com.lorvidor.crazybean.frame.util.RecordPlayer;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyQuestionDetailFragment extends SigmaFragment {
	// 答案是否已评价
	private boolean hasEvaluated;
	/**
	 * The question being shown, taken from the fragment arguments in init. Every loader reads it
	 * without a null check, so the arguments must carry it.
	 */
	private StudentQuestionDTO questionInfoDTO = null;
	/**
	 * Stays null until answerDetailCallback succeeds. The discussion button, the action bar's
	 * right button and both paging loaders depend on it being set.
	 */
	private AnswerDetailDTO answerDetailDTO = null;
	private String loginStudentId = null;
	/**
	 * Paging cursor holding the time of the newest discussion on the list. It is sent as
	 * "latestTopTime" when pulling newer items and is advanced by new posts and top loads.
	 */
	private Date latestTopTime;
	/**
	 * Paging cursor holding the time of the oldest discussion on the list. It is sent as
	 * "oldestBottomTime" when pulling older items.
	 */
	private Date oldestBottomTime;

	private String answerId;
	private InputMethodManager imm;
	private File questionAudioFile = null;
	private File answerAudioFile = null;
	/**
	 * Players exist only when the matching audio id is non-empty, so onPause and the download
	 * callbacks must tolerate or avoid null.
	 */
	public RecordPlayer mRecordPlayerQuestion;
	public RecordPlayer mRecordPlayerAnswer;

	private ProgressDialog waitingDialogQuestionAudio = null;
	/**
	 * Shown in afterAdapterLoaded and dismissed by whichever answer or discussion callback ends
	 * that load.
	 */
	private ProgressDialog waitingDialogAnswerDetail = null;

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {

		// "jump_argument" takes precedence; it is the key discussBtnClick puts into the login
		// reminder's arguments so the question can be handed back after login.
		if (arguments.containsKey("jump_argument")) {
			questionInfoDTO = (StudentQuestionDTO) arguments.getSerializable("jump_argument");
		} else {
			questionInfoDTO = (StudentQuestionDTO) arguments.getSerializable("question_detail_info");
		}

		// 检查是否来自于消息点击
		if (arguments.containsKey("message_messageid")) {
			// 来自于消息点击
			String messageId = arguments.getString("message_messageid");
			// 先把信息设置为已读
			setMessageRead(messageId);
		}

		// Kept for closeKeyboard, which hides the keyboard after a discussion is submitted.
		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// The button is bound by method name, so discussBtnClick must stay public with a single
		// View parameter.
		sigmaQuery.id(R.id.btn_question_discuss).clicked(this, "discussBtnClick");
		// 加载问题录音文件
		loadQuestionAudio();
		// 加载解答音频文件
		if (answerDetailDTO != null) {
			// The answer's audio is also loaded from answerDetailCallback once the answer arrives,
			// which is where it is normally reached.
			loadAnswerAudio();
		}
		hideTabHost();
	}

	public void setMessageRead(String messageId) {
		SuccessDTOConvertor convertor = new SuccessDTOConvertor();
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("messageId", messageId);

		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.MESSAGE_SET_READ, paramsMap, MyQuestionDetailFragment.this,
				"setMessageReadCallBack", SuccessDTO.class, convertor);
	}

	public void setMessageReadCallBack(String url, SuccessDTO data, AjaxStatus status) {
		processAjaxCallback(url, status);
	}

	/**
	 * Audio is cached as Config.audioPath + audioId + ".mp3"; a cached file is played directly,
	 * otherwise it is downloaded to that path first. For example, id "a1" maps to Config.audioPath
	 * + "a1.mp3".
	 */
	private void loadQuestionAudio() {
		if (questionInfoDTO.getAudioId() != null && !questionInfoDTO.getAudioId().equals("")) {
			String audioId = questionInfoDTO.getAudioId();
			questionAudioFile = new File(Config.audioPath + audioId + ".mp3");

			mRecordPlayerQuestion = new RecordPlayer(getContext());
			// 录音用于播放所以不需要删除按钮
			mRecordPlayerQuestion.view.findViewById(R.id.delete).setVisibility(View.GONE);

			if (!questionAudioFile.exists()) {
				String downloadUrl = FengdouAjaxUrl.DOWNLOAD_FILE + audioId;

				// 开始下载
				waitingDialogQuestionAudio = ProgressDialog.show(getActivity(), "", "问题录音加载中...", true, true);
				// The dialog is cancelable, but cancelling only hides it; the download still runs
				// and questionAudioDownloadCallback still fires.
				waitingDialogQuestionAudio.show();

				sigmaQuery.downloadFile(downloadUrl, questionAudioFile, MyQuestionDetailFragment.this,
						"questionAudioDownloadCallback");
			} else {
				// 本地已有录音文件，直接加载
				mRecordPlayerQuestion.onCreate(questionAudioFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Only answers of type "quick" carry playable audio here; other answer types skip it.
	 */
	private void loadAnswerAudio() {
		// 如果问题是快速解答
		if ("quick".equals(questionInfoDTO.getAnswerType())) {
			// 检查是否制定了语音文件不为空
			if (answerDetailDTO.getAudioId() != null && !answerDetailDTO.getAudioId().equals("")) {
				loadAnswerAudioFile();
			}
		}
	}

	/**
	 * Same cache-or-download scheme as the question audio, but without a waiting dialog, so the
	 * answer rows may appear before their audio is ready.
	 */
	private void loadAnswerAudioFile() {
		String audioId = answerDetailDTO.getAudioId();
		answerAudioFile = new File(Config.audioPath + audioId + ".mp3");
		mRecordPlayerAnswer = new RecordPlayer(getContext());
		// 录音用于播放所以不需要删除按钮
		mRecordPlayerAnswer.view.findViewById(R.id.delete).setVisibility(View.GONE);

		// When the file is missing, the player is created now but only initialised with the path
		// in answerAudioDownloadCallback.
		if (!answerAudioFile.exists()) {
			String downloadUrl = FengdouAjaxUrl.DOWNLOAD_FILE + audioId;

			// 开始下载
			sigmaQuery.downloadFile(downloadUrl, answerAudioFile, MyQuestionDetailFragment.this,
					"answerAudioDownloadCallback");
		} else {
			// 本地已有录音文件，直接加载
			mRecordPlayerAnswer.onCreate(answerAudioFile.getAbsolutePath());
		}
	}

	/**
	 * Pauses both players so audio stops when the page leaves the foreground; either may be null
	 * when no audio was present.
	 */
	@Override
	public void onPause() {

		super.onPause();

		if (mRecordPlayerAnswer != null) {
			mRecordPlayerAnswer.onPause();
		}

		if (mRecordPlayerQuestion != null) {
			mRecordPlayerQuestion.onPause();
		}
	}

	@SuppressLint("NewApi")
	public void discussBtnClick(View view) {

		// An empty login account means nobody is logged in; that case is redirected to the login
		// reminder in the else branch.
		if (!MainApplication.getLoginAccount().isEmpty()) {
			String contents = sigmaQuery.id(R.id.edit_question_discuss).getText().toString().trim();
			// trim() makes whitespace-only input count as empty. A discussion belongs to the
			// answer, which must have been loaded first.
			if (answerDetailDTO == null) {
				showToast("答案尚未加载");
			} else if (contents != null && !"".equals(contents)) {
				showPostProgressDialog("讨论提交中...");
				closeKeyboard();

				DiscussConvertor convertor = new DiscussConvertor();
				Map<String, Object> createNewDiscussMap = new HashMap<String, Object>();
				// The editor id is read at submit time, so it reflects whoever is logged in when
				// the button is pressed.
				loginStudentId = MainApplication.getLoginUUID();
				createNewDiscussMap.put("answerId", answerDetailDTO.getId());
				createNewDiscussMap.put("contents", contents);
				createNewDiscussMap.put("editorId", loginStudentId);
				sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.DISSCUSS_CREATE, createNewDiscussMap, this,
						"CreateNewDiscussCallback", DiscussDTO.class, convertor);
			} else {
				showToast("讨论内容不能为空");
			}
		} else {
			// 用户未登录
			Bundle args = new Bundle();
			// The question is passed under "jump_argument" so init can rebuild this page when the
			// login flow returns here, as set in "login_jumb_to".
			args.putSerializable("jump_argument", questionInfoDTO);
			args.putString("remind_title", "发表讨论");
			args.putString("login_jumb_from", MyQuestionDetailFragment.class.getName());
			args.putString("login_jumb_to", MyQuestionDetailFragment.class.getName());
			NotLoginRemindFragment notLoginRemindFragment = new NotLoginRemindFragment();

			switchFragment(R.id.realtabcontent, notLoginRemindFragment, args, "_IGNORE_");
		}
	}

	/**
	 * A successful post is inserted as the newest discussion, directly below the header rows. The
	 * progress dialog is hidden first so it closes on failure too.
	 */
	public void CreateNewDiscussCallback(String url, DiscussDTO data, AjaxStatus status) {
		hidePostProgressDialog();
		if (processAjaxCallback(url, status)) {
			// The new post becomes the top cursor. It also seeds the bottom cursor when no
			// discussions had been loaded, so bottom paging still has a starting time.
			latestTopTime = data.getTime();

			if (oldestBottomTime == null) {
				oldestBottomTime = data.getTime();
			}

			sigmaQuery.id(R.id.edit_question_discuss).text("");
			StudentQuestionDTO questionDTO = null;
			AnswerDTO answerDTO = null;
			AnswerCommentDTO commentDTO = null;
			// Four passes each inspect item 0 and lift off any header row. With [Q, A, C, D1, D2],
			// passes 0–2 remove Q, A and C and pass 3 sees D1 and does nothing. Pushing back data,
			// then C, A and Q gives [Q, A, C, new, D1, D2].
			for (int i = 0; i <= 3; i++) {
				if (adapter.getItem(0) instanceof StudentQuestionDTO) {
					// 如果是问题则把问题记录下来到时后要加回去
					questionDTO = (StudentQuestionDTO) adapter.getItem(0);
					adapter.remove(adapter.getItem(0));
				} else if (adapter.getItem(0) instanceof AnswerDTO) {
					// 如果是解答则把解答记录下来
					answerDTO = (AnswerDTO) adapter.getItem(0);
					adapter.remove(adapter.getItem(0));
				} else if (adapter.getItem(0) instanceof AnswerCommentDTO) {
					commentDTO = (AnswerCommentDTO) adapter.getItem(0);
					adapter.remove(adapter.getItem(0));
				}
			}
			adapter.addToTop(data);
			// The evaluation row is restored only if one was lifted off; answer and question are
			// pushed back last so the question ends up on top.
			if (commentDTO != null) {
				adapter.addToTop(commentDTO);
			}
			adapter.addToTop(answerDTO);
			adapter.addToTop(questionDTO);

		}
	}

	public void onActionbarLeftClick() {

		popFragmentBackStack();
	}

	/**
	 * This button is configured only after the answer has loaded and only when it is not yet
	 * evaluated, which is what makes reading answerDetailDTO here possible.
	 */
	public void onActionbarRightClick() {

		Bundle args = new Bundle();

		args.putString("answerId", answerDetailDTO.getId());
		args.putBoolean("hasEvaluated", hasEvaluated);
		args.putBoolean("question", hasEvaluated);
		args.putSerializable("question_detail_info", questionInfoDTO);
		EvaluateAnswerFragment evlAnswerFragment = new EvaluateAnswerFragment();

		switchFragment(evlAnswerFragment, args, "_IGNORE_");
	}

	@Override
	protected int getContainerView() {
		return R.layout.question_answer_view;
	}

	@Override
	public int getListViewLayout() {

		return R.id.list_question_answer_detail;
	}

	@Override
	public BaseFragmentListAdapter getListViewAdapter() {
		QuestionDetailAdapter adt = new QuestionDetailAdapter(getContext(), this);
		return adt;
	}

	@Override
	public void afterAdapterLoaded() {

		super.afterAdapterLoaded();
		// Added before the request so the question row sits above the answer and evaluation rows
		// that answerDetailCallback appends.
		adapter.addToTop(questionInfoDTO);

		AnswerDetailConvertor answerDetailConvert = new AnswerDetailConvertor();
		Map<String, Object> answerDetailMap = new HashMap<String, Object>();
		answerDetailMap.put("questionId", questionInfoDTO.getId());
		// This dialog covers both the answer detail and the first discussion request. It is
		// dismissed in discussCallback, or in answerDetailCallback when the answer request fails.
		waitingDialogAnswerDetail = ProgressDialog.show(getActivity(), "", "答案加载中...", true, true);
		waitingDialogAnswerDetail.show();
		// The answer is looked up by question id; the result is handled in answerDetailCallback.
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.QUESTION_ANSWER_DETAIL, answerDetailMap, this, "answerDetailCallback",
				AnswerDetailDTO.class, answerDetailConvert);
	}

	public void answerDetailCallback(String url, AnswerDetailDTO data, AjaxStatus status) {
		// On failure nothing is added and only the waiting dialog is dismissed. The discussion
		// request never starts, so discussCallback will not close the dialog.
		if (processAjaxCallback(url, status)) {
			answerDetailDTO = data;
			loadAnswerAudio();
			hasEvaluated = data.isHasEvaluated();

			// An unevaluated answer gets a right-hand button that opens the evaluation page; an
			// evaluated one gets only the back button.
			if (hasEvaluated != true) {
				ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
				leftButtonConfig.setImageResId(R.drawable.myspace_advance);
				leftButtonConfig.setClickCallBack("onActionbarLeftClick");
				ActionBarButtonConfigDTO rightButtonConfig = new ActionBarButtonConfigDTO();
				rightButtonConfig.setImageResId(R.drawable.post_comment);
				rightButtonConfig.setClickCallBack("onActionbarRightClick");
				setPageActionBarFullUsage("我的提问", leftButtonConfig, rightButtonConfig);
			} else {
				ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
				leftButtonConfig.setImageResId(R.drawable.myspace_advance);
				leftButtonConfig.setClickCallBack("onActionbarLeftClick");
				setPageActionBarOnlyLeftButtonAndTitle("我的提问", leftButtonConfig);
			}

			AnswerDTO answerDto = new AnswerDTO();
			answerDto.setId(data.getId());
			answerDto.setContents(data.getContents());
			answerDto.setJsonFileContent(data.getJsonFileContent());
			answerDto.setCreationTime(data.getCreationTime());
			// The list row shows at most one thumbnail: the first id, or null when the array is
			// empty.
			answerDto.setThumbnailImageId(
					data.getThumbnailImageIds().length > 0 ? data.getThumbnailImageIds()[0] : null);
			answerDto.setAudioId(data.getAudioId());
			adapter.addToBottom(answerDto);

			// The evaluation fields go into a separate row, which the header-lifting loops treat
			// as optional.
			AnswerCommentDTO answerCommentDto = new AnswerCommentDTO();
			answerCommentDto.setAnswerId(data.getId());
			answerCommentDto.setHasEvaluated(data.isHasEvaluated());
			answerCommentDto.setEvaluateType(data.getEvaluateType());
			answerCommentDto.setEvaluatePoorReason(data.getEvaluatePoorReason());
			answerCommentDto.setEvaluateContent(data.getEvaluateContent());
			answerCommentDto.setDateEvaluate(data.getDateEvaluate());
			adapter.addToBottom(answerCommentDto);

			DiscussConvertor discussConvertor = new DiscussConvertor();
			Map<String, Object> discussMap = new HashMap<String, Object>();
			// The first page carries no time cursor, unlike the top and bottom loaders. Its result
			// sets both cursors in discussCallback.
			discussMap.put("need_page_filter", Boolean.TRUE);
			discussMap.put("field1_sort", "creationTime");
			discussMap.put("answerId", data.getId());
			answerId = data.getId();

			sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.QUESTION_ANSWER_DISSCUSS_LIST, discussMap, this, "discussCallback",
					List.class, discussConvertor);
		} else if (waitingDialogAnswerDetail != null) {
			waitingDialogAnswerDetail.dismiss();
		}

	}

	/**
	 * The waiting dialog is dismissed before the status check, so it closes whether this request
	 * succeeds or fails.
	 */
	public void discussCallback(String url, List data, AjaxStatus status) {
		if (waitingDialogAnswerDetail != null) {
			waitingDialogAnswerDetail.dismiss();
		}
		if (processAjaxCallback(url, status)) {

			if (data != null && data.size() > 0) {
				adapter.addToBottom(data);

				// The first element is taken as the newest and the last as the oldest discussion.
				// These times seed the cursors used for later paging.
				DiscussDTO topDTO = (DiscussDTO) data.get(0);
				latestTopTime = topDTO.getTime();

				DiscussDTO bottomDTO = (DiscussDTO) data.get(data.size() - 1);
				oldestBottomTime = bottomDTO.getTime();
			}
		}
	}

	public void questionAudioDownloadCallback(String url, File file, AjaxStatus status) {
		if (waitingDialogQuestionAudio != null) {
			waitingDialogQuestionAudio.dismiss();
		}
		if (processAjaxCallback(url, status)) {
			// The player is fed the path from the questionAudioFile field; the downloaded file
			// argument is not read.
			mRecordPlayerQuestion.onCreate(questionAudioFile.getAbsolutePath());
		} else {
			showToast("问题录音加载失败");
		}
	}

	public void answerAudioDownloadCallback(String url, File file, AjaxStatus status) {
		if (processAjaxCallback(url, status)) {
			mRecordPlayerAnswer.onCreate(answerAudioFile.getAbsolutePath());
		} else {
			showToast("答案录音加载失败");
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

	@SuppressWarnings("unchecked")
	@Override
	protected List<BaseData> listViewTopLoadData(BaseFragment that, Object... params) {
		// Without the answer there are no discussions to page through.
		if (answerDetailDTO == null) {
			return null;
		}
		DiscussConvertor discussConvert = new DiscussConvertor();
		Map<String, Object> discussListMap = new HashMap<String, Object>();
		discussListMap.put("need_page_filter", Boolean.TRUE);
		discussListMap.put("answerId", answerDetailDTO.getId());
		discussListMap.put("latestTopTime", latestTopTime);
		discussListMap.put("field1_sort", "creationTime");
		return (List<BaseData>) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.QUESTION_ANSWER_DISSCUSS_LIST, discussListMap,
				SigmaQuery.AJAX_RETURN_TYPE.JSONObject, discussConvert);
	}

	@Override
	protected void listViewTopDataLoaded(BaseFragment that, List<BaseData> result) {
		// Only a non-empty page moves the cursor: its first element becomes the newest time. The
		// header rows are then lifted off as in CreateNewDiscussCallback so the newer discussions
		// land below them.
		if (result != null && result.size() > 0) {
			DiscussDTO latestDTO = (DiscussDTO) result.get(0);
			latestTopTime = latestDTO.getTime();
			StudentQuestionDTO questionDTO = null;
			AnswerDTO answerDTO = null;
			AnswerCommentDTO commentDTO = null;
			for (int i = 0; i <= 3; i++) {
				if (adapter.getItem(0) instanceof StudentQuestionDTO) {
					// 如果是问题则把问题记录下来到时后要加回去
					questionDTO = (StudentQuestionDTO) adapter.getItem(0);
					adapter.remove(adapter.getItem(0));
				} else if (adapter.getItem(0) instanceof AnswerDTO) {
					// 如果是解答则把解答记录下来
					answerDTO = (AnswerDTO) adapter.getItem(0);
					adapter.remove(adapter.getItem(0));
				} else if (adapter.getItem(0) instanceof AnswerCommentDTO) {
					commentDTO = (AnswerCommentDTO) adapter.getItem(0);
					adapter.remove(adapter.getItem(0));
				}
			}
			adapter.addToTop(result);
			if (commentDTO != null) {
				adapter.addToTop(commentDTO);
			}
			adapter.addToTop(answerDTO);
			adapter.addToTop(questionDTO);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<BaseData> listViewBottomLoadData(BaseFragment that, Object... params) {
		// Without the answer there are no discussions to page through.
		if (answerDetailDTO == null) {
			return null;
		}
		DiscussConvertor discussConvert = new DiscussConvertor();
		Map<String, Object> discussListMap = new HashMap<String, Object>();
		discussListMap.put("need_page_filter", Boolean.TRUE);
		discussListMap.put("answerId", answerDetailDTO.getId());
		discussListMap.put("oldestBottomTime", oldestBottomTime);
		discussListMap.put("field1_sort", "creationTime");
		return (List<BaseData>) sigmaQuery.ajaxGetSync(FengdouAjaxUrl.QUESTION_ANSWER_DISSCUSS_LIST, discussListMap,
				SigmaQuery.AJAX_RETURN_TYPE.JSONObject, discussConvert);
	}

	@Override
	protected void listViewBottomDataLoaded(BaseFragment that, List<BaseData> result) {
		// The last element becomes the new oldest time, so the next bottom load continues from
		// there. An empty page leaves the cursor unchanged.
		if (result != null && result.size() > 0) {
			DiscussDTO oldestDTO = (DiscussDTO) result.get(result.size() - 1);
			oldestBottomTime = oldestDTO.getTime();
		}
		adapter.addToBottom(result);
	}

}
