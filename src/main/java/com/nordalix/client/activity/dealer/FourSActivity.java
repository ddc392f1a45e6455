/*
 * Shows one dealer's page: a header with brand logo, short name, address, call and map buttons,
 * above a four-tab pager whose pages each host an embedded activity. onCreate reads the dealer and
 * brand extras, then a background thread loads the dealer record from the BusinessInfo.dealerMap
 * cache or the partner API and signals showPartnerInfoHandler. That handler fills the header,
 * starts the logo load and only then installs the pager adapter. Paging calls setPrimaryItem,
 * which highlights the tab strip and, through showTabView, starts each tab's activity via the
 * LocalActivityManager the first time its page becomes current. Worker threads hand results to
 * Handlers so views are changed on the main thread.
 */
package com.nordalix.client.activity.dealer;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.DealerInfo;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 4S店相关动作活动类 动作包括 预约购车 实际购车 购车报价 最新活动 
 */
public class FourSActivity extends BaseActivity implements BaseInterface {
	
	public static String FROM_SALE = "sale";
	public static String FROM_MYCAR= "mycar";
	
	/**
	 * User-action label passed to saveUserAction; it starts as "click" for opening the page and
	 * becomes "call" once a dial intent has started.
	 */
	String _ACTION = "click";
	String _MODEL = "4S";

	ViewPager foursViewPager;
	LinearLayout tabItemListView;
	ArrayList<String> viewTitles = new ArrayList<String>();
	ArrayList<View> viewList = new ArrayList<View>();
	DealerInfo dealerInfo = new DealerInfo(); // 4S店/商家信息
	/**
	 * Index of the page last made primary; it stays -1 until the pager first reports a page, so
	 * the first setPrimaryItem call always counts as a change.
	 */
	int curPager = -1;
	Bundle bundle;
	String partnerID = "";
	String partnerName = "";
	String partnerAddress = "";
	String partnerPhone = "";
	/**
	 * Brand ID from the "auto_brand_id" extra, 0 when absent; it names the cached logo file and is
	 * appended to the logo request.
	 */
	int partnerBusBrandID = 0;
	ImageView phoneButtonIcoImageView;
	ImageView postionButtonIcoImageView;
	ImageView brandLogoImageView;
	TextView fourSNameTextView;
	TextView fourSAddressTextView;
	/**
	 * 经销商经营品牌名称
	 */
	String brandName;
	
	/**
	 * 提供报价的在售车系车型ID
	 */
	int seriesID;
	
	/**
	 * 提供报价的在售车系车型名称
	 */
	String seriesName;
	
	String from = ""; //来自哪个模块
	
