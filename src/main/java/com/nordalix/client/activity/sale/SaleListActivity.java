/*
 * Shows dealer sale promotions in a four-page ViewPager: an embedded search screen, the promotions
 * of brands the user follows, all promotions for the selected city, and an embedded car database
 * screen. onCreate builds the tab strip and the four page views, reads the followed brands from
 * stored JSON into interestSaleMap, and creates the handlers before attaching MyPagerAdapter. The
 * adapter's setPrimaryItem records curPos and calls load(), which fetches one brand-grouped
 * promotion map per city on a background thread. That map is stored in allSaleMap on the main
 * thread, and showSaleHandler then fills both the followed and the all-promotions lists from it.
 * Following or unfollowing a brand edits interestSaleMap and writes it back to the stored JSON,
 * while brand logos arrive from worker threads through showBrandLogoImageHandler.
 */
package com.nordalix.client.activity.sale;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoDatabaseActivity;
import com.nordalix.client.activity.auto.AutoParamActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.dialog.ChangeCityDialog;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.BundleArticle;
import com.nordalix.client.model.City;
import com.nordalix.client.model.GroupSalesInfo;
import com.nordalix.client.model.SalesInfo;
import com.nordalix.client.model.TabView;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 4S店优惠信息
 * 
 */
public class SaleListActivity extends BaseActivity implements BaseInterface{
	LinearLayout backButton;           //返回按钮
	LinearLayout citySwitchButton;     //城市切换按钮
	ImageView citySwitchImageView;     //城市切换图标
	/**
	 * customButton2 of the shared header is reused as a search shortcut: init() makes it visible
	 * and event() wires it to jump to page 0.
	 */
	LinearLayout searchButton;
	ImageView searchImageView;
	/**
	 * Pages come from viewList through MyPagerAdapter. Page indices 0 to 3 match the order of
	 * viewTitles and of the tab buttons added to tabListView.
	 */
	ViewPager viewPager;
	LinearLayout tabListView;
	/**
	 * These state views start as the activity-level views found in init(). load() and
	 * updateInterestSaleListHandler later reassign dataLoadingStateView and noDataStateView to the
	 * state views inside a page, so later show and hide calls act on the page that was assigned
	 * last.
	 */
	LinearLayout dataLoadingStateView;
	LinearLayout noDataStateView;
	LinearLayout reloadView;
	TextView navTitleTextView;
	
	/**
	 * Every handler is created in handler() on the main thread, so its handleMessage and any
	 * runnables posted to it run there. Background threads use these handlers to reach views and
	 * shared maps.
	 */
	Handler showSaleHandler;
	Handler updateInterestSaleListHandler;
	Handler showBrandLogoImageHandler;
	Handler showSaleDetailHandler;
	Handler tagPointHandler;
	
	/*当前选择的城市拼音*/
	String curCityPinyin;
	
	/**
	 * Click listeners overwrite _ACTION just before each saveUserAction call, so it holds the last
	 * logged action rather than a constant. _MODEL is passed unchanged with every logged action.
	 */
	String _ACTION="click";
	String _MODEL="sale";
	
	/**
	 * viewTitles and viewList are parallel by index: 0 is search, 1 is followed brands, 2 is all
	 * promotions and 3 is the car database.
	 */
	ArrayList<TabView> viewTitles = new ArrayList<TabView>();
	ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * curPos is the page index last reported by MyPagerAdapter.setPrimaryItem, and load() and
	 * showSaleHandler read it to decide which page to fill. curTabNo is the tab whose point icon
	 * tagPointHandler highlights; -1 matches no tab.
	 */
	int curPos=0;
	int curTabNo=-1;
	//所有的促销信息
	HashMap<String,GroupSalesInfo> allSaleMap = new HashMap<String,GroupSalesInfo>();
	//关注品牌
	HashMap<String,InterestSalesBrand> interestSaleMap = new HashMap<String,InterestSalesBrand>();
	//用于视图分页加载记录
	HashMap<Integer,Boolean> viewLoadingMap = new HashMap<Integer,Boolean>();

