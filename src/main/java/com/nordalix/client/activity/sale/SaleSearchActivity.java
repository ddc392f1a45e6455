/*
 * Searches car-sale promotions and shows each result as an expandable row. onCreate reads the
 * filter values from the launching intent's extras and wires the views and click listeners. It
 * then builds three Handlers bound to the main thread and starts a search at once only when a
 * series id was supplied. doSearch runs GlobalHelper.getSalesInfoList on a worker thread and posts
 * the list to showDataHandler, which rebuilds the rows through renderSalesListView.
 * renderBrandLogoImage loads a brand logo from a disk cache or the network on a worker thread and
 * hands it to showBrandLogoHandler for display.
 */
package com.nordalix.client.activity.sale;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoParamActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.BundleArticle;
import com.nordalix.client.model.SalesInfo;
import com.nordalix.client.model.SalesInfoList;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 搜索促销活动
 *
 */
public class SaleSearchActivity extends BaseActivity {

	EditText keyEditTextView;
	ImageView clearImageView;
	Button searchSubBut;
	
	/**
	 * The no-data, loading and reload panels; showDataHandler and doSearch switch their visibility
	 * to show where a search stands.
	 */
	LinearLayout noDataStateView;
	LinearLayout dataLoadingStateView;
	LinearLayout reloadView;
	
	ScrollView salesInfoListView;
	LinearLayout salesInfoListItemView;
	
	/**
	 * Launch extras from the starting intent; null when the activity was started without extras,
	 * in which case every filter keeps its empty default.
	 */
	Bundle bundle;
	ImageView sortIco;
	
	/**
	 * Each Handler is created in handler() on the main thread, so its handleMessage runs there and
	 * may touch views that worker threads must not.
	 */
	Handler showDataHandler;
	
	Handler showBrandLogoHandler;
	Handler showSaleMoreHandler;
	
	LoadingMsgDialog progressDialog;
	
	/**
	 * 促销活动列表
	 */
	SalesInfoList salesInfoList = new SalesInfoList();
	
	/**
	 * 搜索关键词
	 */
	String searchKeyword = "";
	
	/**
	 * 车系ID
	 */
	String seriesID ="";
	
	/**
	 * 城市拼音
	 */
	String cityPinyin ="";
	/**
	 *经销商ID
	 */
	String dealerID = "";
	/**
	 * 活动ID
	 */
	String saleID = "";
	
