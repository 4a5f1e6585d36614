/*
 * Base class for app fragments that share one helper query object, action-bar builders, a progress
 * dialog and one mapping from HTTP result codes to toasts and login redirection. initPage creates
 * sigmaQuery, shows the tab host and then calls the subclass's init, so every helper that goes
 * through sigmaQuery works only after that point. The setPageActionBar methods inflate one custom
 * bar layout, keep its title and button views in fields and install it on the host activity's
 * support action bar; updatePageActionBarTitle later edits the installed bar. Fragment switches
 * always target the host's realtabcontent container.
 */
package com.lorvidor.crazybean.fengdou.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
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
import com.lorvidor.crazybean.fengdou.frame.MainFrameFragmentActivity;
import com.lorvidor.crazybean.fengdou.login.fragment.LoginHomeFragment;
import com.lorvidor.crazybean.frame.base.ApplicationFragment;
import com.lorvidor.crazybean.whiteboard.util.Utils;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sigma通用Fragment
 *
 */
public abstract class SigmaFragment extends ApplicationFragment {
	/**
	 * Single dialog reference shared by showPostProgressDialog and hidePostProgressDialog; null
	 * until the first show.
	 */
	private ProgressDialog waitingDialog;
	/**
	 * Built in initPage; the tab-host toggles and the button-binding action-bar setters
	 * dereference it, so they must run after initPage.
	 */
	protected SigmaQuery sigmaQuery = null;
	private ActionBar actionBar;
	/**
	 * Button and title views from the most recently installed custom bar; each stays null until a
	 * setter that fills it has run, so the getters below can return null.
	 */
	private ImageView barImagebuttLeft;
	private ImageView barImagebuttRight;
	private TextView barTitleText;
	
     public void setCurrentTab(int tabIndex) {
		 // Only indexes 0 to 4 are forwarded and anything else is ignored; the host activity must
		 // be a MainFrameFragmentActivity or the cast fails.
		 if(tabIndex<=4 && tabIndex>=0){
			 ((MainFrameFragmentActivity)baseFragmentActivity).setCurrentTab(tabIndex);
		 }
     }

