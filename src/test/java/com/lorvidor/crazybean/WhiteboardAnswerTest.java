package com.lorvidor.crazybean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionDetailFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaQuery;
import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;
import com.lorvidor.crazybean.whiteboard.entities.SoundService;
import com.lorvidor.crazybean.whiteboard.util.dataOperation.controller.BoardDataOperationsController;
import com.lorvidor.crazybean.whiteboard.view.PlayActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardAnswerTest extends QuestionTestSupport {

	/** The whiteboard that downloads (its operations call back to it). */
	private static BoardDataOperationsController student;

	@SuppressWarnings("unchecked")
	@Test
	public void theWhiteboardPostsAnAnswerWithItsFilesAndBringsItBack() throws Exception {
		student("wb1", "secret123", "13800000501");
		Map<String, Object> question = question("wb1", "这道几何题怎么做", "video");
		answer(question, "看板书");

		Map<String, Object> answer = server().table("answers").get(server().table("answers").size() - 1);
		assertEquals(question.get("id"), answer.get("questionId"));
		assertEquals("video", answer.get("answerType"));
		assertEquals("answered", question.get("status"));
		JSONObject board = new JSONObject((String) answer.get("jsonFileContent"));
		String pictureId = ((List<String>) answer.get("thumbnailImageIds")).get(0);
		assertEquals(pictureId, board.getJSONArray("entityList").getJSONObject(0).getString("res_id"));
		assertEquals(answer.get("audioId"), board.getJSONObject("soundEntity").getString("res_id"));
		assertTrue(server().files.get((String) answer.get("audioId")).length > 1000);

		// download: the board with its sound and picture in the whiteboard's folders
		final JSONObject[] back = new JSONObject[1];
		student = new BoardDataOperationsController(new SigmaQuery(RuntimeEnvironment.getApplication()),
				new BoardDataOperationsController.BoardDataOperationsNotiace() {
					public void boardUploadNotice(AjaxStatus status, Object data) {
					}

					public void boardDownloadNotice(AjaxStatus status, Object data) {
						back[0] = (JSONObject) data;
					}
				});
		student.download(question.get("id"), new BoardEntity(RuntimeEnvironment.getApplication()));
		waitFor(() -> back[0] != null);
		File sound = new File(back[0].getJSONObject("soundEntity").getString("file_name"));
		File picture = new File(back[0].getJSONArray("entityList").getJSONObject(0).getString("src"));
		assertEquals(new File(Config.whiteBoardSoundPath).getCanonicalPath(), sound.getParentFile().getCanonicalPath());
		assertArrayEquals(server().files.get((String) answer.get("audioId")), Files.readAllBytes(sound.toPath()));
		assertArrayEquals(server().files.get(pictureId), Files.readAllBytes(picture.toPath()));
	}

	@Test
	public void aWhiteboardAnswerPlaysWithItsSoundAndReplaysAndStopCloses() throws Exception {
		student("wb2", "secret123", "13800000502");
		Map<String, Object> question = question("wb2", "V课：函数图像", "video");
		answer(question, "看板书");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "wb2", "secret123");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		layout(main);
		waitFor(() -> rowOf(main, R.id.my_pull_list_guotl, "V课：函数图像") >= 0);
		tapRow(main, R.id.my_pull_list_guotl, rowOf(main, R.id.my_pull_list_guotl, "V课：函数图像"));
		waitFor(() -> currentPage(main) instanceof QuestionDetailFragment);
		waitFor(() -> {
			layout(main);
			View play = main.findViewById(R.id.frame_question_detail_playjson);
			return play != null && play.getVisibility() == View.VISIBLE;
		});
		click(main, R.id.img_answer_json);
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		PlayActivity player = screen.get();

		// the sound starts in SoundService; the board plays while the time and progress run
		waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertEquals(SoundService.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
				.getComponent().getClassName());
		SeekBar progress = (SeekBar) player.findViewById(R.id.player_playprogress);
		assertTrue(progress.getMax() > 0);
		waitFor(() -> progress.getProgress() > 0);
		assertTrue(((TextView) player.findViewById(R.id.player_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		// at the end: replay is offered
		waitFor(() -> player.findViewById(R.id.startPlay).getVisibility() == View.VISIBLE);
		assertEquals(progress.getMax(), progress.getProgress());
		click(player, R.id.startPlay);
		assertEquals(View.GONE, player.findViewById(R.id.startPlay).getVisibility());
		waitFor(() -> progress.getProgress() > 0 && progress.getProgress() < progress.getMax());
		// stop while the board still pans: the window closes and the playing thread ends without a fault
		Throwable[] fault = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> fault[0] = e);
		click(player, R.id.stopPlay);
		assertTrue(player.isFinishing());
		screen.pause().stop().destroy();
		Thread.sleep(1500);
		assertEquals(null, fault[0]);
	}
}
