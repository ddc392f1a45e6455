/*
 * Shows the photos of one travel post as swipeable full-screen pages, with a page counter, comment
 * and like counts, and toolbars that toggle when a photo is tapped. load parses the photo list
 * from the JSON extra on a background thread, then showDataHandler builds one empty container per
 * photo, attaches MyPagerAdapter and jumps to the photo whose id came with the intent. Each time
 * the pager settles on a new page, setPrimaryItem records curPager, updates the counter and calls
 * loadPhotoView, which fills that page once and fetches its image through loadImage: memory map
 * first, then the cached file, then the network, using a single-thread pool. Worker threads hand
 * results back by posting Messages to Handlers built in handler(), so onCreate runs init, event,
 * handler and load in that order.
 */
package com.nordalix.client.activity.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.CommunityHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.TravelPhoto;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友游记照片查看页面
 */
public class TravelDetailPageViewActivity extends BaseActivity implements BaseInterface {
	LinearLayout  photoPageView,buttomToolbarView,pageView,dataLoadingView,noDataView,commentButton,goodButton,topToolbarView,backButton,goPreviButton,goNextButton;	
	TextView countPageTextView,curPageTextView,curPhotoDescTextView,commentTotalTextView,goodTotalTextView;
	/**
	 * One container per photo, in the same order as travelPhotos, so a list index is also a photo
	 * index; the adapter serves these same instances, so content inflated into a page is kept when
	 * the pager removes and re-adds it.
	 */
	ArrayList<View> viewList = new ArrayList<View>();
	LayoutInflater inflater;
	/**
	 * Zero-based index of the page the pager last made primary. It starts at -1 so that the first
	 * setPrimaryItem call, even for page 0, counts as a change and loads that page.
	 */
	int curPager = -1;
	String postJson,travelID,photoID;
	/**
	 * Replaced as a whole by the thread started in load; the UI thread reads it only after
	 * showDataHandler receives its message.
	 */
	ArrayList<TravelPhoto> travelPhotos = new ArrayList<TravelPhoto>();
	ViewPager photoViewPager;
	int pos  = 0;
	//异步图像加载
	private  ThreadPoolExecutor poolExecutor = null;
	/**
	 * Each Handler is constructed in handler() on the UI thread, so messages posted from worker
	 * threads are handled on that thread.
	 */
	Handler showDataHandler,setPageCodeHandler,setPhotoCommentHandler,showPhotoImageHandler,hideToolbarHandler;
	/**
	 * Public and static, so it can be posted to without a reference to this activity; every
	 * instance overwrites it in handler().
	 */
	public static  Handler refershCommentTotalHandler;
	Handler refershGoodTotalHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnuity_travel_detail_page);
		init();
		event();
		handler();
		load();				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts the running image job and drops queued ones, so no further loads
		// are started for this screen.
		poolExecutor.shutdownNow();
	}
	
	/*
	 * 初始化页面
	 */
	@Override
	public void init() {
		//打开一个线程池
		poolExecutor = new ThreadPoolExecutor(1,1,1000 , TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(),new ThreadPoolExecutor.DiscardOldestPolicy());    
		inflater = getLayoutInflater();
		 Bundle bundle = this.getIntent().getExtras();
		 // Without extras all three stay null. A null photoID matches no photo in getPhotoIndex,
		 // so the pager opens on the first page.
		 if(bundle!= null){
			 travelID = bundle.getString("post_id");
			 photoID = bundle.getString("photo_id");
			 postJson = bundle.getString("json");//JUST 缓存
		 }
		 backButton = (LinearLayout)this.findViewById(R.id.backButton);
		 dataLoadingView = (LinearLayout)this.findViewById(R.id.dataLoadingStateView);
		 noDataView = (LinearLayout)this.findViewById(R.id.noDataStateView);
		 pageView = (LinearLayout)this.findViewById(R.id.pageView);	
		 countPageTextView  = (TextView)this.findViewById(R.id.countPageTextView);
		 curPageTextView = (TextView)this.findViewById(R.id.curpageTextView);
		 topToolbarView  = (LinearLayout)this.findViewById(R.id.topToolbarView);
		 buttomToolbarView  = (LinearLayout)this.findViewById(R.id.bootomToolBarView);		 
		 goPreviButton  =  (LinearLayout)this.findViewById(R.id.goPreviButton);
		 goNextButton = (LinearLayout)this.findViewById(R.id.goNextButton);
		 commentButton = (LinearLayout)this.findViewById(R.id.commentButton);
		 commentTotalTextView = (TextView)this.findViewById(R.id.commentTotalTextView);
		 goodButton = (LinearLayout)this.findViewById(R.id.goodButton);
		 goodTotalTextView =  (TextView)this.findViewById(R.id.goodTotalTextView);
		 photoViewPager = (ViewPager)this.findViewById(R.id.photoViewPager);
	}
	
	
	/**
	 * Fills viewList with empty containers, one per photo. It runs once, from showDataHandler,
	 * before the adapter is attached.
	 */
	private void initTabView(){
		LayoutInflater MyInflater = getLayoutInflater();  		
		for(int i=0;i<travelPhotos.size();i++){				
			View myView = MyInflater.inflate(R.layout.subview_custom_view, null);
			myView.setId(i);
			viewList.add(myView);
		}
	}

	/*
	 * 获取用户游记浏览列表
	 */
	public void load() {
		//先显示正在加载的状态.
		dataLoadingView.setVisibility(View.VISIBLE);
		// Parsing runs off the UI thread; the field assignment happens before the empty message is
		// sent, so showDataHandler sees the new list.
		new Thread(new Runnable() {
			@Override
			public void run() {				
				travelPhotos = CommunityHelper.getTravelPhotos(postJson);		
				showDataHandler.sendEmptyMessage(0);
			}
		}).start();		
	}
	
	/*
	 * 绑定照片事件
	 */
	@Override
	public void handler() {
		showDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// buildPageView and initTabView must run before setAdapter, because getCount reads
				// viewList.size() as soon as the adapter is attached.
				if(travelPhotos!= null && travelPhotos.size() > 0){
					buildPageView();					
					initTabView();
					photoViewPager.setAdapter(new MyPagerAdapter());
					//应该根据选择的照片进行设置。
					pos = getPhotoIndex();
					// getPhotoIndex returns travelPhotos.size() when no id matches. For 5 photos
					// that is 5, which is out of range, so the first page, 0, is used.
					if(pos > 0 && pos < travelPhotos.size()){
						photoViewPager.setCurrentItem(pos);
					}else{
						photoViewPager.setCurrentItem(0);
					}					
					topToolbarView.setVisibility(View.VISIBLE);
					buttomToolbarView.setVisibility(View.VISIBLE);
				}else{
					topToolbarView.setVisibility(View.GONE);
					buttomToolbarView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}				
				// The loading indicator is hidden in both branches, whether or not photos were
				// found.
				dataLoadingView.setVisibility(View.GONE);
			}
		};
		
		setPageCodeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// curPager is zero-based and the label is one-based, so for curPager 2 the label
				// shows "3".
				curPageTextView.setText(String.valueOf(curPager+1));
			}
		};
		
		setPhotoCommentHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs each time the primary page changes, and both click listeners are replaced
				// so that they capture the id of the photo now shown.
				final PhotoCommentHandler commentHandler = (PhotoCommentHandler)msg.obj;
				// A total of zero or less hides the badge and clears its text to "", which
				// refershCommentTotalHandler treats as zero.
				if(commentHandler.getCommentTotal() >0){
					commentTotalTextView.setText(String.valueOf(commentHandler.getCommentTotal()));
					commentTotalTextView.setVisibility(View.VISIBLE);
				}else{
					commentTotalTextView.setText("");
					commentTotalTextView.setVisibility(View.GONE);
				}
				//处理评论按钮事件
				commentButton.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();  
						bundle.putString("post_id", travelID);  
						bundle.putString("photo_id", commentHandler.getPhotoID());
						bundle.putString("post_type", "travel_note");
						Intent intent = new Intent();
						intent.setClass(TravelDetailPageViewActivity.this, PostCommentActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				if(commentHandler.getGoodTotal() >0){
					goodTotalTextView.setText(String.valueOf(commentHandler.getGoodTotal()));
					goodTotalTextView.setVisibility(View.VISIBLE);
				}else{
					goodTotalTextView.setText("");
					goodTotalTextView.setVisibility(View.GONE);
				}
				goodButton.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The like request is a blocking network call, so it runs on its own
						// thread; its result returns through refershGoodTotalHandler or
						// messageHandler.
						new Thread(){
							public void run() {
								//发送点赞
								doPostGood(commentHandler.getPhotoID(), goodTotalTextView);		
							};
						}.start();						
					}
				});
			}
		};
		
		//显示照片
		showPhotoImageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Images from memory, file and network all end here, so attaching the drawable,
				// hiding the loading text and fading in happen on the UI thread.
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;						
				remoteImageLoad.getGestureImageView().setImageDrawable(remoteImageLoad.getDrawable());
				remoteImageLoad.getLoadingTextView().setVisibility(View.GONE);
				Animation fade_in = AnimationUtils.loadAnimation(TravelDetailPageViewActivity.this, R.anim.fade);
				remoteImageLoad.getGestureImageView().setAnimation(fade_in);
				remoteImageLoad.getGestureImageView().setVisibility(View.VISIBLE);
				remoteImageLoad.getGestureImageView().setOnClickListener(new  View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						//点击照片时切换操作区域的显示
						hideToolbarHandler.sendEmptyMessage(0);
					}
				});
			}
		};
		
		//显示/隐藏操作区域
		hideToolbarHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//按键控制显示区域
				if(topToolbarView.isShown()){
					Animation fade_in = AnimationUtils.loadAnimation(TravelDetailPageViewActivity.this, R.anim.push_up_out);
					topToolbarView.setAnimation(fade_in);
					topToolbarView.setVisibility(View.GONE);
					Animation fade_in2 = AnimationUtils.loadAnimation(TravelDetailPageViewActivity.this, R.anim.push_down_out);
					buttomToolbarView.setAnimation(fade_in2);
					buttomToolbarView.setVisibility(View.GONE);	
				}else{
					Animation fade_in = AnimationUtils.loadAnimation(TravelDetailPageViewActivity.this, R.anim.push_down_in);
					topToolbarView.setAnimation(fade_in);
					topToolbarView.setVisibility(View.VISIBLE);		
					Animation fade_in1 = AnimationUtils.loadAnimation(TravelDetailPageViewActivity.this, R.anim.push_up_in);
					buttomToolbarView.setAnimation(fade_in1);
					buttomToolbarView.setVisibility(View.VISIBLE);	
				}
			}
		};
		
		//刷新界面喜欢的总数
		refershGoodTotalHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The view arrives through msg.obj and shadows the field. Its text is either "" or
				// a number: "" becomes "1", and "4" becomes "5".
				TextView goodTotalTextView = (TextView)msg.obj;
				if( !goodTotalTextView.isShown()) goodTotalTextView.setVisibility(View.VISIBLE);				
				if(!goodTotalTextView.getText().equals("")){
					int temp = Integer.parseInt(goodTotalTextView.getText().toString());
					goodTotalTextView.setText(String.valueOf(temp+1));
				}else{
					goodTotalTextView.setText("1");
				}
			}
		};
		
		//刷新评论总数
		refershCommentTotalHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				// An empty badge becomes "1" and is made visible; "3" becomes "4". Visibility is
				// set only in the empty branch, since a non-empty badge is already shown.
				if(TextUtils.isEmpty(commentTotalTextView.getText())){
					commentTotalTextView.setText("1");
					commentTotalTextView.setVisibility(View.VISIBLE);
				}else{
					int temp = Integer.parseInt(commentTotalTextView.getText().toString());
					temp += 1;
					commentTotalTextView.setText(String.valueOf(temp));
				}				
			}
		};
	}


	/*
	 * 触发页面事件
	 */
	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//处理向前翻页事件.
		goPreviButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page, a notice text is posted to messageHandler instead of moving
				// the pager.
				if(curPager > 0){
					photoViewPager.setCurrentItem(curPager-1);
				}else{
					Message message = new Message();
					message.obj = "当前已经是第一张照片了.";
					messageHandler.sendMessage(message); 
				}				
			}
		});
		//处理向后翻页事件
		goNextButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 5 photos, curPager 4 gives 4+1 < 5, which is false, so the last page posts
				// a notice instead of moving.
				if(curPager+1 < travelPhotos.size()){
					photoViewPager.setCurrentItem(curPager+1);
				}else{
					Message message = new Message();
					message.obj = "没有照片了";
					messageHandler.sendMessage(message); 
				}				
			}
		});
	}
	
	/**
	 * Called from setPrimaryItem each time the primary page changes. The page is inflated and its
	 * image requested only while its container is empty, so returning to a page reuses it, while
	 * the comment and like bar is refreshed on every call.
	 */
	public void loadPhotoView(int postion){		
		//加载照片
		LinearLayout  dataView = (LinearLayout)viewList.get(postion).findViewById(R.id.CustomView);
		// The new instance is replaced at once by the list element for this position.
		TravelPhoto travelPhoto  = new TravelPhoto();
		travelPhoto = travelPhotos.get(postion);	
		
		if(dataView.getChildCount() <= 0){
			View travelPhotoView = inflater.inflate(R.layout.commnuity_travel_detail_page_item, dataView,false);
			GestureImageView photoImageView = (GestureImageView)travelPhotoView.findViewById(R.id.photoImageView);
			TextView picLoadingTextView = (TextView)travelPhotoView.findViewById(R.id.picLoadingTextView);
			//显示图片
			loadImage(travelPhoto.getImgs()[1],photoImageView,picLoadingTextView,2);
			dataView.addView(travelPhotoView);
			//照片说明处理.
			TextView photoDescTextView = (TextView)travelPhotoView.findViewById(R.id.photoDescTextView);
			// The description overlay is shown only for a non-null, non-empty title; otherwise it
			// keeps the layout's default state.
			if(travelPhoto.getTitle()!=null && !travelPhoto.getTitle().equals("")){			
				photoDescTextView.setBackgroundColor(getResources().getColor(R.color.public_alpha_20_black));
				photoDescTextView.setText(travelPhoto.getTitle());
				photoDescTextView.setVisibility(View.VISIBLE);
			}
		}		
		// Totals come from the parsed photo, not from earlier taps. A photo parsed with 2 likes
		// shows 3 after a like, but shows 2 again after swiping away and back.
		PhotoCommentHandler commentHandler = new PhotoCommentHandler();
		commentHandler.setCommentTotal(travelPhoto.getCommentTotal());
		commentHandler.setGoodTotal(travelPhoto.getGoodTotal());
		commentHandler.setPhotoID(travelPhoto.getId());
		Message message = new Message();
		message.obj = commentHandler;
		setPhotoCommentHandler.sendMessage(message);		
	}
	
	/**
	 * 友游记浏览页底部操作处理类
	 */
	class PhotoCommentHandler{
		/**
		 * Carries one photo's id and totals from loadPhotoView to setPhotoCommentHandler; the
		 * click listeners keep the instance and read its id when tapped.
		 */
		private String photoID;
		private int commentTotal;
		private int goodTotal;
		/**
		 * @return photoID
		 */
		public String getPhotoID() {
			return photoID;
		}
		/**
		 * @param photoID 要设置的 photoID
		 */
		public void setPhotoID(String photoID) {
			this.photoID = photoID;
		}
		/**
		 * @return commentTotal
		 */
		public int getCommentTotal() {
			return commentTotal;
		}
		/**
		 * @param commentTotal 要设置的 commentTotal
		 */
		public void setCommentTotal(int commentTotal) {
			this.commentTotal = commentTotal;
		}
		/**
		 * @return goodTotal
		 */
		public int getGoodTotal() {
			return goodTotal;
		}
		/**
		 * @param goodTotal 要设置的 goodTotal
		 */
		public void setGoodTotal(int goodTotal) {
			this.goodTotal = goodTotal;
		}
	}
	
	/**
	 * Serves the prebuilt containers in viewList instead of creating pages. Each page's key object
	 * is the view itself, which isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter{
		/**
		 * 返回总的页面数
		 */
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * 滑动的时候销毁当前的组件  
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the pager; it stays in viewList with its inflated
			// content and loaded image.
			container.removeView(viewList.get(position));
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
		
		/**
		 * 获取标题
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// The pager can call setPrimaryItem repeatedly for the same page, so the counter
			// update and loadPhotoView run only when the position actually changes.
			if(position != curPager){
				curPager = position;
				setPageCodeHandler.sendEmptyMessage(0);
				loadPhotoView(position);
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
		
	}
	
	/**
	 * 创建分页标志
	 */
	private void buildPageView(){
		// Writes the total and a provisional "1"; the queued setPageCodeHandler message then
		// rewrites the current-page label from curPager.
		int columCount = travelPhotos.size();
		if(columCount > 0){
			countPageTextView.setText(String.valueOf(columCount));
			curPageTextView.setText(String.valueOf(1));
			pageView.setVisibility(View.VISIBLE);
			setPageCodeHandler.sendEmptyMessage(0);
		}else{
			pageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 提交照片喜欢信息
	 */
	private void doPostGood(String photoID,TextView goodTotalTextView){
		// Pairs are joined with "&&", and photo_id is added only when non-null. For travelID "12"
		// and photoID "7", the body is "type=travel_note&&id=12&&photo_id=7".
		StringBuffer  buildUrlData = new StringBuffer();
		buildUrlData.append("type=").append("travel_note");
		buildUrlData.append("&&id=").append(travelID);
		if(photoID != null)buildUrlData.append("&&photo_id=").append(photoID);
		String serverReturnMsg = "";
		try {
			// A thrown exception is only printed, and serverReturnMsg stays "". That is non-null,
			// so parsing below throws JSONException and the failure notice is posted.
			serverReturnMsg = NetUtils.doPOST("http://api.autoclient.example/v2/post/good", buildUrlData.toString(),"UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Boolean isResult = false;
		String  returnMsg ="操作失败!";
		GlobalHelper.outLog("提交后反馈数据:"+ serverReturnMsg,0,this.getLocalClassName());
		if(serverReturnMsg != null){
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				// getBoolean throws when "result" is missing or not a boolean, which leads to the
				// catch branch. A true result adds one to the on-screen count; false posts the
				// failure notice.
				isResult = jsonObject.getBoolean("result");
				if(isResult){
					Message message2= new Message();
					message2.obj = goodTotalTextView;
					refershGoodTotalHandler.sendMessage(message2);
				}else{
					Message message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message); 
				}
			} catch (JSONException e) {
				Message message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message); 
				return;
			}
		}		
	}
	
	/**
	 * 获取当前照片在数组中的位置
	 * @return
	 */
	private int getPhotoIndex(){
		// Linear scan that returns the index of the first photo whose id equals photoID, or the
		// list size when none matches.
		int i  = 0;
		for(TravelPhoto photo:travelPhotos){
			if(photo.getId().equals(photoID)) break;
			i++;
		}
		return i;
	}
	
	private void loadImage(String imgID,GestureImageView imageView,TextView loadMsgTextView ,int scrale){
		// The cache file name is imgID plus ".jpg" under SystemConfig.POST_TITLE_IMG_STORE_PATH,
		// the same name LoadRemoteImage writes to. A memory hit still goes through
		// showPhotoImageHandler, so the view is updated on the UI thread.
		String localImgFileName= new StringBuilder(String.valueOf(imgID)).append(".jpg").toString();
		String localImgFilePath= new StringBuilder(String.valueOf(SystemConfig.POST_TITLE_IMG_STORE_PATH)).append(localImgFileName).toString();
		if( BusinessInfo.imageMap.containsKey(imgID)){
			//本地内存
			RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
			remoteImageLoad.setGestureImageView(imageView);
			remoteImageLoad.setDrawable(BusinessInfo.imageMap.get(imgID));
			remoteImageLoad.setLoadingTextView(loadMsgTextView);
			Message message = new Message();
			message.obj = remoteImageLoad;
			showPhotoImageHandler.sendMessage(message);
		}else{
			//本地文件
			File  imageFile = new File(localImgFilePath);
			if(imageFile.exists()){
				// A cached file is decoded with scale 1 whatever scrale is passed; only the
				// network path uses the caller's scale.
				poolExecutor.execute(new  LoadLocalImage(localImgFilePath,imgID,imageView,loadMsgTextView,1));							 
			}else{
				//远程文件
				poolExecutor.execute(new LoadRemoteImage(imgID,imageView,loadMsgTextView,scrale));
			}
		}
	}
	
	/**
	 * 开启异步图像线程:获取本地缓存
	 */
	class LoadLocalImage implements Runnable {		
		String imageFilePath,imageID;		
		int scrale;
		GestureImageView imageView;
		TextView loadMsgTextView;
		public LoadLocalImage(String imageFilePath,String imageID,GestureImageView imageView,TextView loadMsgTextView,int  scrale){		
			this.imageID = imageID;
			this.imageFilePath = imageFilePath;			
			this.imageView = imageView;		
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;			
		}
		@Override
		public void run() {
			GlobalHelper.outLog("获取本地图片,PATH:"+this.imageFilePath, 0, GlobalHelper.class.getName());
			Bitmap bitmap = null;
			try {
				// The message is posted even when decoding returns null, but only a non-null
				// bitmap's drawable is put in the memory map. On FileNotFoundException nothing is
				// posted and the loading text stays visible.
				bitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)), scrale, TravelDetailPageViewActivity.this.getContentResolver());
				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap); 
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setGestureImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				Message message = new Message();
				message.obj = remoteImageLoad;
				showPhotoImageHandler.sendMessage(message);
				if(bitmap != null) {
					//保存到内存
					BusinessInfo.imageMap.put(imageID,drawable);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 开启异步图像线程:获取远程
	 */
	class LoadRemoteImage implements Runnable {
		String imageID;
		GestureImageView imageView;
		TextView loadMsgTextView;
		int scrale;
		public LoadRemoteImage(String imageID,GestureImageView imageView,TextView loadMsgTextView,int  scrale){
			this.imageID = imageID;
			this.imageView = imageView;
			this.loadMsgTextView =loadMsgTextView;
			this.scrale =scrale;
		}
		
		@Override
		public void run() {
			// Uses the same file name that loadImage checks, so the next lookup for this id finds
			// the saved file.
			String  imageFileName= new StringBuilder(String.valueOf(imageID)).append(".jpg").toString();
			String  imageUrl = "http://api.autoclient.example/image/show?id=" + imageID;
			GlobalHelper.outLog("从远程获取标题图片,URL:"+imageUrl,0,GlobalHelper.class.getName());
			try {
				Bitmap bitmap = ImageUtils.getRemoteImageToBitmap(imageUrl,scrale);
				// The image is saved under the cache path before display. Any exception on this
				// path shows the newspic placeholder instead and caches nothing.
				GlobalHelper.saveBitmpFile(bitmap,SystemConfig.POST_TITLE_IMG_STORE_PATH,imageFileName);
				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap); 
				Message message = new Message();
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setGestureImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				message.obj = remoteImageLoad;
				showPhotoImageHandler.sendMessage(message);
				if(bitmap != null) {
					//保存到内存
					BusinessInfo.imageMap.put(imageID,drawable);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setGestureImageView(imageView);
				remoteImageLoad.setDrawable(getResources().getDrawable(R.drawable.newspic));
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				message.obj = remoteImageLoad;
				showPhotoImageHandler.sendMessage(message);
			}
		}		
	}
 }
