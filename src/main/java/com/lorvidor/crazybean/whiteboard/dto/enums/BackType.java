package com.lorvidor.crazybean.whiteboard.dto.enums;

/**
 * @Description: 按返回键时所做的操作类型
 */
public enum BackType {
	/**
	 * The constant names are the values, so renaming one changes its name() string.
	 */
	go_on,          //继续当前的操作
	go_mainPage,    //跳入主页面
	cancel,          //取消所做操作
}
