/*
 * Exercises the pages reached from the My Space home of a logged-in student: invite sharing,
 * message settings, the version check and install, feedback, the guide and feature pictures. It
 * also covers the two area content providers. Most tests log in through loggedIn from
 * MySpaceTestSupport, open a page by its home row id and assert on views, dialogs, toasts or the
 * intents started. The area tests wait for the area data that is cached at start-up, or insert
 * their own rows through a ContentResolver.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.crazybean.backend.MySpaceRoutes;
import com.lorvidor.crazybean.config.Config;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.frame.WelcomeGuideFragment;
import com.lorvidor.crazybean.fengdou.myspace.dto.CityDTO;
import com.lorvidor.crazybean.fengdou.myspace.fragment.AboutFeedbackFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.AboutFengdouFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.ImgForViewPager;
import com.lorvidor.crazybean.fengdou.myspace.preference.SetUpActivity;
import com.lorvidor.crazybean.fengdou.provider.area.AreaProviderUtil;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MySpacePagesTest extends MySpaceTestSupport {

	@Test
	public void inviteSendsTheCodeToTheAppChosenOrSaysItIsMissing() throws Exception {
		MainFrameFragmentActivity main = loggedIn("invite1", "13833330001");
		String code = (String) serverStudent("invite1").get("inviteCode");
		// Registers one app that answers a plain-text ACTION_SEND, so the share code finds a
		// target for the first layout only.
		ResolveInfo wechat = new ResolveInfo();
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), wechat);

		click(main, R.id.myspace_home_invite_friends);
		AlertDialog invite = dialog();
		// The dialog title shows the student's own invite code.
		assertTrue(shadowOf(invite).getTitle().toString().contains(code));
		invite.findViewById(R.id.layout_weixinhaoyou).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The app starts a chooser that wraps the share intent; the inner intent targets the
		// registered package and carries the code.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));

		// No app is registered for this layout, so a toast appears and no activity starts.
		invite.findViewById(R.id.layout_sinaweibo).performClick();
		assertEquals("您还没有此应用,请下载", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void messageSettingStaysChangedWhenReopened() throws Exception {
		MainFrameFragmentActivity main = loggedIn("setup1", "13833330002");
		click(main, R.id.myspace_home_set_up);
		SetUpActivity setUp = (SetUpActivity) nextStartedActivity();
		CheckBoxPreference sound = (CheckBoxPreference) setUp.findPreference("notify_sound");
		assertTrue(sound.isChecked());
		// Finds the preference's row by identity in the list adapter; the loop relies on the
		// preference being listed.
		int row = 0;
		while (setUp.getListView().getAdapter().getItem(row) != sound) {
			row++;
		}
		// Clicking the row toggles the preference, here from checked to unchecked.
		setUp.getListView().performItemClick(null, row, 0);
		assertFalse(sound.isChecked());

		// A new activity reads the stored values, so the change has been persisted; the setting
		// that was not touched keeps its default.
		SetUpActivity again = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		assertFalse(((CheckBoxPreference) again.findPreference("notify_sound")).isChecked());
		assertTrue(((CheckBoxPreference) again.findPreference("notify_topic_replied")).isChecked());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("notify_sound", true));
	}

	@Test
	public void aboutOffersOnlyANewerVersionAndInstallsIt() throws Exception {
		MainFrameFragmentActivity main = loggedIn("about1", "13833330003");
		open(main, R.id.myspace_home_about, AboutFengdouFragment.class);
		assertEquals("1.0", ((TextView) main.findViewById(R.id.textVersion)).getText().toString());

		click(main, R.id.btnCheckVersion);
		// With no newer version published, the check ends with no update dialog titled 软件更新.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "软件更新".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));

		byte[] apk = "a newer apk".getBytes("UTF-8");
		// Publishes version 2, named "2.0", with these bytes, so the next check finds a version
		// newer than the installed "1.0".
		MySpaceRoutes.publishVersion(backend(), 2, "2.0", apk);
		click(main, R.id.btnCheckVersion);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "软件更新".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("发现新版本：2.0"));
		// Accepting downloads the file to Config.updateFilePath + Config.apkName and starts the
		// installer on it.
		pressPositive(ask);

		Intent install = nextStartedIntent();
		File target = new File(Config.updateFilePath + Config.apkName);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file holds exactly the published bytes.
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void feedbackSubmitShowsItsToast() throws Exception {
		MainFrameFragmentActivity main = loggedIn("feedback1", "13833330004");
		AboutFeedbackFragment feedback = open(main, R.id.myspace_home_feedback, AboutFeedbackFragment.class);
		feedback.getActionBarRightImage().performClick();
		// Submitting feedback only shows its toast.
		assertEquals("提交", toast());
	}

	@Test
	public void guideShowsTheHelpPageAndFeaturePicturesPage() throws Exception {
		MainFrameFragmentActivity main = loggedIn("guide1", "13833330005");
		open(main, R.id.myspace_home_guide, WelcomeGuideFragment.class);
		WebView web = (WebView) main.findViewById(R.id.webView);
		// The guide page loads FengdouAjaxUrl.HTML_WEB_GUIDE into its WebView.
		assertEquals(FengdouAjaxUrl.HTML_WEB_GUIDE, shadowOf(web).getLastLoadedUrl());

		main.onBackPressed();
		open(main, R.id.myspace_home_feature, ImgForViewPager.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		assertEquals(5, dots.getChildCount());
		int start = pager.getCurrentItem();
		// Five dots, and the pager starts on a multiple of 5, so page index mod 5 is the dot to
		// light: start maps to dot 0.
		assertEquals(0, start % 5);
		pager.setCurrentItem(start + 1);
		assertEquals(R.drawable.page_indicator_focused, drawableOf(dots, 1));
		assertEquals(R.drawable.page_indicator_unfocused, drawableOf(dots, 0));
		pager.setCurrentItem(start - 1);
		// Going one page back from the start lights dot 4: if start were 500, then 499 % 5 = 4.
		assertEquals(R.drawable.page_indicator_focused, drawableOf(dots, 4));
	}

	private static int drawableOf(ViewGroup dots, int i) {
		// Returns the resource id the dot's drawable was created from, so the focused and
		// unfocused images can be told apart.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void areaProviderLooksUpWhatTheProfileShows() throws Exception {
		// The area lookups need the cache filled at start-up, so the test waits for the finished
		// flag first.
		waitFor(() -> "true".equals(FileUtils.getPreference("_AREA_DATA_FINISHED_")));
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		assertEquals("广东省", AreaProviderUtil.findProvinceById(resolver, "440000").getText());
		assertEquals("440000", AreaProviderUtil.findProvinceByName(resolver, "广东省").getValue());
		List<CityDTO> cities = AreaProviderUtil.queryCitiesOfProvince(resolver, "440000");
		// Four entries: the first has an empty value, and the other three belong to the province
		// and can be found again by id.
		assertEquals(4, cities.size());
		assertEquals("", cities.get(0).getValue());
		for (CityDTO city : cities.subList(1, 4)) {
			assertEquals("440000", city.getProvinceId());
			assertEquals(city.getText(), AreaProviderUtil.findCityById(resolver, city.getValue()).getText());
		}
		String shenzhen = AreaProviderUtil.findCityByNameOfProvince(resolver, "440000", "深圳市").getValue();
		assertEquals("深圳市", AreaProviderUtil.findCityById(resolver, shenzhen).getText());
		// An unknown id gives an object with null text rather than a null result.
		assertNull(AreaProviderUtil.findProvinceById(resolver, "999999").getText());
	}

	@Test
	public void demoProviderInsertsAndQueriesAreas() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String base = "content://com.loveplusplus.loader.demo.provider.DemoProvider/";
		// insert returns the table's URI with the new row's id appended.
		assertEquals(Uri.parse(base + "province/1"), resolver.insert(Uri.parse(base + "province"),
				values("_id", "1", "province_code", "440000", "province_name", "广东省")));
		resolver.insert(Uri.parse(base + "city"), values("_id", "1", "city_code", "440300", "city_name", "深圳市",
				"province_code", "440000"));
		resolver.insert(Uri.parse(base + "city"), values("_id", "2", "city_code", "320100", "city_name", "南京市",
				"province_code", "320000"));
		assertEquals(Uri.parse(base + "county/1"), resolver.insert(Uri.parse(base + "county"),
				values("_id", "1", "county_code", "440305", "county_name", "南山区", "city_code", "440300")));

		// Only the city row whose province_code is 440000 matches; the other city row belongs to
		// 320000.
		Cursor city = resolver.query(Uri.parse(base + "city"), null, "province_code=?", new String[] { "440000" }, null);
		assertEquals(1, city.getCount());
		city.moveToFirst();
		assertEquals("深圳市", city.getString(city.getColumnIndex("city_name")));
		city.close();
		Cursor county = resolver.query(Uri.parse(base + "county"), null, "city_code=?", new String[] { "440300" }, null);
		county.moveToFirst();
		assertEquals("南山区", county.getString(county.getColumnIndex("county_name")));
		county.close();
		Cursor province = resolver.query(Uri.parse(base + "province"), null, null, null, null);
		province.moveToFirst();
		// Reads the province name by column position, 2, rather than by name.
		assertEquals("广东省", province.getString(2));
		province.close();
	}

	/**
	 * Builds ContentValues from alternating keys and values; an odd count reads past the end of
	 * the array and throws.
	 */
	private static ContentValues values(String... kv) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			values.put(kv[i], kv[i + 1]);
		}
		return values;
	}
}
