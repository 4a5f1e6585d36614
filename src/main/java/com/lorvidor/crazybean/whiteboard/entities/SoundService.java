/*
 * A started, unbound service that plays one audio file per start request and releases the player
 * when it is destroyed.
 */
package com.lorvidor.crazybean.whiteboard.entities;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * 播放 intent 里 "sound_file" 指定的语音文件，服务停止时停止播放。
 */
public class SoundService extends Service {

	private MediaPlayer mediaPlayer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String soundFile = intent.getStringExtra("sound_file");
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(soundFile);
			// prepare is synchronous and onStartCommand runs on the main thread, so a large file
			// delays it.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The system does not recreate the service if it kills it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// release 在任何状态下都可调用，会停止播放
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
