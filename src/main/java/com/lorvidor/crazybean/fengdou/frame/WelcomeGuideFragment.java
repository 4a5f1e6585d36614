/*
 * Shows the new-user guide web page inside the SigmaFragment frame. init sets an action bar
 * holding only a left button and the title, and hides the tab host. It then finds the WebView
 * through the host activity and loads the guide address with wide-viewport, zoom and JavaScript
 * settings. The left button's callback, onActionbarLeftClick, pops this fragment off the back
 * stack.
 */
package com.lorvidor.crazybean.fengdou.frame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

public class WelcomeGuideFragment extends SigmaFragment {

	private static final String strUrl = FengdouAjaxUrl.HTML_WEB_GUIDE;
	private static final String Title = "新手引导";
	
	
	WebView webView = null;
	
	@Override
	protected int getContainerView() {
		return R.layout.welcome_guide;
	}

	@Override
	protected void init(Bundle arg0, Bundle savedInstanceState) {
		
		ActionBarButtonConfigDTO leftBtnConfig = new ActionBarButtonConfigDTO();
		leftBtnConfig.setImageResId(R.drawable.myspace_advance);
		// The string names the public method onActionbarLeftClick below, so the two must stay in
		// step.
		leftBtnConfig.setClickCallBack("onActionbarLeftClick");
		setPageActionBarOnlyLeftButtonAndTitle(Title, leftBtnConfig);
		
		//隐藏tabhost
		hideTabHost();
		// The view is looked up through the activity rather than a fragment root view, so the
		// webView id must be in the activity's current view tree when init runs.
		webView = (WebView) this.getActivity().findViewById(R.id.webView);
		fillWebView(webView, strUrl);
	}
	
	public void onActionbarLeftClick(View view) {
    	this.popFragmentBackStack();
    }
	
	@SuppressLint("NewApi")
	private void fillWebView(WebView webview, String webUrl) {
		WebViewClient wvc = new WebViewClient();
		WebSettings webSettings = webView.getSettings();
		//设置此属性，可任意比例缩放
		webSettings.setUseWideViewPort(true);
		//缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);

		webview.loadUrl(webUrl);
		webView.setWebViewClient(wvc);
	}
	
}
