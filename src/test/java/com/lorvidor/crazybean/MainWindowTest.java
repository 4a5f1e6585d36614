/*
 * Checks the five-tab main window. Logged out, tabs that need a login show NotLoginRemindFragment
 * naming the page they stand for. Logged in, the My Questions and Ask tabs hide the tab bar, and
 * the action-bar arrow or the back key returns to the tab chosen before. A saved login whose
 * session the server has ended leads, on the next start, to exactly one login page and a cleared
 * account.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.friends.fragment.FriendTopicListFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.LoginHomeFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.AskQuestionFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionListFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;
import com.lorvidor.crazybean.frame.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends AppTestSupport {

	@Test
	public void eachTabShowsItsPageAndLoggedOutTabsThatNeedALoginShowTheReminder() throws Exception {
		MainFrameFragmentActivity main = mainWindow();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Both arrays are indexed by tab number, 0 to 4.
		Class<?>[] pages = { QuestionHomeFragment.class, MyQuestionListFragment.class, AskQuestionFragment.class,
				FriendTopicListFragment.class, MySpaceFragment.class };
		boolean[] needLogin = { false, true, true, false, true };
		// Visits every tab once, out of order, so each choice changes the current tab.
		for (int tab : new int[] { 3, 1, 2, 4, 0 }) {
			chooseTab(main, tab);
			Fragment page = currentPage(main);
			assertEquals(tab, tabs.getCurrentTab());
			if (needLogin[tab]) {
				assertTrue(page instanceof NotLoginRemindFragment);
				// The reminder names the page the tab would have shown.
				assertEquals(pages[tab].getName(), page.getArguments().getString("login_jumb_to"));
			} else {
				assertEquals(pages[tab], page.getClass());
			}
		}
	}

	@Test
	public void loggedInTheMyQuestionsAndAskTabsGoBackToThePageBeforeByArrowAndBackKey() throws Exception {
		student("tabs1", "secret123", "13800000901");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "tabs1", "secret123");
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// For tabs 1 and 2: entered from tab 3, the arrow returns to tab 3 and shows the tab bar
		// again; entered from tab 0, the back key returns to tab 0 instead of finishing the
		// activity.
		for (int tab : new int[] { 1, 2 }) {
			chooseTab(main, 3);
			chooseTab(main, tab);
			waitFor(() -> currentPage(main).getClass() == (tab == 1 ? MyQuestionListFragment.class : AskQuestionFragment.class));
			// These tabs hide the tab bar, so the arrow or back key is the way out.
			assertEquals(View.GONE, tabs.getVisibility());
			click(main, R.id.image_frame_actionbar_left);
			assertTrue(currentPage(main) instanceof FriendTopicListFragment);
			assertEquals(View.VISIBLE, tabs.getVisibility());
			assertEquals(3, tabs.getCurrentTab());

			chooseTab(main, 0);
			chooseTab(main, tab);
			main.onBackPressed();
			assertTrue(currentPage(main) instanceof QuestionHomeFragment);
			assertEquals(0, tabs.getCurrentTab());
			assertFalse(main.isFinishing());
		}
	}

	@Test
	public void aSavedLoginWhoseSessionEndedOpensOneLoginPageAndIsCleared() throws Exception {
		student("tabs2", "secret123", "13800000902");
		login(mainWindow(), "tabs2", "secret123");
		// the server ends the session; the app starts again with the saved login
		post(FileUtils.getPreference("JSESSIONID"), "/api/student/logout.json");
		// A fresh activity starts with the login still saved in preferences.
		MainFrameFragmentActivity main = mainWindow();
		waitFor(() -> currentPage(main) instanceof LoginHomeFragment);
		// Half a second of real time plus an idle lets late replies arrive, so a second login page
		// would show up in the back stack count of 1.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(currentPage(main).getArguments().getBoolean("401_jump"));
		assertEquals("", MainApplication.getLoginAccount());
	}
}
