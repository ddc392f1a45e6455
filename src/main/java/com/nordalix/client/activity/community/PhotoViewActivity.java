/*
 * Shows one photo full screen from a local file path passed in the intent, with a loading label
 * until the image is ready. onCreate reads the path in init(), sets up the back button, creates
 * the UI-thread Handler and then starts loading. A background Runnable decodes the image and posts
 * a RemoteImageLoad holding the Drawable. The Handler fades the image in, hides the label and
 * makes a tap close the screen. A missing file is reported through messageHandler instead.
 */
package com.nordalix.client.activity.community;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PhotoViewActivity extends BaseActivity implements BaseInterface {
	
	String _ACTION = "detail";
	String _MODEL  = "community_traffic";
	
	TextView photoDescTextView;
	LinearLayout backButton;
	LinearLayout commentButton;
	LinearLayout topToolbarView;
	GestureImageView photoImageView;
	
	Handler showPhotoImageViewHandler;
	Bundle bundle;

	/**
	 * Set only when the intent has extras; otherwise stays null and loadImage treats it as a
	 * missing file.
	 */
	String photoPath; 
	
	TextView picLoadingTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_view);
		
		init();
		event();
		handler();
		// handler() runs before loadImage so the loader thread finds showPhotoImageViewHandler
		// already created.
		loadImage(photoPath, photoImageView, picLoadingTextView, 2);
	}

	@Override
	public void init() {
		backButton = (LinearLayout)findViewById(R.id.backButton);
		commentButton = (LinearLayout)findViewById(R.id.commentButton);
		topToolbarView = (LinearLayout)findViewById(R.id.topToolbarView);
		photoImageView = (GestureImageView)findViewById(R.id.photoImageView);
		picLoadingTextView = (TextView)findViewById(R.id.picLoadingTextView);
		bundle = getIntent().getExtras();
		if(bundle != null){
			photoPath = bundle.getString("photo_path");
		}
	}
	
	/**
	 * Chooses between background decoding of an existing file and an immediate message when the
	 * file does not exist.
	 */
	private void loadImage(String photoPath,GestureImageView imageView,TextView loadMsgTextView,int scrale){
		String localImgFilePath = photoPath;
		// A null path becomes an empty File path, which does not exist, so it falls into the
		// missing-file branch.
		File imageFile 			= new File(localImgFilePath == null ? "" : localImgFilePath);
		
		if(imageFile.exists()){
			//加载本地图片
			LoadLocalImage loadLocalImage = new LoadLocalImage(localImgFilePath,imageView,loadMsgTextView,1);
			Thread t1 					= new Thread(loadLocalImage);
			t1.start();
		}else{
			// No thread is started here; the photo view keeps its initial state and the loading
			// label is not hidden.
			Message message = new Message();
			message.obj 	= "图片不存在!";
			messageHandler.sendMessage(message);
		}
	}
	
	@Override
	public void event() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void handler() {
		// Runs on the UI thread, so the loader threads pass results through it instead of touching
		// views directly.
		showPhotoImageViewHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Animation animation 	= AnimationUtils.loadAnimation(PhotoViewActivity.this, R.anim.fade);
				RemoteImageLoad remoteImageLoad 	= (RemoteImageLoad)msg.obj;
				photoImageView.setImageDrawable(remoteImageLoad.getDrawable());
				photoImageView.setAnimation(animation);
				photoImageView.setVisibility(View.VISIBLE);
				// The loading label is hidden only after a successful load; a failed decode leaves
				// it showing.
				picLoadingTextView.setVisibility(View.GONE);
				
				// Once the photo is shown, a tap anywhere on it closes the viewer.
				photoImageView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fetches an image by ID over HTTP, stores it as ID plus ".jpg" under the post title image
	 * path, and shows it through the same Handler as local images.
	 */
	class LoadRemoteImage implements Runnable{
		String imageID;
		GestureImageView imageView;
		TextView loadMsgTextView;
		int scrale; 

		public LoadRemoteImage(String imageID,GestureImageView imageView,TextView loadMsgTextView,int scrale){
			this.imageID 			= imageID;
			this.imageView 			= imageView;
			this.loadMsgTextView	= loadMsgTextView;
			this.scrale	= scrale;
		}
		
		@Override
		public void run() {
			Bitmap bitmap 						= null;
			String imageFileName 				= imageID+".jpg";
			String imageUrl						= "http://images.example/image/show?id="+imageID;
			GlobalHelper.outLog("从远程获取标题图片,URL:"+imageUrl,0, GlobalHelper.class.getName());
			try {
				bitmap 							= ImageUtils.getRemoteImageToBitmap(imageUrl,scrale);
				GlobalHelper.saveBitmpFile(bitmap, SystemConfig.POST_TITLE_IMG_STORE_PATH, imageFileName);
				Drawable drawable 				= ImageUtils.bitmapToDrawable(bitmap);
				Message message 				= new Message();
				
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setGestureImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				
				message.obj = remoteImageLoad;
				showPhotoImageViewHandler.sendMessage(message);
				// The Drawable is cached in BusinessInfo.imageMap under the image ID only when a
				// bitmap was actually returned.
				if(bitmap != null){
					BusinessInfo.imageMap.put(imageID, drawable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes a local file on a worker thread and posts the result wrapped in a RemoteImageLoad,
	 * the type the Handler expects.
	 */
	class LoadLocalImage implements Runnable{
		String imageFilePath;
		GestureImageView imageView;
		TextView loadMsgTextView;
		int scrale; 

		public LoadLocalImage(String imageFilePath,GestureImageView imageView,TextView loadMsgTextView,int scrale){
			this.imageFilePath 		= imageFilePath;
			this.imageView 			= imageView;
			this.loadMsgTextView	= loadMsgTextView;
			this.scrale	= scrale;
		}
		
		@Override
		public void run() {
			Bitmap bitmap 						= null;
			GlobalHelper.outLog("获取本地图片,PATH:"+imageFilePath,0, GlobalHelper.class.getName());
			try {
				// Decoding goes through the ContentResolver with a file Uri, using the given scale
				// factor.
				bitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)),scrale, getContentResolver());
				Drawable drawable 				= ImageUtils.bitmapToDrawable(bitmap);
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setGestureImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				Message message 				= new Message();
				message.obj 					= remoteImageLoad;
				showPhotoImageViewHandler.sendMessage(message);
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}
		}
	}
}
