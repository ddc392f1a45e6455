/*
 * Shows one product's detail page as two swipeable tabs: base information with a picture carousel,
 * and user comments. Each network fetch runs on its own thread and posts its result to a
 * main-thread Handler, which fills the page or shows a no-data view with a retry link. Pages,
 * pictures and images load lazily, driven by the pager adapters' setPrimaryItem through the shared
 * indexes curPager and curPicPos. Buying first requires choosing every order-selectable parameter
 * and a quantity from 1 to 99. The choice is then either merged into a cart persisted as JSON
 * through SystemConfig, or sent as a one-item cart JSON to ShopBuyCenterActivity. onCreate fixes
 * the setup order: views, listeners, handlers, tabs, then the stored cart.
 */
package com.nordalix.client.activity.shop;

import android.app.Dialog;
import android.app.LocalActivityManager;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailForCommentListActivity;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.news.ViewArticleImageActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.customview.ChildViewPager;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.GeneralSyncLoadDataHandler;
import com.nordalix.client.model.GoodsCategoryParameter;
import com.nordalix.client.model.GoodsComment;
import com.nordalix.client.model.GoodsInfo;
import com.nordalix.client.model.GoodsPic;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.ShopCart;
import com.nordalix.client.model.TabView;
import com.nordalix.client.model.UserHeaderImage;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.JsonUtil;
import com.nordalix.client.utils.MD5Util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the init, event and handler steps that onCreate calls in that order; event attaches
 * listeners to the views that init looks up, so init must come first.
 */
public class ShopGoodsDetailActivity extends BaseActivity implements BaseInterface {
	/**
	 * Reload control for whichever tab is current; its listener reads curPager to choose between
	 * the base info load and the comment load.
	 */
	LinearLayout reloadButton;
	LinearLayout tabListView;
	ViewPager goodsDetailViewPager;
	LinearLayout orderSelectListView;
	LinearLayout orderSelectView;
	Button sureButton;
	Button closeButton;
	LinearLayout callButton ;
	LinearLayout addShopCartButton;
	LinearLayout  balanceCartBut;
	Button  doBuyButton;
	
	/**
	 * Each of these handlers runs on the main thread and turns a background thread's result into
	 * view changes; all are created in handler().
	 */
	Handler showGoodsBaseInfoHandler;
	Handler showGoodsCommentHandler;
	Handler showGoodsDetailsHandler;
	Handler showGoodsImageHandler;
	Handler showUserHeadImageHandler;
	Handler tagPointHandler;
	
	/**
	 * Passed with goodsID to saveUserAction at the end of onCreate.
	 */
	String _ACTION = "click";
	String _MODEL  = "goods_detail";
	
	/**
	 * Tab titles in page order; their count also divides the screen width in buildTabItemListView.
	 */
	ArrayList<TabView> viewTitles = new ArrayList<TabView>();// ADT（页卡内容）  
	/**
	 * Page views in tab order, index 0 for base info and 1 for comments; curPager indexes this
	 * list.
	 */
	ArrayList<View> viewList = new ArrayList<View>();// ADT（页卡视图） 
	/**
	 * Starts at -1 so the first setPrimaryItem call, for position 0, differs from it and triggers
	 * the first load.
	 */
	int curPager = -1;
	/**
	 * Index of the visible picture, or -1 before any is selected; showGoodsPic resets it whenever
	 * pictures are rebuilt.
	 */
	int curPicPos = -1;
	
	//商品基础信息
	GoodsInfo goodsInfo =new GoodsInfo();
	/**
	 * Taken from the goods_id extra and left empty when it is missing; every remote load and the
	 * saved user action use it.
	 */
	String goodsID = "";
	String goodsName = "";
	
	//商品图片
	ArrayList<View>    goodsPicViewList = new ArrayList<View>();
	ArrayList<GoodsPic> goodsPicList = new ArrayList<GoodsPic>();
	
	/**
	 * Holds one dot per picture; tagPointHandler marks the dot at curPicPos.
	 */
	LinearLayout goodsPicPageNoView;//商品图片页码
	/**
	 * Maps a parameter name to the value picked in the selection grid. It is never cleared, so
	 * earlier picks stay highlighted when the panel reopens, and buildNewShopCart reads it.
	 */
	HashMap<String,String> selectedGoodsParam = new HashMap<String,String>();
	
	/**
	 * Mirror of the persisted cart: goods number to an inner map of parameter MD5 to ShopCart.
	 * Merges happen here before the whole map is saved.
	 */
	HashMap<String,HashMap<String,ShopCart>> localShopCartMap = new HashMap<String, HashMap<String,ShopCart>>();
	
	Bundle bundle;
	LocalActivityManager mLocalActivityManager;
	
	//需要选择的商品属性数量
	int selectParamSize = 0;
	/**
	 * Records which button opened the selection panel, so the sure button knows whether to buy now
	 * or add to the cart.
	 */
	boolean isClickDoBuyBut =false;
	
	/**
	 * The show-more button from the most recent showGoodsBaseInfo; showGoodsDetailsHandler hides
	 * it on success or relabels it for retry.
	 */
	Button loadGoodsMoreDetailButton;
	
