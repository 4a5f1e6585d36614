/*
 * Tests the question feed on the question home page, both logged out and logged in. Questions and
 * answers are created straight in the backend through QuestionTestSupport helpers. Then mainWindow
 * opens the app and the tests wait until LIST shows the expected titles. They cover which
 * questions the logged-out feed hides, paging by tens with pull-up, and newer items with
 * pull-down. They also cover a filter dialog whose choices survive going back and refreshing, and
 * opening a question named by message preferences.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.question.dto.GradesAndSubjectsDTO;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionDetailFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionDetailFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuestionFeedTest extends QuestionTestSupport {

	/**
	 * The pull-to-refresh list holding the feed rows; every test reads titles from it.
	 */
	private static final int LIST = R.id.my_pull_list_guotl;

	@Test
	public void theLoggedOutFeedShowsAnsweredQuickQuestionsNewestFirstAndARowOpensItsDetailAndPicture() throws Exception {
		student("feed1", "secret123", "13800000601");
		// Four questions are made, and only answered quick ones should show when logged out, so
		// the video one and the unanswered one must both be missing.
		Map<String, Object> older = question("feed1", "快答：旧的一题", "quick");
		answer(older, "答案一");
		answer(question("feed1", "V课：不给未登录的看", "video"), "板书");
		question("feed1", "快答：还没解答", "quick");
		Map<String, Object> newer = question("feed1", "快答：新的一题", "quick");
		File picture = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "q.png"), 40, 30);
		// Stores the PNG bytes in the backend file store and sets the returned id as the newer
		// question's thumbnail, so its detail page has a picture to tap.
		newer.put("thumbnailImageId", backend().files.put(Files.readAllBytes(picture.toPath())));
		answer(newer, "答案二");

		MainFrameFragmentActivity main = mainWindow();
		// In newest-first order the older question is the last visible row, so once it appears the
		// list has loaded.
		waitFor(() -> questions(main, LIST).contains("快答：旧的一题"));
		List<String> feed = questions(main, LIST);
		assertTrue(feed.indexOf("快答：新的一题") < feed.indexOf("快答：旧的一题"));
		assertFalse(feed.contains("V课：不给未登录的看"));
		assertFalse(feed.contains("快答：还没解答"));

		tapRow(main, LIST, "快答：新的一题");
		waitFor(() -> currentPage(main) instanceof QuestionDetailFragment);
		// The detail page loads its answer separately, and the picture is tapped only after the
		// answer is shown.
		waitFor(() -> answerShown(main));
		click(main, R.id.img_question_image);
		// Tapping the picture opens the preview page at once, with no wait.
		assertTrue(currentPage(main) instanceof ImagePreviewOriFragment);
	}

	@Test
	public void pullingDownLoadsNewerQuestionsAndPullingUpTheNextTenOlderOnes() throws Exception {
		student("feed2", "secret123", "13800000602");
		// Eleven answered questions make one more than a page, so the oldest, 分页1, is left for the
		// second page.
		for (int i = 1; i <= 11; i++) {
			answer(question("feed2", "分页" + i, "quick"), "答");
		}
		MainFrameFragmentActivity main = mainWindow();
		waitFor(() -> questions(main, LIST).contains("分页11"));
		// the first page is the ten newest
		assertEquals(10, questions(main, LIST).size());
		assertEquals("分页11", questions(main, LIST).get(0));
		assertFalse(questions(main, LIST).contains("分页1"));

		// false means pull up: the next older questions arrive, and 分页1 lands at index 10, after
		// 分页2.
		pull(main, LIST, false);
		waitFor(() -> questions(main, LIST).contains("分页1"));
		assertEquals("分页2", questions(main, LIST).get(9));
		assertEquals("分页1", questions(main, LIST).get(10));

		answer(question("feed2", "分页12", "quick"), "答");
		// true means pull down, which fetches questions newer than the top row and puts 分页12
		// first.
		pull(main, LIST, true);
		waitFor(() -> questions(main, LIST).indexOf("分页12") == 0);
		assertEquals("分页11", questions(main, LIST).get(1));
	}

	@Test
	public void theFilterNarrowsTheFeedByGradeSubjectAndTypeAndBackAndPagingKeepIt() throws Exception {
		student("feed3", "secret123", "13800000603");
		answer(question("feed3", "筛选：初二数学V课", "video"), "板书");
		answer(question("feed3", "筛选：初二数学快答", "quick"), "答");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "feed3", "secret123");
		// Login leaves the window on my space, so tab 0 is chosen to show the feed again.
		chooseTab(main, 0);
		waitFor(() -> questions(main, LIST).contains("筛选：初二数学快答"));

		((QuestionHomeFragment) currentPage(main)).getActionBarRightImage().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		choose((Spinner) dialog.findViewById(R.id.nianji), "初二");
		choose((Spinner) dialog.findViewById(R.id.xueke), "数学");
		((CheckBox) dialog.findViewById(R.id.cbxQuick)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.cbxV)).setChecked(true);
		// With 初二, 数学 and only the V type chosen, the positive button runs the search.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the title changes when the search's answer has come; back from a row, the page is as before
		for (int back = 0; back < 2; back++) {
			// Each pass checks the title and the filtered list, opens the video row, then goes
			// back with the action-bar left image; the second pass shows the filter survived that
			// return.
			waitFor(() -> "初二-数学".equals(((TextView) main.getActionBar().getCustomView()
					.findViewById(R.id.text_frame_actionbar_title)).getText().toString()));
			assertTrue(questions(main, LIST).contains("筛选：初二数学V课"));
			assertFalse(questions(main, LIST).contains("筛选：初二数学快答"));
			tapRow(main, LIST, "筛选：初二数学V课");
			waitFor(() -> currentPage(main) instanceof QuestionDetailFragment);
			click(main, R.id.image_frame_actionbar_left);
		}

		answer(question("feed3", "筛选：新的快答", "quick"), "答");
		answer(question("feed3", "筛选：新的V课", "video"), "板书");
		// Of the two new questions, pull down must bring only the video one, so the filter also
		// applies to refreshes.
		pull(main, LIST, true);
		waitFor(() -> questions(main, LIST).indexOf("筛选：新的V课") == 0);
		assertFalse(questions(main, LIST).contains("筛选：新的快答"));
	}

	@Test
	public void aQuestionNamedByAMessageOpensAndTheMessageIsRead() throws Exception {
		student("feed4", "secret123", "13800000604");
		Map<String, Object> question = question("feed4", "消息里的问题", "quick");
		answer(question, "答案");
		// The backend holds a message whose businessId is this question's id, and its id is needed
		// for the preference below.
		Map<String, Object> message = backend().find("messages", "businessId", question.get("id"));
		MainFrameFragmentActivity main = mainWindow();
		login(main, "feed4", "secret123");
		// These two preferences name the question and the message; choosing the feed tab with them
		// set opens that question's detail page directly.
		FileUtils.savePreference("message_businessid", (String) question.get("id"));
		FileUtils.savePreference("message_messageid", (String) message.get("id"));
		chooseTab(main, 0);
		waitFor(() -> currentPage(main) instanceof MyQuestionDetailFragment);
		Map<String, Object> read = message;
		// The backend message map gets read set to true, and the business-id preference is cleared
		// to an empty string.
		waitFor(() -> Boolean.TRUE.equals(read.get("read")));
		assertEquals("", FileUtils.getPreference("message_businessid"));
	}

	/** Picks the spinner's item with the text. */
	private static void choose(Spinner spinner, String text) {
		// Checks every item and selects each match, so with duplicates the last match stays
		// selected, and with no match the selection is unchanged.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(((GradesAndSubjectsDTO) spinner.getItemAtPosition(i)).getText())) {
				spinner.setSelection(i);
			}
		}
	}
}
