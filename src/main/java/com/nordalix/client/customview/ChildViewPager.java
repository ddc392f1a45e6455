/*
 * ViewPager for use inside another scrollable parent; it asks its ancestors not to intercept
 * touches, so horizontal swipes page this pager rather than the outer one.
 */
package com.nordalix.client.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 放在另一个可滑动容器(如首页的 ViewPager)中的 ViewPager。
 * <p>
 * 手指在它上面时，它要求父容器不要拦截触摸事件，左右滑动只切换它自己的页面，而不会被外层的
 * ViewPager 拿去切换外层页面。
 * </p>
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void keepTouchFromParent() {
		ViewParent parent = getParent();
		if (parent != null) {
			// Called on every event, not only on down, because a parent clears this request when a
			// new gesture starts; the request also passes up to every ancestor.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		keepTouchFromParent();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		keepTouchFromParent();
		return super.onTouchEvent(ev);
	}
}
