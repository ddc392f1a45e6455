/*
 * Shows a paged, tabbed list of activities filtered by city and category, with a search page at
 * index 0. onCreate builds the handlers, the tab strip and the six pages in a fixed order, then
 * the ViewPager adapter's setPrimaryItem switches curPos, curActiveCategory and page and calls
 * load. load fetches on a worker thread and posts an ActiveListView to showDataHandler, which
 * calls renderActiveListView on the UI thread to fill the page's CustomView and toggle the loading
 * and no-data states. Title images go through loadImage: the memory cache, then the file on disk,
 * then the network, each result posted to showActiveTitleImageHandler. viewTitles and viewList
 * must stay aligned index for index, because curPos indexes both.
 */
package com.nordalix.client.activity.active;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.ChangeCityDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.ActivityHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.model.ActiveList;
import com.nordalix.client.model.City;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 活动列表
 */
@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class ActiveListActivity extends BaseActivity  implements GestureDetector.OnGestureListener,BaseInterface {

	LinearLayout backButton;
	LinearLayout citySwitchButton;
	ImageView citySwitchImageView;
	LinearLayout searchButton;
	ImageView searchImageView;
	TextView navTitleTextView;
	
	HorizontalScrollView activeCategoryScrollView;
	LinearLayout activeCategoryListView;
	
	ViewPager activeListViewPager;
	ArrayList<ActiveCategory> viewTitles = new ArrayList<ActiveCategory>();
	ArrayList<View> viewList = new ArrayList<View>();
	// Index of the page now shown; it starts at 0 so that setCurrentItem(1) in onCreate counts as
	// a change and triggers the first real load.
	private int curPos = 0;
	
	int curView = 1;
	
	static String _ACTION = "click";
	static String _MODEL = "active";
	
	View curBestMoreView;
	// Total count reported by the last fetch, written by getActiveList on the worker thread.
	int total = 0;
	// One-based page number sent to the server; it is reset to 1 on tab or city change and raised
	// by each load-more click.
	int page = 1;
	// Page size passed to the fetch, so each request asks for at most 6 items.
	int pageItemMaxNum = 6;
	String curCityPinyin;
	String curActiveCategory="";
	
	ArrayList<ActiveInfo> activeInfos = new ArrayList<ActiveInfo>();
	
	LinearLayout dataView;
	LinearLayout noDataView;
	LinearLayout reloadView;
	LinearLayout loadingDataView;
	// Marks pages whose first fetch has started, so repeated load calls while the list is still
	// empty don't start a second thread; entries are dropped on reload click and cleared on city
	// change.
	HashMap<Integer,Boolean> viewLoadingMap = new HashMap<Integer,Boolean>();
	
	// Static so worker threads can post to it; both handlers are created in onCreate, so their
	// handleMessage runs on the main thread.
	public static Handler showDataHandler;
	public static Handler showActiveTitleImageHandler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_list);
		// The rest of the setup runs in this order because each step uses the previous one. The
		// handlers must exist before any thread posts, tab titles must exist before the strip is
		// built from them, and setCurItemFlag in load reads the strip's children.
		BusinessInfo.loadCity();
		handler();
		init();
		event();
		initTabTitle();
		buildActiveCategoryItemView();
		initTabView();
		//加载活动列表
		load(null);
		activeListViewPager.setAdapter(new MyPagerAdapter());
		// Moving from 0 to 1 makes setPrimaryItem see a new position, and that is what loads the
		// "最新" page.
		activeListViewPager.setCurrentItem(1);
		saveUserAction(_ACTION,_MODEL,"");
	}
	
	public void init(){
		// Clears the shared activity map on each start of this screen.
		BusinessInfo.activeMap.clear();
		curCityPinyin = currentCityPinYin();
		backButton = (LinearLayout)findViewById(R.id.backButton);
		navTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText(getString(R.string.home_but_active));
		
		citySwitchButton = (LinearLayout)findViewById(R.id.customButton1);
		citySwitchImageView = (ImageView)findViewById(R.id.customImageView1);
		citySwitchImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_city));
		
		activeCategoryScrollView = (HorizontalScrollView)findViewById(R.id.activeCategoryScrollView);
		activeCategoryListView = (LinearLayout)findViewById(R.id.activeCategoryListView);
		searchButton = (LinearLayout)findViewById(R.id.customButton2);
		searchImageView = (ImageView)findViewById(R.id.customImageView2);
		searchImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_search));
		
		searchButton.setVisibility(LinearLayout.VISIBLE);
		
		activeListViewPager = (ViewPager)findViewById(R.id.activeListViewPager);
		
		// Matches the ID of viewTitles index 1, the page onCreate selects first.
		curActiveCategory = "all";

	}
	
	
	private void initTabTitle(){
		//将默认模块添加至模块集合
		ActiveCategory searchView = new ActiveCategory();
		searchView.setCateID("");
		searchView.setCateName(getString(R.string.act_tab_search));
		viewTitles.add(searchView);
		
		ActiveCategory bestNewActive = new ActiveCategory();
		bestNewActive.setCateID("all");// 参数为活动类型ID
		bestNewActive.setCateName("最新");// 活动类型名称
		viewTitles.add(bestNewActive);
		
		ActiveCategory category1 = new ActiveCategory();
		category1.setCateID("4fbafe3f504a130c0c00000e");// 参数为活动类型ID
		category1.setCateName(getString(R.string.act_tab_self_driving));// 活动类型名称
		viewTitles.add(category1);
		
		ActiveCategory category2 = new ActiveCategory();
		category2.setCateID("4ef60937a0beac2e1700001d");// 参数为活动类型ID
		category2.setCateName(getString(R.string.act_tab_mend_fix));// 活动类型名称
		viewTitles.add(category2);
		
		ActiveCategory category3 = new ActiveCategory();
		category3.setCateID("4ef60936a0beac291700000b");// 参数为活动类型ID
		category3.setCateName(getString(R.string.act_tab_beauty));// 活动类型名称
		viewTitles.add(category3);
		
		ActiveCategory category4 = new ActiveCategory();
		category4.setCateID("4fbb405b504a13232800001f");// 参数为活动类型ID
		category4.setCateName(getString(R.string.act_tab_other));// 活动类型名称
		viewTitles.add(category4);
		
	}

	private void initTabView(){
		LayoutInflater inflater = getLayoutInflater();
		
		// Page 0 is the decor view of an ActiveSearchActivity started through the local activity
		// manager, so search lives inside the pager.
		Intent actSearchIntent = new Intent(this, ActiveSearchActivity.class);
		View searchView = getLocalActivityManager()
							.startActivity("Active Search", actSearchIntent)
		  					.getDecorView();
		viewList.add(searchView);
		
		// 添加最新活动页面
		View bestNewView = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		viewList.add(bestNewView);
		
		// 添加自驾模块页面
		View tabView1 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		tabView1.setId(1);
		viewList.add(tabView1);
		// 添加修车模块页面

		View tabView2 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		tabView2.setId(2);
		viewList.add(tabView2);

		// 添加汽车美容模块页面
		View tabView3 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		tabView3.setId(3);
		viewList.add(tabView3);

		// 添加其他模块页面
		View tabView4 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		tabView4.setId(4);
		viewList.add(tabView4);

	}
	
	public void handler(){
		showDataHandler = new Handler(){
	

			@Override
			public void handleMessage(Message msg) {
				// The view lookups come from the page carried in the message, not the current
				// page, so the result lands on the tab that asked for it even if the user has
				// swiped away.
				ActiveListView activeListView = (ActiveListView)msg.obj;
				dataView = (LinearLayout)activeListView.getListView().findViewById(R.id.CustomView);
				noDataView = (LinearLayout)activeListView.getListView().findViewById(R.id.noDataStateView);
				reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
				loadingDataView = (LinearLayout)activeListView.getListView().findViewById(R.id.dataLoadingStateView);
				
				// Three cases. Data is rendered. An empty result on a later page only posts a
				// notice and keeps the existing list. An empty first page shows the no-data view
				// with a reload button.
				if((activeListView.getActiveList() != null) && (activeListView.getActiveList().getActiveInfos() != null) && (activeListView.getActiveList().getActiveInfos().size() > 0)){
					renderActiveListView(activeListView.getActiveList().getActiveInfos(),activeListView.getListView());
					dataView.setVisibility(LinearLayout.VISIBLE);
					noDataView.setVisibility(LinearLayout.GONE);
				}else if(page > 1){
					Message message = new Message();
					message.obj = "未找到更多活动";
					messageHandler.sendMessage(message);
				}else{
					dataView.setVisibility(LinearLayout.GONE);
					noDataView.setVisibility(LinearLayout.VISIBLE);
					
					reloadView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Dropping the marker lets load pass its "not already loading" check
							// again.
							if(viewLoadingMap.containsKey(curPos)){
								viewLoadingMap.remove(curPos);
							}
							load(null);
						}
					});
				}
				
				if(loadingDataView.isShown()){
					loadingDataView.setVisibility(LinearLayout.GONE);
				}
				
				// After a load-more, renderActiveListView has already added a new footer below the
				// new items, so the footer that was clicked is hidden here.
				if(activeListView.getBestMoreView() != null){
					if(activeListView.getBestMoreView().isShown() && page > 1){
						activeListView.getBestMoreView().setVisibility(LinearLayout.GONE);
					}
				}
				
			}
			
		};
		
		showActiveTitleImageHandler = new Handler(){
			public void handleMessage(Message msg) {
				// Fills the image slot and swaps the loading label for the image; shared by the
				// cache, disk and network paths.
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;
				Drawable drawable = remoteImageLoad.getDrawable();
				remoteImageLoad.getImageView().setImageDrawable(drawable);
				remoteImageLoad.getLoadingTextView().setVisibility(TextView.GONE);
				remoteImageLoad.getImageView().setVisibility(ImageView.VISIBLE);
			}
		};
	}
	
	
	/**
	 * 加载活动列表
	 */

	public void load(final View bestMoreView) {
		// Page 0 is the search page; the strip is highlighted but nothing is fetched for it.
		setCurItemFlag(curPos);
		if(curPos != 0){
			final LinearLayout curActListView = (LinearLayout)viewList.get(curPos).findViewById(R.id.CustomView);
			// The first fetch runs only while the page is empty and no fetch is marked. A tab that
			// was already filled keeps its content when revisited, because setPrimaryItem resets
			// page to 1 and neither branch then matches.
			if(curActListView.getChildCount() <= 0 && !viewLoadingMap.containsKey(curPos)){
				viewLoadingMap.put(curPos, true);
				loadingDataView = (LinearLayout)viewList.get(curPos).findViewById(R.id.dataLoadingStateView);
				loadingDataView.setVisibility(LinearLayout.VISIBLE);
				// The page view is captured now, but getActiveList reads curCityPinyin,
				// curActiveCategory and page when the thread runs.
				final View tabListView = viewList.get(curPos);
				new Thread(new Runnable() {
					@Override
					public void run() {
						ActiveList activeList = getActiveList();
						ActiveListView activeListView = new ActiveListView();
						activeListView.setActiveList(activeList);
						activeListView.setListView(tabListView);
						if(bestMoreView != null){
							activeListView.setBestMoreView(bestMoreView);
						}
						Message message = new Message();
						message.obj = activeListView; 
						showDataHandler.sendMessage(message);
					}
				}).start();
				// Logs the category choice only on a first load, not on load-more.
				saveUserAction("category", "active", curActiveCategory);
			}else if(page > 1){
				final View moreListView = viewList.get(curPos);
				new Thread(new Runnable() {
					@Override
					public void run() {
						ActiveList activeList = getActiveList();
						ActiveListView activeListView = new ActiveListView();
						activeListView.setActiveList(activeList);
						activeListView.setListView(moreListView);
						if(bestMoreView != null){
							activeListView.setBestMoreView(bestMoreView);
						}
						Message message = new Message();
						message.obj = activeListView; 
						showDataHandler.sendMessage(message);
					}
				}).start();
			}
		}
		
	}
	
	
	@Override
	public void event() {
		citySwitchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchCityDialog();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search button just moves the pager to the embedded search page at index 0.
				activeListViewPager.setCurrentItem(0);
			}
		});
	}
	
	
	/**
	 * 渲染活动列表
	 * @param activeInfos
	 */
	private void renderActiveListView(ArrayList<ActiveInfo> activeInfos,View view){
		LinearLayout activeListView = (LinearLayout)view.findViewById(R.id.CustomView);
		// Page 1 replaces the list; later pages append below the existing rows and footer.
		if(page == 1){
			activeListView.removeAllViews();
		}
		
		ActiveInfo activeInfo = new ActiveInfo();
		if(activeInfos != null){
			final int listSize = activeInfos.size();
			LayoutInflater inflater = this.getLayoutInflater();
			// On Wi-Fi each row gets a title image; otherwise a simpler layout without images is
			// used and a notice is posted.
			if(GlobalHelper.isWifiActive(this)){
				// WIFI下显示带标题图片的完整列表
				for(int i=0;i<listSize;i++){
					activeInfo = activeInfos.get(i);
					final String activeId = activeInfo.getActiveID();
					View convertView = inflater.inflate(R.layout.active_list_item, null);
					TextView picLoadingTextView = (TextView)convertView.findViewById(R.id.picLoadingTextView);
					ImageView activeTitleImageView = (ImageView)convertView.findViewById(R.id.activeTitleImageView);
					// No image ID means the bundled default picture is shown at once instead of
					// starting a load.
					if(activeInfo.getActiveImage() == null){
						activeTitleImageView.setImageDrawable(getResources().getDrawable(R.drawable.newspic));
						activeTitleImageView.setVisibility(ImageView.VISIBLE);
						picLoadingTextView.setVisibility(TextView.GONE);
					}else{
						loadImage(activeInfo.getActiveImage(), activeTitleImageView, picLoadingTextView, 1);
					}
					activeTitleImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("aid", activeId);
							intent.putExtras(bundle);
							intent.setClass(ActiveListActivity.this, ActiveDetailActivity.class);
							startActivity(intent);
						}
					});
					
					TextView activeTitle = (TextView)convertView.findViewById(R.id.activeTitleTextView);
					// The title is the current city name in brackets followed by the activity
					// name, passed through StringUtils.toDBC.
					activeTitle.setText(StringUtils.toDBC("["+getCity(curCityPinyin).getCtiyName()+"]"+activeInfo.getName()));
					TextView activePriceTextView = (TextView)convertView.findViewById(R.id.priceTextView);
					// A price of 0 shows the free label in green; otherwise the rounded price
					// follows the currency label, e.g. 99.6 gives "100".
					if(activeInfo.getPrice() == 0){
						activePriceTextView.setTextColor(getResources().getColor(R.color.text_green));
						activePriceTextView.setText(getString(R.string.label_free));
					}else{
						activePriceTextView.setTextColor(getResources().getColor(R.color.text_red));
						activePriceTextView.setText(getString(R.string.rmb)+" "+String.valueOf(Math.round(activeInfo.getPrice())));

					}
					
					TextView srcPriceTextView = (TextView)convertView.findViewById(R.id.srcPriceTextView);
					// The original price is hidden when 0; otherwise it is shown struck through,
					// e.g. srcPrice 150 gives "/" + the currency label + " 150".
					if(activeInfo.getSrcPrice() == 0){
						srcPriceTextView.setVisibility(TextView.GONE);
					}else{
						SpannableString ss = new SpannableString("/"+getString(R.string.rmb)+" "+String.valueOf(Math.round(activeInfo.getSrcPrice())));
						ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置中间线的样式
						srcPriceTextView.setText(ss);
					}
					
					LinearLayout joninedPepoleNumView = (LinearLayout)convertView.findViewById(R.id.joninedPepoleNumView);
					// The joined count row shows e.g. "12人", and is removed when no one has
					// joined.
					if(activeInfo.getMember()>0){
						TextView joinedNum = (TextView)convertView.findViewById(R.id.joinedNumTextView);
						joinedNum.setText(String.valueOf(activeInfo.getMember())+"人");
					}else{
						joninedPepoleNumView.setVisibility(LinearLayout.GONE);
					}
					activeListView.addView(convertView);
					
					// Only after the last row a load-more footer is appended, even when the page
					// held fewer than pageItemMaxNum items. With 6 items it follows index 5.
					if(i >= (listSize-1)){
						View bestMoreView = inflater.inflate(R.layout.subview_load_more_2, null);
						LinearLayout bestMoreButton = (LinearLayout)bestMoreView.findViewById(R.id.showMoreButton);
						final TextView loadMoreMsgTextView = (TextView)bestMoreView.findViewById(R.id.moreMsgTextView);
						loadMoreMsgTextView.setText("点击获取更多活动");
						curBestMoreView = bestMoreView;
						bestMoreButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Disabling the button stops repeated clicks from raising page
								// more than once per request.
								v.setEnabled(false);
								loadMoreMsgTextView.setText("正在获取更多活动...");
								ActiveListActivity.this.page ++ ;
								ActiveListActivity.this.load(bestMoreView);
								
							}
						});
						activeListView.addView(bestMoreView);
						break;
					}

				}
			}else{
				Message message = new Message();
				message.obj = "手机未连接WIFI,活动列表将以简版模式显示";
				// On this branch Wi-Fi is already known to be off, so the notice is posted on
				// every page rendered here.
				if(page == 1){
					messageHandler.sendMessage(message);
				}else{
					if(!GlobalHelper.isWifiActive(this)){
						messageHandler.sendMessage(message);
					}
				}
				// Same row building as the Wi-Fi branch but with the simple layout, where a tap on
				// the whole row opens the detail page.
				for(int i=0;i<listSize;i++){
					activeInfo = activeInfos.get(i);
					final String activeId = activeInfo.getActiveID();
					View convertView = inflater.inflate(R.layout.active_list_item_simple, null);
					LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
					itemView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("aid", activeId);
							intent.putExtras(bundle);
							intent.setClass(ActiveListActivity.this, ActiveDetailActivity.class);
							startActivity(intent);
						}
					});
					
					TextView activeTitle = (TextView)convertView.findViewById(R.id.activeTitleTextView);
					activeTitle.setText(StringUtils.toDBC("["+getCity(curCityPinyin).getCtiyName()+"]"+activeInfo.getName()));
					TextView activePriceTextView = (TextView)convertView.findViewById(R.id.priceTextView);
					if(activeInfo.getPrice() == 0){
						activePriceTextView.setTextColor(getResources().getColor(R.color.text_green));
						activePriceTextView.setText(getString(R.string.label_free));
					}else{
						activePriceTextView.setTextColor(getResources().getColor(R.color.text_red));
						activePriceTextView.setText(getString(R.string.rmb)+" "+String.valueOf(Math.round(activeInfo.getPrice())));
					}
					
					TextView srcPriceTextView = (TextView)convertView.findViewById(R.id.srcPriceTextView);
					if(activeInfo.getSrcPrice() == 0){
						srcPriceTextView.setVisibility(TextView.GONE);
					}else{
						SpannableString ss = new SpannableString("/"+getString(R.string.rmb)+" "+String.valueOf(Math.round(activeInfo.getSrcPrice())));
						ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置中间线的样式
						srcPriceTextView.setText(ss);
					}
					
					LinearLayout joninedPepoleNumView = (LinearLayout)convertView.findViewById(R.id.joninedPepoleNumView);
					if(activeInfo.getMember()>0){
						TextView joinedNum = (TextView)convertView.findViewById(R.id.joinedNumTextView);
						joinedNum.setText(String.valueOf(activeInfo.getMember())+"人");
					}else{
						joninedPepoleNumView.setVisibility(LinearLayout.GONE);
					}
					activeListView.addView(convertView);
					
					if(i >= (listSize-1)){
						View bestMoreView = inflater.inflate(R.layout.subview_load_more_2, null);
						LinearLayout bestMoreButton = (LinearLayout)bestMoreView.findViewById(R.id.showMoreButton);
						final TextView loadMoreMsgTextView = (TextView)bestMoreView.findViewById(R.id.moreMsgTextView);
						loadMoreMsgTextView.setText("点击获取更多活动");
						curBestMoreView = bestMoreView;
						bestMoreButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								v.setEnabled(false);
								loadMoreMsgTextView.setText("正在获取更多活动...");
								ActiveListActivity.this.page ++ ;
								ActiveListActivity.this.load(bestMoreView);
								
							}
						});
						activeListView.addView(bestMoreView);
						break;
					}

				}
			}

		}
		
	}
	
	/**
	 * 实例化活动数据
	 * @return
	 */
	public ActiveList getActiveList(){
		ActiveList activeList = new ActiveList();
		// Sends an empty first argument, the current city and category, the page size and the
		// page; the total is logged for each non-null result.
		activeList = ActivityHelper.getActiveListV2("",curCityPinyin,curActiveCategory, pageItemMaxNum, page);
		
		if(activeList != null){
			total = activeList.getTotal();
			GlobalHelper.outLog("最新活动列表数:"+total, 0, ActiveListActivity.class.getName());
		}else{
			activeList = null;
		}
		return activeList;
	}
	
	 /**
	  * 	切换全国城市
	  */
	 private void switchCityDialog(){
		 final Dialog dialog = (Dialog) new ChangeCityDialog(this, R.style.PubDialogStyle);
		 dialog.show();
		 TextView titleTextView =  (TextView)dialog.findViewById(R.id.dialogTitleTextView);
		 titleTextView.setText(getString(R.string.public_nav_choose_city));
		 LayoutInflater inflater = this.getLayoutInflater();
		 LinearLayout listView = (LinearLayout)dialog.findViewById(R.id.cityListView);

		
		 City city = new City();
		 // One row per city in the shared city map, in that map's iteration order.
		 Iterator<City> cityIterator = BusinessInfo.getCityMap().values().iterator();
		 
		 while(cityIterator.hasNext()){
			 city = (City)cityIterator.next();
             // Copied into a final local so each row's listener keeps its own city name.
             final String currentCityName = city.getCtiyName();
		     View convertView = inflater.inflate(R.layout.public_switch_city_list_item,null);
		     LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
		     itemView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A city change drops everything loaded. page goes back to 1, every list page
					// from index 1 on is emptied, and the loading markers are cleared, so the
					// current tab reloads now and the others reload when first shown.
					curCityPinyin = getCityPinyin(currentCityName);
					page = 1;
					for(int i=1;i<viewList.size();i++){
						LinearLayout tabView = (LinearLayout)viewList.get(i).findViewById(R.id.CustomView);
						if(tabView.getChildCount() > 0){
							tabView.removeAllViews();
						}
					}
					viewLoadingMap.clear();
					load(null);
					dialog.dismiss();
				}
			});
		     
		 	TextView cityNameTextView = (TextView)convertView.findViewById(R.id.cityNameTextView);
		 	cityNameTextView.setText(city.getCtiyName());
		 	listView.addView(convertView);
		 }
		 
		 //关闭按钮
		 ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		 closeButton.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 dialog.dismiss();
			 }
		 });
	 }




	// The gesture callbacks do nothing and consume no events.
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}




	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}




	@Override
	public void onLongPress(MotionEvent e) {
		
	}




	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}




	@Override
	public void onShowPress(MotionEvent e) {
		
	}




	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	// Carries one fetch result from the worker thread to showDataHandler: the target page view,
	// the optional load-more footer that was clicked, and the fetched list.
	class ActiveListView{
		private View listView;
		private View bestMoreView;
		private ActiveList activeList;
		
		public View getListView() {
			return listView;
		}

		public void setListView(View listView) {
			this.listView = listView;
		}

		public View getBestMoreView() {
			return bestMoreView;
		}

		public void setBestMoreView(View bestMoreView) {
			this.bestMoreView = bestMoreView;
		}

		public ActiveList getActiveList() {
			return activeList;
		}

		public void setActiveList(ActiveList activeList) {
			this.activeList = activeList;
		}

		
		
	}
	
	/**
	 * 加载远程图片线程
	 *
	 */
	class LoadRemoteImage implements Runnable{
		
		/**
		 * Downloads one title image, saves it to disk and posts it for display.
		 */
		String imageID;
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale;
		
		public LoadRemoteImage(String imageID,ImageView imageView,TextView loadMsgTextView,int scrale){
			this.imageID = imageID;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}

		@Override
		public void run() {
			// Saving as imageID + ".jpg" in the title image folder is what lets a later loadImage
			// find the file and skip the network.
			String imageFileName = imageID+".jpg";
			String imageUrl = "http://api.carclub.example/image/show?id="+imageID;
			GlobalHelper.outLog("从远程获取标题图片,URL:"+imageUrl,0,GlobalHelper.class.getName());
			try {
				Bitmap bmp = ImageUtils.getRemoteImageToBitmap(imageUrl,scrale);
				GlobalHelper.saveBitmpFile(bmp,SystemConfig.ACTIVE_TITLE_IMG_STORE_PATH,imageFileName);
				Drawable drawable = ImageUtils.bitmapToDrawable(bmp);
				Message message = new Message();
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				message.obj = remoteImageLoad;
				showActiveTitleImageHandler.sendMessage(message);
				// The drawable is posted even when bmp is null, but it is cached only for a real
				// bitmap.
				if(bmp != null){
					BusinessInfo.imageMap.put(imageID, drawable);
				}
			}catch (Exception e) {
				e.printStackTrace();
				// 加载失败时显示默认图片
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(getResources().getDrawable(R.drawable.newspic));
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				Message message = new Message();
				message.obj = remoteImageLoad;
				showActiveTitleImageHandler.sendMessage(message);
			}
		}
		
	}
	
	
	/**
	 * 加载本地图片线程
	 *
	 */
	class LoadLocalImage implements Runnable{
		/**
		 * Decodes a title image already saved on disk and posts it for display.
		 */
		String imageID;
		String imageFilePath;
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale;
		public LoadLocalImage(String imageFilePath,String imageID,ImageView imageView,TextView loadMsgTextView,int scrale){
			this.imageID = imageID;
			this.imageFilePath = imageFilePath;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}
		
		@Override
		public void run(){
			GlobalHelper.outLog("获取本地图片,PATH:"+imageFilePath,0,GlobalHelper.class.getName());
			try {
				Bitmap bitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)), scrale, ActiveListActivity.this.getContentResolver());
				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				Message message = new Message();
				message.obj = remoteImageLoad;
				showActiveTitleImageHandler.sendMessage(message);
				if(bitmap != null){
					BusinessInfo.imageMap.put(imageID, drawable);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Lookup order is memory cache, then disk file, then network. Only the network path uses
	// scrale; the disk path always decodes at 1.
	private void loadImage(String imgID,ImageView imageView,TextView loadMsgTextView,int scrale){
		String localImgFileName = imgID+".jpg";
		String localImgFilePath = SystemConfig.ACTIVE_TITLE_IMG_STORE_PATH+localImgFileName;
		// A cache hit is posted through the same handler as the threaded paths, so the image is
		// set in a later message, not in this call.
		if(BusinessInfo.imageMap.containsKey(imgID)){
			GlobalHelper.outLog("从缓存中取得活动图片",1,"ActiiveListActivity");
			RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
			remoteImageLoad.setImageView(imageView);
			remoteImageLoad.setDrawable(BusinessInfo.imageMap.get(imgID));
			remoteImageLoad.setLoadingTextView(loadMsgTextView);
			Message message = new Message();
			message.obj = remoteImageLoad;
			showActiveTitleImageHandler.sendMessage(message);
		}else{
			File imageFile = new File(localImgFilePath);
			if(imageFile.exists()){
				//从本地获取缩略图
				
				new Thread(new LoadLocalImage(localImgFilePath,imgID, imageView,loadMsgTextView,1)).start();
			}else{
				//从远程加载
				new Thread(new LoadRemoteImage(imgID, imageView, loadMsgTextView,scrale)).start();
			}
			
		}
	}
	
	/**
	 * 设置当前TAB高亮状态
	 * @param curItem
	 */
	private void setCurItemFlag(int curItem){
		// Highlights the tab whose strip index equals curItem and clears the rest; it relies on
		// the strip's children following viewTitles order.
		for(int i=0;i<viewTitles.size();i++){
			View view = activeCategoryListView.getChildAt(i);
			LinearLayout itemView = (LinearLayout)view.findViewById(R.id.itemView);
			TextView columnNameTextView = (TextView) view.findViewById(R.id.columnNameTextView);
			if(curItem == i){
				columnNameTextView.setTextColor(getResources().getColor(R.color.text_white));
				itemView.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_black));
			}else{
				columnNameTextView.setTextColor(getResources().getColor(R.color.text_black));
				itemView.setBackgroundColor(getResources().getColor(R.color.public_alpha));
			}
			
		}
		// Tabs past index 2 scroll the strip to its right end and the others to its left end, e.g.
		// selecting index 4 shows the rightmost tabs.
		if(curItem > 2){
			activeCategoryScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		}else{
			activeCategoryScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
		}

	}
	
	private void buildActiveCategoryItemView(){
		
		Iterator<ActiveCategory> itor = viewTitles.iterator();
		LayoutInflater inflater = getLayoutInflater();
		int i=0;
		while(itor.hasNext()){
			// Captured per iteration so each tab's click moves the pager to its own index.
			final int pageIndex = i;
			ActiveCategory activeCategory = (ActiveCategory)itor.next();
			activeCategory.getCateID();
			View categoryItemView = inflater.inflate(R.layout.news_column_item, null);
			LinearLayout itemView = (LinearLayout)categoryItemView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					activeListViewPager.setCurrentItem(pageIndex);
				}
			});
			TextView columnNameTextView = (TextView)categoryItemView.findViewById(R.id.columnNameTextView);
			columnNameTextView.setText(activeCategory.getCateName());
			LinearLayout layout = (LinearLayout)categoryItemView.findViewById(R.id.itemFlagView);
			activeCategoryListView.addView(categoryItemView);
			i++;
		}
		
	}
	
	// Holds a tab's title and the ID sent as the category filter when its page loads.
	class ActiveCategory{
		private String cateName;
		private String cateID;
		private Drawable cateIcon;
		public String getCateName() {
			return cateName;
		}
		public void setCateName(String cateName) {
			this.cateName = cateName;
		}
		public String getCateID() {
			return cateID;
		}
		public void setCateID(String cateID) {
			this.cateID = cateID;
		}
		public Drawable getCateIcon() {
			return cateIcon;
		}
		public void setCateIcon(Drawable cateIcon) {
			this.cateIcon = cateIcon;
		}
		
	}
	
	
	// The pages come from viewList and are only added and removed, never recreated, so lists
	// already loaded survive paging.
	class MyPagerAdapter extends PagerAdapter {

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
	        container.removeView(viewList.get(position));    
		}
		
	
		public int getItemPosition (Object object){
			// POSITION_NONE tells the ViewPager to rebuild all pages on any data-set change.
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			return viewTitles.get(position).getCateName();
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// The ViewPager calls this repeatedly, so the position check makes each tab switch
			// load once and reset page to 1.
			if(position != curPos){
				curPos = position;
				page = 1;
				setCurItemFlag(position);
				// The category ID comes from viewTitles at the same index as the page, which is
				// why the two lists must stay aligned.
				curActiveCategory = viewTitles.get(position).getCateID();
				load(null);
			}	
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		      container.addView(viewList.get(position));  
		      return viewList.get(position);    
		}
		
		
	}
	
}
