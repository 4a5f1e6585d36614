// Stand-in for the audiorecorder library's com.buihha.audiorecorder.Mp3Recorder, which no registry
// serves: records the microphone with AudioRecord on its own thread, encodes it to MP3 with jump3r
// (LAME in Java) into Config.audioPath, and posts to the handler each time a second has been recorded.
package com.buihha.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.lorvidor.crazybean.config.Config;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {

	private static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE_KBPS = 32;
	private static final int MSG_TIME = 1;

	private final Handler handler;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private String filePath;
	private IOException error;
	private volatile boolean recording = false;
	private volatile int minute = 0;
	private volatile int second = 0;

	/** The handler gets an empty message each time the recorded time reaches a new second. */
	public Mp3Recorder(Handler handler) {
		this.handler = handler;
	}

	public void startRecording() {
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				BIT_RATE_KBPS, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		final byte[] pcm = new byte[encoder.getPCMBufferSize()];
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, pcm.length));
		audioRecord.startRecording();
		filePath = Config.audioPath + System.currentTimeMillis() + ".mp3";
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(encoder, pcm);
			}
		});
		recordThread.start();
	}

	/**
	 * Stops, finishes the file and returns its path; null when recording never started. An error
	 * while writing the file is thrown here.
	 */
	public String stopRecording() throws IOException {
		recording = false;
		if (recordThread == null) {
			return null;
		}
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (error != null) {
			throw error;
		}
		return filePath;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	private void record(LameEncoder encoder, byte[] pcm) {
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		long recordedBytes = 0;
		int shownSeconds = 0;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			while (recording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				if (read > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
					recordedBytes += read;
				}
				// The time is that of the sound recorded so far (16-bit mono).
				int seconds = (int) (recordedBytes / (2L * SAMPLE_RATE));
				if (seconds != shownSeconds) {
					shownSeconds = seconds;
					minute = seconds / 60;
					second = seconds % 60;
					handler.sendEmptyMessage(MSG_TIME);
				}
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			error = e;
		} finally {
			encoder.close();
			audioRecord.stop();
			audioRecord.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					if (error == null) {
						error = e;
					}
				}
			}
		}
	}
}