	// Handler区
	Handler showBrandLogoImageHandler;
	Handler showPartnerInfoHandler;
	/**
	 * Hosts the tab activities; each one is started under its class name as ID.
	 */
	LocalActivityManager mLocalActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of calls matters: init binds views and reads extras before event attaches
		// listeners, and handler creates showPartnerInfoHandler before rendDealerInfo's thread can
		// send to it.
		setContentView(R.layout.fours);
		init();
		event();
		handler();
		rendDealerInfo();
		// Titles, tab strip and the four page views are built synchronously here, while the
		// adapter that reads viewList is set only when showPartnerInfoHandler runs, after onCreate
		// returns, because that handler runs on this main thread.
		initTabTitle();
		buildTabItemListView();
		initTabView();
		// Records the page visit with an empty target ID.
		saveUserAction(_ACTION,_MODEL, "");
	}

	@Override
	public void init() {
		mLocalActivityManager = getLocalActivityManager();
		phoneButtonIcoImageView = (ImageView) findViewById(R.id.callDealerButton);
		postionButtonIcoImageView = (ImageView) findViewById(R.id.mapDealerButton);
		brandLogoImageView = (ImageView) findViewById(R.id.brandLogoImageView);
		fourSNameTextView = (TextView) findViewById(R.id.fourSNameTextView);
		fourSAddressTextView = (TextView) findViewById(R.id.fourSAddressTextView);
		// 从前一个窗口接收过来的商家ID
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getString returns null for a missing key, so partnerID becomes null if "did"
			// is absent; with no extras at all it keeps "".
			partnerID = bundle.getString("did");
			partnerBusBrandID = bundle.getInt("auto_brand_id");
			// Optional brand and series values fall back to "" or 0 when their keys are missing;
			// they are forwarded unchanged to every tab in showTabView.
			brandName = bundle.containsKey("auto_brand_name") ? bundle.getString("auto_brand_name")
					: "";
			seriesID = bundle.containsKey("auto_series_id") ? bundle.getInt("auto_series_id")
					: 0;
			seriesName = bundle.containsKey("auto_series_name") ? bundle.getString("auto_series_name")
					: "";
			from = bundle.getString("from");
		}
		tabItemListView = (LinearLayout) this.findViewById(R.id.tabItemListView);
		foursViewPager = (ViewPager) findViewById(R.id.fourSViewPager);
	}

	/**
	 * 
	 * 功能说明: 获取用户所在4S店的基本信息
	 * @返回值： void
	 */
	private void rendDealerInfo() {
		// Loading runs off the main thread because it may make a network request; the result goes
		// into the shared dealerInfo field, and the message is sent even when the load returned
		// null so the handler can react.
		new Thread() {
			public void run() {
				// 从API查询获取商家信息
				dealerInfo = loadDealerInfo(partnerID);
				showPartnerInfoHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * 功能说明: 4S点活动控件事件处理方法
	 * @返回值： void
	 */
	@Override
	public void event() {
		phoneButtonIcoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直拨电话
                try {
                	// Places the call directly using the dealer's phone string, which
                	// loadDealerInfo builds as comma-joined numbers; a SecurityException from a
                	// missing call permission is reported on screen instead of crashing.
                	Intent myIntentDial= new Intent("android.intent.action.CALL", Uri.parse("tel:" + dealerInfo.getPhone()));
    				FourSActivity.this.startActivity(myIntentDial);
    				// Only a call that started is logged, with action "call" and the dealer ID;
    				// _ACTION stays "call" afterwards.
    				_ACTION = "call";
    				saveUserAction(_ACTION,_MODEL, partnerID);
                }catch(SecurityException e){
            		GlobalHelper.outScreenMessage(FourSActivity.this,"您需要授权并允许应用使用电话功能!",0);
            	}
			}
		});

		postionButtonIcoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开地图界面，将地图位置展示出来
				Intent intent = new Intent();
				intent.setClass(FourSActivity.this,DealerMapViewActivity.class);
				Bundle bundle = new Bundle();
				// 传递商家名称、经度、纬度
				bundle.putString("dname", partnerName);
				// Coordinates are stored as strings and parsed here; the button is visible only
				// when showPartnerInfoHandler found both of them non-empty and not "0".
				bundle.putDouble("jin",Double.valueOf(dealerInfo.getJing()));
				bundle.putDouble("wei", Double.valueOf(dealerInfo.getWei()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 共用Handler
	 */
	@Override
	public void handler() {
		// 显示品牌LOGO
		showBrandLogoImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj carries the target view and decoded drawable from a worker thread in
				// renderBrandLogoImage; the view is changed here on the main thread and made
				// visible only once a logo arrives.
				SalesForBrandLogoImage salesForBrandLogoImage = (SalesForBrandLogoImage) msg.obj;
				salesForBrandLogoImage
						.getImageView()
						.setImageDrawable(salesForBrandLogoImage.getDrawable());
				salesForBrandLogoImage.getImageView().setVisibility(View.VISIBLE);
			}
		};
		showPartnerInfoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 展示品牌LOGO图片
				renderBrandLogoImage("http://autoadmin.carsite.example/api/getbrandlogo/id/" + partnerBusBrandID, 
						String.valueOf(partnerBusBrandID),brandLogoImageView);
				if(dealerInfo != null){
					partnerName = dealerInfo.getDealerShortName();
					fourSNameTextView.setText(dealerInfo.getDealerShortName());
					fourSAddressTextView.setText(dealerInfo.getAddress());
					// A coordinate that is empty or exactly "0" hides the map button, so jing "0"
					// with wei "31.2" still hides it; INVISIBLE keeps the button's space in the
					// header.
					if(dealerInfo.getJing().equals("") || dealerInfo.getWei().equals("") 
							|| dealerInfo.getJing().equals("0") || dealerInfo.getWei().equals("0")){
						postionButtonIcoImageView.setVisibility(View.INVISIBLE);
					}else{
						postionButtonIcoImageView.setVisibility(View.VISIBLE);
					}
					// 设置分页适配器
					foursViewPager.setAdapter(new MyPagerAdapter());
				}else{
					// A null record means the lookup failed; the text goes to messageHandler and
					// the page closes.
					Message message = new Message();
					message.obj = "请检查手机是否正常连接互联网!";
					messageHandler.sendMessage(message);
					finish();
				}
			}
		};
	}

	/**
	 * Tab order fixes the page indexes 0 to 3 (reserve, sale, quote, news), which the branches in
	 * showTabView match.
	 */
	private void initTabTitle() {
		viewTitles.add(getString(R.string.fours_nav_reserve));
		viewTitles.add(getString(R.string.fours_nav_sale));
	    viewTitles.add(getString(R.string.fours_nav_auto_quote));
		viewTitles.add(getString(R.string.fours_nav_news));
	}

	/**
	 * Builds four pages from the same layout, one per title; each later receives an embedded
	 * activity in its CustomView container.
	 */
	private void initTabView() {
		LayoutInflater flater = this.getLayoutInflater();
		View languageView = flater.inflate(R.layout.subview_custom_scroll_view, null);
		languageView.setId(1);
		viewList.add(languageView);
		
		View latitudeView = flater.inflate(R.layout.subview_custom_scroll_view, null);
		latitudeView.setId(2);
		viewList.add(latitudeView);
		
		View submitReview = flater.inflate(R.layout.subview_custom_scroll_view, null);
		submitReview.setId(3);
		viewList.add(submitReview);
		
		View submitUsePhoto = flater.inflate(R.layout.subview_custom_scroll_view, null);
		submitUsePhoto.setId(4);
		viewList.add(submitUsePhoto);
	}

	private void buildTabItemListView() {
		Iterator<String> iterator = viewTitles.iterator();
		LayoutInflater layoutInflater = this.getLayoutInflater();
		// Tabs share the screen width equally, so a 1080 px screen with four titles gives 270 px
		// per tab; all tabs share one params object with height dip2px(this, 40).
		int scrW = Math.round(this.getScreenWidth() / viewTitles.size()); //每个标签的宽度
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrW, this.dip2px(this, 40));
		int pageIndex = 0;
		while (iterator.hasNext()) {
			String itemName = iterator.next();
			View view = layoutInflater.inflate(R.layout.tab_item, null);
			LinearLayout itemView = (LinearLayout) view.findViewById(R.id.itemView);
			itemView.setLayoutParams(params);
			// Copied into a final local so each listener jumps to its own page rather than to the
			// loop's last index.
			final int index = pageIndex;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					foursViewPager.setCurrentItem(index);
				}
			});
			TextView tabItemNameTextView = (TextView) view.findViewById(R.id.tabItemNameTextView);
			tabItemNameTextView.setText(itemName);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.itemFlagView);
			// Child order in tabItemListView follows title order, which setCurItemFlag relies on
			// when it reads child i.
			tabItemListView.addView(view);
			pageIndex++;
		}
	}

	/**
	 * Recolours the whole strip: the tab at curItem gets white text on the half-transparent black
	 * background, and every other tab gets black text on the transparent colour. It needs one
	 * child per title, in title order.
	 */
	private void setCurItemFlag(int curItem) {
		for (int i = 0; i < viewTitles.size(); i++) {
			View view = tabItemListView.getChildAt(i);
			LinearLayout tabItemView = (LinearLayout) view.findViewById(R.id.itemView);
			TextView tabItemNameTextView = (TextView)view.findViewById(R.id.tabItemNameTextView);
			if (curItem == i) {
				// 突出显示
				tabItemNameTextView.setTextColor(getResources().getColor(R.color.text_white));
				tabItemView.setBackgroundColor(getResources().getColor(R.color.public_alpha_50_black));
			} else {
				// 灰显
				tabItemNameTextView.setTextColor(getResources().getColor(R.color.text_black));
				tabItemView.setBackgroundColor(getResources().getColor(R.color.public_alpha));
			}
		}
	}

	/**
	 * Serves the four prebuilt views from viewList; pages are added to and removed from the pager
	 * container but never rebuilt, so embedded activities stay inside them while off screen.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1){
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
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when the data set changes
			// and rebuild it.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return viewTitles.get(position);
		}

		/**
		 * 设置当前主View
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// 如果View变换
			if(curPager != position){
				// The pager calls this repeatedly for the same page, so work happens only when the
				// page changes; showTabView reads curPager, so curPager must be set first.
				curPager = position;
				setCurItemFlag(curPager);
				showTabView(); // 展示内嵌控件
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is added back each time, which works because destroyItem
			// removed it from the container.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	/**
	 * Each tab activity gets the same extras: the dealer code from the loaded record plus dealer
	 * ID, name, brand and series values. This reads dealerInfo, which is set before the adapter
	 * exists.
	 */
	private void showTabView(){
		Bundle newBundle = new Bundle();
		newBundle.putString("dcode", dealerInfo.getDealerCode()); //商家编号
		newBundle.putString("did", partnerID);
		newBundle.putString("dname", partnerName);
		newBundle.putInt("auto_brand_id", partnerBusBrandID);
		newBundle.putString("auto_brand_name", brandName);
		newBundle.putInt("auto_series_id", seriesID);
		newBundle.putString("auto_series_name", seriesName);
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
		// CustomView is the container inside the current page; a child count of zero means no
		// activity has been embedded there yet, so each tab starts its activity once and keeps it.
		LinearLayout tabView = (LinearLayout)viewList.get(curPager).findViewById(R.id.CustomView);
		// 预约购车
		if(curPager == 0 && tabView.getChildCount() <= 0){
			 Intent startIntent = new Intent();
		     startIntent.setClass(this, FourSReserveActivity.class);
		     startIntent.putExtras(newBundle);
		     // Starts the activity under its class-name ID and returns its window, whose decor
		     // view is then embedded to fill the page.
		     Window reserverView = mLocalActivityManager.startActivity(FourSReserveActivity.class.getName(),startIntent);
		     reserverView.getDecorView().setId(0);
		     reserverView.getDecorView().setLayoutParams(params);
			 tabView.addView(reserverView.getDecorView());
		}
		// 实际购车
		if(curPager == 1 && tabView.getChildCount() <= 0){
			 Intent startIntent = new Intent(this, FourSSaleActivity.class);
		     startIntent.putExtras(newBundle);
		     Window reserverView = mLocalActivityManager.startActivity(FourSSaleActivity.class.getName(),startIntent);
		     reserverView.getDecorView().setId(1);
		     reserverView.getDecorView().setLayoutParams(params);
			 tabView.addView(reserverView.getDecorView());
		}
		// 报价
		if(curPager == 2 && tabView.getChildCount() <= 0){
			 Intent startIntent = new Intent(this, FourSQuoteActivity.class);
		     startIntent.putExtras(newBundle);
		     Window reserverView = mLocalActivityManager.startActivity(FourSQuoteActivity.class.getName(),startIntent);
		     reserverView.getDecorView().setId(2);
		     reserverView.getDecorView().setLayoutParams(params);
			 tabView.addView(reserverView.getDecorView());
		}
		// 最新活动
		if(curPager == 3 && tabView.getChildCount() <= 0){
			 Intent startIntent = new Intent(this, FourSNewsActivity.class);
		     startIntent.putExtras(newBundle);
		     Window reserverView = mLocalActivityManager.startActivity(FourSNewsActivity.class.getName(),startIntent);
		     reserverView.getDecorView().setId(3);
		     reserverView.getDecorView().setLayoutParams(params);
			 tabView.addView(reserverView.getDecorView());
		}
	}
	
	/**
	 * 
	 * 功能说明: 显示品牌LOGO图片
	 * @参数： @param imgUrl 远程图片URL
	 * @参数： @param brandID 品牌ID，用作本地图片文件名
	 * @参数： @param brandLogoImageView 显示LOGO的控件
	 */
	public void renderBrandLogoImage(final String imgUrl, final String brandID,
			final ImageView brandLogoImageView) {
		final String localImgPath;
		// Logos are cached under BRAND_LOGO_STORE_PATH as the brand ID plus ".jpg", so brand 12
		// maps to 12.jpg there; an existing file is decoded instead of downloaded.
		File newFile = new File(SystemConfig.BRAND_LOGO_STORE_PATH + brandID + ".jpg");
		localImgPath = SystemConfig.BRAND_LOGO_STORE_PATH + brandID + ".jpg";
		if (newFile.exists()) {
			GlobalHelper.outLog("品牌LOGO图片存在,PATH:" + localImgPath, 0,
					GlobalHelper.class.getName());
			Thread thread = new Thread() {
				public void run() {
					// Decoding runs on a worker thread, and the result is posted to
					// showBrandLogoImageHandler, which is the only code here that touches the
					// view.
					Drawable drawable = Drawable.createFromPath(localImgPath);
					SalesForBrandLogoImage salesForBrandLogoImage = new SalesForBrandLogoImage();
					salesForBrandLogoImage.setImageView(brandLogoImageView);
					salesForBrandLogoImage.setDrawable(drawable);
					Message message = new Message();
					message.obj = salesForBrandLogoImage;
					showBrandLogoImageHandler.sendMessage(message);
				}
			};
			thread.start();
		} else { // 从远程加载文件
			GlobalHelper.outLog("从远程获取品牌LOGO图片,URL:" + imgUrl, 0,
					GlobalHelper.class.getName());
			Thread thread = new Thread() {
				public void run() {
					Drawable drawable;
					Bitmap bitmap;
					try {
						// The stream is closed in finally even when decoding throws; the drawable
						// is then saved to the cache file so later loads take the local branch.
						InputStream in = new URL(imgUrl).openStream();
						try {
							drawable = Drawable.createFromStream(in, brandID + ".jpg");
						} finally {
							in.close();
						}
						bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap,
								SystemConfig.BRAND_LOGO_STORE_PATH, brandID
										+ ".jpg");
						SalesForBrandLogoImage salesForBrandLogoImage = new SalesForBrandLogoImage();
						salesForBrandLogoImage.setImageView(brandLogoImageView);
						salesForBrandLogoImage.setDrawable(drawable);
						Message message = new Message();
						message.obj = salesForBrandLogoImage;
						showBrandLogoImageHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * 
	 * 功能说明: 加载商家信息，网络请求失败或被拒绝时返回null
	 */
	private DealerInfo loadDealerInfo(String dealerId) {
		// Returns the cached DealerInfo when dealerMap holds this ID; otherwise it fetches the
		// partner record, fills a new DealerInfo from the first element of the "partner" array and
		// caches it. It returns null for a null response, a request exception, a false "result"
		// flag or any JSON error, such as a missing required key.
		DealerInfo dealerInfo = new DealerInfo();
		String url = "";
		if(BusinessInfo.dealerMap.containsKey(dealerId)){ // 如果本地含有商家信息
			GlobalHelper.outLog("从本地获取商家基本信息:"+dealerId, 0,this.getLocalClassName());
			dealerInfo = BusinessInfo.dealerMap.get(dealerId);
		}else{ // 从远程加载数据到本地
			dealerInfo = new DealerInfo();
			GlobalHelper.outLog("从远程获取商家基本信息:"+dealerId, 0,this.getLocalClassName());
			url = "http://api.carsite.example/partner/show?id=" + dealerId;
			// 获取API返回的JSON数据
			String dealerJson = "";
			try {
				dealerJson = NetUtils.doGET(url, true);
				if(dealerJson == null) return null;
			} catch (Exception e) {
				return null;
			}
			GlobalHelper.outLog("商家JSON数据:"+dealerJson, 0,this.getLocalClassName());
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(dealerJson);
				boolean success = jsonObject.getBoolean("result");
				// 对JSON数据进行组装到DealerInfo,这里没有使用JSON转换类
				if (success) {
					JSONArray partnerArray = jsonObject.getJSONArray("partner");
					// add_date is parsed with the app's date format string; an unparseable date
					// leaves addDate null instead of failing the load.
					SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_str_en));
					JSONObject partnerObject; //商家JSON对象
					partnerObject = partnerArray.getJSONObject(0);
					try {
						dealerInfo.setAddDate(sdf.parse(partnerObject.getString("add_date")));
					} catch (ParseException e) {
						dealerInfo.setAddDate(null);
					}
					JSONObject locationObject = partnerObject.getJSONObject("location");
					dealerInfo.setBusyStatus(partnerObject.getInt("busy_status"));
					dealerInfo.setDealerShortName(partnerObject.getString("short_name"));
					dealerInfo.setCity(locationObject.getString("city"));
					dealerInfo.setCid(locationObject.getString("cid"));
					dealerInfo.setDealerCode(String.valueOf(partnerObject.getInt("code")));
					dealerInfo.setContact(partnerObject.getString("contact"));
					dealerInfo.setCycle(0);
					dealerInfo.setDealerName(partnerObject.getString("name"));
					dealerInfo.setAddress(locationObject.getString("address"));
					dealerInfo.setDesc(partnerObject.getString("description") != null ? partnerObject.getString("description") : "");
					dealerInfo.setDid(partnerObject.getString("_id"));
					dealerInfo.setLevel(partnerObject.getInt("level"));
					// Missing coordinates are tolerated and stored as empty strings, which later
					// hides the map button.
					try{
						dealerInfo.setJing(locationObject.getString("jing"));
						dealerInfo.setWei(locationObject.getString("wei"));
					}catch(Exception e){
						dealerInfo.setJing("");
						dealerInfo.setWei("");
					}
					dealerInfo.setSign(locationObject.getString("sign"));
					//获取电话信息
					JSONArray phoneArray = partnerObject.getJSONArray("phone");
					// join keeps the JSON quoting, so the quotes are stripped: a phone array
					// ["123","456"] becomes 123,456.
					dealerInfo.setPhone(phoneArray.join(",").replaceAll("\"", ""));
					//保存到本地
					BusinessInfo.dealerMap.put(dealerInfo.getDid(), dealerInfo);
				} else return null;
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}
		}
		return dealerInfo;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to onBackPressed, which closes this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
	 * 功能说明: 返回时关闭当前窗口
	 * @返回值： void
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * 
	 * ClassName: SalesForBrandLogoImage
	 * 品牌LOGO设置类
	 */
	class SalesForBrandLogoImage {
		private ImageView imageView;
		private Drawable drawable;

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
}
