/*
 * Shows one article image full-screen with pinch and zoom gestures. onCreate reads the image URL
 * and an optional caption from the intent extras, sets up the close clicks, creates the
 * main-thread handler, then loads the image. Loading tries the shared in-memory drawable map
 * first, then a file in the article picture directory, then a download on a worker thread. Each
 * successful path posts a RemoteImageLoad message to showPhotoImageViewHandler, which fades the
 * image in and hides the loading text. init must set photoURL and handler must create the handler
 * before loadImage runs.
 */
package com.nordalix.client.activity.news;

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

/**
 * 查看图片页面
 * 
 */
public class ViewArticleImageActivity extends BaseActivity implements BaseInterface {
	LinearLayout backButton, topToolbarView;
	GestureImageView photoImageView;
	TextView picLoadingTextView, photoDescTextView;
	String photoURL, photoDesc, _ACTION = "detail", _MODEL = "community_traffic";
	Bundle bundle;
	/**
	 * Created in handler() on the main thread, so views are updated there even when the message
	 * comes from a worker thread.
	 */
	Handler showPhotoImageViewHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_image_view);
		// This order is required: loadImage reads photoURL set by init, and on a cache hit it
		// posts to the handler at once.
		init();
		event();
		handler();
		loadImage(photoImageView, picLoadingTextView, 2);
	}

	/**
	 * 初始化相关数据
	 */
	@Override
	public void init() {
		backButton = (LinearLayout) findViewById(R.id.backButton);
		topToolbarView = (LinearLayout) findViewById(R.id.topToolbarView);
		photoImageView = (GestureImageView) findViewById(R.id.photoImageView);
		photoDescTextView = (TextView) findViewById(R.id.photoDescTextView);
		picLoadingTextView = (TextView) findViewById(R.id.picLoadingTextView);

		bundle = getIntent().getExtras();
		if (bundle != null) {
			photoURL = bundle.getString("photo_url");

			// The caption is optional; without it the caption view is removed from the layout
			// rather than left empty.
			if (bundle.containsKey("photo_desc")) {
				photoDesc = bundle.getString("photo_desc");
				photoDescTextView.setText(photoDesc);
			} else {
				photoDescTextView.setVisibility(View.GONE);
			}

		}
	}

	private void loadImage(final GestureImageView imageView,
			final TextView loadMsgTextView, int scrale) {
		String localImgFileName = null;
		// For the image-show endpoint the id after the last "=" becomes the file name, so
		// "...show?id=42" gives "42.jpg". Any other URL uses its last path segment, so
		// ".../a/b.png" gives "b.png".
		if (photoURL.startsWith("http://api.firstcar.example/image/show?id=")) {
			localImgFileName = photoURL.substring(
					photoURL.lastIndexOf("=") + 1, photoURL.length()) + ".jpg";
		} else {
			localImgFileName = photoURL.substring(
					photoURL.lastIndexOf("/") + 1, photoURL.length());
		}
		String localImgFilePath = SystemConfig.ARTICLE_PIC_STORE_PATH
				+ localImgFileName;
		/* 先判断缓存中是否存在 */
		if (BusinessInfo.imageMap.containsKey(localImgFileName)) {
			RemoteImageLoad body = new RemoteImageLoad();
			body.setGestureImageView(imageView);
			body.setDrawable(BusinessInfo.imageMap.get(localImgFileName));
			body.setLoadingTextView(loadMsgTextView);
			Message message = new Message();
			message.obj = body;
			showPhotoImageViewHandler.sendMessage(message);
		} else {
			/* 否则判断本地文件是否存在 */
			File imageFile = new File(localImgFilePath);
			// A file saved by an earlier download is decoded on a worker thread instead of being
			// fetched again.
			if (imageFile.exists()) {
				new Thread(new LoadLocalImage(localImgFilePath,
						localImgFileName, imageView, loadMsgTextView, 1))
						.start();
			} else {
				new Thread(new LoadRemoteImage(localImgFileName, imageView,
						loadMsgTextView, 1)).start();
			}
		}
	}

	/**
	 * 页面相关按钮事件
	 */
	@Override
	public void event() {
		// 回退按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Until an image is displayed, tapping it closes the page.
		photoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回退本页面
				finish();
			}
		});
	}

	/**
	 * 创建显示图片的Handler
	 */
	@Override
	public void handler() {
		showPhotoImageViewHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Animation a = AnimationUtils.loadAnimation(
						ViewArticleImageActivity.this, R.anim.fade);
				RemoteImageLoad body = (RemoteImageLoad) msg.obj;
				photoImageView.setImageDrawable(body.getDrawable());
				photoImageView.setAnimation(a);
				photoImageView.setVisibility(View.VISIBLE);

				picLoadingTextView.setVisibility(View.GONE);

				// Replaces the close-on-click listener from event(). Once the image appears, taps
				// slide the top toolbar out or in instead of leaving the page.
				photoImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 切换顶部工具栏的显示
						if (topToolbarView.isShown()) {
							Animation a = AnimationUtils.loadAnimation(
									ViewArticleImageActivity.this,
									R.anim.push_up_out);
							topToolbarView.setAnimation(a);
							topToolbarView.setVisibility(View.GONE);
						} else {
							Animation a = AnimationUtils.loadAnimation(
									ViewArticleImageActivity.this,
									R.anim.push_down_in);
							topToolbarView.setAnimation(a);
							topToolbarView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 加载远程图片文件
	class LoadRemoteImage implements Runnable {
		String imageFileName;
		GestureImageView imageView;
		TextView loadMsgTextView;
		int scrale;

		public LoadRemoteImage(String imageFileName,
				GestureImageView imageView, TextView loadMsgTextView, int scrale) {
			this.imageFileName = imageFileName;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}

		@Override
		public void run() {
			// The download always uses the full photoURL. imageFileName only names the saved copy
			// and the cache entry.
			String imageUrl = photoURL;
			GlobalHelper.outLog("从远程获取标题图片,URL:" + imageUrl, 0,
					GlobalHelper.class.getName());
			try {
				Bitmap tempBitmap = ImageUtils.getRemoteImageToBitmap(imageUrl,
						scrale);
				// Saving the bitmap to disk lets later opens take the local-file path in
				// loadImage.
				GlobalHelper.saveBitmpFile(tempBitmap,
						SystemConfig.ARTICLE_PIC_STORE_PATH, imageFileName);
				Drawable newDrawable = ImageUtils.bitmapToDrawable(tempBitmap);
				Message message = new Message();
				RemoteImageLoad body = new RemoteImageLoad();
				body.setGestureImageView(imageView);
				body.setDrawable(newDrawable);
				body.setLoadingTextView(loadMsgTextView);
				message.obj = body;
				// The message is posted before caching, and the drawable goes into the map only
				// when the bitmap is non-null, so a null result is never cached.
				showPhotoImageViewHandler.sendMessage(message);
				if (tempBitmap != null)
					BusinessInfo.imageMap.put(imageFileName, newDrawable);
			} catch (Exception ex) {
				// A failed download still sends a message without a drawable, so the loading text is hidden.
				ex.printStackTrace();
				RemoteImageLoad body = new RemoteImageLoad();
				body.setGestureImageView(imageView);
				body.setLoadingTextView(loadMsgTextView);
				Message message = new Message();
				message.obj = body;
				showPhotoImageViewHandler.sendMessage(message);
			}
		}
	}

	// 读取本地图片文件
	class LoadLocalImage implements Runnable {
		String imageFilePath;
		/**
		 * imageID is the derived file name, used as the key in the shared drawable map.
		 */
		String imageID;
		GestureImageView imageView;
		TextView loadMsgTextView;
		int scrale;

		public LoadLocalImage(String imageFilePath, String imageID,
				GestureImageView imageView, TextView loadMsgTextView, int scrale) {
			this.imageID = imageID;
			this.imageFilePath = imageFilePath;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}

		@Override
		public void run() {
			GlobalHelper.outLog("获取本地图片,PATH:" + imageFilePath, 0,
					GlobalHelper.class.getName());
			try {
				// The file is decoded through the content resolver from a file Uri, using the
				// scale passed to the constructor.
				Bitmap tempBitmap = ImageUtils.safeDecodeStream(
						Uri.fromFile(new File(imageFilePath)), scrale,
						getContentResolver());
				Drawable localDrawable = ImageUtils
						.bitmapToDrawable(tempBitmap);
				RemoteImageLoad body = new RemoteImageLoad();
				body.setGestureImageView(imageView);
				body.setDrawable(localDrawable);
				body.setLoadingTextView(loadMsgTextView);
				Message message = new Message();
				message.obj = body;
				showPhotoImageViewHandler.sendMessage(message);
				if (tempBitmap != null)
					BusinessInfo.imageMap.put(imageID, localDrawable);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
		}
	}
}
