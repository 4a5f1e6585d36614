/*
 * Shows one student question with its answer, the answer's evaluation and the discussion posts on
 * that answer, all as rows of one list adapter. init reads the question and starts loading its
 * audio; afterAdapterLoaded adds the question row and requests the answer, whose callback adds the
 * answer and evaluation rows and then requests the first page of discussions. latestTopTime and
 * oldestBottomTime hold the time range of the loaded discussions and bound the synchronous top and
 * bottom loaders. Posting a discussion needs a login and a loaded answer; without a login a
 * reminder fragment is shown instead. Audio is cached as files under Config.audioPath, downloaded
 * when missing and then handed to a RecordPlayer.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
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

// 问题详细显示ｆｒａｇｍｅｎｔ
public class QuestionDetailFragment extends SigmaFragment {
	@SuppressWarnings("unused")
	private static final String TAG = "QuestionDetailFragment";
	
    /**
     * The question being shown, set in init from the bundle; later methods read it without a null
     * check.
     */
    private StudentQuestionDTO questionInfoDTO = null;
    /**
     * Stays null until answerDetailCallback succeeds, which is why posting and both discussion
     * loaders check it first.
     */
    private AnswerDetailDTO answerDetailDTO = null;
    private String loginStudentId = null;
    /**
     * Static, so it is shared by every instance and each call to init overwrites it.
     */
    public static Context mContext;
    public RecordPlayer mRecordPlayerAnswer; //回答的录音播放器
    public RecordPlayer mRecordPlayerQuestion; //问题的录音播放器
    private File questionAudioFile = null; //问题的录音文件
    private File answerAudioFile = null; //答案的录音文件
    /**
     * Created only when the question audio has to be downloaded, and closed in
     * questionAudioDownloadCallback.
     */
    private ProgressDialog waitingDialogQuestionAudio = null; //等待提示框
    private ProgressDialog waitingDialogAnswerDetail = null;
    
	private InputMethodManager imm;
	
	/**
	 * Creation time of the newest discussion loaded so far; listViewTopLoadData sends it as
	 * latestTopTime and stays null until a discussion is loaded or posted.
	 */
	private Date latestTopTime; //记录最新一次listView刷新时点
	/**
	 * Creation time of the oldest discussion loaded so far; listViewBottomLoadData sends it, and a
	 * newly posted discussion sets it only while it is still null.
	 */
	private Date oldestBottomTime; //记录最老一次listView刷新时点





	@Override
	protected void init(Bundle initBundle, Bundle savedInstanceState) {
		// discussBtnClick stores the question under jump_argument when it sends the user to the
		// login reminder with this class as the return target; otherwise the question comes under
		// question_detail_info.
		if (initBundle.containsKey("jump_argument"))
        	questionInfoDTO = (StudentQuestionDTO) initBundle.getSerializable("jump_argument");
        else
        	questionInfoDTO = (StudentQuestionDTO) initBundle.getSerializable("question_detail_info");
		
        ActionBarButtonConfigDTO actionBarLeftConfig = new ActionBarButtonConfigDTO();
        actionBarLeftConfig.setImageResId(R.drawable.myspace_advance);
        actionBarLeftConfig.setClickCallBack("onActionbarLeftClick");
        // The nickname is preferred and the real name is used when the nickname is null or empty,
        // so the title reads as that name followed by 的提问.
        String studentName = questionInfoDTO.getStudentNameNick();
		if (studentName == null || "".equals(studentName))
			studentName  = questionInfoDTO.getStudentName();
        setPageActionBarOnlyLeftButtonAndTitle(studentName + "的提问", actionBarLeftConfig);
        
        // The handler is named by a string, so renaming discussBtnClick or showKeboard means
        // changing these strings too.
        sigmaQuery.id(R.id.btn_question_discuss).clicked(this, "discussBtnClick");
        mContext = getContext();
        
		// Needs mContext set on the line above; showKeboard uses imm.
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		sigmaQuery.id(R.id.edit_question_discuss).clicked(this, "showKeboard");
        
        //读取问题录音文件
        loadQuestionAudio();
        
		// Only answerDetailCallback sets answerDetailDTO, so on a fresh instance this is skipped
		// and the answer audio is loaded from that callback.
		if (answerDetailDTO != null) {
			loadAnswerAudio();
		}
		
		hideTabHost();

    }

    /**
     * Does nothing when the audio id is null or empty; otherwise the file is named from the id,
     * e.g. id q1 gives Config.audioPath + q1.mp3, and is reused if it already exists.
     */
    private void loadQuestionAudio() {
        if (questionInfoDTO.getAudioId() != null && !questionInfoDTO.getAudioId().equals("")) {
            // 读取问题录音文件
            String audioId = questionInfoDTO.getAudioId();
            questionAudioFile = new File(Config.audioPath + audioId + ".mp3");
            // 录音播放器
            mRecordPlayerQuestion = new RecordPlayer(getContext());
            // Hides the player's delete view so the recording can only be played here.
            mRecordPlayerQuestion.view.findViewById(R.id.delete).setVisibility(View.GONE);
            
            // Not cached yet: the player is given the file path only in
            // questionAudioDownloadCallback, after the download finishes.
            if (!questionAudioFile.exists()) {
            	 String downloadUrl = FengdouAjaxUrl.DOWNLOAD_FILE + audioId;
            	// 等待提示框
				waitingDialogQuestionAudio = ProgressDialog.show(getActivity(), "", "问题录音加载中...", true, true);
				waitingDialogQuestionAudio.show();
				sigmaQuery.downloadFile(downloadUrl, questionAudioFile, this, "questionAudioDownloadCallback");
			} else {
				mRecordPlayerQuestion.onCreate(questionAudioFile.getAbsolutePath());
			}
        }
    }

	/**
	 * Only answers of type quick get their audio loaded; other answer types skip it even when an
	 * audio id is present.
	 */
	private void loadAnswerAudio() {
		//读取答案录音文件
		if("quick".equals(questionInfoDTO.getAnswerType())) {
	      	if (answerDetailDTO.getAudioId() != null && !answerDetailDTO.getAudioId().equals("")) {
	      		loadAnswerAudioFile();
              }
	    }
	}

	/**
	 * Uses the same id-to-file naming and caching as the question audio, but shows no waiting
	 * dialog; a failed download only gives a toast.
	 */
	private void loadAnswerAudioFile() {
		String audioId = answerDetailDTO.getAudioId();
		answerAudioFile = new File(Config.audioPath + audioId + ".mp3");
		mRecordPlayerAnswer = new RecordPlayer(getContext());
		mRecordPlayerAnswer.view.findViewById(R.id.delete).setVisibility(View.GONE);
		
		if(!answerAudioFile.exists()) {
			String downloadUrl = FengdouAjaxUrl.DOWNLOAD_FILE + audioId;
			sigmaQuery.downloadFile(downloadUrl, answerAudioFile, this, "answerAudioDownloadCallback");
		} else {
			mRecordPlayerAnswer.onCreate(answerAudioFile.getAbsolutePath());
		}
	}
    
    // 退出activity时停止音频播放
    @Override
    public void onPause() {
        super.onPause();
        // The players exist only when an audio id was present, hence the null checks.
        if (mRecordPlayerAnswer != null) mRecordPlayerAnswer.onPause();
        if (mRecordPlayerQuestion != null) mRecordPlayerQuestion.onPause();
    }

	/**
	 * Clearing and then requesting focus makes sure the field holds focus, so showSoftInput opens
	 * the keyboard for it.
	 */
	public void showKeboard(View v) {

		EditText discussEditText = sigmaQuery.id(R.id.edit_question_discuss).getEditText();
    	{
    	     discussEditText.clearFocus();
    	     discussEditText.requestFocus();
    	     discussEditText.setFocusable(true);
    	     imm.showSoftInput(discussEditText, 0 ); 
    	}
		
	}

	// 发布讨论
	@SuppressLint("NewApi")
	public void discussBtnClick(View btn) {
		
		// An empty account means no login, which leads to the reminder branch below.
		String loginAccount = MainApplication.getLoginAccount();
		if (!loginAccount.isEmpty()) {
			// Trimmed, so content made only of whitespace counts as empty.
			String discussContent = sigmaQuery.id(R.id.edit_question_discuss).getText().toString().trim();
			// A discussion belongs to the answer, which must have been loaded first.
			if (answerDetailDTO == null) {
				showToast("答案尚未加载");
			} else if (discussContent != null && !"".equals(discussContent)) {
				// Closed again in CreateNewDiscussCallback.
				showPostProgressDialog("讨论提交中...");
				closeKeyboard();
				DiscussConvertor discussConvert = new DiscussConvertor();
				Map<String, Object> discussCreateMap = new HashMap<String, Object>();
				// Read again on each post and sent as editorId.
				loginStudentId = MainApplication.getLoginUUID();
				discussCreateMap.put("answerId", answerDetailDTO.getId());
				discussCreateMap.put("contents", discussContent);
				discussCreateMap.put("editorId", loginStudentId);
				// The reply is converted into a DiscussDTO and passed to CreateNewDiscussCallback.
				sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.DISSCUSS_CREATE,
						discussCreateMap, this,
						"CreateNewDiscussCallback", DiscussDTO.class,
						discussConvert);
				
			} else {
	            showToast("讨论内容不能为空");
	        }
		} else {
			// The bundle tells the reminder fragment to come back to this class and carries the
			// question under jump_argument, the key init checks first.
			Bundle bundle = new Bundle();
			bundle.putSerializable("jump_argument", this.questionInfoDTO);
			bundle.putString("remind_title", "发表讨论");
			bundle.putString("login_jumb_from", QuestionDetailFragment.class.getName());
            bundle.putString("login_jumb_to", QuestionDetailFragment.class.getName());
			NotLoginRemindFragment notLoginRemindFragment = new NotLoginRemindFragment();
			switchFragment(R.id.realtabcontent, notLoginRemindFragment, bundle, "_IGNORE_");
		}

	}

	// 创建新讨论帖子回调
	public void CreateNewDiscussCallback(String url, DiscussDTO data, AjaxStatus status) {
		
		// Closed before the status check so it also closes when the post fails.
		hidePostProgressDialog();
        if (processAjaxCallback(url, status)) {
        	//调整latestTopTime, oldestBottomTime
        	latestTopTime = data.getTime();
        	if(oldestBottomTime == null) {
        		oldestBottomTime = data.getTime();
        	}
        	
        	sigmaQuery.id(R.id.edit_question_discuss).text("");
        	
        	StudentQuestionDTO question = null;
        	AnswerDTO answer = null;
        	AnswerCommentDTO answerComment = null;
        	
        	// Each of the four passes removes the head row if it is the question, answer or
        	// evaluation; e.g. with rows question, answer, evaluation, d1, three passes remove the
        	// header rows and the fourth finds d1 and removes nothing.
        	for(int i = 0; i <= 3; i++) {
        		if(adapter.getItem(0) instanceof StudentQuestionDTO) {
        			question = (StudentQuestionDTO) adapter.getItem(0);
        			adapter.remove(adapter.getItem(0));
        		} else if ( adapter.getItem(0) instanceof AnswerDTO ){
        			answer = (AnswerDTO) adapter.getItem(0);
        			adapter.remove(adapter.getItem(0));
        		} else if ( adapter.getItem(0) instanceof AnswerCommentDTO ){
        			answerComment = (AnswerCommentDTO) adapter.getItem(0);
        			adapter.remove(adapter.getItem(0));
        		}
        	}
        	//重新插入
        	adapter.addToTop(data);
        	if(answerComment != null)
        		adapter.addToTop(answerComment);
        	adapter.addToTop(answer);
        	adapter.addToTop(question);
        	
        	
        }
	}






	/**
	 * Named as the action bar's left-button callback in init.
	 */
	public void onActionbarLeftClick(View v) {
		popFragmentBackStack();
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
		// A new adapter on each call, given this fragment.
		QuestionDetailAdapter adt = new QuestionDetailAdapter(getContext(), this);
        return adt;
	}

	/**
	 * The question becomes the first row before the answer request starts, so
	 * answerDetailCallback's rows follow it.
	 */
	public void afterAdapterLoaded() {
		super.afterAdapterLoaded();
		
		adapter.addToTop(questionInfoDTO);
		

		// 加载答案
	    AnswerDetailConvertor answerDetailConvert = new AnswerDetailConvertor();
	    Map<String, Object> answerDetailMap = new HashMap<String, Object>();
	    answerDetailMap.put("questionId", questionInfoDTO.getId());
	    // This dialog is dismissed in discussCallback, so it stays open until the discussion list
	    // request returns, or in answerDetailCallback when the answer request fails.
	    waitingDialogAnswerDetail = ProgressDialog.show(getActivity(), "", "答案加载中...", true, true);
		waitingDialogAnswerDetail.show();
		// The reply is converted by AnswerDetailConvertor and passed to answerDetailCallback.
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.QUESTION_ANSWER_DETAIL, answerDetailMap, this, "answerDetailCallback", AnswerDetailDTO.class, answerDetailConvert);
	}
	
	public void answerDetailCallback(String url, AnswerDetailDTO data, AjaxStatus status) {
		if (processAjaxCallback(url, status)) {
			// Must be set before loadAnswerAudio, which reads it.
			answerDetailDTO = data;
			loadAnswerAudio();
			// 显示答案
			AnswerDTO answerDto = new AnswerDTO();
        	answerDto.setId(data.getId());
        	answerDto.setContents(data.getContents());
        	answerDto.setJsonFileContent(data.getJsonFileContent());
        	answerDto.setCreationTime(data.getCreationTime());
        	// Only the first thumbnail id is kept, e.g. ids a and b give a; an empty array gives
        	// null.
        	answerDto.setThumbnailImageId(data.getThumbnailImageIds().length > 0 ? data.getThumbnailImageIds()[0] : null);
			answerDto.setAudioId(data.getAudioId());
        	// Rows are added in the order question, answer, evaluation, discussions; the
        	// header-removal loops rely on this order at the top of the list.
        	adapter.addToBottom(answerDto);
        	
        	// 显示答案评价
        	AnswerCommentDTO answerCommentDto = new AnswerCommentDTO();
        	answerCommentDto.setAnswerId(data.getId());
        	answerCommentDto.setHasEvaluated(data.isHasEvaluated());
        	answerCommentDto.setEvaluateType(data.getEvaluateType());
        	answerCommentDto.setEvaluatePoorReason(data.getEvaluatePoorReason());
        	answerCommentDto.setEvaluateContent(data.getEvaluateContent());
        	answerCommentDto.setDateEvaluate(data.getDateEvaluate());
        	adapter.addToBottom(answerCommentDto);
        	
        	// 显示讨论
			DiscussConvertor discussConvertor = new DiscussConvertor();
			Map<String, Object> discussListMap = new HashMap<String, Object>();
			// The first page has no time bound, unlike the top and bottom loaders.
			discussListMap.put("need_page_filter", true);
			discussListMap.put("answerId", answerDetailDTO.getId());
			discussListMap.put("field1_sort", "creationTime");
			sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.QUESTION_ANSWER_DISSCUSS_LIST, discussListMap, this, "discussCallback", List.class, discussConvertor);
		} else if (waitingDialogAnswerDetail != null) {
			waitingDialogAnswerDetail.dismiss();
		}
	}
	
	/**
	 * The first item is taken as the newest and the last as the oldest; e.g. for three posts, item
	 * 0 sets latestTopTime and item 2 sets oldestBottomTime.
	 */
	public void discussCallback(String url, List data, AjaxStatus status) {
		if(waitingDialogAnswerDetail != null) {
			waitingDialogAnswerDetail.dismiss();
		}
		if (processAjaxCallback(url, status)) {
			if (data != null && data.size() > 0) { //显示列表
				adapter.addToBottom(data);
				DiscussDTO discussTopDTO = (DiscussDTO) data.get(0);
				latestTopTime = discussTopDTO.getTime();
				DiscussDTO discussBottomDTO = (DiscussDTO) data.get(data.size()-1);
				oldestBottomTime = discussBottomDTO.getTime();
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
	 * Sends latestTopTime as the bound, which is still null when no discussion has been loaded
	 * yet; returns null while the answer is missing.
	 */
	@Override
	protected List<BaseData> listViewTopLoadData(BaseFragment that, Object... extraData) {
		// Without the answer there are no discussions to page through.
		if (answerDetailDTO == null) {
			return null;
		}
		DiscussConvertor discussConvert = new DiscussConvertor();
		Map<String, Object> discussListMap = new HashMap<String,Object>();
		discussListMap.put("need_page_filter", Boolean.TRUE);
		discussListMap.put("answerId", answerDetailDTO.getId());
		discussListMap.put("latestTopTime", latestTopTime);
		discussListMap.put("field1_sort", "creationTime");
		List<BaseData> discussList =  (List)sigmaQuery.ajaxGetSync(FengdouAjaxUrl.QUESTION_ANSWER_DISSCUSS_LIST,discussListMap,SigmaQuery.AJAX_RETURN_TYPE.JSONObject,discussConvert);
		return discussList;
	}

	@Override
	protected void listViewTopDataLoaded(BaseFragment that, List<BaseData> data) {
		// Only the first item's time is kept, and the header rows are removed and put back in
		// front so the newer posts land right under them.
		if (data != null && data.size() > 0) {
			DiscussDTO discussTopDTO = (DiscussDTO) data.get(0);
			latestTopTime = discussTopDTO.getTime();
			//清空原有List前四行数据
        	StudentQuestionDTO question = null;
        	AnswerDTO answer = null;
        	AnswerCommentDTO answerComment = null;
        	
        	for(int i = 0; i <= 3; i++) {
        		if(adapter.getItem(0) instanceof StudentQuestionDTO) {
        			question = (StudentQuestionDTO) adapter.getItem(0);
        			adapter.remove(adapter.getItem(0));
        		} else if ( adapter.getItem(0) instanceof AnswerDTO ){
        			answer = (AnswerDTO) adapter.getItem(0);
        			adapter.remove(adapter.getItem(0));
        		} else if ( adapter.getItem(0) instanceof AnswerCommentDTO ){
        			answerComment = (AnswerCommentDTO) adapter.getItem(0);
        			adapter.remove(adapter.getItem(0));
        		}
        	}
        	//重新插入
        	adapter.addToTop(data);
        	//显示出来的List顺序恰好是反序的。
        	if(answerComment != null)
        		adapter.addToTop(answerComment);
        	adapter.addToTop(answer);
        	adapter.addToTop(question);
			
		}
		
	}

	/**
	 * Sends oldestBottomTime as the bound; returns null while the answer is missing.
	 */
	@Override
	protected List<BaseData> listViewBottomLoadData(BaseFragment that,Object... extraData) {
		// Without the answer there are no discussions to page through.
		if (answerDetailDTO == null) {
			return null;
		}
		DiscussConvertor discussConvert = new DiscussConvertor();
		Map<String, Object> discussListMap = new HashMap<String,Object>();
		discussListMap.put("need_page_filter", Boolean.TRUE);
		discussListMap.put("answerId", answerDetailDTO.getId());
		discussListMap.put("oldestBottomTime", oldestBottomTime);
		discussListMap.put("field1_sort", "creationTime");
		List<BaseData> discussList =  (List)sigmaQuery.ajaxGetSync(FengdouAjaxUrl.QUESTION_ANSWER_DISSCUSS_LIST,discussListMap,SigmaQuery.AJAX_RETURN_TYPE.JSONObject,discussConvert);
		return discussList;
	}

	@Override
	protected void listViewBottomDataLoaded(BaseFragment that,List<BaseData> data) {
		if (data != null && data.size() > 0) {
			// The last item is the oldest, so its time becomes the next lower bound.
			DiscussDTO discussBottomDTO = (DiscussDTO)data.get(data.size()-1);
			oldestBottomTime = discussBottomDTO.getTime(); 
		}
		adapter.addToBottom(data);
	}
	
	/**
	 *  下载问题录音文件回调
	 */
	public void questionAudioDownloadCallback(String url, File file, AjaxStatus status) {
		
		// Closed first so it goes away on success and on failure.
		if(waitingDialogQuestionAudio != null) {
    		waitingDialogQuestionAudio.dismiss();
    	}
		
        if (processAjaxCallback(url, status)) {
        	// mRecordPlayerQuestion was created before the download started, so it exists here.
        	mRecordPlayerQuestion.onCreate(questionAudioFile.getAbsolutePath());
        } else {
        	showToast("问题录音加载失败");
		}
		
	}
	
	/**
	 *  下载答案录音文件回调
	 */
	public void answerAudioDownloadCallback(String url, File file, AjaxStatus status) {
        // No dialog was opened for the answer audio, so only the result is handled.
        if (processAjaxCallback(url, status)) {
        	mRecordPlayerAnswer.onCreate(answerAudioFile.getAbsolutePath());
        } else {
        	showToast("答案录音加载失败");
		}
		
	}
	

	
}