	//购买数量
	int buyNum = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_goods_detail);
		// handler() must precede initTabView because the pager adapter's setPrimaryItem starts
		// loads that post to those handlers. buildTabItemListView must precede it too, so
		// setCurItemFlag finds the tab children.
		this.init();
		this.event();
		this.handler();
		this.initTabTitle();
		this.buildTabItemListView();
		this.initTabView();
		// Fills localShopCartMap from storage so later adds merge with what is already in the
		// cart.
		this.loadLocalShopCart();
		this.saveUserAction(this._ACTION, this._MODEL, this.goodsID);
	}
	@Override
	protected void onDestroy() {
		// The static reloadLocalShopCartHandler is shared across instances. It is nulled only if
		// it still points at this instance's handler, so a newer instance's registration stays
		// intact, and pending messages are dropped first.
		if(ownReloadLocalShopCartHandler != null){
			ownReloadLocalShopCartHandler.removeCallbacksAndMessages(null);
			if(reloadLocalShopCartHandler == ownReloadLocalShopCartHandler) reloadLocalShopCartHandler = null;
		}
		super.onDestroy();
	}
	@Override
	public void init() {
		// Missing extras yield empty strings rather than null because of the containsKey checks;
		// without a bundle both ids stay empty.
		mLocalActivityManager = this.getLocalActivityManager();
		bundle = this.getIntent().getExtras();
		if(bundle != null){
			this.goodsID = bundle.containsKey("goods_id") ? bundle.getString("goods_id") : "";
			this.goodsName=bundle.containsKey("goods_name") ? bundle.getString("goods_name") : "";
		}
		this.reloadButton =(LinearLayout) this.findViewById(R.id.reloadButton);
        this.tabListView =(LinearLayout) this.findViewById(R.id.tabListView);
        this.goodsDetailViewPager = (ViewPager) this.findViewById(R.id.goodsDetailViewPager);
        this.orderSelectListView = (LinearLayout)this.findViewById(R.id.orderSelectListView); 
        this.orderSelectView = (LinearLayout)this.findViewById(R.id.orderSelectView);
        this.sureButton=(Button) this.findViewById(R.id.sureButton);
        this.closeButton=(Button) this.findViewById(R.id.closeButton);
        this.callButton=(LinearLayout) this.findViewById(R.id.callButton);
        this.addShopCartButton=(LinearLayout) this.findViewById(R.id.addShopCartBut);
        this.balanceCartBut=(LinearLayout) this.findViewById(R.id.balanceCartBut);
        this.doBuyButton=(Button) this.findViewById(R.id.buyBut);
	}

	@Override
	public void event() {
		this.reloadButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Depends on curPager already being set by the pager's setPrimaryItem, since it is
				// used directly as a viewList index.
				View pageView = viewList.get(curPager);
				LinearLayout dataView = (LinearLayout)pageView.findViewById(R.id.CustomView);
                LinearLayout loadDataView = (LinearLayout)pageView.findViewById(R.id.dataLoadingStateView);//加载数据界面
    			LinearLayout noDataView = (LinearLayout)pageView.findViewById(R.id.noDataStateView);//无数据时显示界面
    			loadDataView.setVisibility(View.VISIBLE);
    			// Only two pages exist, so these two checks cover every valid index.
    			if(curPager == 0){
    				loadGoodsBaseInfo(dataView,loadDataView,noDataView);
    			}
    			if(curPager ==1){
    				loadGoodsCommentList(dataView,loadDataView,noDataView);
    			}
			}
			
		});
		this.addShopCartButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// False here means a later sure-button press adds the item to the cart instead of
				// buying directly.
				isClickDoBuyBut = false;
				// showOrderSelectParam rebuilds the panel's contents every time, so the panel
				// reflects the current goodsInfo before it slides in.
				if(goodsInfo.isOrderSelectParam()){//需要选择购买参数时，更新并全屏显示
					showOrderSelectParam();
					Animation animation = AnimationUtils.loadAnimation(ShopGoodsDetailActivity.this,R.anim.push_up_in);
					orderSelectView.setAnimation(animation);
					orderSelectView.setVisibility(View.VISIBLE);
				}else{
					// Without options to choose, the item goes straight into the cart and the
					// dialog offers to jump to cart checkout.
					addShopCart();//直接添加购物车
					showMessageDialog();
				}
			}
			
		});
		//购物车按钮
		this.balanceCartBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//直接跳转到购物车列表页
				Intent intent = new Intent();
				intent.setClass(ShopGoodsDetailActivity.this,ShopCartActivity.class);
				startActivity(intent);
			}
			
		});
		//立即购买
		this.doBuyButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tells the sure button to go to checkout once all parameters are picked.
				isClickDoBuyBut =true;
				if(goodsInfo.isOrderSelectParam()){//需要选择购买参数时，更新并全屏显示
					showOrderSelectParam();
					Animation animation = AnimationUtils.loadAnimation(ShopGoodsDetailActivity.this,R.anim.push_up_in);
					orderSelectView.setAnimation(animation);
					orderSelectView.setVisibility(View.VISIBLE);
				}else{
					if(GlobalHelper.isLogined(ShopGoodsDetailActivity.this)){
						// The direct purchase builds a one-entry map keyed by the cart's paramMd5
						// and serialises it as shop_cart_json; the local cart is not changed on
						// this path.
						ShopCart shopCart = buildNewShopCart();
						HashMap<String,ShopCart> buyShopMap = new HashMap<String, ShopCart>();
						buyShopMap.put(shopCart.getParamMd5(), shopCart);
						String buyGoodsListJsonStr = JsonUtil.toJson(buyShopMap);//购买商品列表
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("shop_cart_json", buyGoodsListJsonStr);
						intent.putExtras(bundle);
						intent.setClass(ShopGoodsDetailActivity.this, ShopBuyCenterActivity.class);
						startActivity(intent);
					}else{
						// Without a login, shows the message through the inherited messageHandler
						// and opens the login screen with this class name as the from extra.
						Message message = new Message();
						message.obj = "请您先登录或注册后再购买商品!";
						messageHandler.sendMessage(message);
						Intent intent = new Intent();
						intent.setClass(ShopGoodsDetailActivity.this, UserLoginActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("from",ShopGoodsDetailActivity.class.getName());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
			
		});
		//确定按钮
		this.sureButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Every displayed parameter needs a pick: for example, with colour and size shown
				// but only colour chosen, the sizes are 1 and 2 and the warning appears.
				if(selectedGoodsParam.size() != selectParamSize){
					GlobalHelper.outScreenMessage(ShopGoodsDetailActivity.this, "请选定完弹出的所有商品属性，再点击定按钮",0);
				}else{
					// Same purchase and login flow as the buy button, reached only after the
					// parameter check passes.
					if(isClickDoBuyBut == true){
						if(GlobalHelper.isLogined(ShopGoodsDetailActivity.this)){
							ShopCart shopCart = buildNewShopCart();
							HashMap<String,ShopCart> buyShopMap = new HashMap<String, ShopCart>();
							buyShopMap.put(shopCart.getParamMd5(), shopCart);
							String buyGoodsListJsonStr = JsonUtil.toJson(buyShopMap);//购买商品列表
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("shop_cart_json", buyGoodsListJsonStr);
							intent.putExtras(bundle);
							intent.setClass(ShopGoodsDetailActivity.this, ShopBuyCenterActivity.class);
							startActivity(intent);
						}else{
							Message message = new Message();
							message.obj = "请您先登录或注册后再购买商品!";
							messageHandler.sendMessage(message);
							Intent intent = new Intent();
							intent.setClass(ShopGoodsDetailActivity.this, UserLoginActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from",ShopGoodsDetailActivity.class.getName());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else{
						addShopCart();
						showMessageDialog();
					}
				}
			}
			
		});
		this.closeButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only animates the panel out when it is currently visible.
				if(orderSelectView.isShown()){
					Animation animation = AnimationUtils.loadAnimation(ShopGoodsDetailActivity.this,R.anim.push_down_out);
					orderSelectView.setAnimation(animation);
					orderSelectView.setVisibility(View.GONE);
				}
			}
			
		});
		//拨打电话按钮
		 this.callButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The phone number comes from the configuration of the current city.
					String phone = getCity(currentCityPinYin()).getCallPhone();
					try{
						// ACTION_CALL dials immediately; without the call permission it throws
						// SecurityException, which is turned into an on-screen request to grant
						// it.
						Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" +phone));
						startActivity(myIntentDial);  //直接拨打
					}catch(java.lang.SecurityException e){
						GlobalHelper.outScreenMessage(ShopGoodsDetailActivity.this, "您需要授权并允许本应用使用电话功能!", 0);
					}
				}
				 
			 });
	}

	@Override
	public void handler() {
		 // Applies a loaded avatar; a null drawable leaves the image view unchanged.
		 this.showUserHeadImageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;
					if(remoteImageLoad.getDrawable() !=null){
						remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
					}
				}
			};
		//显示商品图片
		this.showGoodsImageHandler = new Handler(){
			// On success shows the picture and hides the loading text; on a null drawable it shows
			// the failure text and keeps the image hidden.
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;
				if(remoteImageLoad.getDrawable() !=null){
					remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
					remoteImageLoad.getLoadingTextView().setVisibility(View.GONE);
					remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
				}else{
					remoteImageLoad.getLoadingTextView().setText("加载失败");
					remoteImageLoad.getImageView().setVisibility(View.GONE);
				}
			}
		};
		//显示远程返回的商品基础信息
		this.showGoodsBaseInfoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The payload carries the three state views of the page that asked; the data
				// itself is read from the goodsInfo field, which the loading thread set to the
				// same object.
				GeneralSyncLoadDataHandler loadDataHandler = (GeneralSyncLoadDataHandler)msg.obj;
                LinearLayout dataView = loadDataHandler.getDataListView();
                LinearLayout loadDataView = loadDataHandler.getDataLoadingView();
    			LinearLayout noDataView = loadDataHandler.getNoDataView();
				if(ShopGoodsDetailActivity.this.goodsInfo !=null && !TextUtils.isEmpty(ShopGoodsDetailActivity.this.goodsInfo.getId())){
					showGoodsBaseInfo(ShopGoodsDetailActivity.this.goodsInfo,dataView);
					dataView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{//获取不到商品数据时,提示
					dataView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					LinearLayout reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
					// The retry link reloads into the same three views, so the outcome lands on
					// the same page.
					reloadView.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							loadGoodsBaseInfo(dataView,loadDataView,noDataView);
						}
						
					});
					
				}
				// Hidden in both branches, so the spinner ends whether or not data arrived.
				loadDataView.setVisibility(View.GONE);
			}
		};
		//显示商品描述
		this.showGoodsDetailsHandler = new Handler(){
			public void handleMessage(Message msg) {
				GeneralSyncLoadDataHandler loadDataHandler = (GeneralSyncLoadDataHandler)msg.obj;
				// The payload holds the HTML string. On null or empty the button stays visible
				// with retry text, and pressing it again calls loadGoodsHTMLContent.
				String goodsHC = (String)loadDataHandler.getObj();
                LinearLayout dataView = loadDataHandler.getDataListView();
				if(goodsHC !=null && !goodsHC.equals("")){
					showGoodsHTMLContent(goodsHC,loadDataHandler.getDataListView());
					loadGoodsMoreDetailButton.setVisibility(View.GONE);
					dataView.setVisibility(View.VISIBLE);
				}else{
					loadGoodsMoreDetailButton.setText("加载失败,请点击重试!");
				}
			}
		};
		//显示远程返回的商品评价列表
		this.showGoodsCommentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GeneralSyncLoadDataHandler loadDataHandler = (GeneralSyncLoadDataHandler)msg.obj;
                LinearLayout dataView = loadDataHandler.getDataListView();
                LinearLayout loadDataView = loadDataHandler.getDataLoadingView();
    			LinearLayout noDataView = loadDataHandler.getNoDataView();
				// Comments arrive as a raw object and are cast back to the list that
				// loadGoodsCommentList stored.
				ArrayList<GoodsComment> goodsComments = (ArrayList<GoodsComment>)loadDataHandler.getObj();
				if(goodsComments !=null && goodsComments.size() > 0){
					showGoodsCommentList(goodsComments,dataView);
					dataView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{//未获取到评价数据
					dataView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					LinearLayout reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
					reloadView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							loadGoodsCommentList(dataView,loadDataView,noDataView);
						}
					});
					
				}
				loadDataView.setVisibility(View.GONE);
			}
		};
		//标记当前的页码点
		this.tagPointHandler = new Handler(){
			public void handleMessage(Message msg) {
				// Only the dot whose index equals curPicPos gets the current-page drawable; with
				// curPicPos at -1 every dot shows the plain drawable.
				for(int i=0; i<goodsPicPageNoView.getChildCount();i++){
					ImageView imageView = (ImageView)goodsPicPageNoView.getChildAt(i).findViewById(R.id.pointImageView);
					if(i == curPicPos){//当前图片点
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.curent_page));
					}else{
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.page));
					}
				}
			}
		};
		// Stored both in the shared static field, for other screens to post to, and privately, so
		// onDestroy can tell whether the static still refers to this instance.
		reloadLocalShopCartHandler = ownReloadLocalShopCartHandler = new Handler(){
			public void handleMessage(Message msg) {
				localShopCartMap.clear();
				loadLocalShopCart();//重新加载本地购物车信息
			}
		};
	}

	/**
	 * 初始化标题
	 */
	private void initTabTitle(){
		// The title order must match the page order in viewList and in initTabView.
		TabView baseTabView = new TabView();
		baseTabView.setTabName("商品信息");
		viewTitles.add(baseTabView);
		
		TabView commentTabView = new TabView();
		commentTabView.setTabName("用户评价");
		viewTitles.add(commentTabView);
	}
	
	/** 
     * 初始化页卡内容 
     */  
	private void initTabView() {
		LayoutInflater inflater = this.getLayoutInflater();
		// Both pages inflate the same layout, which supplies the CustomView, loading and no-data
		// children that switchPageView and the handlers look up.
		View baseView = inflater.inflate(R.layout.subview_custom_scroll_view,null);//商品基础信息tab视图
        baseView.setId(1);
        this.viewList.add(baseView);
        
        View commentView = inflater.inflate(R.layout.subview_custom_scroll_view,null);//商品评价视图tab视图
        commentView.setId(3);
        this.viewList.add(commentView);    
        
        //给ViewPager设置适配器
        this.goodsDetailViewPager.setAdapter(new MyPagerAdapter());
        // Starts on the base info tab; setPrimaryItem then sets curPager and triggers its load.
        this.goodsDetailViewPager.setCurrentItem(0);
	}
	
	/**
	 * 创建TabItem视图列表
	 */
	private void buildTabItemListView(){
		Iterator<TabView> iterator = viewTitles.iterator();
		LayoutInflater inflater = this.getLayoutInflater();
		// Tabs share the screen width equally; for example, a 1080-pixel screen and two tabs give
		// 540 pixels each, at a height of 40 dp converted to pixels.
		int scrW = Math.round(this.getScreenWidth()/this.viewTitles.size());//每个tab的宽度
		LayoutParams params = new LayoutParams(scrW, this.dip2px(this,40));
		int i = 0;
		while(iterator.hasNext()){
			// Copied into a final local so each tab's listener opens its own page index.
			final int pageIndex =i;
			TabView tabView = iterator.next();
	        View tabItemView = inflater.inflate(R.layout.tab_item, null); 
	        LinearLayout itemView = (LinearLayout)tabItemView.findViewById(R.id.itemView);//页卡TabItem视图
	        itemView.setLayoutParams(params);
	        itemView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {//点击切换页面
					goodsDetailViewPager.setCurrentItem(pageIndex);
				}
	        });
	        
	        TextView tabItemNameTextView = (TextView)tabItemView.findViewById(R.id.tabItemNameTextView);//名字
	        tabItemNameTextView.setText(tabView.getTabName());
	        
	        LinearLayout layout = (LinearLayout)tabItemView.findViewById(R.id.itemFlagView);//标记图标(最左为选中状态)
	        
	        // Tabs are added in title order, so child i of tabListView is tab i, which
	        // setCurItemFlag relies on.
	        this.tabListView.addView(tabItemView);
			i++;
		}
	}
	
	/**
	 * 设置选中状态
	 */
	private void setCurItemFlag(int curItem){
		// Shows the selection flag only on the tab at curItem and hides it on all others.
		for(int i=0; i<this.viewTitles.size();i++){
			View view = this.tabListView.getChildAt(i);
			LinearLayout itemFlagView = (LinearLayout)view.findViewById(R.id.itemFlagView);//标记图标(最左为选中状态)
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.itemView);
			TextView view1 = (TextView)view.findViewById(R.id.tabItemNameTextView);
			if(curItem == i){
				itemFlagView.setVisibility(View.VISIBLE);
			}else{
				itemFlagView.setVisibility(View.GONE);
			}
		}
	}
	
	/** 
     * 定义一个ViewPager适配器 
     */  
	class MyPagerAdapter extends PagerAdapter {  
        //获得size  	 
        public int getCount() {  
            return viewList.size();  
        }     
        //销毁Item 
        public void destroyItem(ViewGroup container, int position, Object object) {  
        	container.removeView(viewList.get(position));  
        }  
        
        //实例化Item  
        public Object instantiateItem(ViewGroup container, int position) {  
            container.addView(viewList.get(position));  
            return viewList.get(position);  
        }  
        
        //是否是动态的子视图
        public int getItemPosition(Object object) {  
        	// POSITION_NONE makes the pager treat every page as changed whenever the data set
        	// changes, so pages are re-instantiated.
        	return POSITION_NONE;  
        }  
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0 == arg1;  
        }    
        @Override
        public CharSequence getPageTitle(int position) {   
            return viewTitles.get(position).getTabName();  
        }  

        @Override  
        public void setPrimaryItem(View container, int position, Object object) {
        	// The pager calls setPrimaryItem repeatedly; the guard runs the flag update and data
        	// load only when the page actually changes.
        	if(curPager != position)
        	{
        		curPager = position;
        		setCurItemFlag(curPager);
        		switchPageView();
        	}
        	
        }
	}  
	
	/**
	 * 切换页面显示数据
	 */
	private void switchPageView(){
		// Looks up the state views of the page that has just become current.
		View pageView = this.viewList.get(this.curPager);
		LinearLayout dataView = (LinearLayout)pageView.findViewById(R.id.CustomView);
        LinearLayout loadDataView = (LinearLayout)pageView.findViewById(R.id.dataLoadingStateView);//加载数据界面
		LinearLayout noDataView = (LinearLayout)pageView.findViewById(R.id.noDataStateView);//无数据时显示界面
		// Loads only while the page's data view is empty, so returning to a filled tab does not
		// fetch again.
		if(this.curPager == 0 && dataView.getChildCount() <= 0){
			loadDataView.setVisibility(View.VISIBLE);
			loadGoodsBaseInfo(dataView,loadDataView,noDataView);
		}
		
		if(this.curPager ==1 && dataView.getChildCount() <= 0){//加载评论列表
			loadDataView.setVisibility(View.VISIBLE);
			loadGoodsCommentList(dataView,loadDataView,noDataView);
		}
	}
	
	/**
	 * 加载商品基础及详细信息
	 * @param dataView
	 * @param dataLoadingView
	 * @param noDataView
	 */
	public void loadGoodsBaseInfo(final LinearLayout dataView,final LinearLayout dataLoadingView,final  LinearLayout noDataView){
		// Makes sure the spinner is visible before the thread starts; the handler hides it again
		// when the result arrives.
		if(!dataLoadingView.isShown()){
			dataLoadingView.setVisibility(View.VISIBLE);
		}
		new Thread(){
			@Override
			public void run() {
				// The network call runs off the main thread; its result replaces goodsInfo and is
				// then handed to the main thread through showGoodsBaseInfoHandler.
				ShopGoodsDetailActivity.this.goodsInfo = ShopHelper.getGoodsDetail(ShopGoodsDetailActivity.this.goodsID);//获取商品信息
				GeneralSyncLoadDataHandler syncLoadDataHandler = new GeneralSyncLoadDataHandler();
				syncLoadDataHandler.setNoDataView(noDataView);
				syncLoadDataHandler.setDataListView(dataView);
				syncLoadDataHandler.setDataLoadingView(dataLoadingView);
				syncLoadDataHandler.setObj(ShopGoodsDetailActivity.this.goodsInfo);
				Message message = new Message();
				message.obj= syncLoadDataHandler;
				showGoodsBaseInfoHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 加载商品内容描述
	 * @param dataView
	 */
	private void loadGoodsHTMLContent(final LinearLayout dataView){
		new Thread(){
			@Override
			public void run() {
				// Only the data view is passed along, because showGoodsDetailsHandler reports
				// failure on the button instead of a no-data view.
				String goodsHTMLContent  = ShopHelper.getGoodsHTMLContent(ShopGoodsDetailActivity.this.goodsID);//获取商品描述
				GeneralSyncLoadDataHandler syncLoadDataHandler = new GeneralSyncLoadDataHandler();
				syncLoadDataHandler.setDataListView(dataView);
				syncLoadDataHandler.setObj(goodsHTMLContent);
				Message message = new Message();
				message.obj= syncLoadDataHandler;
				showGoodsDetailsHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 加载商品评价列表
	 * @param dataView
	 * @param dataLoadingView
	 * @param noDataView
	 */
	private void loadGoodsCommentList(final LinearLayout dataView,final LinearLayout dataLoadingView,final  LinearLayout noDataView){
		if(!dataLoadingView.isShown()){
			dataLoadingView.setVisibility(View.VISIBLE);
		}
		new Thread(){
			@Override
			public void run() {
				//获取评价列表
				ArrayList<GoodsComment> goodsComments = ShopHelper.getGoodsComments(ShopGoodsDetailActivity.this.goodsID);
				GeneralSyncLoadDataHandler syncLoadDataHandler = new GeneralSyncLoadDataHandler();
				syncLoadDataHandler.setNoDataView(noDataView);
				syncLoadDataHandler.setDataListView(dataView);
				syncLoadDataHandler.setDataLoadingView(dataLoadingView);
				syncLoadDataHandler.setObj(goodsComments);
				Message message = new Message();
				message.obj= syncLoadDataHandler;
				showGoodsCommentHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 显示商品基本信息
	 * @param goodsInfo
	 * @param dataView
	 */
	private void showGoodsBaseInfo(GoodsInfo goodsInfo,LinearLayout dataView){
		// Clearing first stops a reload from stacking a second copy of the info block.
		if(dataView.getChildCount() > 0){ //清空子View
			dataView.removeAllViews();
		}
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.shop_goods_base_info, null);
		TextView goodsNoTextView = (TextView)convertView.findViewById(R.id.goodsNoTextView);//商品代码
		goodsNoTextView.setText("商品编号："+goodsInfo.getGoodsNo());
		
		TextView goodsBrowseVolTextView = (TextView)convertView.findViewById(R.id.goodsBrowseVolTextView);//浏览次数
		goodsBrowseVolTextView.setText(String.valueOf(goodsInfo.getBrowseVol()));
		
		//商品图片
		ChildViewPager goodsPicViewPager = (ChildViewPager)convertView.findViewById(R.id.goodsPicViewPager);//图片循环播放器
		LinearLayout pageNoView = (LinearLayout)convertView.findViewById(R.id.pageView);//页码列表
		// Rebuilds the picture pager and its dots inside this newly inflated block.
		this.showGoodsPic(goodsInfo.getPics(),goodsPicViewPager,pageNoView);
		
		//商品名称
		TextView goodsNameTextView = (TextView)convertView.findViewById(R.id.goodsNameTextView);
		goodsNameTextView.setText(goodsInfo.getGoodsName());
		
		//显价
		TextView priceTextView = (TextView)convertView.findViewById(R.id.priceTextView);
		priceTextView.setText(this.getString(R.string.rmb)+" "+goodsInfo.getPrice());
		
		//原价(划线价格)
		TextView srcPriceTextView = (TextView)convertView.findViewById(R.id.srcPriceTextView);
		// The original price is rounded to a whole number, for example 199.6 becomes 200, and then
		// prefixed with a slash and the currency sign. The strike-through spans the whole string.
		SpannableString ss = new SpannableString("/"+this.getString(R.string.rmb)+" "+String.valueOf(Math.round(goodsInfo.getSrcPrice())));  
		ss.setSpan(new StrikethroughSpan(),0,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		srcPriceTextView.setText(ss);
		
		//邮费(0免费)
		TextView exPriceTextView = (TextView)convertView.findViewById(R.id.exPriceTextView);
		// Send type 2 shows the express fee, in green free-shipping text when the fee is 0. Any
		// other type shows the self-pickup text.
		if(goodsInfo.getDefaultSendType() ==2){
			if(goodsInfo.getExpressFee() == 0){
				exPriceTextView.setTextColor(getResources().getColor(R.color.text_green));
				exPriceTextView.setText("免运费");
			}else{
				exPriceTextView.setText("运费:"+getResources().getString(R.string.rmb)+goodsInfo.getExpressFee());
			}
		}else{
			exPriceTextView.setText("商家自提");
		}
		
		//产品参数
		LinearLayout goodsParamView = (LinearLayout)convertView.findViewById(R.id.goodsParamView);
		this.showGoodsParam(goodsParamView,goodsInfo.getParameters());
		
		//加载更多详细信息
		final Button showMoreDetailButton = (Button)convertView.findViewById(R.id.showMoreDetailButton);
		final LinearLayout goodsDetailView = (LinearLayout)convertView.findViewById(R.id.goodsDetailView);
		// Pressing this changes the label to a loading notice and loads the HTML description into
		// goodsDetailView in the background.
		showMoreDetailButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {//加载数据
				showMoreDetailButton.setText("正在加载数据,请稍候...");
				loadGoodsHTMLContent(goodsDetailView);
			}
			
		});
		// Kept so showGoodsDetailsHandler can update this button; a later showGoodsBaseInfo
		// replaces the reference.
		this.loadGoodsMoreDetailButton = showMoreDetailButton;
		
		//包装信息
		TextView goodsBagInfoTextView = (TextView)convertView.findViewById(R.id.goodsBagInfoTextView);
		goodsBagInfoTextView.setText(goodsInfo.getBagInfo());
		
		//服务
		TextView goodsSalesAfterTextView = (TextView)convertView.findViewById(R.id.goodsSalesAfterTextView);
		goodsSalesAfterTextView.setText(goodsInfo.getAfterService());
		dataView.addView(convertView);
	}
	
	private void showGoodsHTMLContent(String goodsHTMLContent,LinearLayout dataView){
		if(dataView.getChildCount() > 0){ //清空子View
			dataView.removeAllViews();
		}
		LayoutInflater inflater = getLayoutInflater();
		View convertView =  inflater.inflate(R.layout.shop_goods_content, null);
		WebView webView = (WebView)convertView.findViewById(R.id.goodsContentWebView);
		// Exposes openImage to page scripts under the name imagelistner, which the script injected
		// by addImageClickListner calls.
		webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");

		webView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Uses cached resources when available and goes to the network otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
		this.renderWebView(goodsHTMLContent, webView);
		dataView.addView(convertView);
	}
	
	
	public void renderWebView(String detailHtml,WebView webView){
		// Images are capped at half the screen width minus 15 dp; for example, 1080 pixels at a
		// density of 3 gives 540 minus 45, which is 495.
		int temp = this.dip2px(this,15);
		int scrWidth = (int)(this.getScreenWidth()*0.5) - temp;
		// The CSS pads the body and paragraphs. ResizeImages attaches an onload to each image that
		// clears its inline style and, if it is wider than the cap, scales it in proportion, so
		// 990 by 600 becomes 495 by 300.
		String htmlStart = "<style type=\"text/css\">BODY{padding:5px;}P {padding:10px 0 10px 0;line-height:30px;font-size:16px;}</style>"+
				"<script type=\"text/javascript\">	 function ResizeImages() { "+
		    "	var myimg; "+ 
		    "   for(i=0;i <document.images.length;i++){"+
		    "        myimg = document.images[i];"+
		    "	        doResize(myimg);"+	            
		    "               } }"+
		    " "+
		    " function doResize(myimg){"+
		    "var oldwidth,oldheight;"+
		    "var maxwidth="+scrWidth+";myimg.onload=function(){myimg.setAttribute(\"style\",\"\");if(myimg.width > maxwidth){"+
		    "         oldwidth = myimg.width; "+
		    "        oldheight = myimg.height;"+
		    "      myimg.width = maxwidth;"+
		    "      myimg.height = oldheight * (maxwidth/oldwidth); }};}</script>";
			
		StringBuffer sb = new StringBuffer(htmlStart);
		sb.append(detailHtml);
		// The resize call is appended after the content so that document.images already holds
		// every image when it runs.
		sb.append("<script type=\"text/javascript\">ResizeImages();</script>");
		// A null base URL means the HTML is loaded as inline data, not from an address.
		webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8",null);
	}
	
	private void addImageClickListner(WebView webView) {    
		// Gives every img element a click handler that passes its src to imagelistner.openImage.
		// It runs after the page finishes loading, so all image tags exist by then.
		webView.loadUrl("javascript:(function(){" +    
	                "var objs = document.getElementsByTagName(\"img\"); " +    
	                        " for(var i=0;i<objs.length;i++)  " +    
	                        " {" +    
	                        " objs[i].onclick=function()  " +    
	                        "    { "     +    
	                        "         window.imagelistner.openImage(this.src);  " +    
	                        "    }  " +
	                        " }" +    
	                        "})()"); 
	}  
	/**
	 * Target of the imagelistner bridge; openImage opens ViewArticleImageActivity with the clicked
	 * image address as photo_url.
	 */
	public class JavascriptInterface{
		
		private Context context;
	 
		public JavascriptInterface(Context context){
			this.context = context;
		}
	 
		public void openImage(String img){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("photo_url", img);
			intent.putExtras(bundle);
	        intent.setClass(context, ViewArticleImageActivity.class);
		    context.startActivity(intent);
			
		}
	}
	
	
	/**
	 * Re-enables JavaScript at page start and finish, and after each finished load injects the
	 * image click handlers.
	 */
	private class MyWebViewClient extends WebViewClient  {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// Must run after loading finishes; an earlier call would find no img elements to
			// attach to.
			addImageClickListner(view);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}  
	
	/**
	 * 显示商品参数 
	 * @param view
	 * @param parameters
	 */
	private void showGoodsParam(LinearLayout view,ArrayList<GoodsCategoryParameter> parameters){
		// Rows are rebuilt from scratch, one per parameter, with its values joined by commas, so a
		// value array of Red and Blue shows as Red,Blue.
		view.removeAllViews();
		GoodsCategoryParameter goodsParameter =new GoodsCategoryParameter();
		int listSize = parameters.size();
		LayoutInflater inflater = this.getLayoutInflater();
		for(int i=0; i< listSize; i++){
			goodsParameter = (GoodsCategoryParameter)parameters.get(i);
			View convertView = inflater.inflate(R.layout.shop_goods_param_item, null);
			TextView paramNameTextView = (TextView)convertView.findViewById(R.id.paramNameTextView);//参数名称
			paramNameTextView.setText(goodsParameter.getParamName());
			
			//参数值
			TextView paramValueTextView = (TextView)convertView.findViewById(R.id.paramValueTextView);//参数值
			StringBuffer sb = new StringBuffer();
			int valueSize = goodsParameter.getParameValue().length;
			for(int j=0; j< valueSize; j++){
				sb.append(goodsParameter.getParameValue()[j]);
				if(j <valueSize -1){
					sb.append(",");
				}
			}
			paramValueTextView.setText(sb.toString());
			LinearLayout bootomLineView = (LinearLayout)convertView.findViewById(R.id.bootomLineView);//底线
			// The last row hides its bottom divider.
			if(i == listSize -1){
				bootomLineView.setVisibility(View.GONE);
			}
			view.addView(convertView);
		}
	}
	
	/**
	 * 选择订购参数视图
	 */
	private void showOrderSelectParam(){
		GoodsCategoryParameter goodsParameter =new GoodsCategoryParameter();
		int listSize = this.goodsInfo.getParameters().size();
		LayoutInflater inflater = this.getLayoutInflater();
		// Scrolls the panel back to the top and removes the previous rows before rebuilding.
		this.orderSelectView.scrollTo(0, 0);
		this.orderSelectListView.removeAllViews();
		String selectedParamValue = "";
		// Reset and then recounted below, one per order-selectable parameter, so the sure-button
		// check matches what is on screen.
		this.selectParamSize =0;//初始化
		for(int i=0; i< listSize; i++){
			goodsParameter = this.goodsInfo.getParameters().get(i);
			if(goodsParameter.isOrderSelect()){//可订购参数
				this.selectParamSize = this.selectParamSize +1;
				View convertView = inflater.inflate(R.layout.shop_goods_param_select, null);
				TextView paramNameTextView = (TextView)convertView.findViewById(R.id.paramNameTextView);//参数名称
				paramNameTextView.setText(goodsParameter.getParamName()+":");
				
				//参数值(网格)
				GridView paramValueGridView = (GridView)convertView.findViewById(R.id.paramGridView);
				// Height is 100 pixels per row of three, using integer division before Math.round:
				// 4 values give 4/3 = 1 plus 1, so 2 rows and 200 pixels, and 2 values give 0 plus
				// 1, so 100.
				int paramGridViewHeight = (Math.round(goodsParameter.getParameValue().length / 3) + 1)*100;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,paramGridViewHeight);
				param.setMargins(0,10,0,0);//顶部留出间距
				paramValueGridView.setLayoutParams(param);
				
				// A previous pick for this parameter is passed to the adapter so the matching
				// button starts highlighted.
				if(this.selectedGoodsParam.containsKey(goodsParameter.getParamName())){//处理状态
					selectedParamValue = this.selectedGoodsParam.get(goodsParameter.getParamName());
				}
				
				GoodsParamSelectGridViewAdapter paramSelectGridViewAdapter = new GoodsParamSelectGridViewAdapter(this,goodsParameter.getParameValue(),selectedParamValue,goodsParameter.getParamName());
				paramValueGridView.setAdapter(paramSelectGridViewAdapter);
				this.orderSelectListView.addView(convertView);
			}
		}
		
		// The quantity row is always appended after the parameter grids, even when no parameter is
		// selectable.
		View convertView = inflater.inflate(R.layout.shop_goods_param_buy_num, null);//购买数量
		final TextView buyNumTextView = (TextView)convertView.findViewById(R.id.buyNumTextView);
		Button addBuyNumButton = (Button)convertView.findViewById(R.id.addBuyNumButton);
		addBuyNumButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The current count is parsed from the text view, so the view and not buyNum is
				// the source for each step.
				int temp = Integer.parseInt(buyNumTextView.getText().toString());
				// The upper bound is 99: at 99 only a message is sent, otherwise the count rises
				// by one and buyNum follows.
				if(temp == 99){
					Message message = new Message();
					message.obj = "购买数量请不要超过99";
					messageHandler.sendMessage(message);
				}else{
					temp += 1;
					buyNumTextView.setText(String.valueOf(temp));
					buyNum = temp;
				}
			}
			
		});
		Button subtrBuyNumButton = (Button)convertView.findViewById(R.id.subtrBuyNumButton);
		subtrBuyNumButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(buyNumTextView.getText().toString());
				// The lower bound is 1: at 1 only a message is sent, otherwise the count drops by
				// one and buyNum follows.
				if(temp == 1){
					Message message = new Message();
					message.obj = "购买数量至少为1";
					messageHandler.sendMessage(message);
				}else{
					temp -= 1;
					buyNumTextView.setText(String.valueOf(temp));
					buyNum = temp;
				}
			}
			
		});
		this.orderSelectListView.addView(convertView);
	}
	
	/**
	 * 加载商品图片(优先本地缓存)
	 * @param smallImgID
	 * @param goodsLogoImageView
	 * @param picLoadingTextView
	 */
	public void loadGoodsLogoImage(final String smallImgID,final ImageView goodsLogoImageView,final TextView picLoadingTextView){
		final String imgUrl = "http://api.shop-client.example/image/show?id="+smallImgID;
		// The cache file name is the image id plus .jpg in the goods picture store; its existence
		// decides between decoding locally and downloading.
		final String localImgPath = SystemConfig.GOODS_PIC_STORE_PATH+smallImgID+".jpg";
		File newFile = new File(localImgPath);//获取本地图片
		if(newFile.exists()){
			GlobalHelper.outLog("商品LOGO图片存在,PATH:"+localImgPath, 0,GlobalHelper.class.getName());
			// Even the local decode runs off the main thread; the result reaches the UI only
			// through showGoodsImageHandler.
			Thread thread = new Thread(){
				@Override
				public void run(){
					Drawable drawable = Drawable.createFromPath(localImgPath);
					RemoteImageLoad remoteImageLoad= new RemoteImageLoad();
					remoteImageLoad.setImageView(goodsLogoImageView);
					remoteImageLoad.setDrawable(drawable);
					remoteImageLoad.setLoadingTextView(picLoadingTextView);
					Message message  = new Message();
					message.obj = remoteImageLoad;
					showGoodsImageHandler.sendMessage(message);
				}
			};
			thread.start();
		}else{
			GlobalHelper.outLog("从远程获取商品LOGO图片,URL:"+imgUrl, 0,GlobalHelper.class.getName());
			Thread thread = new Thread(){
				@Override
				public void run() {
					try {  
						// Downloads and decodes the image and closes the stream in finally, then
						// saves a bitmap copy so the next request finds it locally.
						InputStream inputStream = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, smallImgID+".jpg");
						} finally {
							inputStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.GOODS_PIC_STORE_PATH, smallImgID+".jpg");
						RemoteImageLoad remoteImageLoad= new RemoteImageLoad();
						remoteImageLoad.setImageView(goodsLogoImageView);
						remoteImageLoad.setDrawable(drawable);
						remoteImageLoad.setLoadingTextView(picLoadingTextView);
						Message message  = new Message();
						message.obj = remoteImageLoad;
						showGoodsImageHandler.sendMessage(message);
					} catch (Exception e) {  
						// On any failure nothing is posted, so the picture stays hidden with its
						// loading text still showing.
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * 显示商品图片
	 * @param goodsPics
	 * @param viewPager
	 * @param pageNoView
	 */
	private void showGoodsPic(ArrayList<GoodsPic> goodsPics,ChildViewPager viewPager,LinearLayout pageNoView){
		// Fields are assigned before buildPageView, which reads goodsPicList and
		// goodsPicPageNoView.
		this.goodsPicPageNoView = pageNoView;
		this.goodsPicList = goodsPics;
		//重新加载时清除旧的图片视图
		this.goodsPicViewList.clear();
		// Reset to -1 so the new adapter's first setPrimaryItem, for position 0, counts as a
		// change and loads the first picture.
		this.curPicPos = -1;
		this.buildPageView();
		LayoutInflater inflater = this.getLayoutInflater();
		for(int i = 0; i< goodsPics.size();i++){
			View picSubView = inflater.inflate(R.layout.subview_image_view_2, null);
			// Each picture page gets its list index as its view id.
			picSubView.setId(i);
			this.goodsPicViewList.add(picSubView);
		}
		viewPager.setAdapter(new GoodsPicPagerAdapter());
		viewPager.setCurrentItem(0);
	}
	
	private void buildPageView(){
		LayoutInflater inflater = this.getLayoutInflater();
		this.goodsPicPageNoView.removeAllViews();
		// Dots are built only for more than one picture; with one or none the dot row is hidden.
		if(this.goodsPicList !=null && this.goodsPicList.size() > 1){
			for(int i=0;i<this.goodsPicList.size();i++){
				View pageCodeView = inflater.inflate(R.layout.subview_point, null);
				// Every dot is identical, so inserting at index 0 does not affect which dot is
				// marked.
				this.goodsPicPageNoView.addView(pageCodeView, 0);
			}
			// Marks the dots through the handler once the message is processed on the main thread.
			this.tagPointHandler.sendEmptyMessage(0);
		}else{
			this.goodsPicPageNoView.setVisibility(View.GONE);
		}
	}
	
	private void loadGoodsPic(){
		View view = this.goodsPicViewList.get(this.curPicPos);
		ImageView imageView =(ImageView)view.findViewById(R.id.subImageView);
		TextView loadingTextView = (TextView)view.findViewById(R.id.picLoadingTextView);
		// The image view becomes visible only after a successful load, so each picture is fetched
		// once; a failed one is fetched again the next time its page is selected.
		if(!imageView.isShown()){
			loadingTextView.setVisibility(View.VISIBLE);
			GoodsPic goodsPic = new GoodsPic();
			goodsPic =this.goodsPicList.get(this.curPicPos);
			// The large image id goes to the full-screen viewer on tap, while the inline view
			// loads the mid-sized image below.
			final String bigImgUrl = "http://api.shop-client.example/image/show?id="+goodsPic.getBig();
			imageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("photo_url", bigImgUrl);
					intent.putExtras(bundle);
			        intent.setClass(ShopGoodsDetailActivity.this, ViewArticleImageActivity.class);
				    startActivity(intent);
				}
				
			});
			this.loadGoodsLogoImage(goodsPic.getMid(),imageView,loadingTextView);
		}
	}
	
	/**
	 * 显示评价列表
	 * @param goodsComments
	 * @param dataView
	 */
	private void showGoodsCommentList(ArrayList<GoodsComment> goodsComments,LinearLayout dataView){
		// Rebuilds the list from scratch so a retry does not duplicate entries.
		if(dataView.getChildCount() > 0){ //清空子View
			dataView.removeAllViews();
		}
		GoodsComment goodsComment =new GoodsComment();
		int listSize = goodsComments.size();
		LayoutInflater inflater = this.getLayoutInflater();
		for(int i=0; i< listSize; i++){
			goodsComment = goodsComments.get(i);
			View convertView = inflater.inflate(R.layout.shop_goods_comment_list_item, null);
			
			//用户头像
			ImageView commentUserHeaderImageView = (ImageView)convertView.findViewById(R.id.commentUserHeaderImageView);
			// The avatar is requested only for comments that have a user id; comments without one
			// keep the layout's default image and are labelled anonymous.
			if(!TextUtils.isEmpty(goodsComment.getUserID())){
				renderUserHeaderImage(goodsComment.getUserID(),commentUserHeaderImageView);
			}
			//用户名称
			TextView commentUserNameTextView=(TextView)convertView.findViewById(R.id.commentUserNameTextView);
			if(TextUtils.isEmpty(goodsComment.getUserID())){
				commentUserNameTextView.setText("匿名");
			}else{
				commentUserNameTextView.setText(goodsComment.getUserName());
			}
			//星级
			LinearLayout scoreStarView = (LinearLayout)convertView.findViewById(R.id.scoreStarView);
			// One full-star image per score point, so a score of 4 adds four stars.
			for(int s=0; s<goodsComment.getScore(); s++){
				ImageView starImageView = new ImageView(this);
				starImageView.setImageDrawable(getResources().getDrawable(R.drawable.star_full));
				scoreStarView.addView(starImageView);
			}
			//评论内容
			TextView commentContentTextView=(TextView)convertView.findViewById(R.id.commentContentTextView);
			// Empty comment text hides the content view instead of showing a blank line.
			if(!TextUtils.isEmpty(goodsComment.getDesc())){
				commentContentTextView.setText(goodsComment.getDesc());
			}else{
				commentContentTextView.setVisibility(View.GONE);
			}
			//日期
			TextView commentDateTextView = (TextView)convertView.findViewById(R.id.commentDateTextView);
			commentDateTextView.setText(goodsComment.getCommentDate());
			dataView.addView(convertView);
		} 
	}
	
	/**
	 * 加载用户头像图标
	 * @param userid
	 * @param imageView
	 */
	private void renderUserHeaderImage(String userid,ImageView imageView){
		// Avatars are cached as the user id plus .jpg in the user head picture store; the remote
		// request passes the same id.
		final ImageView mageView = imageView;
		final String localImgFileName = userid+".jpg";
		final String localImgPath = SystemConfig.USER_HEAD_PIC_STORE_PATH;
		final String localImgFile = localImgPath+localImgFileName;
		File newFile = new File(SystemConfig.USER_HEAD_PIC_STORE_PATH+localImgFileName);//获取本地图片
		final String remoteImgUrl = "http://api.shop-client.example/user/face?uid="+userid;
		if(newFile.exists()){
			GlobalHelper.outLog("用户头像图片存在,PATH:"+localImgFile, 0,ActiveDetailForCommentListActivity.class.getName());
			// The cached file is decoded off the main thread and applied through
			// showUserHeadImageHandler.
			Thread thread = new Thread(){
				@Override
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgFile);
					Message message  = new Message();
					RemoteImageLoad userHeaderImage= new RemoteImageLoad();
					userHeaderImage.setImageView(mageView);
					userHeaderImage.setDrawable(drawable);
					message.obj = userHeaderImage;
					showUserHeadImageHandler.sendMessage(message);
				}
			};
			thread.start();
		}else{
			GlobalHelper.outLog("从远程获取用户头像图片,URL:"+remoteImgUrl, 0,ActiveDetailForCommentListActivity.class.getSimpleName());
			Thread thread = new Thread(){
				@Override
				public void run() {
					try {  
						// Downloads and decodes, closes the stream in finally, and saves a copy to
						// the cache before posting; any exception is printed and no image is
						// applied.
						InputStream inputStream = new URL(remoteImgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, localImgFileName);
						} finally {
							inputStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap, localImgPath,localImgFileName);
						Message message  = new Message();
						UserHeaderImage userHeaderImage = new UserHeaderImage();
						userHeaderImage.setImageView(mageView);
						userHeaderImage.setDrawable(drawable);
						message.obj = userHeaderImage;
						showUserHeadImageHandler.sendMessage(message);
					} catch (Exception e) {  
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}
	
	//上一张图片
	private void goPreviPic(ChildViewPager viewPager){
		// Moves back only when an earlier picture exists; at the first picture nothing happens.
		if(this.curPicPos > 0){
			viewPager.setCurrentItem(this.curPicPos - 1);
		}
	}
	
	//下一张图片,最后一张时回到第一张
	private void goNextPic(ChildViewPager viewPager){
		// Moves forward while a later picture exists and otherwise wraps to 0: with 3 pictures,
		// position 2 goes to 0, and so does -1.
		if(this.curPicPos > -1 && this.curPicPos < this.goodsPicList.size() - 1){
			viewPager.setCurrentItem(this.curPicPos + 1);
		}else{
			viewPager.setCurrentItem(0);
		}
	}
	
	 /** 
     * 定义一个ViewPager适配器 
     */  
	class GoodsPicPagerAdapter extends PagerAdapter {  
        //获得size  	 
        public int getCount() {  
            return goodsPicViewList.size();  
        }     
        //销毁Item 
        public void destroyItem(ViewGroup container, int position, Object object) {  
        	container.removeView(goodsPicViewList.get(position));  
        }  
        
        //实例化Item  
        public Object instantiateItem(ViewGroup container, int position) {  
            container.addView(goodsPicViewList.get(position));  
            return goodsPicViewList.get(position);  
        }  
        
        //是否是动态的子视图
        public int getItemPosition(Object object) {  
        	return POSITION_NONE;  
        }  
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0 == arg1;  
        }    
        @Override
        public CharSequence getPageTitle(int position) {   
            return "";  
        }  

        @Override  
        public void setPrimaryItem(View container, int position, Object object) {
        	// On a real page change it updates curPicPos, re-marks the dots and starts that
        	// picture's load.
        	if(curPicPos != position)
        	{
        		curPicPos = position;
        		tagPointHandler.sendEmptyMessage(0);
        		loadGoodsPic();
        	}
        	
        }
	}
     
    /**
     * Builds one button per value of a single parameter and records the tapped value in
     * selectedGoodsParam under that parameter's name.
     */
    class GoodsParamSelectGridViewAdapter extends BaseAdapter{
    	private String[] params;
    	private Context mContext;
    	private String paramName;
    	private String selectedParamValue;
    	public GoodsParamSelectGridViewAdapter(Context context,String[] params,String selectedParamValue,String paramName){
    		this.mContext = context;
    		this.params = params;
    		this.paramName = paramName;
    		this.selectedParamValue = selectedParamValue;
    	}
		@Override
		public int getCount() {
			return params.length;
		}
		@Override
		public Object getItem(int position) {
			// Returns null for positions past the end instead of throwing.
			return position < params.length ? params[position] : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Views are built and wired only when no convertView is supplied; a supplied view is
			// returned unchanged.
			if(convertView ==null){
				final String paramValue = this.params[position];
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_goods_param_select_item, null);
				final Button button = (Button)convertView.findViewById(R.id.goodsParamSelectButton);
				button.setText(paramValue);
				// Highlights the button whose value equals the previous pick; an empty previous
				// pick highlights nothing.
				if(!this.selectedParamValue.equals("") && this.selectedParamValue.equals(paramValue)){//置默认选定值
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.strong_red_border));
				}
				button.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// The tap records the choice, highlights this button, then walks the
						// grid's children by index and greys every button whose text differs from
						// the chosen value.
						selectedGoodsParam.put(paramName, paramValue);
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.strong_red_border));
						for(int i=0; i<params.length;i++){
							Button button = (Button)parent.getChildAt(i).findViewById(R.id.goodsParamSelectButton);
							if(!button.getText().equals(paramValue)){
								button.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_border));
							}
						}
					}
					
				});
			}
			return convertView;
		}
    	
    }
    
    private void loadLocalShopCart(){
    	// The stored JSON maps each goods number to an object that maps each parameter MD5 to one
    	// cart entry's fields.
    	String localShopCartJson = SystemConfig.getShopCart(this);
    	if(!TextUtils.isEmpty(localShopCartJson)){
    		try {
				JSONObject jsonObject = new JSONObject(localShopCartJson);
				Iterator<String> iterator =  jsonObject.keys();
				while(iterator.hasNext()){//遍历品类产品
					String goodsNoKey = iterator.next();
					JSONObject goodsMapJsonObj = jsonObject.getJSONObject(goodsNoKey);
					Iterator<String> iterator2 =  goodsMapJsonObj.keys();
					HashMap<String,ShopCart> subShopCartMap = new HashMap<String,ShopCart>();
					while(iterator2.hasNext()){//遍历指定品类中相同商品
						String paramMD5Key = iterator2.next();
					    JSONObject shopCartJsonObj = goodsMapJsonObj.getJSONObject(paramMD5Key);
					    ShopCart shopCart = new ShopCart();
					    // Every field is read by name with a required getter, so a missing field
					    // throws JSONException.
					    shopCart.setGoodsId(shopCartJsonObj.getString("goodsId"));
					    shopCart.setGoodsName(shopCartJsonObj.getString("goodsName"));
					    shopCart.setGoodsNo(shopCartJsonObj.getString("goodsNo"));
					    shopCart.setBestLowPay(shopCartJsonObj.getDouble("bestLowPay"));
					    shopCart.setCouponAble(shopCartJsonObj.getBoolean("couponAble"));
					    shopCart.setPicId(shopCartJsonObj.getString("picId"));
					    shopCart.setExPrice(shopCartJsonObj.getDouble("exPrice"));
					    shopCart.setParamMd5(shopCartJsonObj.getString("paramMd5"));
					    shopCart.setPrice(shopCartJsonObj.getDouble("price"));
					    shopCart.setSelectParameter(shopCartJsonObj.getString("selectParameter"));
					    shopCart.setTotal(shopCartJsonObj.getInt("total"));
					    shopCart.setUserId(shopCartJsonObj.getString("userId"));
					    shopCart.setSendType(shopCartJsonObj.getInt("sendType"));
					    subShopCartMap.put(paramMD5Key, shopCart);
					}
					this.localShopCartMap.put(goodsNoKey, subShopCartMap);
				}
			} catch (JSONException e) {
				// A parse error ends loading; the goods entries already put into localShopCartMap
				// stay there.
				e.printStackTrace();
			}	
    	}
    }
    
    //添加记录到购物车
    private void addShopCart(){
    	ShopCart newShopCart = this.buildNewShopCart();
    	// A new goods number starts an inner map holding just this entry.
    	if(!this.localShopCartMap.containsKey(this.goodsInfo.getGoodsNo())){
    		HashMap<String,ShopCart> shopCartMap = new HashMap<String, ShopCart>();
    		shopCartMap.put(newShopCart.getParamMd5(), newShopCart);
    		this.localShopCartMap.put(this.goodsInfo.getGoodsNo(), shopCartMap);
    	}else{
        	HashMap<String,ShopCart> oldShopCartMap = this.localShopCartMap.get(this.goodsInfo.getGoodsNo());
    		// Within the same goods number, an equal parameter MD5 replaces the stored entry with
    		// the new one, whose total becomes the old total plus one: a stored 2 becomes 3. A
    		// different MD5 adds a separate entry.
    		if(oldShopCartMap.containsKey(newShopCart.getParamMd5())){//判断此品类中的商品是否存在,并且商品设置的参数是否相同，若相同，累加，不同,则新增加进购物车
    			ShopCart oldShopCart = this.localShopCartMap.get(this.goodsInfo.getGoodsNo()).get(newShopCart.getParamMd5());
    			newShopCart.setTotal(oldShopCart.getTotal() + 1);
    			this.localShopCartMap.get(this.goodsInfo.getGoodsNo()).put(newShopCart.getParamMd5(), newShopCart);
    		}else{
    			this.localShopCartMap.get(this.goodsInfo.getGoodsNo()).put(newShopCart.getParamMd5(), newShopCart);
    		}
    	}
    	// The whole merged map is serialised and saved, replacing the stored cart.
    	String json = JsonUtil.toJson(this.localShopCartMap);
    	SystemConfig.setShopCart(ShopGoodsDetailActivity.this, json);
    	// Lets an open cart screen refresh; the null check covers the case where it has not
    	// registered its handler.
    	if(ShopCartActivity.refreshShopCartHandler !=null){
    		ShopCartActivity.refreshShopCartHandler.sendEmptyMessage(0);
    	}
    }
    
    /**
     * 创建新的ShopCart实例对象
     * @return
     */
    private ShopCart buildNewShopCart(){
    	ShopCart newShopCart = new ShopCart();
    	newShopCart.setGoodsId(this.goodsInfo.getId());
    	newShopCart.setGoodsName(this.goodsInfo.getGoodsName());
    	newShopCart.setGoodsNo(this.goodsInfo.getGoodsNo());
    	newShopCart.setPrice(this.goodsInfo.getPrice());
    	newShopCart.setBestLowPay(this.goodsInfo.getDeposit());
    	newShopCart.setExPrice(this.goodsInfo.getExpressFee());
    	newShopCart.setSendType(this.goodsInfo.getDefaultSendType());
    	newShopCart.setCouponAble(this.goodsInfo.isCouponAble());
    	// The cart picture is the small id of the first picture, so this call needs at least one
    	// picture.
    	newShopCart.setPicId(this.goodsInfo.getPics().get(0).getSmall());
    	// Uses the logged-in member's id, or an empty string when no member is loaded.
    	newShopCart.setUserId(BusinessInfo.memberInfo !=null ? BusinessInfo.memberInfo.getId() : "");//判断是否登录
    	newShopCart.setTotal(this.buyNum);
    	StringBuffer sb = new StringBuffer("");
    	// Selections are joined as name:value pairs separated by semicolons, for example
    	// colour:red;size:L, in the map's iteration order. The MD5 of those bytes becomes the key
    	// that tells variants apart.
    	if(this.selectedGoodsParam.size() > 0){//采用MD5组合dataKey值
    		java.util.Iterator<String> keyIterator = this.selectedGoodsParam.keySet().iterator();
    		while(keyIterator.hasNext()){
    			String key =keyIterator.next();
    			sb.append(key).append(":").append(this.selectedGoodsParam.get(key));
    			if(keyIterator.hasNext()){
    				sb.append(";");
    			}
    		}
    		newShopCart.setSelectParameter(sb.toString());
    	}else{
    		// With no selections the parameter string stays empty, so every such cart entry for
    		// this goods gets the same key.
    		newShopCart.setSelectParameter(sb.toString());
    	}
    	newShopCart.setParamMd5(MD5Util.getMD5(sb.toString().getBytes()));
    	return newShopCart;
    }
    
    private void showMessageDialog(){
    	// The confirmation dialog's views are looked up after show().
    	final Dialog dialog = new PublicDialog(this,R.style.PubDialogStyle);
        dialog.show();
    	ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
    	TextView msgTextView = (TextView)dialog.findViewById(R.id.msgTextView);
    	msgTextView.setText("商品已加入购物车,现在就到购物车去结算吗?");
    	closeButton.setOnClickListener(new OnClickListener(){
 
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 			}
     	});
        Button sureButton = (Button)dialog.findViewById(R.id.sureButton);
        // Confirming closes the dialog, asks the shop home screen to switch to its cart through
        // its static handler if one is registered, and finishes this activity.
        sureButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(ShopHomeActivity.switchShopCartHandler !=null){
					ShopHomeActivity.switchShopCartHandler.sendEmptyMessage(0);
				}
                ShopGoodsDetailActivity.this.finish();
            }
        });
        Button cancelButton = (Button)dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                dialog.dismiss();
			}
        	
        });
        // The cancel button is made visible explicitly and only closes the dialog.
        cancelButton.setVisibility(View.VISIBLE);
    }
	
    /**
     * Static so other screens can ask this activity to reload its cart. It holds the handler of
     * the most recently set-up instance and is nulled in onDestroy only by that instance.
     */
    public static Handler reloadLocalShopCartHandler;
    private Handler ownReloadLocalShopCartHandler;
}
