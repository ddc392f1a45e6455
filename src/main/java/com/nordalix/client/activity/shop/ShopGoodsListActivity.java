/*
 * Shows a shop's goods as a two-page ViewPager, one page per sort tab (price and sales), with a
 * keyword search box and a brand filter dialog. Each load runs ShopHelper on a new thread and
 * posts the result, with the target page's views, to a Handler that fills the list and toggles the
 * loading and no-data views. The fields keyword, categoryID, brand, curPageNo and curPager are
 * shared by every listener and are read by the loader thread when it runs. Each batch is appended
 * with a "more" footer whose tap asks for the next page. onCreate must find the views before
 * wiring listeners, and build the tab titles before the tab strip and the pages that read them.
 */
package com.nordalix.client.activity.shop;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.SelectGoodsBrandDialog;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.GeneralSyncLoadDataHandler;
import com.nordalix.client.model.GoodsBrand;
import com.nordalix.client.model.GoodsInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.TabView;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 商品列表
 */
public class ShopGoodsListActivity extends BaseActivity implements BaseInterface {
	/**
	 * _ACTION and _MODEL are passed to saveUserAction at the end of onCreate.
	 */
	String _ACTION = "click";
	String _MODEL = "shop";
	Bundle bundle;
	/**
	 * Latest "load more" footer added by showGoodsList; it is removed before new rows are appended
	 * and when a later page comes back empty.
	 */
	View curMoreView;
	LocalActivityManager mLocalActivityManager;
	ImageView clearImageView;
	/**
	 * Created once in init and reused each time the filter button opens it.
	 */
	Dialog brandSwitchDialog;
	
	/** PageView Tab Titles **/
	HashMap<Integer,TabView> viewTitles = new HashMap<Integer,TabView>();	/** 所有页面TAG对象集合 **/
	/**
	 * Page views in the order the pager shows them; index i pairs with key i in viewTitles.
	 */
	ArrayList<View> viewList = new ArrayList<View>();	/** tabView 列表 **/
	/**
	 * Stays -1 until the adapter's first setPrimaryItem, so that first call counts as a change and
	 * loads page 0.
	 */
	int curPager = -1;									/** 当前所在页 **/
	
	/** keywords **/
	String keyword = "";		/** 关键词 **/
	/**
	 * Comes from the intent extras and is sent with every goods query and with the brand query.
	 */
	String categoryID = "";		/** 分类ID **/
	String categoryName = "";	/** 分类名称 **/
	/**
	 * Empty until a brand is tapped in the filter dialog, which stores that brand's id here.
	 */
	String brand = "";			/** 品牌ID **/
	/**
	 * One counter shared by both tabs: 1 makes the next batch replace the list, a higher value
	 * appends to it.
	 */
	int curPageNo = 1;
	int pageSize = 10;
	
	/** Widget Define **/
	LinearLayout searchView;
	LinearLayout backButton,doSearchButton,filterButton,searchButton;
	EditText keywordEditText;
	LinearLayout tabListView;
	ViewPager goodsListViewPager;
	TextView titleTextView;
	ImageView filterButImageView;
	ImageView searchButImageView;
	
	/** show goods logo object 显示商品缩略图动作句柄 **/
	Handler showGoodsLogoImageHandler;
	
