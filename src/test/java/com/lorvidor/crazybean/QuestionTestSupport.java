package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.buihha.audiorecorder.Mp3Recorder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvidor.crazybean.backend.BackendServer;
import com.lorvidor.crazybean.backend.QuestionRoutes;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.whiteboard.dto.AnswerDTO;
import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.controller.BoardDataOperationsController;

import java.io.File;
import java.io.FileOutputStream;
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
 * The question tests' shared part: the phone's microphone and decoder, a student's question and a
 * teacher's answer made through the whiteboard's upload (BoardDataOperationsController), and a pull
 * on a pull-to-refresh list.
 */
public abstract class QuestionTestSupport extends AppTestSupport {

	/** The Mp3Recorder stand-in's bit rate: its files last size * 8 / 32 ms. */
	private static final int KBPS = 32;

	@Before
	public void phone() {
		// The microphone gives a tone in real time (16-bit mono 44.1 kHz).
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long samples = 0;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size * 1000L / (2 * 44100));
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				for (int i = offset; i + 1 < offset + size; i += 2) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples++ / 44100));
					data[i] = (byte) v;
					data[i + 1] = (byte) (v >> 8);
				}
				return size;
			}
		});
		// The decoder reads a file's length from its size; a missing file does not play.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				try {
					Field path = DataSource.class.getDeclaredField("dataSource");
					path.setAccessible(true);
					File file = new File((String) path.get(source));
					return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) (file.length() * 8 / KBPS), 0) : null;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public static BackendServer server() throws Exception {
		return BackendServer.start(0);
	}

	/** The teacher's whiteboard while it uploads (its operations call back to it). */
	private static BoardDataOperationsController teacher;

	/** A question of the student (a row as the ask page leaves it), asked a minute later. */
	public static Map<String, Object> question(String loginId, String contents, String answerType) throws Exception {
		later();
		String studentId = (String) server().students.find(loginId).get("id");
		return QuestionRoutes.addQuestion(server(), studentId, contents, answerType, "初二", "数学");
	}

	/** The latest time later() reached; the emulated clock starts over with each test. */
	private static long clock;

	/**
	 * A minute passes, past every time already on the replacement (the emulated phone's clock, which
	 * the replacement's times follow, stands still otherwise).
	 */
	public static void later() {
		long step = Math.max(60000, clock + 60000 - System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		clock = System.currentTimeMillis();
	}

	/** The list's row whose question has the text, or -1. */
	public static int rowOf(Activity activity, int listId, String text) {
		ListAdapter rows = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView().getAdapter();
		for (int i = 1; rows != null && i < rows.getCount(); i++) {
			Object item = rows.getItem(i);
			if (item instanceof StudentQuestionDTO && text.equals(((StudentQuestionDTO) item).getContents())) {
				return i - 1;
			}
		}
		return -1;
	}

	/** The texts of the list's questions, top first. */
	public static List<String> rows(Activity activity, int listId) {
		ListAdapter rows = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView().getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 1; rows != null && i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof StudentQuestionDTO) {
				texts.add(((StudentQuestionDTO) rows.getItem(i)).getContents());
			}
		}
		return texts;
	}

	/** The teacher's recording, made once. */
	private static File recorded;

	/** About a second of sound through the Mp3Recorder stand-in; the file is the teacher's. */
	public static File recording() throws Exception {
		if (recorded != null && recorded.isFile()) {
			return recorded;
		}
		Mp3Recorder recorder = new Mp3Recorder(new Handler(Looper.getMainLooper()));
		recorder.startRecording();
		Thread.sleep(1000);
		File made = new File(recorder.stopRecording());
		File file = new File(teacherFolder(), made.getName());
		made.renameTo(file);
		QuestionTestSupport.recorded = file;
		return file;
	}

	/** A small picture made with Bitmap.compress. */
	public static File picture(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		File file = new File(teacherFolder(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The teacher's device's own files, apart from what the student's side downloads. */
	private static File teacherFolder() {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "teacher");
		folder.mkdirs();
		// the whiteboard writes its board JSON there before uploading it
		new File(Config.whiteBoardDataPath).mkdirs();
		return folder;
	}

	/**
	 * Answers the question as a teacher's whiteboard does: a board with a recorded sound, a picture
	 * and a pan, uploaded by BoardDataOperationsController (answer, sound, picture, board JSON,
	 * completion). Returns the completion's status.
	 */
	public static AjaxStatus answer(Map<String, Object> question, String contents) throws Exception {
		File sound = recording();
		File picture = picture("answer" + question.get("id") + ".png", Color.BLUE);
		JSONObject board = new JSONObject()
				.put("board_id", 1)
				.put("soundEntity", new JSONObject().put("sound_id", 1).put("file_name", sound.getPath()).put("time", 0))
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
		answer.studentId = (String) question.get("studentId");
		answer.contents = contents;
		answer.teacherId = "teacher1";
		answer.teacherStatus = "answering";
		final AjaxStatus[] done = new AjaxStatus[1];
		later();
		teacher = new BoardDataOperationsController(new SigmaQuery(RuntimeEnvironment.getApplication()),
				new BoardDataOperationsController.BoardDataOperationsNotiace() {
					public void boardUploadNotice(AjaxStatus status, Object data) {
						done[0] = status;
					}

					public void boardDownloadNotice(AjaxStatus status, Object data) {
					}
				});
		teacher.upload(boardEntity, answer);
		waitFor(() -> done[0] != null);
		assertEquals(200, done[0].getCode());
		return done[0];
	}

	/** Two fingers at (x, 100) and (x + 100, 200), held for t ms. */
	private static JSONObject point(float x, long t) throws Exception {
		return new JSONObject().put("x0", x).put("y0", 100).put("x1", x + 100).put("y1", 200).put("t", t)
				.put("oX", 0).put("oY", 0);
	}

	/** A finger pulls the list down from its top (newer rows) or up from its end (older rows). */
	public static void pull(Activity activity, int listId, boolean down) {
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(listId);
		ListView rows = list.getRefreshableView();
		// scrolled to its first or last row (the list's own first and last, its pull header and footer,
		// are not selectable)
		int n = rows.getCount();
		for (int i = 0; i < n; i++) {
			int p = down ? i : n - 1 - i;
			if (rows.getAdapter().isEnabled(p)) {
				rows.setSelection(p);
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		float to = down ? y + list.getHeight() : y - list.getHeight();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the window measure and lay out its views (list rows are made then). */
	public static void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's row (the list's first row is its pull header). */
	public static void tapRow(Activity activity, int listId, int row) {
		ListView rows = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		rows.performItemClick(null, row + 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
