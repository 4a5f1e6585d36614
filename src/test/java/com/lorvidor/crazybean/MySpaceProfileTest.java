/*
 * Drives the personal-information page of a logged-in student through Robolectric and checks each
 * edit twice: once on the screen and once in the in-memory backend's student record. Most tests
 * start from profile, which logs in through the shared support class and opens the page; the
 * password tests open the change-password page from my space instead. Edits go through the page's
 * own dialogs and buttons. Each test then waits for the page text to change before reading the
 * server map, because the round trip completes on the main looper. Local preferences such as
 * studentDTO, avatarImg and password are read back to check what the app stored.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.myspace.dto.CityDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.ProvinceDTO;
import com.lorvidor.crazybean.fengdou.myspace.fragment.BindMobilePhoneFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.ChangePasswordFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.PersonalImageCropperFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.PersonalInformationFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;
import com.lorvidor.crazybean.fengdou.util.StringUtils;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySpaceProfileTest extends MySpaceTestSupport {

	/**
	 * Creates the student with the given phone, logs in, and clicks the my-space entry for the
	 * personal page; returns once PersonalInformationFragment is current.
	 */
	private static MainFrameFragmentActivity profile(String loginId, String phone) throws Exception {
		MainFrameFragmentActivity main = loggedIn(loginId, phone);
		open(main, R.id.myspace_home_personal_info, PersonalInformationFragment.class);
		return main;
	}

	@Test
	public void profileEditsReachTheServerAndComeBack() throws Exception {
		student("inviter1", PASSWORD, "13811110000");
		MainFrameFragmentActivity main = profile("profile1", "13811110001");
		// Fetched once before the edits, and every later assertion reads this same map, so they
		// pass only if the backend updates the record in place.
		Map<String, Object> me = serverStudent("profile1");
		assertEquals("profile1", text(main, R.id.text_personal_info_name));
		assertEquals("男", text(main, R.id.text_personal_info_sex));
		assertEquals("13811110001", text(main, R.id.text_personal_info_binding));
		// A new student shows the login id as nickname, 男 as sex and 未设置 for the city.
		assertEquals("未设置", text(main, R.id.text_personal_info_city));

		click(main, R.id.relative_personal_info_name);
		AlertDialog name = dialog();
		((EditText) name.findViewById(R.id.edit_personal_info_dialog_name)).setText("小明同学");
		pressPositive(name);
		// The page shows the new nickname only after the server's answer, so waiting on the text
		// keeps the server assertion after it from running early.
		waitFor(() -> "小明同学".equals(text(main, R.id.text_personal_info_name)));
		assertEquals("小明同学", me.get("nameNick"));

		click(main, R.id.relative_personal_info_sex);
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> "女".equals(text(main, R.id.text_personal_info_sex)));
		assertEquals("female", me.get("sex"));

		click(main, R.id.relative_personal_info_grade);
		// Index 5 in the grade list is 初二, which the server stores as gradeId "6", so list
		// position and id differ by one here.
		shadowOf(dialog()).clickOnItem(5);
		waitFor(() -> "初二".equals(text(main, R.id.text_personal_info_grade)));
		assertEquals("6", me.get("gradeId"));

		// The area dialog's spinners come from area data the app loads; waiting for this flag
		// keeps the province list from being empty when the dialog opens.
		waitFor(() -> "true".equals(FileUtils.getPreference("_AREA_DATA_FINISHED_")));
		click(main, R.id.relative_personal_info_area);
		AlertDialog area = dialog();
		Spinner provinces = (Spinner) area.findViewById(R.id.person_sel_province);
		Spinner cities = (Spinner) area.findViewById(R.id.person_sel_city);
		int guangdong = 0;
		// Scans positions until the province text matches; the index found is then passed to
		// setSelection.
		while (!"广东省".equals(((ProvinceDTO) provinces.getItemAtPosition(guangdong)).getText())) {
			guangdong++;
		}
		provinces.setSelection(guangdong);
		// Choosing a province refills the city spinner, so the test waits until it holds the four
		// cities the test data has for that province before searching it.
		waitFor(() -> cities.getCount() == 4);
		int shenzhen = 0;
		while (!"深圳市".equals(((CityDTO) cities.getItemAtPosition(shenzhen)).getText())) {
			shenzhen++;
		}
		cities.setSelection(shenzhen);
		pressPositive(area);
		waitFor(() -> "深圳市".equals(text(main, R.id.text_personal_info_city)));
		// The province label is filled by the same answer as the city, so it needs no wait of its
		// own.
		assertEquals("广东省", text(main, R.id.text_personal_info_province));
		assertEquals("440000", me.get("provinceId"));

		// 本地保存的是服务端的应答
		assertTrue(FileUtils.getPreference("studentDTO").contains("小明同学"));
		assertTrue(FileUtils.getPreference("studentDTO").contains("440000"));

		click(main, R.id.relative_personal_info_invite_code_used);
		AlertDialog invite = dialog();
		((EditText) invite.findViewById(R.id.edit_personal_info_dialog_invite_code_used)).setText("FDnone");
		pressPositive(invite);
		// An unknown code is refused with a toast and leaves inviteCodeUsed unset on the server.
		waitFor(() -> "邀请码不存在".equals(toast()));
		assertNull(me.get("inviteCodeUsed"));
		click(main, R.id.relative_personal_info_invite_code_used);
		invite = dialog();
		// The inviter created at the start provides a real code, read from its server record.
		String code = (String) serverStudent("inviter1").get("inviteCode");
		((EditText) invite.findViewById(R.id.edit_personal_info_dialog_invite_code_used)).setText(code);
		pressPositive(invite);
		// Once the server accepts the code, the invite-code row stops being visible, which is what
		// this wait watches for.
		waitFor(() -> main.findViewById(R.id.relative_personal_info_invite_code_used).getVisibility() != View.VISIBLE);
		assertEquals(code, me.get("inviteCodeUsed"));
	}

	@Test
	public void nicknameEmptyOrOverFiftyIsRefusedByThePage() throws Exception {
		MainFrameFragmentActivity main = profile("profile2", "13811110002");
		// Tests the two ends of the allowed range: an empty string, and 51 characters when 50 is
		// the most the page accepts.
		for (String bad : new String[] { "", "一".repeat(51) }) {
			click(main, R.id.relative_personal_info_name);
			AlertDialog name = dialog();
			((EditText) name.findViewById(R.id.edit_personal_info_dialog_name)).setText(bad);
			pressPositive(name);
			// The page refuses these values before any request, so the toast is up as soon as the
			// looper is idle.
			assertEquals(bad.isEmpty() ? "昵称不能为空" : "昵称长度不能大于50", toast());
		}
		// Neither refused value reached the server, so the nickname is still the login id.
		assertEquals("profile2", serverStudent("profile2").get("nameNick"));
	}

	@Test
	public void aCancelledAvatarPhotoChangesNothingAnAlbumOneIsCroppedAndUploaded() throws Exception {
		// a student who never set the sex
		student("avatar1", PASSWORD, "13811110003");
		// Removing sex from the record checks that the page still opens for a student who never
		// set it.
		serverStudent("avatar1").remove("sex");
		MainFrameFragmentActivity main = profile("avatar1", "13811110003");
		// Choice 1 of the head-photo menu is answered with RESULT_CANCELED and no data, and the
		// profile page must stay current instead of moving on to the cropper.
		shadowOf(main).receiveResult(choosePhoto(main, R.id.relative_personal_info_head, 1), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(currentPage(main) instanceof PersonalInformationFragment);

		// A 300 by 200 PNG in the cache dir is the picture the album hands back through a file
		// Uri.
		File file = png(new File(main.getCacheDir(), "album.png"), 300, 200);
		Intent album = choosePhoto(main, R.id.relative_personal_info_head, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitForPage(main, PersonalImageCropperFragment.class);
		// Turning the image once before confirming makes the upload go through a rotated crop.
		click(main, R.id.img_cropper_turn_right);
		click(main, R.id.img_cropper_ok);

		// avatarImg stays empty until the upload finishes. Its value is the file id the backend
		// assigned, which is then checked against the record, the file store and the cached
		// studentDTO.
		waitFor(() -> !FileUtils.getPreference("avatarImg").isEmpty());
		String fileId = FileUtils.getPreference("avatarImg");
		assertEquals(fileId, serverStudent("avatar1").get("thumbnailImagesId"));
		assertNotNull(backend().files.get(fileId));
		assertTrue(FileUtils.getPreference("studentDTO").contains(fileId));
		ImageView head = (ImageView) main.findViewById(R.id.image_personal_info_head);
		assertTrue(head.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void phoneIsBoundWithTheCodeSentToIt() throws Exception {
		// A null phone gives a student with nothing bound, shown as an empty binding text.
		MainFrameFragmentActivity main = profile("bind1", null);
		assertEquals("", text(main, R.id.text_personal_info_binding));
		open(main, R.id.relative_personal_info_binding, BindMobilePhoneFragment.class);
		type(main, R.id.edit_bind_mobilephone, "13811110004");
		click(main, R.id.btn_bind_mobilephone);
		// Waits until the backend has recorded a code for the number, which means the send request
		// arrived.
		waitFor(() -> backend().students.verificationCode("13811110004") != null);
		// Advances the main looper one second so the countdown is running; the button is then
		// disabled and shows the wait message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView button = (TextView) main.findViewById(R.id.btn_bind_mobilephone);
		assertFalse(button.isEnabled());
		assertEquals("请在60秒后再次获取验证码", button.getText().toString());

		String code = backend().students.verificationCode("13811110004");
		// Chooses a code sure to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(main, R.id.edit_bind_verifycode, code.equals("000000") ? "111111" : "000000");
		click(main, R.id.btn_bind_complete);
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code keeps the user on the bind page.
		assertTrue(currentPage(main) instanceof BindMobilePhoneFragment);

		type(main, R.id.edit_bind_verifycode, code);
		click(main, R.id.btn_bind_complete);
		// With the right code the app returns to the profile page, and both the page and the
		// server record show the new number.
		waitForPage(main, PersonalInformationFragment.class);
		assertEquals("13811110004", text(main, R.id.text_personal_info_binding));
		assertEquals("13811110004", serverStudent("bind1").get("mobilePhone"));
	}

	@Test
	public void logoutClearsTheLoginAndShowsTheQuestionCentre() throws Exception {
		MainFrameFragmentActivity main = profile("logout1", "13811110005");
		// The exit button asks for confirmation first; the positive button logs out and switches
		// to the question home page.
		click(main, R.id.btn_personal_info_exit);
		pressPositive(dialog());
		waitForPage(main, QuestionHomeFragment.class);
		assertEquals("", MainApplication.getLoginAccount());
		assertEquals("", FileUtils.getPreference("studentDTO"));
	}

	@Test
	public void changedPasswordReachesTheServer() throws Exception {
		// Starts from my space directly, not from the personal page.
		MainFrameFragmentActivity main = loggedIn("password1", "13811110006");
		open(main, R.id.myspace_home_change_password, ChangePasswordFragment.class);
		type(main, R.id.edit_old_password, PASSWORD);
		type(main, R.id.edit_new_password, "newsecret1");
		type(main, R.id.edit_ok_password, "newsecret1");
		click(main, R.id.btn_ok);
		waitForPage(main, MySpaceFragment.class);
		// The server record holds the new password as typed, while the local preference holds its
		// SHA-256 from StringUtils.
		assertEquals("newsecret1", serverStudent("password1").get("password"));
		assertEquals(StringUtils.sha256("newsecret1"), FileUtils.getPreference("password"));
	}

	@Test
	public void passwordChangeRules() throws Exception {
		MainFrameFragmentActivity main = loggedIn("password2", "13811110007");
		open(main, R.id.myspace_home_change_password, ChangePasswordFragment.class);
		// Each row is old password, new password, confirmation and expected toast. "short" has 5
		// characters, below the 8 to 16 range. The second row's confirmation differs from the new
		// password. The third row gives a wrong old password with a valid new one.
		String[][] cases = {
				{ PASSWORD, "short", "short", "新密码长度必须8到16位之间！" },
				{ PASSWORD, "newsecret1", "newsecret2", "确认密码和新密码不一致！" },
				{ "wrongpass", "newsecret1", "newsecret1", "原密码错误" } };
		for (String[] c : cases) {
			type(main, R.id.edit_old_password, c[0]);
			type(main, R.id.edit_new_password, c[1]);
			type(main, R.id.edit_ok_password, c[2]);
			click(main, R.id.btn_ok);
			// Waiting on each row's toast works whether the message comes from the page at once or
			// after a request.
			waitFor(() -> c[3].equals(toast()));
		}
		// After all three refusals the page is still open and the server password is unchanged.
		assertTrue(currentPage(main) instanceof ChangePasswordFragment);
		assertEquals(PASSWORD, serverStudent("password2").get("password"));
	}
}