	/** handler object 数据载入后显示 **/
	Handler showDataHandler;
	Handler showBrandHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_goods_list);
		// init runs first because event, handler and the tab code use the views it finds; handler
		// creates the Handlers before initTabView sets the adapter, whose page selection starts
		// the first load.
		init();
		event();
		handler();
		// The tab strip divides the screen width among the entries in viewTitles, so the titles
		// must exist first.
		initTabTitle();
		buildTabItemListView();
		initTabView();
		
		/** 保存用户行为 **/
        saveUserAction(_ACTION,_MODEL,"");
	}
	
	/**
	 * Reads the optional extras keyword, category_id and category_name; a missing key, or no
	 * extras at all, leaves that field empty.
	 */
	@Override
	public void init() {
		/** page view manager **/
		mLocalActivityManager = this.getLocalActivityManager();
		brandSwitchDialog = new SelectGoodsBrandDialog(this, R.style.PubDialogStyle);
		
		bundle = this.getIntent().getExtras();
		if(bundle != null){
			keyword = bundle.containsKey("keyword") ? bundle.getString("keyword") : "";
			categoryID = bundle.containsKey("category_id") ? bundle.getString("category_id") : "";
			categoryName = bundle.containsKey("category_name") ? bundle.getString("category_name") : "";
		}
		
		backButton = (LinearLayout) findViewById(R.id.backButton);
		titleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		titleTextView.setText(categoryName);
		
		/** 搜索框 **/
		searchView = (LinearLayout) findViewById(R.id.searchSubView);
		keywordEditText = (EditText) findViewById(R.id.keyword);
		keywordEditText.setHint("分类、品牌、商品名称等关键词");
		// A keyword passed in opens the search box already filled.
		if (!TextUtils.isEmpty(keyword)) {
			keywordEditText.setText(keyword);
			searchView.setVisibility(View.VISIBLE);
		}
		clearImageView = (ImageView) findViewById(R.id.clearImageView);
		doSearchButton = (LinearLayout) findViewById(R.id.doSearchButton);
		
		filterButton = (LinearLayout) findViewById(R.id.customButton1);
		filterButImageView = (ImageView) findViewById(R.id.customImageView1);
		filterButImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.public_ico_filter));
		
		// The brand filter is offered only when there is no starting keyword; it lists brands for
		// categoryID.
		if (!TextUtils.isEmpty(keyword)) {
			filterButton.setVisibility(View.GONE);
		} else {
			filterButton.setVisibility(View.VISIBLE);
		}
		
		searchButton = (LinearLayout) findViewById(R.id.customButton2);
		searchButImageView = (ImageView) findViewById(R.id.customImageView2);
		searchButImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.public_ico_search));
		searchButton.setVisibility(View.VISIBLE);
		
		tabListView = (LinearLayout) findViewById(R.id.tabListView);
		goodsListViewPager = (ViewPager) findViewById(R.id.goodsListViewPager);
	}

	@Override
	public void event() {
		/** 返回 **/
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/** 搜索事件 **/
		doSearchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty field shows an error and loads nothing; otherwise the current tab
				// reloads from page 1.
				if (keywordEditText.getText().length() > 0) {
					curPageNo = 1;
					TabView tabView = viewTitles.get(curPager);
				   View pageView = viewList.get(curPager);
				   LinearLayout dataListView = (LinearLayout) pageView.findViewById(R.id.CustomView);
				   LinearLayout dataLoadingView = (LinearLayout) pageView.findViewById(R.id.dataLoadingStateView);
				   LinearLayout noDataView = (LinearLayout) pageView.findViewById(R.id.noDataStateView);
					// keyword is updated before loadGoodsList because the loader thread reads the
					// field.
					keyword = keywordEditText.getText().toString();
					loadGoodsList(tabView,dataListView,dataLoadingView,noDataView);
				} else {
					keywordEditText.setError("请输入一个关键词");
				}
			}
		});
		
		/** 搜索框显示关闭 **/
		searchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggles the search box, animating only when it opens.
				if (searchView.isShown()) {
					searchView.setVisibility(View.GONE);
				} else {
					Animation searchViewAnimation = AnimationUtils.loadAnimation(ShopGoodsListActivity.this, R.anim.push_left_in);
					searchView.setAnimation(searchViewAnimation);
					searchView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		/** 清除输入框 **/
		clearImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the field also clears the stored keyword and reloads the current page's
				// list from page 1 without a keyword.
				keywordEditText.setText("");
				keyword = "";
				curPageNo = 1;
				View pageView = viewList.get(curPager);
				loadGoodsList(viewTitles.get(curPager),(LinearLayout) pageView.findViewById(R.id.CustomView),(LinearLayout) pageView.findViewById(R.id.dataLoadingStateView),(LinearLayout) pageView.findViewById(R.id.noDataStateView));
			}
		});
		
		/** 快速筛选 **/
		filterButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				filterGoodsBrandDialog();
			}
		});
	}

	/**
	 * The Handlers are created on the main thread, so their handleMessage bodies run there and can
	 * touch the views that the loader threads carry in msg.obj.
	 */
	@Override
	public void handler() {
		/** 商品缩略图显示 **/
		showGoodsLogoImageHandler = new Handler() {
			   @Override
			   public void handleMessage(Message msg) {
			    // msg.obj holds the ImageView and the decoded drawable from a loader thread in
			    // loadGoodsLogoImage.
			    RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
			    remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
			   }
			  };
			  
		/** 商品列表 **/
		 showDataHandler = new Handler() {
			   @Override
			   public void handleMessage(Message msg) {
				   GoodsListHandler goodsListHandler = (GoodsListHandler) msg.obj;
				   	LinearLayout dataListView = goodsListHandler.getDataListView();
					LinearLayout loadDataView = goodsListHandler.getDataLoadingView();
					LinearLayout noDataView = goodsListHandler.getNoDataView();
					
					// A null or empty batch on page 1 shows the no-data view with a reload button;
					// on a later page it shows a message and drops the footer, so page 3 coming
					// back empty leaves no "more" button.
					if(goodsListHandler.getGoodsInfos() == null || goodsListHandler.getGoodsInfos().size() <= 0){
						/** 显示没有商品记录 **/
						if (curPageNo == 1) {
							dataListView.setVisibility(View.GONE);
							noDataView.setVisibility(View.VISIBLE);
							LinearLayout reloadView = (LinearLayout) noDataView.findViewById(R.id.reloadView);
							// Reload uses whatever tab is current when tapped, and curPageNo as it
							// stands then.
							reloadView.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									TabView tabView = viewTitles.get(curPager);
									loadGoodsList(tabView,dataListView,loadDataView,noDataView);
								}
							});
						} else {
							Message message = new Message();
							if (TextUtils.isEmpty(keyword)) {
								message.obj = "不好意思，没有更多商品了！";
							} else {
								if (curPageNo == 1) {
									message.obj = "不好意思，没有搜索您要的商品！";
								} else {
									message.obj = "不好意思，没有更多商品了！";
								}
							}
							// The message text goes to messageHandler, which this class uses
							// without declaring.
							messageHandler.sendMessage(message);
							dataListView.removeView(curMoreView);
						}
					} else {
						/** 显示数据 **/
						if (!TextUtils.isEmpty(keyword)) {
							if (curPageNo == 1) {
								dataListView.removeAllViews();
							}
						}
						showGoodsList(goodsListHandler.getGoodsInfos(),dataListView);
						dataListView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					}
					// The loading indicator is hidden in every case.
					loadDataView.setVisibility(View.GONE);
			   }
			  };

			  /** 品牌 **/
				 showBrandHandler = new Handler() {
					   @Override
					   public void handleMessage(Message msg) {
						   GeneralSyncLoadDataHandler syncLoadDataHandler = (GeneralSyncLoadDataHandler) msg.obj;
						   LinearLayout dataListView = syncLoadDataHandler.getDataListView();
						   LinearLayout loadDataView = syncLoadDataHandler.getDataLoadingView();
						   LinearLayout noDataView = syncLoadDataHandler.getNoDataView();
						   
						   ArrayList<GoodsBrand> goodsBrands = (ArrayList<GoodsBrand>) syncLoadDataHandler.getObj();
						   // In the brand dialog, an empty or null list shows its no-data view.
						   if(goodsBrands == null || goodsBrands.size() <= 0){
							   dataListView.setVisibility(View.GONE);
							   noDataView.setVisibility(View.VISIBLE);
						   } else {
							   /** 显示数据 **/
							   showBrandList(goodsBrands,dataListView);
							   dataListView.setVisibility(View.VISIBLE);
							   noDataView.setVisibility(View.GONE);
						   }
						   loadDataView.setVisibility(View.GONE);
					   }
					  };
	}
	
	/**
	 * Keys 0 and 1 are page indexes; data1 is the sort field and data2 the direction, "1" for
	 * ascending and "-1" for descending, as the icon code shows. Price starts ascending, sales
	 * descending.
	 */
	private void initTabTitle(){
		TabView tabView1 = new TabView();
		tabView1.setTabName("价格");
		tabView1.setData1("price");
		tabView1.setData2("1");
		viewTitles.put(0,tabView1);
		
		TabView tabView2 = new TabView();
		tabView2.setTabName("销量");
		tabView2.setData1("sale");
		tabView2.setData2("-1");
		viewTitles.put(1,tabView2);
	}
	
	/**
	 * 初始化视图
	 */
	private void initTabView(){
		// Both pages come from the same layout, so their inner views are always found through the
		// page view, never the activity.
		LayoutInflater inflater=getLayoutInflater();
		
		View lastPageView = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		lastPageView.setId(1);
		viewList.add(lastPageView);
		
		View hotPageView = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		hotPageView.setId(2);
		viewList.add(hotPageView);

		/** 加载默认第一页 **/
		goodsListViewPager.setAdapter(new MyPagerAdapter());
		goodsListViewPager.setCurrentItem(0);
	}
	
	/**
	 * 构造列表头
	 */
	private void buildTabItemListView(){
		// pageIndex is the iteration count and is used as the key into viewTitles and viewList,
		// and as the pager item.
		Iterator<TabView> tabViews = viewTitles.values().iterator();
		LayoutInflater inflater = this.getLayoutInflater();
		
		// Each tab gets an equal share of the screen width, e.g. 1080 px over two tabs gives 540
		// px per tab.
		int scrW = Math.round(this.getScreenWidth() / viewTitles.size());
		LinearLayout.LayoutParams itemPrm = new LinearLayout.LayoutParams(scrW,dip2px(this,40));
		int i = 0;
		while(tabViews.hasNext()){
			final int pageIndex = i;
			TabView tabView = tabViews.next();
			
			View tabItemView = inflater.inflate(R.layout.tab_item, null);			
			LinearLayout itemView = (LinearLayout) tabItemView.findViewById(R.id.itemView);
			itemView.setLayoutParams(itemPrm);
			
			/** 页面切换 **/
			itemView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					goodsListViewPager.setCurrentItem(pageIndex);
				}
			});
			
			TextView tabItemNameTextView = (TextView) tabItemView.findViewById(R.id.tabItemNameTextView);
			tabItemNameTextView.setText(tabView.getTabName());
			
			/** 按钮 **/
			final LinearLayout tabClickButton = (LinearLayout) tabItemView.findViewById(R.id.tabClickButton);
			tabClickButton.setVisibility(View.VISIBLE);
			final ImageView tabClickButIconImageView = (ImageView) tabItemView.findViewById(R.id.tabClickButIconImageView);
			/** order by 升序 **/
			if (tabView.getData2().equals("1")) {
				tabClickButIconImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.asc));
			} else {
				tabClickButIconImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.dsc));
			}
			
			/** 按钮动作 **/
			tabClickButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				    View pageView = viewList.get(pageIndex);
					LinearLayout dataView = (LinearLayout) pageView.findViewById(R.id.CustomView);
					LinearLayout loadDataView = (LinearLayout) pageView.findViewById(R.id.dataLoadingStateView);
					LinearLayout noDataView = (LinearLayout) pageView.findViewById(R.id.noDataStateView);
					TabView tabView = viewTitles.get(pageIndex);
					/** order by 升序 **/
					if (tabView.getData2().equals("1")) {
						tabView.setData2("-1");
						tabClickButIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.dsc));
					} else {
						tabView.setData2("1");
						tabClickButIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.asc));
					}
					viewTitles.put(pageIndex,tabView);
					curPageNo = 1;
					if (curPager != pageIndex) {
						goodsListViewPager.setCurrentItem(pageIndex);
					}
					// Both checks pass the tapped page's own views and TabView, so either one
					// reloads pageIndex; nothing loads while curPager is still -1.
					if (curPager == 0) {
						loadDataView.setVisibility(View.VISIBLE);
						loadGoodsList(tabView,dataView,loadDataView,noDataView);
					}
					if (curPager == 1) {
						loadDataView.setVisibility(View.VISIBLE);
						loadGoodsList(tabView,dataView,loadDataView,noDataView);
					}
				}
			});
			
			LinearLayout layout = (LinearLayout) tabItemView.findViewById(R.id.itemFlagView);		
			
			// Tab items are added in iteration order, so child i of tabListView is tab i, which
			// setCurItemFlag relies on.
			tabListView.addView(tabItemView);
			i++;
		}
	}
	
	/**
	 * Shows the marker only under tab curItem and hides it under the others.
	 */
	private void setCurItemFlag(int curItem){
		for(int i = 0; i < viewTitles.size(); i ++) {
			View tabItemView = tabListView.getChildAt(i);
			LinearLayout itemFlagView = (LinearLayout) tabItemView.findViewById(R.id.itemFlagView);
			if (curItem == i){
				itemFlagView.setVisibility(View.VISIBLE);
			}else{
				itemFlagView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 切换页面数据
	 */
	private void switchPageView() {
		  // Loads a page only while its list is empty, so returning to a filled page keeps its
		  // rows and leaves curPageNo unchanged.
		  View pageView = viewList.get(curPager);
		  LinearLayout dataView = (LinearLayout) pageView.findViewById(R.id.CustomView);
		  LinearLayout loadDataView = (LinearLayout) pageView.findViewById(R.id.dataLoadingStateView);
		  LinearLayout noDataView = (LinearLayout) pageView.findViewById(R.id.noDataStateView);
		  
		  TabView tabView = viewTitles.get(curPager);
		  
		  if (curPager == 0 && dataView.getChildCount() <= 0) {
			  curPageNo = 1;
			  loadDataView.setVisibility(View.VISIBLE);
			  loadGoodsList(tabView,dataView,loadDataView,noDataView);
		  }
		  if (curPager == 1 && dataView.getChildCount() <= 0) {
			  curPageNo = 1;
			  loadDataView.setVisibility(View.VISIBLE);
			  loadGoodsList(tabView,dataView,loadDataView,noDataView);
		  }
	}
	
	/**
	 * 加载商品列表
	 * @param dataListView
	 * @param dataLoadingView
	 * @param noDataView
	 */
	 public void loadGoodsList(final TabView tabView,final LinearLayout dataListView,final LinearLayout dataLoadingView,final LinearLayout noDataView) {
		 // Shows the loading view and hides the no-data view, then queries on a new thread;
		 // keyword, categoryID, brand and curPageNo are read when the thread runs, not when this
		 // is called. The result goes to showDataHandler with the three views passed here.
		 if (noDataView.isShown()) {
			  noDataView.setVisibility(View.GONE);
		  }
		  if (!dataLoadingView.isShown()) {
			  dataLoadingView.setVisibility(View.VISIBLE);
		  }
		  new Thread(){ 
				@Override
				public void run() {
					ArrayList<GoodsInfo> goodsInfos = ShopHelper.getGoodsList(null, currentCityID(), categoryID, brand, keyword, tabView.getData1(), tabView.getData2(),curPageNo,pageSize);
					GoodsListHandler goodsListHandler = new GoodsListHandler();
					goodsListHandler.setNoDataView(noDataView);
					goodsListHandler.setDataListView(dataListView);
					goodsListHandler.setDataLoadingView(dataLoadingView);
					goodsListHandler.setGoodsInfos(goodsInfos);
					Message message = new Message();
					message.obj = goodsListHandler;
					showDataHandler.sendMessage(message);				
				}
			}.start();
	 }
	 
	 /**
	  * Page 1 clears the list first; later pages append. With pageSize 10, page 1 gives 10 rows
	  * plus a footer, and a footer tap appends the next 10 plus a new footer.
	  */
	 private void showGoodsList(ArrayList<GoodsInfo> goodsInfos,final LinearLayout dataListView){
		  if (curPageNo == 1) {
			  dataListView.removeAllViews();
		  }
		  
		   GoodsInfo goodsInfo = new GoodsInfo();
		   final int listSize = goodsInfos.size();
		   LayoutInflater inflater = getLayoutInflater();
		   
		   for (int i = 0; i < listSize; i ++){
			    goodsInfo = goodsInfos.get(i);
			    // Each row keeps its own goods id and opens the detail screen with it as the
			    // "goods_id" extra.
			    final String goodsId = goodsInfo.getId();
			    View convertView = inflater.inflate(R.layout.shop_goods_list_item, null);
			    
			    /** 商品详情 **/
			    LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
			    itemView.setOnClickListener(new OnClickListener(){
			    	@Override
					public void onClick(View v) {
						Intent intent = new Intent();
	                	Bundle bundle = new Bundle();
	                	bundle.putString("goods_id", goodsId);	                	
	                	intent.putExtras(bundle);	                	
	                	intent.setClass(ShopGoodsListActivity.this, ShopGoodsDetailActivity.class);	                	
	                	startActivity(intent);
					}
			    });
			    
			    /** 商品图片 **/
			    ImageView goodsPicImageView = (ImageView) convertView.findViewById(R.id.goodsPicImageView);
			    loadGoodsLogoImage(goodsInfo.getTitleMidPic(), goodsPicImageView);
		    	
		    	/** 商品标题 **/
		    	TextView goodsTitleTextView = (TextView) convertView.findViewById(R.id.goodsTitleTextView);
		    	goodsTitleTextView.setText(goodsInfo.getGoodsName());
		    	
		    	/** 商品价格 **/
		    	TextView goodsPriceTextView = (TextView) convertView.findViewById(R.id.goodsPriceTextView);
		    	goodsPriceTextView.setText("￥"+goodsInfo.getPrice());
		    	
		    	/** 商品原价 **/
		    	TextView goodsSrcPriceTextView = (TextView) convertView.findViewById(R.id.goodsSrcPriceTextView);
		    	// The original price is rounded to a whole number and struck through, e.g. 99.5 is
		    	// shown as 100.
		    	SpannableString ss = new SpannableString(getString(R.string.rmb)+" "+String.valueOf(Math.round(goodsInfo.getSrcPrice())));
		    	ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	goodsSrcPriceTextView.setText(ss);
		    	
		    	/** 商品浏览量 **/
		    	TextView goodsBrowseVolTextView = (TextView) convertView.findViewById(R.id.goodsBrowseTextView);
		    	goodsBrowseVolTextView.setText(String.valueOf(goodsInfo.getBrowseVol()));
		    	
		    	// Removing the old footer before adding rows keeps the footer at the end of the
		    	// list.
		    	dataListView.removeView(curMoreView);
				dataListView.addView(convertView);
		   }
		   
		   /** 加载更多商品 **/
		  final View bestMoreView = inflater.inflate(R.layout.subview_load_more_2, null);		  
		  final LinearLayout bestMoreButton = (LinearLayout) bestMoreView.findViewById(R.id.showMoreButton);	
		  final TextView loadMoreMsgTextView = (TextView) bestMoreView.findViewById(R.id.moreMsgTextView);
		  loadMoreMsgTextView.setText("点击获取更多商品");
		  curMoreView = bestMoreView;
		  // Fixed when the footer is built: a footer made for page 2 always asks for page 3.
		  final int nextPageNo = curPageNo + 1;
		  bestMoreButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				loadMoreMsgTextView.setText("正在获取更多商品...");
				// The page number is set before the request, because loadGoodsList reads
				// curPageNo when its thread runs.
				curPageNo = nextPageNo;
				TabView tabView = viewTitles.get(curPager);
				View pageView = viewList.get(curPager);
				LinearLayout loadDataView = (LinearLayout) pageView.findViewById(R.id.dataLoadingStateView);
				LinearLayout noDataView = (LinearLayout) pageView.findViewById(R.id.noDataStateView);
				loadGoodsList(tabView,dataListView,loadDataView,noDataView);
			}
		  });
		  // The footer is added after every non-empty batch, even one shorter than pageSize; only
		  // an empty later page removes it.
		  dataListView.addView(bestMoreView);
	 }
	
	/** 显示商品logo图片 **/
     public void loadGoodsLogoImage(String imgID,ImageView goodsLogoImageView) {
		  // Final copies so the loader threads can use the arguments.
		  final ImageView goodsLogoImageView2 = goodsLogoImageView;
		  final String imgUrl = "http://api.shop.example/image/show?id=" +  imgID;
		  final String imgID2 = imgID;
		  // Images are cached under GOODS_PIC_STORE_PATH as the image id plus ".jpg".
		  final String localImgPath = SystemConfig.GOODS_PIC_STORE_PATH + imgID2 + ".jpg";
		  File newFile = new File(localImgPath);
		  // A cached file is decoded on a new thread; otherwise the image is downloaded, decoded,
		  // saved to the cache and shown. Each call starts its own thread, one per row.
		  if (newFile.exists()) {
			  GlobalHelper.outLog("商品LOGO图片存在,PATH:" + localImgPath,0,GlobalHelper.class.getName());
			  Thread thread = new Thread(){ 
					@Override
					public void run() {
						Drawable drawable = Drawable.createFromPath(localImgPath);
						/** 发送消息更新界面 **/
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(goodsLogoImageView2);
						remoteImageLoad.setDrawable(drawable);			
						Message message = new Message();
						message.obj = remoteImageLoad;
						showGoodsLogoImageHandler.sendMessage(message);
					}
				}; 
				thread.start();
		  } else {
			  GlobalHelper.outLog("从远程获取商品LOGO图片,URL:" + imgUrl,0,GlobalHelper.class.getName());
			  Thread thread = new Thread(){ 
					@Override
					public void run() {
						try {
							InputStream imgStream = new URL(imgUrl).openStream();
							Drawable drawable;
							try {
								// The stream is closed in finally, so it is closed even when
								// decoding throws.
								drawable = Drawable.createFromStream(imgStream, imgID2 + ".jpg");
							} finally {
								imgStream.close();
							}
							
							/** 存储文件 **/
							Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
							GlobalHelper.saveBitmpFile(bitmap, SystemConfig.GOODS_PIC_STORE_PATH, imgID2 + ".jpg");
						
							/** 发送消息更新界面 **/
							RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
							remoteImageLoad.setImageView(goodsLogoImageView2);
							remoteImageLoad.setDrawable(drawable);			
							Message message = new Message();
							message.obj = remoteImageLoad;
							showGoodsLogoImageHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}; 
				thread.start();
		  }
    }
	
	/**
	  * 快速筛选DIALOG对话框
	  */
	private void filterGoodsBrandDialog() {
	  // The title uses categoryName, and the brand list and close listener are set up again on
	  // every open.
	  brandSwitchDialog.show();
	  TextView titleTextView = (TextView) brandSwitchDialog.findViewById(R.id.dialogTitleTextView);
	  titleTextView.setText("以下品牌也有" + categoryName + "哦");
	  LinearLayout listView = (LinearLayout) brandSwitchDialog.findViewById(R.id.CustomView);
	  LinearLayout dataLoadView = (LinearLayout) brandSwitchDialog.findViewById(R.id.dataLoadingStateView);
	  LinearLayout noDataView = (LinearLayout) brandSwitchDialog.findViewById(R.id.noDataStateView);
	  loadBrands(listView,dataLoadView,noDataView);
	  
	  /** 关闭DIALOG **/
	  ImageView closeDialogButton = (ImageView) brandSwitchDialog.findViewById(R.id.closeDialogButton);
	  closeDialogButton.setOnClickListener(new OnClickListener(){
	    	@Override
			public void onClick(View v) {
	    		brandSwitchDialog.dismiss();
			}
	  });
	}
	
	/**
	 * Fetches brands for categoryID on a new thread and posts them, with the dialog's views, to
	 * showBrandHandler.
	 */
	private void loadBrands(final LinearLayout dataListView,final LinearLayout dataLoadView,final LinearLayout noDataView){
		new Thread(){ 
			@Override
			public void run() {
				ArrayList<GoodsBrand> goodsBrands = ShopHelper.getGoodsBrandsForCategoryID(categoryID);
				GeneralSyncLoadDataHandler syncLoadDataHandler = new GeneralSyncLoadDataHandler();
				syncLoadDataHandler.setNoDataView(noDataView);
				syncLoadDataHandler.setDataListView(dataListView);
				syncLoadDataHandler.setDataLoadingView(dataLoadView);
				syncLoadDataHandler.setObj(goodsBrands);
				Message message = new Message();
				message.obj = syncLoadDataHandler;
				showBrandHandler.sendMessage(message);					
			}
		}.start();
		
	}
	
	/**
	 * 构造品牌列表
	 * @param goodsBrands
	 * @param dataListView
	 */
	private void showBrandList(ArrayList<GoodsBrand> goodsBrands,LinearLayout dataListView){
		// Clears earlier rows, then adds one row per brand.
		dataListView.removeAllViews();
		  GoodsBrand goodsBrand = new GoodsBrand();
		  final int listSize = goodsBrands.size();
		  LayoutInflater inflater = getLayoutInflater();
		  for (int i = 0; i < listSize; i ++){
		    goodsBrand = goodsBrands.get(i);
		    // Despite its name, this local holds the brand id, and a tap stores it in brand; the
		    // categoryID field is unchanged.
		    final String categoryID = goodsBrand.getId();
		    View convertView = inflater.inflate(R.layout.subview_list_item, null);
		    
		    /** onClick Action **/
		    LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
		    itemView.setOnClickListener(new OnClickListener(){
		    	@Override
		    	public void onClick(View v) {
		    		brand = categoryID;
		    		curPageNo = 1;
		    		TabView tabView = viewTitles.get(curPager);
		    		View pageView = viewList.get(curPager);
		    		LinearLayout dataListView = (LinearLayout) pageView.findViewById(R.id.CustomView);
		    		LinearLayout dataLoadingView = (LinearLayout) pageView.findViewById(R.id.dataLoadingStateView);
		    		LinearLayout noDataView = (LinearLayout) pageView.findViewById(R.id.noDataStateView);
		    		// The chosen brand reloads the list on the current page from page 1, with
		    		// the current category, keyword and sort order.
		    		loadGoodsList(tabView,dataListView,dataLoadingView,noDataView);
		    		// The dialog closes right after the load starts, without waiting for the
		    		// result.
		    		brandSwitchDialog.dismiss();
	 			}
		    });
		    
		    TextView brandNameTextView = (TextView) convertView.findViewById(R.id.itemNameTextView);
		    brandNameTextView.setText(goodsBrand.getBrandName());
		    dataListView.addView(convertView);
		  }
	}
	
	/**
	 * Carries a fetched batch together with the views of the page that asked for it, so the result
	 * fills that page even if the user has moved to the other tab.
	 */
	class GoodsListHandler {
		private ArrayList<GoodsInfo> goodsInfos;
		private LinearLayout dataListView;
		private LinearLayout dataLoadingView;
		private LinearLayout noDataView;
		public ArrayList<GoodsInfo> getGoodsInfos() {
			return goodsInfos;
		}
		public void setGoodsInfos(ArrayList<GoodsInfo> goodsInfos) {
			this.goodsInfos = goodsInfos;
		}
		public LinearLayout getDataListView() {
			return dataListView;
		}
		public void setDataListView(LinearLayout dataListView) {
			this.dataListView = dataListView;
		}
		public LinearLayout getDataLoadingView() {
			return dataLoadingView;
		}
		public void setDataLoadingView(LinearLayout dataLoadingView) {
			this.dataLoadingView = dataLoadingView;
		}
		public LinearLayout getNoDataView() {
			return noDataView;
		}
		public void setNoDataView(LinearLayout noDataView) {
			this.noDataView = noDataView;
		}
	}
	
	/**
	 * Serves the fixed views in viewList. ViewPager calls setPrimaryItem repeatedly, so the
	 * curPager check limits the marker update and load to real page changes.
	 */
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
			// The view is only detached; viewList keeps it, so instantiateItem later re-adds the
			// same view with its rows.
			container.removeView(viewList.get(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells ViewPager to treat each item as changed when the data set is
			// refreshed, so it is rebuilt.
			return POSITION_NONE;
		}
		
	    @Override
		public CharSequence getPageTitle(int position) {
		   return viewTitles.get(position).getTabName();
		}
	    
	    @Override  
	    public void setPrimaryItem(View container, int position, Object object) {  
	        if (curPager != position) {
	    		curPager = position;
				setCurItemFlag(curPager);
				switchPageView();
	        }
	    }
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
}
