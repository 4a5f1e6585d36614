/*
 * Drives the app from its launcher entry through the splash screen. The first launch lands on the
 * five-page welcome pager, whose go button shows only on its last page and opens the main window
 * on the question home page. A second launch in the same test goes from the splash straight to the
 * main window. launch() builds the splash activity, takes the one activity it starts, and checks
 * that no second one follows.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.frame.WelcomeFirstActivity;
import com.lorvidor.crazybean.fengdou.frame.WelcomeLoadingActivity;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	private static Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The package's launcher intent must name the splash screen, so the test starts where a
		// user's tap would.
		assertEquals(WelcomeLoadingActivity.class.getName(), launcher.getComponent().getClassName());
		// Home and back on the splash: still one next screen
		Robolectric.buildActivity(WelcomeLoadingActivity.class, launcher).setup().pause().stop().restart().resume();
		Activity next = nextStartedActivity();
		// The one-second sleep gives a late second start from the restarted splash time to appear
		// before the start queue is checked empty.
		Thread.sleep(1000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		return next;
	}

	@Test
	public void firstLaunchShowsWelcomePagesThenTheMainWindowAndLaterLaunchesGoStraightThere() throws Exception {
		Activity welcome = launch();
		assertTrue(welcome instanceof WelcomeFirstActivity);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
		View go = welcome.findViewById(R.id.buttonGo);
		assertEquals(5, pager.getAdapter().getCount());
		// Pages 0 to 3 of the five keep the go button hidden, and only page 4 shows it.
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			assertEquals(View.GONE, go.getVisibility());
		}
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();

		Activity main = nextStartedActivity();
		assertTrue(main instanceof MainFrameFragmentActivity);
		assertTrue(currentPage(main) instanceof QuestionHomeFragment);

		// The second launch skips the welcome pages, so once they are passed they are not shown
		// again.
		assertTrue(launch() instanceof MainFrameFragmentActivity);
	}
}
