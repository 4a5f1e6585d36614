/*
 * Sets up the message-settings page with a "消息设置" title and a back button that pops the fragment
 * back stack; everything else comes from the layout.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

/**
 * 消息设置Fragment
 * 
 * 
 */
public class SetUpFragment
		extends
			SigmaFragment {

	@Override
	protected void init(Bundle arguments, Bundle savedInstanceState) {
		// 设置标题
		ActionBarButtonConfigDTO leftButton = new ActionBarButtonConfigDTO();
		leftButton.setImageResId(R.drawable.myspace_advance);
		leftButton.setClickCallBack("onActionbarLeftClick");
		// 设置标题
		setPageActionBarOnlyLeftButtonAndTitle("消息设置", leftButton);
	}

	/**
	 * The action bar refers to this handler by the name "onActionbarLeftClick".
	 */
	public void onActionbarLeftClick() {
		popFragmentBackStack();
	}

	@Override
	protected int getContainerView() {
		return R.layout.myspace_set_up_proference;
	}

}
