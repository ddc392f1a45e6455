/*
 * Shows one photo of a community post full screen with gesture support, taking it from the shared
 * in-memory drawable map, a local jpg file or a remote URL, in that order of preference. onCreate
 * wires the views, reads the photo, post and type IDs from the intent extras, builds the UI
 * handler and then starts the load. The loaders run on plain threads and hand a RemoteImageLoad to
 * the handler, which shows the drawable on the UI thread and hides the loading text. Loaded
 * drawables go into the shared map under the photo ID, and downloads are also saved as files so
 * later opens skip the network.
 */
package com.nordalix.client.activity.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;

public class PostViewPhotoActivity extends BaseActivity implements BaseInterface {
	/**
	 * topToolbarView is the bar that taps on the loaded image slide out and back in.
	 */
	LinearLayout backButton, // 后退按钮
			commentButton, // 评论按钮
			topToolbarView		
	;
	TextView photoDescTextView, // 照片描述信息
	    picLoadingTextView;
	Bundle bundle;

	GestureImageView photoImageView;

	/**
	 * Created in handler(); every load path posts to it, so it must exist before loadImage runs.
	 */
	Handler showPhotoImageViewHandler; // 显示照片
	
	String photoID, // 照片ID
			photoDesc, // 照片描述
			postType, // 主题类型
			postID // 主贴ID号
			;
	
