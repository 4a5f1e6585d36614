/*
 * Base activity counterpart of SigmaFragment: onCreate builds sigmaQuery from the activity and
 * then calls the subclass's init, so init and the action-bar setters it calls can use sigmaQuery.
 * The setPageActionBar methods inflate one custom bar layout, keep its views in fields and install
 * it as the support action bar's only content. processAjaxCallback maps HTTP result codes to
 * toasts and, on 401, clears login and shows LoginHomeFragment in the realtabcontent container.
 */
package com.lorvidor.crazybean.fengdou.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.login.fragment.LoginHomeFragment;
import com.lorvidor.crazybean.frame.base.ApplicationFragmentActivity;
import com.lorvidor.crazybean.frame.base.ApplicationUiInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sigma通用FragmentActivity
 * 
 *
 */
public abstract class SigmaFragmentActivity extends
		ApplicationFragmentActivity implements ApplicationUiInterface {
	/**
	 * Assigned in onCreate before init; the button setters dereference it.
	 */
	protected SigmaQuery sigmaQuery = null;

	private ActionBar actionBar;
	/**
	 * Views of the last installed custom bar; each stays null until a setter fills it.
	 */
	private ImageView barImagebuttLeft;
	private ImageView barImagebuttRight;
	private TextView barTitleText;

	/**
	 * 返回默认的LayoutParams
	 * 
	 * @return android.support.v7.app.ActionBar.LayoutParams
	 */
	@SuppressLint("InlinedApi")
	private android.support.v7.app.ActionBar.LayoutParams getActionBarLayoutParams() {
		// FILL_PARENT and MATCH_PARENT are the same constant, so the bar is filled in both
		// directions with its content centred.
		return new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	/**
	 * 设置ActionBar视图
	 * 
	 * @param actionbarLayout
	 */
	@SuppressLint("InlinedApi")
	private void setActionbarContentView(View actionbarLayout) {
		actionBar = getSupportActionBar();
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, leaving the inflated
		// layout as the bar's sole content.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionbarLayout, getActionBarLayoutParams());
	}

	/**
	 * 设置ActionBar,仅显示标题
	 * 
	 * @param actionBarTitle
	 */
	protected void setPageActionBarOnlyShowTitle(final String actionBarTitle) {
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.question_home_actionbar_view, null);
		barTitleText = (TextView) actionbarLayout
				.findViewById(R.id.text_frame_actionbar_title);
		barTitleText.setText(actionBarTitle);
		setActionbarContentView(actionbarLayout);
	}

	protected void setPageActionBarOnlyLeftButtonAndTitle(String title,
			ActionBarButtonConfigDTO leftButtonConfig) {
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.question_home_actionbar_view, null);
		barTitleText = (TextView) actionbarLayout
				.findViewById(R.id.text_frame_actionbar_title);
		barTitleText.setText(title);
		// Button images are set from the config without the size override that the fragment
		// version applies.
		barImagebuttLeft = (ImageView) actionbarLayout
				.findViewById(R.id.image_frame_actionbar_left);
		barImagebuttLeft.setVisibility(View.VISIBLE);
		barImagebuttLeft.setImageResource(leftButtonConfig.getImageResId());
		sigmaQuery.id(barImagebuttLeft).clicked(this,
				leftButtonConfig.getClickCallBack());
		setActionbarContentView(actionbarLayout);
	}

	protected void setPageActionBarOnlyRightButtonAndTitle(String title,ActionBarButtonConfigDTO rightButtonConfig) {
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.question_home_actionbar_view, null);
		barTitleText = (TextView) actionbarLayout
				.findViewById(R.id.text_frame_actionbar_title);
		barTitleText.setText(title);
		barImagebuttRight = (ImageView) actionbarLayout
				.findViewById(R.id.image_frame_actionbar_right);
		barImagebuttRight.setVisibility(View.VISIBLE);
		barImagebuttRight.setImageResource(rightButtonConfig.getImageResId());
		sigmaQuery.id(barImagebuttRight).clicked(this,
				rightButtonConfig.getClickCallBack());
		setActionbarContentView(actionbarLayout);
	}

	protected void setPageActionBarFullUsage(String title,ActionBarButtonConfigDTO leftButtonConfig, 
			ActionBarButtonConfigDTO rightButtonConfig) {
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.question_home_actionbar_view, null);
		barTitleText = (TextView) actionbarLayout
				.findViewById(R.id.text_frame_actionbar_title);
		barTitleText.setText(title);
		
		barImagebuttLeft = (ImageView) actionbarLayout
				.findViewById(R.id.image_frame_actionbar_left);
		barImagebuttLeft.setVisibility(View.VISIBLE);
		barImagebuttLeft.setImageResource(leftButtonConfig.getImageResId());
		sigmaQuery.id(barImagebuttLeft).clicked(this,
				leftButtonConfig.getClickCallBack());

		barImagebuttRight = (ImageView) actionbarLayout
				.findViewById(R.id.image_frame_actionbar_right);
		barImagebuttRight.setVisibility(View.VISIBLE);
		barImagebuttRight.setImageResource(rightButtonConfig.getImageResId());
		sigmaQuery.id(barImagebuttRight).clicked(this,
				rightButtonConfig.getClickCallBack());
		setActionbarContentView(actionbarLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after super.onCreate and before init so subclass initialisation finds it ready.
		sigmaQuery = new SigmaQuery(this);
		init(savedInstanceState);
	}

	/**
	 * 子类重写本方法实现控件的初始化
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void init(Bundle savedInstanceState);

	@Override
	public void updateApplicationTitle(String title) {
		// 取消父类默认实现
	}

	@Override
	public void updateFooterBar() {
		// 取消父类默认实现
	}

	@Override
	public void loadContent() {
		// 取消父类默认实现
	}

	/**
	 * ajax请求回调处理
	 * 
	 * @param url
	 * @param status
	 */
	public boolean processAjaxCallback(String url, AjaxStatus status) {
		// Starts true, but every case other than 200 sets false, so true means exactly a 200.
		boolean resultProcess = true;
		switch (status.getCode()) {
		case 200:
			resultProcess = true;
			break;
		case 400:
			// 缺少必须参数
			resultProcess = false;
			String msg = "";
			try {
				// The 400 body must be an array of objects each holding a message array; all
				// strings join with commas, e.g. [{"message":["a"]},{"message":["b","c"]}] gives
				// "a,b,c", and any parse failure falls back to the status message.
				JSONArray jsonArray = new JSONArray(status.getError());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONArray tparray = jsonArray.getJSONObject(i)
							.getJSONArray("message");
					for (int j = 0; j < tparray.length(); j++) {
						if (i > 0 || j > 0)
							msg += ",";
						msg += tparray.getString(j);
					}
				}
			} catch (JSONException e) {
				msg = status.getMessage();
				e.printStackTrace();
			}
			showToast(msg);
			break;
		case 401:
			    // 401
                MainApplication.cleanLoginInfo();
                // There is no logout.json exception here: every 401 clears login info, shows the
                // warning and swaps in LoginHomeFragment with 401_jump true.
                Toast.makeText(SigmaFragmentActivity.this,
                        "你的账号已在别处登录，请重新登录", Toast.LENGTH_LONG).show();
                resultProcess = false;
                Bundle args = new Bundle();
                args.putBoolean("401_jump", true);
                LoginHomeFragment fragment = new LoginHomeFragment();
                switchFragment(R.id.realtabcontent, fragment, args,
                        "_IGNORE_");
			break;
		case 503:
		case 500:
			resultProcess = false;
			showToast("系统繁忙，请稍后重试");
			break;
		case 406:
			resultProcess = false;
			// 参数校验错误
			msg = "";
			try {
				// The 406 body is an object with an errors array whose entries each carry a
				// message string, joined by commas.
				JSONArray jsonArray = new JSONObject(status.getError())
						.getJSONArray("errors");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tmpJsonObj = jsonArray.getJSONObject(i);
					if (i > 0)
						msg += ",";
					msg += tmpJsonObj.getString("message");
				}
			} catch (JSONException e) {
				msg = status.getMessage();
				e.printStackTrace();
			}
			
			// More than 50 characters of joined text is replaced by the generic busy message.
			if(msg.length() > 50) {
				msg = "系统繁忙，请稍后重试";
			}
			
			showToast(msg);
			break;
		// Connection failure and code 101 share one toast; unlisted codes, such as 404, get the
		// busy message.
		case AjaxStatus.NETWORK_ERROR:
		case 101:
			resultProcess = false;
			showToast("无法连接到服务器，请稍后重试");
			break;
		default:
			resultProcess = false;
			showToast("系统繁忙，请稍后重试");
			break;
		}
		return resultProcess;
	}
}
