/*
 * Lets the user queue photos from the camera or the gallery, attach them to a chosen travel note,
 * and post each one as a multipart request. Each photo is first written or copied into the upload
 * pool directory and compressed. It is then kept in photoMap, keyed by its URI string, with its
 * inflated item view stored on the Photo so later code can reach its checkbox, caption box and
 * status label. Publishing sends one request per queued photo; success, failure and a missing file
 * each report through uploadPhotoResultHandler, which counts results and unlocks the screen once
 * the count reaches the queue size. Static handlers let code outside this instance push a chosen
 * travel note or photo edits back in.
 */
package com.nordalix.client.activity.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.EditPhotoHandler;
import com.nordalix.client.model.Photo;
import com.nordalix.client.model.PhotoUploadResultHandler;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.TravelInfo;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.FileUtils;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Implements BaseInterface through init, event and handler, which onCreate calls in that order.
 */
public class PatTravelActivity extends BaseActivity implements BaseInterface {

	/**
	 * Action and model names passed with travelID to saveUserAction when publishing starts.
	 */
	String _ACTION = "publish";
	String _MODEL = "community_travel";

	/**
	 * Static so code outside this instance can post to them; each call to handler() replaces them
	 * with handlers bound to the newest instance.
	 */
	public static Handler setPhotoDescHandler;
	public static Handler setTravelInfoHandler;
	public static Handler showAlbumPhotoHandler;
	public static Handler uploadPhotoResultHandler;

	/**
	 * Shows msg.obj as a short toast; every user-facing notice on this screen is a String message
	 * sent here.
	 */
	Handler messageHandler;

	Bundle bundle;

	TextView navgateTextView;
	TextView travelNameTextView;
	LinearLayout backButton;
	LinearLayout navPublishButton;
	LinearLayout postionButton;

	ImageView navPublishButIcoImageView;
	ImageView postionButIconImageView;
	ImageView goCommunityButIcoImageView;

	ScrollView photoScrollView;
	LinearLayout chooseTravelButton;
	LinearLayout photoGridView;
	LinearLayout addPhotoFromCameraButton;
	LinearLayout addPhotoFromAlbumButton;
	
	LocationClient mLocationClient;

	Button publishButton;


	/**
	 * Output URI given to the camera; when it is null on return, onActivityResult falls back to
	 * the path saved in SystemConfig.
	 */
	Uri imageUri;

	private static final int NONE = 0;
	private static final int PHOTO_FROM_CAMERA = 1; // 相机拍照
	private static final int PHOTO_FROM_ALBUM = 2; // 相册选取
	/**
	 * Handled the same way as PHOTO_FROM_ALBUM in onActivityResult.
	 */
	private static final int PHOTO_BACK_RESOULT = 3;

	// 上传照片
	AsyncHttpClient client = new AsyncHttpClient();

	// 旅记数据
	String travelID = "";  //当前需要上传图片的旅记ID
	String travelTitle = "";
	
	// 照片集访问
	HashMap<String, Photo> photoMap = new HashMap<String, Photo>(); // 照片队列
	/**
	 * Set to 1 in onCreate when WiFi is off, and raised back to 6 by the add-photo buttons when
	 * WiFi is active; the value 6 also selects which limit message is shown.
	 */
	int photoUploadLimit = 6; //最多上传6张照片 
	
	/**
	 * Target height passed to ImageUtils.compressImage for every queued photo, whether it is a
	 * camera shot or a gallery copy.
	 */
	final int PHOTO_COMPRESS_HEIGHT = 720; //图片压缩高度
	