	/**
	 * Passed with postID to saveUserAction each time this screen is created.
	 */
	String _ACTION = "detail";
	String _MODEL = "community_traffic";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnuity_post_photo_detail);
		
		// Order matters: init fills photoID and the views, and handler creates
		// showPhotoImageViewHandler, which the cache path of loadImage uses at once on this
		// thread; loading first would hit a null handler.
		init();
		event();
		handler();
		
		// The 2 is the scrale used only if the image has to be downloaded; a local file is always
		// decoded with 1.
		loadImage(photoID, photoImageView, picLoadingTextView,2);
		
		//保存提交信息
    	saveUserAction(_ACTION,_MODEL,postID);
	}

	@Override
	public void init() {
		backButton = (LinearLayout)this.findViewById(R.id.backButton);
		commentButton = (LinearLayout)this.findViewById(R.id.commentButton);
		topToolbarView = (LinearLayout)this.findViewById(R.id.topToolbarView);
		photoImageView = (GestureImageView)this.findViewById(R.id.photoImageView);
		photoDescTextView = (TextView)this.findViewById(R.id.photoDescTextView);
		picLoadingTextView = (TextView)this.findViewById(R.id.picLoadingTextView);
		
		// Without extras every ID stays null, the description keeps its layout visibility, and
		// loadImage builds the file name null.jpg.
		bundle = this.getIntent().getExtras();
		if(bundle != null) {
			photoDesc = bundle.getString("photo_desc");
			photoID = bundle.getString("photo_id");
			postID = bundle.getString("post_id");
			postType = bundle.getString("post_type");
			// An absent or empty description sets the text view to GONE, so it takes no space in
			// the layout.
			if(photoDesc!=null && photoDesc.length()>0) {
				photoDescTextView.setText(photoDesc);
			} else {
				photoDescTextView.setVisibility(View.GONE);
			}
		}		
	}

	/**
	 * 加载图片
	 * @param imgID
	 * @param imageView
	 * @param loadMsgTextView
	 */
	private void loadImage(String imgID,GestureImageView imageView,TextView loadMsgTextView,int scrale) { 
		
    	// The photo ID plus .jpg is the same name LoadRemoteImage saves under, so a downloaded
    	// photo is found here next time; for example, ID 42 gives 42.jpg inside
    	// POST_TITLE_IMG_STORE_PATH.
    	String localImgFileName = imgID+".jpg";
    	String localImgFilePath = SystemConfig.POST_TITLE_IMG_STORE_PATH + localImgFileName;
    	
    	//如果缓存中有图片
    	if(BusinessInfo.imageMap.containsKey(imgID)) {
    		RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
    		remoteImageLoad.setGestureImageView(imageView);
    		remoteImageLoad.setDrawable(BusinessInfo.imageMap.get(imgID));
    		remoteImageLoad.setLoadingTextView(loadMsgTextView);
    		
        	Message message = new Message();
        	message.obj = remoteImageLoad;
        	showPhotoImageViewHandler.sendMessage(message);    		
    	}
    	else
    	{
    		File imageFile = new File(localImgFilePath);
    		//如果本地已经存在图片,则从本地进行装载
    		if(imageFile.exists()) {    			
    			Thread loadThread = new Thread(new LoadLocalImage(localImgFilePath,imgID,imageView,loadMsgTextView,1));
    			loadThread.start();
    		} 
    		else { //否则从远程进行加载
				Thread loadThread = new Thread(new LoadRemoteImage(imgID,imageView,loadMsgTextView,scrale));
				loadThread.start();
    		}
    	}
	}
	
	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PostViewPhotoActivity.this.finish();
			}
		});
		
		commentButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sends the same post_id and post_type keys this screen received, so the comment
				// screen is opened for the post rather than the photo.
				Bundle bundle = new Bundle();
				bundle.putString("post_id", postID);
				bundle.putString("post_type", postType);
				
				Intent intent = new Intent();
				intent.setClass(PostViewPhotoActivity.this, PostCommentActivity.class);
				intent.putExtras(bundle);
			
				startActivity(intent);
				
			}			
		});
	}

	@Override
	public void handler() {
		showPhotoImageViewHandler = new Handler(){
			public void handleMessage(Message msg) {
    			// Runs on the UI thread for every posted RemoteImageLoad, whether it comes from
    			// the cache, a local file, a download or the default picture; only its drawable is
    			// read, and the activity's own image and loading views are updated.
    			Animation anim = AnimationUtils.loadAnimation(PostViewPhotoActivity.this, R.anim.fade); 
    			RemoteImageLoad remoteImageLoad = (RemoteImageLoad)msg.obj;
    			photoImageView.setImageDrawable(remoteImageLoad.getDrawable());   			
    			photoImageView.setAnimation(anim);
    			
    			photoImageView.setVisibility(View.VISIBLE);
    			picLoadingTextView.setVisibility(View.GONE);
    			
    			// The tap listener is set only once a picture has arrived, so the toolbar cannot
    			// be toggled while loading; each message replaces it with an identical one.
    			photoImageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// isShown is false once the toolbar is GONE, so successive taps alternate
						// between sliding it up out and pushing it back down in.
						if(topToolbarView.isShown()) {
							Animation anim = AnimationUtils.loadAnimation(PostViewPhotoActivity.this, R.anim.push_up_out); 
							topToolbarView.setAnimation(anim);
							topToolbarView.setVisibility(View.GONE);
						} else {
	    	    			Animation anim = AnimationUtils.loadAnimation(PostViewPhotoActivity.this, R.anim.push_down_in);
	    					topToolbarView.setAnimation(anim);
	    					topToolbarView.setVisibility(View.VISIBLE);
						}
					}    				
    			});
			}
		};
	}
	
	/**
	 * 从本地进行装载
	 *
	 */
    class LoadLocalImage implements Runnable {
   	 
   	 	String imageID;
     	String imageFilePath;
     	GestureImageView imageView;
     	TextView loadMsgTextView;
     	/**
     	 * Passed straight to ImageUtils.safeDecodeStream; loadImage always supplies 1 for this
     	 * loader.
     	 */
     	int scrale;
     	
     	public LoadLocalImage(String imageFilePath,String imageID,GestureImageView imageView,TextView loadMsgTextView,int scrale){
     		this.imageID = imageID;
     		this.imageFilePath = imageFilePath;
     		this.imageView = imageView;
     		this.loadMsgTextView = loadMsgTextView;
     		this.scrale = scrale;
     	}
         
         @Override
         public void run() {
            GlobalHelper.outLog("获取本地图片,PATH:"+imageFilePath,0,GlobalHelper.class.getName());
            
            try {
            	// Decodes through the content resolver from a file URI; only a missing file is
            	// caught, after which nothing is posted and the loading text stays visible.
            	Bitmap bitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)), scrale, getContentResolver());
            	Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);            	
            	
            	RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
            	remoteImageLoad.setGestureImageView(imageView);
            	remoteImageLoad.setDrawable(drawable);
            	remoteImageLoad.setLoadingTextView(loadMsgTextView);
        		
            	Message message = new Message();
            	message.obj = remoteImageLoad;
            	
            	// The message goes out even when the decoder returned null; only the caching below
            	// depends on a non-null bitmap.
            	showPhotoImageViewHandler.sendMessage(message);
            	
            	// Caching under imageID lets a later open of this photo skip the file read
            	// entirely.
            	if(bitmap!=null) {
            		//保存到系统缓存中
            		BusinessInfo.imageMap.put(imageID, drawable);
            	} 
            } catch (FileNotFoundException e) {
				e.printStackTrace();
			}
         }    	
    }
    
	/**
	 * 从远程进行装载
	 *
	 */
    class LoadRemoteImage implements Runnable {
   	 
   	 	String imageID;
     	GestureImageView imageView;
     	TextView loadMsgTextView;
     	/**
     	 * Given to ImageUtils.getRemoteImageToBitmap; onCreate supplies 2.
     	 */
     	int scrale;
     	
     	public LoadRemoteImage(String imageID,GestureImageView imageView,TextView loadMsgTextView,int scrale){
     		this.imageID = imageID;
     		this.imageView = imageView;
     		this.loadMsgTextView = loadMsgTextView;
     		this.scrale = scrale;
     	}
         
         @Override
         public void run() {
         	//标题图片本地存储文件名
         	String imageFileName = imageID+".jpg";
        	//标题图片远程访问地址
         	String imageUrl = "http://api.photos.example/image/show?id=" + imageID;
         	
        	GlobalHelper.outLog("从远程获取标题图片,URL:"+imageUrl,0,GlobalHelper.class.getName());
        	
             Bitmap bitmap;
             // Download, saving to disk and conversion happen in this order; if saving throws, the
             // downloaded picture is never shown and the catch posts the default picture instead.
             try {
            	//获取远程图片信息
            	bitmap = ImageUtils.getRemoteImageToBitmap(imageUrl, scrale);
            	//保存图片到本地
            	GlobalHelper.saveBitmpFile(bitmap, SystemConfig.POST_TITLE_IMG_STORE_PATH, imageFileName);

            	Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
            	
            	Message message = new Message();
            	
            	RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
            	remoteImageLoad.setGestureImageView(imageView);
            	remoteImageLoad.setDrawable(drawable);
            	remoteImageLoad.setLoadingTextView(loadMsgTextView);
            	
            	message.obj = remoteImageLoad;
            	
            	showPhotoImageViewHandler.sendMessage(message);  
            	
            	// Only a non-null bitmap is cached, so a null download leaves no map entry for
            	// this ID.
            	if(bitmap!=null) {
            		//保存到系统缓存中
            		BusinessInfo.imageMap.put(imageID, drawable);
            	}            	
            	
            } catch (Exception e) {
            	// Any failure in download, save or conversion ends here; the default picture is
            	// posted so the loading text is hidden, and nothing is cached.
            	e.printStackTrace();
            	Message message = new Message();
            	RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
            	remoteImageLoad.setGestureImageView(imageView);
            	remoteImageLoad.setDrawable(getResources().getDrawable(R.drawable.newspic));
            	remoteImageLoad.setLoadingTextView(loadMsgTextView);
            	message.obj = remoteImageLoad;
            	showPhotoImageViewHandler.sendMessage(message);
            }
         }    	
    }	
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
