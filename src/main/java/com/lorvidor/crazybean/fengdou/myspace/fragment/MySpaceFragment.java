/*
 * Builds the "my space" tab. Each time it is entered it shows the avatar and nickname from the
 * stored student info and the cached coin balance, then asks the server for the current balance.
 * When the answer comes back, the balance is saved to preferences and shown. Every row is wired by
 * method name to a click handler. Each handler either switches to another fragment with an
 * argument Bundle, opens a dialog, or starts an activity.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.frame.WelcomeGuideFragment;
import com.lorvidor.crazybean.fengdou.friends.fragment.MyTopicListFragment;
import com.lorvidor.crazybean.fengdou.login.dto.StudentDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.StudentBalanceCoinDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.StudentBalanceCoinDTOConvertor;
import com.lorvidor.crazybean.fengdou.myspace.preference.SetUpActivity;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.frame.util.FileUtils;

/**
 * 我的空间（第5个标签页）
 * 
 * 
 */
public class MySpaceFragment
		extends
			SigmaFragment {

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		// 设置当前界面的tab栏
		setCurrentTab(4);
		// 设置标题
		setPageActionBarOnlyShowTitle(getResources().getString(R.string.tab_myspace));

		// 头像、昵称、疯豆余额（每次进入页面时重新读取，余额再向服务器查询）
		StudentDTO studentDTO = MainApplication.getStudentInfo();
		// The comparison is null-safe: any sex value other than "male", null included, picks the
		// girl drawable. getStudentInfo must not return null, or the call on studentDTO fails.
		if ("male".equals(studentDTO.getSex())) {
			sigmaQuery.id(R.id.myspace_home_avatar).image(studentDTO.getThumbnailImagesId(), R.drawable.boy_hd);
		} else {
			sigmaQuery.id(R.id.myspace_home_avatar).image(studentDTO.getThumbnailImagesId(), R.drawable.girl_hd);
		}
		sigmaQuery.id(R.id.myspace_home_nickname).text(studentDTO.getNameNick());
		// The cached value appears at once, so the screen is not blank while the request below
		// runs.
		sigmaQuery.id(R.id.myspace_home_coin).text(FileUtils.getPreference("coinCount"));
		// The result goes to the method named "getBalanCoinCallback", looked up by name. Renaming
		// that method silently stops the refresh.
		sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.MY_BALANCE_COIN, null, this, "getBalanCoinCallback",
				StudentBalanceCoinDTO.class, new StudentBalanceCoinDTOConvertor());

		// The handlers are bound by name, so each one must stay public and take a single View.
		sigmaQuery.id(R.id.myspace_home_personal_info).clicked(this, "clickPersonalInfo");
		sigmaQuery.id(R.id.myspace_home_my_topic).clicked(this, "clickMyTopic");
		sigmaQuery.id(R.id.myspace_home_recharge).clicked(this, "clickRecharge");
		sigmaQuery.id(R.id.myspace_home_invite_friends).clicked(this, "clickInviteFriends");
		sigmaQuery.id(R.id.myspace_home_change_password).clicked(this, "clickChangePassword");
		sigmaQuery.id(R.id.myspace_home_set_up).clicked(this, "clickSetUp");
		sigmaQuery.id(R.id.myspace_home_guide).clicked(this, "clickGuide");
		sigmaQuery.id(R.id.myspace_home_feature).clicked(this, "clickFeature");
		sigmaQuery.id(R.id.myspace_home_about).clicked(this, "clickAbout");
		sigmaQuery.id(R.id.myspace_home_feedback).clicked(this, "clickFeedback");
	}

	public void getBalanCoinCallback(String url, StudentBalanceCoinDTO data, AjaxStatus status) {
		// data is read only when processAjaxCallback accepts the status. On failure the cached
		// balance stays on screen.
		if (processAjaxCallback(url, status)) {
			// The balance is saved first and then read back for display, so the screen and the
			// stored "coinCount" always hold the same string.
			FileUtils.savePreference("coinCount", String.valueOf(data.getBalanceCoin()));
			sigmaQuery.id(R.id.myspace_home_coin).text(FileUtils.getPreference("coinCount"));
		}
	}

	@Override
	protected int getContainerView() {
		return R.layout.myspace_home;
	}

	/**
	 * 个人资料
	 * 
	 * @param view
	 */
	public void clickPersonalInfo(View view) {
		PersonalInformationFragment fragment = new PersonalInformationFragment();
		Bundle bundle = new Bundle();
		// PersonalInformationFragment receives the current student info as a Serializable under
		// "studentDTO".
		bundle.putSerializable("studentDTO", MainApplication.getStudentInfo());
		switchFragment(fragment, bundle);
	}

	/**
	 * 我的帖子
	 * 
	 * @param view
	 */
	public void clickMyTopic(View view) {
		MyTopicListFragment fragment = new MyTopicListFragment();
		Bundle bundle = new Bundle();
		// This flag lets MyTopicListFragment know it was opened from this tab.
		bundle.putBoolean("isFromMySpace", true);
		switchFragment(fragment, bundle);
	}

	/**
	 * 充值
	 * 
	 * @param view
	 */
	public void clickRecharge(View view) {
		RechargeHomeFragment fragment = new RechargeHomeFragment();
		switchFragment(fragment, new Bundle());
	}

	/**
	 * 邀请好友（对话框）
	 * 
	 * @param view
	 */
	public void clickInviteFriends(View view) {
		InviteFriendsDialogFragment dialogFrag = new InviteFriendsDialogFragment();
		// The dialog is shown with the tag "inviteFriends" instead of being pushed with
		// switchFragment.
		dialogFrag.show(getFragmentManager(), "inviteFriends");
	}

	/**
	 * 修改密码
	 * 
	 * @param view
	 */
	public void clickChangePassword(View view) {
		ChangePasswordFragment fragment = new ChangePasswordFragment();
		Bundle bundle = new Bundle();
		// The class object itself is passed under ChangePasswordFragment.backKey as a
		// Serializable, marking this fragment as the place to return to.
		bundle.putSerializable(ChangePasswordFragment.backKey, MySpaceFragment.class);
		switchFragment(fragment, bundle);
	}

	/**
	 * 消息设置
	 * 
	 * @param view
	 */
	public void clickSetUp(View view) {
		// Settings open in a separate activity, not as a fragment switch, so the tab host does not
		// show them.
		Intent intent = new Intent(getActivity(), SetUpActivity.class);
		startActivity(intent);
	}

	/**
	 * 新手指南
	 * 
	 * @param view
	 */
	public void clickGuide(View view) {
		WelcomeGuideFragment fragment = new WelcomeGuideFragment();
		switchFragment(fragment, new Bundle());
	}

	/**
	 * 功能介绍
	 * 
	 * @param view
	 */
	public void clickFeature(View view) {
		// The five welcome drawables are shown in this order. The images travel through
		// newInstance, so the Bundle passed below stays empty.
		ImgForViewPager fragment = ImgForViewPager.newInstance(new int[]{R.drawable.welcome_1, R.drawable.welcome_2,
				R.drawable.welcome_3, R.drawable.welcome_4, R.drawable.welcome_5});
		switchFragment(fragment, new Bundle());
	}

	/**
	 * 关于
	 * 
	 * @param view
	 */
	public void clickAbout(View view) {
		AboutFengdouFragment fragment = new AboutFengdouFragment();
		switchFragment(fragment, new Bundle());
	}

	/**
	 * 意见反馈
	 * 
	 * @param view
	 */
	public void clickFeedback(View view) {
		AboutFeedbackFragment fragment = new AboutFeedbackFragment();
		switchFragment(fragment, new Bundle());
	}
}
