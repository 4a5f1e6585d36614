/*
 * Shows the about_feedback layout with an action bar whose left button pops the fragment back
 * stack and whose right button only shows a toast; both buttons are wired by callback method name.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

public class AboutFeedbackFragment extends SigmaFragment {
    private static final String Title="关于疯豆";

    @Override
    protected int getContainerView() {
        return R.layout.about_feedback;
    }

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {

        ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
        leftButtonConfig.setImageResId(R.drawable.myspace_advance);
        // The string must match the name of the public method below exactly, because the action
        // bar calls it by name.
        leftButtonConfig.setClickCallBack("onActionbarLeftClick");

        ActionBarButtonConfigDTO rightButtonConfig = new ActionBarButtonConfigDTO();
        rightButtonConfig.setImageResId(R.drawable.submit);
        rightButtonConfig.setClickCallBack("onActionbarRightClick");

        setPageActionBarFullUsage("关于疯豆", leftButtonConfig, rightButtonConfig);
    }

    public void onActionbarLeftClick(View view){
        this.popFragmentBackStack();
    }

    /**
     * The right button only shows a toast; nothing is sent.
     */
    public void onActionbarRightClick(View view){
        this.showToast("提交");
    }
}
