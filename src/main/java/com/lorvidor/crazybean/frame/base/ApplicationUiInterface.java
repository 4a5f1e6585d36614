package com.lorvidor.crazybean.frame.base;

/**
 * 界面类总的接口
 * 定义一些通用的界面方法
 *
 */
public interface  ApplicationUiInterface {
	/**
	 * 具体页面加载数据的接口
	 */
	public void loadContent();
	
	/**
	 * 更新 applicationTitle
	 * @param html
	 */
	public void updateApplicationTitle(String html);
	/**
	 * 更新 底部的导航栏
	 */
	public void updateFooterBar();	
	
}