	/**
	 * The call order matters. The tab strip needs viewTitles, and the pages must exist before the
	 * adapter is set. interestSaleMap must be loaded before the start page is chosen. handler()
	 * must run before setAdapter, because the adapter's setPrimaryItem calls load(), and load()
	 * posts its background result through showSaleHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale);
		init();
		/*初始化标签标题*/
		initTabTitle();
		/* 构建标签列表 */
		buildTabItemListView();
		/*初始化标签视图*/
		initTabView();
		/*加载关注的促销*/
		loadInterestSale();
		/* 事件处理 */
		event();
		/* 线程处理 */
		handler();
		viewPager.setAdapter(new MyPagerAdapter());
		saveUserAction(_ACTION,_MODEL,"");
		// The pager starts on the followed-brands page when the stored JSON held at least one
		// brand, and on the all-promotions page otherwise. Either choice reaches load() for that
		// page through the adapter's setPrimaryItem.
		if(interestSaleMap.size()>0){
			viewPager.setCurrentItem(1);
		}else{
			viewPager.setCurrentItem(2);
		}
	}

	/**
	 * Captures the city used for the first fetch and binds the header and state views. It must run
	 * before event(), which sets listeners on these fields.
	 */
	@Override
	public void init() {
		curCityPinyin = currentCityPinYin();
		backButton = (LinearLayout)findViewById(R.id.backButton);
		navTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText(getString(R.string.sale_nav_title));
		//城市切换按钮
		citySwitchButton = (LinearLayout)findViewById(R.id.customButton1);
		citySwitchImageView = (ImageView)findViewById(R.id.customImageView1);
		citySwitchImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_city));

		searchButton = (LinearLayout)findViewById(R.id.customButton2);
		searchImageView = (ImageView)findViewById(R.id.customImageView2);
		searchImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_search));
		searchButton.setVisibility(View.VISIBLE);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		tabListView = (LinearLayout)findViewById(R.id.tabListView);
		noDataStateView = (LinearLayout)findViewById(R.id.noDataStateView);
		dataLoadingStateView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		reloadView = (LinearLayout)findViewById(R.id.reloadView);
	}
	/**
	 * Adds the four tab titles in page order. buildTabItemListView, setCurItemFlag and
	 * getPageTitle all index into this list, so its order must match the order of viewList built
	 * in initTabView.
	 */
	private void initTabTitle(){
		/*初始化标签选项卡的按钮集合*/
		TabView tabView1 = new TabView();
		tabView1.setTabName("促销搜索");
		viewTitles.add(tabView1);

		TabView tabView2 = new TabView();
		tabView2.setTabName("我的关注");
		viewTitles.add(tabView2);

		TabView tabView3 = new TabView();
		tabView3.setTabName("今日促销");
		viewTitles.add(tabView3);

		TabView tabView4 = new TabView();
		tabView4.setTabName("车型大全");
		viewTitles.add(tabView4);
	}
	/*构建标签项列表*/
	private void buildTabItemListView(){
		// Builds one tab button per title into tabListView. Each button is an equal share of the
		// screen width and 40 dp high; for example, a 480 px wide screen gives four 120 px tabs.
		// Tapping a tab moves the pager to that tab's index.
		final Iterator<TabView> iterator = viewTitles.iterator();			
		final LayoutInflater inflater=getLayoutInflater();
		int scrW = Math.round(getScreenWidth()/viewTitles.size());
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrW,dip2px(this, 40));
		int i=0;
		while(iterator.hasNext()) {
			TabView tabView = iterator.next();	

			// The click listener captures a final copy of the loop counter, so each tab keeps its
			// own index even after i moves on.
			final int pageIndex=i;

			View tabItemView = inflater.inflate(R.layout.tab_item, null);
			LinearLayout itemView = (LinearLayout)tabItemView.findViewById(R.id.itemView);
			itemView.setLayoutParams(params);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					viewPager.setCurrentItem(pageIndex);
				}
			});

			TextView tabItemNameTextView = (TextView)tabItemView.findViewById(R.id.tabItemNameTextView);
			tabItemNameTextView.setText(tabView.getTabName());

			LinearLayout layout = (LinearLayout)tabItemView.findViewById(R.id.itemFlagView);
			tabListView.addView(tabItemView);
			i++;
		}//END while

	}
	/**
	 * Shows the flag view only on the tab at curItem and hides it on all the others. It relies on
	 * the children of tabListView being in the same order as viewTitles, which
	 * buildTabItemListView ensures by adding them in list order.
	 */
	private void setCurItemFlag(int curItem){
		for(int i=0;i<viewTitles.size();i++){
			View view=tabListView.getChildAt(i);
			LinearLayout itemFlagView=(LinearLayout)view.findViewById(R.id.itemFlagView);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.itemView);
			TextView tabItemNameTextView = (TextView)view.findViewById(R.id.tabItemNameTextView);

			if(curItem==i){
				itemFlagView.setVisibility(View.VISIBLE);
			}else{
				itemFlagView.setVisibility(View.GONE);
			}

		}

	}
	/**
	 * Builds the four page views in the order the pager shows them. Page 0 is the window decor
	 * view of a SaleSearchActivity started through the local activity manager. Pages 1 and 2 are
	 * scroll containers whose CustomView child receives the promotion rows. Page 3 is a container
	 * that load() fills with the car database screen on the first visit.
	 */
	private void initTabView(){
		//实例化布局对象
		LayoutInflater inflater=getLayoutInflater();
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);	    		
		/*create tab subview*/
		Intent saleSearchIntent = new Intent(SaleListActivity.this,SaleSearchActivity.class);
		// The search screen is started here, so it is created once up front instead of when page 0
		// is first visited.
		View searchView=getLocalActivityManager().startActivity("Sale Search", saleSearchIntent).getDecorView();
		searchView.setLayoutParams(params);
		viewList.add(searchView);

		View subView1=inflater.inflate(R.layout.subview_custom_scroll_view, null);
		subView1.setId(1);
		subView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_detail_repate_bg));
		subView1.setLayoutParams(params);
		viewList.add(subView1);

		View subView2=inflater.inflate(R.layout.subview_custom_scroll_view, null);
		subView2.setId(2);
		subView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_detail_repate_bg));
		subView2.setLayoutParams(params);
		viewList.add(subView2);

		View subView3=inflater.inflate(R.layout.subview_custom_view, null);//加入一个自定义的视图层，车型大全
		subView3.setId(3);
		subView3.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_detail_repate_bg));
		subView3.setLayoutParams(params);
		viewList.add(subView3);
	}
	/**
	 * Creates the five main-thread handlers used by load(), the render methods and
	 * renderBrandLogoImage. Since these callers post to the handler fields, this must run before
	 * any of them can be triggered.
	 */
	@Override
	public void handler() {
		showSaleHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A non-empty result renders both list pages from the same map, so one fetch
				// serves pages 1 and 2. The child-count checks stop a repeated message from adding
				// the rows a second time.
				if(allSaleMap!=null && allSaleMap.size()>0){
					/*加载关注的品牌*/
					LinearLayout interestSaleListView = (LinearLayout)viewList.get(1).findViewById(R.id.CustomView);				        		
					LinearLayout noDataStateView = (LinearLayout)viewList.get(1).findViewById(R.id.noDataStateView);
					if(interestSaleListView.getChildCount()<=0){
						renderInterestSalesListView(interestSaleListView);
						// With no followed brands, the followed page shows the no-interest message
						// from the string resources instead of an empty list.
						if(interestSaleMap.size()==0){
							noDataStateView.setVisibility(View.VISIBLE);
							TextView errTextView = (TextView)noDataStateView.findViewById(R.id.errMsgTextView);
							errTextView.setText(getString(R.string.sale_msg_no_interest_sale));
						}
						else{
							noDataStateView.setVisibility(View.GONE);
						}
					}

					/*加载所有的促销*/
					LinearLayout allSaleListView = (LinearLayout)viewList.get(2).findViewById(R.id.CustomView);
					LinearLayout noDataStateView2 = (LinearLayout)viewList.get(2).findViewById(R.id.noDataStateView);
					if(allSaleListView.getChildCount()<=0){
						renderAllSalesListView(allSaleListView);				        			
						if(allSaleMap.size()==0){
							noDataStateView2.setVisibility(View.VISIBLE);
						}else{
							noDataStateView2.setVisibility(View.GONE);
						}
					}

					// curPos here is the page that is current when the message is handled, which
					// can differ from the page that started the fetch.
					viewPager.setCurrentItem(curPos);
				}
				else{
					// A null or empty result shows the no-data view of the current page with a
					// reload action. The reload listener removes the page's loading flag first,
					// because load() skips any page already marked in viewLoadingMap.
					LinearLayout noDataStateView = (LinearLayout)viewList.get(curPos).findViewById(R.id.noDataStateView);
					noDataStateView.setVisibility(View.VISIBLE);
					LinearLayout reloadView = (LinearLayout)noDataStateView.findViewById(R.id.reloadView);
					reloadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without this removal, load() would find the flag still set and do
							// nothing.
							viewLoadingMap.remove(curPos);
							load();
						}
					});

				}
				// Hides the loading view that load() last pointed at, whichever branch ran above.
				dataLoadingStateView.setVisibility(View.GONE);
			}//END handleMessage
		};//END showSaleHandler

		updateInterestSaleListHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// msg.obj carries the ID of the brand just followed in renderAllSalesListView. The
				// row for that brand is inserted at the top of the followed list, the empty-state
				// view is hidden, and the pager switches to page 1 so the new entry is in view.
				String newInterestBrandID = (String)msg.obj;
				LinearLayout interestSaleListView = (LinearLayout)viewList.get(1).findViewById(R.id.CustomView);
				renderOneInterestSalesView(interestSaleListView,newInterestBrandID);
				noDataStateView = (LinearLayout)viewList.get(1).findViewById(R.id.noDataStateView);
				if(noDataStateView.isShown()) noDataStateView.setVisibility(View.GONE);
				viewPager.setCurrentItem(1);				        		
			}//END handleMessage
		};

		showBrandLogoImageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread with the drawable decoded by a renderBrandLogoImage
				// worker. The logo view is made visible only once an image has arrived for it.
				SalesForBrandLogoImage salesForBrandLogoImage  = (SalesForBrandLogoImage)msg.obj;
				salesForBrandLogoImage.getImageView().setImageDrawable(salesForBrandLogoImage.getDrawable());
				salesForBrandLogoImage.getImageView().setVisibility(View.VISIBLE);
			}
		};
		showSaleDetailHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Opens the article page and passes the current city pinyin as the channel.
				BundleArticle bundleArticle = (BundleArticle)msg.obj;
				//点击标题跳转到文章详细页面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("article_id", bundleArticle.getArticleID());
				bundle.putString("channel", curCityPinyin);
				intent.putExtras(bundle);
				intent.setClass(SaleListActivity.this, NewsDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		/*修改页面导航按钮标记*/
		tagPointHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Sets the current-page icon on the tab at curTabNo and the plain page icon on
				// every other tab.
				for(int i=0;i<tabListView.getChildCount();i++){
					ImageView imageView = (ImageView)tabListView.getChildAt(i).findViewById(R.id.pointImageView);
					if(i==curTabNo){
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.curent_page));
					}
					else{
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.page));
					}

				}

			}
		};
	}
	/**
	 * Loads content for the page at curPos. For pages 1 and 2 it starts at most one fetch per
	 * page, only while that page's list is empty and until the page's flag is cleared from
	 * viewLoadingMap. For page 3 it embeds the car database screen once. setPrimaryItem calls this
	 * every time the pager settles, so these guards are what keep repeated calls from refetching.
	 */
	public void load(){
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		LinearLayout curTabView = (LinearLayout)viewList.get(curPos).findViewById(R.id.CustomView);
		/*加载所有的促销*/
		if(curPos>0 && curPos<3 && curTabView.getChildCount()<=0){
			if(!viewLoadingMap.containsKey(curPos)){
				// The flag is set before the request starts, so another call while the request is
				// in flight does nothing. Only the reload actions and the city switch remove it.
				viewLoadingMap.put(curPos, true);//网络加载后,更新map,避免二次请求服务器
				// The shared state-view fields are redirected to this page's own views, so
				// showSaleHandler later hides this page's loading indicator.
				dataLoadingStateView = (LinearLayout)viewList.get(curPos).findViewById(R.id.dataLoadingStateView);
				dataLoadingStateView.setVisibility(View.VISIBLE);
				noDataStateView = (LinearLayout)viewList.get(curPos).findViewById(R.id.noDataStateView);
				noDataStateView.setVisibility(View.GONE);
				// The city is copied before the thread starts, so the result can be compared with
				// the city that is selected when it comes back.
				final String reqCityPinyin = curCityPinyin;
				new Thread(new Runnable() {			        			
					@Override
					public void run() {
						// The network fetch runs off the main thread. Its result is handed back by
						// posting to showSaleHandler, so allSaleMap is only ever assigned on the
						// main thread.
						final HashMap<String,GroupSalesInfo> result = GlobalHelper.getSalesInfoForBrandGroupMap(reqCityPinyin);
						showSaleHandler.post(new Runnable() {
							@Override
							public void run() {
								// A result for a city that is no longer selected is dropped.
								if(reqCityPinyin.equals(curCityPinyin)){
									allSaleMap = result;
									// The empty message makes showSaleHandler render the lists
									// from the map just assigned.
									showSaleHandler.sendEmptyMessage(0);
								}
							}
						});
					}
				}).start();
			}
		}
		// Page 3 receives the AutoDatabaseActivity window only while its container is empty, so it
		// is embedded once.
		if(curPos==3 && curTabView.getChildCount()<=0){
			//加载车型大全
			Intent autoDBIntent = new Intent(SaleListActivity.this,AutoDatabaseActivity.class);
			View autoDBView=getLocalActivityManager().startActivity("autodb", autoDBIntent).getDecorView();
			autoDBView.setLayoutParams(params);
			curTabView.addView(autoDBView);		
		}
	}
	/*加载关注的促销商*/
	private void loadInterestSale(){
		// Reads the followed brands, stored as a JSON array of objects with brand_id, brand_logo,
		// brand_name and last_update; this is the format saveInterestSaleBrandToShare writes. An
		// empty stored string skips parsing and leaves interestSaleMap empty. Entries are keyed by
		// brand ID, so a repeated ID keeps the later entry. A malformed entry ends the loop but
		// keeps the entries read before it.
		String myFavBrandJSONStr = SystemConfig.getFavAutoBrand(this);
		if(!myFavBrandJSONStr.equals("")){
			try {
				JSONArray rootArray = new JSONArray(myFavBrandJSONStr);
				JSONObject jsonObj = new JSONObject();
				for(int i=0;i<rootArray.length();i++){
					jsonObj = rootArray.getJSONObject(i);
					InterestSalesBrand myFavAutoBrand = new InterestSalesBrand();
					myFavAutoBrand.setBrandID(jsonObj.getString("brand_id"));
					myFavAutoBrand.setBrandLogo(jsonObj.getString("brand_logo"));
					myFavAutoBrand.setBrandName(jsonObj.getString("brand_name"));
					// last_update holds the promotion count seen when the brand was last shown.
					// renderInterestSalesListView compares it with the current count to decide
					// whether to show the new badge.
					myFavAutoBrand.setLastSaleTotal(jsonObj.getInt("last_update"));
					interestSaleMap.put(myFavAutoBrand.getBrandID(), myFavAutoBrand);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}

	}
	/**
	 * Wires the header buttons. The city button opens the city dialog, back closes the activity,
	 * and search jumps to page 0. The activity-level reload view retries load() for the current
	 * page.
	 */
	@Override
	public void event() {
		citySwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChgCityDialog();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}


	/**
	 * Shows one row per city from BusinessInfo.getCityMap() and rebuilds the rows each time the
	 * dialog opens. Choosing a city resets pages 1 and 2 so that they fetch again for the new
	 * city. The close button dismisses the dialog without any change.
	 */
	private void showChgCityDialog(){
		final Dialog dialog = new ChangeCityDialog(this, R.style.PubDialogStyle);
		dialog.show();

		TextView titleTextView = (TextView)dialog.findViewById(R.id.dialogTitleTextView);
		titleTextView.setText(getString(R.string.public_nav_choose_city));

		LayoutInflater inflater=getLayoutInflater();
		LinearLayout listView = (LinearLayout)dialog.findViewById(R.id.cityListView);
		City city = new City();
		listView.removeAllViews();				
		Iterator<City> iterator = BusinessInfo.getCityMap().values().iterator();			
		while(iterator.hasNext()){
			city=iterator.next();
			// The city name is copied into a final local, so each row's listener keeps its own
			// city.
			final String cityName = city.getCtiyName();
			View convertView = inflater.inflate(R.layout.public_switch_city_list_item, null);				
			LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The city switch empties both list pages and removes their loading flags
					// before calling load(). If the user is on page 1 or 2, the fetch starts at
					// once; otherwise it starts on the next visit to either page. A fetch for the
					// old city that is still in flight is dropped by the city check inside load().
					curCityPinyin = getCityPinyin(cityName);
					// A failed load leaves allSaleMap null, so it is replaced rather than cleared.
					allSaleMap = new HashMap<String,GroupSalesInfo>();
					//清空列表视图
					LinearLayout tabView1 = (LinearLayout)viewList.get(1).findViewById(R.id.CustomView);
					tabView1.removeAllViews();				        			
					viewLoadingMap.remove(1);

					LinearLayout tabView2 = (LinearLayout)viewList.get(2).findViewById(R.id.CustomView);
					tabView2.removeAllViews();				        			
					viewLoadingMap.remove(2);
					load();					      
					dialog.dismiss();
				}
			});
			TextView cityNameTextView = (TextView)convertView.findViewById(R.id.cityNameTextView);
			cityNameTextView.setText(city.getCtiyName());
			listView.addView(convertView);
		}	

		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	/*渲染所有的促销列表*/
	public void renderAllSalesListView(LinearLayout allSaleView){
		// Appends one brand row per entry of allSaleMap to the given container, in HashMap
		// iteration order. A brand with promotions gets a count, a header that expands its
		// promotion list, and one item view per promotion. Every brand gets a follow button.
		// renderInterestSalesListView and renderOneInterestSalesView build the per-promotion item
		// the same way.
		final LayoutInflater inflater=getLayoutInflater();
		GroupSalesInfo groupSalesInfo;			
		SalesInfo salesInfo = new SalesInfo();
		Iterator<GroupSalesInfo> iterator = allSaleMap.values().iterator();
		while(iterator.hasNext()){
			groupSalesInfo = iterator.next();
			/*促销所属汽车品牌ID*/
			final String brandID = groupSalesInfo.getBrandID();
			final String brandName = groupSalesInfo.getBrandName();
			final String brandLogo = groupSalesInfo.getBrandLogo();
			// saleTotal is captured so the follow button can store it as the brand's last seen
			// count. This keeps the new badge off for a brand that was just followed.
			final int saleTotal = groupSalesInfo.getSalesInfos().size();			
			View convertView = inflater.inflate(R.layout.sale_brand_list_item, null);
			final LinearLayout brandItemView = (LinearLayout)convertView.findViewById(R.id.brandItem);
			/* 设置促销列表 */
			final LinearLayout saleListView = (LinearLayout)convertView.findViewById(R.id.saleListView);

			ImageView brandLogoImg = (ImageView)convertView.findViewById(R.id.brandLogoImg);
			renderBrandLogoImage(groupSalesInfo.getBrandLogo(),groupSalesInfo.getBrandID(),brandLogoImg);
			//品牌名称
			TextView brandNameTextView = (TextView)convertView.findViewById(R.id.brandNameTextView);
			brandNameTextView.setText(groupSalesInfo.getBrandName());

			// A brand without promotions shows no count and no expandable list, but it can still
			// be followed.
			if(groupSalesInfo.getSalesInfos()!=null && groupSalesInfo.getSalesInfos().size()>0){
				TextView saleTotalTextView = (TextView)convertView.findViewById(R.id.saleTotalTextView);
				saleTotalTextView.setText(String.valueOf(saleTotal));
				// Tapping the brand header toggles its promotion list. Only expanding the list is
				// animated and logged as brand_item.
				brandItemView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(saleListView.getVisibility()==View.VISIBLE){
							saleListView.setVisibility(View.GONE);
						}
						else{
							Animation anim = AnimationUtils.loadAnimation(SaleListActivity.this, R.anim.push_left_in);				         
							saleListView.setAnimation(anim);
							saleListView.setVisibility(View.VISIBLE);
							_ACTION="brand_item";
							saveUserAction(_ACTION,_MODEL,brandID);
						}
					}
				});

				for(int j=0;j<groupSalesInfo.getSalesInfos().size();j++){
					salesInfo = groupSalesInfo.getSalesInfos().get(j);
					final String saleID = salesInfo.getId();
					final String partnerID = salesInfo.getDealerID();
					final String partnerName = salesInfo.getDealerFullName();
					final String partnerAddress = salesInfo.getAddress();
					final String seriesID = salesInfo.getSeriesID();
					final String seriesName = salesInfo.getSeriesName();
					// An empty phone number falls back to the R.string.label_hot_phone text, which
					// is then used by both the dealer page and the call action.
					final String phoneNum;
					if(salesInfo.getPhone().equals(""))
						phoneNum = getString(R.string.label_hot_phone);
					else
						phoneNum = salesInfo.getPhone();
					final String modelID = salesInfo.getModelID();
					final String modelName = salesInfo.getModelName();
					// saleTitle puts the dealer's short name in front of series, model and info,
					// and is sent as the article title to the detail page. The on-screen title set
					// on salesTitleTextView leaves the dealer name out.
					final String saleTitle = salesInfo.getDealerSimpleName()+" "+salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo();
					final String saleTime = salesInfo.getPublishedAt();
					final String dealerName = salesInfo.getDealerSimpleName();
					final String partnerCode = salesInfo.getDealerCode();
					View salesItemView = inflater.inflate(R.layout.sale_list_item, null);
					final RelativeLayout saleDetailLayout = (RelativeLayout)salesItemView.findViewById(R.id.saleDetailLayout);
					// Each promotion starts collapsed. Tapping it shows the detail block, changes
					// the arrow to down and logs sale_item; tapping again hides the block and
					// restores the right arrow.
					saleDetailLayout.setVisibility(View.GONE);
					final ImageView downIcoImageView2 = (ImageView)salesItemView.findViewById(R.id.downIcoImageView);
					LinearLayout salesItem = (LinearLayout)salesItemView.findViewById(R.id.salesItem);
					salesItem.setOnClickListener(new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
							if(saleDetailLayout.getVisibility()==View.GONE){
								Animation anim = AnimationUtils.loadAnimation(SaleListActivity.this, R.anim.fade);				         
								saleDetailLayout.setAnimation(anim);
								saleDetailLayout.setVisibility(View.VISIBLE);
								downIcoImageView2.setImageResource(R.drawable.down);
								_ACTION="sale_item";
								saveUserAction(_ACTION,_MODEL,saleID);
							}
							else{
								saleDetailLayout.setVisibility(View.GONE);
								downIcoImageView2.setImageResource(R.drawable.right);
							}
						}
					});

					// The region label appears only when the selected city pinyin is "all" and the
					// promotion names a city.
					if(curCityPinyin.equals("all") && !salesInfo.getCity().equals("")){
						TextView cityTextView = (TextView)salesItemView.findViewById(R.id.cityTextView);
						cityTextView.setText(salesInfo.getCity());
						cityTextView.setVisibility(View.VISIBLE);
					}

					TextView salesTitleTextView = (TextView)salesItemView.findViewById(R.id.salesTitleTextView);
					salesTitleTextView.setText(salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo());
					// A price of "0" means no price is given. In that case the price widgets keep
					// the visibility the layout gives them, and the offer text shows the fixed
					// consult-at-store wording. Any other price, such as "12000", is shown as the
					// R.string.rmb text followed by 12000.
					if(!salesInfo.getPrice().equals("0")){
						ImageView priceDownImageView = (ImageView)salesItemView.findViewById(R.id.priceDownImageView);
						TextView salePriceTextView = (TextView)salesItemView.findViewById(R.id.salePriceTextView);
						salePriceTextView.setText(salesInfo.getPrice());
						priceDownImageView.setVisibility(View.VISIBLE);
						salePriceTextView.setVisibility(View.VISIBLE);
					}

					TextView preferentialPirceTextView = (TextView)salesItemView.findViewById(R.id.preferentialPirceTextView);
					preferentialPirceTextView.setText(!salesInfo.getPrice().equals("0")?getString(R.string.rmb)+salesInfo.getPrice():"到店咨询");

					TextView exceLimitDateTextView = (TextView)salesItemView.findViewById(R.id.exceLimitDateTextView);
					TextView execStrTextView = (TextView)salesItemView.findViewById(R.id.execStrTextView);
					// The end date and its label are shown only when getEndAt() is non-empty and
					// are hidden otherwise.
					if(!salesInfo.getEndAt().equals("")){
						exceLimitDateTextView.setText(salesInfo.getEndAt());
						exceLimitDateTextView.setVisibility(View.VISIBLE);
						execStrTextView.setVisibility(View.VISIBLE);
					}
					else{
						exceLimitDateTextView.setVisibility(View.GONE);
						execStrTextView.setVisibility(View.GONE);
					}

					TextView dealerNameTextView = (TextView)salesItemView.findViewById(R.id.dealerNameTextView);
					dealerNameTextView.setText(salesInfo.getDealerFullName());
					LinearLayout dealerInfoButton = (LinearLayout)salesItemView.findViewById(R.id.dealerInfoButton);
					// Opens the dealer page with the phone number stripped of dashes. brandID goes
					// through Integer.parseInt, so it must be a decimal integer string.
					dealerInfoButton.setOnClickListener(new View.OnClickListener() {								
						@Override
						public void onClick(View v) {
							//点击进入4s店详细信息页面																		
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("did", partnerID);
							bundle.putString("dname",partnerName);
							bundle.putString("address", partnerAddress);
							bundle.putString("phone", phoneNum.replaceAll("-", ""));
							bundle.putInt("auto_brand_id", Integer.parseInt(brandID));
							bundle.putString("from", "sale");
							intent.putExtras(bundle);
							intent.setClass(SaleListActivity.this, FourSActivity.class);
							SaleListActivity.this.startActivity(intent);
						}
					});

					TextView giftInfoTextView = (TextView)salesItemView.findViewById(R.id.giftInfoTextView);
					// An empty gift text is replaced by the fixed no-other-offers wording.
					giftInfoTextView.setText(!salesInfo.getGift().equals("")?salesInfo.getGift():"无其它优惠信息");

					//查看车型参数
					LinearLayout viewModelParamButton = (LinearLayout)salesItemView.findViewById(R.id.viewCarParamButton);
					// A model ID of "0" has no parameter page, so the button is hidden instead of
					// wired.
					if(!modelID.equals("0")){
						viewModelParamButton.setOnClickListener(new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								Bundle b = new Bundle();
								b.putString("auto_brand_name", brandName);
								b.putString("auto_series_name", seriesName);
								b.putString("auto_model_id", modelID);
								b.putString("auto_model_name", modelName);
								Intent intent = new Intent();
								intent.putExtras(b);
								intent.setClass(SaleListActivity.this, AutoParamActivity.class);
								SaleListActivity.this.startActivity(intent);
							}
						});	
					}//END if
					else viewModelParamButton.setVisibility(View.GONE);

					//联系经销商
					LinearLayout callDealerButton = (LinearLayout)salesItemView.findViewById(R.id.callDealerButton);
					// Dials directly with ACTION_CALL after removing dashes, so "12-34" becomes
					// tel:1234. The call is logged only when startActivity returns normally; a
					// SecurityException turns into an on-screen message instead.
					callDealerButton.setOnClickListener(new View.OnClickListener() {								
						@Override
						public void onClick(View v) {
							try{
								String phone = phoneNum.replaceAll("-", "");
								Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
								SaleListActivity.this.startActivity(myIntentDial);
								_ACTION="call";
								saveUserAction(_ACTION,_MODEL,saleID);
							}
							catch (SecurityException ex) {
								//菜鸟同志，你需要到你应用的AndroidManifest.xml里面为你的应用加上 拨打电话权限 Permission
								GlobalHelper.outScreenMessage(SaleListActivity.this,"您需要授权并允许应用使用电话功能!",0);

							}
						}
					});

					/*促销详情*/
					LinearLayout saleInfoDetailButton = (LinearLayout)salesItemView.findViewById(R.id.saleInfoDetailButton);
					saleInfoDetailButton.setOnClickListener(new View.OnClickListener() {								
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("news_type","sale_detail");
							bundle.putString("article_id", saleID);
							bundle.putString("article_title", saleTitle);
							bundle.putString("publish_time",saleTime);
							bundle.putString("article_src", dealerName);
							intent.putExtras(bundle);
							intent.setClass(SaleListActivity.this, NewsDetailActivity.class);
							SaleListActivity.this.startActivity(intent);
							_ACTION="detail";
							saveUserAction(_ACTION,_MODEL,saleID);
						}
					});
					saleInfoDetailButton.setVisibility(View.VISIBLE);
					//分享
					LinearLayout saleInfoShareButton = (LinearLayout)salesItemView.findViewById(R.id.saleInfoShareButton);
					saleInfoShareButton.setOnClickListener(new View.OnClickListener() {								
						@Override
						public void onClick(View v) {
							// Shares plain text through a chooser. The subject is the on-screen
							// title, and the body is that title followed by a link built from the
							// dealer code and the sale ID.
							final Intent intent = new Intent(android.content.Intent.ACTION_SEND);	
							final String shareTitle = salesTitleTextView.getText().toString();
							final String shareUrl = "http://4s.carsales.example/shop/viewnews"
									+"/type/sale"
									+"/id/"+partnerCode
									+"/nid/"+saleID;
							final String shareContent = salesTitleTextView.getText()+",详情访问:"+shareUrl;
							intent.setType("text/plain");// 纯文本
							intent.putExtra(android.content.Intent.EXTRA_SUBJECT,shareTitle);
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
							SaleListActivity.this.startActivity(Intent.createChooser(intent, shareTitle));
							_ACTION="share";
							saveUserAction(_ACTION,_MODEL,saleID);
						}
					});
					saleInfoShareButton.setVisibility(View.VISIBLE);
					saleListView.addView(salesItemView);
				}//END for
			}//END if
			final Button addFavButton = (Button)convertView.findViewById(R.id.addFavButton);

			addFavButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_selector));
			addFavButton.setText(getString(R.string.sale_but_interest));
			addFavButton.setTextColor(getResources().getColor(R.color.text_white));
			// Follows the brand only once; a brand already in interestSaleMap just gets a message.
			// A new brand is stored, persisted and sent by ID to updateInterestSaleListHandler,
			// which inserts its row on page 1, and the action is logged as fav.
			addFavButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!interestSaleMap.containsKey(brandID)){
						saveUserAction("fav","sale",String.valueOf(brandID));
						//加入关注
						InterestSalesBrand interstSalesBrand = new SaleListActivity.InterestSalesBrand();
						interstSalesBrand.setBrandID(brandID);
						interstSalesBrand.setBrandName(brandName);
						interstSalesBrand.setBrandLogo(brandLogo);
						interstSalesBrand.setLastSaleTotal(saleTotal);
						interestSaleMap.put(brandID, interstSalesBrand);
						saveInterestSaleBrandToShare();
						//更新关注列表视图
						Message m = new Message();
						m.obj = brandID;
						updateInterestSaleListHandler.sendMessage(m);
						GlobalHelper.outScreenMessage(SaleListActivity.this,"关注成功!",0);
					}
					else{
						GlobalHelper.outScreenMessage(SaleListActivity.this,"该品牌您已经关注了!",0);
					}
				}
			});
			// The brand row is added only after its promotion items are attached, so the container
			// receives fully built rows.
			allSaleView.addView(convertView);
		}//END while
	}
	/*渲染关注的品牌新产品列表*/
	public void renderInterestSalesListView(LinearLayout interestSaleListView){
		// Appends one row per followed brand in interestSaleMap. A brand found in allSaleMap is
		// rendered as in renderAllSalesListView, plus a new badge. A brand missing from the
		// current city's data gets a placeholder row with a count of 0, whose header explains that
		// there are no promotions here. On every row built here, the follow button removes the
		// brand from the followed list.
		final LayoutInflater inflater=getLayoutInflater();
		GroupSalesInfo groupSalesInfo ; 			
		SalesInfo salesInfo = new SalesInfo();
		Iterator<InterestSalesBrand> iterator = interestSaleMap.values().iterator();
		InterestSalesBrand interestSalesBrand =new InterestSalesBrand();
		while(iterator.hasNext()){
			interestSalesBrand = iterator.next();
			final String brandID = interestSalesBrand.getBrandID();
			final String brandName = interestSalesBrand.getBrandName();									

			// interestSaleMap and allSaleMap both use brand IDs as keys, which is how a followed
			// brand is matched to this city's promotions.
			if(allSaleMap.containsKey(interestSalesBrand.getBrandID())){
				groupSalesInfo = allSaleMap.get(interestSalesBrand.getBrandID());
				View convertView = inflater.inflate(R.layout.sale_brand_list_item, null);
				final LinearLayout brandItemView = (LinearLayout)convertView.findViewById(R.id.brandItem);
				/* 设置促销列表 */
				final LinearLayout saleListView = (LinearLayout)convertView.findViewById(R.id.saleListView);

				ImageView brandLogoImg = (ImageView)convertView.findViewById(R.id.brandLogoImg);

				renderBrandLogoImage(groupSalesInfo.getBrandLogo(),groupSalesInfo.getBrandID(),brandLogoImg);

				//品牌名称
				TextView brandNameTextView = (TextView)convertView.findViewById(R.id.brandNameTextView);
				brandNameTextView.setText(groupSalesInfo.getBrandName());

				if(groupSalesInfo.getSalesInfos()!=null && groupSalesInfo.getSalesInfos().size()>0){
					int saleTotal = groupSalesInfo.getSalesInfos().size();
					TextView saleTotalTextView = (TextView)convertView.findViewById(R.id.saleTotalTextView);
					saleTotalTextView.setText(String.valueOf(saleTotal));
					// The badge shows when the current count differs from the stored count. The
					// stored count is then updated and persisted, so the badge appears once per
					// change. For example, with 3 stored and 5 current, the badge shows and 5 is
					// stored; the next render with 5 shows no badge.
					ImageView bestNewImageView = (ImageView)convertView.findViewById(R.id.bestNewImageView);
					/*是否有新促销产品*/
					if(saleTotal != interestSalesBrand.getLastSaleTotal()){
						//显示新图标
						bestNewImageView.setVisibility(View.VISIBLE);
						//保存最新数据
						interestSalesBrand.setLastSaleTotal(saleTotal);
						// Replacing the value under an existing key is not a structural change to
						// the HashMap, so the iteration over interestSaleMap.values() around it
						// continues normally.
						interestSaleMap.put(brandID, interestSalesBrand);
						saveInterestSaleBrandToShare();
					}
					/*促销列表显示效果*/
					brandItemView.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							if(saleListView.getVisibility()==View.VISIBLE){
								saleListView.setVisibility(View.GONE);
							}
							else{
								Animation anim = AnimationUtils.loadAnimation(SaleListActivity.this, R.anim.push_left_in);				         
								saleListView.setAnimation(anim);
								saleListView.setVisibility(View.VISIBLE);
								_ACTION="brand_item";
								saveUserAction(_ACTION,_MODEL,brandID);
							}
						}
					});

					for(int j=0;j<groupSalesInfo.getSalesInfos().size();j++){
						salesInfo = groupSalesInfo.getSalesInfos().get(j);
						final String saleID = salesInfo.getId();
						final String partnerID = salesInfo.getDealerID();
						final String partnerName = salesInfo.getDealerFullName();
						final String partnerAddress = salesInfo.getAddress();
						final String seriesID = salesInfo.getSeriesID();
						final String seriesName = salesInfo.getSeriesName();
						final String phoneNum;
						if(salesInfo.getPhone().equals(""))
							phoneNum = getString(R.string.label_hot_phone);
						else
							phoneNum = salesInfo.getPhone();
						final String modelID = salesInfo.getModelID();
						final String modelName = salesInfo.getModelName();
						final String saleTitle = salesInfo.getDealerSimpleName()+" "+salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo();
						final String saleTime = salesInfo.getPublishedAt();
						final String dealerName = salesInfo.getDealerSimpleName();
						final String partnerCode = salesInfo.getDealerCode();
						View salesItemView = inflater.inflate(R.layout.sale_list_item, null);
						final RelativeLayout saleDetailLayout = (RelativeLayout)salesItemView.findViewById(R.id.saleDetailLayout);
						saleDetailLayout.setVisibility(View.GONE);
						final ImageView downIcoImageView2 = (ImageView)salesItemView.findViewById(R.id.downIcoImageView);
						LinearLayout salesItem = (LinearLayout)salesItemView.findViewById(R.id.salesItem);
						salesItem.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								if(saleDetailLayout.getVisibility()==View.GONE){
									Animation anim = AnimationUtils.loadAnimation(SaleListActivity.this, R.anim.fade);				         
									saleDetailLayout.setAnimation(anim);
									saleDetailLayout.setVisibility(View.VISIBLE);
									downIcoImageView2.setImageResource(R.drawable.down);
									_ACTION="sale_item";
									saveUserAction(_ACTION,_MODEL,saleID);
								}
								else{
									saleDetailLayout.setVisibility(View.GONE);
									downIcoImageView2.setImageResource(R.drawable.right);
								}
							}
						});						
						/*如果选择的是全国的信息,加载区域信息*/
						if(curCityPinyin.equals("all") && !salesInfo.getCity().equals("")){
							TextView cityTextView = (TextView)salesItemView.findViewById(R.id.cityTextView);
							cityTextView.setText(salesInfo.getCity());
							cityTextView.setVisibility(View.VISIBLE);
						}

						TextView salesTitleTextView = (TextView)salesItemView.findViewById(R.id.salesTitleTextView);
						salesTitleTextView.setText(salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo());
						if(!salesInfo.getPrice().equals("0")){
							ImageView priceDownImageView = (ImageView)salesItemView.findViewById(R.id.priceDownImageView);
							TextView salePriceTextView = (TextView)salesItemView.findViewById(R.id.salePriceTextView);
							salePriceTextView.setText(salesInfo.getPrice());
							priceDownImageView.setVisibility(View.VISIBLE);
							salePriceTextView.setVisibility(View.VISIBLE);
						}

						TextView preferentialPirceTextView = (TextView)salesItemView.findViewById(R.id.preferentialPirceTextView);
						preferentialPirceTextView.setText(!salesInfo.getPrice().equals("0")?getString(R.string.rmb)+salesInfo.getPrice():"到店咨询");

						TextView exceLimitDateTextView = (TextView)salesItemView.findViewById(R.id.exceLimitDateTextView);
						TextView execStrTextView = (TextView)salesItemView.findViewById(R.id.execStrTextView);
						if(!salesInfo.getEndAt().equals("")){
							exceLimitDateTextView.setText(salesInfo.getEndAt());
							exceLimitDateTextView.setVisibility(View.VISIBLE);
							execStrTextView.setVisibility(View.VISIBLE);
						}
						else{
							exceLimitDateTextView.setVisibility(View.GONE);
							execStrTextView.setVisibility(View.GONE);
						}

						TextView dealerNameTextView = (TextView)salesItemView.findViewById(R.id.dealerNameTextView);
						dealerNameTextView.setText(salesInfo.getDealerFullName());
						LinearLayout dealerInfoButton = (LinearLayout)salesItemView.findViewById(R.id.dealerInfoButton);
						dealerInfoButton.setOnClickListener(new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								//点击进入4s店详细信息页面																		
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("did", partnerID);
								bundle.putString("dname",partnerName);
								bundle.putString("address", partnerAddress);
								bundle.putString("phone", phoneNum.replaceAll("-", ""));
								bundle.putInt("auto_brand_id", Integer.parseInt(brandID));
								bundle.putString("from", "sale");
								intent.putExtras(bundle);
								intent.setClass(SaleListActivity.this, FourSActivity.class);
								SaleListActivity.this.startActivity(intent);
							}
						});

						TextView giftInfoTextView = (TextView)salesItemView.findViewById(R.id.giftInfoTextView);
						giftInfoTextView.setText(!salesInfo.getGift().equals("")?salesInfo.getGift():"无其它优惠信息");

						//查看车型参数
						LinearLayout viewModelParamButton = (LinearLayout)salesItemView.findViewById(R.id.viewCarParamButton);
						if(!modelID.equals("0")){
							viewModelParamButton.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {
									Bundle b = new Bundle();
									b.putString("auto_brand_name", brandName);
									b.putString("auto_series_name", seriesName);
									b.putString("auto_model_id", modelID);
									b.putString("auto_model_name", modelName);
									Intent intent = new Intent();
									intent.putExtras(b);
									intent.setClass(SaleListActivity.this, AutoParamActivity.class);
									SaleListActivity.this.startActivity(intent);
								}
							});	
						}//END if
						else viewModelParamButton.setVisibility(View.GONE);

						//联系经销商
						LinearLayout callDealerButton = (LinearLayout)salesItemView.findViewById(R.id.callDealerButton);
						callDealerButton.setOnClickListener(new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								try{
									String phone = phoneNum.replaceAll("-", "");
									Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
									SaleListActivity.this.startActivity(myIntentDial);
									_ACTION="call";
									saveUserAction(_ACTION,_MODEL,saleID);
								}
								catch (SecurityException ex) {
									//菜鸟同志，你需要到你应用的AndroidManifest.xml里面为你的应用加上 拨打电话权限 Permission
									GlobalHelper.outScreenMessage(SaleListActivity.this,"您需要授权并允许应用使用电话功能!",0);
								}
							}
						});
						/*促销详情*/
						LinearLayout saleInfoDetailButton = (LinearLayout)salesItemView.findViewById(R.id.saleInfoDetailButton);
						saleInfoDetailButton.setOnClickListener(new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("news_type","sale_detail");
								bundle.putString("article_id", saleID);
								bundle.putString("article_title", saleTitle);
								bundle.putString("publish_time",saleTime);
								bundle.putString("article_src", dealerName);
								intent.putExtras(bundle);
								intent.setClass(SaleListActivity.this, NewsDetailActivity.class);
								SaleListActivity.this.startActivity(intent);
								_ACTION="detail";
								saveUserAction(_ACTION,_MODEL,saleID);
							}
						});

						saleInfoDetailButton.setVisibility(View.VISIBLE);
						//促销分享
						LinearLayout saleInfoShareButton = (LinearLayout)salesItemView.findViewById(R.id.saleInfoShareButton);
						saleInfoShareButton.setOnClickListener(new View.OnClickListener() {								
							@Override
							public void onClick(View v) {
								final Intent intent = new Intent(android.content.Intent.ACTION_SEND);	
								final String shareTitle = salesTitleTextView.getText().toString();
								final String shareUrl = "http://4s.carsales.example/shop/viewnews"
										+"/type/sale"
										+"/id/"+partnerCode
										+"/nid/"+saleID;
								final String shareContent = salesTitleTextView.getText()+",详情访问:"+shareUrl;
								intent.setType("text/plain");// 纯文本
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT,shareTitle);
								intent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
								SaleListActivity.this.startActivity(Intent.createChooser(intent, shareTitle));
								_ACTION="share";
								saveUserAction(_ACTION,_MODEL,saleID);
							}
						});

						saleInfoShareButton.setVisibility(View.VISIBLE);
						saleListView.addView(salesItemView);
					}//END for
				}//END if
				final Button addFavButton = (Button)convertView.findViewById(R.id.addFavButton);
				// Unfollowing removes this brand's row from the container and the brand from
				// interestSaleMap, then rewrites the stored JSON. The captured convertView is the
				// row built in this pass of the loop.
				addFavButton.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {										
						interestSaleListView.removeView(convertView);
						/*移除关注*/
						interestSaleMap.remove(brandID);
						/*重新加入到配置文件中*/
						saveInterestSaleBrandToShare();
					}
				});

				interestSaleListView.addView(convertView);
			}//END if contains key
			else{
				// Placeholder for a followed brand with no entry in allSaleMap. The logo and name
				// come from the stored entry, the count is fixed at 0, and no promotion list is
				// built.
				View convertView = inflater.inflate(R.layout.sale_brand_list_item, null);
				final LinearLayout brandItemView = (LinearLayout)convertView.findViewById(R.id.brandItem);
				brandItemView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						GlobalHelper.outScreenMessage(SaleListActivity.this,"此品牌目前没有促销,如果您切换了城市,此品牌可能在切换之前的城市中有促销信息,试试切换回以前的城市!",1);
					}
				});
				ImageView brandLogoImg = (ImageView)convertView.findViewById(R.id.brandLogoImg);
				renderBrandLogoImage(interestSalesBrand.getBrandLogo(),interestSalesBrand.getBrandID(),brandLogoImg);
				//品牌名称
				TextView brandNameTextView = (TextView)convertView.findViewById(R.id.brandNameTextView);
				brandNameTextView.setText(interestSalesBrand.getBrandName());
				TextView saleTotalTextView = (TextView)convertView.findViewById(R.id.saleTotalTextView);
				saleTotalTextView.setText("0");

				final Button addFavButton = (Button)convertView.findViewById(R.id.addFavButton);
				addFavButton.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {										
						interestSaleListView.removeView(convertView);
						/*移除关注*/
						interestSaleMap.remove(brandID);
						/*重新加入到配置文件中*/
						saveInterestSaleBrandToShare();
					}
				});
				interestSaleListView.addView(convertView);
			}
		}//END while
	}
	/*显示添加到关注的一个新品牌*/
	public void renderOneInterestSalesView(LinearLayout interestSaleListView,String newBrandID){
		// Builds the row for one newly followed brand and inserts it at index 0 of the followed
		// list. It reads the brand from allSaleMap, so newBrandID must be a key there. The follow
		// action in renderAllSalesListView meets this, because it sends IDs of brands taken from
		// that map.
		final LayoutInflater inflater=getLayoutInflater();		
		SalesInfo salesInfo = new SalesInfo();
		GroupSalesInfo groupSalesInfo = allSaleMap.get(newBrandID);

		final String brandID = groupSalesInfo.getBrandID();
		final String brandName = groupSalesInfo.getBrandName();									

		View convertView = inflater.inflate(R.layout.sale_brand_list_item, null);
		final LinearLayout brandItemView = (LinearLayout)convertView.findViewById(R.id.brandItem);
		/* 设置促销列表 */
		final LinearLayout saleListView = (LinearLayout)convertView.findViewById(R.id.saleListView);

		ImageView brandLogoImg = (ImageView)convertView.findViewById(R.id.brandLogoImg);

		renderBrandLogoImage(groupSalesInfo.getBrandLogo(),groupSalesInfo.getBrandID(),brandLogoImg);

		//品牌名称
		TextView brandNameTextView = (TextView)convertView.findViewById(R.id.brandNameTextView);
		brandNameTextView.setText(groupSalesInfo.getBrandName());

		// Promotion items are built as in renderAllSalesListView. A brand with no promotions only
		// gets a count of 0 from the else branch.
		if(groupSalesInfo.getSalesInfos()!=null && groupSalesInfo.getSalesInfos().size()>0){
			int saleTotal = groupSalesInfo.getSalesInfos().size();
			TextView saleTotalTextView = (TextView)convertView.findViewById(R.id.saleTotalTextView);
			saleTotalTextView.setText(String.valueOf(saleTotal));
			ImageView bestNewImageView = (ImageView)convertView.findViewById(R.id.bestNewImageView);

			/*促销列表显示效果*/
			brandItemView.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(saleListView.getVisibility()==View.VISIBLE){
						saleListView.setVisibility(View.GONE);
					}
					else{
						Animation anim = AnimationUtils.loadAnimation(SaleListActivity.this, R.anim.push_left_in);				         
						saleListView.setAnimation(anim);
						saleListView.setVisibility(View.VISIBLE);
						_ACTION="brand_item";
						saveUserAction(_ACTION,_MODEL,brandID);
					}
				}
			});
			for(int j=0;j<groupSalesInfo.getSalesInfos().size();j++){
				salesInfo = groupSalesInfo.getSalesInfos().get(j);
				final String saleID = salesInfo.getId();
				final String partnerID = salesInfo.getDealerID();
				final String partnerName = salesInfo.getDealerFullName();
				final String partnerAddress = salesInfo.getAddress();
				final String seriesID = salesInfo.getSeriesID();
				final String seriesName = salesInfo.getSeriesName();
				final String phoneNum;
				if(salesInfo.getPhone().equals(""))
					phoneNum = getString(R.string.label_hot_phone);
				else
					phoneNum = salesInfo.getPhone();
				final String modelID = salesInfo.getModelID();
				final String modelName = salesInfo.getModelName();
				final String saleTitle = salesInfo.getDealerSimpleName()+" "+salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo();
				final String saleTime = salesInfo.getPublishedAt();
				final String dealerName = salesInfo.getDealerSimpleName();
				final String partnerCode = salesInfo.getDealerCode();
				View salesItemView = inflater.inflate(R.layout.sale_list_item, null);
				final RelativeLayout saleDetailLayout = (RelativeLayout)salesItemView.findViewById(R.id.saleDetailLayout);
				saleDetailLayout.setVisibility(View.GONE);
				final ImageView downIcoImageView2 = (ImageView)salesItemView.findViewById(R.id.downIcoImageView);
				LinearLayout salesItem = (LinearLayout)salesItemView.findViewById(R.id.salesItem);
				salesItem.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						if(saleDetailLayout.getVisibility()==View.GONE){
							Animation anim = AnimationUtils.loadAnimation(SaleListActivity.this, R.anim.fade);				         
							saleDetailLayout.setAnimation(anim);
							saleDetailLayout.setVisibility(View.VISIBLE);
							downIcoImageView2.setImageResource(R.drawable.down);
							_ACTION="sale_item";
							saveUserAction(_ACTION,_MODEL,saleID);
						}
						else{
							saleDetailLayout.setVisibility(View.GONE);
							downIcoImageView2.setImageResource(R.drawable.right);
						}
					}
				});			
				/*如果选择的是全国的信息,加载区域信息*/
				if(curCityPinyin.equals("all") && !salesInfo.getCity().equals("")){
					TextView cityTextView = (TextView)salesItemView.findViewById(R.id.cityTextView);
					cityTextView.setText(salesInfo.getCity());
					cityTextView.setVisibility(View.VISIBLE);
				}

				TextView salesTitleTextView = (TextView)salesItemView.findViewById(R.id.salesTitleTextView);
				salesTitleTextView.setText(salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo());
				if(!salesInfo.getPrice().equals("0")){
					ImageView priceDownImageView = (ImageView)salesItemView.findViewById(R.id.priceDownImageView);
					TextView salePriceTextView = (TextView)salesItemView.findViewById(R.id.salePriceTextView);
					salePriceTextView.setText(salesInfo.getPrice());
					priceDownImageView.setVisibility(View.VISIBLE);
					salePriceTextView.setVisibility(View.VISIBLE);
				}

				TextView preferentialPirceTextView = (TextView)salesItemView.findViewById(R.id.preferentialPirceTextView);
				preferentialPirceTextView.setText(!salesInfo.getPrice().equals("0")?getString(R.string.rmb)+salesInfo.getPrice():"到店咨询");

				TextView exceLimitDateTextView = (TextView)salesItemView.findViewById(R.id.exceLimitDateTextView);
				TextView execStrTextView = (TextView)salesItemView.findViewById(R.id.execStrTextView);
				if(!salesInfo.getEndAt().equals("")){
					exceLimitDateTextView.setText(salesInfo.getEndAt());
					exceLimitDateTextView.setVisibility(View.VISIBLE);
					execStrTextView.setVisibility(View.VISIBLE);
				}
				else{
					exceLimitDateTextView.setVisibility(View.GONE);
					execStrTextView.setVisibility(View.GONE);
				}

				TextView dealerNameTextView = (TextView)salesItemView.findViewById(R.id.dealerNameTextView);
				dealerNameTextView.setText(salesInfo.getDealerFullName());
				LinearLayout dealerInfoButton = (LinearLayout)salesItemView.findViewById(R.id.dealerInfoButton);
				dealerInfoButton.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						//点击进入4s店详细信息页面																		
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("did", partnerID);
						bundle.putString("dname",partnerName);
						bundle.putString("address", partnerAddress);
						bundle.putString("phone", phoneNum.replaceAll("-", ""));
						bundle.putInt("auto_brand_id", Integer.parseInt(brandID));
						bundle.putString("from", "sale");
						intent.putExtras(bundle);
						intent.setClass(SaleListActivity.this, FourSActivity.class);
						SaleListActivity.this.startActivity(intent);
					}
				});

				TextView giftInfoTextView = (TextView)salesItemView.findViewById(R.id.giftInfoTextView);
				giftInfoTextView.setText(!salesInfo.getGift().equals("")?salesInfo.getGift():"无其它优惠信息");

				//查看车型参数
				LinearLayout viewModelParamButton = (LinearLayout)salesItemView.findViewById(R.id.viewCarParamButton);
				if(!modelID.equals("0")){
					viewModelParamButton.setOnClickListener(new View.OnClickListener() {								
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putString("auto_brand_name", brandName);
							b.putString("auto_series_name", seriesName);
							b.putString("auto_model_id", modelID);
							b.putString("auto_model_name", modelName);
							Intent intent = new Intent();
							intent.putExtras(b);
							intent.setClass(SaleListActivity.this, AutoParamActivity.class);
							SaleListActivity.this.startActivity(intent);
						}
					});	
				}//END if
				else viewModelParamButton.setVisibility(View.GONE);

				//联系经销商
				LinearLayout callDealerButton = (LinearLayout)salesItemView.findViewById(R.id.callDealerButton);
				callDealerButton.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						try{
							String phone = phoneNum.replaceAll("-", "");
							Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
							SaleListActivity.this.startActivity(myIntentDial);
							_ACTION="call";
							saveUserAction(_ACTION,_MODEL,saleID);
						}
						catch (SecurityException ex) {
							//菜鸟同志，你需要到你应用的AndroidManifest.xml里面为你的应用加上 拨打电话权限 Permission
							GlobalHelper.outScreenMessage(SaleListActivity.this,"您需要授权并允许应用使用电话功能!",0);
						}
					}
				});
				/*促销详情*/
				LinearLayout saleInfoDetailButton = (LinearLayout)salesItemView.findViewById(R.id.saleInfoDetailButton);
				saleInfoDetailButton.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("news_type","sale_detail");
						bundle.putString("article_id", saleID);
						bundle.putString("article_title", saleTitle);
						bundle.putString("publish_time",saleTime);
						bundle.putString("article_src", dealerName);
						intent.putExtras(bundle);
						intent.setClass(SaleListActivity.this, NewsDetailActivity.class);
						SaleListActivity.this.startActivity(intent);
						_ACTION="detail";
						saveUserAction(_ACTION,_MODEL,saleID);
					}
				});

				saleInfoDetailButton.setVisibility(View.VISIBLE);
				//促销分享
				LinearLayout saleInfoShareButton = (LinearLayout)salesItemView.findViewById(R.id.saleInfoShareButton);
				saleInfoShareButton.setOnClickListener(new View.OnClickListener() {								
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(android.content.Intent.ACTION_SEND);	
						final String shareTitle = salesTitleTextView.getText().toString();
						final String shareUrl = "http://4s.carsales.example/shop/viewnews"
								+"/type/sale"
								+"/id/"+partnerCode
								+"/nid/"+saleID;
						final String shareContent = salesTitleTextView.getText()+",详情访问:"+shareUrl;
						intent.setType("text/plain");// 纯文本
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT,shareTitle);
						intent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
						SaleListActivity.this.startActivity(Intent.createChooser(intent, shareTitle));
						_ACTION="share";
						saveUserAction(_ACTION,_MODEL,saleID);
					}
				});

				saleInfoShareButton.setVisibility(View.VISIBLE);
				saleListView.addView(salesItemView);
			}//END for
		}//END if
		else{
			int saleTotal = 0;
			TextView saleTotalTextView = (TextView)convertView.findViewById(R.id.saleTotalTextView);
			saleTotalTextView.setText(String.valueOf(saleTotal));
		}

		final Button addFavButton = (Button)convertView.findViewById(R.id.addFavButton);
		// Works the same way as the unfollow action on rows built by renderInterestSalesListView.
		addFavButton.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v) {										
				interestSaleListView.removeView(convertView);
				/*移除关注*/
				interestSaleMap.remove(brandID);
				/*重新加入到配置文件中*/
				saveInterestSaleBrandToShare();
			}
		});
		interestSaleListView.addView(convertView,0);//放到第一行			
	}

	/*渲染品牌LOGO*/
	public void renderBrandLogoImage(final String imgUrl,final String brandID,final ImageView brandLogoImageView){
		// Shows a brand logo through a per-brand file cache at BRAND_LOGO_STORE_PATH + brandID +
		// ".jpg", so brand 12 maps to 12.jpg in that directory. A cached file is decoded on a new
		// thread. Otherwise the image is downloaded from imgUrl, saved to that path and shown. In
		// both cases the drawable reaches the view through showBrandLogoImageHandler, because only
		// the main thread may change views.
		File imgFile = new File(new StringBuilder().append(SystemConfig.BRAND_LOGO_STORE_PATH).append(brandID).append(".jpg").toString());			
		final String localImgPath = new StringBuilder().append(SystemConfig.BRAND_LOGO_STORE_PATH).append(brandID).append(".jpg").toString();
		if(imgFile.exists()){
			GlobalHelper.outLog("品牌LOGO图片存在,PATH:"+localImgPath, 0,GlobalHelper.class.getName());
			Thread thread = new Thread(){
				@Override
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgPath);
					SalesForBrandLogoImage salesForBrandLogoImage = new SalesForBrandLogoImage();
					salesForBrandLogoImage.setImageView(brandLogoImageView);
					salesForBrandLogoImage.setDrawable(drawable);
					Message msg = new Message();
					msg.obj = salesForBrandLogoImage;
					showBrandLogoImageHandler.sendMessage(msg);
				}
			};
			thread.start();

		}
		else{
			GlobalHelper.outLog("从远程获取品牌LOGO图片,URL:"+imgUrl, 0,GlobalHelper.class.getName());
			Thread thread = new Thread(){
				@Override
				public void run() {											
					Drawable drawable;
					try {
						// The stream is closed in finally, so it is released even when decoding
						// throws. Any exception in this path is printed, and the logo view stays
						// as it was.
						InputStream logoStream = new URL(imgUrl).openStream();
						try {
							drawable = Drawable.createFromStream(logoStream,brandID+".jpg");
						} finally {
							logoStream.close();
						}
						// The downloaded image is written to the cache path before it is shown, so
						// the next call for this brand takes the local-file branch.
						Bitmap bitmp = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmp, SystemConfig.BRAND_LOGO_STORE_PATH, brandID+".jpg");
						SalesForBrandLogoImage salesForBrandLogoImage = new SalesForBrandLogoImage();
						salesForBrandLogoImage.setImageView(brandLogoImageView);
						salesForBrandLogoImage.setDrawable(drawable);
						Message msg = new Message();
						msg.obj = salesForBrandLogoImage;
						showBrandLogoImageHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Serializes every entry of interestSaleMap into the JSON array format that loadInterestSale
	 * reads, with lastSaleTotal stored under last_update, and replaces the stored string. It is
	 * called after each follow, unfollow and badge update, so the stored list follows
	 * interestSaleMap. On a JSONException nothing is written.
	 */
	private void saveInterestSaleBrandToShare(){
		InterestSalesBrand myFavAutoBrand;
		JSONArray jsonArray;
		try {
			myFavAutoBrand = new InterestSalesBrand();
			jsonArray = new JSONArray();
			Iterator<InterestSalesBrand> iterator = interestSaleMap.values().iterator();
			while(iterator.hasNext()){
				myFavAutoBrand = iterator.next();
				JSONObject newJsonObj = new JSONObject();
				newJsonObj.put("brand_id",myFavAutoBrand.getBrandID());
				newJsonObj.put("brand_name", myFavAutoBrand.getBrandName());
				newJsonObj.put("brand_logo", myFavAutoBrand.getBrandLogo());
				newJsonObj.put("last_update",myFavAutoBrand.getLastSaleTotal());
				jsonArray.put(newJsonObj);
			}
			SystemConfig.setFavAutoBrand(SaleListActivity.this,jsonArray.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pages the four views that were built ahead of time in viewList. The views are added on
	 * instantiate and removed on destroy but never rebuilt, so their rendered lists survive being
	 * paged out of range.
	 */
	class MyPagerAdapter extends PagerAdapter{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so an identity comparison is enough.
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
		@Override
		public int getItemPosition(Object object) 
		{
			// POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged
			// and instantiate it again.
			return POSITION_NONE;
		}		
		@Override
		public CharSequence getPageTitle(int position) {
			return viewTitles.get(position).getTabName();
		}
		/**
		 * The pager reports the settled page here, and PagerAdapter's ViewGroup overload forwards
		 * to this View overload. It updates curPos, moves the tab flag and calls load(), which
		 * relies on its own guards because it can be called many times for the same page.
		 */
		@Override
		public void setPrimaryItem(View container, int position,Object object){
			curPos = position;
			setCurItemFlag(curPos);
			load();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

	}	
	/**
	 * Pairs a decoded logo with its target view, so a worker thread can hand both to
	 * showBrandLogoImageHandler in one message object.
	 */
	class SalesForBrandLogoImage{
		private Drawable drawable;
		private ImageView imageView;
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		public Drawable getDrawable() {
			return drawable;
		}
		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}
	}

	/**
	 * Adapts a list of followed brands to grid cells showing the logo and name. A cell shows the
	 * new badge when the brand's promotion count in allSaleMap differs from its stored last count.
	 * Logos are loaded through renderBrandLogoImage, like the list rows.
	 */
	class MyFavBrandGridViewAdapter extends BaseAdapter{
		private Context mContext;
        private ArrayList<InterestSalesBrand> items;
        public MyFavBrandGridViewAdapter(Context context,ArrayList<InterestSalesBrand> items){
        	this.mContext = context;
        	this.items = items;
        }
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			// A position outside the list returns null instead of throwing.
			return position < items.size() ? items.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				InterestSalesBrand myFavAutoBrand = items.get(position);
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				convertView = layoutInflater.inflate(R.layout.sale_my_fav_brand_item, null);

				ImageView brandLogoImg = (ImageView)convertView.findViewById(R.id.autoBrandImageView);
				renderBrandLogoImage(myFavAutoBrand.getBrandLogo(),myFavAutoBrand.getBrandID(),brandLogoImg);

				TextView brandNameTextView = (TextView)convertView.findViewById(R.id.autoBrandNameTextView);
				brandNameTextView.setText(myFavAutoBrand.getBrandName());

				ImageView bestNewImageView = (ImageView)convertView.findViewById(R.id.bestNewImageView);
                if(allSaleMap.containsKey(myFavAutoBrand.getBrandID())){
                	if(allSaleMap.get(myFavAutoBrand.getBrandID()).getSalesInfos().size()!=myFavAutoBrand.getLastSaleTotal())                		
                		bestNewImageView.setVisibility(View.VISIBLE);
               }
			}
			return convertView;
		}
		
	}
	/**
	 * A followed brand as stored in the JSON preference. lastSaleTotal is the promotion count seen
	 * last time and decides whether the new badge shows.
	 */
	class InterestSalesBrand{
		private String brandID;
		private String brandName;
		private String brandLogo;
		private int lastSaleTotal;
		public String getBrandID() {
			return brandID;
		}
		public void setBrandID(String brandID) {
			this.brandID = brandID;
		}
		public String getBrandName() {
			return brandName;
		}
		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}		
		public String getBrandLogo() {
			return brandLogo;
		}
		public void setBrandLogo(String brandLogo) {
			this.brandLogo = brandLogo;
		}
		public int getLastSaleTotal() {
			return lastSaleTotal;
		}
		public void setLastSaleTotal(int lastSaleTotal) {
			this.lastSaleTotal = lastSaleTotal;
		}

	}
	/**
	 * Holds a view together with the GroupSalesInfo it displays.
	 */
	class NewMyFavBrand{
		private View view;
		private GroupSalesInfo groupSalesInfo;
		public View getView() {
			return view;
		}
		public void setView(View view) {
			this.view = view;
		}
		public GroupSalesInfo getGroupSalesInfo() {
			return groupSalesInfo;
		}
		public void setGroupSalesInfo(GroupSalesInfo groupSalesInfo) {
			this.groupSalesInfo = groupSalesInfo;
		}
	}
}
