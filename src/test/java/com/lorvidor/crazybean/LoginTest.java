/*
 * Drives the login, registration, password recovery and QQ login flows of the main window under
 * Robolectric, against a backend that each test seeds with students through helpers inherited from
 * AppTestSupport. Each test creates its accounts, then taps and types through view ids and waits
 * for the page or toast it expects. It then checks the server's student record, MainApplication's
 * login account and the saved preferences. The QQ account comes from the frontia.qq.* system
 * properties, which qqAccount sets and the @After method clears. bindPhone and savedStudent are
 * shared steps used by several tests.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.login.dto.LoginDTO;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.login.fragment.LoginForgetPwdFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.LoginHomeFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.LoginModifyPwdFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.PersonInfoGradeFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.PersonInfoSexFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.PersonInfoValidateFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.QqBindMobilePhoneFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.QqPersonInfoGradeFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.RegisterHomeFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.PersonalInformationFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.AskQuestionFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionListFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;
import com.lorvidor.crazybean.fengdou.util.JsonUtil;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	/**
	 * System properties last for the whole JVM, so without this an account set by qqAccount would
	 * carry over into the tests that run later.
	 */
	@After
	public void signOutOfQq() {
		System.clearProperty("frontia.qq.id");
		System.clearProperty("frontia.qq.name");
		System.clearProperty("frontia.qq.token");
	}

	@Test
	public void passwordLoginSavesTheLoginAndOpensThePageAskedFor() throws Exception {
		// The student is seeded with a user name, a password and a phone; the login below types
		// the phone, not the name.
		student("xiaoming", "secret123", "13800000001");
		Map<String, Object> xiaoming = backend().students.find("xiaoming");
		// Set on the server record before logging in, so the coin count saved at login can be
		// checked: the long 25 comes back as the preference string "25".
		xiaoming.put("balanceCoin", 25L);
		MainFrameFragmentActivity main = mainWindow();
		login(main, "13800000001", "secret123");

		Fragment page = currentPage(main);
		// The page opened after login receives the LoginDTO under login_dto, and its user id must
		// be the server's id for this student.
		LoginDTO login = (LoginDTO) page.getArguments().getSerializable("login_dto");
		assertEquals(xiaoming.get("id"), login.getUserId());
		assertEquals(MainFrameFragmentActivity.class.getName(), page.getArguments().getString("login_jumb_from"));
		// The phone was typed, yet the saved account is the user name, so login resolves the phone
		// to its account.
		assertEquals("xiaoming", MainApplication.getLoginAccount());
		assertEquals(xiaoming.get("id"), MainApplication.getLoginUUID());
		// The saved password is the SHA-256 hash of what was typed, not the text itself.
		assertEquals(StringUtils.sha256("secret123"), FileUtils.getPreference("password"));
		assertEquals(xiaoming.get("inviteCode"), FileUtils.getPreference("INVITE_CODE"));
		assertEquals("13800000001", savedStudent().getMobilePhone());
		assertEquals("25", FileUtils.getPreference("coinCount"));
		// the saved cookie is the session the student is logged in to
		String session = FileUtils.getPreference("JSESSIONID");
		assertEquals(xiaoming.get("id"), post(session, "/student/myInformation.json").get("id"));
	}

	@Test
	public void theLoginPageChecksItsFieldsAndAWrongPasswordIsRefused() throws Exception {
		student("xiaohong", "secret123", "13800000002");
		MainFrameFragmentActivity main = mainWindow();
		openLoginPage(main);
		// 37 characters, one past the name limit named in the toast; with 14 more digits it
		// becomes 51, one past the password limit of 50.
		String long37 = "1234567890123456789012345678901234567";
		String[][] refused = { { "", "secret123", "用户名不能为空" }, { long37, "secret123", "用户名长度必须小于36" },
				{ "xiaohong", "", "密码不能为空" }, { "xiaohong", long37 + "12345678901234", "密码长度必须小于50" } };
		// Each row has exactly one bad field. The toast is asserted without waiting, so these
		// checks run on the page before any request is sent.
		for (String[] form : refused) {
			type(main, R.id.edit_login_name, form[0]);
			type(main, R.id.edit_login_pwd, form[1]);
			click(main, R.id.btn_login);
			assertEquals(form[2], ShadowToast.getTextOfLatestToast());
		}
		// This form passes the local checks and is refused by the server, so the page stays on
		// LoginHomeFragment and no account is saved.
		signIn(main, "xiaohong", "wrong1234");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(currentPage(main) instanceof LoginHomeFragment);
		assertEquals("", MainApplication.getLoginAccount());
	}

	@Test
	public void theQuestionCentresMyButtonAsksForALoginAndThenOpensMyQuestions() throws Exception {
		student("xiaofang", "secret123", "13800000003");
		MainFrameFragmentActivity main = mainWindow();
		// While logged out, the left action-bar image leads to a page whose btnLand button opens
		// the login page.
		click(main, R.id.image_frame_actionbar_left);
		click(main, R.id.btnLand);
		signIn(main, "xiaofang", "secret123");
		waitFor(() -> currentPage(main) instanceof MyQuestionListFragment);
		// login_jumb_from records the page where the login started, and after signing in the page
		// that was asked for opens.
		assertEquals(QuestionHomeFragment.class.getName(), currentPage(main).getArguments().getString("login_jumb_from"));
		assertEquals("xiaofang", MainApplication.getLoginAccount());
	}

	@Test
	public void aCallAnswered401ClearsTheLoginAndAfterLoggingInAgainTheQuestionCentreShows() throws Exception {
		student("xiaojun", "secret123", "13800000004");
		MainFrameFragmentActivity main = mainWindow();
		login(main, "xiaojun", "secret123");
		// the server ends the session
		post(FileUtils.getPreference("JSESSIONID"), "/api/student/logout.json");

		// With the session ended, the next server call is refused with 401; here that call is the
		// grade change on the personal information page.
		click(main, R.id.myspace_home_personal_info);
		waitFor(() -> currentPage(main) instanceof PersonalInformationFragment);
		click(main, R.id.relative_personal_info_grade);
		// Choosing item 5 of the grade list sends the update under the ended session.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		waitFor(() -> currentPage(main) instanceof LoginHomeFragment);
		assertEquals("你的账号已在别处登录，请重新登录", ShadowToast.getTextOfLatestToast());
		// 401_jump marks a login page opened by the 401 handling rather than by the user.
		assertTrue(currentPage(main).getArguments().getBoolean("401_jump"));
		assertEquals("", MainApplication.getLoginAccount());

		signIn(main, "xiaojun", "secret123");
		// After a login that followed a 401, the question centre opens, not the personal
		// information page where the user was.
		waitFor(() -> currentPage(main) instanceof QuestionHomeFragment);
		assertEquals("xiaojun", MainApplication.getLoginAccount());
	}

	@Test
	public void registrationCreatesTheStudentLogsInAndOpensThePageAskedFor() throws Exception {
		student("inviter", "secret123", "13800000005");
		// The inviter's code is typed into the invite dialog later, and the new student must
		// record it as used.
		String inviteCode = (String) backend().students.find("inviter").get("inviteCode");
		MainFrameFragmentActivity main = mainWindow();
		chooseTab(main, 2);
		click(main, R.id.btnLand);
		click(main, R.id.btn_register);
		type(main, R.id.edit_register_name, "xiao_gang");
		type(main, R.id.edit_register_phone_num, "13900000001");
		type(main, R.id.edit_register_pwd, "goodpass1");
		click(main, R.id.btn_register);
		waitFor(() -> currentPage(main) instanceof PersonInfoValidateFragment);
		// The validation page shows the phone the code was sent to.
		assertEquals("短信激活码已发送至：13900000001", text(main, R.id.txtInfo));

		// a new code on request; the button waits out its countdown
		String first = backend().students.verificationCode("13900000001");
		// The first code is read before the resend, so the test can show that the resend replaced
		// it.
		click(main, R.id.btnReSend);
		waitFor(() -> "验证码已发送，请注意接收短信".equals(ShadowToast.getTextOfLatestToast()));
		Button resend = (Button) main.findViewById(R.id.btnReSend);
		assertFalse(resend.isEnabled());
		// After 55 s of main-looper time the button is still disabled, and 10 s more enable it, so
		// the countdown ends between 55 and 65 s after the resend.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		assertFalse(resend.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(resend.isEnabled());
		String code = backend().students.verificationCode("13900000001");
		// The backend now holds a different code, and only that new code is typed below.
		assertNotEquals(first, code);

		type(main, R.id.txtCard, code);
		click(main, R.id.btnOK);
		waitFor(() -> currentPage(main) instanceof PersonInfoSexFragment);
		click(main, R.id.btnGirl);
		// Asserted without waiting, so choosing a sex moves to the grade page without a server
		// round trip.
		assertTrue(currentPage(main) instanceof PersonInfoGradeFragment);
		click(main, R.id.btnChuEr);
		// txtInput opens a dialog whose view is an EditText for the invite code.
		click(main, R.id.txtInput);
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(invite).getView()).setText(inviteCode);
		invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work, so the dialog's result is in place before btnOK is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.btnOK);
		waitFor(() -> currentPage(main) instanceof AskQuestionFragment);

		Map<String, Object> student = backend().students.find("xiao_gang");
		assertEquals("female", student.get("sex"));
		// Choosing btnChuEr is stored on the server as gradeId "6".
		assertEquals("6", student.get("gradeId"));
		assertEquals(inviteCode, student.get("inviteCodeUsed"));
		// The code used is the inviter's, and the new student is given a code of its own.
		assertNotEquals(inviteCode, student.get("inviteCode"));
		assertEquals("xiao_gang", MainApplication.getLoginAccount());
		assertEquals("6", savedStudent().getGradeId());
	}

	@Test
	public void registrationChecksTheFormTheNameAndTheCode() throws Exception {
		student("taken_name", "secret123", "13800000006");
		MainFrameFragmentActivity main = mainWindow();
		openLoginPage(main);
		click(main, R.id.btn_register);
		// Each row breaks one rule: an empty name, a name starting with an underscore, "short12"
		// with 7 characters (under 8), and "1390000000" with 10 digits instead of 11.
		String[][] refused = { { "", "goodpass1", "13900000002", "用户名不能为空" },
				{ "_xiaoli", "goodpass1", "13900000002", "只允许英文、数字、下划线，下划线不能开头或结尾" },
				{ "xiaoli", "short12", "13900000002", "密码长度必须在8到16位之间" },
				{ "xiaoli", "goodpass1", "1390000000", "手机号必须为11位" } };
		for (String[] form : refused) {
			type(main, R.id.edit_register_name, form[0]);
			type(main, R.id.edit_register_pwd, form[1]);
			type(main, R.id.edit_register_phone_num, form[2]);
			click(main, R.id.btn_register);
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}

		// show and hide the password
		EditText password = (EditText) main.findViewById(R.id.edit_register_pwd);
		click(main, R.id.btn_show_pwd);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		assertEquals(main.getString(R.string.hide_pwd), text(main, R.id.btn_show_pwd));
		click(main, R.id.btn_show_pwd);
		// 129 is TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (128), so a second press
		// restores the masked input.
		assertEquals(129, password.getInputType());
		assertEquals(main.getString(R.string.show_pwd), text(main, R.id.btn_show_pwd));

		// The password field still holds goodpass1 from the last refused row, so only the name is
		// wrong now.
		type(main, R.id.edit_register_name, "taken_name");
		type(main, R.id.edit_register_phone_num, "13900000002");
		click(main, R.id.btn_register);
		waitFor(() -> "用户名重复".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(currentPage(main) instanceof RegisterHomeFragment);

		// Only the name changes; the phone and password typed above are kept.
		type(main, R.id.edit_register_name, "xiaoli");
		click(main, R.id.btn_register);
		waitFor(() -> currentPage(main) instanceof PersonInfoValidateFragment);
		// Putting "1" in front makes a longer string that cannot equal the code sent, whatever its
		// digits.
		type(main, R.id.txtCard, "1" + backend().students.verificationCode("13900000002"));
		click(main, R.id.btnOK);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(currentPage(main) instanceof PersonInfoValidateFragment);
		// A wrong code leaves the name without any student record on the server.
		assertNull(backend().students.find("xiaoli"));
	}

	@Test
	public void passwordRecoverySetsANewPasswordThatLogsIn() throws Exception {
		student("lili", "oldpass123", "13700000001");
		MainFrameFragmentActivity main = mainWindow();
		openLoginPage(main);
		click(main, R.id.txt_login_forget_pwd);
		type(main, R.id.edit_phone_number, "13700000001");
		click(main, R.id.btn_phone_number);
		// The code is read straight from the backend once it exists, instead of from a text
		// message.
		waitFor(() -> backend().students.verificationCode("13700000001") != null);
		type(main, R.id.edit_verify_code, backend().students.verificationCode("13700000001"));
		click(main, R.id.btn_next);
		waitFor(() -> currentPage(main) instanceof LoginModifyPwdFragment);
		type(main, R.id.edit_new_pwd, "newpass456");
		type(main, R.id.edit_again_new_pwd, "newpass456");
		click(main, R.id.btn_confirm);
		waitFor(() -> currentPage(main) instanceof LoginHomeFragment);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

		signIn(main, "lili", "newpass456");
		// The new password logs in, and this login from the login page lands on MySpaceFragment.
		waitFor(() -> currentPage(main) instanceof MySpaceFragment);
	}

	@Test
	public void passwordRecoveryRefusesAnUnknownPhoneAWrongCodeAndABadNewPassword() throws Exception {
		student("lanlan", "oldpass123", "13700000002");
		MainFrameFragmentActivity main = mainWindow();
		openLoginPage(main);
		click(main, R.id.txt_login_forget_pwd);
		// No student has this phone.
		type(main, R.id.edit_phone_number, "13700000009");
		click(main, R.id.btn_phone_number);
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		type(main, R.id.edit_phone_number, "13700000002");
		click(main, R.id.btn_phone_number);
		waitFor(() -> backend().students.verificationCode("13700000002") != null);
		// The same leading "1" makes the code wrong, whatever it is.
		type(main, R.id.edit_verify_code, "1" + backend().students.verificationCode("13700000002"));
		click(main, R.id.btn_next);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(currentPage(main) instanceof LoginForgetPwdFragment);

		type(main, R.id.edit_verify_code, backend().students.verificationCode("13700000002"));
		click(main, R.id.btn_next);
		waitFor(() -> currentPage(main) instanceof LoginModifyPwdFragment);
		// "short12" has 7 characters, under 8; the second row is long enough but the two passwords
		// differ.
		String[][] refused = { { "short12", "short12", "密码长度应在8到16位之间" },
				{ "newpass456", "newpass789", "密码和确认密码不一致" } };
		for (String[] form : refused) {
			type(main, R.id.edit_new_pwd, form[0]);
			type(main, R.id.edit_again_new_pwd, form[1]);
			click(main, R.id.btn_confirm);
			assertEquals(form[2], ShadowToast.getTextOfLatestToast());
		}
		// The backend record holds the plain password, and it is unchanged after both refused
		// forms.
		assertEquals("oldpass123", backend().students.find("lanlan").get("password"));
	}

	@Test
	public void aFirstQqLoginBindsAPhoneCompletesTheProfileAndOpensThePageAskedFor() throws Exception {
		qqAccount("QQOPENID1", "小企鹅", "qq-token-1");
		MainFrameFragmentActivity main = mainWindow();
		chooseTab(main, 1);
		click(main, R.id.btnLand);
		click(main, R.id.btn_qq_login);
		// A QQ account the backend does not know is sent to bind a phone first.
		waitFor(() -> currentPage(main) instanceof QqBindMobilePhoneFragment);
		bindPhone(main, "13600000001");
		waitFor(() -> currentPage(main) instanceof QqPersonInfoGradeFragment);
		// btnGaoYi is stored as gradeId "8", as the assertion below checks.
		click(main, R.id.btnGaoYi);
		click(main, R.id.btnOK);
		waitFor(() -> currentPage(main) instanceof MyQuestionListFragment);

		// The QQ id becomes the student's login id and is looked up like a user name.
		Map<String, Object> student = backend().students.find("QQOPENID1");
		assertEquals("小企鹅", student.get("nameNick"));
		assertEquals("13600000001", student.get("mobilePhone"));
		assertEquals("8", student.get("gradeId"));
		assertEquals("QQOPENID1", MainApplication.getLoginAccount());
		// For a QQ login the saved password is the SHA-256 hash of the QQ token.
		assertEquals(StringUtils.sha256("qq-token-1"), FileUtils.getPreference("password"));
		assertEquals("小企鹅", savedStudent().getNameNick());
	}

	@Test
	public void aQqAccountTheLookupDoesNotFindStaysOnTheBindPage() throws Exception {
		qqAccount("QQOPENID3", "小企鹅", "qq-token-3");
		MainFrameFragmentActivity main = mainWindow();
		openLoginPage(main);
		click(main, R.id.btn_qq_login);
		// the account's name changes before the bind page looks the user up
		System.setProperty("frontia.qq.name", "改名企鹅");
		waitFor(() -> currentPage(main) instanceof QqBindMobilePhoneFragment);
		// Clears the toasts shown so far, so only a toast raised by the bind can satisfy the wait
		// below.
		ShadowToast.reset();
		bindPhone(main, "13600000003");
		waitFor(() -> "未找到登录用户".equals(ShadowToast.getTextOfLatestToast()) && currentPage(main) instanceof QqBindMobilePhoneFragment);
		assertNull(backend().students.find("QQOPENID3"));
	}

	@Test
	public void aKnownQqAccountLogsInStraightAway() throws Exception {
		// the account signed up on another phone
		post(null, "/api/student/loginFromQQ.json", "loginId", "QQOPENID2", "nameNick", "老企鹅", "sex", "male",
				"gradeId", "3");
		// The same id and name as the account registered above, so the lookup finds it and no bind
		// page appears.
		qqAccount("QQOPENID2", "老企鹅", "qq-token-2");
		MainFrameFragmentActivity main = mainWindow();
		openLoginPage(main);
		click(main, R.id.btn_qq_login);
		waitFor(() -> currentPage(main) instanceof MySpaceFragment);
		assertEquals("QQOPENID2", MainApplication.getLoginAccount());
		assertEquals(StringUtils.sha256("qq-token-2"), FileUtils.getPreference("password"));
		// Grade "3" comes from the earlier registration, not from anything chosen on this device.
		assertEquals("3", savedStudent().getGradeId());
	}

	/** The studentDTO preference (MainApplication keeps the first one it read for the sandbox). */
	private static StudentDTO savedStudent() throws Exception {
		// Parses the JSON saved under studentDTO, so the assertions see what was written to
		// preferences.
		return JsonUtil.json2Object(new JSONObject(FileUtils.getPreference("studentDTO")), StudentDTO.class);
	}

	/** On the bind page: the phone typed, a code asked for, the code sent to it typed and 完成 pressed. */
	private static void bindPhone(Activity main, String phone) throws Exception {
		type(main, R.id.edit_bind_mobilephone, phone);
		click(main, R.id.btn_bind_mobilephone);
		// The code request completes later, so the test waits until the backend holds a code for
		// this phone before typing it.
		waitFor(() -> backend().students.verificationCode(phone) != null);
		type(main, R.id.edit_bind_verifycode, backend().students.verificationCode(phone));
		click(main, R.id.btn_bind_complete);
	}

	/** The QQ account the Frontia stand-in signs in. */
	private static void qqAccount(String id, String name, String token) {
		System.setProperty("frontia.qq.id", id);
		System.setProperty("frontia.qq.name", name);
		System.setProperty("frontia.qq.token", token);
	}
}
