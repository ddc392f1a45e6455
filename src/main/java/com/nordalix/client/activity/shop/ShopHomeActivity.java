/*
 * Hosts three shop pages in a ViewPager under a row of icon tabs: the goods list, the cart and the
 * categories. Each page is the decor view of a child activity started through the
 * LocalActivityManager. viewTitles and viewList both use indexes 0 to 2. Tab clicks move the
 * pager, and the adapter's setPrimaryItem highlights the matching tab. A static handler lets other
 * code switch the pager to the cart.
 */
package com.nordalix.client.activity.shop;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.model.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShopHomeActivity extends BaseActivity implements BaseInterface{
	String _ACTION = "click";
	String _MODEL = "shop";
	LocalActivityManager mLocalActivityManager;
	/**
	 * Page index to tab title and icon. buildTabItemListView numbers the tabs in this map's
	 * iteration order.
	 */
	HashMap<Integer,TabView> viewTitles = new HashMap<Integer,TabView>();
	ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Starts at -1 so that the first setPrimaryItem call always differs and paints the initial
	 * highlight.
	 */
	int curPager = -1;
	LinearLayout tabListView;//选择器列表
	ViewPager shopHomeViewPager;
	/**
	 * Static and reachable from other classes. Any message moves the pager to the cart page at
	 * index 1. It holds the most recently created instance's handler and is null before one is
	 * created or after that instance is destroyed.
	 */
	public static Handler switchShopCartHandler;
	/**
	 * This instance's own handler, kept so onDestroy can tell whether the static field still
	 * points at it.
	 */
	private Handler ownSwitchShopCartHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_home);
		init();
		event();
		handler();
		// initTabTitle fills viewTitles, which buildTabItemListView needs for the tab count. The
		// tab views must exist before initTabView sets the adapter, because setCurItemFlag reads
		// them as children of tabListView.
		initTabTitle();
		buildTabItemListView();
		initTabView();
		saveUserAction(_ACTION, _MODEL, "");
	}
	@Override
	public void init() {
		mLocalActivityManager = getLocalActivityManager();
		tabListView = (LinearLayout) findViewById(R.id.tabListView);
		shopHomeViewPager = (ViewPager)findViewById(R.id.shopHomeViewPager);
	}
	@Override
	public void event() {
		
	}
	
	@Override
	public void handler(){
		switchShopCartHandler = ownSwitchShopCartHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				shopHomeViewPager.setCurrentItem(1);
			}
		};
	}
	@Override
	protected void onDestroy() {
		if (ownSwitchShopCartHandler != null) {
			ownSwitchShopCartHandler.removeCallbacksAndMessages(null);
			// The static field is only cleared if it still holds this instance's handler, so a
			// newer instance's handler survives this one's destruction.
			if (switchShopCartHandler == ownSwitchShopCartHandler) {
				switchShopCartHandler = null;
			}
		}
		super.onDestroy();
	}
	private void initTabTitle(){
		TabView priceTabView = new TabView();//idx=0
		priceTabView.setTabName("商城主页");
		priceTabView.setTabIcon(getResources().getDrawable(R.drawable.home));
		viewTitles.put(0, priceTabView);
		
		TabView shopcartTabView = new TabView();//idx=1
		shopcartTabView.setTabName("购物车");
		shopcartTabView.setTabIcon(getResources().getDrawable(R.drawable.public_ico_shop_cart));
		viewTitles.put(1, shopcartTabView);

		TabView saleTabView = new TabView();//idx=2
		saleTabView.setTabName("商品分类");
		saleTabView.setTabIcon(getResources().getDrawable(R.drawable.public_ico_cate));
		viewTitles.put(2, saleTabView);
	}
	/**
	 * 初始化VIEW
	 */
	private void initTabView(){
		Intent shopIndexIntent = new Intent(this,ShopGoodsListWithHomeActivity.class);
		View indexView = mLocalActivityManager.startActivity("Shop Index view", shopIndexIntent).getDecorView();
		viewList.add(indexView);
		
		Intent shopCartIntent = new Intent(this, ShopCartActivity.class);
		View shopCartView = mLocalActivityManager.startActivity("Shop cart view", shopCartIntent).getDecorView();
		viewList.add(shopCartView);
		
		Intent shopGoodsCategoryIntent = new Intent(this,ShopCategoryActivity.class);
		View shopGoodsCategoryView = mLocalActivityManager.startActivity("Shop category view", shopGoodsCategoryIntent).getDecorView();
		viewList.add(shopGoodsCategoryView);
		
		shopHomeViewPager.setAdapter(new MyPagerAdapter());
		shopHomeViewPager.setCurrentItem(0);
	}
	/**
	 * 构建分页选择标签列表
	 */
	private void buildTabItemListView(){
		Iterator<TabView> iter = viewTitles.values().iterator();
		LayoutInflater inflater = getLayoutInflater();
		int i = 0;
		// The screen width is split evenly among the tabs with integer division, for example 1080
		// / 3 = 360 per tab.
		int scrW = Math.round(getScreenWidth() / viewTitles.size());
		LayoutParams params = new LinearLayout.LayoutParams(scrW, dip2px(this, 40));
		while (iter.hasNext()) {
			final TabView item = (TabView) iter.next();
			// This final copy gives each tab's listener the page index it was built with.
			final int pageIndex = i++;
			final View viewItem = inflater.inflate(R.layout.tab_item_icon, null);
			LinearLayout itemView = (LinearLayout)viewItem.findViewById(R.id.itemView);
			itemView.setLayoutParams(params);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shopHomeViewPager.setCurrentItem(pageIndex);
				}
			});
			ImageView tabIconImageView = (ImageView)viewItem.findViewById(R.id.tabIconImageView);
			tabIconImageView.setImageDrawable(item.getTabIcon());
			TextView tabItemNameTextView = (TextView)viewItem.findViewById(R.id.tabItemNameTextView);
			tabItemNameTextView.setText(item.getTabName());
			// The tab names are hidden, so each tab shows only its icon.
			tabItemNameTextView.setVisibility(View.GONE);
			tabListView.addView(viewItem);
		}
	}
	/**
	 * 设置标签选中样式
	 * @param curItem
	 */
	private void setCurItemFlag(int curItem){
		// This relies on tabListView's children matching page indexes in order, as
		// buildTabItemListView added them.
		for (int i = 0; i < viewTitles.size(); i++) {
			View itemView = tabListView.getChildAt(i);
			LinearLayout layoutContent = (LinearLayout)itemView.findViewById(R.id.itemView);
			if (curItem == i) {
				layoutContent.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_black));
			}else{
				layoutContent.setBackgroundColor(getResources().getColor(R.color.public_alpha));
			}
		}
	}
	/**
	 * 切换View
	 */
	private void switchPageView(){
		
	}
	class MyPagerAdapter extends PagerAdapter{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page from the container. The view stays in viewList so that
			// instantiateItem can add it again.
			container.removeView(viewList.get(position));
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the adapter's
			// data set changes.
			return POSITION_NONE;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return viewTitles.get(position).getTabName();
		}
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// The tab backgrounds are repainted only when the primary page actually changes, not
			// on every call.
			if (curPager != position) {
				curPager = position;
				setCurItemFlag(curPager);
			}
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
}
