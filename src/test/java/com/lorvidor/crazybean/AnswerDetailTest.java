/*
 * Robolectric scenarios for the question detail page. They cover opening an answered question from
 * the feed, posting discussions, refusing a discussion when the answer failed to load, rating an
 * answer from the student's own list, and previewing the answer picture with its voice. Each test
 * seeds data through the QuestionTestSupport helpers, drives views by id, and waits for
 * asynchronous loads with waitFor before asserting. The assertions fix the detail list's layout:
 * row 0 is the StudentQuestionDTO, row 1 the AnswerDTO, row 2 the AnswerCommentDTO rating, and
 * later rows are DiscussDTO discussions.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.ImagePreviewOriFragment;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.login.fragment.LoginHomeFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerCommentDTO;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerDTO;
import com.lorvidor.crazybean.fengdou.question.dto.DiscussDTO;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.question.fragment.EvaluateAnswerFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionDetailFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionDetailFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.base.BaseData;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnswerDetailTest extends QuestionTestSupport {

	/**
	 * FEED is the question list whose rows the tests tap; DETAIL is the detail page's list whose
	 * rows are checked.
	 */
	private static final int FEED = R.id.my_pull_list_guotl;
	private static final int DETAIL = R.id.list_question_answer_detail;

	@Test
	public void aQuickAnswerShowsItsTextPictureAndVoiceAndALoggedOutDiscussionGoesThroughTheLogin() throws Exception {
		student("detail1", "secret123", "13800000701");
		answer(question("detail1", "讨论：这题", "quick"), "先画辅助线");
		// No login happens here, so the page is visited while logged out.
		MainFrameFragmentActivity main = mainWindow();
		waitFor(() -> questions(main, FEED).contains("讨论：这题"));
		tapRow(main, FEED, "讨论：这题");
		waitFor(() -> answerShown(main));
		assertEquals("先画辅助线", ((TextView) main.findViewById(R.id.txt_answer_content)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_answer_image).getVisibility());
		// The play control must end up enabled, and the JSON playback frame must stay hidden for
		// this quick answer.
		waitFor(() -> main.findViewById(R.id.play) != null && main.findViewById(R.id.play).isEnabled());
		assertEquals(View.GONE, main.findViewById(R.id.frame_question_detail_playjson).getVisibility());

		type(main, R.id.edit_question_discuss, "谢谢老师");
		click(main, R.id.btn_question_discuss);
		// Posting while logged out leads to the reminder page instead of sending.
		assertTrue(currentPage(main) instanceof NotLoginRemindFragment);
		click(main, R.id.btnLand);
		assertTrue(currentPage(main) instanceof LoginHomeFragment);
		signIn(main, "detail1", "secret123");
		// After signing in, the user lands back on the same detail page with the question still in
		// row 0.
		waitFor(() -> currentPage(main) instanceof QuestionDetailFragment && answerShown(main));
		assertEquals("讨论：这题", ((StudentQuestionDTO) rows(main, DETAIL).get(0)).getContents());
	}

	@Test
	public void discussionsLandUnderTheAnswerNewestFirst() throws Exception {
		student("detail2", "secret123", "13800000702");
		student("detail3", "secret123", "13800000703");
		answer(question("detail2", "讨论：顺序", "quick"), "答案");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "detail3", "secret123");
		chooseTab(main, 0);
		waitFor(() -> questions(main, FEED).contains("讨论：顺序"));
		tapRow(main, FEED, "讨论：顺序");
		waitFor(() -> answerShown(main));
		// Each post must add exactly one row and appear at index 3, right after question, answer
		// and rating, which puts the newest post first.
		for (String text : new String[] { "第一条", "第二条" }) {
			later();
			int before = rows(main, DETAIL).size();
			type(main, R.id.edit_question_discuss, text);
			click(main, R.id.btn_question_discuss);
			waitFor(() -> rows(main, DETAIL).size() == before + 1);
			assertEquals(text, ((DiscussDTO) rows(main, DETAIL).get(3)).getContents());
		}
		// opened again: the replacement lists them under the answer, newest first
		click(main, R.id.image_frame_actionbar_left);
		tapRow(main, FEED, "讨论：顺序");
		// Five rows: question, answer, rating and the two discussions.
		waitFor(() -> rows(main, DETAIL).size() == 5);
		List<BaseData> rows = rows(main, DETAIL);
		assertTrue(rows.get(1) instanceof AnswerDTO && rows.get(2) instanceof AnswerCommentDTO);
		assertEquals("第二条", ((DiscussDTO) rows.get(3)).getContents());
		// The older post sits last and carries the poster's login id as editor name.
		assertEquals("detail3", ((DiscussDTO) rows.get(4)).getEditorName());
	}

	@Test
	public void anAnswerThatFailsToLoadTakesNoDiscussionAndNoPull() throws Exception {
		student("detail6", "secret123", "13800000707");
		Map<String, Object> question = question("detail6", "讨论：撤回", "quick");
		answer(question, "答案");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "detail6", "secret123");
		chooseTab(main, 0);
		waitFor(() -> questions(main, FEED).contains("讨论：撤回"));
		// the answer is withdrawn before the page asks for it
		backend().table("answers").remove(backend().find("answers", "questionId", question.get("id")));
		tapRow(main, FEED, "讨论：撤回");
		waitFor(() -> "该问题还没有解答".equals(ShadowToast.getTextOfLatestToast()));
		type(main, R.id.edit_question_discuss, "还能讨论吗");
		click(main, R.id.btn_question_discuss);
		// With no answer loaded, the post is refused with a toast.
		assertEquals("答案尚未加载", ShadowToast.getTextOfLatestToast());
		pull(main, DETAIL, true);
		// A pull adds nothing, so only the question row remains.
		assertEquals(1, rows(main, DETAIL).size());
	}

	@Test
	public void aGoodRatingWithoutACommentSendsTheDefaultTextAndIsShownInsteadOfTheButton() throws Exception {
		student("rate1", "secret123", "13800000704");
		answer(question("rate1", "评价：好评", "quick"), "答案");
		MainFrameFragmentActivity main = openMyQuestion("rate1", "评价：好评");
		((SigmaFragment) currentPage(main)).getActionBarRightImage().performClick();
		// The right action-bar image opens the rating page, and pressing it again there submits
		// the rating.
		assertTrue(currentPage(main) instanceof EvaluateAnswerFragment);
		click(main, R.id.layout_myspace_evaluate_answer_good_answer);
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_myspace_evaluate_answer_good_answer_selected).getVisibility());
		((SigmaFragment) currentPage(main)).getActionBarRightImage().performClick();

		// Submitting returns to the student's detail page, whose row 2 holds the rating.
		waitFor(() -> currentPage(main) instanceof MyQuestionDetailFragment && rows(main, DETAIL).size() >= 3);
		AnswerCommentDTO rating = (AnswerCommentDTO) rows(main, DETAIL).get(2);
		assertTrue(rating.isHasEvaluated());
		assertEquals("good", rating.getEvaluateType());
		// An empty comment on a good rating is replaced by this default text.
		assertEquals("没想好说什么", rating.getEvaluateContent());
		// Once an answer is rated, the page offers no rating button.
		assertNull(((SigmaFragment) currentPage(main)).getActionBarRightImage());
	}

	@Test
	public void aPoorRatingNeedsAComment() throws Exception {
		student("rate2", "secret123", "13800000705");
		Map<String, Object> question = question("rate2", "评价：差评", "quick");
		answer(question, "答案");
		MainFrameFragmentActivity main = openMyQuestion("rate2", "评价：差评");
		((SigmaFragment) currentPage(main)).getActionBarRightImage().performClick();
		assertTrue(currentPage(main) instanceof EvaluateAnswerFragment);
		click(main, R.id.layout_myspace_evaluate_answer_need_more_detail);
		// The two-space comment is expected to be rejected although its raw length is 2.
		type(main, R.id.edit_myspace_evaluate_answer_more_detail_evaluate, "  ");
		((SigmaFragment) currentPage(main)).getActionBarRightImage().performClick();
		assertEquals("评价内容长度必须在2到1024之间", ShadowToast.getTextOfLatestToast());
		// A rejected comment keeps the user on the rating page.
		assertTrue(currentPage(main) instanceof EvaluateAnswerFragment);

		type(main, R.id.edit_myspace_evaluate_answer_more_detail_evaluate, "步骤太少");
		((SigmaFragment) currentPage(main)).getActionBarRightImage().performClick();
		waitFor(() -> currentPage(main) instanceof MyQuestionDetailFragment && rows(main, DETAIL).size() >= 3);
		AnswerCommentDTO rating = (AnswerCommentDTO) rows(main, DETAIL).get(2);
		// The need-more-detail option is stored as the poor reason needDetail.
		assertEquals("needDetail", rating.getEvaluatePoorReason());
		assertEquals("步骤太少", rating.getEvaluateContent());
	}

	@Test
	public void theAnswerPictureOpensOriginalWithItsVoiceRotatesAndGoesBack() throws Exception {
		student("preview1", "secret123", "13800000706");
		Map<String, Object> question = question("preview1", "预览：图片", "quick");
		answer(question, "看图");
		MainFrameFragmentActivity main = mainWindow();
		waitFor(() -> questions(main, FEED).contains("预览：图片"));
		tapRow(main, FEED, "预览：图片");
		waitFor(() -> answerShown(main) && main.findViewById(R.id.play) != null && main.findViewById(R.id.play).isEnabled());
		// the voice is fetched again when the preview opens
		AnswerDTO answer = (AnswerDTO) rows(main, DETAIL).get(1);
		// Deleting the voice file that the detail page already fetched lets the test check that
		// the preview downloads it again.
		assertTrue(new File(Config.audioPath + answer.getAudioId() + ".mp3").delete());

		click(main, R.id.img_answer_image);
		assertTrue(currentPage(main) instanceof ImagePreviewOriFragment);
		View image = main.findViewById(R.id.img_gesture_image_view);
		ViewGroup player = (ViewGroup) main.findViewById(R.id.player_area);
		assertEquals(View.VISIBLE, player.getVisibility());
		// The preview shows the voice player, and the file must exist again once play is enabled.
		waitFor(() -> player.findViewById(R.id.play).isEnabled());
		assertTrue(new File(Config.audioPath + answer.getAudioId() + ".mp3").isFile());
		click(main, R.id.img_turn_right);
		click(main, R.id.img_turn_right);
		click(main, R.id.img_turn_left);
		// Two right turns and one left turn leave a net 90 degrees, so each turn is a quarter
		// turn.
		assertEquals(90f, image.getRotation(), 0);
		click(main, R.id.img_turn_back);
		assertTrue(currentPage(main) instanceof QuestionDetailFragment);
		// Going back restores the detail page with the answer picture still present.
		assertFalse(main.findViewById(R.id.img_answer_image) == null);
	}

	/** Logs in and opens the question from the student's own list. */
	private static MainFrameFragmentActivity openMyQuestion(String loginId, String contents) throws Exception {
		MainFrameFragmentActivity main = mainWindow();
		login(main, loginId, "secret123");
		// Tab 1 is the student's own question list, which opens MyQuestionDetailFragment rather
		// than QuestionDetailFragment.
		chooseTab(main, 1);
		waitFor(() -> questions(main, FEED).contains(contents));
		tapRow(main, FEED, contents);
		// Waits for the right action-bar image, which the rating tests press next.
		waitFor(() -> currentPage(main) instanceof MyQuestionDetailFragment
				&& ((SigmaFragment) currentPage(main)).getActionBarRightImage() != null);
		return main;
	}
}
