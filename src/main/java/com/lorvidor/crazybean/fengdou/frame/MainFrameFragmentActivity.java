package com.lorvidor.crazybean.fengdou.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.MainApplication;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.friends.fragment.FriendTopicListFragment;
import com.lorvidor.crazybean.fengdou.login.fragment.NotLoginRemindFragment;
import com.lorvidor.crazybean.fengdou.myspace.dto.UnReadMyCircleDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.UnReadMyCircleDTOConvertor;
import com.lorvidor.crazybean.fengdou.myspace.dto.UnReadMyQuestionDTO;
import com.lorvidor.crazybean.fengdou.myspace.dto.UnReadMyQuestionDTOConvertor;
import com.lorvidor.crazybean.fengdou.myspace.fragment.MySpaceFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.AskQuestionFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.MyQuestionListFragment;
import com.lorvidor.crazybean.fengdou.question.fragment.QuestionHomeFragment;
import com.lorvidor.crazybean.fengdou.util.SigmaFragmentActivity;
import com.lorvidor.crazybean.frame.base.BaseFragment;

/**
 * 主界面：底部五个标签，页面都放在R.id.realtabcontent中
 */
public class MainFrameFragmentActivity extends SigmaFragmentActivity implements TabHost.OnTabChangeListener {

	private static final Class<?>[] TAB_PAGES = { QuestionHomeFragment.class, MyQuestionListFragment.class,
			AskQuestionFragment.class, FriendTopicListFragment.class, MySpaceFragment.class };

	private static final int[] TAB_LABELS = { R.string.tab_question_center, R.string.my_question_list,
			R.string.tab_ask, R.string.tab_friends, R.string.tab_myspace };

	// 需要登录的标签：我的问题、提问、我的空间
	private static final boolean[] TAB_NEED_LOGIN = { false, true, true, false, true };

	private FragmentTabHost tabHost;

	private TextView[] tabTitles = new TextView[TAB_PAGES.length];

	// 页面自己同步标签栏时不切换页面
	private boolean markTabOnly = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.main_frame);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// 标签本身只带一个空的Fragment，页面由onTabChanged放入R.id.realtabcontent
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		for (int i = 0; i < TAB_PAGES.length; i++) {
			tabTitles[i] = new TextView(this);
			tabTitles[i].setText(TAB_LABELS[i]);
			tabTitles[i].setGravity(Gravity.CENTER);
			tabTitles[i].setPadding(0, 24, 0, 24);
			tabHost.addTab(tabHost.newTabSpec(TAB_PAGES[i].getName()).setIndicator(tabTitles[i]), Fragment.class, null);
		}
		tabHost.setOnTabChangedListener(this);
		showTabPage(0);
		getMyMessageUnread();
	}

	@Override
	public void onTabChanged(String tabId) {
		if (!markTabOnly) {
			showTabPage(tabHost.getCurrentTab());
			getMyMessageUnread();
		}
	}

	/**
	 * 只切换标签栏的选中项，页面不变
	 */
	public void setCurrentTab(int tabIndex) {
		markTabOnly = true;
		tabHost.setCurrentTab(tabIndex);
		markTabOnly = false;
	}

	private void showTabPage(int tabIndex) {
		// 我的问题、提问页隐藏标签栏：压在当前页面上，返回时回到之前的页面
		if (!MainApplication.getLoginAccount().isEmpty() && (tabIndex == 1 || tabIndex == 2)) {
			Fragment page = Fragment.instantiate(this, TAB_PAGES[tabIndex].getName());
			if (tabIndex == 1) {
				switchFragment(R.id.realtabcontent, page, new Bundle());
			} else {
				switchFragment(R.id.realtabcontent, page, new Bundle(), "_IGNORE_");
			}
			return;
		}
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// 退栈时重建的页面会把标签栏设回它自己的标签
		setCurrentTab(tabIndex);
		Class<?> page = TAB_PAGES[tabIndex];
		if (TAB_NEED_LOGIN[tabIndex] && MainApplication.getLoginAccount().isEmpty()) {
			Bundle args = new Bundle();
			args.putString("remind_title", getString(TAB_LABELS[tabIndex]));
			args.putString("login_jumb_from", getClass().getName());
			args.putString("login_jumb_to", page.getName());
			switchFragment(R.id.realtabcontent, new NotLoginRemindFragment(), args, "_IGNORE_");
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.realtabcontent, Fragment.instantiate(this, page.getName(), new Bundle()))
					.commitAllowingStateLoss();
		}
	}

	/**
	 * 已登录时查询未读的解答和帖子回复数，显示在“我的问题”和话题圈标签上
	 */
	public void getMyMessageUnread() {
		if (!MainApplication.getLoginAccount().isEmpty()) {
			sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.QA_UNREAD_COUNT, null, this, "qaUnreadCountCallback",
					UnReadMyQuestionDTO.class, new UnReadMyQuestionDTOConvertor());
		}
	}

	public void qaUnreadCountCallback(String url, UnReadMyQuestionDTO data, AjaxStatus status) {
		if (processAjaxCallback(url, status)) {
			showUnreadCount(1, data.count);
		}
		// 第一个答复后再查第二个：会话已结束（401清除了登录）时只打开一个登录页
		if (!MainApplication.getLoginAccount().isEmpty()) {
			sigmaQuery.ajaxGetAsync(FengdouAjaxUrl.TOPIC_REPLY_UNREAD_COUNT, null, this, "topicReplyUnreadCountCallback",
					UnReadMyCircleDTO.class, new UnReadMyCircleDTOConvertor());
		}
	}

	public void topicReplyUnreadCountCallback(String url, UnReadMyCircleDTO data, AjaxStatus status) {
		if (processAjaxCallback(url, status)) {
			showUnreadCount(3, data.count);
		}
	}

	private void showUnreadCount(int tabIndex, int count) {
		String label = getString(TAB_LABELS[tabIndex]);
		tabTitles[tabIndex].setText(count > 0 ? label + "(" + count + ")" : label);
	}

	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).popFragmentBackStack();
		} else {
			finish();
		}
	}
}
