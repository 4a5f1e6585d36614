/*
 * Displays a full image by id in a gesture view with rotate buttons, plus an optional answer-audio
 * player. The image id is set through the static newInstance, and the audio id must be given by
 * setAudioId before init runs. The audio lives at Config.audioPath + id + ".mp3"; when that file
 * is missing it is downloaded, and the player gets its source only in the download callback.
 */
package com.lorvidor.crazybean.fengdou.frame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.polites.android.GestureImageView;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.util.RecordPlayer;

import java.io.File;

public class ImagePreviewOriFragment extends SigmaFragment {
    /**
     * Static, so it is shared by every instance: the most recent newInstance call decides which
     * image any instance of this page loads.
     */
    private static String imageId;
    
    private GestureImageView imageView;
    
    /**
     * Holds the accumulated rotation, applied as an absolute view rotation: right, right, left
     * gives 90 + 90 − 90 = 90 degrees.
     */
    private float angle = 0f;
    private String audioId = null;
    private File audioFile = null;
    private LinearLayout playArea;
    public RecordPlayer mRecordPlayer;

    public static ImagePreviewOriFragment newInstance(String imgId) {
        ImagePreviewOriFragment fragment = new ImagePreviewOriFragment();
        imageId = imgId;
        return fragment;
    }

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        hidePageActionBar();
        hideTabHost();
        sigmaQuery.id(R.id.img_turn_back).clicked(turnBackClicked());
        sigmaQuery.id(R.id.img_turn_right).clicked(turnRightClicked());
        sigmaQuery.id(R.id.img_turn_left).clicked(turnLeftClicked());
        
        imageView = (GestureImageView)sigmaQuery.id(R.id.img_gesture_image_view).getView();
        sigmaQuery.id(R.id.img_gesture_image_view).image4Original(imageId,R.drawable.topic_demo);
        
        playArea = (LinearLayout)sigmaQuery.id(R.id.player_area).getView();

        // The player is built only when setAudioId gave a non-empty id; otherwise the play area is
        // hidden and mRecordPlayer stays null.
        if (audioId != null && (!audioId.equals(""))) {
			loadAnswerAudioFile();
			if (playArea.getChildCount() > 0) {
				playArea.removeView(mRecordPlayer.view);
			}
			playArea.addView(mRecordPlayer.view);
			playArea.setVisibility(View.VISIBLE);
		} else {
			playArea.setVisibility(View.GONE);
		}
    }

    public OnClickListener turnBackClicked() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragmentBackStack();
            }
        };
    }
    
    public OnClickListener turnRightClicked() {
        return new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                angle = angle + 90;
                imageView.invalidate();
                imageView.setRotation(angle);
            }
        };
    }
    
    public OnClickListener turnLeftClicked() {
        return new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                
                angle = angle - 90;
                imageView.invalidate();
                imageView.setRotation(angle);
            }
        };
    }
 

    @Override
    protected int getContainerView() {
        return R.layout.image_for_gesture;
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		showPageActionBar();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// mRecordPlayer is null when no audio id was set, hence the check before pausing.
		if (mRecordPlayer != null) {
			mRecordPlayer.onPause();
		}
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	private void loadAnswerAudioFile() {

		// With audioId "a1", the cache file is Config.audioPath + "a1.mp3" and the download URL is
		// DOWNLOAD_FILE + "a1".
		audioFile = new File(Config.audioPath + audioId + ".mp3");
		mRecordPlayer = new RecordPlayer(getContext());
		mRecordPlayer.view.findViewById(R.id.delete)
				.setVisibility(View.GONE);
		
		if (!audioFile.exists()) {
			String downloadUrl = FengdouAjaxUrl.DOWNLOAD_FILE + audioId;
			// The callback is passed by name as a string, not by reference, so renaming
			// answerAudioDownloadCallback must be matched here.
			sigmaQuery.downloadFile(downloadUrl, audioFile, this, "answerAudioDownloadCallback");
		} else {
			mRecordPlayer.onCreate(audioFile.getAbsolutePath());
		}
	}

	/**
	 *  下载答案录音文件回调
	 */
	public void answerAudioDownloadCallback(String url, File file, AjaxStatus status) {
		// On success the player is created from the audioFile field, which is the same target file
		// handed to downloadFile, rather than from the file parameter.
		if (processAjaxCallback(url, status)) {
			mRecordPlayer.onCreate(audioFile.getAbsolutePath());
		} else {
			showToast("答案录音加载失败");
		}
	}
}
