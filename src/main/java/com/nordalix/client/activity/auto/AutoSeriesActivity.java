/*
 * Shows the sub-brands and car series of one brand and lets the user pick a series, then open its
 * models, local sales, album or news. onCreate calls init, event, handler and load in that order:
 * init reads the brand from the intent and finds the views, event attaches click listeners,
 * handler builds the two UI-thread Handlers, and load starts the background fetch. Worker threads
 * never touch views themselves; they store a result (the list field, or a RemoteImageLoad in the
 * message) and post to a Handler. Tapping a series row stores seriesID and seriesName, which the
 * navigation listeners read when they are clicked.
 */
package com.nordalix.client.activity.auto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.activity.sale.SaleSearchActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.AutoHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.AutoSeries;
import com.nordalix.client.model.AutoSubBrand;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 *  车系 
 */
public class AutoSeriesActivity extends BaseActivity  implements BaseInterface{
	LinearLayout backBut,reloadView,iThinkView,closeTinkViewButton,viewModelListButton;
	LinearLayout viewAutoSeriesLocalSales,viewAutoSeriesAlbum,viewAutoSeriesNews;
	/**
	 * Replaced as a whole by the load thread; the list handler reads it only after that thread
	 * posts its message.
	 */
	ArrayList<AutoSubBrand> subBrandSeriesList = new ArrayList<AutoSubBrand>();
	LinearLayout subBrandListView;
	RelativeLayout subBrandView;
	TextView title,iThinkTextView;
	/**
	 * brandID and brandName come from the launching intent, while seriesID and seriesName stay
	 * null until a series row is tapped.
	 */
	String brandID,brandName,seriesID,seriesName;
	LinearLayout noDataView;
	LoadingMsgDialog progressDialog;
	
	/**
	 * Both are created in handler(), which must run before load() or any logo thread, because
	 * those threads post to them.
	 */
	Handler  showSubBrandSeriesListHandler,showSeriesLogoHandler;
	
