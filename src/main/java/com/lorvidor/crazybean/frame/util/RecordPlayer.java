/*
 * Shows an audio player row with play and delete buttons and a seek bar, and drives a MediaPlayer
 * for one file at a time. The controls start disabled; onCreate prepares a player for the given
 * path, enables them and sets the seek bar range to the track length in milliseconds. A play click
 * toggles start and pause and posts updateThread, which moves the seek bar every 200 ms while
 * playing, and dragging the bar seeks the player. onClear and onPause stop or pause playback and
 * reset the play icon.
 */
package com.lorvidor.crazybean.frame.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorvidor.crazybean.R;

import java.io.IOException;

/**
 * 音频播放器
 */
public class RecordPlayer {
    private ImageView playbtn;
    /**
     * Public so the owner can attach its own delete handler; this class only enables and disables
     * it.
     */
    public ImageView deletebtn;
    private SeekBar mSeekBar;
    public View view;
    private MediaPlayer mMediaPlayer;
    /**
     * Bound to the looper of the thread that creates this object, which is where updateThread then
     * runs and touches the seek bar.
     */
    private Handler handler = new Handler();

    public RecordPlayer(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.player_view, null);
        view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        mSeekBar = (SeekBar) view.findViewById(R.id.audioseek);
        playbtn = (ImageView) view.findViewById(R.id.play);
        deletebtn = (ImageView) view.findViewById(R.id.delete);
        mSeekBar.setEnabled(false);
        playbtn.setEnabled(false);
        deletebtn.setEnabled(false);
    }

    public void onCreate(String dataPath) {
        try {
            // the player of an earlier file, prepared or not, is let go first
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(dataPath);

            // prepare loads synchronously, so getDuration below already has the track length; a
            // bad path or format ends in one of the catches below.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(playCompletionListener);
            playbtn.setEnabled(true);
            playbtn.setOnClickListener(playListener);
            deletebtn.setEnabled(true);
            mSeekBar.setEnabled(true);
            // Progress is in milliseconds, the same unit as getCurrentPosition and seekTo, so no
            // conversion is needed anywhere.
            mSeekBar.setMax(mMediaPlayer.getDuration());
            mSeekBar.setProgress(0);
            mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void onClear(){
        playbtn.setImageDrawable(view.getResources().getDrawable(R.drawable.voice_play_click));
        // The player is stopped but kept, and with the buttons disabled it can only be used again
        // after onCreate.
        playbtn.setEnabled(false);
        deletebtn.setEnabled(false);
        mSeekBar.setEnabled(false);
        if(mMediaPlayer!=null){
            if(mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
        }
    }
    
    public void onPause(){
        if(mMediaPlayer!=null){
            if(mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
        }
        playbtn.setImageDrawable(view.getResources().getDrawable(R.drawable.voice_play_click));

    }

    private Runnable updateThread = new Runnable() {
        public void run() {
            // 获得歌曲现在播放位置并设置成播放进度条的值
            mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
            // 每次延迟200毫秒再启动线程
            if ((mMediaPlayer.isPlaying()) && (mSeekBar.getProgress() < mMediaPlayer.getDuration())) {
                // The loop stops itself once playback pauses or progress reaches the duration; the
                // next play click posts it again.
                handler.postDelayed(updateThread, 200);
            }
        }
    };

    MediaPlayer.OnCompletionListener playCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer arg0) {
            try {
                // When the track ends the icon returns to play, so the next click starts playback
                // again.
                playbtn.setImageDrawable(view.getResources().getDrawable(R.drawable.voice_play_click));
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
    };
    View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                playbtn.setImageDrawable(view.getResources().getDrawable(R.drawable.voice_play_click));
            } else {
                // After a pause, start resumes from the current position; the icon then shows the
                // stop image.
                mMediaPlayer.start();
                handler.post(updateThread);
                playbtn.setImageDrawable(view.getResources().getDrawable(R.drawable.voice_stop_click));
            }
        }
    };

    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; without this check, updateThread's setProgress calls would
            // seek the player to its own position every 200 ms.
            if (fromUser == true) {
                mMediaPlayer.seekTo(progress);
                if (mMediaPlayer.isPlaying()) {
                    playbtn.setImageDrawable(view.getResources().getDrawable(R.drawable.voice_stop_click));
                } else {
                    playbtn.setImageDrawable(view.getResources().getDrawable(R.drawable.voice_play_click));
                }
            }

        }
    };
}
