/*
 * Shows one question that has no answer yet, taken from the arguments under
 * "question_detail_info": its text, an optional image that opens a full preview, its grade and
 * subject, its creation time and optional recorded audio. If the arguments also carry
 * "message_messageid", that message is marked read on the server. Audio is cached as
 * Config.audioPath plus the audio id plus ".mp3". If the file is missing it is downloaded first,
 * and audioDownloadCallback starts the player; otherwise the player starts at once. onPause
 * forwards to the player whenever one was created.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTO;
import com.lorvidor.crazybean.fengdou.login.dto.SuccessDTOConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.util.RecordPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MyQuestionUnresolvedFragment extends SigmaFragment {

	private LinearLayout playarea; // 播放录音的容器组件
	private File audioFile = null;
	private StudentQuestionDTO questionInfoDto = null;
	private RecordPlayer mRecordPlayer;

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.myspace_advance);
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");
		String initTitle = getResources().getString(R.string.my_question_list);
		this.setPageActionBarOnlyLeftButtonAndTitle(initTitle,
				leftButtonConfig);
		hideTabHost();
		// The arguments must be non-null and must hold a StudentQuestionDTO, because the lines
		// below use both without checks.
		this.questionInfoDto = (StudentQuestionDTO) arguments
				.getSerializable("question_detail_info");

		// Shows month, day, hour and minute, with no year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

		// 文本描述
		if (questionInfoDto.getContents() != null
				&& !questionInfoDto.getContents().equals("")) {
			sigmaQuery.id(R.id.txt_unresolved_question).text(
					questionInfoDto.getContents());
		} else {
			sigmaQuery.id(R.id.txt_unresolved_question).text(
					questionInfoDto.getCaption());
		}

		if (arguments.containsKey("message_messageid")) {
			String messageId = arguments.getString("message_messageid");
			setMessageRead(messageId);
		}

		// The container is filled and made visible only in the audio branch below.
		this.playarea = (LinearLayout) sigmaQuery.id(R.id.player_area)
				.getView();

		// 图片问题
		if (questionInfoDto.getThumbnailImageId() != null
				&& !questionInfoDto.getThumbnailImageId().equals("")) {
			sigmaQuery.id(R.id.img_unresolved_question).visibility(View.VISIBLE);
			sigmaQuery.id(R.id.img_unresolved_question).image(questionInfoDto
					.getThumbnailImageId(), R.drawable.demo_question);
			// 点击图片查看原图
			sigmaQuery.id(R.id.img_unresolved_question).clicked(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The preview gets the same thumbnail id that loaded the small image.
							String thumbnailId = questionInfoDto
									.getThumbnailImageId();
							ImagePreviewOriFragment imagePreviewOriFragment = ImagePreviewOriFragment
									.newInstance(thumbnailId);
							switchFragment(imagePreviewOriFragment, null);
						}
					});
		} else {
			sigmaQuery.id(R.id.img_unresolved_question).visibility(View.GONE);
		}

		// 问题科目
		sigmaQuery.id(R.id.txt_unresolved_question_grade_subject).text(
				questionInfoDto.getGradeName() + questionInfoDto.getSubjectName());
		
		// 提问时间
		sigmaQuery.id(R.id.txt_unresolved_question_date).text(
				sdf.format(questionInfoDto.getCreationTime()));

		// 问题音频
		if (questionInfoDto.getAudioId() != null
				&& !questionInfoDto.getAudioId().equals("")) {
			
			String audioId = questionInfoDto.getAudioId();
			
			// 播放问题录音
			this.audioFile = new File(Config.audioPath + audioId + ".mp3");
			mRecordPlayer = new RecordPlayer(this.getContext());

			// Only playback is offered here, so the player's delete control is hidden.
			mRecordPlayer.view.findViewById(R.id.delete).setVisibility(View.GONE);

			playarea.addView(mRecordPlayer.view);
			this.playarea.setVisibility(View.VISIBLE);

			// The progress dialog shown here is hidden in audioDownloadCallback on both success
			// and failure.
			if (!audioFile.exists()) {
				String downloadUrl = FengdouAjaxUrl.DOWNLOAD_FILE + audioId;
				this.showPostProgressDialog("问题录音加载中...");
				sigmaQuery.downloadFile(downloadUrl, audioFile, this,
						"audioDownloadCallback");
			}else{
				// A cached file skips the download and is handed straight to the player.
				mRecordPlayer.onCreate(audioFile.getAbsolutePath());
			}
		}
	}

	public void setMessageRead(String messageId) {

		SuccessDTOConvertor convertor = new SuccessDTOConvertor();
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("messageId", messageId);

		sigmaQuery.ajaxPostAsync(FengdouAjaxUrl.MESSAGE_SET_READ, paramsMap, this,
				"setMessageReadCallBack", SuccessDTO.class, convertor);
	}

	public void setMessageReadCallBack(String url, SuccessDTO data,
			AjaxStatus status) {
		// The result is only passed to processAjaxCallback; nothing on the screen depends on it.
		processAjaxCallback(url, status);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The player is null when the question has no audio, so this check is needed.
		if (mRecordPlayer != null) {
			mRecordPlayer.onPause();
		}
	}

	public void audioDownloadCallback(String url, File file, AjaxStatus status) {
		this.hidePostProgressDialog();
		if (this.processAjaxCallback(url, status)) {
			// Plays the path stored in audioFile, which init set before starting the download.
			mRecordPlayer.onCreate(this.audioFile.getAbsolutePath());
		} else {
			showToast("问题录音加载失败");
		}
	}

	/**
	 * 左边按钮，点击的时候调用
	 * 
	 * @param view
	 */
	public void onActionbarLeftClick(View view) {
		this.popFragmentBackStack();
	}

	@Override
	protected int getContainerView() {
		return R.layout.unresolved_question;
	}

}