	Handler messageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_series);
		
		// init must come before event because the listeners attach to views found in init, and
		// handler must come before load because the load thread posts to
		// showSubBrandSeriesListHandler.
		init();
		event();
		handler();
		load();
		
		// No series is chosen yet, so string concatenation renders the last two parts as "null",
		// e.g. "7,BrandName,null,null".
		saveUserAction("view_auto_brand",
				"autodb",brandID+","+brandName+","+seriesID+","+seriesName);
	}

	@Override
	public void init() {
		// The intent must carry "auto_brand_id" and "auto_brand_name"; load later parses the id
		// with Integer.valueOf, so it must be a decimal integer string.
		Bundle bundle = getIntent().getExtras();
		brandID = bundle.getString("auto_brand_id");
		brandName = bundle.getString("auto_brand_name");
		
		backBut = (LinearLayout) findViewById(R.id.backButton);
		
		title = (TextView) findViewById(R.id.navgetTitleTextView);
		title.setText(brandName);
		
		subBrandView = (RelativeLayout) findViewById(R.id.subBrandView);
		
		subBrandListView = (LinearLayout) findViewById(R.id.subBrandListView);
		
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		
		iThinkView = (LinearLayout) findViewById(R.id.iThinkView);
		closeTinkViewButton = (LinearLayout) findViewById(R.id.closePopViewBut);
		iThinkTextView = (TextView) findViewById(R.id.iThinkTextView);
		
		viewModelListButton = (LinearLayout) findViewById(R.id.viewAllModel);
		
		viewAutoSeriesLocalSales = (LinearLayout) findViewById(R.id.viewAutoSeriesLocalSales); 
		
		viewAutoSeriesAlbum = (LinearLayout) findViewById(R.id.viewAutoSeriesPic);
		
		viewAutoSeriesNews = (LinearLayout) findViewById(R.id.viewAutoSeriesNews);
		
		reloadView = (LinearLayout) findViewById(R.id.reloadView);
	}
	
	
	@Override
	public void event() {
		
		backBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		reloadView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts a new fetch with a new loading dialog, the same path onCreate uses.
				load();
			}});
		
		closeTinkViewButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (iThinkView.getVisibility()==View.VISIBLE) {
					iThinkView.setVisibility(View.GONE);
				}
			}});
		
		viewModelListButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Passes the series last selected by a tap on a series row, along with the brand
				// name.
				Bundle bundle = new Bundle();
				bundle.putString("auto_brand_name", brandName);
				bundle.putString("auto_series_id", seriesID);
				bundle.putString("auto_series_name", seriesName);
			
				Intent intent=new Intent();
				intent.putExtras(bundle);
				intent.setClass(AutoSeriesActivity.this, AutoModelActivity.class);
				startActivity(intent);
			}});
		
		viewAutoSeriesLocalSales.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(); 
				
				Bundle bundle = new Bundle();
				// Passes the current city value from currentCityPinYin and the selected series id
				// to the sale search screen.
				bundle.putString("city_pin_yin", currentCityPinYin());
				bundle.putString("auto_series_id", seriesID);
				intent.putExtras(bundle);
				intent.setClass(AutoSeriesActivity.this, SaleSearchActivity.class);
				startActivity(intent);
			}});
		
		viewAutoSeriesAlbum.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				
				Bundle bundle = new Bundle(); 
				bundle.putString("auto_series_id", seriesID);
				bundle.putString("auto_series_name", seriesName);
				intent.putExtras(bundle);
				
				intent.setClass(AutoSeriesActivity.this, AutoAlbumActivity.class);
				startActivity(intent);
			}});
		
		viewAutoSeriesNews.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				
				Bundle bundle = new Bundle(); 
				bundle.putString("auto_series_id", seriesID);
				bundle.putString("auto_series_name", seriesName);
				intent.putExtras(bundle);
				
				intent.setClass(AutoSeriesActivity.this, AutoSeriesNewsListActivity.class);
				startActivity(intent);
			}});
	}
	
	@Override
	public void handler() {
		// Runs on the UI thread after the load thread finishes; a null or empty list hides the
		// sub-brand area and shows the no-data view instead.
		showSubBrandSeriesListHandler =  new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if (subBrandSeriesList!=null&&subBrandSeriesList.size()>0) {
					renderSeriesListView();
					
					Animation animation = AnimationUtils.loadAnimation(
							AutoSeriesActivity.this, R.anim.push_left_in);
					// The slide-in animation is set before the view becomes visible so it plays as
					// the list appears.
					subBrandView.setAnimation(animation);
					
					subBrandView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					subBrandView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				
				// Closes the dialog shown by load whether or not data arrived.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		
		showSeriesLogoHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Each message comes from renderSeriesLogoImage and carries both the target
				// ImageView and the decoded drawable, so one handler serves every row.
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			}
		};
	}

	
	/**
	 * Each call creates and shows its own dialog; the worker thread replaces subBrandSeriesList
	 * and then sends message 0 to hand control back to the UI thread.
	 */
	private void load() {
		
		progressDialog = new LoadingMsgDialog(this, R.style.PubDialogStyle, getString(R.string.loading_series_data_msg));
		progressDialog.show();
			
			new Thread(){
				public void run() {
					subBrandSeriesList = AutoHelper.getAutoBrandSeriesList(Integer.valueOf(brandID));
					showSubBrandSeriesListHandler.sendEmptyMessage(0);
				}; 
			}.start();
	}

	/**
	 * For each sub-brand, inflates one header row with a collapsible nested list, fills that list
	 * with one row per series, and appends the header row to subBrandListView.
	 */
	private void renderSeriesListView() {
		
		AutoSubBrand autoSubBrand = new AutoSubBrand(); 
		
		int listSize = subBrandSeriesList.size();
		
		final LayoutInflater inflater = getLayoutInflater();
		
		for (int i = 0; i < listSize; i++) {
			
			autoSubBrand = subBrandSeriesList.get(i);
			
			autoSubBrand.getId();
				
			View convertView = inflater.inflate(R.layout.auto_sub_brand_list_item, null);
			
			LinearLayout subBrandItemView = (LinearLayout) convertView.findViewById(R.id.subBrandItemView);
			final ImageView downIcoImageView = (ImageView) convertView.findViewById(R.id.downIcoImageView);
			TextView subBrandNameTextView = (TextView) convertView.findViewById(R.id.subBrandNameTextView);
			subBrandNameTextView.setText(autoSubBrand.getName());
			
			final LinearLayout seriesListView = (LinearLayout) convertView.findViewById(R.id.seriesListView);
			
			// Toggles the nested series list and swaps the arrow icon between down (collapsed) and
			// up (expanded).
			subBrandItemView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
						if (seriesListView.getVisibility()==View.VISIBLE) {
							seriesListView.setVisibility(View.GONE);
							downIcoImageView.setImageResource(R.drawable.down);
						} else {
							seriesListView.setVisibility(View.VISIBLE);
							downIcoImageView.setImageResource(R.drawable.up);
						}
				}
			});
			
			// A sub-brand with no series gets only its header row.
			if (autoSubBrand.getAutoSeries().size()>0)  {
				
				AutoSeries	autoSeries = new AutoSeries();
				
				for (int x = 0; x < autoSubBrand.getAutoSeries().size(); x++) {
					
					autoSeries = (AutoSeries) autoSubBrand.getAutoSeries().get(x);
								
					// Final copies are captured by this row's listener, so each row selects its
					// own series rather than the last one in the loop.
					final String tempSeriesName = autoSeries.getName();
					final String tempSeriesID = String.valueOf(autoSeries.getId());
					
					View seriesItemView = inflater.inflate(R.layout.auto_series_list_item, null);
					
					LinearLayout seriesItem = (LinearLayout) seriesItemView.findViewById(R.id.seriesItem);	
					
					seriesItem.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							
							// Stores the selection in the fields the navigation buttons read, then
							// fills and shows the popup, fading it in only when it was hidden.
							seriesName = tempSeriesName;
							seriesID = tempSeriesID;
								
								iThinkTextView.setText(seriesName+"的");
							
								if (iThinkView.getVisibility()==View.GONE) {
									Animation animation = AnimationUtils.loadAnimation(
											AutoSeriesActivity.this, R.anim.fade);
									iThinkView.setAnimation(animation);
									iThinkView.setVisibility(View.VISIBLE);
								}
							}
						});	
					
					ImageView seriesImageView = (ImageView) seriesItemView.findViewById(R.id.seriesImageView);
					
					// The logo is loaded asynchronously, and only when the series has a small
					// picture URL.
					if (autoSeries.getSmallPic()!=null) {
						 renderSeriesLogoImage(autoSeries.getSmallPic(), seriesImageView,brandID);		
					}
					
					TextView  seriesNameTextView =  (TextView) seriesItemView.findViewById(R.id.seriesNameTextView);
					seriesNameTextView.setText(autoSeries.getName());
					
					TextView seriesENameTextView = (TextView) seriesItemView.findViewById(R.id.seriesEnameTextView);
					seriesENameTextView.setText(StringUtils.toDBC(autoSeries.getEname()));
					
					TextView seriesPriceTextView = (TextView) seriesItemView.findViewById(R.id.seriesPriceTextView);
					// The literal string "null" counts as missing: a price of "12.5" shows "12.5万"
					// (万 is ten thousand), while "null" shows an empty string.
					seriesPriceTextView.setText(autoSeries.getPrice().equals("null")? "" : autoSeries.getPrice()+"万");
					
					TextView seriesClassesNameTextView = (TextView) seriesItemView.findViewById(R.id.seriesClassesNameTextView);
					// The same "null" string check applies to the class name.
					seriesClassesNameTextView.setText(autoSeries.getClassName().equals("null") ? "" : autoSeries.getClassName());
					
					seriesListView.addView(seriesItemView);
				}
			}
			subBrandListView.addView(convertView);
		}
		
	}
	
	
	/**
	 * Caches logos under SERIES_LOGO_STORE_PATH + brandID + "/" + the last URL segment; for brand
	 * 7 and URL ".../s/123.png" the path is that root followed by "7/123.png". A cached file is
	 * decoded from disk on a thread; otherwise the image is downloaded, saved to that path and
	 * then shown.
	 */
	private void renderSeriesLogoImage(final String imgUrl,final ImageView imageView,final String brandID) {
		final String picFileName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
		final String localImgPath = SystemConfig.SERIES_LOGO_STORE_PATH+brandID+"/"+ picFileName; 
		
		File newFile = new File(localImgPath);
		if (newFile.exists()) {
			
			new Thread(){
				public void run() {
					
					// Decoding runs off the UI thread; only the finished drawable is handed to
					// showSeriesLogoHandler.
					Drawable drawable = Drawable.createFromPath(localImgPath);
					Message message = new Message();
					RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					message.obj = remoteImageLoad;
					showSeriesLogoHandler.sendMessage(message);
				}; 
			}.start();
		} else {
			new Thread() {
				public void run() {
					try {
					  // Unlike picFileName, this keeps the leading slash; it is used only as the
					  // source name for createFromStream.
					  String srcName = imgUrl.substring(imgUrl.lastIndexOf("/"));
					  InputStream in = new URL(imgUrl).openStream();
					  Drawable drawable;
					  try {
						  drawable = Drawable.createFromStream(in,srcName);
					  } finally {
						  in.close();
					  }
					  Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
					  // Saving before posting means the next render finds the file and takes the
					  // disk branch.
					  GlobalHelper.saveBitmpFile(bitmap, SystemConfig.SERIES_LOGO_STORE_PATH+ brandID +"/", picFileName);
					  
					  Message message = new Message();
					  RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					  remoteImageLoad.setImageView(imageView);
					  remoteImageLoad.setDrawable(drawable);
					  message.obj = remoteImageLoad;
					  showSeriesLogoHandler.sendMessage(message);
					} catch (Exception e) {e.printStackTrace();}
				}; 
			}.start();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the series popup when it is open, and leaves the screen only when the
		// popup is already hidden.
		if (iThinkView.getVisibility()==View.VISIBLE) {
			iThinkView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

}
