/*
 * Captures a traffic photo, takes a short description and a location fix, and posts them as a
 * community post. onCreate wires views, listeners and the two Handlers, builds the label grid, may
 * launch the camera at once, and starts a location request. The camera writes a timestamped JPEG
 * into the photo pool. onActivityResult compresses it, stores it in trafficPhoto and shows it,
 * deleting any earlier capture. PublishButtonListener fills commnuityInfo from the form, the
 * location fields and the signed-in member, then posts it as multipart. The HTTP callback passes a
 * PhotoUploadResultHandler to uploadPhotoResultHandler, which restores the buttons and shows the
 * follow-up dialog or a failure toast.
 */
package com.nordalix.client.activity.community;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.CommnuityInfo;
import com.nordalix.client.model.Photo;
import com.nordalix.client.model.PhotoUploadResultHandler;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.ImageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PatTrafficActivity extends BaseActivity implements BaseInterface {
	
	LinearLayout backButton; 
	TextView navgateTextView;
	
	LinearLayout postionButton;
	ImageView postionButImageView;
	LinearLayout navPublishButton;
	
	ImageView navPublishButIcoImageView;
	ImageView photoImageView;
	EditText trafficDescEditText;
	LinearLayout patButton;
	Button publishButton;
	/**
	 * Holds the publish button's label as read in init, so it can be put back after the upload
	 * swaps in a progress text.
	 */
	CharSequence publishButtonText;
	
	Bundle bundle;
	
	/**
	 * The action and model names passed to saveUserAction each time a publish actually starts.
	 */
	String _ACTION = "publish";
	String _MODEL = "community_traffic";
	
	Button labButton;
	LinearLayout labListView;
	
	//拍照相片路径URI对象；前部分是路径，后部分是以现在时间命名
	Uri imageURI;
	
	//接收照片上传结果的Handler
	public static Handler uploadPhotoResultHandler;
	
	/**
	 * A single instance that is refilled field by field on every publish, so values from one post
	 * are overwritten by the next.
	 */
	CommnuityInfo commnuityInfo = new CommnuityInfo();
	
	/**
	 * Camera output folder; callCamera appends the file name directly, which relies on the
	 * trailing slash here.
	 */
	String photoUpPoolPath = SystemConfig.FILE_STORE_BASE_PATH + "photo_pool/";
	
	/**
	 * The current capture. When it is non-null with a path, onBackPressed asks before leaving, and
	 * onActivityResult deletes its file when a new shot replaces it.
	 */
	Photo trafficPhoto;
	
	/**
	 * Target height handed to ImageUtils.compressImage for every capture.
	 */
	final int PHOTO_COMPRESS_HEIGHT = 720;
	
	private static final int  PHOTO_FROM_CAMERA = 1;
	/**
	 * Equals Activity.RESULT_CANCELED (0), so onActivityResult uses it to ignore a cancelled
	 * camera.
	 */
	private static final int   NONE = 0;
	
    /**
     * Created in handler(). Every toast in this screen goes through it, so it must exist before
     * callCamera or locationForBaidu can post messages.
     */
    Handler messageHandler;
    
    String from;
    
    
    LocationClient mLocationClient;
    
    /**
     * Filled only by a successful location fix as "longitude,latitude", with local holding the
     * address. Until then, publishing sends empty strings.
     */
    String postion = "";
    String local = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnuity_traffic_pat);
		
		//检查是否存在用于上传照片的文件夹,如果没有即刻创建
		File uploadPoolDictory = new File(SystemConfig.POST_UPLOAD_POOL_PATH);
		if(!uploadPoolDictory.exists()){
			uploadPoolDictory.mkdirs();
		}
		
		// Order matters here: init finds the views and reads the extras into bundle, event and
		// handler then use those views, and the bundle check below depends on init.
		this.init();
		this.event();	
		this.handler();	
		//　标签选择列表显示
		this.buildLabChooseView();
		
		if(bundle != null){
			// getBoolean returns false when the extra is absent, so the camera opens immediately
			// only when the caller asked for it.
			boolean isCallCamera = bundle.getBoolean("call_camera");
			if(isCallCamera){
				callCamera();
			}
			if(bundle.containsKey("from")){
				from = bundle.getString("from");
			}
		}
		
		//定位服务开启
		//百度sdk方式
		this.locationForBaidu();
	
	}
	
	@Override
	protected void onDestroy() {
		// Stops location updates so the listener is not called back after the screen is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Reads the boolean "result" from the server reply. A null reply, a non-JSON body such as
	 * "-1", or a missing key all fall into the catch and count as not published.
	 */
	private boolean isPublished(String response) {
		try {
			return new JSONObject(response).getBoolean("result");
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public void init() {
		backButton = (LinearLayout)findViewById(R.id.backButton);
		navgateTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navgateTextView.setText(getString(R.string.traffic_nav_title));		
		
		//获取当前位置
		postionButton = (LinearLayout)findViewById(R.id.customButton1);
		postionButImageView = (ImageView)findViewById(R.id.customImageView1);
		postionButImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_local));
		postionButton.setVisibility(View.VISIBLE);
		
		navPublishButton = (LinearLayout)findViewById(R.id.customButton2);
		navPublishButIcoImageView = (ImageView)findViewById(R.id.customImageView2);
		navPublishButIcoImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_submit));
		navPublishButton.setVisibility(View.VISIBLE);
		
		photoImageView = (ImageView)findViewById(R.id.photoImageView);
	
		trafficDescEditText = (EditText)findViewById(R.id.trafficDescEditText);
		
		patButton = (LinearLayout)findViewById(R.id.patButton);
		publishButton = (Button)findViewById(R.id.publishButton);
		// Captured before any click can change the text; uploadPhotoResultHandler restores it.
		publishButtonText = publishButton.getText();
		patButton = (LinearLayout)findViewById(R.id.patButton);
		
		labListView = (LinearLayout)findViewById(R.id.labListView);
		labButton = (Button)findViewById(R.id.labButton);
		
		//用于接收传递过来的参数
		bundle = this.getIntent().getExtras();
		
	}
	
	@Override
	public void event() {
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A shown photo means unsent work, so leaving goes through the confirmation
				// dialog.
				if(photoImageView.getDrawable() != null ){
					showBackSureDialog();
				}else{
					finish();
				}
			}
		});	
		
		labButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Rebuilds the grid if it is empty. The toggle then flips visibility, and the
				// arrow in the button text shows the new state.
				if(labListView.getChildCount() == 0)
					buildLabChooseView();
				
				if(labListView.isShown()){
					labButton.setText("标签 \u25BC");
					labListView.setVisibility(View.GONE);
				}else{
					labButton.setText("标签 \u25B2");
					labListView.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
		photoImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only warns that the old shot will be replaced; the camera is launched in both
				// cases.
				if(photoImageView.getDrawable() != null ){
					Message message = new Message();
					message.obj = "新拍照片将覆盖之前拍的照片!";
					messageHandler.sendMessage(message);				
				}
				
				callCamera();		
			}
		});

		this.patButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(photoImageView.getDrawable() != null ){
					Message message = new Message();
					message.obj = "新拍照片将覆盖之前拍的照片!";
					messageHandler.sendMessage(message);				
				}
				callCamera();
			}
		});
		
		// Both publish controls use the same stateless listener class, so they behave identically.
		this.publishButton.setOnClickListener(new PublishButtonListener());
		navPublishButton.setOnClickListener(new PublishButtonListener());
		
		//当前定位
		this.postionButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Gives immediate feedback, then restarts location from scratch; the result
				// arrives later as a separate toast.
				Message msg = new Message();
				msg.obj = "正在定位...";
				messageHandler.sendMessage(msg);
				locationForBaidu();
			}
			
		});
		
	}
	
    /**   
     * 调用摄像头    
     */
	private void callCamera() {
		//检查SD卡可使用
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//启动摄像头应用的Intent
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// Names the file by capture time down to the second, for example yyyyMMddHHmmss +
			// ".jpg".
			String fileName = DateUtil.getToday("yyyyMMddHHmmss") + ".jpg";
			File file = new File(photoUpPoolPath);
			if(!file.exists() && !file.isDirectory()){
				file.mkdirs();
			}
			String photoPath = photoUpPoolPath + fileName;
			// Persists the path through SystemConfig so onActivityResult can still find the file
			// when imageURI is unavailable.
			SystemConfig.setPhotoPath(this, photoPath);
			
			//把文件地址转换称URI格式
			imageURI = Uri.fromFile(new File(photoPath));
			
			//启动摄像头
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			this.startActivityForResult(intent, PHOTO_FROM_CAMERA);			
		}else{
			// With no mounted external storage, the camera is not launched and the user gets no
			// message, only a log entry.
			Log.v(PatTrafficActivity.class.getName(),"SD卡不可用,无法保存照片!");
		}
	}
	
	@Override
	public void handler() {
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every message sent here must carry a String in obj, which is shown as a short
				// toast.
				String message = (String)msg.obj;
				GlobalHelper.outScreenMessage(PatTrafficActivity.this, message, Toast.LENGTH_SHORT);
			}
		};
		
		//处理照片上传结果
		uploadPhotoResultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				PhotoUploadResultHandler uploadResult = (PhotoUploadResultHandler)msg.obj;
				try{
					JSONObject json = new JSONObject(uploadResult.getResultJSON());
					// A reply of "-1", set by the HTTP callbacks for failures, makes the
					// JSONObject constructor throw, so it ends in the failure toast below.
					boolean returnBol = json.getBoolean("result");
					if(returnBol){
						showContuneUploadDialog();
					}else{
						Message message = new Message();
						message.obj = "非常抱歉,发布失败,请稍候再试!";
						messageHandler.sendMessage(message);						
					}
				} catch (Exception e) {
			        e.printStackTrace();
					Message message = new Message();
					message.obj = "非常抱歉,发布失败,请稍候再试!";
					messageHandler.sendMessage(message);
			    }
				// Runs after success and failure alike, undoing what the publish listener
				// disabled.
				patButton.setClickable(true);
				publishButton.setClickable(true);
				publishButton.setText(publishButtonText);
			}
		};
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == NONE)
		      return;
		
		    // 拍照
		    if (resultCode == RESULT_OK) {
				// 将保存在本地的图片取出并缩放后显示在界面上
				Photo photo; 
		    	
		    	// Normal path: use the URI set by callCamera. The else branch falls back to the
		    	// path saved in SystemConfig when imageURI is null or the request code differs.
		    	if(requestCode == PHOTO_FROM_CAMERA && imageURI != null){
		    		File file = new File(imageURI.getPath());
	
					//压缩拍照并保存的图片
					ImageUtils.compressImage(imageURI.getPath(), PHOTO_COMPRESS_HEIGHT);
			
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					Date lastModifiedDate = new Date(file.lastModified());//照片创建时间
					photo = new Photo();
					photo.setPhotoUri(imageURI);
					photo.setPhotoDesc("");
					photo.setPhotoFileName(file.getName());
					photo.setPhotoCreateDate(formatter.format(lastModifiedDate));
					photo.setPhotoPath(file.getPath());
					
					//删除之前拍摄的照片
					if(trafficPhoto != null && 
							trafficPhoto.getPhotoPath() != null &&
							trafficPhoto.getPhotoPath().length() > 0){
						File beforePhotoFile = new File(trafficPhoto.getPhotoPath());
						if(beforePhotoFile.exists()){
							beforePhotoFile.delete();
						}
					}
					
					this.trafficPhoto = photo;
		    	}
		    	else{
		    		GlobalHelper.outLog("相机拍照后返回为空", Toast.LENGTH_SHORT, getClass().getName());
		    		String photoPath = SystemConfig.getPhotoPath(this);
		    		System.out.println(photoPath);
		    		
		    		//压缩拍照并保存的图片
					ImageUtils.compressImage(photoPath, PHOTO_COMPRESS_HEIGHT);
					
					File file = new File(photoPath);
		    		Uri photoUri = Uri.fromFile(file);
		    		
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					Date lastModifiedDate = new Date(file.lastModified());//照片创建时间
					photo = new Photo();
					photo.setPhotoUri(photoUri);
					photo.setPhotoDesc("");
					photo.setPhotoFileName(file.getName());
					photo.setPhotoCreateDate(formatter.format(lastModifiedDate));
					photo.setPhotoPath(photoPath);
					
					//删除之前拍摄的照片
					if(trafficPhoto != null && 
							trafficPhoto.getPhotoPath() != null && 
							trafficPhoto.getPhotoPath().length() > 0){
						File beforePhotoFile = new File(trafficPhoto.getPhotoPath());
						if(beforePhotoFile.exists()){
							beforePhotoFile.delete();
						}
					}
					
					this.trafficPhoto = photo;
		    	}
		  		    	
				// Once a photo is shown, the large capture button is hidden. Retaking goes through
				// tapping the photo itself.
				if(this.patButton.getVisibility() == View.VISIBLE){
					this.patButton.setVisibility(View.GONE);
				}
				
				// Decodes the stored file again for display, so what is shown is the file on disk.
				Drawable drawable = Drawable.createFromPath(trafficPhoto.getPhotoPath());				  		
				photoImageView.setImageDrawable(drawable);
		   }	
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving only when a captured photo path is recorded; otherwise it behaves as
		// a normal back press.
		if(trafficPhoto != null && trafficPhoto.getPhotoPath() != null){
			showBackSureDialog();
		}else{
			super.onBackPressed();
		}
	}
	
    @SuppressWarnings("deprecation")
	/**
     * 退出询问
     */
    private void showBackSureDialog(){    	
      	// Confirm finishes the activity without deleting the photo file; cancel and the close icon
      	// only dismiss the dialog.
      	final Dialog dialog= new PublicDialog(this,R.style.PubDialogStyle);
       	dialog.show();
        ((TextView)(dialog.findViewById(R.id.msgTextView))).setText("您要放弃上传照片吗?");        
        Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
        Button cancel_but=(Button)dialog.findViewById(R.id.cancelButton);
        ImageView closeButton=(ImageView)dialog.findViewById(R.id.closeDialogButton);
        
        ok_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				finish();
			}       	
        });  
               
        //关闭窗口
        closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				dialog.dismiss();				
			}       	
        });
        
        cancel_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				dialog.dismiss();				
			}       	
        });
        cancel_but.setVisibility(View.VISIBLE);
    }
    
    /**
     * 百度SDK定位
     */
    public void locationForBaidu() {
    	// Stops any earlier client before creating a new one, so repeated taps do not leave
    	// several listeners running.
    	if (mLocationClient != null) {
    		mLocationClient.stop();
    	}
    	mLocationClient = new LocationClient(this);
    	mLocationClient.registerLocationListener(new MyLocationListenner());
    	LocationClientOption option = new LocationClientOption();
    	option.setOpenGps(true);
    	option.setCoorType("bd09ll");
    	// A 5-second scan interval is set, but the listener stops the client on its first
    	// callback, so each call yields one fix.
    	option.setScanSpan(5000);
    	option.setAddrType("all");
    	mLocationClient.setLocOption(option);
    	mLocationClient.start();
    	mLocationClient.requestLocation();
    }
    
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopped on the first callback whatever the outcome, making each request single-shot.
			mLocationClient.stop();
			if (location == null){
				Message msg = new Message();
				msg.obj = "定位失败,请检查手机是否正常连接互联网?";
				messageHandler.sendMessage(msg);				
			}else if(location.getLongitude() != (double)Double.MIN_VALUE){
				this.onLocationResultSuccess(location);
			}else{
				Message msg = new Message();
				msg.obj = "定位失败,请检查手机是否正常连接互联网?";
				messageHandler.sendMessage(msg);				
			}
			
			// Re-enabled after every callback, success or failure.
			postionButton.setClickable(true);
		}
		
		/**
		 * 获取成功的结果
		 */
		private void onLocationResultSuccess(BDLocation location){
			// Stored as longitude first, for example 116.4 and 39.9 give "116.4,39.9", in the
			// bd09ll coordinates requested in locationForBaidu.
			postion = String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude());
			local = location.getAddrStr();
			Message msg = new Message();
			msg.obj = "定位成功!";
			messageHandler.sendMessage(msg);				
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		
		}
	}		
	
	/**
	 * 发布按钮事件
	 */
	class PublishButtonListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			//检查网络是否可用
			if(GlobalHelper.isConnectedMobileNetwork(PatTrafficActivity.this)){
				if(trafficPhoto != null && trafficPhoto.getPhotoPath().length() != 0){
					// Disabled until uploadPhotoResultHandler runs, so a new capture cannot start
					// mid-upload.
					patButton.setClickable(false);
					commnuityInfo.setTitle(trafficDescEditText.getText().toString());
					commnuityInfo.setCoordinate(postion);
					commnuityInfo.setLocal(local);
					commnuityInfo.setCategory("traffic");
					commnuityInfo.setCid(currentCityID());
					commnuityInfo.setCity(currentCityPinYin());
					commnuityInfo.setPhoto(trafficPhoto);
					commnuityInfo.setUid(BusinessInfo.memberInfo.getId());
					// Uses the member's nickname, falling back to the account name when the
					// nickname is empty.
					commnuityInfo.setUname(TextUtils.isEmpty(BusinessInfo.memberInfo.getNickName()) ? BusinessInfo.memberInfo.getName() : BusinessInfo.memberInfo.getNickName());
					
					String filePath = trafficPhoto.getPhotoPath();
					final File file = new File(filePath);
					
					
					//如果上传文件存在，在执行上传
					if(file.exists()){
						publishButton.setClickable(false);
						publishButton.setText("正在发布,请稍候...");
						
						//行为记录
						saveUserAction(_ACTION, _MODEL,"");
						
						String aid;
						// Sends an empty aid unless commnuityInfo already holds a non-empty one.
						if(commnuityInfo.getAid() != null && commnuityInfo.getAid().length() > 0){
							aid = commnuityInfo.getAid();
						}else{
							aid = "";
						}
						
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.put("category", commnuityInfo.getCategory());
						params.put("title", commnuityInfo.getTitle());
						params.put("aid", aid);
						params.put("allow_users", commnuityInfo.getAllow_users());
						params.put("coordinate", commnuityInfo.getCoordinate());
						// Location and uname go through the one-argument URLEncoder.encode, which
						// uses the platform default charset; a null location is sent as an empty
						// string.
						params.put("location", URLEncoder.encode(commnuityInfo.getLocal() == null ? "" : commnuityInfo.getLocal()));
						params.put("public", String.valueOf(commnuityInfo.isPublic()));
						params.put("cid", commnuityInfo.getCid());
						params.put("city", commnuityInfo.getCity());
						params.put("uid",  commnuityInfo.getUid());
						params.put("uname", URLEncoder.encode(commnuityInfo.getUname()));
						try {
							// The photo is attached as a file part under the "images[]" field.
							params.put("images[]", file);
						} catch (FileNotFoundException e) {
	
						}
						
						// The callbacks below never update the UI themselves; they wrap the
						// outcome and post it to uploadPhotoResultHandler.
						client.post("http://api.community-host.example/v2/post/create", params, new AsyncHttpResponseHandler(){
						
							@Override
							public void onFailure(Throwable error, String content) {
								PhotoUploadResultHandler uploadResultHandler = new PhotoUploadResultHandler();
								uploadResultHandler.setPhotoFileName(file.getName());
								// "-1" is not valid JSON object text, so the result handler's
								// parse fails and reports a failed publish.
								uploadResultHandler.setResultJSON("-1");
								Message message = new Message();
								message.obj = uploadResultHandler;
								uploadPhotoResultHandler.sendMessage(message);
							}
						
							@Override
							public void onSuccess(String response) {
								PhotoUploadResultHandler uploadResultHandler = new PhotoUploadResultHandler();
								uploadResultHandler.setPhotoFileName(file.getName());
								// Any reply without the text "result" is replaced by "-1" and
								// treated as a failure.
								if(response != null && response.indexOf("result") >= 0){								
									uploadResultHandler.setResultJSON(response);
								}else{
									uploadResultHandler.setResultJSON("-1");
								}
								
								// The temporary photo is deleted only when the server confirmed
								// the post; the && skips the delete otherwise.
								if(isPublished(response) && file.delete()){
									GlobalHelper.outLog("路况临时照片已经删除", Toast.LENGTH_LONG, PatTrafficActivity.this.getClass().getName());									
								}
																
								Message message = new Message();
								message.obj = uploadResultHandler;
								uploadPhotoResultHandler.sendMessage(message);
							}	
						});					
					}else{
						// The photo was recorded but its file is gone, so nothing is sent.
						Message msg2 = new Message();
						msg2.obj = "上传的照片已被删除!";
						messageHandler.sendMessage(msg2);						
					}
				}else{
					Message message = new Message();
					message.obj = "请拍一张照片后再发布!";
					messageHandler.sendMessage(message);					
				}
			}else{	
				Message message = new Message();
				message.obj = "手机未正常连接互联网,请检查后重试!";
				messageHandler.sendMessage(message);				
			}
		}				
	}
	
	@SuppressWarnings("deprecation")
	/**
     * 上传成功提示
     */
    private void showContuneUploadDialog(){    	
      	// Cannot be cancelled and has its close icon hidden, so the user must choose to continue
      	// or to leave.
      	final Dialog dialog= new PublicDialog(this,R.style.PubDialogStyle);
      	dialog.setCancelable(false);
       	dialog.show();
       	
        ((TextView)(dialog.findViewById(R.id.msgTextView))).setText("发布完成,是否继续上传照片?");       
        Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
        Button cancel_but=(Button)dialog.findViewById(R.id.cancelButton);
        ImageView closeButton=(ImageView)dialog.findViewById(R.id.closeDialogButton);
        closeButton.setVisibility(View.GONE);
        ok_but.setText("继续上传");
        ok_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				dialog.dismiss();
							
				// Resets the form for another shot: clears the image, shows the capture button
				// again and empties the description.
				photoImageView.setImageDrawable(null);
				
				patButton.setVisibility(View.VISIBLE);
				trafficDescEditText.setText("");
				
				// Drops the posted photo record so the next capture starts fresh.
				trafficPhoto = new Photo();
			}       	
        });  
              
        cancel_but.setText("取消");
        cancel_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//刷新贴子列表
				if(CommunityActivity.refershPostListHandler != null)
					CommunityActivity.refershPostListHandler.sendEmptyMessage(0);	
				
				//关闭窗口
				dialog.dismiss();	
				finish();
			}       	
        });
        cancel_but.setVisibility(View.VISIBLE);
        
        //关闭窗口
        closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				dialog.dismiss();				
			}       	
        });
    }	
	
    /**
     * 构建标签选择列表视图
     */
    private void buildLabChooseView(){
    	
    	// Clears old rows first, so calling this again, as labButton does, does not duplicate the
    	// labels.
    	labListView.removeAllViews();
    	// Seven preset traffic labels; tapping one replaces the description text with it.
    	final String labArr[] = new String[7];
    	labArr[0] = "很堵";
    	labArr[1] = "出车祸了";
    	labArr[2] =  "畅通无阻";
    	labArr[3] =  "道路施工,慢行";
    	labArr[4] = "封路了,绕道";
    	labArr[5] = "临时管制";
    	labArr[6] = "这里有积水,小心熄火";
    	
    	//排版设置
    	int colSize = 3;	//列数
    	int foot = 5;
    	int contentWidth = this.getScreenWidth();
    	LayoutInflater inflater = this.getLayoutInflater();
    	View funbutView;
		LinearLayout functionButton;
		TextView funLabelTextView;		
		ImageView funIcoImageView;
		
		View view = inflater.inflate(R.layout.subview_function_button, null);
		/////各个图标按钮的宽度
		int pressW = this.getViewWidth(view);
		//按钮布局参数
		LinearLayout.LayoutParams funButLayParm = new LinearLayout.LayoutParams(pressW,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each column gets an equal share of the screen width, and the margin centres the button
		// in it. For example, width 1080 and a button 200 wide give (360 - 200) / 2 = 80 on each
		// side.
		int margin = ((contentWidth / colSize) - pressW) / 2;
		funButLayParm.setMargins(margin,foot, margin, foot);
		
		//一行布局参数
		LinearLayout.LayoutParams rowLayParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int functionSize = labArr.length;
	    
		//累计的个数
		int forNum = 0;

		int rowNum;
		
		// Ceiling division: 7 labels over 3 columns gives 2 with remainder 1, so 3 rows.
		if(functionSize % colSize == 0){
			rowNum = functionSize / colSize ;
		}else{
			rowNum = (functionSize / colSize ) + 1;
		}	
		
		for(int i=1;i<= rowNum;i++){			
			LinearLayout funRowlayout = new LinearLayout(this);
			funRowlayout.setLayoutParams(rowLayParm);
			
		    // Each row starts at forNum and breaks after colSize buttons, setting forNum to i *
		    // colSize. Traced: row 1 takes 0–2, row 2 takes 3–5, row 3 takes label 6, and the loop
		    // then ends at functionSize.
		    for(int j=forNum;j<functionSize;j++){   
		    	
				final String lab = labArr[j];
				
				funbutView = inflater.inflate(R.layout.subview_function_button, null);
				
				functionButton = (LinearLayout)funbutView.findViewById(R.id.functionButton);
				functionButton.setLayoutParams(funButLayParm);
				functionButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						trafficDescEditText.setText(lab);
						
					}
				});
				
				funIcoImageView = (ImageView)funbutView.findViewById(R.id.buttonIconImageView);
				funIcoImageView.setVisibility(View.GONE);
				
				funLabelTextView = (TextView)funbutView.findViewById(R.id.buttonLabelTextView);
				funLabelTextView.setTextColor(getResources().getColor(com.nordalix.client.R.color.text_blue));
				
				// Longer labels get smaller text: 5–8 characters use size 14, and more than 8 use
				// 12 because the second check overrides the first. Shorter labels keep the
				// layout's size.
				if(lab.length() > 4)
					funLabelTextView.setTextSize(14);
				
				if(lab.length() > 8)
					funLabelTextView.setTextSize(12);
				
				funLabelTextView.setText(lab);
				
				funRowlayout.addView(funbutView);	
				
				// 累计长度
				 if(j - forNum == colSize -1){
					 forNum = i * colSize;
					 break;
				 }
		    }
			labListView.addView(funRowlayout);
		}
    }

}
