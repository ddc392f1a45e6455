/*
 * Shows car brands grouped under index letters, and lets the user jump to a letter or open a
 * brand's series screen. The brand index list lives in a static field on BusinessInfo and is
 * fetched on a background thread only when that field is null or empty. A Handler then builds one
 * section per letter on the main thread, each holding a grid of brand buttons whose logos come
 * from a local file or a download. After the sections exist, their measured heights give each
 * letter's scroll offset, and the side index of letters uses those offsets to scroll the list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.AutoHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.AutoBrand;
import com.nordalix.client.model.AutoBrandIndex;
import com.nordalix.client.model.AutoSubBrand;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 按字母索引的汽车品牌列表界面
 */
public class AutoDatabaseActivity extends BaseActivity implements BaseInterface{
	static String _ACTION="click";
	static String _MODEL="autodb";
	
	LinearLayout backBut;
	TextView title;
	
	RelativeLayout dataView;
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	LinearLayout reloadView;
	ScrollView autoDBScrollView;
	LinearLayout autoDBView;
	LinearLayout alephIndexView;
	TextView currentAlephView;
	
	Handler messageHandler;
	Handler showAutoBrandListHandler;
	Handler showBrandLogoHandler;
	Handler hideAlephViewHandler;	
	
	//字母表
	String[] alephArray;	
	/**
	 * Maps each index letter to the vertical scroll offset where its section starts; it is filled
	 * only after the sections are rendered and is read by the letter index clicks.
	 */
	HashMap<String,Integer> alephHeightMap=new HashMap<String, Integer>();
	int viewSumHeight;
	
	//grid布局参数
	int colNum=4;			//按钮列数
	int rowNum=0;			//按钮行数
	int iconWidth=0;		//按钮item的宽度
	int verticalSpace=10;	//按钮的上下行距
	
	/**
	 * init must run before event, which sets a listener on a view found in init, and handler must
	 * run before load, whose worker thread posts to showAutoBrandListHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto);
		init();
		event();			
		handler();
		load();
		saveUserAction(_ACTION, _MODEL, "");
	}

	@Override
	public void init() {		
		dataView=(RelativeLayout) findViewById(R.id.dataView);
		autoDBScrollView=(ScrollView) findViewById(R.id.autoDBScrollView);
		autoDBView=(LinearLayout) findViewById(R.id.autoDBView);
		
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		alephIndexView=(LinearLayout)findViewById(R.id.alephIndexView);
		currentAlephView=(TextView)findViewById(R.id.currentAlephView);
		
		dataLoadingView=(LinearLayout) findViewById(R.id.dataLoadingStateView);
		reloadView = (LinearLayout) findViewById(R.id.reloadView);

	}


	@Override
	public void event() {
		
		// Reload reruns load, which reuses the shared list if it is now non-empty or fetches it
		// again.
		reloadView .setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v) {
				load();		
			};	   
	    });
		


	}

	@Override
	public void handler() {
		// Handlers created here bind to the main thread's looper, so the worker threads in load
		// and renderBrandLogoImage hand their results to them instead of touching views directly.
		showAutoBrandListHandler=new Handler(){
			public void handleMessage(Message msg){
				// The list is checked again here because a fetch may return null or an empty list;
				// that case shows the no-data view instead.
				if(BusinessInfo.brandIndexList!=null&&BusinessInfo.brandIndexList.size()>0){
					// Offsets need the sections rendered and measurable first, and the index view
					// needs both alephArray and the offsets, so these three calls must stay in
					// this order.
					renderAutoView();
					//计算abc字母索引位置高度
					computerAlephScrollHeight();
					//渲染ABC索引列表
					renderAlephIndexView();
					dataView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					dataView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				// The loading view is hidden on both outcomes.
				if(dataLoadingView.isShown()){
					dataLoadingView.setVisibility(View.GONE);
				}
			}
		};
		showBrandLogoHandler=new Handler(){
			public void handleMessage(Message msg){
				// msg.obj carries the target ImageView together with its decoded logo, built by
				// renderBrandLogoImage.
				RemoteImageLoad remoteImageLoad=(RemoteImageLoad) msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			}
		};
		// Hides the large letter overlay that an index click shows; it is triggered 1500 ms after
		// the click.
		hideAlephViewHandler=new Handler(){
			public void handleMessage(Message msg){
				currentAlephView.setVisibility(View.GONE);
			}
		};
	}
	
	/**
	 * Sums the measured section heights so that each letter maps to the offset where its section
	 * starts. For example, heights of 120, 80 and 200 px give the letters 0, 120 and 200. Child i
	 * of autoDBView is taken as the section for alephArray[i], in the order renderAutoView added
	 * them.
	 */
	private void computerAlephScrollHeight(){

		//重新计算组件宽高
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        autoDBView.measure(w, h);
        viewSumHeight =autoDBView.getMeasuredHeight();  
        //遍历abc等组件位置
        int beforeViewHeight=0;
        int firstViewHeight=0;
        int scrollY=0;
        // scrollY lags one step behind: at index i it adds the height of section i-1, so the value
        // stored is the total height of all sections before i.
        for(int i=0;i<alephArray.length;i++){       	
        	View view =(View)autoDBView.getChildAt(i);
            view.measure(w, h);  
            int currentViewHeight=view.getMeasuredHeight();
            if(i==0){
            	firstViewHeight=currentViewHeight;
            	beforeViewHeight=currentViewHeight;
            }
            if(i==1){
            	scrollY=firstViewHeight;
            	beforeViewHeight=currentViewHeight;
            }
            if(i>1){
            	scrollY=scrollY+beforeViewHeight;
            	beforeViewHeight=currentViewHeight;
            }           
            alephHeightMap.put(alephArray[i], scrollY);
        }
	}

