/*
 * Shows the photo albums of one car series and opens any photo full screen. load() fetches the
 * albums on a worker thread, and showAlbumHandler then builds one collapsible category row per
 * album, each holding a grid of thumbnails. Each grid cell gets its thumbnail from
 * renderModelImage, and tapping it loads the large photo through renderModelBigImage. Both loaders
 * read a local file cache first, else download and save a copy, and hand the drawable to a
 * main-thread Handler inside a RemoteImageLoad. currentPicID and the flattened autoPics list let
 * the prev/next buttons move through every photo of every album in order.
 */
package com.nordalix.client.activity.auto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.AutoHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.AutoAblum;
import com.nordalix.client.model.AutoPic;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Worker threads never touch views. They only write autoAblums or post a RemoteImageLoad, and the
 * three Handlers created in handler() do all view updates.
 */
public class AutoAlbumActivity extends BaseActivity implements BaseInterface{
	LinearLayout backBut;
	TextView title;
	Handler showModelBigImageHandler;
	Handler showAlbumHandler;
	RelativeLayout autoAblumView ,bigPicView;
	LinearLayout autoPicListView,noDataView,reloadView;
	LinearLayout bigPicLayout,picLoadingView;
	Button prevPicButton,nextPicButton;
	LoadingMsgDialog progressDialog;
	Handler showModelImageHandler;
	String seriesName ,seriesID ;
	/**
	 * Id of the large photo now open. It stays at the int default 0 until a thumbnail is tapped,
	 * and findNextPic/findPrevPic return null while it is not above 0.
	 */
	int currentPicID;
	
	/**
	 * Replaced whole by the worker thread in load(), then read on the main thread by
	 * showAlbumHandler after its message arrives.
	 */
	ArrayList<AutoAblum> autoAblums = new ArrayList<AutoAblum>();
	/**
	 * Every photo from every non-empty album, in album order, appended by renderAlbumListView.
	 * Prev/next navigation searches this list by id.
	 */
	ArrayList<AutoPic>  autoPics= new ArrayList<AutoPic>();
		
	//缩放图片处理
	Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist;
    private static final String TAG = "Touch";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载布局
		setContentView(R.layout.auto_album);
		
