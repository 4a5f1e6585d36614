package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.frame.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	@Test
	public void passwordLoginFromTheReminderOpensThePageAskedFor() throws Exception {
		student("xiaoming", "secret123", "13800000001");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "13800000001", "secret123");
		assertEquals("xiaoming", MainApplication.getLoginAccount());
		assertEquals("xiaoming", MainApplication.getStudentInfo().getLoginId());
		assertEquals("0", FileUtils.getPreference("coinCount"));
	}
}