	// 定位坐标
	String postion = "";
	/**
	 * Counts upload results for the current publish; it is compared with photoMap.size() and reset
	 * to 0 once they match.
	 */
	int uploaded = 0; //用于判断是否全部上传完成
	boolean allUploadComplate = false; //全部上传完成标志，成功或失败都算完成
	/**
	 * While true, onBackPressed skips the discard dialog.
	 */
	boolean isUploading = false; //是否正在上传
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnuity_travel_pat);
		
		//创建发布任务池
		File uploadPoolDictory = new File(SystemConfig.POST_UPLOAD_POOL_PATH);
		// Camera output and gallery copies are written here, so the directory must exist before
		// any photo is added.
		if(!uploadPoolDictory.exists()){
			uploadPoolDictory.mkdirs();
		}
		
		//设置上传图片数
		if(!GlobalHelper.isWifiActive(PatTravelActivity.this)){
			showMessageDialog(null,"当前手机网络不是WIFI,只允许上传1张照片!",PatTravelActivity.this);
			photoUploadLimit = 1;
		}
		
		// init must run first because it assigns bundle, which the check below reads; handler must
		// run before callCamera so its SD-card notice has a handler to go to.
		init();
		event();
		handler();
		
		if (null != bundle) {
			boolean isCallCamera = bundle.getBoolean("call_camera");
			if (isCallCamera) {
				callCamera();
			}
			// A post passed in by the caller overrides the last-used travel note that init loaded.
			if(bundle.containsKey("post_id")){
				travelID = bundle.getString("post_id");
				travelTitle = bundle.getString("post_title");
				travelNameTextView.setText(travelTitle);
				
			}
			
			if(bundle.containsKey("from")){
				from = bundle.getString("from");
			}
		}
	}
	
	String from;

	@Override
	public void init() {
		// 头部TextView
		backButton = (LinearLayout) findViewById(R.id.backButton);
		
		navgateTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTextView.setText(this.getString(R.string.travel_nav_title));

		navPublishButton = (LinearLayout) findViewById(R.id.customButton2);
		navPublishButIcoImageView = (ImageView) findViewById(R.id.customImageView2);
		navPublishButIcoImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_submit));
		navPublishButton.setVisibility(View.VISIBLE);
		
		postionButton = (LinearLayout) findViewById(R.id.customButton1);
		postionButIconImageView = (ImageView) findViewById(R.id.customImageView1);
		postionButIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_local));
		postionButton.setVisibility(View.VISIBLE);

		photoScrollView = (ScrollView) findViewById(R.id.photoScrollView);
		// 旅记信息
		chooseTravelButton = (LinearLayout) findViewById(R.id.chooseTravelButton);
		travelNameTextView = (TextView) findViewById(R.id.travelNameTextView);
		photoGridView = (LinearLayout) findViewById(R.id.photoGridView);
		addPhotoFromCameraButton = (LinearLayout)findViewById(R.id.addPhotoFromCameraButton);
		addPhotoFromAlbumButton = (LinearLayout)findViewById(R.id.addPhotoFromAlbumButton);
		
		publishButton = (Button) findViewById(R.id.publishButton);

		// 初始化bundle
		bundle = getIntent().getExtras();
		
		
		// The last note is stored as "id|title", the same format setTravelInfoHandler writes;
		// split takes a regex, so the bar is escaped, e.g. "n7|Lake walk" gives travelID "n7" and
		// title "Lake walk".
		String lastUseTravel = SystemConfig.getLastTravel(PatTravelActivity.this);
		if(!lastUseTravel.equals("")){
			String[] temp = lastUseTravel.split("\\|");
			travelID = temp[0];
			travelTitle = temp[1];
			travelNameTextView.setText(travelTitle);
		}
		
	}

	@Override
	public void event() {

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提示是否清空队列
				if(photoMap.size()>0){
					// This button asks before discarding whenever photos are queued, even during
					// an upload, unlike onBackPressed.
					showBackSureDialog();
				}else{
					finish();
				}
			}
		});

		navPublishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// 选择旅记按钮事件
		chooseTravelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started plainly, not for a result; in this class a chosen note comes back only
				// through setTravelInfoHandler.
				Intent intent = new Intent();
				intent.setClass(PatTravelActivity.this,
						CreateTravelActivity.class);
				startActivity(intent);
			}
		});

		//从相机拍照上传
		addPhotoFromCameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { 
				// The limit can only go up here: with WiFi on it becomes 6, and losing WiFi later
				// does not lower it again.
				if(GlobalHelper.isWifiActive(PatTravelActivity.this)){
					photoUploadLimit = 6;
				}
				if(photoMap.size()<photoUploadLimit){
					callCamera();
				}else{
					Message message = new Message();
					// A limit other than 6 means the WiFi restriction is in force, so the WiFi
					// message is chosen; e.g. limit 1 with one photo queued shows the WiFi notice.
					if(photoUploadLimit!=6){
						message.obj = "当前手机没有连接WIFI,只允许添加"+photoUploadLimit+"张照片!";
					}else{
						message.obj = "一次最多可添加"+photoUploadLimit+"张照片!"; 
					}
					messageHandler.sendMessage(message);
				}
			}
		});

		//从图库选择照片
		addPhotoFromAlbumButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same limit rule as the camera button.
				if(GlobalHelper.isWifiActive(PatTravelActivity.this)){
					photoUploadLimit = 6;
				}
				if(photoMap.size()<photoUploadLimit){
					callAlbum();
				}else{
					Message message = new Message();
					if(photoUploadLimit!=6){
						message.obj = "当前手机没有连接WIFI,只允许添加"+photoUploadLimit+"张照片!";
					}else{
						message.obj = "一次最多可添加"+photoUploadLimit+"张照片!"; 
					}
					messageHandler.sendMessage(message);
					
				}
				
			}
		});
		
		// 确认发布按钮事件
		publishButton.setOnClickListener(new PublishButtonListener());
		// 顶部发布按钮
		navPublishButton.setOnClickListener(new PublishButtonListener());
		
		//定位按钮
		postionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The notice goes out before the fix is requested; the listener posts the outcome
				// message later.
				Message message = new Message();
				message.obj = "定位中...";
				messageHandler.sendMessage(message);
				locationForBaidu();
			}
		});
	}

	/**
	 * Runs only with mounted external storage; the camera is told to write a timestamp-named JPEG
	 * into the upload pool.
	 */
	private void callCamera(){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
 
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The yyyyMMddHHmmss pattern gives a 14-digit name with one-second resolution, plus
			// ".jpg".
			String photoFileName = DateUtil.getToday("yyyyMMddHHmmss") + ".jpg";

			File dictory = new File(SystemConfig.POST_UPLOAD_POOL_PATH);
			// 创建目录
			if (!dictory.exists() && !dictory.isDirectory()) {
				dictory.mkdirs();
			}

			String photoFilePath = SystemConfig.POST_UPLOAD_POOL_PATH
					+ photoFileName;
			// Saved before the camera launches so the path is still known if imageUri is null when
			// the result returns.
			SystemConfig.setPhotoPath(PatTravelActivity.this, photoFilePath);
			File file = new File(photoFilePath);

			imageUri = Uri.fromFile(file);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, PHOTO_FROM_CAMERA); 
		}else{
			Message message = new Message();
			message.obj = "SD卡不可用,无法保存照片!";
			messageHandler.sendMessage(message);
		}
	}
	//请求图库所有图
	private void callAlbum(){
		// If no app handles the pick intent, the exception is swallowed and nothing happens.
		try {
			Intent i = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// setDataAndType replaces the data set by the constructor and adds the image MIME
			// type.
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(i, PHOTO_FROM_ALBUM);
		} catch (ActivityNotFoundException e) {

		}
	}

	@Override
	public void handler() {

		// 设置旅记信息
		setTravelInfoHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				TravelInfo newTravel = (TravelInfo) msg.obj;
				travelID = newTravel.getTravelID();
				travelTitle = newTravel.getTravelName();
				travelNameTextView.setText(travelTitle);
				
				// Keeps the choice for the next session in "id|title" form, which init reads back.
				SystemConfig.setLastTravel(PatTravelActivity.this, travelID+"|"+travelTitle);
			}
		};

		// 设置图片描述
		setPhotoDescHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Looks up the photo with the handler's index as the photoMap key and copies the
				// caption and the public flag onto it.
				EditPhotoHandler photoHandler = (EditPhotoHandler) msg.obj;
				Photo photo = photoMap.get(photoHandler.getIndex()); 
				photo.setPhotoDesc(photoHandler.getPhotoDesc());
				photo.setPublic(photoHandler.isPublic());
				//设置封面照片
				if(photoHandler.isCover()){
					
					// Only the first photo found with the cover flag is cleared before this one
					// becomes the cover.
					Iterator<Photo> iterator = photoMap.values().iterator();
					while (iterator.hasNext()) {
						Photo editPhoto = iterator.next(); 
						if(editPhoto.isCover()){
							editPhoto.setCover(false);
							break;
						}
					} 
					
					photo.setCover(true);
				}
				
				// addPhoto inflates and appends a new item view for this photo and stores that
				// view on the Photo.
				addPhoto(photo);
			}
		};

		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(PatTravelActivity.this, message,
						Toast.LENGTH_SHORT);
			}
		};
		
		// 上传照片结果
		uploadPhotoResultHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				PhotoUploadResultHandler uploadResult = (PhotoUploadResultHandler) msg.obj;
				
				// Every result counts, success or failure, so the screen unlocks even when some
				// uploads fail.
				uploaded++;
				
				// "-1" is the marker the upload code uses for a network failure, a missing file or
				// a response without "result".
				if(uploadResult.getResultJSON().equals("-1")){
					Photo photo = photoMap.get(uploadResult.getPhotoURI());
					if(photo != null){
					View photoView = photo.getPhotoView();
					TextView uploadResultTextView = (TextView)photoView.findViewById(R.id.uploadComplateTextView);
					photo.setUploadSuccess(false);
					uploadResultTextView.setText("上传失败");
					uploadResultTextView.setVisibility(View.VISIBLE);
					}
				}else{
					try {
						// The body must be JSON with a boolean result field; a parse error is
						// printed and leaves the label unchanged, though the result was already
						// counted above.
						JSONObject result = new JSONObject(uploadResult.getResultJSON());
						boolean returnBol = result.getBoolean("result");
						Photo photo = photoMap.get(uploadResult.getPhotoURI());
						TextView uploadResultTextView = (TextView) photo.getPhotoView().findViewById(R.id.uploadComplateTextView);
						if(returnBol){
							photo.setUploadSuccess(true);
							uploadResultTextView.setText("上传完成");
						}else{
							photo.setUploadSuccess(true);
							uploadResultTextView.setText("上传失败");
							photo.setUploadSuccess(false);
						}
						uploadResultTextView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				// Example: three queued photos, two succeed and one fails; the third result makes
				// uploaded 3, equal to the queue size, so the controls are re-enabled and the
				// counter is reset for the next publish.
				if(uploaded==photoMap.size()){
					addPhotoFromAlbumButton.setClickable(true);
					addPhotoFromCameraButton.setClickable(true);
					publishButton.setText("发布游记");
					publishButton.setClickable(true);
					navPublishButton.setClickable(true);
					uploaded = 0;
					allUploadComplate = true; //全部上传完成
					isUploading = false;
					
					//弹出是否继续上传
					showContuneUploadDialog();
					
				}
			}
		};

		// 浏览选择图库照片
		showAlbumPhotoHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, where setting the decoded drawable on the view is
				// allowed.
				RemoteImageLoad imageLoad = (RemoteImageLoad) msg.obj;
					imageLoad.getImageView().setImageDrawable(imageLoad.getDrawable());
			}
		};
	}
	
	//在后台线程中加载照片，再交给主线程显示
	private void loadPhotoToImageView(final String photoPath,final ImageView imageView){
		// Decoding runs off the main thread; the ImageView is only touched back on the main thread
		// through showAlbumPhotoHandler.
		new Thread(){
			public void run(){ 
				Drawable drawable = ImageUtils.decodeFile(new File(photoPath), PatTravelActivity.this);
				RemoteImageLoad imageLoad = new RemoteImageLoad();
				imageLoad.setDrawable(drawable);
				imageLoad.setImageView(imageView);
				Message message = new Message();
				message.obj = imageLoad;
				showAlbumPhotoHandler.sendMessage(message);
			}
		}.start();
	} 
	
	//处理拍照和图库选择的照片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reset on every return, including a cancelled pick.
		allUploadComplate = false; //重置上传完成状态
		
		// Only RESULT_OK gets past this test.
		if (Activity.RESULT_CANCELED != resultCode
				&& resultCode == Activity.RESULT_OK) {
			
			// The camera wrote to imageUri, so that file is compressed in place before the Photo
			// is built; the file's last-modified time is used as the shot date.
			if (requestCode == PatTravelActivity.PHOTO_FROM_CAMERA && imageUri != null) { // 拍照照片回调 
				GlobalHelper.outLog("相机拍照后正常返回", 0, this.getClass().getName());
				File photoFile = new File(imageUri.getPath());
				
				ImageUtils.compressImage(imageUri.getPath(), PHOTO_COMPRESS_HEIGHT);
				
				// 获取照片拍照日期
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date lastModifiedDate = new Date(photoFile.lastModified());

				Photo photo = new Photo();
				photo.setPhotoUri(imageUri);
				photo.setPhotoDesc("");
				photo.setPhotoFileName(photoFile.getName());
				photo.setPhotoCreateDate(sdf.format(lastModifiedDate));
				photo.setPhotoPath(photoFile.getPath());
				// Keyed by the URI string, which is also the key that upload results and deletion
				// use.
				photoMap.put(photo.getPhotoUri().toString(), photo);
				addPhoto(photo);
			}else if(requestCode == PatTravelActivity.PHOTO_FROM_CAMERA && imageUri == null){
				// 拍照地址丢失时，使用保存的照片路径
				GlobalHelper.outLog("相机拍照后返回为空", 0, this.getClass().getName());
				// Path written by callCamera before the camera launched.
				String photoPath = SystemConfig.getPhotoPath(this);
				
				ImageUtils.compressImage(photoPath, PHOTO_COMPRESS_HEIGHT);
				
				File photoFile = new File(photoPath);
				Uri photoUri = Uri.fromFile(photoFile);
				
				// 获取照片拍照日期
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date lastModifiedDate = new Date(photoFile.lastModified());

				Photo photo = new Photo();
				photo.setPhotoUri(photoUri);
				photo.setPhotoDesc("");
				photo.setPhotoFileName(photoFile.getName());
				photo.setPhotoCreateDate(sdf.format(lastModifiedDate));
				photo.setPhotoPath(photoPath);
				photoMap.put(photo.getPhotoUri().toString(), photo);
				addPhoto(photo);
			}
			
			//选择图库照片后，将照片复制到指定文件夹，同时压缩，返回
			if(requestCode==PHOTO_FROM_ALBUM || requestCode==PHOTO_BACK_RESOULT){ 
				
				
				// For gallery picks the key is the content URI, so picking the same gallery item
				// twice is caught below.
				Uri photoURI = data.getData();
				
				//判断相册在调用中添加过
				if(photoMap.containsKey(photoURI.toString())){
					Message message = new Message();
					message.obj = "这张照片已经添加过了!";
					messageHandler.sendMessage(message);
				}else{
				
					String[] proj = {MediaStore.Images.Media.DATA};
					
					// Resolves the content URI to a file path through the DATA column of the first
					// row.
					Cursor actualimagecursor = managedQuery(photoURI,proj,null,null,null); 
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actual_image_column_index);
					
				 
					File file = new File(img_path);
					// The pool copy is named by the MD5 of the source file path plus ".jpg". Two
					// sources with the same name in different folders get different pool files. Only the copy is
					// compressed; the gallery original is left as is.
					String newFileName = MD5Util.getMD5(file.getPath().getBytes())+".jpg";
					File objFile = new File(SystemConfig.POST_UPLOAD_POOL_PATH + newFileName);
					FileUtils.copyFile(file, objFile); 
					ImageUtils.compressImage(objFile.getPath(), PHOTO_COMPRESS_HEIGHT);
					
					// 获取照片拍照日期
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The shot date is read from the gallery original, while photoPath points at
					// the pool copy.
					Date lastModifiedDate = new Date(file.lastModified());
					
					Photo photo = new Photo();
					photo.setPhotoUri(photoURI);
					photo.setPhotoDesc("");
					photo.setPhotoFileName(file.getName());
					photo.setPhotoCreateDate(sdf.format(lastModifiedDate));
					photo.setPhotoPath(objFile.getPath());
					photoMap.put(photo.getPhotoUri().toString(), photo);
					addPhoto(photo); 
					
				}
			}
		}
	}

	// 保存并展示照片
	private void addPhoto(final Photo photo) {

		// Inflated with no parent; it is attached to photoGridView at the end of this method.
		View photoView = getLayoutInflater().inflate(R.layout.travel_photo_item_2,
				null);

		// 设置照片
		String photoPath = photo.getPhotoPath();
		ImageView photoImageView = (ImageView) photoView
				.findViewById(R.id.photoImageView);
		photoImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent();
				intent.setClass(PatTravelActivity.this, PhotoViewActivity.class);
				Bundle bundle = new Bundle();
				// The viewer gets the pool path, so it shows the compressed file.
				bundle.putString("photo_path", photo.getPhotoPath());
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		loadPhotoToImageView(photoPath, photoImageView);
		
		// 设置主图
		CheckBox isCoverCheckBox = (CheckBox) photoView
				.findViewById(R.id.isCoverCheckBox);
		// When setPhotoCover unchecks another item, this listener fires again with false, which
		// clears that photo's flag.
		isCoverCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() { 

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Puts the same Photo back under its own key, replacing the entry.
				photoMap.put(photo.getPhotoUri().toString(), photo);
				setPhotoCover(photo.getPhotoUri().toString(), isChecked);
			}
			
		});
		TextView view = (TextView)photoView.findViewById(R.id.uploadComplateTextView);
		ImageView delPhotoButton = (ImageView)photoView.findViewById(R.id.delPhotoButton);
		delPhotoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示是否删除图片
				showLongPressPhotoDelSureDialog(photo);
			}
		});
		
		// Stored so that upload results, cover changes and deletion can find this item's child
		// views.
		photo.setPhotoView(photoView);
		photoGridView.addView(photoView);
		
		// Posted so the scroll runs after the new item is laid out.
		photoScrollView.post(new Runnable() {  
	        public void run() {  
	        	photoScrollView.fullScroll(ScrollView.FOCUS_DOWN);  
	        }  
	    });
	}
	
	@Override
	public void onBackPressed() { 
		// During an upload, back leaves at once, without the dialog and without clearing the
		// queue.
		if(photoMap.size()>0 && !isUploading){
			showBackSureDialog();
		}else{
			super.onBackPressed();
		}
	}
	
	private void showBackSureDialog(){
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();
		
		TextView msgTextView = (TextView)dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("您要放弃上传照片吗?");
		
		Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
		Button cancel_but = (Button)dialog.findViewById(R.id.cancelButton);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton); 
		
		ok_but.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Confirming deletes the queued pool files and closes the screen.
				dialog.dismiss();
				//清空队列
				clearPhotos();
				
				finish();
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		cancel_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancel_but.setVisibility(View.VISIBLE);
	}
	
	//判断是否要删除图片
	private void showLongPressPhotoDelSureDialog(final Photo photo){
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();
		
		TextView msgTextView = (TextView)dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("您确定要删除这张照片吗?");
		
		Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
		Button cancel_but = (Button)dialog.findViewById(R.id.cancelButton);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton); 
		
		ok_but.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				File file = new File(photo.getPhotoPath());
				// The file is deleted if it still exists on disk; the map entry and the item view
				// are always removed.
				if(file.exists()){
					file.delete(); 
				}
					
					photoMap.remove(photo.getPhotoUri().toString());
					
					photoGridView.removeView(photo.getPhotoView()); 
				dialog.dismiss();
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		cancel_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancel_but.setVisibility(View.VISIBLE);
	}
	
	//显示是否继续发布图片
	private void showContuneUploadDialog(){
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		// Not cancelable, and the close icon is hidden, so one of the two buttons must be chosen.
		dialog.setCancelable(false);
		dialog.show();
		
		TextView msgTextView = (TextView)dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("发布完成,是否继续上传照片?");
		
		Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
		Button cancel_but = (Button)dialog.findViewById(R.id.cancelButton);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton); 
		closeButton.setVisibility(View.GONE);
		
		ok_but.setText("继续上传");
		ok_but.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Clears the queue but keeps the screen and the selected note for another batch.
				dialog.dismiss();
				//清空队列
				clearPhotos();
			}
		});
		
		cancel_but.setText("取消");
		cancel_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//清空队列
				clearPhotos();
				//刷新社区
				if(CommunityActivity.refershPostListHandler!=null){
					// Asks the community list to reload, only if that screen has set its handler.
					CommunityActivity.refershPostListHandler.sendEmptyMessage(0);
				}
				
				dialog.dismiss();
				finish();
			}
		});
		cancel_but.setVisibility(View.VISIBLE);
	}
	
	//清空图片队列并删除图片
	private void clearPhotos(){
		// For camera shots and gallery picks alike the stored path is the pool file, so gallery
		// originals are not deleted.
		Iterator<Photo> iterator = photoMap.values().iterator();
		Photo delPhoto = new Photo();
		while (iterator.hasNext()) {
			delPhoto = iterator.next();
			File file = new File(delPhoto.getPhotoPath());
			if(file.exists()){
				file.delete();
			}
		}
		photoMap.clear();
		//清空已添加的图片
		photoGridView.removeAllViews();
	}
	
	//定位
	public void locationForBaidu(){
		// Any earlier client is stopped first; a new client and listener are created on each
		// press.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(this);

		mLocationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option=new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for Baidu-format coordinates; the 5000 ms scan span would repeat, but the
		// listener stops the client at its first callback.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setAddrType("all");
		
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation(); 
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceivePoi(BDLocation poiLocation) { }

		@Override
		public void onReceiveLocation(BDLocation location) { 
			// Stopping at the first callback gives one fix per button press.
			mLocationClient.stop();
			Message message = new Message();
			message.obj = "定位失败,请检查手机是否正常连接互联网?"; 
			
			if(location==null){
				messageHandler.sendMessage(message);
			} else if (location.getLongitude() != Double.MIN_VALUE) {
				// Stored as "longitude,latitude" and sent as the coordinate field of each upload;
				// it stays empty until a fix arrives.
				postion = String.valueOf(location.getLongitude())+","+String.valueOf(location.getLatitude()); 
				message.obj = "定位成功!";
				messageHandler.sendMessage(message);
			} else {
				messageHandler.sendMessage(message);
			}
			postionButton.setClickable(true);
		}
	}
	
	//设置封面照片
	private void setPhotoCover(String photoUri,boolean isChecked){
		
		
		//如果为选中，那么将其他图片置为取消封面
		if(isChecked){
			// Checking one item marks it as the cover and unchecks every other checked item; e.g.
			// with A as the cover, checking B sets B to true and unchecks A, and A's listener then
			// calls here with false for A.
			Iterator<Photo> iterator = photoMap.values().iterator();
			while (iterator.hasNext()) {
				Photo photo = iterator.next();
				View photoView = photo.getPhotoView();
				CheckBox isCoverCheckBox = (CheckBox)photoView.findViewById(R.id.isCoverCheckBox);
				if(photo.getPhotoUri().toString().equals(photoUri)){
					photo.setCover(true);
				}else{
					if(isCoverCheckBox.isChecked()){
						photo.setCover(false);
						isCoverCheckBox.setChecked(false);
					}
				}
			} 
		//取消封面照片
		}else{
			// Unchecking clears only this photo's flag.
			Iterator<Photo> iterator = photoMap.values().iterator();
			while (iterator.hasNext()) {
				Photo photo = iterator.next();
				if(photo.getPhotoUri().toString().equals(photoUri)){
					photo.setCover(false);
					break;
				}
			}
		}
		
	}
	
	/**
	 * Returns the DATA column of the first row for a content URI, the same lookup the gallery
	 * branch does inline.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Checks run in order: network, then chosen note, then a non-empty queue; uploading starts
	 * only when all three pass.
	 */
	class PublishButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// 检查连接
			if (!GlobalHelper.isConnectedMobileNetwork(PatTravelActivity.this)) {
				Message message = new Message();
				message.obj = "手机未正常连接互联网,请检查后重试!";
				messageHandler.sendMessage(message);
			
			// 未选择旅记提示 
			} else if (travelID.equals("")) {
				Message message = new Message();
				message.obj = "请先选择一个游记!";
				messageHandler.sendMessage(message);
			
			// 判断照片队列数量
			}else if(photoMap.size()==0){
				Message message = new Message();
				message.obj = "您至少添加一张照片再点击发布按钮!";
				messageHandler.sendMessage(message);
			} else {

				// Locking the add and publish controls keeps the queue fixed until every result is
				// counted.
				isUploading = true; //正在发布
				
				publishButton.setText("正在发布,请稍候...");
				publishButton.setClickable(false);
				
				navPublishButton.setClickable(false); //顶部发布按钮不可点击
				addPhotoFromCameraButton.setClickable(false); //拍照上传按钮不可点
				addPhotoFromAlbumButton.setClickable(false); //从图库选择不可点击
				saveUserAction(_ACTION, _MODEL, travelID);

				Iterator<Photo> iterator = photoMap.values().iterator();
				Photo photo = new Photo();
				while (iterator.hasNext()) {
					photo = iterator.next();
					
					// Captured as final so each async callback reports the key of its own photo.
					final String photoURI = photo.getPhotoUri().toString();
					View photoItemView = photo.getPhotoView();
					// The caption is read from the item's text box at send time, not from the
					// Photo's stored description.
					final EditText photoDescEditText = (EditText)photoItemView.findViewById(R.id.photoDescEditText); 
					
					final File file = new File(photo.getPhotoPath());
					
					try {
						// A missing file is not posted; it shows a message and counts as a failed result. The file was
						// checked here before the image part is attached.
						if (file.exists()) {
							GlobalHelper.outLog("正在上传照片:"+file.getPath(), 0, "PatTravelActivity");
							
							RequestParams params = new RequestParams();
							params.put("id", travelID);
							params.put("coordinate", postion);
							params.put("cover", String.valueOf(photo.isCover()));
							params.put("is_public", String.valueOf(photo.isPublic()));
							params.put("date", photo.getPhotoCreateDate());
							params.put("title", photoDescEditText.getText().toString());
							try {
								params.put("image", file);
							} catch (FileNotFoundException e) {  
							}
							 
							client.post("https://api.travel-app.example/v2/travelnote/putNote", params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(String response) {
											PhotoUploadResultHandler resultHandler = new PhotoUploadResultHandler();
											resultHandler.setPhotoFileName(file.getName());
											resultHandler.setPhotoURI(photoURI);
											// A body without the text "result" is reported as
											// "-1", the failure marker.
											if(null!=response && response.indexOf("result")>=0){
												resultHandler.setResultJSON(response);
											}else{
												resultHandler.setResultJSON("-1");
											}
											Message message = new Message();
											message.obj = resultHandler;
											uploadPhotoResultHandler.sendMessage(message);
										}

										@Override
										public void onFailure(Throwable error, String content) {
											PhotoUploadResultHandler resultHandler = new PhotoUploadResultHandler();
											resultHandler.setPhotoFileName(file.getName());
											resultHandler.setPhotoURI(photoURI);
											resultHandler.setResultJSON("-1");
											Message message = new Message();
											message.obj = resultHandler;
											uploadPhotoResultHandler.sendMessage(message);
										}
							});
						} else {
							Message message = new Message();
							message.obj = "上传的照片已被删除!";
							messageHandler.sendMessage(message);
							PhotoUploadResultHandler resultHandler = new PhotoUploadResultHandler();
							resultHandler.setPhotoFileName(file.getName());
							resultHandler.setPhotoURI(photoURI);
							resultHandler.setResultJSON("-1");
							Message resultMessage = new Message();
							resultMessage.obj = resultHandler;
							uploadPhotoResultHandler.sendMessage(resultMessage);
						}
					} catch (Exception e) {
						// An exception here is printed and no result is posted for this photo, so
						// it is not counted in uploaded.
						e.printStackTrace();
					}
				}
			}

		}
	}

}
