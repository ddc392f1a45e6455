/*
 * Pull-to-refresh ScrollView driven by a four-state machine in onTouchEvent. init builds one inner
 * vertical layout whose first child is a header hidden by a negative top padding equal to its
 * measured height. While the view is at scroll position 0, moving the finger down shrinks that
 * padding by a third of the distance; changeHeaderViewByState sets the text, spinner and padding
 * for each state. onRefreshComplete, called by whoever uses the view once loading ends, returns to
 * DONE and hides the header again.
 */
package com.nordalix.client.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉刷新的 ScrollView。
 * <p>
 * 它自己建立唯一的子视图：一个纵向的内部布局，第0项是下拉刷新的头部，内容用 {@link #addChild}
 * 加在头部之后(布局文件中不要给它子视图)。在顶部向下拉，头部随手指露出；拉过头部高度后松开，
 * 头部停在"正在刷新"状态并调用 {@link OnRefreshListener#onRefresh()}，数据加载完后调用
 * {@link #onRefreshComplete()} 收起头部。没有设置监听器时不能下拉。
 * </p>
 */
public class ElasticScrollView extends ScrollView {

	/** 刷新监听器 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 手指移动距离与头部露出距离之比，下拉显得有弹性 */
	private static final int RATIO = 3;

	/**
	 * DONE keeps the header hidden, PULL_TO_REFRESH shows it partly, RELEASE_TO_REFRESH shows it
	 * far enough to refresh on release, and REFRESHING holds it open until onRefreshComplete.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private LinearLayout innerLayout;
	private LinearLayout headView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	/**
	 * Measured once in init; this is the distance in pixels the header must be pulled out before a
	 * release starts a refresh.
	 */
	private int headContentHeight;
	/** 本次下拉开始时手指的Y坐标 */
	private int startY;
	/** 是否已记录下拉的起点(只在滚动到顶部时记录) */
	private boolean isRecored;
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public ElasticScrollView(Context context) {
		super(context);
		init(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		// 10 dp converted to pixels with the screen density, for example 30 px on a density-3.0
		// screen.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		headView.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		textLayout.setPadding(padding, padding, padding, padding);
		tipsTextView = new TextView(context);
		tipsTextView.setTextColor(Color.GRAY);
		tipsTextView.setText("下拉刷新");
		textLayout.addView(tipsTextView);
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setTextColor(Color.GRAY);
		lastUpdatedTextView.setTextSize(12);
		// 空文字时也占一行，头部高度在刷新前后一致
		textLayout.addView(lastUpdatedTextView);
		headView.addView(textLayout);

		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measured with UNSPECIFIED specs before it has a parent, which gives its natural height;
		// the negative top padding then uses that height to hide it fully.
		headView.measure(spec, spec);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);

		innerLayout.addView(headView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(innerLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 在内部布局的 position 处加入内容视图；位置0是下拉刷新头部，内容从1开始。
	 */
	public void addChild(View child, int position) {
		innerLayout.addView(child, position);
	}

	/** 在内部布局末尾加入内容视图 */
	public void addChild(View child) {
		innerLayout.addView(child);
	}

	/** 内部布局的子视图数(含下拉刷新头部) */
	public int getInnerLayoutChildCount() {
		return innerLayout.getChildCount();
	}

	/** 刷新完成：收起头部，记下更新时间 */
	public void onRefreshComplete() {
		state = DONE;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		lastUpdatedTextView.setText("最近更新:" + format.format(new Date()));
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The starting point is recorded only when already at the top; a touch that begins
				// lower in the content is picked up in ACTION_MOVE once scrolling reaches 0.
				if (getScrollY() == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecored && getScrollY() == 0) {
					isRecored = true;
					startY = y;
				}
				if (state != REFRESHING && isRecored) {
					// With headContentHeight 60 and startY 100: y 250 gives pulled 50, state
					// PULL_TO_REFRESH and top padding -10; y 300 gives pulled 66,
					// RELEASE_TO_REFRESH and padding 6, slightly past full size.
					int pulled = (y - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Pushing back up from the release zone either hides the header at 0 or
						// steps back to PULL_TO_REFRESH below the threshold.
						if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (pulled < headContentHeight) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (pulled >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						if (pulled > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// 头部随手指露出，本次移动不让 ScrollView 滚动
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
						// scrollTo(0, 0) holds the content at the top, and returning true skips
						// super.onTouchEvent, so this move only stretches the header.
						scrollTo(0, 0);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release short of the threshold cancels and hides the header; past it, the
				// state becomes REFRESHING before onRefresh, so later moves are ignored until
				// onRefreshComplete.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				// Cleared so the next gesture has to record a new starting point.
				isRecored = false;
				break;
			}
		}
		// Other events, and moves made while REFRESHING or scrolled down, still reach ScrollView
		// for normal scrolling.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		// The pulling states leave the padding alone because onTouchEvent sets it on every move.
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the whole header while loading, whatever height it had been
			// pulled to.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
