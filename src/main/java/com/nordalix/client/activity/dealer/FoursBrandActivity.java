/*
 * Shows the brands sold by dealers in the current city as two tap-able grids of logo buttons: a
 * recommended grid on top and an alphabetical list of other brands grouped under letter headers,
 * with a letter index beside it that scrolls to each group. onCreate binds views, wires clicks,
 * creates the Handlers and then calls load(). A worker thread fetches the data and posts to
 * showAutoBrandListHandler. That handler builds both grids, measures each letter section to get
 * its scroll offset, and then builds the index. Each logo is read from a local cache file or
 * downloaded on its own thread, then posted back through showBrandLogoHandler so the ImageView is
 * set on the main thread.
 */
package com.nordalix.client.activity.dealer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.FoursHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.AutoBrand;
import com.nordalix.client.model.AutoBrandIndex;
import com.nordalix.client.model.AutoSubBrand;
import com.nordalix.client.model.FoursBrandInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class FoursBrandActivity extends BaseActivity implements BaseInterface {
	
	/**
	 * Passed to saveUserAction once per onCreate to record the visit.
	 */
	static String _ACTION = "click";
	static String _MODEL = "4S";
	
	LinearLayout backBut;
	RelativeLayout dataView;
	ScrollView dataScrollView;
	LinearLayout recommendBrandGridView;
	LinearLayout otherBrandListView;
	LinearLayout alephIndexView;
	TextView currentAlephView;
	Handler hideAlephViewHandler;
	String[] alephArray;
	/**
	 * Maps each index letter to the vertical offset inside the scrolling content where its section
	 * starts; written by computerAlephScrollHeight and read when an index item is tapped.
	 */
	HashMap<String, Integer> alephHeightMap = new HashMap<String, Integer>();	
	/**
	 * Natural total height of the other-brands list, refreshed on each offset computation.
	 */
	int viewSumHeight;
	
	Handler showAutoBrandListHandler;
	Handler showBrandLogoHandler;
	
	LinearLayout noDataView;
	LinearLayout dataLoadingView;
	LinearLayout reloadView;
	
	FoursHelper foursHelper = new FoursHelper();
	FoursBrandInfo foursBrandInfo;
	
	TextView title;	
	
	/**
	 * Buttons per row in both grids; it also splits the screen width when margins are computed.
	 * rowNum and iconWidth are overwritten on every grid build.
	 */
	int colNum = 4;
	int rowNum = 0;
	int iconWidth = 0;
	/**
	 * Top and bottom margin of each brand button, passed to setMargins in pixels.
	 */
	int verticalSpace = 10;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.fours_brand);
        // Order matters: event() uses views found by init(), and handler() must create the
        // Handlers before load() starts the worker that posts to one of them.
        init();
        event();
        handler();
        load();
        
        saveUserAction(_ACTION, _MODEL, "");
    }

    public void init() {
    	backBut = (LinearLayout)findViewById(R.id.backButton);
    	title = (TextView)findViewById(R.id.navgetTitleTextView);
    	title.setText(getString(R.string.fours_nav_local_brand));
    	
    	dataView = (RelativeLayout)findViewById(R.id.dataView);
    	dataScrollView = (ScrollView)findViewById(R.id.dataScrollView);
    	recommendBrandGridView = (LinearLayout)findViewById(R.id.recommendBrandsGridView);
    	otherBrandListView = (LinearLayout)findViewById(R.id.otherBrandsListView);
    	alephIndexView = (LinearLayout)findViewById(R.id.alephIndexView);
    	currentAlephView = (TextView)findViewById(R.id.currentAlephView);
    	
    	noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		dataLoadingView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		// The retry button is looked up inside the no-data view, not the whole layout.
		reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
    }

    public void event() {
    	backBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}    		
    	});
    	
		reloadView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Retry runs the same fetch as the first load.
				load();
			}
		});
    }

	@Override
	public void handler() {
		// Created on the main thread during onCreate, so handleMessage runs there and may touch
		// views; the worker thread only stores foursBrandInfo and posts an empty message.
		showAutoBrandListHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			// Only the other-brands count decides success. The recommended grid is built from
    			// whatever list comes with it, and a null result from the fetch shows the no-data
    			// view.
    			if(foursBrandInfo != null && foursBrandInfo.getOtherBrands().size() > 0){
    				buildRecommendBrandGrid(foursBrandInfo.getRecommendBrands());
    				renderAutoView();
    				
    				// Must run after renderAutoView, which fills alephArray and adds the section
    				// views it measures, and before renderAlephIndexView, whose taps read the
    				// offsets.
    				computerAlephScrollHeight();//设置每个索引项中的滚动高度 
    				
    				renderAlephIndexView();
    				
    				dataView.setVisibility(View.VISIBLE);
    				noDataView.setVisibility(View.GONE);
    			}else{
    				dataView.setVisibility(View.GONE);
    				noDataView.setVisibility(View.VISIBLE);
    			}

    			// The loading view is hidden whether or not data arrived.
    			if(dataLoadingView.isShown())dataLoadingView.setVisibility(View.GONE);
    		}
    	};
    	
    	showBrandLogoHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
				// msg.obj is the RemoteImageLoad built in renderBrandLogoImage, pairing the target
				// ImageView with its decoded drawable.
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;		
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			}
    	};
    	
    	// Receives the message posted two seconds after an index tap and hides the large letter
    	// overlay.
    	hideAlephViewHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			currentAlephView.setVisibility(View.GONE);
    		}
    	};
	}
	
	
	private void computerAlephScrollHeight(){
		// An UNSPECIFIED spec with size 0 lets each view report its natural height without any
		// parent limit, before layout has happened.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        
        otherBrandListView.measure(w, h); //width, height
        viewSumHeight = otherBrandListView.getMeasuredHeight(); 
        
        int beforeViewHeight = 0;
        int firstViewHeight = 0;
        int scrollY = 0;
        
        // The offset for section i is the sum of the heights of sections 0..i-1. With heights 100,
        // 80 and 120 the offsets are 0, 100 and 180. This relies on child i of otherBrandListView
        // being the section for alephArray[i]. A repeated letter overwrites the earlier map entry.
        for(int i=0;i<alephArray.length;i++) {
            View view = otherBrandListView.getChildAt(i);
            view.measure(w, h);
            
            int currentViewHeight = view.getMeasuredHeight(); 
            
            if(i==0) {
            	firstViewHeight = currentViewHeight;
            	scrollY = 0;
            	beforeViewHeight = currentViewHeight;
            }
            if(i==1) {
            	scrollY = firstViewHeight;
            	beforeViewHeight = currentViewHeight;
            }
            if(i>1) {
            	scrollY += beforeViewHeight;
            	beforeViewHeight = currentViewHeight;
            }
            
            alephHeightMap.put(alephArray[i], scrollY);
        }
	}

    /**
     * 数据加载
     */
    private void load() {  	
    	// Hides any earlier no-data state and shows the loader before the fetch starts.
    	if(noDataView.isShown()) noDataView.setVisibility(View.GONE);
    	dataLoadingView.setVisibility(View.VISIBLE);
    	
    	new Thread (){
    		@Override
    		public void run() {
    			// The network fetch for the current city runs off the main thread; the result is
    			// handed over through the field, and the empty message tells the handler it is
    			// ready.
    			foursBrandInfo = foursHelper.getFoursBrands(currentCityID());
    			showAutoBrandListHandler.sendEmptyMessage(0);
    		}
    	}.start();	
    }
    
    
	private void renderAutoView() {
		AutoBrandIndex autoBrandIndex = new AutoBrandIndex();
		int listSize = foursBrandInfo.getOtherBrands().size();		
		LayoutInflater layoutInflater = getLayoutInflater();
		
		// Sized to the number of sections so that index i matches the i-th section view added
		// below.
		alephArray = new String[listSize];

		for (int i=0;i<listSize;i++) {
			autoBrandIndex = (AutoBrandIndex)foursBrandInfo.getOtherBrands().get(i);
			
			String aleph = autoBrandIndex.getAleph();
			
			View convertView = layoutInflater.inflate(R.layout.auto_aleph_list_item_2, null);
			
			alephArray[i] = aleph;
			
			TextView alephTextView = (TextView)convertView.findViewById(R.id.alephTextView);
	        alephTextView.setTextColor(getResources().getColor(R.color.text_gray_666666));
	        alephTextView.setBackgroundColor(getResources().getColor(R.color.public_alpha));
	        alephTextView.setText(autoBrandIndex.getAleph());
	        
	        LinearLayout brandListView = (LinearLayout)convertView.findViewById(R.id.autoBrandListView);
    		
            // A letter with no brands still gets its header row, just without a grid.
            if(autoBrandIndex.getAutoBrands().size() > 0)buildBrandGrid(autoBrandIndex.getAutoBrands(), brandListView);
	        otherBrandListView.addView(convertView);
		}
	}
	
	private void renderAlephIndexView() {
		int listSize = alephArray.length;		
		LayoutInflater layoutInflater = getLayoutInflater();
		
		for (int i=0;i<listSize;i++) {
			
			final String aleph = alephArray[i];
			
			View convertView = layoutInflater.inflate(R.layout.auto_aleph_item, null);
			
			LinearLayout alephItemView = (LinearLayout)convertView.findViewById(R.id.alephItemView);
			
			alephItemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Scrolls the outer ScrollView to the section's precomputed offset, then
					// flashes the letter as a fading overlay.
					dataScrollView.scrollTo(0, alephHeightMap.get(aleph));
		        	
					currentAlephView.setText(aleph);
		        	Animation animation = AnimationUtils.loadAnimation(FoursBrandActivity.this, R.anim.fade);
		        	currentAlephView.setAnimation(animation);
		        	currentAlephView.setVisibility(View.VISIBLE);
		        	
		        	// A timer thread waits 2000 ms and then asks the main thread to hide the
		        	// overlay; views are not touched from this thread.
		        	new Thread(){
		        		@Override
		        		public void run() {
		        				try {
									Thread.sleep(2000);
									hideAlephViewHandler.sendEmptyMessage(0);
									
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
		        		}
		        	}.start();
				}
			});
			
			TextView alephTextView = (TextView)convertView.findViewById(R.id.alephTextView);
					alephTextView.setText(aleph);
	        
			alephIndexView.addView(convertView);
		}
	}

	/**
	 * 显示品牌Logo，本地已缓存时直接读取，否则下载并保存到本地
	 * */
	 private void renderBrandLogoImage(final String imgUrl,final ImageView imageView){
	    	// The cache file name is the text after the last '/', so a URL ending in "/id/42" is
	    	// cached as "42" in the logo store directory.
	    	final String picFileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
	    	final String localImgPath = SystemConfig.BRAND_LOGO_STORE_PATH + picFileName;
	    	File newFile = new File(localImgPath);
	    	
	    	// Both branches decode off the main thread and hand the drawable to
	    	// showBrandLogoHandler, which makes the ImageView visible.
	    	if(newFile.exists()){	    		
	    		new Thread(){
	    			@Override
	    			public void run() {
	    				Drawable drawable = Drawable.createFromPath(localImgPath);
	    				Message message = new Message();					
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(imageView);
						remoteImageLoad.setDrawable(drawable);					
						message.obj = remoteImageLoad;					    				    				
	    				showBrandLogoHandler.sendMessage(message);    				
	    			}
	    		}.start();	    		
	    	}else{
	    		new Thread(){
	    			@Override
	    			public void run() {
	    				URL url;
	    				Drawable drawable;
	    				String srcName = "";
	    				Bitmap bitmap;
	    				InputStream is = null;
						
						try {
							// srcName keeps the leading '/' and is only the source name given to
							// createFromStream.
							srcName = imgUrl.substring(imgUrl.lastIndexOf("/"));
			    			url = new URL(imgUrl);
			    			is = url.openStream();
			    			drawable = Drawable.createFromStream(is, srcName);
			    			bitmap = ImageUtils.drawableToBitmap(drawable);	    			
			    			// Saved under the same file name the cache check uses, so the next
			    			// request for this logo takes the local branch.
			    			GlobalHelper.saveBitmpFile(bitmap, SystemConfig.BRAND_LOGO_STORE_PATH, picFileName);		    				
			    			
							Message message = new Message();					
							RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
							remoteImageLoad.setImageView(imageView);
							remoteImageLoad.setDrawable(drawable);					
							message.obj = remoteImageLoad;					    				    				
							showBrandLogoHandler.sendMessage(message);
						}catch (Exception e) {
							e.printStackTrace();
						}finally {
							// The stream is closed in finally whether decoding and saving
							// succeeded or not.
							if(is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}	    				    			
	    			}
	    		}.start();	    		
	    	}
	    }
	
	
    /**
     * 根据品牌列表生成品牌按钮网格
     * @param autoBrands 品牌列表
     * @param brandGridView 放置按钮网格的View
     */
    @SuppressWarnings("deprecation")
	private void buildBrandGrid(ArrayList<AutoBrand> autoBrands, LinearLayout brandGridView) {		
		int screenWidth = getScreenWidth();
		LayoutInflater inflater = getLayoutInflater();
		
		View view = inflater.inflate(R.layout.brand_button_item, null); 
		// A throwaway inflated button is measured to get the width every button in the grid will
		// use.
		iconWidth = getViewWidth(view);
		
		LinearLayout.LayoutParams funButLayParm = new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Centres each button in its column: with a 720-pixel screen, 4 columns and 120-pixel
		// icons, (180 - 120) / 2 gives a margin of 30 on each side.
		int margin = (screenWidth / colNum - iconWidth) / 2;
		funButLayParm.setMargins(margin, verticalSpace, margin, verticalSpace);
		
		LinearLayout.LayoutParams rowLayParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		int srvButsSize = autoBrands.size();
		
		LinearLayout funRowlayout;
		
	    // Row count is the ceiling of brands / colNum: 10 brands over 4 columns give 3 rows, the
	    // last holding 2.
	    if(srvButsSize%colNum == 0) {
			rowNum = srvButsSize/colNum;
		}else{
			rowNum = srvButsSize/colNum + 1;
		}
	    
	    int nextStartIndex = 0;
	    
	    for(int i = 1; i <= rowNum; i++ ) {
			funRowlayout = new LinearLayout(this);
			funRowlayout.setLayoutParams(rowLayParm);
			
			int rowFunButTotal = 0;
			
			// Each row starts at nextStartIndex and stops after colNum buttons or at the end of
			// the list; nextStartIndex = i * colNum gives starts 0, 4 and 8.
			for(int j = nextStartIndex; j < srvButsSize; j++) {	
				AutoBrand autoBrand = autoBrands.get(j);	
				
				final String brandID = String.valueOf(autoBrand.getId());
				final String brandName = autoBrand.getName();
				
				View funButView = inflater.inflate(R.layout.brand_button_item, null);
				
				LinearLayout functionButton = (LinearLayout)funButView.findViewById(R.id.functionButton);
				functionButton.setLayoutParams(funButLayParm);
				
				// Opens the dealer list for this brand, passing the id and name as strings under
				// the two keys FoursListActivity requires.
				functionButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(FoursBrandActivity.this, FoursListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("auto_brand_id", brandID);
						bundle.putString("auto_brand_name", brandName);
						intent.putExtras(bundle);
						
						startActivity(intent);
					}					
				});
				
				ImageView funIcoImageView = (ImageView)funButView.findViewById(R.id.buttonIconImageView);
				// Each button starts its own asynchronous logo load keyed by brand id.
				renderBrandLogoImage("http://autoadmin.brandlogo.example/api/getbrandlogo/id/" + autoBrand.getId(), funIcoImageView);
				
				TextView funLabelTextView = (TextView)funButView.findViewById(R.id.buttonLabelTextView);
				funLabelTextView.setText(autoBrand.getName());				
				
				funRowlayout.addView(funButView);
				
				rowFunButTotal++;
				if(rowFunButTotal == colNum)break;
			}
			
			brandGridView.addView(funRowlayout);
			nextStartIndex = i * colNum;
		}	    
	}
	
	
    /**
     * 根据推荐品牌列表生成推荐品牌按钮网格
     * @param autoBrands 推荐品牌列表
     */
    @SuppressWarnings("deprecation")
	private void buildRecommendBrandGrid(ArrayList<AutoBrand> autoBrands) {		
		// Same row and margin layout as buildBrandGrid, but it fills recommendBrandGridView and a
		// tap goes straight to the brand's recommended dealer.
		int screenWidth = getScreenWidth();
		
		LayoutInflater inflater = getLayoutInflater();
		
		View view = inflater.inflate(R.layout.brand_button_item, null); 
		iconWidth = getViewWidth(view);
		
		LinearLayout.LayoutParams funButLayParm = new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		int margin = (screenWidth / colNum - iconWidth) / 2;
		funButLayParm.setMargins(margin, verticalSpace, margin, verticalSpace);
		
		LinearLayout.LayoutParams rowLayParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		int srvButsSize = autoBrands.size();
		
		LinearLayout funRowlayout;
		
		//计算行数
	    if(srvButsSize%colNum == 0) {
			rowNum = srvButsSize/colNum;
		}else{
			rowNum = srvButsSize/colNum + 1;
		}
	    
	    //循环画行，首先画行，填充列
	    //j值，当有三列的时候，第一按钮j值将为 0， 3，6，9...  ，(0+1)，(0+2) 对应第二，三个按钮
	    int nextStartIndex = 0;
	    
	    for(int i = 1; i <= rowNum; i++ ) {
			funRowlayout = new LinearLayout(this);
			funRowlayout.setLayoutParams(rowLayParm);
			
			int rowFunButTotal = 0;
			
			for(int j = nextStartIndex; j < srvButsSize; j++) {	
				final AutoBrand autoBrand = autoBrands.get(j);		
				
				View funButView = inflater.inflate(R.layout.brand_button_item, null);
				
				LinearLayout functionButton = (LinearLayout)funButView.findViewById(R.id.functionButton);
				functionButton.setLayoutParams(funButLayParm);
				
				functionButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
				    	Bundle bundle = new Bundle();
				    	bundle.putString("did", autoBrand.getRecommendDealerInfo().getDid());
				    	bundle.putString("dname", autoBrand.getRecommendDealerInfo().getDealerName());
				    	bundle.putString("address", autoBrand.getRecommendDealerInfo().getAddress());
				    	// Hyphens are stripped from the phone number before it is passed on; the
				    	// brand id goes as an int.
				    	bundle.putString("phone",  autoBrand.getRecommendDealerInfo().getPhone().replaceAll("-", "") );
				    	bundle.putInt("auto_brand_id", autoBrand.getId());
				    	bundle.putString("from", "sale");
				    	
				    	intent.putExtras(bundle);
				    	intent.setClass(FoursBrandActivity.this, FourSActivity.class);
				    	startActivity(intent);						
					}					
				});
				
				ImageView funIcoImageView = (ImageView)funButView.findViewById(R.id.buttonIconImageView);
				renderBrandLogoImage("http://autoadmin.brandlogo.example/api/getbrandlogo/id/" + autoBrand.getId(), funIcoImageView);
				
				TextView funLabelTextView = (TextView)funButView.findViewById(R.id.buttonLabelTextView);
				funLabelTextView.setText(autoBrand.getName());				
				
				funRowlayout.addView(funButView);
				
				rowFunButTotal++;
				if(rowFunButTotal == colNum)break;
			}
			recommendBrandGridView.addView(funRowlayout);
			nextStartIndex = i * colNum;
		}	    
	}

	/**
	 * Plain holder pairing a list container with its sub-brand list.
	 */
	class SubBrandSeriesHandler {
		private LinearLayout listView;
		private ArrayList<AutoSubBrand> autoSubBrands;
		
		public LinearLayout getListView() {
			return listView;
		}
		public void setListView(LinearLayout listView) {
			this.listView = listView;
		}
		public ArrayList<AutoSubBrand> getAutoSubBrands() {
			return autoSubBrands;
		}
		public void setAutoSubBrands(ArrayList<AutoSubBrand> autoSubBrands) {
			this.autoSubBrands = autoSubBrands;
		}
	}
	
	/**
	 * Plain holder pairing an index letter with a height.
	 */
	class AlephHeight {
		private String aleph;	
		private int height;
		public String getAleph() {
			return aleph;
		}
		public void setAleph(String aleph) {
			this.aleph = aleph;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}

	}
}