	/**
	 * The calls below run in a fixed order: views are looked up before listeners attach to them,
	 * and the Handlers must exist before doSearch's thread posts to showDataHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sale_search);
		//控制软键盘不自动弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		init();
		
		event();
		
		handler();
		
		// Only a non-empty auto_series_id extra triggers an automatic search; otherwise the screen
		// waits for the search button.
		if(!seriesID.equals("")){
			doSearch();
		}
		
	}

	/**
	 * 初始化界面
	 */
	public void init(){
		searchSubBut = (Button)findViewById(R.id.searchBut);
		clearImageView = (ImageView)findViewById(R.id.clearImageView); 
		keyEditTextView = (EditText)findViewById(R.id.keyword);
		salesInfoListView = (ScrollView)findViewById(R.id.salesInfoListView);
		salesInfoListItemView = (LinearLayout)findViewById(R.id.salesInfoListItemView);
		noDataStateView = (LinearLayout)findViewById(R.id.noDataStateView);
		dataLoadingStateView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		reloadView = (LinearLayout)findViewById(R.id.reloadView);
		
		bundle = this.getIntent().getExtras();
		if(bundle!=null && !bundle.isEmpty()){
			// Each filter falls back to an empty string when its key is absent, so later
			// equals("") checks and the search request get a string rather than a missing key.
			searchKeyword = bundle.containsKey("keyword")?bundle.getString("keyword"):"";
			cityPinyin = bundle.containsKey("city_pin_yin")?bundle.getString("city_pin_yin"):"";
			dealerID = bundle.containsKey("did")?bundle.getString("did"):"";
			saleID = bundle.containsKey("sale_id")?bundle.getString("sale_id"):"";
			seriesID = bundle.containsKey("auto_series_id")?bundle.getString("auto_series_id"):"";
			keyEditTextView.setText(searchKeyword);
		}
		
	}
	
	
	/**
	 * 初始化handler
	 */
	public void handler(){
		showDataHandler = new Handler(){
			
			@Override
			 public void handleMessage(Message msg) {
				// The field is replaced before rendering because renderSalesListView reads
				// salesInfoList rather than taking the list as a parameter.
				salesInfoList = (SalesInfoList)msg.obj;
				
				// A null or empty result shows the no-data panel and hides the list; old rows are
				// cleared only when there are new rows to draw.
				if(salesInfoList!=null && salesInfoList.getSalesInfos().size()>0){
					salesInfoListItemView.removeAllViews();
					renderSalesListView();
					noDataStateView.setVisibility(View.GONE);
					salesInfoListView.setVisibility(View.VISIBLE);
				}else{
					noDataStateView.setVisibility(View.VISIBLE);
					salesInfoListView.setVisibility(View.GONE);
				}
				
				// The loading panel is hidden in both branches, so a failed or empty search does
				// not leave the spinner showing.
				dataLoadingStateView.setVisibility(View.GONE);
			}		   			
		};
		
		showBrandLogoHandler = new Handler(){
			
			@Override
			 public void handleMessage(Message msg) {
				// Both the target ImageView and the drawable travel in one holder object, so the
				// view is set and revealed here on the main thread.
				SalesForBrandLogoImage salesForBrandLogoImage = (SalesForBrandLogoImage)msg.obj;
				
				salesForBrandLogoImage.getImageView().setImageDrawable(salesForBrandLogoImage.getDrawable());
				salesForBrandLogoImage.getImageView().setVisibility(View.VISIBLE);
			}
			   			
		};
		
		showSaleMoreHandler = new Handler(){
			
			@Override
			 public void handleMessage(Message msg) {
				// Opens the article page for the article id carried by the message, with the
				// current city's pinyin as the channel.
				BundleArticle bundleArticle = (BundleArticle)msg.obj;
				
				Intent intent = new Intent();
				Bundle bundle =new Bundle();
				
				//设置数据
				bundle.putString("article_id", bundleArticle.getArticleID());
				bundle.putString("channel", currentCityPinYin());
				
				intent.setClass(SaleSearchActivity.this, NewsDetailActivity.class);
				//绑定Bundle
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
			   			
		};
		
	}
	
	
	/**
	 * 执行车系销售-网络获取
	 */
	public void doSearch(){
		// The loading panel is shown before the worker starts and is hidden only by
		// showDataHandler once a result arrives.
		dataLoadingStateView.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				//保存用户操作行为
				saveUserAction("search", "sale", searchKeyword);
				
				// The list travels in the message and is assigned on the UI thread, so the handler
				// renders the new result.
				SalesInfoList result = GlobalHelper.getSalesInfoList(searchKeyword, cityPinyin,dealerID,saleID,seriesID);
				// The handler reads only obj, so the what value of 0 plays no part in how the
				// result is handled.
				showDataHandler.sendMessage(showDataHandler.obtainMessage(0, result));
			}
			
		}).start();
		
	}
	
	
	/**
	 * 控件动作事件
	 */
	public void event(){
		
		reloadView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Retries with whatever filter values the fields hold now, including a keyword
				// typed since the last search.
				doSearch();
				
			}
			
		});
		
		//删除关键字内容
		clearImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only the text box is cleared; searchKeyword keeps its old value until the search
				// button reads the box again.
				keyEditTextView.setText("");
			}
			
		});
		
		//搜索按钮
		searchSubBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The keyword is stored in the field because doSearch's worker thread reads
				// searchKeyword rather than taking it as an argument.
				searchKeyword = keyEditTextView.getText().toString();
				// Keywords of length 0 or 1 are rejected with an inline error; for example "A"
				// shows the error while "AB" starts a search.
				if(searchKeyword.length()<=1){
					keyEditTextView.setError("请输入搜索关键词!");
				}else{
					doSearch();
				}
				
			}
			
		});
		
	}
	/**
	 * 渲染促销活动列表
	 */
	public void renderSalesListView(){
		// Appends one inflated row per SalesInfo to salesInfoListItemView; the caller clears the
		// container first, so rows are not duplicated across searches.
		LayoutInflater inflater = this.getLayoutInflater();
		
		SalesInfo initSelfSalesInfo = new SalesInfo();
		
		for(int j=0;j<salesInfoList.getSalesInfos().size();j++){
			SalesInfo salesInfo = salesInfoList.getSalesInfos().get(j);
			
			final String partnerID = salesInfo.getDealerID();
			final String partnerName = salesInfo.getDealerFullName();
			final String partnerAddress  = salesInfo.getAddress();
			final String brandID = salesInfo.getBrandID();
			final String brandName = salesInfo.getBrandName();
			// These final locals shadow the seriesID and saleID fields, so each row's listeners
			// capture that row's own values and not the search filters.
			final String seriesID = salesInfo.getSeriesID();
			final String seriesName = salesInfo.getSeriesName();
			// An empty dealer phone falls back to the label_hot_phone string resource, so the
			// dealer page and the call button always get a number string.
			final String phoneNum = salesInfo.getPhone().equals("")?getString(R.string.label_hot_phone):salesInfo.getPhone();
			final String modelID = salesInfo.getModelID();
			final String modelName = salesInfo.getModelName();
			final String saleID = salesInfo.getId();
			//定义产品标题 用于输出显示和发起页面传递变量
			final String saleTitle = salesInfo.getDealerSimpleName()+" "+salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo();
			//定义活动发布时间
			final String saleTime  = salesInfo.getPublishedAt();
			//定义经销商简称
			final String dealerName = salesInfo.getDealerSimpleName();
			//定义经销商唯一标识
			final String partnerCode  = salesInfo.getDealerCode();

			
			View salesItemView = inflater.inflate(R.layout.sale_list_item, null);
			
			final RelativeLayout saleDetailLayout = (RelativeLayout) salesItemView.findViewById(R.id.saleDetailLayout);
			// Every row starts collapsed, and a tap on the row block toggles this detail area.
			saleDetailLayout.setVisibility(View.GONE);
			
			//定义向下箭头视图
			final ImageView downIcoImageView2 = (ImageView)salesItemView.findViewById(R.id.downIcoImageView);
			//定义整个活动块
			LinearLayout salesItem = (LinearLayout) salesItemView.findViewById(R.id.salesItem);
			
			//点击活动块展开或收起详情
			salesItem.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The fade animation is reloaded on every tap and applied to the arrow icon
					// before it changes.
					Animation animation = AnimationUtils.loadAnimation(SaleSearchActivity.this, R.anim.fade);
					downIcoImageView2.setAnimation(animation);
					// Expanding shows the details with the down arrow; collapsing hides them and
					// restores the right arrow.
					if(saleDetailLayout.getVisibility()==View.GONE){
						saleDetailLayout.setVisibility(View.VISIBLE);
						downIcoImageView2.setImageResource(R.drawable.down);
						
					}else{
						saleDetailLayout.setVisibility(View.GONE);
						downIcoImageView2.setImageResource(R.drawable.right);
					}
					
				}
				
			});
			
			
			//如果是全国城市则显示活动发起城市
			if(cityPinyin.equals("all")){
				TextView cityTextView = (TextView) salesItemView.findViewById(R.id.cityTextView);
				
				cityTextView.setText(salesInfo.getCity());
				cityTextView.setVisibility(View.VISIBLE);
				
			}
			
			//标题
			final TextView salesTitleTextView = (TextView) salesItemView.findViewById(R.id.salesTitleTextView);
			salesTitleTextView.setText(salesInfo.getBrandName()+" "+salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo());
			
			//降价元
			if(!salesInfo.getPrice().equals("0")){
				ImageView priceDownImageView = (ImageView)salesItemView.findViewById(R.id.priceDownImageView);
				TextView salePriceTextView = (TextView)salesItemView.findViewById(R.id.salePriceTextView);
				salePriceTextView.setText(salesInfo.getPrice());
				
				priceDownImageView.setVisibility(View.VISIBLE);
				salePriceTextView.setVisibility(View.VISIBLE);
			}
			
			
			//优惠金额
			TextView preferentialPirceTextView = (TextView)salesItemView.findViewById(R.id.preferentialPirceTextView);
			// A non-empty price is shown after the rmb string prefix, for example "3000" becomes
			// that prefix plus "3000"; an empty price shows the ask-at-store text.
			preferentialPirceTextView.setText(!salesInfo.getPrice().equals("")?getString(R.string.rmb)+salesInfo.getPrice():"到店咨询");
			
			//优惠截至日期
			TextView exceLimitDateTextView = (TextView)salesItemView.findViewById(R.id.exceLimitDateTextView);
			TextView execStrTextView = (TextView)salesItemView.findViewById(R.id.execStrTextView);
			// The end date and its label appear together, and both hide when the end date is
			// empty.
			if(!salesInfo.getEndAt().equals("")){
				exceLimitDateTextView.setText(salesInfo.getEndAt());
				exceLimitDateTextView.setVisibility(View.VISIBLE);
				execStrTextView.setVisibility(View.VISIBLE);
				
			}else{
				exceLimitDateTextView.setVisibility(View.GONE);
				execStrTextView.setVisibility(View.GONE);
			}
			
			//经销商或品牌名称
			TextView dealerNameTextView = (TextView)salesItemView.findViewById(R.id.dealerNameTextView);
			dealerNameTextView.setText(salesInfo.getDealerFullName());
			
			//经销商详情按钮(跳转到4S店详情界面)
			LinearLayout dealerInfoButton = (LinearLayout)salesItemView.findViewById(R.id.dealerInfoButton);
			final String dealerPhone = phoneNum;
			dealerInfoButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					//拼装4S店所必须的数据 并发送
					Bundle bundle =new Bundle();
					//设置数据
					bundle.putString("did",partnerID);
					bundle.putString("dname", partnerName);
					bundle.putString("address", partnerAddress);
					// Hyphens are removed from the phone number, so "12-34" is passed as "1234".
					bundle.putString("phone", dealerPhone.replaceAll("-", ""));
					// The brand id is passed as an int, so it is parsed from the string returned
					// by SalesInfo.
					bundle.putInt("auto_brand_id", Integer.parseInt(brandID));
					bundle.putString("from", "sale");
					bundle.putBoolean("show_title", true);
					
					intent.putExtras(bundle);
					
					intent.setClass(SaleSearchActivity.this, FourSActivity.class);
					
					startActivity(intent);
				}
				
			});
			
			//礼包信息
			TextView giftInfoTextView = (TextView)salesItemView.findViewById(R.id.giftInfoTextView);
			giftInfoTextView.setText(!salesInfo.getGift().equals("")?salesInfo.getGift():"无其它优惠信息");
			
			
			//params(参数配置)
			LinearLayout viewModelParamButton = (LinearLayout)salesItemView.findViewById(R.id.viewCarParamButton);
			// A model id of "0" hides the parameter button, since there is no specific model to
			// show parameters for.
			if(!modelID.equals("0")){
				viewModelParamButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						
						//传递车信息 到参数配置
						bundle.putString("auto_brand_name", brandName);
						bundle.putString("auto_series_name", seriesName);
						bundle.putString("auto_model_id", modelID);
						bundle.putString("auto_model_name", modelName);
						
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(SaleSearchActivity.this, AutoParamActivity.class);
						
						startActivity(intent);
					}
					
				});
			}else{
				//隐藏
				viewModelParamButton.setVisibility(View.GONE);
			}
			
			//call(打电话给指定经销商)
			LinearLayout callDealerButton = (LinearLayout)salesItemView.findViewById(R.id.callDealerButton);
			final String callPhone = phoneNum;
			callDealerButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// ACTION_CALL dials directly and needs the call permission; when it is not
					// granted startActivity throws SecurityException, which is caught here to show
					// a message asking the user to allow phone use.
					try {
						String phone = callPhone.replaceAll("-", "");
						Intent myIntentDial = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + phone));
						startActivity(myIntentDial);
						
					} catch (SecurityException e) {
						GlobalHelper.outScreenMessage(SaleSearchActivity.this,"您需要授权并允许应用使用电话功能!",0);
					}
					
				}
				
			});
			
			//按钮事件监听(查看促销活动详情)
			LinearLayout saleInfoDetailButton = (LinearLayout)salesItemView.findViewById(R.id.saleInfoDetailButton);
			saleInfoDetailButton.setOnClickListener(new OnClickListener(){
				
				public void onClick(View v) {
					Intent intent = new Intent();
							
					//拼装文章详情所必须的数据
					Bundle bundle =new Bundle();
							
					//设置数据
					bundle.putString("news_type", "sale_detail");
					bundle.putString("article_id", saleID);//传递活动Id 
					bundle.putString("article_title", saleTitle);
					bundle.putString("publish_time", saleTime);
					bundle.putString("article_src", dealerName);
					
					intent.putExtras(bundle);
							
					intent.setClass(SaleSearchActivity.this, NewsDetailActivity.class);
							
					startActivity(intent);
				}
				
			});
			saleInfoDetailButton.setVisibility(View.VISIBLE);
			
			//按钮事件监听(分享活动)
			LinearLayout saleInfoShareButton = (LinearLayout)salesItemView.findViewById(R.id.saleInfoShareButton);
			saleInfoShareButton.setOnClickListener(new OnClickListener(){
						
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND); 
					String shareTitle = salesTitleTextView.getText().toString();
					// The share link is built from the dealer code and this row's promotion id, so
					// both must be set for the link to name the right promotion.
					String shareUrl = "http://4s.carshop.example/shop/viewnews/type/sale/id/"+partnerCode+"/nid/"+saleID;
					String shareContent = salesTitleTextView.getText()+",详情访问:"+shareUrl;
							
					intent.setType("text/plain");//设置分享类型为文本内容
					
					intent.putExtra(Intent.EXTRA_SUBJECT,  shareTitle); 
					intent.putExtra(Intent.EXTRA_TEXT, shareContent);
							     
					// createChooser lets the user pick the target app, using the row title as the
					// chooser's heading.
					startActivity(Intent.createChooser(intent, shareTitle));
				}
						
			});
			saleInfoShareButton.setVisibility(View.VISIBLE);
			
			//附加到salesInfoListItemView 容器视图里
			salesInfoListItemView.addView(salesItemView);
			
		}	
	}
	
	/**
	 * 渲染品牌LOGO IMG
	 * @param imgUrl
	 */
	public void renderBrandLogoImage(final String imgUrl,final String brandID,final ImageView brandLogoImageView){
		// The cache file name is brandID plus ".jpg" under BRAND_LOGO_STORE_PATH; for example
		// brandID "15" maps to a file named 15.jpg in that directory.
		File newFile = new File(SystemConfig.BRAND_LOGO_STORE_PATH+brandID+".jpg");
		final String localImgPath = SystemConfig.BRAND_LOGO_STORE_PATH+brandID+".jpg";
		
		// A cached file is decoded from disk; otherwise the image is downloaded, and both paths
		// run off the main thread.
		if(newFile.exists()){
			GlobalHelper.outLog("品牌LOGO图片存在,PATH:"+localImgPath, 0, GlobalHelper.class.getName());
			//本地读取
			Thread thread = new Thread(){
						
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgPath);
							
					SalesForBrandLogoImage salesForBrandLogoImage = new SalesForBrandLogoImage();
					salesForBrandLogoImage.setImageView(brandLogoImageView);
					salesForBrandLogoImage.setDrawable(drawable);
							
					Message message = new Message();
					message.obj = salesForBrandLogoImage;//标签图片数据对象
					showBrandLogoHandler.sendMessage(message);
				}
						
			};
			thread.start();
			
		}else{
			GlobalHelper.outLog("从远程获取品牌LOGO图片,URL:"+imgUrl, 0, GlobalHelper.class.getName());
			//远程读取
			Thread thread = new Thread(){
				
				public void run() {
					Drawable drawable;
					try {
						InputStream in = new URL(imgUrl).openStream();
						try {
							drawable = Drawable.createFromStream(in, brandID+".jpg");
						} finally {
							// The stream is closed in finally, so it is released even when
							// decoding throws.
							in.close();
						}
						
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						
						// Saving the bitmap under the same file name means a later call for this
						// brand takes the local-file branch.
						GlobalHelper.saveBitmpFile(bitmap,SystemConfig.BRAND_LOGO_STORE_PATH,brandID+".jpg");	
						
						SalesForBrandLogoImage salesForBrandLogoImage = new SalesForBrandLogoImage();
						salesForBrandLogoImage.setImageView(brandLogoImageView);
						salesForBrandLogoImage.setDrawable(drawable);
						
						Message message = new Message();
						message.obj = salesForBrandLogoImage;//标签图片数据对象
						showBrandLogoHandler.sendMessage(message);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			};
			thread.start();
		}
		
	}
	
		/**
		 * Holds the target ImageView and the loaded drawable, so one Message.obj can carry both
		 * from a worker thread to showBrandLogoHandler.
		 */
		class SalesForBrandLogoImage{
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
