/*
 * Edits a travel-note photo's caption, cover flag and public flag, shows the photo full screen and
 * submits the changes to a web service. onCreate runs init, event and handler in that order, then
 * starts loading the image. Loading decodes a locally cached file when one exists, or downloads
 * the image and caches it; either path hands a Drawable to the handler. Tapping the photo toggles
 * the top and bottom toolbars. Either save control reads the checkboxes on the main thread and
 * then calls doUpdatePhotoInfo on a background thread, which reports its outcome through
 * messageHandler.
 */
package com.nordalix.client.activity.community;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTravelPhotoActivity extends BaseActivity implements BaseInterface{
	
	//页面参数
	Bundle bundle;
	
	//控件参数
	LinearLayout backButton;
	LinearLayout saveEditButton;
	ImageView saveEditButImageView;
	TextView navgateTtitleTextView;
	GestureImageView editPhotoImageView;
	LinearLayout topToolbarView;
	LinearLayout buttomToolbarView;
	EditText photoDescEditText;
	TextView picLoadingTextView;
	CheckBox isCoverCheckBox;
	CheckBox isPublicCheckBox;
	Button saveButton;
	
	//处理参数
	String postID;
	String photoID;
	String photoPath;
	String photoDesc;
	String photoImgID;
	boolean isCover;
	boolean isPublic;
	
	//消息处理
	Handler showPhotoImageViewHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_photo_edit);
		init();
		event();
		handler();
		loadEditPhoto(picLoadingTextView,SystemConfig.POST_TITLE_IMG_STORE_PATH);
	}

	@Override
	public void init() {
		backButton = (LinearLayout) this.findViewById(R.id.backButton);// 顶部后退按钮
		navgateTtitleTextView = (TextView) this.findViewById(R.id.navgetTitleTextView);
		navgateTtitleTextView.setText(this.getString(R.string.travel_nav_edit_photo_title));
		saveEditButton = (LinearLayout) this .findViewById(R.id.customButton2);
		saveEditButImageView = (ImageView) this.findViewById(R.id.customImageView2);
		saveEditButImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.public_ico_submit));
		saveEditButton.setVisibility(View.VISIBLE);
		topToolbarView=(LinearLayout)this.findViewById(R.id.topToolbarView);
		buttomToolbarView=(LinearLayout)this.findViewById(R.id.buttomToolbarView);
		picLoadingTextView=(TextView)this.findViewById(R.id.picLoadingTextView);
		saveButton=(Button)this.findViewById(R.id.saveButton);
		photoDescEditText=(EditText)this.findViewById(R.id.photoDescEditText);
		isCoverCheckBox=(CheckBox)this.findViewById(R.id.isCoverCheckBox);
		isPublicCheckBox=(CheckBox)this.findViewById(R.id.isPublicCheckBox);
		editPhotoImageView=(GestureImageView)this.findViewById(R.id.editPhotoImageView);
		bundle=this.getIntent().getExtras();
		// Without extras, the ids stay null and the form keeps its layout defaults.
		if(bundle!=null){
			postID=bundle.getString("post_id");
			photoID=bundle.getString("photo_id");
			photoImgID=bundle.getString("post_img_id");
			photoDesc=bundle.getString("photo_desc");
			photoDescEditText.setText(photoDesc);
			isCover=bundle.getBoolean("iscover");
			isCoverCheckBox.setChecked(isCover);
			isPublic=bundle.getBoolean("ispublic");
			// The checkbox shows the inverse of the public flag, so a public photo starts
			// unchecked; the save listener inverts it back.
			isPublicCheckBox.setChecked(!isPublic);
		}
	}
	
	private void loadEditPhoto(final TextView loadMsgTextView, final String storePath) {
		// The cache file is named from the image id, so an id of 42 maps to 42.jpg under
		// storePath.
		final String localImgFileName = photoImgID+".jpg";
		final String localImgFilePath = storePath + localImgFileName;
		//判断本地是否存在图片
		final File newFile=new File(localImgFilePath);
		if(newFile.exists()){
			//加载本地图片
			GlobalHelper.outLog("图片存在,PATH:"+localImgFilePath,
					0,GlobalHelper.class.getName());
			Thread loadFocusImgThread = new Thread() {
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes the cached file at full resolution.
					options.inSampleSize = 1;
					Bitmap bitmap=BitmapFactory.decodeFile(newFile.getPath(),options);
					Drawable drawable=ImageUtils.bitmapToDrawable(bitmap);
					Message message = new Message();
					message.obj = drawable;
					showPhotoImageViewHandler.sendMessage(message);
				};
			};
			loadFocusImgThread.start();
		}else{
			//从远程读取图片
			final String imageUrl = "http://api.autoapp.example/image/show?id=" + photoImgID;
			GlobalHelper.outLog("从远程获取标题图片,URL:" + imageUrl, 0, GlobalHelper.class.getName());
			// 启动解析线程执行加载图片
			Thread loadTitleImgThread = new Thread() {
				public void run() {
					try {
						// 下载图片并保存到本地
						InputStream inputStream = new URL(imageUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, localImgFileName);
						} finally {
							// The stream is closed even when decoding throws.
							inputStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap, storePath,localImgFileName);
						Message message = new Message();
						message.obj = drawable;
						showPhotoImageViewHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			loadTitleImgThread.start();
		}
	}
	
	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeTravelPhotoActivity.this.finish();
			}
		});
		this.saveEditButton.setOnClickListener(new SaveButtonOnClickListener());
		this.saveButton.setOnClickListener(new SaveButtonOnClickListener());
	}

	@Override
	public void handler() {
		showPhotoImageViewHandler=new Handler(){
			@Override  
            public void handleMessage(Message msg){
				Drawable drawable=(Drawable) msg.obj;
				editPhotoImageView.setImageDrawable(drawable);
				// The listener is attached only after an image arrives, so the toolbars cannot be
				// toggled before then.
				editPhotoImageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Hides both toolbars with outward animations when visible, otherwise
						// slides both back in.
						if(topToolbarView.isShown()){
							Animation pushAni=AnimationUtils.loadAnimation(ChangeTravelPhotoActivity.this,R.anim.push_up_out);
							topToolbarView.setAnimation(pushAni);
							topToolbarView.setVisibility(View.GONE);
							Animation pushAniBottom=AnimationUtils.loadAnimation(ChangeTravelPhotoActivity.this,R.anim.push_down_out);
							buttomToolbarView.setAnimation(pushAniBottom);
							buttomToolbarView.setVisibility(View.GONE);
						}else{
							Animation pushAni=AnimationUtils.loadAnimation(ChangeTravelPhotoActivity.this,R.anim.push_down_in);
							topToolbarView.setAnimation(pushAni);
							topToolbarView.setVisibility(View.VISIBLE);
							Animation pushAniBottom=AnimationUtils.loadAnimation(ChangeTravelPhotoActivity.this,R.anim.push_up_in);
							buttomToolbarView.setAnimation(pushAniBottom);
							buttomToolbarView.setVisibility(View.VISIBLE);
						}
					}});
            }
		};
	}
	
	/**
	 * Shared by both save controls, so either one submits the same form.
	 */
	class SaveButtonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 显示消息提示框
			Message message = new Message();
			message.obj = "正在提交修改...";
			messageHandler.sendMessage(message);
			// Checkbox state is copied into the fields here on the main thread; doUpdatePhotoInfo
			// reads those fields from the worker thread.
			isCover=isCoverCheckBox.isChecked();
			// Inverted again because the checkbox displays the opposite of the public flag.
			isPublic=!isPublicCheckBox.isChecked();
			// 启动线程提交修改
			Thread commitThread = new Thread() {
				public void run() {
					doUpdatePhotoInfo();
				}
			};
			commitThread.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 调用web服务提交照片信息修改
	 */
	private void doUpdatePhotoInfo() {
		StringBuffer buildUrlData = new StringBuffer();
		// Fields are joined with a double ampersand; booleans append as true or false, and only
		// the caption is URL-encoded.
		buildUrlData.append("id=").append(postID);
		buildUrlData.append("&&photo_id=").append(photoID);
		buildUrlData.append("&&is_public=").append(isPublic);
		buildUrlData.append("&&is_cover=").append(isCover);
		buildUrlData.append("&&title=").append(URLEncoder.encode(photoDescEditText.getText().toString()));
		// If the POST throws, this stays an empty string, which fails JSON parsing and yields the
		// network-failure message.
		String serverReturnMsg = "";
		try {
			serverReturnMsg = NetUtils.doPOST(
					"http://api.autoapp.example/v2/travelnote/update",
					buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Boolean isSuccess = Boolean.valueOf(false);
		String returnMsg = "修改照片失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg, 0,this.getLocalClassName());
		// A null reply posts no message at all.
		if (serverReturnMsg != null) {
			try {
				JSONObject jsonData = new JSONObject(serverReturnMsg);
				// A reply without a result key throws JSONException and also ends in the
				// network-failure message.
				isSuccess = Boolean.valueOf(jsonData.getBoolean("result"));
				if (isSuccess) {
					Message message = new Message();
					message.obj = "修改照片成功!";
					messageHandler.sendMessage(message);
					// The screen closes only after the server confirms success.
					this.finish();
				} else {
					Message message = new Message();
					message.obj = "修改失败!";
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		}
	}
}
