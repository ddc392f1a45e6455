package com.nordalix.client.helper;

/**
 * 系统帮助类。首页持有它的引用(HomeActivity.systemHelper)，目前没有调用它的成员。
 */
public class SystemHelper {

}
