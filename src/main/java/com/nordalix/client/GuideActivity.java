/*
 * Onboarding pager that builds one page per GUIDE_TEXTS entry at creation and serves those
 * prebuilt views through a minimal adapter. Only the last page shows its button, and tapping it
 * closes the guide.
 */
package com.nordalix.client;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 引导界面：左右滑动的几页功能介绍，最后一页的按钮返回
 */
public class GuideActivity extends BaseActivity implements BaseInterface {

	/** 每页的说明文字 */
	static final String[] GUIDE_TEXTS = {
			"主屏\n活动、促销、违章查询、4S店、车险、养护服务、资讯、商城与社区，一点即达",
			"消息中心\n收到的消息按日期保存，点击消息打开对应的内容",
			"设置\n选择城市、登录注册、消息推送设置与缓存清理" };

	ViewPager guideViewPager;

	/** 引导页，顺序与 GUIDE_TEXTS 相同 */
	ArrayList<View> viewList = new ArrayList<View>();

	/** 最后一页的返回按钮 */
	Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		init();
		handler();
		event();
	}

	@Override
	public void init() {
		guideViewPager = (ViewPager) findViewById(R.id.guideViewPager);

		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < GUIDE_TEXTS.length; i++) {
			// Inflating with a null parent leaves layout parameters to be set when the pager adds
			// the page.
			View pageView = inflater.inflate(R.layout.guide_page, null);
			TextView guideTextView = (TextView) pageView.findViewById(R.id.guideTextView);
			guideTextView.setText(GUIDE_TEXTS[i]);
			// startButton is assigned only for the last page. event depends on init having set it,
			// which requires GUIDE_TEXTS to be non-empty.
			if (i == GUIDE_TEXTS.length - 1) {
				startButton = (Button) pageView.findViewById(R.id.startButton);
				startButton.setVisibility(View.VISIBLE);
			}
			viewList.add(pageView);
		}
		guideViewPager.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void handler() {

	}

	@Override
	public void event() {
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 引导页适配器，页面就是 viewList 中的视图 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, so an identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed and re-added from viewList rather than recreated, so swiping back
			// shows the same view instances.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
}
