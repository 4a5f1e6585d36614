/*
 * Downloads a recorded whiteboard answer for the question id in the starting intent, loads it into
 * a BoardEntity bound to a BoardView, and plays the drawing together with its sound. When the
 * download callback arrives, the board is loaded and a PlayThread is posted to a fresh
 * HandlerThread looper to drive the drawing. At the same time SoundService is started with the
 * sound file, and a Timer ticking every 20 ms advances the counters that playHandler shows on the
 * seek bar and time label. Once elapsed time passes the sound's duration, or the activity pauses,
 * playback stops and the start button replays from a reloaded board; the stop button stops
 * everything and finishes.
 */
package com.lorvidor.crazybean.whiteboard.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;
import com.lorvidor.crazybean.whiteboard.entities.SoundService;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.AnswerDownLoadNotice;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.SyncDownloadVideoAnswer;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：
 * 下载并播放画板内容及语音的activity
 */
public class PlayActivity extends Activity implements AnswerDownLoadNotice {

    BoardView boardView = null;// 画板控件
    BoardEntity boardEntity = null;
    SeekBar seekBar = null;
    private Handler UIhandler = null;// 画板控件更新自己用的handler,更新UI主线程用的.
    PlayThread playThread = null;// 播放线程
    Thread thread = null;
    ChildHandler handlerChild = null;
    /**
     * In milliseconds, as returned by MediaPlayer.getDuration; it stays 0 if the sound file cannot
     * be read.
     */
    int soundTotalTime = 0;// 语音的总时长
    TextView timeTextView = null;
    private ImageView startPlay;
    private Button stopPlay;

    /**
     * Written by the timer thread and read by playHandler on the main thread. currentTime is
     * elapsed ms, seekBarProcess counts ms within the current second, second/minute count up, and
     * remainSecond/remainMinute count down from totalSecond/totalMinute.
     */
    private int remainMinute = 0, remainSecond = 0, totalMinute = 0, totalSecond = 0, second = 0, seekBarProcess = 0,
            currentTime = 0;

    private Timer timer;
    private Handler playHandler = null;
    private int minute = 0;

    /**
     * Kept from the download so reloadBoard can rebuild the board for a replay without downloading
     * again.
     */
    private JSONObject boardJsonData;

    private ProgressDialog downloadDialog;

    private SigmaQuery sigmaQuery;

    /**
     * Set after playback ends or on pause; tells play() to rebuild the board from boardJsonData
     * before starting.
     */
    private boolean isRePlay = false;