	/**
	 * ajax请求回调处理
	 * 
	 * @param url
	 * @param status
	 */
	public boolean processAjaxCallback(String url, AjaxStatus status) {
		// Returns true only for 200 and for a 401 on a logout URL; every path that returns false
		// has shown the user a toast.
		boolean resultProcess = false;
		switch (status.getCode()) {
		case 200:
			resultProcess = true;
			break;
		case 400:
			// 缺少必须参数
			String msg = "";
			try {
				// A 400 body is expected to be an array of objects, each holding a "message"
				// array. All strings are joined with commas, e.g.
				// [{"message":["a","b"]},{"message":["c"]}] gives "a,b,c".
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
				// Any parse failure, including a body that does not have that shape, falls back to
				// the status message.
				msg = status.getMessage();
				e.printStackTrace();
			}
			showToast(msg);
			break;
		case 401:
		    // 401
            // 如果是登出动作，则直接退出，不做任何处理
            if(url.contains("logout.json")){
                resultProcess = true;
                return resultProcess;
            }
            
            // Otherwise the stored login info is cleared, the account-signed-in-elsewhere warning
            // is shown, and LoginHomeFragment is swapped into the tab content with 401_jump set to
            // true.
            MainApplication.cleanLoginInfo();
            Toast.makeText(getActivity(),
                    "你的账号已在别处登录，请重新登录", Toast.LENGTH_LONG).show();
            /**
             * 跳转到登录页面
             */
            resultProcess = false;
            Bundle args = new Bundle();
            args.putBoolean("401_jump", true);
            LoginHomeFragment fragment = new LoginHomeFragment();
            switchFragment(fragment,args,"_IGNORE_");
		    break;
		    
		case 406:
			resultProcess = false;
			// 参数校验错误
			msg = "";
			try {
				// The 406 body is an object whose errors array holds objects with a message
				// string, joined by commas: {"errors":[{"message":"x"},{"message":"y"}]} gives
				// "x,y".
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
			
			// Joined text longer than 50 characters is replaced with the generic busy message, so
			// a 51-character list is never shown as is.
			if(msg.length() > 50) {
				msg = "系统繁忙，请稍后重试";
			}
			
			showToast(msg);
			break;
		case 503:
		case 500:
			resultProcess = false;
			showToast("系统繁忙，请稍后重试");
			break;
		// A connection failure and code 101 share the cannot-reach-server toast; codes not listed,
		// such as 404, fall through to the busy message.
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
	/**
	 * 更新ActionBarTitle
	 * 
	 * @param newTitle
	 *            更新后的新title
	 */
	protected void updatePageActionBarTitle(String newTitle) {
		// Reads the custom view currently installed on the action bar, so one of the
		// setPageActionBar methods must have run first; otherwise getCustomView returns null.
		actionBar = getBaseFragmentActivity().getSupportActionBar();
		barTitleText = (TextView) (actionBar.getCustomView()
				.findViewById(R.id.text_frame_actionbar_title));
		barTitleText.setText(newTitle);
	}
	
	
	protected void hidePageActionBar(){
		actionBar = getBaseFragmentActivity().getSupportActionBar();
		actionBar.hide();
	}
	
	protected void showPageActionBar(){
		actionBar = getBaseFragmentActivity().getSupportActionBar();
		actionBar.show();
	}

	/**
	 * Looks up the activity's tab host through sigmaQuery and sets it GONE; showTabHost sets it
	 * VISIBLE.
	 */
	public void hideTabHost(){
		((FragmentTabHost) sigmaQuery.id(android.R.id.tabhost).getView())
        .setVisibility(FragmentTabHost.GONE);
	}
	public void showTabHost() {
		((FragmentTabHost) sigmaQuery.id(android.R.id.tabhost).getView())
        .setVisibility(FragmentTabHost.VISIBLE);
	}
	/**
	 * 子类重写本方法实现控件的初始化
	 * 
	 * @param arguments
	 * @param savedInstanceState
	 */
	protected abstract void init(Bundle arguments, Bundle savedInstanceState);

	@Override
	protected void initPage(Bundle arguments, Bundle savedInstanceState) {
		// sigmaQuery is created before showTabHost and init because both use it; any exception,
		// including one thrown by the subclass's init, is printed and not rethrown.
		try {
			sigmaQuery = new SigmaQuery(this);
			showTabHost();
			init(arguments, savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * These three hooks are empty, so they do nothing for Sigma fragments unless a subclass
	 * overrides them.
	 */
	@Override
	public void updateApplicationTitle(String title) {

	}

	@Override
	public void updateFooterBar() {

	}

	@Override
	public void loadContent() {

	}

	public void switchFragment(Fragment fragment, Bundle bundle, String... name) {
		// Always uses realtabcontent as the container; the optional names pass straight through,
		// e.g. "_IGNORE_" from the 401 branch.
		super.switchFragment(R.id.realtabcontent, fragment, bundle, name);
	}

	/**
	 * 返回默认的LayoutParams
	 * 
	 * @return android.support.v7.app.ActionBar.LayoutParams
	 */
	@SuppressLint("InlinedApi")
	private android.support.v7.app.ActionBar.LayoutParams getActionBarLayoutParams() {
		// The custom view fills the bar in both directions and is centred.
		return new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
	}

	public ImageView getActionBarLeftImage() {
		return barImagebuttLeft;
	}

	public ImageView getActionBarRightImage() {
		return barImagebuttRight;
	}

	/**
	 * 设置ActionBar视图
	 * 
	 * @param actionbarLayout
	 */
	@SuppressLint("InlinedApi")
	private void setActionbarContentView(View actionbarLayout) {
		actionBar = getBaseFragmentActivity().getSupportActionBar();
		// setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so the
		// bar shows just the inflated layout.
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
		// Each setter inflates a fresh copy of the same bar layout and configures only the views
		// it names.
		View actionbarLayout = LayoutInflater.from(getBaseFragmentActivity()).inflate(
				R.layout.question_home_actionbar_view, null);
		barTitleText = (TextView) actionbarLayout
				.findViewById(R.id.text_frame_actionbar_title);
		barTitleText.setText(actionBarTitle);
		setActionbarContentView(actionbarLayout);
	}

	protected void setPageActionBarOnlyLeftButtonAndTitle(String title,
			ActionBarButtonConfigDTO leftButtonConfig) {
		View actionbarLayout = LayoutInflater.from(getBaseFragmentActivity()).inflate(
				R.layout.question_home_actionbar_view, null);
		barTitleText = (TextView) actionbarLayout
				.findViewById(R.id.text_frame_actionbar_title);
		barTitleText.setText(title);
		barImagebuttLeft = (ImageView) actionbarLayout
				.findViewById(R.id.image_frame_actionbar_left);
		barImagebuttLeft.setVisibility(View.VISIBLE);
		barImagebuttLeft.setImageResource(leftButtonConfig.getImageResId());
		// The click callback from the config is bound with this fragment as the handler.
		sigmaQuery.id(barImagebuttLeft).clicked(this,
				leftButtonConfig.getClickCallBack());
		setActionbarContentView(actionbarLayout);
	}

	protected void setPageActionBarOnlyRightButtonAndTitle(String title,ActionBarButtonConfigDTO rightButtonConfig) {
		View actionbarLayout = LayoutInflater.from(getBaseFragmentActivity()).inflate(
				R.layout.question_home_actionbar_view, null);
		barTitleText = (TextView) actionbarLayout
				.findViewById(R.id.text_frame_actionbar_title);
		barTitleText.setText(title);
		barImagebuttRight = (ImageView) actionbarLayout
				.findViewById(R.id.image_frame_actionbar_right);
		barImagebuttRight.setVisibility(View.VISIBLE);
		barImagebuttRight.setImageResource(rightButtonConfig.getImageResId());
		// A custom size is applied only when both dimensions are non-zero; a config with width 0
		// keeps the layout's own size even if height is set, and set values go through
		// Utils.dip2px.
		if(rightButtonConfig.getImageWidth()!= 0 && rightButtonConfig.getImageHeight()!=0) {
			barImagebuttRight.getLayoutParams().width = Utils.dip2px(baseFragmentActivity, rightButtonConfig.getImageWidth());
			barImagebuttRight.getLayoutParams().height = Utils.dip2px(baseFragmentActivity, rightButtonConfig.getImageHeight());
		}
		sigmaQuery.id(barImagebuttRight).clicked(this,
				rightButtonConfig.getClickCallBack());
		setActionbarContentView(actionbarLayout);
	}

	protected void setPageActionBarFullUsage(String title,ActionBarButtonConfigDTO leftButtonConfig, 
			ActionBarButtonConfigDTO rightButtonConfig) {
		View actionbarLayout = LayoutInflater.from(getBaseFragmentActivity()).inflate(
				R.layout.question_home_actionbar_view, null);
		barTitleText = (TextView) actionbarLayout
				.findViewById(R.id.text_frame_actionbar_title);
		barTitleText.setText(title);
		barImagebuttLeft = (ImageView) actionbarLayout
				.findViewById(R.id.image_frame_actionbar_left);
		barImagebuttLeft.setVisibility(View.VISIBLE);
		barImagebuttLeft.setImageResource(leftButtonConfig.getImageResId());
		
		// Unlike setPageActionBarOnlyLeftButtonAndTitle, this path also applies a custom left
		// image size.
		if(leftButtonConfig.getImageWidth()!= 0 && leftButtonConfig.getImageHeight()!=0) {
			barImagebuttLeft.getLayoutParams().width = Utils.dip2px(baseFragmentActivity, leftButtonConfig.getImageWidth());
			barImagebuttLeft.getLayoutParams().height = Utils.dip2px(baseFragmentActivity, leftButtonConfig.getImageHeight());
		}
		sigmaQuery.id(barImagebuttLeft).clicked(this,
				leftButtonConfig.getClickCallBack());

		barImagebuttRight = (ImageView) actionbarLayout
				.findViewById(R.id.image_frame_actionbar_right);
		barImagebuttRight.setVisibility(View.VISIBLE);
		barImagebuttRight.setImageResource(rightButtonConfig.getImageResId());
		
		if(rightButtonConfig.getImageWidth()!= 0 && rightButtonConfig.getImageHeight()!=0) {
			barImagebuttRight.getLayoutParams().width = Utils.dip2px(baseFragmentActivity, rightButtonConfig.getImageWidth() +0.0f);
			barImagebuttRight.getLayoutParams().height = Utils.dip2px(baseFragmentActivity, rightButtonConfig.getImageHeight() +0.0f);
		}
		
		sigmaQuery.id(barImagebuttRight).clicked(this,
				rightButtonConfig.getClickCallBack());
		setActionbarContentView(actionbarLayout);
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param strToast 
	 * 			流程中弹出的文字
	 */
	protected void showPostProgressDialog(String strToast) {
		// Not cancelable, so the back key does not close it; only hidePostProgressDialog does.
		boolean cancelable = false;
		// ProgressDialog.show already displays the dialog, so the next call has no further effect.
		// A dialog opened earlier is dismissed first, as the field then holds only the new one.
		hidePostProgressDialog();
		waitingDialog = ProgressDialog.show(getActivity(), "", strToast, true,
				cancelable);
		waitingDialog.show();
	}

	/**
	 * 隐藏等待对话框
	 */
	protected void hidePostProgressDialog() {
		// Does nothing when no dialog was ever shown; the field is not cleared after dismissing.
		if (waitingDialog != null) {
			waitingDialog.dismiss();
		}
	}

	/**
	 * 读取assets下面的文件，并转化成字符串
	 * @param filePath
	 * @return
	 */
	public String getFromAssets(String filePath) {
		// Returns the empty string if opening, reading or decoding fails.
		String result = "";
		try {
			// The buffer is sized from available() and filled by one read, then decoded as UTF-8
			// and trimmed of surrounding whitespace.
			InputStream in = getResources().getAssets().open(filePath);
			// 获取文件的字节数
			int length = in.available();
			// 创建byte数组
			byte[] buffer = new byte[length];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, "utf-8");
			result = result.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
