package com.lorvidor.crazybean.frame.base;

/**
 * 
 * Application级别的 FragmentActivity 对 BaseFragmentActivity 更高级别的封装
 * 该类 对 BaseFragmentActivity 进行更高级别的封装
 * 里面更多的是跟整个应用本身的一些功能挂钩的属性和方法
 *
 */
public abstract class ApplicationFragmentActivity extends BaseFragmentActivity implements ApplicationUiInterface
{

}