	/**
	 * The loading view is shown first and hidden later by showAutoBrandListHandler. The cached
	 * branch still goes through the handler, so rendering happens in one place on the main thread.
	 */
	private void load(){
		dataLoadingView.setVisibility(View.VISIBLE);
		if(BusinessInfo.brandIndexList!=null && BusinessInfo.brandIndexList.size()>0){			
			new Thread(){
				public void run(){
					showAutoBrandListHandler.sendEmptyMessage(0);
				}
			}.start();
		
		}else{		
			new Thread(){
				public void run(){
					// The fetched list is stored in the shared static field, so later openings of
					// this screen skip the fetch.
					BusinessInfo.brandIndexList=AutoHelper.getAutoBrandIndexList(AutoDatabaseActivity.this);	
					showAutoBrandListHandler.sendEmptyMessage(0);
				}
			}.start();
		}
		
	}
	
	/*
	 * 渲染品牌数据
	 */
	private void renderAutoView(){
		 // Builds one section per index entry, in list order, and records its letter in alephArray
		 // at the same position as the section's child index in autoDBView.
		 AutoBrandIndex autoBrandIndex=new AutoBrandIndex();		 
		 int listSize=BusinessInfo.brandIndexList.size();
		 LayoutInflater inflater=getLayoutInflater();
		 alephArray=new String[listSize];
		 
		 for(int i=0;i<listSize;i++){
			 autoBrandIndex=BusinessInfo.brandIndexList.get(i);
			 String aleph=autoBrandIndex.getAleph();			
			 View convertView=inflater.inflate(R.layout.auto_aleph_list_item_2, null);	
			 alephArray[i]=aleph;
			 TextView alephTextView=(TextView)convertView.findViewById(R.id.alephTextView);
			 alephTextView.setTextColor(getResources().getColor(R.color.text_gray_666666));
			 alephTextView.setBackgroundColor(getResources().getColor(R.color.public_alpha));
			 alephTextView.setText(autoBrandIndex.getAleph());
			 // A letter with no brands still gets a section header, but with an empty grid.
			 LinearLayout brandListView=(LinearLayout)convertView.findViewById(R.id.autoBrandListView);
		
			 //拼凑品牌图片
			 if(autoBrandIndex.getAutoBrands().size()>0)
			 	buildBrandGrid(autoBrandIndex.getAutoBrands(),brandListView);
			 
			 autoDBView.addView(convertView);
		 }
	}
	
	/**
	 * 构建品牌按钮网格
	 * @param autoBrands 品牌列表
	 * @param brandGridView 按钮所在的容器
	 */
	private void buildBrandGrid(ArrayList<AutoBrand> autoBrands,LinearLayout brandGridView){
		// Each brand button gets a fixed width, taken from a measured sample button, and equal
		// side margins so that colNum buttons share the screen width. For example, a width of 720
		// and an icon of 120 give (180-120)/2 = 30 px on each side.
		int screenWidth=this.getScreenWidth();
		LayoutInflater inflater = getLayoutInflater();		
		View view = inflater.inflate(R.layout.brand_button_item, null);
		iconWidth=this.getViewWidth(view);
		LinearLayout.LayoutParams funButLayParm = new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin=(screenWidth/colNum -iconWidth)/2;
		funButLayParm.setMargins(margin, verticalSpace,margin, verticalSpace);	    	
	    LinearLayout.LayoutParams rowLayParm=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    
	    int srvButsSize =autoBrands.size();    
	    // The row count is brands divided by columns, rounded up: 10 brands in 4 columns give 3
	    // rows holding 4, 4 and 2.
	    if(srvButsSize%colNum==0){
	    	rowNum = srvButsSize/colNum;
	    }else{
	    	rowNum  = (srvButsSize/colNum)+1;
	    }	    
	    int nextStartIndex=0;	    
		for (int i = 1; i <= rowNum; i++) {
				
			LinearLayout funRowlayout = new LinearLayout(this);			    
			funRowlayout.setLayoutParams(rowLayParm);			    	
			int rowFunButTotal=0;//每个循环行添加的功能按钮个数累加值
				   	
			// The inner loop starts at the row's first brand and stops after colNum buttons or at
			// the end of the list. nextStartIndex = i*colNum then points to the next row's first
			// brand.
			for(int j=nextStartIndex;j<srvButsSize;j++){						
				// Declared final so that the click listener can capture this brand.
				final AutoBrand autoBrand=autoBrands.get(j);				    	
			   	View funButView = inflater.inflate(R.layout.brand_button_item, null);			   		
			   	final LinearLayout functionButton = (LinearLayout) funButView.findViewById(R.id.functionButton);				   	    
			   
			   	functionButton.setLayoutParams(funButLayParm);		    
				functionButton.setOnClickListener(new View.OnClickListener(){		
					public void onClick(View v) {
						// Passes the brand id as a string, together with its name, to
						// AutoSeriesActivity under these keys.
						Bundle bundle=new Bundle();
						bundle.putString("auto_brand_id", String.valueOf(autoBrand.getId()));
						bundle.putString("auto_brand_name",autoBrand.getName());
						Intent intent=new Intent();
						intent.putExtras(bundle);
						intent.setClass(AutoDatabaseActivity.this, AutoSeriesActivity.class);
						startActivity(intent);
					};
				});

				ImageView funIcoImageView = (ImageView) funButView.findViewById(R.id.buttonIconImageView);
				// The last path segment of this URL, the brand id, becomes the cache file name in
				// renderBrandLogoImage.
				String brandLogoUrl="http://logo-service.example/api/getbrandlogo/id/"+autoBrand.getId();
				renderBrandLogoImage(brandLogoUrl,funIcoImageView);
			
				TextView funLabelTextView = (TextView) funButView.findViewById(R.id.buttonLabelTextView);
				funLabelTextView.setText(autoBrand.getName());				
				funRowlayout.addView(funButView);	
				
				rowFunButTotal++;				
				if(rowFunButTotal==colNum){
					break;
				}					    	
			}
				
		    brandGridView.addView(funRowlayout);
		    nextStartIndex=i*colNum;
		}
	}
	
