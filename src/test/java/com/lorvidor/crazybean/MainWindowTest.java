package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.friends.fragment.FriendTopicListFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.AskQuestionFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionListFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends AppTestSupport {

	@Test
	public void eachTabShowsItsPageAndLoggedOutTabsThatNeedALoginShowTheReminder() throws Exception {
		MainFrameFragmentActivity main = mainWindow();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		Class<?>[] pages = { QuestionHomeFragment.class, MyQuestionListFragment.class, AskQuestionFragment.class,
				FriendTopicListFragment.class, MySpaceFragment.class };
		boolean[] needLogin = { false, true, true, false, true };
		for (int tab : new int[] { 3, 1, 2, 4, 0 }) {
			chooseTab(main, tab);
			Fragment page = currentPage(main);
			assertEquals(tab, tabs.getCurrentTab());
			if (needLogin[tab]) {
				assertTrue(page instanceof NotLoginRemindFragment);
				assertEquals(pages[tab].getName(), page.getArguments().getString("login_jumb_to"));
			} else {
				assertEquals(pages[tab], page.getClass());
			}
		}
	}
}
