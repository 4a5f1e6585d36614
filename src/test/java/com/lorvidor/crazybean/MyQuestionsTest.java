/*
 * Checks the My Questions tab for a logged-in student, on top of the question helpers in
 * QuestionTestSupport. The list shows only the student's own questions, newest first, and a filter
 * dialog limits it to answered or unanswered questions. An answered row opens the detail page and
 * an unanswered row opens the unresolved page, and going back keeps the filter. The tab label
 * counts answers not yet opened, and the count is asked for again when a tab is chosen.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionDetailFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionListFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionUnresolvedFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionsTest extends QuestionTestSupport {

	/**
	 * The pull-to-refresh list that both tests read their rows from.
	 */
	private static final int LIST = R.id.my_pull_list_guotl;

	@Test
	public void myQuestionsListOnlyMineFilterByAnsweredAndOpenTheRightPage() throws Exception {
		student("mine1", "secret123", "13800000801");
		student("mine2", "secret123", "13800000802");
		// Another student's question is seeded to show that the list holds only the logged-in
		// student's questions.
		question("mine2", "别人的问题", "quick");
		answer(question("mine1", "我的：已解答", "quick"), "答案");
		question("mine1", "我的：等待中", "video");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "mine1", "secret123");
		chooseTab(main, 1);
		waitFor(() -> currentPage(main) instanceof MyQuestionListFragment && questions(main, LIST).size() == 2);
		// The waiting question, created last, is listed above the answered one.
		assertEquals(Arrays.asList("我的：等待中", "我的：已解答"), questions(main, LIST));

		((MyQuestionListFragment) currentPage(main)).getActionBarRightImage().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.cbx_my_question_search_answered)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.cbx_my_question_search_unanswered)).setChecked(false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> questions(main, LIST).size() == 1);
		assertEquals("我的：已解答", questions(main, LIST).get(0));
		// An answered question opens the detail page.
		tapRow(main, LIST, "我的：已解答");
		waitFor(() -> currentPage(main) instanceof MyQuestionDetailFragment);

		// back shows the filtered rows
		click(main, R.id.image_frame_actionbar_left);
		// Coming back keeps the filter, so only the answered row remains.
		assertEquals(Arrays.asList("我的：已解答"), questions(main, LIST));
		((MyQuestionListFragment) currentPage(main)).getActionBarRightImage().performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.cbx_my_question_search_answered)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.cbx_my_question_search_unanswered)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> questions(main, LIST).equals(Arrays.asList("我的：等待中")));
		tapRow(main, LIST, "我的：等待中");
		// An unanswered question opens the unresolved page, which shows its text.
		waitFor(() -> currentPage(main) instanceof MyQuestionUnresolvedFragment);
		assertEquals("我的：等待中", ((TextView) main.findViewById(R.id.txt_unresolved_question)).getText().toString());
		// a second back shows the second filter's rows
		click(main, R.id.image_frame_actionbar_left);
		assertEquals(Arrays.asList("我的：等待中"), questions(main, LIST));
	}

	@Test
	public void theMyQuestionsTabCountsUnreadAnswersUntilTheyAreOpened() throws Exception {
		student("unread1", "secret123", "13800000803");
		answer(question("unread1", "未读：一", "quick"), "答案一");
		answer(question("unread1", "未读：二", "quick"), "答案二");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "unread1", "secret123");
		// Two answered questions not yet opened give a count of 2 in the label of tab 1.
		waitFor(() -> tabLabel(main, 1).equals("我的问题(2)"));

		chooseTab(main, 1);
		waitFor(() -> questions(main, LIST).size() == 2);
		// one new question comes on pull-down
		question("unread1", "未读：新问题", "quick");
		pull(main, LIST, true);
		waitFor(() -> questions(main, LIST).size() == 3);
		// The question added on pull-down is first in the list.
		assertEquals("未读：新问题", questions(main, LIST).get(0));
		tapRow(main, LIST, "未读：一");
		waitFor(() -> currentPage(main) instanceof MyQuestionDetailFragment);

		// back to the page before the tab; choosing a tab asks for the count again
		click(main, R.id.image_frame_actionbar_left);
		click(main, R.id.image_frame_actionbar_left);
		chooseTab(main, 0);
		// Opening one answer leaves 1 unread; the new question has no answer, so it adds nothing.
		waitFor(() -> tabLabel(main, 1).equals("我的问题(1)"));
	}
}
