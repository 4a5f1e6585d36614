/*
 * Shows the HTML page returned after a recharge is submitted, inside a WebView, with only a back
 * button and a title in the action bar. The page arrives as the "alipayHtml" argument, and the
 * back button pops this fragment off the back stack.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

/**
 * 支付宝支付页面：显示充值提交后返回的网页（参数alipayHtml）
 * 
 * 
 */
public class AliPayWebviewFragment
		extends
			SigmaFragment {

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
		leftButtonConfig.setImageResId(R.drawable.myspace_advance);
		// The callback is found by its name, so renaming onActionbarLeftClick breaks the back
		// button.
		leftButtonConfig.setClickCallBack("onActionbarLeftClick");
		// 设置标题
		setPageActionBarOnlyLeftButtonAndTitle("支付宝充值", leftButtonConfig);
		hideTabHost();

		// The arguments must be non-null and carry "alipayHtml"; otherwise this line fails.
		String html = arguments.getString("alipayHtml");
		WebView webView = (WebView) sigmaQuery.id(R.id.alipay_webview).getView();
		// A null base URL means relative links in the page resolve against about:blank. The HTML
		// is read as UTF-8.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	protected int getContainerView() {
		return R.layout.alipay_webview;
	}

	/**
	 * 返回键点击事件
	 * 
	 * @param view
	 */
	public void onActionbarLeftClick(View view) {
		popFragmentBackStack();
	}
}
