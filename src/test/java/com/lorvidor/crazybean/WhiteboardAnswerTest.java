/*
 * Robolectric tests of whiteboard answers, using the QuestionTestSupport helpers to make students,
 * questions and answers on the backend and to wait on conditions. The first test checks that a
 * stored answer's board JSON points at its picture and sound file ids. It then downloads the board
 * twice through BoardDataOperationsController and compares the files with the backend's bytes. It
 * also feeds broken board data, expecting a notice with no data and PlayActivity's failure dialog.
 * The second test drives the app from login into PlayActivity and checks sound, progress, replay
 * after Home, and stopping. The third plays pan and pinch entities on a BoardView directly.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;
import com.lorvidor.crazybean.whiteboard.entities.PaperChangeEntity;
import com.lorvidor.crazybean.whiteboard.entities.PaperChangePointEntity;
import com.lorvidor.crazybean.whiteboard.entities.SoundService;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.controller.BoardDataOperationsController;
import com.lorvidor.crazybean.whiteboard.view.BoardView;
import com.lorvidor.crazybean.whiteboard.view.PlayActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardAnswerTest extends QuestionTestSupport {

	/** The whiteboard that downloads (its operations call back to it). */
	private static BoardDataOperationsController board;

	@SuppressWarnings("unchecked")
	@Test
	public void theWhiteboardPostsAnAnswerWithItsFilesAndBringsItBackOrEndsWhenItCannot() throws Exception {
		student("wb1", "secret123", "13800000501");
		Map<String, Object> question = question("wb1", "这道几何题怎么做", "video");
		answer(question, "看板书");
		List<Map<String, Object>> answers = backend().table("answers");
		// The answer just made is taken as the last row of the answers table.
		Map<String, Object> answer = answers.get(answers.size() - 1);
		assertEquals(question.get("id"), answer.get("questionId"));
		// Reads the map question() returned, so this holds only if answer() updated that same map
		// in place.
		assertEquals("answered", question.get("status"));
		JSONObject json = new JSONObject((String) answer.get("jsonFileContent"));
		String pictureId = ((List<String>) answer.get("thumbnailImageIds")).get(0);
		// Board JSON links files by res_id: the first entity's res_id must be the first thumbnail
		// id, and soundEntity's res_id must be the audioId.
		assertEquals(pictureId, json.getJSONArray("entityList").getJSONObject(0).getString("res_id"));
		assertEquals(answer.get("audioId"), json.getJSONObject("soundEntity").getString("res_id"));

		// One-element arrays let the anonymous callback, which can capture only effectively final
		// locals, hand its results back to the test.
		JSONObject[] back = new JSONObject[1];
		AjaxStatus[] noticed = new AjaxStatus[1];
		board = new BoardDataOperationsController(new SigmaQuery(RuntimeEnvironment.getApplication()),
				new BoardDataOperationsController.BoardDataOperationsNotiace() {
					public void boardUploadNotice(AjaxStatus status, Object data) {
					}

					public void boardDownloadNotice(AjaxStatus status, Object data) {
						back[0] = (JSONObject) data;
						noticed[0] = status;
					}
				});
		// the same whiteboard brings it back twice
		for (int i = 0; i < 2; i++) {
			// Cleared before each download so the wait sees this download's data, not the previous
			// one's.
			back[0] = null;
			board.download(question.get("id"), new BoardEntity(RuntimeEnvironment.getApplication()));
			waitFor(() -> back[0] != null);
		}
		// The returned JSON names the downloaded files: soundEntity's file_name and the first
		// entity's src.
		File sound = new File(back[0].getJSONObject("soundEntity").getString("file_name"));
		File picture = new File(back[0].getJSONArray("entityList").getJSONObject(0).getString("src"));
		// Both sides are made canonical so a relative path or symlink does not make the same
		// directory compare unequal.
		assertEquals(new File(Config.whiteBoardSoundPath).getCanonicalFile(), sound.getParentFile().getCanonicalFile());
		// Byte-for-byte comparison with the backend's stored files, looked up by id.
		assertArrayEquals(backend().files.get((String) answer.get("audioId")), Files.readAllBytes(sound.toPath()));
		assertArrayEquals(backend().files.get(pictureId), Files.readAllBytes(picture.toPath()));

		// board data naming a picture the server does not have, with no file ids, or not JSON: the
		// download ends, with no data
		for (String content : new String[] { json.toString().replace(pictureId, "nosuchfile"),
				json.toString().replace("res_id", "resId"), "{" }) {
			// The three cases are an unknown picture id, the res_id key renamed so no ids are
			// found, and unparseable text.
			answer.put("jsonFileContent", content);
			// back[0] is not reset and still holds the earlier JSON, so the assertNull below
			// passes only if the callback delivered null data.
			noticed[0] = null;
			board.download(question.get("id"), new BoardEntity(RuntimeEnvironment.getApplication()));
			// Waits on the status, since on failure the data is null.
			waitFor(() -> noticed[0] != null);
			assertNull(back[0]);
		}
		// the player says so too, for board data with no file ids and for an answer with none
		answer.put("jsonFileContent", json.toString().replace("res_id", "resId"));
		playerSaysTheDownloadFailed((String) question.get("id"));
		// Removing the field leaves an answer with no board data at all.
		answer.remove("jsonFileContent");
		playerSaysTheDownloadFailed((String) question.get("id"));
	}

	private static void playerSaysTheDownloadFailed(String questionId) throws Exception {
		// Reset first so a dialog from an earlier run cannot satisfy the wait.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("qeustionId", questionId)).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "下载失败,请稍后重试。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void aWhiteboardAnswerPlaysWithItsSoundReplaysAlsoAfterHomeAndStopCloses() throws Exception {
		student("wb2", "secret123", "13800000502");
		answer(question("wb2", "V课：函数图像", "video"), "看板书");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "wb2", "secret123");
		chooseTab(main, 0);
		waitFor(() -> questions(main, R.id.my_pull_list_guotl).contains("V课：函数图像"));
		tapRow(main, R.id.my_pull_list_guotl, "V课：函数图像");
		waitFor(() -> main.findViewById(R.id.frame_question_detail_playjson) != null
				&& main.findViewById(R.id.frame_question_detail_playjson).getVisibility() == View.VISIBLE);
		click(main, R.id.img_answer_json);
		// Robolectric records the started activity instead of launching it, so the test builds
		// PlayActivity from that intent itself.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		PlayActivity player = screen.get();

		// the board plays with its downloaded sound in SoundService while the time and progress run
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent sound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SoundService.class.getName(), sound.getComponent().getClassName());
		assertTrue(new File(sound.getStringExtra("sound_file")).isFile());
		SeekBar progress = (SeekBar) player.findViewById(R.id.player_playprogress);
		waitFor(() -> progress.getProgress() > 0);
		// Time label is two digits, a colon and two digits.
		assertTrue(((TextView) player.findViewById(R.id.player_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		// Home and back while it plays: the start button plays it again from the start, to the end
		screen.pause().stop().restart().resume();
		assertTrue(player.findViewById(R.id.startPlay).isShown() && player.findViewById(R.id.startPlay).isEnabled());
		click(player, R.id.startPlay);
		// The start button shows again when playback ends, so progress must then be at its
		// maximum.
		waitFor(() -> player.findViewById(R.id.startPlay).getVisibility() == View.VISIBLE);
		assertEquals(progress.getMax(), progress.getProgress());
		click(player, R.id.startPlay);
		// A progress strictly between 0 and max shows the replay started again from the beginning.
		waitFor(() -> progress.getProgress() > 0 && progress.getProgress() < progress.getMax());
		// stopped while the board still pans: the window closes, the playing thread ends without a fault
		Throwable[] fault = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Catches exceptions thrown on the player's own thread; restored in finally so later tests
		// keep the normal handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> fault[0] = e);
		try {
			click(player, R.id.stopPlay);
			assertTrue(player.isFinishing());
			screen.pause().stop().destroy();
			// Gives the playing thread 1.5 s to end, or to throw into the handler above.
			Thread.sleep(1500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(fault[0]);
	}

	@Test
	public void aPanThatEndsWithTheFingersAtRestMovesThePaperOnlyByThePanAndAPinchZooms() throws Exception {
		BoardEntity board = new BoardEntity(RuntimeEnvironment.getApplication());
		BoardView view = new BoardView(RuntimeEnvironment.getApplication(), board);
		board.bindView(view);
		// Gives the view a 400 by 400 size before playing.
		view.layout(0, 0, 400, 400);
		// two fingers 50 px apart move 30 px right, then rest (under 1 px); the last point is not replayed
		ArrayList<PaperChangePointEntity> points = new ArrayList<PaperChangePointEntity>();
		// Only the 30 px step from 100 to 130 may count; applying the 0.5 px rests and the final
		// point would push the offset to 31.
		for (float x : new float[] { 100, 130, 130.5f, 130.5f, 131 }) {
			points.add(new PaperChangePointEntity(x, x + 50, 100, 100, 0, 0, 0));
		}
		board.entityList.add(new PaperChangeEntity(board, 1, 0, points));
		view.play(new Handler(Looper.getMainLooper()));
		assertEquals(30f, board.getOffsetX(), 0.01f);

		// two fingers spread from 50 to 100 px apart around the same middle: the paper zooms in twice
		board.clear();
		points = new ArrayList<PaperChangePointEntity>();
		for (float half : new float[] { 25, 37.5f, 50, 50 }) {
			// The fingers sit at 100/150, 87.5/162.5 and 75/175, always centred on 125, so the
			// spread goes from 50 to 100 px and the expected scale is 100/50 = 2 with no pan.
			points.add(new PaperChangePointEntity(125 - half, 125 + half, 100, 100, 0, 0, 0));
		}
		board.entityList.add(new PaperChangeEntity(board, 1, 0, points));
		view.play(new Handler(Looper.getMainLooper()));
		assertEquals(2f, board.getScale(), 0.01f);
	}
}