		//初始化
		this.init();
		//加载事件注册
		this.event();
		//加载处理器
		this.handler();
		//加载处理
		this.load();
	}

	@Override
	public void init() {
		// The launching intent must carry both extras. Without any extras, getExtras() returns
		// null and the next line fails.
		Bundle bundle = getIntent().getExtras();
		seriesName = bundle.getString("auto_series_name"); 
		seriesID   = bundle.getString("auto_series_id");
		
		backBut = (LinearLayout)findViewById(R.id.backButton);
		
		title   = (TextView)findViewById(R.id.navgetTitleTextView);
		title.setText("["+seriesName+"]的图片");
		
		autoAblumView =(RelativeLayout)findViewById(R.id.autoAblumView);
		autoPicListView =(LinearLayout)findViewById(R.id.autoPicListView);
		bigPicView      = (RelativeLayout)findViewById(R.id.bigPicView);
		bigPicLayout =(LinearLayout)findViewById(R.id.bigPicLayout);
		picLoadingView = (LinearLayout)findViewById(R.id.picLoading);
		noDataView  =(LinearLayout)findViewById(R.id.noDataStateView);
		prevPicButton = (Button)findViewById(R.id.prevPicButton) ;
		nextPicButton = (Button)findViewById(R.id.nextPicButton);
		reloadView =(LinearLayout)findViewById(R.id.reloadView);
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AutoAlbumActivity.this.finish();
			}			
		});
		
		// Tapping the reload area runs the whole fetch again, with a new progress dialog.
		reloadView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                AutoAlbumActivity.this.load();
            }           
        });
		
		// findPrevPic returns the current photo itself when it is already first, so an id equal to
		// currentPicID means there is nothing to move to. For example, with ids [5,8,9] and
		// current 5, it returns 5 and the toast is shown. It returns null when no photo has been
		// opened.
		prevPicButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AutoPic pervPic =AutoAlbumActivity.this.findPrevPic();
				if (pervPic != null && pervPic.getId() != currentPicID) {
					bigPicView.setVisibility(View.VISIBLE);
					bigPicView.setFocusable(true);
					// The image area stays hidden behind the loading view until
					// showModelBigImageHandler receives the decoded drawable.
					bigPicLayout.setVisibility(View.GONE);
					picLoadingView.setVisibility(View.VISIBLE);
					 
					//保存当前大图ID
					currentPicID = pervPic.getId();
					//初始化缩放视图
					LayoutInflater zoomImageView = LayoutInflater.from(AutoAlbumActivity.this);
					// A new zoom layout replaces the old one on every switch, so each photo starts
					// with a fresh GestureImageView rather than the previous view's state.
					View zoomImageViewLayout = zoomImageView.inflate(R.layout.subview_zoom_img_view, null);
		            bigPicLayout.removeAllViews();
		            bigPicLayout.addView(zoomImageViewLayout);
					GestureImageView gestureImageView = (GestureImageView)zoomImageViewLayout.findViewById(R.id.gestureImageView);
					//重新加载图片
					AutoAlbumActivity.this.renderModelBigImage(pervPic.getSrcPicUrl(),gestureImageView);	
				}
				else{
					GlobalHelper.outScreenMessage(AutoAlbumActivity.this, "当前图片已经是第一张图片了!", Toast.LENGTH_SHORT);
				}
			}			
		});
		
		nextPicButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AutoPic nextPic =AutoAlbumActivity.this.findNextPic();
				// Mirrors the prev button. findNextPic returns the current photo when it is last,
				// so an equal id shows the toast instead.
				if (nextPic != null  && nextPic.getId() != currentPicID) {
					bigPicView.setVisibility(View.VISIBLE);
					bigPicView.setFocusable(true);
					bigPicLayout.setVisibility(View.GONE);
					picLoadingView.setVisibility(View.VISIBLE);
					
					//保存当前大图ID
					currentPicID = nextPic.getId();
					//初始化缩放视图
					LayoutInflater zoomImageView = LayoutInflater.from(AutoAlbumActivity.this);
					View zoomImageViewLayout = zoomImageView.inflate(R.layout.subview_zoom_img_view, null);
		            bigPicLayout.removeAllViews();
		            bigPicLayout.addView(zoomImageViewLayout);
					GestureImageView gestureImageView = (GestureImageView)zoomImageViewLayout.findViewById(R.id.gestureImageView);
					//重新加载图片
					AutoAlbumActivity.this.renderModelBigImage(nextPic.getSrcPicUrl(),gestureImageView);
				}
				else{
					GlobalHelper.outScreenMessage(AutoAlbumActivity.this, "当前图片已经是最后一张图片了!", Toast.LENGTH_SHORT);
				}
			}			
		});
		
	}

	@Override
	public void handler() {
		//加载图库处理器
        showAlbumHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//如果不为空
				if (autoAblums!=null && autoAblums.size()>0) {
					//显示图库
					AutoAlbumActivity.this.renderAlbumListView();
					//执行的动画
					Animation animation = AnimationUtils.loadAnimation(AutoAlbumActivity.this, R.anim.push_left_in);
					// The slide-in animation is attached before the album view is made visible, so
					// it plays as the view appears.
					autoAblumView.setAnimation(animation);
					autoAblumView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					autoAblumView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				//进度条处理
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
        };
		//加载图像处理器
        showModelImageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//进行缓存呈现
	        	Animation animation = AnimationUtils.loadAnimation(AutoAlbumActivity.this, R.anim.fade);
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;
				//还原图像
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
				//动画执行
				remoteImageLoad.getImageView().setAnimation(animation);
				//展示
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
				//去除加载的标志
				if (picLoadingView.getVisibility() == View.VISIBLE) {
					picLoadingView.setVisibility(View.GONE);
				}
			}
        };
        
		// Receives large photos from renderModelBigImage. It reveals the image area, and a tap on
		// the image closes the whole overlay.
		showModelBigImageHandler  = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;
				//展示大图
	        	bigPicLayout.setVisibility(View.VISIBLE);
	        	//还原图像
				remoteImageLoad.getGestureImageView().setImageDrawable(remoteImageLoad.getDrawable());
				//支持图片关闭
				remoteImageLoad.getGestureImageView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						//关闭
						bigPicView.setVisibility(View.GONE);
					}
				});
				//去除加载的标志
				if (picLoadingView.getVisibility() == View.VISIBLE) {
					picLoadingView.setVisibility(View.GONE);
				}
			}
        };
        
		
	}

	private void load() {		
		// A new dialog is built on every call, including reloads, so that showAlbumHandler
		// dismisses the one shown for this fetch.
		progressDialog = new LoadingMsgDialog(this, R.style.PubDialogStyle,getString(R.string.loading_series_album_data_msg));
		progressDialog.show();		
		// The network fetch runs off the main thread. The result is assigned first and only then
		// signalled, so the handler reads the new list.
		new Thread(){
			public void run(){						
				autoAblums = AutoHelper.getAutoPicList(seriesID);				
				//通知完成
				showAlbumHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void renderAlbumListView(){
		AutoAblum autoAblum = new AutoAblum();
		AutoPic autoPic = new AutoPic();
		int listSize = this.autoAblums.size();
		//动态加载列表
		LayoutInflater inflater = this.getLayoutInflater();		
		//计算单元格的高度
		View picItemView  = inflater.inflate(R.layout.auto_album_pic_item, null);
		int itemHeight  = getViewHeight(picItemView); 
		
		for (int i = 0; i < listSize; i++) {
			autoAblum = autoAblums.get(i);
			// Albums with null or empty picture lists get no row and add nothing to autoPics.
			if (autoAblum.getPics() !=null && autoAblum.getPics().size()>0) {
				//遍历媒体数组
				autoPics.addAll(autoAblum.getPics());
				
				//加载行布局
				View convertView = inflater.inflate(R.layout.auto_album_item, null);				
				//分类
				LinearLayout albumCategoryView = (LinearLayout)convertView.findViewById(R.id.albumCategoryView);
				TextView albumCateTextView = (TextView)convertView.findViewById(R.id.albumCateTextView);
				albumCateTextView.setText(autoAblum.getCategory()+"(共"+autoAblum.getPics().size()+"张)");
				final ImageView downIcoImageView = (ImageView)convertView.findViewById(R.id.downIcoImageView);				
				
				//gridView
				final GridView picsGridView = (GridView)convertView.findViewById(R.id.picsGridView);
				
				// Tapping the category header collapses or expands that album's grid and swaps the
				// arrow icon to match.
				albumCategoryView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						//判断是否可见
						if (picsGridView.getVisibility() == View.VISIBLE) {
							picsGridView.setVisibility(View.GONE);
							//加载向下图标
							downIcoImageView.setImageResource(R.drawable.down);
						}
						else{
							picsGridView.setVisibility(View.VISIBLE);
							//加载向上图标
							downIcoImageView.setImageResource(R.drawable.up);
						}						
					}					
				});
				
				//计算GridView的高度
				int gvHeight = 0;
				if (autoAblum.getPics().size()%3 == 0) {
					gvHeight = (autoAblum.getPics().size()/3)*itemHeight;
				}else{
					gvHeight = (autoAblum.getPics().size()/3 + 1)*itemHeight;
				}
				// The cast requires the grid's layout params to be LinearLayout params, which
				// holds only if its parent in auto_album_item is a LinearLayout.
				LayoutParams linearParams =(LayoutParams) picsGridView.getLayoutParams(); 
				linearParams.height = gvHeight + 10;
				picsGridView.setLayoutParams(linearParams);
				//初始化
				AlbumGridViewAdapter albumGridViewAdapter = new AlbumGridViewAdapter(this,autoAblum.getPics(),seriesID);
				picsGridView.setAdapter(albumGridViewAdapter);
				
				//加入列表中
				autoPicListView.addView(convertView);
		}
		}	
	}
	
	/**
	 * Loads a thumbnail into imageView on a worker thread. The cache key is the text after the
	 * last '/'. For example, "…/a/b/p1.jpg" is stored as SERIES_LOGO_STORE_PATH + seriesID +
	 * "/p1.jpg".
	 */
	private void renderModelImage(final String imgUrl, final ImageView imageView) {
		//如果缓存中不存在从服务器获取
		final String picFileName  = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
		final String localImgPath = SystemConfig.SERIES_LOGO_STORE_PATH+seriesID+"/"+picFileName;
		File newFile = new File(localImgPath);
		if(newFile.exists()){
			// On a cache hit the file is decoded on the worker thread, and only the result goes to
			// the main thread.
			new Thread(){
				public void run(){	
					Drawable drawable = Drawable.createFromPath(localImgPath);
					Message message =new Message();
					RemoteImageLoad remoteImageLoad  = new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					message.obj = remoteImageLoad;
					//操作都需要交给主线程
					showModelImageHandler.sendMessage(message);
				}
			}.start();
		}else {
			new Thread(){
				public void run(){	
					try {
						// Unlike picFileName, this keeps the leading slash. It is passed only as
						// the source name for createFromStream.
						String srcName =imgUrl.substring(imgUrl.lastIndexOf("/"));
						InputStream inputStream = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, srcName);
						} finally {
							// The stream is closed in finally, so it is released even when
							// decoding throws.
							inputStream.close();
						}
						
						//保存一份到本地
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);	
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.SERIES_LOGO_STORE_PATH+seriesID+"/" , picFileName);
						
						Message message =new Message();
						RemoteImageLoad remoteImageLoad  = new RemoteImageLoad();
						remoteImageLoad.setImageView(imageView);
						remoteImageLoad.setDrawable(drawable);
						message.obj = remoteImageLoad;
						//操作都需要交给主线程
						showModelImageHandler.sendMessage(message);						
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();	
		}   
    }
	
	/**
	 * Loads the full-size photo into the given zoom view, using the same cache path rule as
	 * renderModelImage. The two loaders share one directory, keyed only by file name.
	 */
	private void renderModelBigImage(final String imgUrl, final GestureImageView gestureImageView) {
		//如果缓存中不存在从服务器获取
		final String picFileName  = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
		final String localImgPath = SystemConfig.SERIES_LOGO_STORE_PATH+seriesID+"/"+picFileName;
		File newFile = new File(localImgPath);
		if(newFile.exists()){
			new Thread(){
				public void run(){	
					try {
						Uri imgUri = Uri.fromFile(new File(localImgPath));
						//缩略图 //减小内存的占用，需要做些压缩。
						Bitmap bitmap = ImageUtils.safeDecodeStream(imgUri, 1, AutoAlbumActivity.this.getContentResolver());
						Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
						
						//初始化消息
						Message message =new Message();
						RemoteImageLoad remoteImageLoad  = new RemoteImageLoad();
						remoteImageLoad.setDrawable(drawable);
						remoteImageLoad.setGestureImageView(gestureImageView);
						message.obj = remoteImageLoad;
						//操作都需要交给主线程
						showModelBigImageHandler.sendMessage(message);	
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}else {
			new Thread(){
				public void run(){	
					try {
						// A downloaded photo is saved to the cache before display, so reopening it
						// takes the cached branch.
						Bitmap bitmap  = ImageUtils.getRemoteImageToBitmap(imgUrl,2);
						//保存到本地
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.SERIES_LOGO_STORE_PATH+seriesID+"/" , picFileName);
						
						//转换为Drawable
						Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
						
						//初始化消息
						Message message =new Message();
						RemoteImageLoad remoteImageLoad  = new RemoteImageLoad();
						remoteImageLoad.setDrawable(drawable);
						remoteImageLoad.setGestureImageView(gestureImageView);
						message.obj = remoteImageLoad;
						//操作都需要交给主线程
						showModelBigImageHandler.sendMessage(message);	
					} catch (Exception e) {
						// Any download, save or decode failure still posts a message, here with
						// the newspic drawable, so the overlay shows something and the loading
						// view is cleared.
						e.printStackTrace();
						//下载或保存失败时显示默认图片,去除加载的标志
						Message message =new Message();
						RemoteImageLoad remoteImageLoad  = new RemoteImageLoad();
						remoteImageLoad.setDrawable(getResources().getDrawable(R.drawable.newspic));
						remoteImageLoad.setGestureImageView(gestureImageView);
						message.obj = remoteImageLoad;
						showModelBigImageHandler.sendMessage(message);
					}
				}
			}.start();
		}
    }
	
	/**
	 * Adapter for one album's grid. Its autoPics field holds only that album's photos, separate
	 * from the activity's flattened list.
	 */
	class AlbumGridViewAdapter extends BaseAdapter {
        private Context mContext;
		private ArrayList<AutoPic> autoPics;
		private String seriesID;
        
        public AlbumGridViewAdapter(Context context,ArrayList<AutoPic> autoPics,String seriesID){
            this.mContext = context;
            this.autoPics = autoPics;
            this.seriesID = seriesID;
        }
        
        public int getCount() {
            return autoPics.size();
        }

        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            return (position<autoPics.size()?autoPics.get(position):null);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	// A cell is inflated only when the grid has none to recycle. New or recycled, it gets
        	// this position's click listener and image request.
        		final AutoPic autoPic =autoPics.get(position);
        		final String bigPicUrl = autoPic.getSrcPicUrl();
    			final int picID = Integer.valueOf(autoPic.getId());
        		 
        		//加载单元格布局
        	if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.auto_album_pic_item, null);        		
        	}
        		// The listener captures this cell's id and URL. Setting currentPicID here is what
        		// lets prev/next continue from the tapped photo.
        		convertView.setOnClickListener(new OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					//展示大图
    					bigPicView.setVisibility(View.VISIBLE);
    					
    					//获取焦点
    					bigPicView.setFocusable(true);
    					
    					LayoutInflater zoomImageView = LayoutInflater.from(AutoAlbumActivity.this);
    					View zoomImageViewLayout = zoomImageView.inflate(R.layout.subview_zoom_img_view, null);
			            bigPicLayout.removeAllViews();
			            bigPicLayout.addView(zoomImageViewLayout);
    					GestureImageView gestureImageView = (GestureImageView)zoomImageViewLayout.findViewById(R.id.gestureImageView);
    					
    					picLoadingView.setVisibility(View.VISIBLE);
	    				
    					//保存当前大图ID
    					currentPicID = picID;
    					
    					//加载大图
			        	AutoAlbumActivity.this.renderModelBigImage(bigPicUrl,gestureImageView);
    				}
    			});
        		// Every call, including for a recycled cell, starts a new thumbnail load for this
        		// position.
        		ImageView picImageView =(ImageView)convertView.findViewById(R.id.autoPicImageView);
        		//加载图片
                AutoAlbumActivity.this.renderModelImage(autoPic.getSmallPicUrl(),picImageView);
            return convertView;           
        }
    }
	
	/**
	 * 查找下一张大图
	 */
	private AutoPic findNextPic(){
		AutoPic autoPic = new AutoPic();
		if (currentPicID > 0) {
			for (int i = 0; i < autoPics.size(); i++) {
				//查找当前图片
				 autoPic =autoPics.get(i);
				 if (currentPicID == autoPic.getId() ) {
					if (i+1 < autoPics.size()) {
						autoPic = autoPics.get(i+1);
					}
					break;
				}
			}
			return autoPic;
		}
		return null;
	}
	
	
	/**
	 * 查找上一张大图
	 */
	private AutoPic findPrevPic(){
		AutoPic autoPic  = new AutoPic();
		if (currentPicID > 0) {			
			 for (int i = 0; i < autoPics.size(); i++) {
				//查找当前图片
				 autoPic = autoPics.get(i);
				 if (currentPicID == autoPic.getId()) {
					if (i-1 >=0) {
						autoPic = autoPics.get(i-1);
					}
					break;
				}
			}
			return autoPic;
		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		//是否关闭大图显示
		if(bigPicView.getVisibility() == View.VISIBLE){
			bigPicView.setVisibility(View.GONE);
		}
		else{
			super.onBackPressed();
		}
    }
	
}
