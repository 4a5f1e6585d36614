package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.callback.AjaxStatus;
import com.buihha.audiorecorder.Mp3Recorder;
import com.lorvidor.crazybean.backend.QuestionRoutes;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.whiteboard.dto.AnswerDTO;
import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.controller.BoardDataOperationsController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The question tests' shared part: the phone's microphone and decoder, a student's question, a
 * teacher's answer through the whiteboard's upload (BoardDataOperationsController), a list's questions.
 */
public abstract class QuestionTestSupport extends AppTestSupport {

	/** The teacher's whiteboard while it uploads (its operations call back to it). */
	private static BoardDataOperationsController teacher;
	/** The teacher's recording, made once. */
	private static File recorded;
	/** The latest time later() reached; the emulated clock starts over with each test. */
	private static long clock;

	/**
	 * Runs before every test, so each test gets a fresh microphone source and media info provider.
	 */
	@Before
	public void phone() {
		// The microphone records silence in real time (16-bit mono 44.1 kHz).
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Reads take as long as real recording would: 2 bytes per sample at 44100
					// samples/s, so an 8820-byte read sleeps 100 ms.
					Thread.sleep(size * 1000L / (2 * 44100));
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				// Reports the whole buffer as read and leaves its bytes as given.
				return size;
			}
		});
		// The decoder reads a file's length from its size (the Mp3Recorder stand-in writes 32 kbit/s);
		// a missing file does not play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				// The source's path is only reachable through this private field.
				Field path = DataSource.class.getDeclaredField("dataSource");
				path.setAccessible(true);
				File file = new File((String) path.get(source));
				// At 32 kbit/s a file holds 4 bytes per millisecond, so length * 8 / 32 gives
				// milliseconds: a 4000-byte file plays for 1000 ms.
				return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) (file.length() * 8 / 32), 0) : null;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A question of the student (a row as the ask page leaves it), asked a minute later. */
	public static Map<String, Object> question(String loginId, String contents, String answerType) throws Exception {
		// Each question lands at least a minute after anything stored before it, so ordering by
		// time never ties.
		later();
		String studentId = (String) backend().students.find(loginId).get("id");
		return QuestionRoutes.addQuestion(backend(), studentId, contents, answerType, "初二", "数学");
	}

	/**
	 * A minute passes, past every time already on the replacement (the emulated phone's clock, which
	 * the replacement's times follow, stands still otherwise).
	 */
	public static void later() {
		// Usually one minute. Since clock survives from earlier tests while the emulated time
		// restarts, it can be more: clock = now + 300000 gives a step of 360000, landing past that
		// mark.
		long step = Math.max(60000, clock + 60000 - System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		// Remembers how far this run reached, for the next call, which may come in a later test.
		clock = System.currentTimeMillis();
	}

	/**
	 * Answers the question as a teacher's whiteboard does: a board with a recorded sound, a picture
	 * and a pan, uploaded by BoardDataOperationsController (answer, sound, picture, board JSON,
	 * completion).
	 */
	public static void answer(Map<String, Object> question, String contents) throws Exception {
		// The file is named by question id, so answers to different questions never overwrite each
		// other's picture.
		File picture = png(new File(teacherFolder(), "answer" + question.get("id") + ".png"), 40, 30);
		JSONObject board = new JSONObject().put("board_id", 1)
				.put("soundEntity", new JSONObject().put("sound_id", 1).put("file_name", recording().getPath()).put("time", 0))
				.put("entityList", new JSONArray()
						.put(new JSONObject().put("type", "PictureEntity").put("id", 1).put("show_index", 0)
								.put("src", picture.getPath()).put("res_id", "").put("x", 10).put("y", 10)
								.put("width", 200).put("height", 150))
						.put(new JSONObject().put("type", "PaperChangeEntity").put("id", 2).put("show_index", 1)
								.put("points", new JSONArray().put(point(0, 400)).put(point(20, 400))
										.put(point(40, 400)).put(point(60, 0)))));
		BoardEntity boardEntity = new BoardEntity(RuntimeEnvironment.getApplication());
		boardEntity.loadEntity(board);
		AnswerDTO answer = new AnswerDTO();
		answer.questionId = (String) question.get("id");
		answer.contents = contents;
		answer.teacherId = "teacher1";
		// A one-element array, so the anonymous callback can hand the status back.
		final AjaxStatus[] done = new AjaxStatus[1];
		// Gives the answer a time after its question's.
		later();
		// Kept in a static field for as long as the upload runs, because its operations call back
		// to it.
		teacher = new BoardDataOperationsController(new SigmaQuery(RuntimeEnvironment.getApplication()),
				new BoardDataOperationsController.BoardDataOperationsNotiace() {
					public void boardUploadNotice(AjaxStatus status, Object data) {
						done[0] = status;
					}

					public void boardDownloadNotice(AjaxStatus status, Object data) {
					}
				});
		teacher.upload(boardEntity, answer);
		// The upload is asynchronous; only the upload callback ends the wait.
		waitFor(() -> done[0] != null);
		// The status is the one the upload callback handed back.
		assertEquals(200, done[0].getCode());
	}

	/** Two fingers at (x, 100) and (x + 100, 200), held for t ms. */
	private static JSONObject point(float x, long t) throws Exception {
		return new JSONObject().put("x0", x).put("y0", 100).put("x1", x + 100).put("y1", 200).put("t", t)
				.put("oX", 0).put("oY", 0);
	}

	/** About a second of sound through the Mp3Recorder stand-in, in the teacher's folder. */
	public static File recording() throws Exception {
		// Recorded again if the earlier file is no longer there.
		if (recorded == null || !recorded.isFile()) {
			Mp3Recorder recorder = new Mp3Recorder(new Handler(Looper.getMainLooper()));
			recorder.startRecording();
			// The microphone sleeps in real time, so one second here gives about one second of
			// sound.
			Thread.sleep(1000);
			File made = new File(recorder.stopRecording());
			// Moved into the teacher's folder, apart from files the student's side downloads.
			recorded = new File(teacherFolder(), made.getName());
			made.renameTo(recorded);
		}
		return recorded;
	}

	/** The teacher's device's own files, apart from what the student's side downloads. */
	private static File teacherFolder() {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "teacher");
		folder.mkdirs();
		// the whiteboard writes its board JSON there before uploading it
		new File(Config.whiteBoardDataPath).mkdirs();
		return folder;
	}

	/** The texts of the list's questions, top first. */
	public static List<String> questions(Activity activity, int listId) {
		List<String> texts = new ArrayList<String>();
		for (BaseData row : rows(activity, listId)) {
			texts.add(((StudentQuestionDTO) row).getContents());
		}
		return texts;
	}

	/** Taps the list's row showing the question. */
	public static void tapRow(Activity activity, int listId, String contents) {
		// The row index is the question's position among the list's texts, top first.
		tapRow(activity, listId, questions(activity, listId).indexOf(contents));
	}

	/** The detail page shows its answer row. */
	public static boolean answerShown(Activity main) {
		return main.findViewById(R.id.txt_answer_content) != null;
	}
}
