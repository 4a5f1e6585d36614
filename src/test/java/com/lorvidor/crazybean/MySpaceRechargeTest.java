package com.lorvidor.crazybean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvidor.crazybean.backend.MySpaceRoutes;
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.myspace.dto.RechargeHistoryDTO;
import com.lorvidor.crazybean.fengdou.myspace.fragment.AliPayWebviewFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeCashFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeHistoryFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeHomeFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeQuestionCardFragment;
import com.lorvidor.crazybean.fengdou.myspace.fragment.RechargeResultFragment;
import com.lorvidor.crazybean.frame.base.BaseData;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySpaceRechargeTest extends MySpaceTestSupport {

	private static MainFrameFragmentActivity rechargeHome(String loginId, String phone) throws Exception {
		MainFrameFragmentActivity main = loggedIn(loginId, phone);
		open(main, R.id.myspace_home_recharge, RechargeHomeFragment.class);
		return main;
	}

	private static ListView list(MainFrameFragmentActivity main, int id) {
		return ((PullToRefreshListView) main.findViewById(id)).getRefreshableView();
	}

	/** The data rows a list shows (without its pull-to-refresh header, footer and the adapter's extra row). */
	@SuppressWarnings("unchecked")
	private static <T> List<T> rows(ListView list) {
		List<T> rows = new ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof BaseData) {
				rows.add((T) list.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	private static void submitCard(MainFrameFragmentActivity main, String no, String password) {
		type(main, R.id.edit_recharge_question_card_no, no);
		type(main, R.id.edit_recharge_question_card_password, password);
		click(main, R.id.btn_recharge_cash_charge);
	}

	@Test
	public void aliPayShowsThePaymentPageAndAddsNothingUnpaid() throws Exception {
		MainFrameFragmentActivity main = rechargeHome("ali1", "13822220001");
		open(main, R.id.layout_ali, RechargeCashFragment.class);
		ListView plans = list(main, R.id.list_recharge_ali);
		waitFor(() -> rows(plans).size() == 3);

		click(main, R.id.btn_recharge_ali_charge);
		assertEquals("请选择充值套餐", toast());

		// 列表有一行下拉头，第二个套餐在位置 2
		plans.performItemClick(null, 2, 0);
		assertEquals("50", ((TextView) main.findViewById(R.id.txt_recharge_plan_price)).getText().toString());
		click(main, R.id.btn_recharge_ali_charge);
		waitForPage(main, AliPayWebviewFragment.class);
		WebView page = (WebView) main.findViewById(R.id.alipay_webview);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("50元套餐") && html.contains("未支付"));

		Map<String, Object> me = serverStudent("ali1");
		assertEquals(0L, me.get("balanceCoin"));
		assertEquals("0", FileUtils.getPreference("coinCount"));
	}

	@Test
	public void cardRechargeAddsItsCoinsAndShowsInTheHistory() throws Exception {
		MainFrameFragmentActivity main = rechargeHome("card1", "13822220002");
		open(main, R.id.layout_question_card, RechargeQuestionCardFragment.class);
		submitCard(main, "", "");
		assertEquals("卡号和密码都不能为空", toast());

		MySpaceRoutes.addCard(server(), "CARD-1001", "pw1001", 30, 300);
		submitCard(main, "CARD-1001", "pw1001");
		waitForPage(main, RechargeResultFragment.class);
		assertEquals("恭喜您，充值成功", ((TextView) main.findViewById(R.id.txt_recharge_result)).getText().toString());
		assertEquals(300L, serverStudent("card1").get("balanceCoin"));

		open(main, R.id.btn_see_recharge_history, RechargeHistoryFragment.class);
		ListView history = list(main, R.id.list_recharge_history);
		waitFor(() -> rows(history).size() == 1);
		RechargeHistoryDTO row = MySpaceRechargeTest.<RechargeHistoryDTO>rows(history).get(0);
		assertEquals("充值卡", row.getRechargeTypeName());
		assertEquals(300L, row.getCoin());
		assertTrue(row.getIsSuccess());
	}

	@Test
	public void unknownOrUsedCardIsRefusedAndAddsNothing() throws Exception {
		MySpaceRoutes.addCard(server(), "CARD-2001", "pw2001", 10, 100);
		MainFrameFragmentActivity main = rechargeHome("card2", "13822220003");
		open(main, R.id.layout_question_card, RechargeQuestionCardFragment.class);
		submitCard(main, "CARD-2001", "wrong");
		waitFor(() -> "卡号或密码错误".equals(toast()));
		assertEquals(0L, serverStudent("card2").get("balanceCoin"));

		submitCard(main, "CARD-2001", "pw2001");
		waitForPage(main, RechargeResultFragment.class);
		main.onBackPressed();
		waitForPage(main, RechargeQuestionCardFragment.class);
		submitCard(main, "CARD-2001", "pw2001");
		waitFor(() -> "该充值卡已使用".equals(toast()));
		assertEquals(100L, serverStudent("card2").get("balanceCoin"));
		assertTrue(currentPage(main) instanceof RechargeQuestionCardFragment);
	}

	@Test
	public void historyIsNewestFirstAndPagesOnPullUp() throws Exception {
		student("history1", PASSWORD, "13822220004");
		Map<String, Object> me = serverStudent("history1");
		for (int i = 1; i <= 12; i++) {
			MySpaceRoutes.addCard(server(), "CARD-30" + i, "pw", i, i * 10);
			MySpaceRoutes.useCard(server(), me, "CARD-30" + i, "pw");
			Thread.sleep(3);
		}
		MainFrameFragmentActivity main = mainWindow();
		login(main, "history1", PASSWORD);
		open(main, R.id.myspace_home_recharge, RechargeHomeFragment.class);
		open(main, R.id.layout_recharge_history, RechargeHistoryFragment.class);
		ListView history = list(main, R.id.list_recharge_history);
		waitFor(() -> rows(history).size() == 10);
		List<RechargeHistoryDTO> page = rows(history);
		assertEquals(120L, page.get(0).getCoin());
		assertEquals(30L, page.get(9).getCoin());

		pullUp((PullToRefreshListView) main.findViewById(R.id.list_recharge_history));
		waitFor(() -> rows(history).size() == 12);
		page = rows(history);
		assertEquals(20L, page.get(10).getCoin());
		assertEquals(10L, page.get(11).getCoin());
	}

	/** Drags the list to its end and then up past its footer, as a finger does. */
	private static void pullUp(PullToRefreshListView ptr) throws Exception {
		ListView list = ptr.getRefreshableView();
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(ptr, 300, 250, 200, 100, 20);
		}
		drag(ptr, 300, 280, 270, 0);
	}

	private static void drag(View view, float... ys) {
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10,
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + ys.length * 10, MotionEvent.ACTION_UP, x,
				ys[ys.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
