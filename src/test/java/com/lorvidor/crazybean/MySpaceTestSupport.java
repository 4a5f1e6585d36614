package com.lorvidor.crazybean;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;

import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared by the my-space tests: a logged-in student on the my-space page, its pages and dialogs. */
public abstract class MySpaceTestSupport extends AppTestSupport {

	/**
	 * Every student created through loggedIn gets this password.
	 */
	public static final String PASSWORD = "secret123";

	/** A new student (phone may be null), logged in through the app; the window is on the my-space page. */
	public static MainFrameFragmentActivity loggedIn(String loginId, String phone) throws Exception {
		student(loginId, PASSWORD, phone);
		MainFrameFragmentActivity main = mainWindow();
		login(main, loginId, PASSWORD);
		return main;
	}

	/**
	 * The backend's record of the student, found by login id.
	 */
	public static Map<String, Object> serverStudent(String loginId) throws Exception {
		return backend().students.find(loginId);
	}

	/** Clicks a view and waits until the window shows a page of the type. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T open(MainFrameFragmentActivity main, int id, Class<T> page) throws Exception {
		click(main, id);
		return waitForPage(main, page);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T waitForPage(MainFrameFragmentActivity main, Class<T> page) throws Exception {
		waitFor(() -> page.isInstance(currentPage(main)));
		return (T) currentPage(main);
	}

	/** The alert dialog shown last. */
	public static AlertDialog dialog() {
		// Runs the main looper's pending tasks so that a dialog posted by the last click exists
		// before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void pressPositive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the button's effects have run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		// Idles first so that a toast from the last action is the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