	/**
	 * Adds one index entry per letter, in the same order as the sections.
	 */
	private void renderAlephIndexView(){
		 int size=alephArray.length;
		 LayoutInflater inflater = getLayoutInflater();
		 for(int i=0;i<size;i++){
			 final String aleph=alephArray[i];
			 View convertView=inflater.inflate(R.layout.auto_aleph_item, null);	
			 LinearLayout alephItemView=(LinearLayout) convertView.findViewById(R.id.alephItemView);
			 alephItemView.setOnClickListener(new View.OnClickListener(){
				 public void onClick(View v){
					 // The map value is unboxed, so this relies on computerAlephScrollHeight
					 // having stored an offset for every letter in alephArray.
					 autoDBScrollView.scrollTo(0, alephHeightMap.get(aleph));
					 currentAlephView.setText(aleph);
					 currentAlephView.setVisibility(View.VISIBLE);
					 // A new thread per click sleeps 1500 ms and then asks the main thread to hide
					 // the overlay.
					 new Thread(){
						 public void run(){
							 try {
								Thread.sleep(1500);
								hideAlephViewHandler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						 }
					 }.start();
				 }
			 });
			 TextView alephTextView=(TextView)convertView.findViewById(R.id.alephTextView);
			 alephTextView.setText(aleph);			
			 alephIndexView.addView(convertView);
		 }
	}
	
	/**
	 * Loads a logo into imageView off the main thread. It prefers a file under
	 * BRAND_LOGO_STORE_PATH named after the URL's last segment; otherwise it downloads, saves and
	 * shows the logo. For example, a URL ending in /id/57 is stored as 57.
	 */
	private void renderBrandLogoImage(String imgUrl,ImageView imageView){
		
		String picFileName=imgUrl.substring(imgUrl.lastIndexOf("/")+1);
		String localImgPath=SystemConfig.BRAND_LOGO_STORE_PATH+picFileName;
		File newFile=new File(localImgPath);
		if(newFile.exists()){
			new Thread(){
				public void run(){		
					Drawable drawable=Drawable.createFromPath(localImgPath);
					Message message=new Message();
					RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					message.obj=remoteImageLoad;
					showBrandLogoHandler.sendMessage(message);				
				}
			}.start();		
			
		}else{
			new Thread() {
				public void run() {
					try {
						// srcName keeps the leading slash; it is used only as the source name
						// handed to Drawable.createFromStream.
						String srcName = imgUrl.substring(imgUrl.lastIndexOf("/"));
						Drawable drawable;
						// try-with-resources closes the stream once decoding finishes.
						try (InputStream inputStream = new URL(imgUrl).openStream()) {
							drawable= Drawable.createFromStream(inputStream, srcName);
						}
						Bitmap bitmap=ImageUtils.drawableToBitmap(drawable);
						// Saving the logo here means the next render of this brand takes the
						// local-file branch.
						GlobalHelper.saveBitmpFile(bitmap,SystemConfig.BRAND_LOGO_STORE_PATH,picFileName);
						Message message=new Message();
						RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
						remoteImageLoad.setImageView(imageView);
						remoteImageLoad.setDrawable(drawable);
						message.obj=remoteImageLoad;
						showBrandLogoHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}.start();			
		}
		
	}
	
	/**
	 * Holds a letter together with a height value.
	 */
	class AlephHeight{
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
	
	/**
	 * Pairs a layout container with a list of sub-brands.
	 */
	class SubBrandSeriesHandler{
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
	
}