    private void setViews() {

        startPlay = (ImageView) findViewById(R.id.startPlay);

        timeTextView = (TextView) findViewById(R.id.player_time);
        seekBar = (SeekBar) findViewById(R.id.player_playprogress);
        stopPlay = (Button) findViewById(R.id.stopPlay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play);
        //防止屏幕自动锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sigmaQuery = new SigmaQuery(this);

        setViews();

        startPlay.setEnabled(false);

        playHandler = new Handler() {

           @Override
           public void handleMessage(Message msg) {
              super.handleMessage(msg);
              // Runs on the main thread, once per timer tick. With soundTotalTime 3000, ticks up
              // to currentTime 3000 update the display and the tick at 3020 ends playback; with
              // soundTotalTime 0, the first tick ends it.
              if (currentTime <= soundTotalTime) {
                 // 当前时间未超过语音总时长
                 startPlay.setEnabled(false);
                 timeTextView.setText(String.format("%02d:%02d", remainMinute, remainSecond));
                 seekBar.setProgress(currentTime);
              } else {
                 seekBar.setProgress(soundTotalTime);
                 isRePlay = true;
                 startPlay.setEnabled(true);
                 // 重播前，将之前的可执行对象移除
                 clearHandlerAndService();
                 timer.cancel();
                 startPlay.setVisibility(View.VISIBLE);
                 startPlay.bringToFront();
              }
           }
        };

        // 声明一个画板控件
        boardEntity = new BoardEntity(this);// 画板实体
        boardView = new BoardView(this, boardEntity);// 画布显示
        boardView.setFocusable(true);
        boardView.setFocusableInTouchMode(true);
        boardEntity.bindView(boardView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        boardView.setLayoutParams(lp);
        LinearLayout boardArea = (LinearLayout) findViewById(R.id.boardPlayerArea);
        // Index 0 puts the board ahead of the layout's other children in boardPlayerArea.
        boardArea.addView(boardView, 0);
        // 实例化一个UIhandler
        UIhandler = new Handler() {
           @Override
           public void handleMessage(Message msg) {
              super.handleMessage(msg);
              if (boardEntity != null) {
                 boardEntity.invalidatePlay();
              }
           }
        };

        Bundle extras = this.getIntent().getExtras();
        // The key must match the one the starting intent uses, and the intent must carry extras or
        // getString is called on null.
        String questionId = extras.getString("qeustionId");

        // The dialog stays up until one of the AnswerDownLoadNotice callbacks below hides it.
        this.showDownloadDialog();
        SyncDownloadVideoAnswer downloadAnswer = new SyncDownloadVideoAnswer(sigmaQuery, this);
        downloadAnswer.download(questionId);

        this.startPlay.setOnClickListener(this.getBtnStartPlayClickListener());
        this.stopPlay.setOnClickListener(getBtnStopPlayClickListener());
    }

    /**
     * Rebuilds everything one playback consumes: board contents from the saved JSON, a new
     * PlayThread, and a new background looper, then re-reads the sound duration.
     */
    private void reloadBoard() {

        boardEntity.clear();
        try {
            boardEntity.loadEntity(this.boardJsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        playThread = new PlayThread(boardEntity, UIhandler);

        // 图像更新用线程
        // the looper of the earlier board thread is let go
        if (handlerChild != null) {
            // Quitting ends the previous HandlerThread, so repeated replays do not leave idle
            // threads behind.
            handlerChild.getLooper().quit();
        }
        HandlerThread handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        handlerChild = new ChildHandler(handlerThread.getLooper());
        // 获取声音的总时长
        soundTotalTime = getTotalTime();
        seekBar.setMax(soundTotalTime);
        startPlay.setEnabled(true);
    }

    /**
     * Stops all three parts of playback: the pending drawing runnable, the sound service and the
     * timer. Exceptions are caught, e.g. when handlerChild is still null.
     */
    private void clearHandlerAndService() {
        try {
            handlerChild.removeCallbacks(playThread);
            Intent intent = new Intent(PlayActivity.this, SoundService.class);
            stopService(intent);
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires playThread and handlerChild to be set, which downloadOverNotice or reloadBoard
     * does. Elapsed counters restart at zero and the remaining time restarts at the full duration.
     */
    private void play() {
        startPlay.setVisibility(View.GONE);
        if(this.isRePlay){
            this.reloadBoard();
        }

           currentTime = 0;
           minute = 0;
           second = 0;
           remainSecond = totalSecond;
           remainMinute = totalMinute;

           // 开启服务
           Intent intent = new Intent(PlayActivity.this, SoundService.class);
           intent.putExtra("sound_file", boardEntity.getSoundEntity().getFileName());
           startService(intent);// 第一次启动图像更新
           // Posted once; the drawing then proceeds inside BoardView.play on the background
           // looper.
           handlerChild.post(playThread);

           // Runs on the Timer's own thread every 20 ms; after 50 ticks seekBarProcess reaches
           // 1000 and one second is counted.
           TimerTask timerTask = new TimerTask() {
              @Override
              public void run() {
                 seekBarProcess += 20;
                 currentTime += 20;
                 if (seekBarProcess == 1000) {
                    seekBarProcess = 0;
                    second += 1;
                    remainSecond -= 1;
                    if (second >= 60) {
                       second = 0;
                       minute += 1;
                    }
                    // Borrow from minutes: at 1:00 remaining, remainSecond becomes -1 and is
                    // turned into 0:59.
                    if (remainSecond < 0) {
                       remainSecond = 59;
                       remainMinute -= 1;
                    }
                 }
                 // Hands the display update to the main thread; the message code 1 is not
                 // inspected.
                 playHandler.sendEmptyMessage(1);
              }
           };
           // A new Timer is needed for each play because a cancelled java.util.Timer cannot
           // schedule tasks again.
           timer = new Timer();
           timer.schedule(timerTask, 20, 20);// 每二十毫秒更新一次
           startPlay.setEnabled(false);

    }

    /**
     * 获取开始按钮点击OnClickListener
     */
    private View.OnClickListener getBtnStartPlayClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {

           @Override
           public void onClick(View v) {
              PlayActivity.this.play();
           }

        };

        return listener;
    }

    /**
     * 获取停止按钮点击OnClickListener
     */
    private View.OnClickListener getBtnStopPlayClickListener() {
        // Stops drawing, sound and timer, then closes the activity.
        View.OnClickListener listener = new View.OnClickListener() {

           @Override
           public void onClick(View v) {
              try {
                 handlerChild.removeCallbacks(playThread);
              } catch (Exception e) {
                 e.printStackTrace();
              }

              Intent intent = new Intent(PlayActivity.this, SoundService.class);
              stopService(intent);
              if (timer != null) {
                 startPlay.setEnabled(true);
                 timer.cancel();
              }

              try {
                 PlayActivity.this.finish();
              } catch (Exception e) {
                 e.printStackTrace();
              }
           }

        };

        return listener;
    }

    /**
     * Prepares a MediaPlayer synchronously on the sound file just to read its length in ms; any
     * failure yields 0. The player is released in both cases. Called on the main thread, so
     * prepare blocks it.
     */
    public int getTotalTime() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int returnTime = 0;
        try {
           mediaPlayer.setDataSource(boardEntity.getSoundEntity().getFileName());
           mediaPlayer.prepare();
           returnTime = mediaPlayer.getDuration();

        } catch (Exception e) {
           e.printStackTrace();
        }
        mediaPlayer.release();
        return returnTime;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Same teardown as clearHandlerAndService, followed by readying the start button for a
            // replay.
            handlerChild.removeCallbacks(playThread);
            Intent intent = new Intent(PlayActivity.this, SoundService.class);
            stopService(intent);
            if (timer != null) {
                timer.cancel();
            }
            // As after the end: the start button plays the answer again from the start.
            isRePlay = true;
            startPlay.setEnabled(true);
            startPlay.setVisibility(View.VISIBLE);
            startPlay.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            handlerChild.removeCallbacks(playThread);
            handlerChild.getLooper().quit();
            Intent intent = new Intent(PlayActivity.this, SoundService.class);
            stopService(intent);
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(boardEntity != null){
            boardEntity.releaseMem();
            boardEntity = null;
        }
        if(this.boardView != null){
            this.boardView.releaseMem();
            this.boardView = null;
        }


        this.downloadDialog = null;
        this.playHandler = null;
        this.seekBar = null;
        this.startPlay = null;
        this.stopPlay = null;
    }

    /**
     * Bound to the background looper. Posted runnables such as playThread run directly and do not
     * pass through handleMessage; any message that is sent clears pending playThread posts.
     */
    class ChildHandler extends Handler {

        public ChildHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 任务完成后，移除任务
            handlerChild.removeCallbacks(playThread);
        }
    }

    /**
     * Created once and reshown afterwards; Back can cancel it, a touch outside cannot.
     */
    private void showDownloadDialog(){
        if(this.downloadDialog == null ){
            downloadDialog = ProgressDialog.show(this, "", "V课加载中...", true);
            downloadDialog.setCancelable(true);
            downloadDialog.setCanceledOnTouchOutside(false);
        }else{
            downloadDialog.show();
        }
    }

    private void hideDownloadDialog(){
       if(this.downloadDialog != null){
          this.downloadDialog.dismiss();
       }
    }

    /**
     * Reports a failed download; the user can dismiss it by Back or by touching outside.
     */
    private void showDownloadFileDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("下载失败,请稍后重试。");
        final AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.show();

    }





    @Override
    public void downloadOverNotice(Object object) {
        this.hideDownloadDialog();
        Log.i("PD", "下载完成,可以播放啦");
        this.boardJsonData = (JSONObject) object;
        try {
            this.boardEntity.loadEntity(this.boardJsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        playThread = new PlayThread(boardEntity, UIhandler);

        // 图像更新用线程
        // the looper of the earlier board thread is let go
        if (handlerChild != null) {
            handlerChild.getLooper().quit();
        }
        HandlerThread handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        handlerChild = new ChildHandler(handlerThread.getLooper());
        soundTotalTime = getTotalTime();
        totalMinute = (soundTotalTime / 1000) / 60;
        totalSecond = (soundTotalTime / 1000) % 60;
        seekBar.setMax(soundTotalTime);
        startPlay.setEnabled(true);
        this.play();
    }

    @Override
    public void downloadFileNotice(AjaxStatus status) {
        Log.i("PD", "下载失败了:" + status.getCode() + " " + status.getError());
        this.hideDownloadDialog();
        this.showDownloadFileDialog();
    }
 }
