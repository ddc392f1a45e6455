/*
 * Lists the dealers offering one service, named by the "service_name" extra, on three swipeable
 * pages (nearest, by chosen area, recommended) and in a keyword search panel. Each query runs
 * ServiceHelper.getServiceDealerList on a new worker thread. The result is posted to one of the
 * static Handlers, which builds the rows on the main thread. The pages share one set of query
 * fields (curPos, page, area, recommend), so each page change or area tap resets them before
 * querying. A tap on a row opens ServiceDetailActivity, and the location button passes the
 * gathered dealer coordinates to ManyDealerMapViewActivity.
 */
package com.nordalix.client.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dealer.ManyDealerMapViewActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.CityHelper;
import com.nordalix.client.helper.ServiceHelper;
import com.nordalix.client.model.City;
import com.nordalix.client.model.CityAreaInfo;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.model.FunctionButton;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceDealerListActivity extends BaseActivity implements BaseInterface {

	LinearLayout backButton;
	TextView navTitleTextView;
	LinearLayout dealersLocalButton;
	ImageView dealersLocalButImageView;
	
	LinearLayout searchButton;
	ImageView searchImageView;
	
	LinearLayout searchView;
	EditText searchKeyEditText;
	ImageView clearKeyImageView;
	Button doSearchButton;
	Button closeSearchButton;
	ScrollView searchResultScrollView;
	LinearLayout searchResultListView;
	LinearLayout searchDataLoadingView;
	LinearLayout searchNoDataView;
	
	LinearLayout tabBarView;
	RelativeLayout closestButton;
	ImageView closestButtonPoint;
	RelativeLayout areaButton;
	ImageView areaButtonPoint;
	RelativeLayout recommendButton;
	ImageView recommendButtonPoint;
	
	LinearLayout maskLayerView;
	LinearLayout areaChooseView;
	LinearLayout areaChooseGridView;
	
	RelativeLayout dealerListView;
	ViewPager dealerListViewPager;
	/**
	 * Root views of the three pager pages, in pager order, so index 0–2 is also a pager position
	 * and a value of curPos.
	 */
	ArrayList<View> viewList = new ArrayList<View>();
	
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	
	/**
	 * Created in handler() on the main thread, so their handleMessage runs there; worker threads
	 * post results through them instead of touching views.
	 */
	public static Handler showDataHandler;
	public static Handler showSearchDataHandler;
	public static Handler showCityAreaChooseHandler;
	public static Handler closeCityAreaChooseHandler;
	public static Handler hideBestMoreViewHandler;
	
	/**
	 * One record per listed dealer in the form "name,jing,wei|", handed to the map screen; for two
	 * dealers A and B it reads "A,ja,wa|B,jb,wb|".
	 */
	StringBuffer dealerLocalSB = new StringBuffer();
	/**
	 * Pager position whose data was last loaded; setPrimaryItem compares against it to detect a
	 * real page change.
	 */
	int curPos = 0;
	int curView = 1;
	int total = 0;
	/**
	 * Page number of the next request for the current tab; set back to 1 on a page change or an
	 * area tap and raised by the "more" button.
	 */
	int page = 1;
	/**
	 * Page size sent to the server, and the row count at which a "more" button is offered.
	 */
	int pageItemMaxNum=10;
	
	String serviceName;
	/**
	 * Filters shared by all three pages; load() clears or sets them per page before any query
	 * reads them.
	 */
	String curDealerFilterCategory = "";
	String recommend = "";
	String searchKey = "";
	String area = "";
	
	View curBestMoreView;
	
	ServiceHelper serviceHelper = new ServiceHelper();
	ArrayList<FunctionButton> cityAreasFunButs = new ArrayList<FunctionButton>();
	boolean isLoadingAreaList = false;
	
	/**
	 * Passed with serviceName to saveUserAction in onCreate.
	 */
	static String _ACTION = "click";
	static String _MODEL = "service";

	/**
	 * The call order matters: handler() first so the static Handlers exist before any thread
	 * posts, init() before event() so listeners attach to found views, and initTabView() before
	 * load() because load() reads viewList. Since curPos is 0 and load() has already queried page
	 * 0, the adapter's first setPrimaryItem for position 0 does not query again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_dealer_list);
		handler();
		init();
		event();
		initTabView();
		load();
		dealerListViewPager.setAdapter(new MyPagerAdapter());
		dealerListViewPager.setCurrentItem(0);
		
		/* 保存操作记录 */
		saveUserAction(_ACTION, _MODEL, serviceName);
	}

	/**
	 * Reads the service name and looks up every view the screen uses. If the extra is absent,
	 * serviceName stays null and the title concatenation renders it as the text "null".
	 */
	@Override
	public void init() {
		Bundle extras = this.getIntent().getExtras();
		if(extras!= null){
			if(extras.containsKey("service_name")){
				this.serviceName = extras.getString("service_name");
			}
		}
		backButton = (LinearLayout) findViewById(R.id.backButton);

		navTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText(this.serviceName + "服务");
		
		dealersLocalButton = (LinearLayout)findViewById(R.id.customButton1);
		dealersLocalButImageView = (ImageView) findViewById(R.id.customImageView1);
		dealersLocalButImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_local));
		
		searchButton = (LinearLayout)findViewById(R.id.customButton2);
		searchImageView = (ImageView) findViewById(R.id.customImageView2);
		searchImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_search));
		searchButton.setVisibility(View.VISIBLE);
		
		searchView = (LinearLayout)findViewById(R.id.searchView);
		searchKeyEditText = (EditText)findViewById(R.id.searchKeyEditText);
		clearKeyImageView = (ImageView)findViewById(R.id.clearKeyImageView);
		doSearchButton = (Button)findViewById(R.id.doSearchButton);
		closeSearchButton = (Button)findViewById(R.id.closeSearchButton);
		searchResultScrollView = (ScrollView)findViewById(R.id.searchResultScrollView);
		searchResultListView = (LinearLayout)findViewById(R.id.searchResultListView);
		searchDataLoadingView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		searchNoDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		
		tabBarView = (LinearLayout)findViewById(R.id.tabBarView);
		closestButton = (RelativeLayout)findViewById(R.id.closestButton);
		closestButtonPoint = (ImageView)findViewById(R.id.closestButtonPoint);
		areaButton = (RelativeLayout)findViewById(R.id.areaButton);
		areaButtonPoint = (ImageView)findViewById(R.id.areaButtonPoint);
		recommendButton = (RelativeLayout)findViewById(R.id.recommendButton);
		recommendButtonPoint = (ImageView)findViewById(R.id.recommendButtonPoint);
		
		maskLayerView = (LinearLayout)findViewById(R.id.maskLayerView);
		areaChooseView = (LinearLayout)findViewById(R.id.areaChooseView);
		areaChooseGridView = (LinearLayout)findViewById(R.id.areaChooseGridView);
		
		dealerListView = (RelativeLayout)findViewById(R.id.dealerListView);
		dealerListViewPager = (ViewPager)findViewById(R.id.dealerListViewPager);
	}
	
	/**
	 * Each page is a separate inflation of the same layout, so lookups such as R.id.CustomView
	 * must go through the page's own root view to reach that page's widgets.
	 */
	private void initTabView(){
		LayoutInflater inflater = getLayoutInflater();
		
		View tab01 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		tab01.setId(1);
		viewList.add(tab01);
		
		View tab02 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		tab02.setId(2);
		viewList.add(tab02);
		
		View tab03 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		tab03.setId(3);
		viewList.add(tab03);
	}

	/**
	 * Builds the five static Handlers that receive worker-thread results or close views; must run
	 * before anything that sends to them.
	 */
	@Override
	public void handler() {
		// msg.arg1 is the page index captured when the query started, so a late reply lands on the
		// page that asked for it, not on whatever page is current.
		showDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ArrayList<DealerInfo> dealerList = (ArrayList<DealerInfo>) msg.obj;				
				
				LinearLayout noDataView = (LinearLayout) viewList.get(msg.arg1).findViewById(R.id.noDataStateView);
				LinearLayout listView= (LinearLayout) viewList.get(msg.arg1).findViewById(R.id.CustomView);
				LinearLayout dataLoadingView = (LinearLayout) viewList.get(msg.arg1).findViewById(R.id.dataLoadingStateView);
				
				// A first load or an area query replaces the list. A further page is appended,
				// landing under the earlier rows.
				if(msg.arg2 == 1){
					listView.removeAllViews();
				}
				
				// Only the replace path posts empty or null lists here; the append path reports
				// "no more" through messageHandler instead, so the no-data view appears only for a
				// fresh load.
				if(dealerList!=null && dealerList.size()>0){
					renderDealerListView(dealerList, listView);
					noDataView.setVisibility(View.GONE);
				}else{
					noDataView.setVisibility(View.VISIBLE);
					LinearLayout reloadView = (LinearLayout) noDataView.findViewById(R.id.reloadView);
					// The listener is replaced on each empty result rather than added once.
					reloadView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// On the area page an empty result means the chosen area had no
							// dealers, so reload reopens the area chooser instead of repeating the
							// same query.
							if(curPos==1){
								maskLayerView.setVisibility(View.VISIBLE);
								areaChooseView.setVisibility(View.VISIBLE);
							}else{
								getDealerList(null);
							}
						}
					});
				}
				
				if(dataLoadingView.isShown()){
					dataLoadingView.setVisibility(View.GONE);
				}
				
				// After an area tap the chooser is still open over the list; it is closed once the
				// result arrives.
				if(maskLayerView.isShown()){
					closeCityAreaChooseHandler.sendEmptyMessage(0);
				}
			}
		};
		
		// Search results always replace the previous ones; an empty or null list hides the results
		// and shows the no-data view, whose reload repeats the search with the current searchKey.
		showSearchDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ArrayList<DealerInfo> dealerList = (ArrayList<DealerInfo>) msg.obj;
				
				if(dealerList!=null && dealerList.size()>0){
					renderSearchDealerListView(dealerList, searchResultListView);
					searchResultScrollView.setVisibility(View.VISIBLE);
					searchNoDataView.setVisibility(View.GONE);
				}else{
					searchResultScrollView.setVisibility(View.GONE);
					searchNoDataView.setVisibility(View.VISIBLE);
					LinearLayout reloadView = (LinearLayout) searchNoDataView.findViewById(R.id.reloadView);
					reloadView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							searchDealer();
						}
					});
				}
				
				if(searchDataLoadingView.isShown()){
					searchDataLoadingView.setVisibility(View.GONE);
				}
			}
		};
		
		// Turns each area into a FunctionButton labelled with its name and holding its id in arg1,
		// appends them to cityAreasFunButs, then lays out the grid; a null or empty list sends a
		// load-failure text instead.
		showCityAreaChooseHandler = new Handler(){
			public void handleMessage(Message msg) {
				ArrayList<CityAreaInfo> cityAreaInfos = (ArrayList<CityAreaInfo>) msg.obj;
				if(cityAreaInfos!=null && cityAreaInfos.size()>0){
					Iterator<CityAreaInfo> iter = cityAreaInfos.iterator();
					CityAreaInfo cityAreaInfo = new CityAreaInfo();
					
					while (iter.hasNext()){
						cityAreaInfo = iter.next();
						
						FunctionButton funBut = new FunctionButton();
						funBut.setFunLabel(cityAreaInfo.getAreaName());
						funBut.setArg1(cityAreaInfo.getId());
						
						cityAreasFunButs.add(funBut);
					}
					
					buildAreaChooseView();
				}else{
					Message ms = new Message();
					ms.obj="加载地区信息失败,请检查手机是否连接互联网!";
					messageHandler.sendMessage(ms);
				}
			};
		};
		
		// Hides both the dark mask and the area chooser; several paths use it to dismiss the
		// chooser.
		closeCityAreaChooseHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				maskLayerView.setVisibility(View.GONE);
				areaChooseView.setVisibility(View.GONE);
			}
		};
		
		// msg.obj is the "more" footer of the page that asked for another page; it is hidden once
		// that page's reply is in.
		hideBestMoreViewHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				View bestMoreView = (View)msg.obj;
				if(bestMoreView != null && bestMoreView.isShown()){
					bestMoreView.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Sets the filters for the page at curPos and starts its query. performClick only runs when
	 * the page's tab indicator is not yet shown, so swiping also keeps the tab bar in step.
	 */
	public void load() {
		LinearLayout curPageView = (LinearLayout)viewList.get(curPos).findViewById(R.id.CustomView);
		switch (curPos) {
		// Nearest page: no recommend flag and no area, so the server's default ordering for the
		// position is used.
		case 0:
			recommend = "";
			area = "";
			if(!closestButtonPoint.isShown()){
				closestButton.performClick();
			}
			getDealerList(null);	
			break;
		// Area page keeps the last chosen area and does not query here; a query starts only when
		// an area button is tapped.
		case 1:
			recommend = "";
			if(!areaButtonPoint.isShown()){
				areaButton.performClick();
			}
			
			// If this page already has rows, the chooser that the tab click may have opened is
			// closed again so the old rows stay visible.
			if(curPageView.getChildCount()>0){
				closeCityAreaChooseHandler.sendEmptyMessage(0);
			}
			//如果没有城市地区信息的数据,就加载数据
			if (areaChooseGridView.getChildCount() <= 0) {
				// The grid is only filled once; later visits reuse the buttons already built.
				loadCityAreas();
			}
			break;
		// Recommended page: recommend is set to "yes" and any area chosen on page 1 is cleared.
		case 2:
			recommend = "yes";
			area = "";
			if(!recommendButtonPoint.isShown()){
				recommendButton.performClick();
			}
			getDealerList(null);
			break;
		// Any other position reloads like the nearest page but leaves recommend and area as they
		// are.
		default:
			if(!closestButtonPoint.isShown()){
				closestButton.performClick();
			}
			getDealerList(null);
			break;
		}
	}

	/**
	 * bestMoreView is the footer to hide once a further page arrives, or null for a fresh load.
	 * For example, a filled nearest page at page 1 with no area does nothing; a filled area page
	 * with a new area at page 1 reloads; any filled page at page 2 or more appends.
	 */
	public void getDealerList(final View bestMoreView){
		LinearLayout curPageView = (LinearLayout)viewList.get(curPos).findViewById(R.id.CustomView);
		// Captured before the thread starts so the reply goes to the page that asked even if the
		// user swipes meanwhile.
		final int pos = curPos;
		// Two paths. When the current page already has rows and either no area filter is set or a
		// further page is asked for, this only appends a further page, and it does nothing while
		// page is 1, so reselecting a filled tab keeps its rows. Otherwise, on the first load of a
		// tab or on a new area query, it shows the loading state and the result replaces the content.
		if(curPageView.getChildCount() > 0 && (area.length() <= 0 || page > 1)){
			if(page>1){
				// Append path: the reply message leaves arg2 at 0, so showDataHandler adds the
				// rows below the existing ones.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String cityID = currentCityID();
						String[] jinWei = SystemConfig.getPosition(ServiceDealerListActivity.this);
						String jing = "";
						String wei = "";
						// SystemConfig.getPosition gives the device position as two strings; both
						// stay empty when it returns null or an empty array.
						if(jinWei!= null && jinWei.length > 0){
							jing = jinWei[0];
						}
						if(jinWei!= null && jinWei.length > 0){
							wei = jinWei[1];
						}
						
						ArrayList<DealerInfo> list = ServiceHelper.getServiceDealerList("", cityID, serviceName, area, jing, wei,recommend,page,pageItemMaxNum);
						/* 隐藏加载更多按钮 */
						if(bestMoreView != null){
							Message message = new Message();
							message.obj = bestMoreView;
							hideBestMoreViewHandler.sendMessage(message);
						}
						
						// An empty further page is not posted to showDataHandler, so the rows
						// shown stay as they are and only the text message goes out.
						if(list != null && list.size() > 0){
							Message message = new Message();
							message.obj = list;
							message.arg1 = pos;
							showDataHandler.sendMessage(message);
						}else{
							Message message = new Message();
							message.obj = "没有找更多商家";
							messageHandler.sendMessage(message);
						}
					}
				}).start();
			}
		}else{
			// Replace path: the no-data view is hidden and the loading view is shown at once on
			// the main thread, before the thread queries.
			noDataView = (LinearLayout) viewList.get(curPos).findViewById(R.id.noDataStateView);
			if(noDataView.isShown()){
				noDataView.setVisibility(View.GONE);
			}
			dataLoadingView = (LinearLayout) viewList.get(curPos).findViewById(R.id.dataLoadingStateView);
			dataLoadingView.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					String cityID = currentCityID();
					String[] jinWei = SystemConfig.getPosition(ServiceDealerListActivity.this);
					String jing = "";
					String wei = "";
					if(jinWei!= null && jinWei.length > 0){
						jing = jinWei[0];
					}
					if(jinWei!= null && jinWei.length > 0){
						wei = jinWei[1];
					}
					
					ArrayList<DealerInfo> list = ServiceHelper.getServiceDealerList("", cityID, serviceName,area, jing, wei,recommend,page, pageItemMaxNum);
					Message message = new Message();
					message.obj = list;
					message.arg1 = pos;
					// arg2 = 1 tells showDataHandler to clear the page before rendering.
					message.arg2 = 1;
					showDataHandler.sendMessage(message);
				}
			}).start();
		}
	}
	
	/**
	 * Runs the keyword query for searchKey, which the search button sets before calling; the
	 * reload view of an empty result calls it again with the same key.
	 */
	public void searchDealer(){
		searchResultScrollView.setVisibility(View.GONE);
		searchDataLoadingView.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This local area hides the field, so a search ignores the area filter. It also
				// ignores the recommend filter and asks for the first page of up to 100 rows.
				String area = "";
				String cityID = currentCityID();				
				String[] jinWei = SystemConfig.getPosition(ServiceDealerListActivity.this);
				String jing = "";
				String wei = "";
				if(jinWei!= null && jinWei.length > 0){
					jing = jinWei[0];
				}
				if(jinWei!= null && jinWei.length > 0){
					wei = jinWei[1];
				}
				
				ArrayList<DealerInfo> list = ServiceHelper.getServiceDealerList(searchKey, cityID, serviceName, area, jing, wei, "",1,100);
				Message message = new Message();
				message.obj = list;
				showSearchDataHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Wires the header, search panel, tab bar and map buttons. Each tab button's setCurrentItem
	 * leads the pager to setPrimaryItem, which resets page and calls load() for the new position.
	 */
	@Override
	public void event() {
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Toggles between the search panel and the tab bar with the dealer list; the two are never
		// shown together.
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchView.isShown()){
					searchView.setVisibility(View.GONE);
					tabBarView.setVisibility(View.VISIBLE);
					dealerListView.setVisibility(View.VISIBLE);
				}else{
					Message message = new Message();
					message.obj="点击返回键或关闭按钮可关闭搜索界面!";
					messageHandler.sendMessage(message);
					searchKeyEditText.requestFocus();
					searchView.setVisibility(View.VISIBLE);
					tabBarView.setVisibility(View.GONE);
					dealerListView.setVisibility(View.GONE);
				}
			}
		});
		
		closeSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.setVisibility(View.GONE);
				tabBarView.setVisibility(View.VISIBLE);
				dealerListView.setVisibility(View.VISIBLE);
			}
		});
		
		clearKeyImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyEditText.setText("");
			}
		});
		
		// The branch runs only when this tab is not already selected, so a repeat tap neither
		// re-animates nor moves the pager.
		closestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!closestButtonPoint.isShown()){
					closestButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_black));
					AnimationUtils animationUtils = new AnimationUtils();
					Animation fadeAnim =AnimationUtils.loadAnimation(ServiceDealerListActivity.this, R.anim.fade);
					closestButtonPoint.setAnimation(fadeAnim);
					closestButtonPoint.setVisibility(View.VISIBLE);
					
					areaButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_gray));
					areaButtonPoint.setVisibility(View.GONE);
					
					maskLayerView.setVisibility(View.GONE);
					areaChooseView.setVisibility(View.GONE);
					
					recommendButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_gray));
					recommendButtonPoint.setVisibility(View.GONE);
					
					dealerListViewPager.setCurrentItem(0);
				}
			}
		});
		
		// Unlike the other tabs, every tap on the area tab toggles the chooser, even when the tab
		// is already selected.
		areaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!areaButtonPoint.isShown()){
					areaButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_black));
					AnimationUtils animationUtils = new AnimationUtils();
					Animation fadeAnim =AnimationUtils.loadAnimation(ServiceDealerListActivity.this, R.anim.fade);
					areaButtonPoint.setAnimation(fadeAnim);
					areaButtonPoint.setVisibility(View.VISIBLE);
					
					closestButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_gray));
					closestButtonPoint.setVisibility(View.GONE);
					
					recommendButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_gray));
					recommendButtonPoint.setVisibility(View.GONE);
					
					dealerListViewPager.setCurrentItem(1);
				}
				
				if(maskLayerView.isShown() && areaChooseView.isShown()){
					maskLayerView.setVisibility(View.GONE);
					areaChooseView.setVisibility(View.GONE);
				}else{
					maskLayerView.setVisibility(View.VISIBLE);
					areaChooseView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Same selection pattern as the nearest tab, but for pager position 2; it also closes the
		// area chooser.
		recommendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!recommendButtonPoint.isShown()){
					recommendButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_black));
					AnimationUtils animationUtils = new AnimationUtils();
					Animation fadeAnim =AnimationUtils.loadAnimation(ServiceDealerListActivity.this, R.anim.fade);
					recommendButtonPoint.setAnimation(fadeAnim);
					recommendButtonPoint.setVisibility(View.VISIBLE);
					
					closestButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_gray));
					closestButtonPoint.setVisibility(View.GONE);
					
					areaButton.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_gray));
					areaButtonPoint.setVisibility(View.GONE);
					
					maskLayerView.setVisibility(View.GONE);
					areaChooseView.setVisibility(View.GONE);
					
					dealerListViewPager.setCurrentItem(2);
				}
			}
		});
		
		doSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field sends a prompt instead of searching, so searchKey keeps its
				// previous value.
				if(!TextUtils.isEmpty(searchKeyEditText.getText())){
					searchKey = searchKeyEditText.getText().toString();
					
					searchDealer();
				}else{
					Message message = new Message();
					message.obj="请输入商家名称关键词";
					messageHandler.sendMessage(message);
				}
			}
		});
		
		// Passes every dealer gathered in dealerLocalSB so far for the current tab, including
		// those from appended pages.
		dealersLocalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ServiceDealerListActivity.this,ManyDealerMapViewActivity.class);
				Bundle b = new Bundle();
				b.putString("locals",dealerLocalSB.toString());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	/**
	 * Appends one row per dealer to listView, then a "more" footer when a full page came back.
	 * dealerLocalSB is restarted only for page 1, so later pages add to the coordinate list rather
	 * than replace it.
	 */
	private void renderDealerListView(ArrayList<DealerInfo> list,LinearLayout listView){
		if(page == 1){
			dealerLocalSB = new StringBuffer();
		}
		int listSize = list.size();	
		
		LayoutInflater inflater = getLayoutInflater();
		DealerInfo dealerInfo = new DealerInfo();
		
		for(int i = 0; i < listSize; i++){
			dealerInfo = list.get(i);
			
			//根据商家服务定价 来判断是否还有服务
			if(dealerInfo.getServicePrice()[0]<=0) continue;
			
			// Dealers whose first price is zero or below were skipped just above, so only rows
			// actually drawn are recorded for the map.
			dealerLocalSB.append(dealerInfo.getDealerShortName()).append(",").append(dealerInfo.getJing()).append(",").append(dealerInfo.getWei());
			dealerLocalSB.append("|");
			
			// Copied into finals so each row's click listener keeps its own dealer.
			final String dealerID = dealerInfo.getDid();
			final String dealerName = dealerInfo.getDealerShortName();
			
			View convertView = inflater.inflate(R.layout.service_dealer_list_item,null);
			
			LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("service_name", serviceName);
					b.putString("did", dealerID);
					b.putString("dname", dealerName);
					intent.putExtras(b);
					intent.setClass(ServiceDealerListActivity.this, ServiceDetailActivity.class);
					startActivity(intent);
				}
			});
			
			TextView dealerNameTextView = (TextView)convertView.findViewById(R.id.dealerNameTextView);
			dealerNameTextView.setText(dealerInfo.getDealerShortName());
			
			LinearLayout recommentStarView = (LinearLayout)convertView.findViewById(R.id.recommentStarView);
			
			// Always five star images; the first getRecommend() are full, so a rating of 3 gives
			// three full stars and two empty ones.
			int recommentStarNum = 5;	
			for(int j = 0; j < recommentStarNum; j++){
				if(j < dealerInfo.getRecommend()){
					ImageView recommentStar = new ImageView(this);
					recommentStar.setImageDrawable(getResources().getDrawable(R.drawable.star_full));
					
					recommentStarView.addView(recommentStar);
				}else{
					ImageView recommentStar = new ImageView(this);			
					recommentStar.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
					
					recommentStarView.addView(recommentStar);
				}
			}
			
			TextView memberPriceLabelTextView = (TextView)convertView.findViewById(R.id.memberPriceLabelTextView);
			TextView memberPriceTextView = (TextView)convertView.findViewById(R.id.memberPriceTextView);
			// A first price between 0 and 1 is a discount rate: 0.5 is shown as "5.0折" with a
			// discount label.
			if(dealerInfo.getServicePrice()[0]>0 && dealerInfo.getServicePrice()[0]<1){
				memberPriceLabelTextView.setText("会员折扣:");
				memberPriceTextView.setText(dealerInfo.getServicePrice()[0]*10 + "折");
			}else if(dealerInfo.getServicePrice()[0] >= 1){
				memberPriceTextView.setText(getString(R.string.rmb)+ (int)dealerInfo.getServicePrice()[0]);
			}else{
				memberPriceTextView.setTextColor(getResources().getColor(R.color.text_green));
				memberPriceTextView.setText("免费");
			}
			
			TextView srcPriceTextView = (TextView)convertView.findViewById(R.id.srcPriceTextView);
			// The second price is also truncated to whole units and struck through as the former
			// price.
			SpannableString ss = new SpannableString(getString(R.string.rmb) + " " + String.valueOf((int)dealerInfo.getServicePrice()[1]));
			ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
			srcPriceTextView.setText(ss);
			
			// The distance block is shown only when neither coordinate is the string "0"; the
			// distance text is set only when present.
			if(!dealerInfo.getJing().equals("0") && !dealerInfo.getWei().equals("0")){
				LinearLayout distanceView = (LinearLayout)convertView.findViewById(R.id.distanceView);
				distanceView.setVisibility(View.VISIBLE);
				
				if(!TextUtils.isEmpty(dealerInfo.getDistance())){
					TextView distanceTextView = (TextView)convertView.findViewById(R.id.distanceTextView);
					distanceTextView.setText(dealerInfo.getDistance());
				}
			}
			
			TextView dealerAddressTextView = (TextView)convertView.findViewById(R.id.dealerAddressTextView);
			dealerAddressTextView.setText(dealerInfo.getAddress());
			
			listView.addView(convertView);
		}
		
		// listSize counts every returned dealer, skipped ones included, so the footer appears when
		// 10 or more came back, i.e. a full page.
		if(listSize > pageItemMaxNum-1){
			final View bestMoreView = inflater.inflate(R.layout.subview_load_more_2,null);
			LinearLayout bestMoreButton = (LinearLayout)bestMoreView.findViewById(R.id.showMoreButton);
			final TextView loadMoreMsgTextView = (TextView)bestMoreView.findViewById(R.id.moreMsgTextView);
			loadMoreMsgTextView.setText("点击获取更多商家");
			
			curBestMoreView = bestMoreView;
			bestMoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMoreMsgTextView.setText("正在获取更多商家...");
					// page is raised before the call so getDealerList takes its append path, since
					// this page already has rows.
					page++;
					getDealerList(bestMoreView);
				}
			});
			listView.addView(bestMoreView);
		}
		
		// The map button is hidden while no dealer has been recorded.
		if(TextUtils.isEmpty(dealerLocalSB)){
			dealersLocalButton.setVisibility(View.GONE);
		}else{
			dealersLocalButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same row layout as the page list, but the rows are always replaced, no dealer is skipped by
	 * price, prices are printed without truncation or discount handling, and no footer or map data
	 * is produced.
	 */
	private void renderSearchDealerListView(ArrayList<DealerInfo> list,LinearLayout listView){
		listView.removeAllViews();
		
		int listSize = list.size();
		
		LayoutInflater inflater = getLayoutInflater();
		DealerInfo dealerInfo = new DealerInfo();
		
		for(int i = 0; i < listSize; i++){
			dealerInfo = list.get(i);
			
			final String dealerID = dealerInfo.getDid();
			final String dealerName = dealerInfo.getDealerShortName();
			
			View convertView = inflater.inflate(R.layout.service_dealer_list_item,null);
			
			LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("service_name", serviceName);
					b.putString("did", dealerID);
					b.putString("dname", dealerName);
					intent.putExtras(b);
					intent.setClass(ServiceDealerListActivity.this, ServiceDetailActivity.class);
					startActivity(intent);
				}
			});

			TextView dealerNameTextView = (TextView)convertView.findViewById(R.id.dealerNameTextView);
			dealerNameTextView.setText(dealerInfo.getDealerShortName());
			
			LinearLayout recommentStarView = (LinearLayout)convertView.findViewById(R.id.recommentStarView);
			
			int recommentStarNum = 5;	
			for(int j = 0; j < recommentStarNum; j++){
				if(j < dealerInfo.getRecommend()){
					ImageView recommentStar = new ImageView(this);				
					recommentStar.setImageDrawable(getResources().getDrawable(R.drawable.star_full));					
					recommentStarView.addView(recommentStar);
				}else{
					ImageView recommentStar = new ImageView(this);				
					recommentStar.setImageDrawable(getResources().getDrawable(R.drawable.star_null));
					recommentStarView.addView(recommentStar);
				}
			}
			
			TextView memberPriceTextView = (TextView)convertView.findViewById(R.id.memberPriceTextView);
			memberPriceTextView.setText(getString(R.string.rmb)+dealerInfo.getServicePrice()[0]);
			
			TextView srcPriceTextView = (TextView)convertView.findViewById(R.id.srcPriceTextView);
			
			SpannableString ss = new SpannableString(getString(R.string.rmb) + " " + dealerInfo.getServicePrice()[1]);
			ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
			srcPriceTextView.setText(ss);
			
			if(!dealerInfo.getJing().equals("0") && !dealerInfo.getWei().equals("0")){
				LinearLayout distanceView = (LinearLayout)convertView.findViewById(R.id.distanceView);
				distanceView.setVisibility(View.VISIBLE);
				
				if(!TextUtils.isEmpty(dealerInfo.getDistance())){
					TextView distanceTextView = (TextView)convertView.findViewById(R.id.distanceTextView);
					distanceTextView.setText(dealerInfo.getDistance());
				}
			}
			
			TextView dealerAddressTextView = (TextView)convertView.findViewById(R.id.dealerAddressTextView);
			dealerAddressTextView.setText(dealerInfo.getAddress());
			
			listView.addView(convertView);
		}		
	}
	
	/**
	 * Back closes the search panel first, then the area chooser, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if(searchView.isShown()){
			searchView.setVisibility(View.GONE);
			tabBarView.setVisibility(View.VISIBLE);
			dealerListView.setVisibility(View.VISIBLE);
		}else if(maskLayerView.isShown()){
			closeCityAreaChooseHandler.sendEmptyMessage(0);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * The city id and pinyin are read on the main thread and then used by the worker. The area
	 * list comes from the cached city in BusinessInfo.getCityMap() when present; otherwise a wait
	 * notice is sent and CityHelper.getCityForAreaList fetches it.
	 */
	private void loadCityAreas(){
		final String cityID = currentCityID();
		final String cityPy = currentCityPinYin();
		new Thread(){
			public void run() {
				ArrayList<CityAreaInfo> cityAreaInfos = new ArrayList<CityAreaInfo>();
				CityHelper cityHelper = new CityHelper();
				if(BusinessInfo.getCityMap() != null
						&& BusinessInfo.getCityMap().containsKey(cityPy)
						&& ((City) BusinessInfo.getCityMap().get(cityPy)).getAreaInfos() != null){
					cityAreaInfos = ((City) BusinessInfo.getCityMap().get(cityPy)).getAreaInfos();
				}else{
					Message message = new Message();
					message.obj = "请稍候,正在加载地区信息...";
					messageHandler.sendMessage(message);
					
					cityAreaInfos = CityHelper.getCityForAreaList(cityID, cityPy);
				}
				
				// The result is posted even when null or empty; showCityAreaChooseHandler turns
				// that case into the failure text.
				Message message = new Message();
				message.obj = cityAreaInfos;
				showCityAreaChooseHandler.sendMessage(message);
			};
		}.start();		
	}
	
	/**
	 * Rebuilds the chooser as rows of three buttons from cityAreasFunButs. All buttons share one
	 * LayoutParams, so width and margins are identical across the grid.
	 */
	private void buildAreaChooseView(){
		areaChooseGridView.removeAllViews();
		int colNum = 3;//列数
		int rowVerMargin = 15;//行上下间距
		int panelWidth = getScreenWidth();//容器的宽度
		
		LayoutInflater inflater = getLayoutInflater();
		
		//设置单个按钮的宽度
		View tempView = inflater.inflate(R.layout.subview_function_button,null);
		// A throwaway button is inflated only to measure its width, which sets the size of every
		// button.
		int funButWidth = getViewWidth(tempView);
		LinearLayout.LayoutParams funButLayParm = new LinearLayout.LayoutParams(funButWidth, LayoutParams.WRAP_CONTENT);
		// Centers each button in a third of the screen: width 720 and button 160 give (240 − 160)
		// / 2 = 40 on each side.
		int funButLateralMargin = (panelWidth/colNum - funButWidth)/2;
		funButLayParm.setMargins(funButLateralMargin, rowVerMargin, funButLateralMargin, rowVerMargin);	
		
		//设置行宽度
		LinearLayout.LayoutParams rowLayParm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			
		int rowNum = 0;//行数
		int funButtonSize = cityAreasFunButs.size();
		// Rounds up, so 7 buttons give 3 rows holding 3, 3 and 1.
		if(funButtonSize % colNum == 0){
			rowNum = funButtonSize / colNum;
		}else{
			rowNum = funButtonSize / colNum + 1;
		}
		
		//循环行数
		int nextStartIndex = 0;
		for(int i=1; i<=rowNum; i++){
			LinearLayout funRowlayout = new LinearLayout(this);
			funRowlayout.setLayoutParams(rowLayParm);
			
			//每行只显示colNum个按钮
			int rowFunButTotal = 0;
			// Starts where the previous row stopped and breaks after colNum buttons; the last row
			// simply runs out of buttons.
			for(int j = nextStartIndex; j < funButtonSize; j++){
				final FunctionButton functionButtonObj = cityAreasFunButs.get(j);//功能按钮
				
				View funButView = inflater.inflate(R.layout.subview_function_button,null);
				LinearLayout functionButton = (LinearLayout)funButView.findViewById(R.id.functionButton);//行内按钮
				
				functionButton.setLayoutParams(funButLayParm);
				functionButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The area label, not the id in arg1, becomes the filter; page 1 with a
						// non-empty area makes getDealerList clear the page and reload.
						page = 1;
						area = functionButtonObj.getFunLabel();
						getDealerList(null);
					}
				});
				
				ImageView funIcoImageView = (ImageView)funButView.findViewById(R.id.buttonIconImageView);
				funIcoImageView.setVisibility(View.GONE);
				
				TextView funLabelTextView = (TextView)funButView.findViewById(R.id.buttonLabelTextView);
				funLabelTextView.setText(functionButtonObj.getFunLabel());
				
				funRowlayout.addView(funButView);
				
				rowFunButTotal = rowFunButTotal + 1;
				if(rowFunButTotal == colNum){
					break;
				}
			}
			
			// Row i covers indices (i − 1) × 3 to i × 3 − 1, so the next row starts at i × 3.
			areaChooseGridView.addView(funRowlayout);
			
			//计算下一行开始的索引
			nextStartIndex = i * colNum;
		}
	}
	
	/**
	 * Serves the three prebuilt views in viewList, so each page keeps its rows when the pager
	 * removes and later re-adds it.
	 */
	class MyPagerAdapter extends PagerAdapter {
		/**
		 * instantiateItem returns the view itself as the key, so identity is the match.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		/**
		 * Only detaches the view; it stays in viewList with its rows and is re-added as is.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}
		
		/**
		 * POSITION_NONE makes the pager recreate every page whenever the adapter reports a data
		 * change.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		
		/**
		 * The pager may call this repeatedly for the same page; the check against curPos limits
		 * loading to real page changes, and page is reset first so load() starts at page 1.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			if(position != curPos){
				//切换选项卡加载数据前，每次都初始化页数
				curPos = position;
				page = 1;
				load();
			}
		}
		
		/**
		 * Adds the stored view for the position and returns it as the page key checked by
		 * isViewFromObject.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
}
