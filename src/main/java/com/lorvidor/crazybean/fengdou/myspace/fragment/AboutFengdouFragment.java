/*
 * Shows the app's version name, read through VersionUtils, in the about_fengdou layout, gives the
 * page a title and a back button, hides the tab host, and starts an update check when the
 * check-version button is clicked.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;
import com.lorvidor.crazybean.fengdou.util.VersionUtils;

public class AboutFengdouFragment extends SigmaFragment {
    private static final String Title="关于疯豆";
    private String version = "";

    @Override
    protected int getContainerView() {
        return R.layout.about_fengdou;
    }

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        // 取得当前版本名称
        version = VersionUtils.getAppVerName(this.getContext());
        // 显示当前版本名称
        sigmaQuery.id(R.id.textVersion).getTextView().setText(version);

        ActionBarButtonConfigDTO leftButtonConfig = new ActionBarButtonConfigDTO();
        leftButtonConfig.setImageResId(R.drawable.myspace_advance);
        leftButtonConfig.setClickCallBack("onActionbarLeftClick");

        setPageActionBarOnlyLeftButtonAndTitle("关于疯豆", leftButtonConfig);

        // onButtonClick is named as a string, so renaming the method breaks the click binding.
        sigmaQuery.id(R.id.btnCheckVersion).clicked(this,"onButtonClick");
        hideTabHost();
    }

    public void onButtonClick(View view){
        // A new VersionUtils is built on the hosting activity for each click before checking for
        // updates.
        VersionUtils versionUtils = new VersionUtils(this.baseFragmentActivity);
        versionUtils.checkForUpdate();
    }

    public void onActionbarLeftClick(View view){
        this.popFragmentBackStack();
    }
}
