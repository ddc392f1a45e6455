package com.nordalix.client;

/**
 * 界面的三步初始化约定:
 * init() 取得视图控件, handler() 创建界面线程上的Handler, event() 绑定控件事件。
 */
public interface BaseInterface {

	/** 初始化视图控件 */
	public void init();

	/** 初始化消息处理句柄 */
	public void handler();

	/** 绑定控件事件 */
	public void event();
}
