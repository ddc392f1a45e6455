/*
 * Shows the articles linked to one vehicle series, whose id and name arrive as intent extras.
 * onCreate finds the views, attaches listeners, creates the two main-thread handlers and then
 * calls load. load fetches the list on a worker thread and pings showDataHandler, which rebuilds
 * one row per article or shows the empty state. Each row opens a detail or picture-gallery screen.
 * Thumbnails come from a local cache file or a download that is then saved, and are handed to
 * showNewsTitleImageHandler so only the UI thread touches the ImageView.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.news.GroupPicNewsActivity;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.NewsInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class AutoSeriesNewsListActivity extends BaseActivity{
	LinearLayout  backBut;
	TextView navTitle;
	/**
	 * Read from the "auto_series_id" extra in init and passed unchanged to the loader on every
	 * load.
	 */
	String _SERIES_ID = "";
	String _NAV_TITLE = ""; 
	//容器
	ScrollView newsListScrollView;   
	//数据源
	ArrayList<NewsInfo>  newsLists = new ArrayList<NewsInfo>();  
	/**
	 * Holds the inflated article rows inside the scroll view; emptied before each rebuild.
	 */
	LinearLayout newsListView;   
	/**
	 * Loading shows dataLoadingView, an empty or null result shows noDataView, and tapping
	 * reloadView starts load again.
	 */
	LinearLayout noDataView, dataLoadingView, reloadView;
	LinearLayout navReloadBut;
	/**
	 * Both handlers are built with the no-argument constructor in handler(), which runs on the UI
	 * thread, so their handleMessage runs there while the worker threads only post to them.
	 */
	Handler showDataHandler, showNewsTitleImageHandler;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.news_info_list);
	        // init must come first because event and handler use the views it looks up, and
	        // handler must precede load because load's thread sends to showDataHandler.
	        init();
	        event();
	        handler();
	        load();
	 } 

	public void  init(){
		Bundle bundle = this.getIntent().getExtras();
		_SERIES_ID = bundle.getString("auto_series_id");
		_NAV_TITLE = bundle.getString("auto_series_name") +  "的相关文章";
		backBut = (LinearLayout) findViewById(R.id.backButton);
		navTitle = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitle.setText(_NAV_TITLE);
		newsListScrollView =  (ScrollView) findViewById(R.id.NewsListScrollView);
		//容器
		newsListView = (LinearLayout) findViewById(R.id.NewsListView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		reloadView = (LinearLayout) findViewById(R.id.reloadView);
		navReloadBut = (LinearLayout) findViewById(R.id.customButton2);
		// customButton2 is made visible here and acts as a second reload trigger next to
		// reloadView.
		navReloadBut.setVisibility(View.VISIBLE);
	}
	
	public void event(){
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) { 
		        // 返回事件
				AutoSeriesNewsListActivity.this.finish();		 		
			}
		});
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) { 
				load();
			}
		});
		navReloadBut.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) { 
				load();
			}
		});
	}
	
	public void load(){
		 // Hidden again by showDataHandler once the worker thread has reported back.
		 dataLoadingView.setVisibility(View.VISIBLE);
		 Thread  thread = new Thread(new Runnable() {   
	            public void run() {  
	            	// Replaces the whole list reference, and the result may be null, which the
	            	// handler treats like an empty list.
	            	newsLists = GlobalHelper.loadCmsAutoSeriesNewsList(null, _SERIES_ID);
	            	// The message carries no data; the handler reads the newsLists field directly.
	            	showDataHandler.sendEmptyMessage(0);
	            }
	      });
	      thread.start();
	}
	
    public void  handler(){
	   showDataHandler = new Handler(){
	        public void handleMessage(Message msg) { 
	        	if( (newsLists != null) && (newsLists.size() > 0) ){  
	        		// Old rows are removed first so a reload does not append a second copy of
	        		// every article.
	        		newsListView.removeAllViews();
	        		showDataList();
	        		newsListScrollView.setVisibility(View.VISIBLE);
	        		noDataView.setVisibility(View.GONE);
	        	}else{
	        		noDataView.setVisibility(View.VISIBLE);
	        		newsListScrollView.setVisibility(View.GONE);	        		
	        	}
	        	if( dataLoadingView.isShown() ){
	        		dataLoadingView.setVisibility(View.GONE);
	        	}
	        }
	   };
	   showNewsTitleImageHandler = new Handler(){
	        public void handleMessage(Message msg) { 
	        	// msg.obj must be a RemoteImageLoad carrying both the target view and the decoded
	        	// drawable.
	        	RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;  
	            remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable()); 
	            remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
	        }  
	   };
    } 
    
    private void  showDataList(){
    	 NewsInfo newsInfo = new NewsInfo();
    	 // Keeps the list reference as it stood when rendering began, so a later load that
    	 // reassigns newsLists does not change this loop.
    	 final ArrayList<NewsInfo> currentList = newsLists;
    	 if(currentList != null){
				final int listSize = currentList.size();
			    LayoutInflater inflater = getLayoutInflater();
				for (int i = 0; i < listSize; i++) { 
					// The values are copied into finals so each row's click listener keeps its own
					// article.
					final NewsInfo newsList = currentList.get(i);
					final String  aid = newsList.getId();
					final String  channel = newsList.getChannel();
					final String  title = newsList.getTitle();
					final String  pubTime = newsList.getPublishTime();
					final String  src = newsList.getSrc();
					final String  url = newsList.getUrl();
					final boolean isGroupPic = newsList.isGroupPic();
					View view = inflater.inflate(R.layout.news_list_item, null);
					LinearLayout guideItem = (LinearLayout) view
							.findViewById(R.id.newsItem);
					guideItem.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("news_type", "normal_news");
							bundle.putString("article_id", aid);
							bundle.putString("channel", channel);
							bundle.putString("article_title", title);
							bundle.putString("publish_time", pubTime);
							bundle.putString("article_src", src);
							intent.putExtras(bundle);
							// The group-picture flag alone decides the target screen; both screens
							// get the same extras.
							if(isGroupPic){
								intent.setClass(AutoSeriesNewsListActivity.this,
										GroupPicNewsActivity.class);
							}else{
								intent.setClass(AutoSeriesNewsListActivity.this,
										NewsDetailActivity.class);
							}
							AutoSeriesNewsListActivity.this.startActivity(intent);
						}
					});
					// 文章标题
					TextView trafficNewsTitleTextView = (TextView) view
							.findViewById(R.id.newsTitleTextView);
					trafficNewsTitleTextView.setText(StringUtils
					 				.toDBC(newsList.getTitle()));	 
					// The image view is made visible and loaded only for articles with a non-empty
					// picture URL.
					if(!newsList.getPic().equals("")){
						// 文章图片
						ImageView titleImageView = (ImageView)view.findViewById(R.id.newsPicImageView);
						titleImageView.setVisibility(View.VISIBLE);
						renderArticleTitleImage(newsList.getPic(), titleImageView); 
					}
					TextView publishTimeTextView = (TextView)view.findViewById(R.id.newsPubDateTextView);
					publishTimeTextView.setText(newsList.getPublishTime()); 
					newsListView.addView(view);
				}
		  }
    }
    
    private void  renderArticleTitleImage(final String  imgUrl, final ImageView  imageView){	 
		GlobalHelper.outLog("从远程获取文章图片,URL:" + imgUrl , 0, GlobalHelper.class.getName());
		final String  picFileName = imgUrl.substring(imgUrl.lastIndexOf("/")+1); 
		final  String localImgPath = SystemConfig.ARTICLE_PIC_STORE_PATH + picFileName;	  
		File  newFile = new File(localImgPath);
		// Even on a cache hit, decoding runs off the UI thread and the result is posted to the
		// handler.
		if(newFile.exists()){
			GlobalHelper.outLog("图片已经存在,PATH:" + localImgPath , 0, GlobalHelper.class.getName());
			Thread  thread = new Thread() {   
				@Override
		        public void run() {  
					Drawable drawable = Drawable.createFromPath(localImgPath);  
					Message message = new Message();
					RemoteImageLoad  remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView); 
					remoteImageLoad.setDrawable(drawable);
					message.obj = remoteImageLoad;
					showNewsTitleImageHandler.sendMessage(message);
		        }
			};
			thread.start(); 
		}else{  
			 Thread  thread = new Thread() {   
				 @Override
		         public void run() {         
		             try {  
						// Unlike picFileName this keeps the leading slash, giving "/b.jpg", and
						// serves only as the source name for createFromStream.
						String srcName = imgUrl.substring(imgUrl.lastIndexOf("/"));
		            	InputStream in = new URL(imgUrl).openStream();
		            	Drawable drawable;
		            	try {
		            		drawable = Drawable.createFromStream(in, srcName);
		            	} finally {
		            		in.close();
		            	}
		            	Bitmap  b =  ImageUtils.drawableToBitmap(drawable);//Drawable转换成Bitmap
		            	// Saving under picFileName lets the exists check above find the file the
		            	// next time this URL is rendered.
		            	GlobalHelper.saveBitmpFile(b, SystemConfig.ARTICLE_PIC_STORE_PATH, picFileName); 
		            	Message message = new Message();
		            	RemoteImageLoad  remoteImageLoad = new RemoteImageLoad();
		    			remoteImageLoad.setImageView(imageView); 
		    			remoteImageLoad.setDrawable(drawable);
		    			message.obj = remoteImageLoad;
		    			showNewsTitleImageHandler.sendMessage(message);
		             } catch (Exception e) {  
		            	 e.printStackTrace();
					}
		         }  
		     };
		     thread.start();  
		 }
    }

}
