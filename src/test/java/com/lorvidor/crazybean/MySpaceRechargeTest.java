/*
 * Tests the recharge pages reached from my space: paying by plan, topping up with a prepaid card,
 * and listing past recharges. Each test logs in a new student, opens the recharge home and follows
 * the app's own buttons. It then checks the balance in the backend record and the coinCount
 * preference. Cards are added to the backend through MySpaceRoutes.addCard before they are
 * submitted. The history test also spends them server-side with useCard, so the list has rows
 * before the app loads it.
 */
package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.lorvidor.crazybean.backend.MySpaceRoutes;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeHistoryDTO;
import com.lorvidor.crazybean.fengdou.myspace.fragment.AliPayWebviewFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeCashFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeHistoryFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeHomeFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeQuestionCardFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeResultFragment;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySpaceRechargeTest extends MySpaceTestSupport {

	/**
	 * Logs a new student in and opens RechargeHomeFragment from my space.
	 */
	private static MainFrameFragmentActivity rechargeHome(String loginId, String phone) throws Exception {
		MainFrameFragmentActivity main = loggedIn(loginId, phone);
		open(main, R.id.myspace_home_recharge, RechargeHomeFragment.class);
		return main;
	}

	/**
	 * Types the card number and password and presses charge without waiting, so each caller waits
	 * for the page or toast it expects.
	 */
	private static void submitCard(MainFrameFragmentActivity main, String no, String password) {
		type(main, R.id.edit_recharge_question_card_no, no);
		type(main, R.id.edit_recharge_question_card_password, password);
		click(main, R.id.btn_recharge_cash_charge);
	}

	@Test
	public void aliPayShowsThePaymentPageAndAddsNothingUnpaid() throws Exception {
		MainFrameFragmentActivity main = rechargeHome("ali1", "13822220001");
		open(main, R.id.layout_ali, RechargeCashFragment.class);
		// The plan list loads asynchronously, and three plans are expected from the backend.
		waitFor(() -> rows(main, R.id.list_recharge_ali).size() == 3);

		click(main, R.id.btn_recharge_ali_charge);
		// Pressing charge with no plan chosen is refused by the page itself, so the toast is there
		// without waiting.
		assertEquals("请选择充值套餐", toast());

		// Row 1 is the 50 plan; tapping it fills the price text the charge button uses.
		tapRow(main, R.id.list_recharge_ali, 1);
		assertEquals("50", ((TextView) main.findViewById(R.id.txt_recharge_plan_price)).getText().toString());
		click(main, R.id.btn_recharge_ali_charge);
		waitForPage(main, AliPayWebviewFragment.class);
		WebView page = (WebView) main.findViewById(R.id.alipay_webview);
		// Robolectric records the HTML the page loaded through loadDataWithBaseURL, and it must
		// name the 50元套餐 and mark it 未支付.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("50元套餐") && html.contains("未支付"));

		Map<String, Object> me = serverStudent("ali1");
		// Showing the payment page adds nothing: the server balance stays 0 and the cached
		// coinCount is "0".
		assertEquals(0L, me.get("balanceCoin"));
		assertEquals("0", FileUtils.getPreference("coinCount"));
	}

	@Test
	public void cardRechargeAddsItsCoinsAndShowsInTheHistory() throws Exception {
		MainFrameFragmentActivity main = rechargeHome("card1", "13822220002");
		open(main, R.id.layout_question_card, RechargeQuestionCardFragment.class);
		submitCard(main, "", "");
		assertEquals("卡号和密码都不能为空", toast());

		// The last argument is the number of coins the card adds, as the 300 balance below shows.
		MySpaceRoutes.addCard(backend(), "CARD-1001", "pw1001", 30, 300);
		submitCard(main, "CARD-1001", "pw1001");
		waitForPage(main, RechargeResultFragment.class);
		assertEquals("恭喜您，充值成功", ((TextView) main.findViewById(R.id.txt_recharge_result)).getText().toString());
		assertEquals(300L, serverStudent("card1").get("balanceCoin"));

		open(main, R.id.btn_see_recharge_history, RechargeHistoryFragment.class);
		waitFor(() -> rows(main, R.id.list_recharge_history).size() == 1);
		// The single history row must be a card recharge of 300 coins, marked successful.
		RechargeHistoryDTO row = (RechargeHistoryDTO) rows(main, R.id.list_recharge_history).get(0);
		assertEquals("充值卡", row.getRechargeTypeName());
		assertEquals(300L, row.getCoin());
		assertTrue(row.getIsSuccess());

		// back to my space, which shows the server's balance
		for (int i = 0; i < 4 && !(currentPage(main) instanceof MySpaceFragment); i++) {
			main.onBackPressed();
		}
		// My space shows the server's balance only after its refresh, hence the wait before
		// reading coinCount.
		waitFor(() -> "300".equals(((TextView) main.findViewById(R.id.myspace_home_coin)).getText().toString()));
		assertEquals("300", FileUtils.getPreference("coinCount"));
	}

	@Test
	public void aWrongCardIsRefusedAndAddsNothing() throws Exception {
		MySpaceRoutes.addCard(backend(), "CARD-2001", "pw2001", 10, 100);
		MainFrameFragmentActivity main = rechargeHome("card2", "13822220003");
		open(main, R.id.layout_question_card, RechargeQuestionCardFragment.class);
		// Right card number, wrong password: refused with a toast, no coins added, and the card
		// page stays open.
		submitCard(main, "CARD-2001", "wrong");
		waitFor(() -> "卡号或密码错误".equals(toast()));
		assertEquals(0L, serverStudent("card2").get("balanceCoin"));
		assertTrue(currentPage(main) instanceof RechargeQuestionCardFragment);
	}

	@Test
	public void historyIsNewestFirstAndPagesOnPullUp() throws Exception {
		student("history1", PASSWORD, "13822220004");
		Map<String, Object> me = serverStudent("history1");
		// Twelve cards worth 10, 20 … 120 coins are spent server-side before login. The 3 ms sleep
		// keeps each recharge's time distinct, so newest-first order is fixed.
		for (int i = 1; i <= 12; i++) {
			MySpaceRoutes.addCard(backend(), "CARD-30" + i, "pw", i, i * 10);
			MySpaceRoutes.useCard(backend(), me, "CARD-30" + i, "pw");
			Thread.sleep(3);
		}
		MainFrameFragmentActivity main = mainWindow();
		login(main, "history1", PASSWORD);
		open(main, R.id.myspace_home_recharge, RechargeHomeFragment.class);
		open(main, R.id.layout_recharge_history, RechargeHistoryFragment.class);
		// The first page holds ten rows, newest first: 120 at index 0 down to 30 at index 9.
		waitFor(() -> rows(main, R.id.list_recharge_history).size() == 10);
		List<BaseData> page = rows(main, R.id.list_recharge_history);
		assertEquals(120L, ((RechargeHistoryDTO) page.get(0)).getCoin());
		assertEquals(30L, ((RechargeHistoryDTO) page.get(9)).getCoin());

		// Pulling up asks for the next page, whose two oldest rows, 20 and 10, are appended at
		// indexes 10 and 11.
		pull(main, R.id.list_recharge_history, false);
		waitFor(() -> rows(main, R.id.list_recharge_history).size() == 12);
		page = rows(main, R.id.list_recharge_history);
		assertEquals(20L, ((RechargeHistoryDTO) page.get(10)).getCoin());
		assertEquals(10L, ((RechargeHistoryDTO) page.get(11)).getCoin());
	}
}
