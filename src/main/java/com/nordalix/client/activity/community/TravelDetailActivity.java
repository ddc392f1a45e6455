/*
 * Shows one travel note as day sections of photo cards, with like, comment, edit and delete
 * actions on each card. load() fetches a TravelModel on a worker thread and hands it to
 * showDataHandler, which rebuilds the cards through showPhotoList and rendDayPhotosView. Building
 * the cards fills travelImageInfos, and each entry is then loaded from the shared in-memory map,
 * from a local file, or by download. Every result comes back to the main thread through
 * showTitleImageHandler. The public static handlers let code outside this activity bump a comment
 * or like counter, or remove a deleted photo's card.
 */
package com.nordalix.client.activity.community;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.CommunityHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.TravelDayPhotos;
import com.nordalix.client.model.TravelModel;
import com.nordalix.client.model.TravelPhoto;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetailActivity extends BaseActivity implements BaseInterface {

	/**
	 * Passed with travelID to saveUserAction at the end of onCreate to record that this detail
	 * screen was viewed.
	 */
	String _ACTION="detail";
	String _MODEL="community_travel";
	
	/**
	 * 跳转传递参数
	 */
	String travelID;
	String postType;
	String postTitle;
	String postUID;
	String postTitleImageID;
	String postUName;
	
	TextView navgateTextView;
	LinearLayout reloadButton;
	LinearLayout addTravelPhotoButton;
	ImageView addTravelPhotoButIcoImageView;
	LinearLayout backButton;
	ScrollView detailScrollView;
	LinearLayout detailListView;
	LinearLayout reloadingView;
	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	
	/**
	 * Replaced by each successful load; showPhotoList walks it to build one section per day.
	 */
	ArrayList<TravelDayPhotos> travelDayPhotos= new ArrayList<TravelDayPhotos>();
	/**
	 * Holds one pending image load per rendered photo that has image ids. showPhotoList clears it,
	 * rendDayPhotosView adds to it, and showDataHandler starts the loads once rendering is done.
	 */
	ArrayList<TravelImageInfo> travelImageInfos= new ArrayList<TravelDetailActivity.TravelImageInfo>();
	
	/**
	 * format parses the full patDate and formatTime keeps only hour and minute, so a value ending
	 * in 14:05:00 is shown as 14:05.
	 */
	SimpleDateFormat formatTime= new SimpleDateFormat("HH:mm");
	SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Reset to 0 by the reload button and incremented once per photo card built in
	 * rendDayPhotosView.
	 */
	int photoIndex=0;
	
	int postGood=0;
	int postComment=0;
	
	/**
	 * Raw JSON of the last successful load, forwarded to TravelDetailPageViewActivity so it can
	 * page through the same photos.
	 */
	String postJson="";
	
	Handler showDataHandler;
	Handler showTitleImageHandler;
	Handler showUserHeadImageHandler;
	/**
	 * Public and static so code outside this activity can reach it. onDestroy clears it only while
	 * it still equals ownRefershCommentTotalHandler, so a newer instance's handler is left in
	 * place.
	 */
	public static Handler refershCommentTotalHandler;
	private Handler ownRefershCommentTotalHandler;
	public static Handler refershGoodTotalHandler;
	public static Handler removePhotoViewHandler;
	
	/**
	 * Set when a card's comment button is tapped, so the comment handler knows which card's
	 * counter to increment after the comment screen posts back.
	 */
	TextView curCommentTravelPhotoCommentTextView;
	
	//用户头像
	ImageView userHeadImageView;
	//用户名称
	TextView userNameTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init() looks up views. handler() must then create
		// showDataHandler before load() starts the thread that posts to it.
		setContentView(R.layout.commnuity_travel_detail);
		//初始化
		init();
		//Handler
		handler();
		//事件处理
		event();
		//载入
		load();
		
		// Runs after load() has started, so travelID has already been read from the extras by
		// init().
		saveUserAction(_ACTION, _MODEL, travelID);
	}
	@Override
	protected void onDestroy() {
		// Drops queued messages so none touch this activity's views after it is destroyed.
		if(ownRefershCommentTotalHandler!=null){
			ownRefershCommentTotalHandler.removeCallbacksAndMessages(null);
			// Clears the static reference only if no newer instance has replaced it since this one
			// was created.
			if(refershCommentTotalHandler==ownRefershCommentTotalHandler) refershCommentTotalHandler=null;
		}
		super.onDestroy();
	}
	@Override
	public void init() {
		Bundle bundle=this.getIntent().getExtras(); 
		if(bundle!=null){
			travelID=bundle.getString("post_id");
			postType=bundle.getString("post_type");
			postTitle=bundle.getString("post_title");
			postGood=bundle.getInt("post_good");
			postComment=bundle.getInt("post_comment");
			postUID=bundle.getString("post_uid");
			postTitleImageID=bundle.getString("post_title_img_id");
			postUName=bundle.getString("post_uname");
		}
		
		backButton=(LinearLayout)this.findViewById(R.id.backButton);
		
		navgateTextView=(TextView)this.findViewById(R.id.navgetTitleTextView);
		navgateTextView.setText(postTitle);
		
		reloadButton=(LinearLayout)this.findViewById(R.id.customButton2);
		reloadButton.setVisibility(View.VISIBLE);
		
		addTravelPhotoButton=(LinearLayout)this.findViewById(R.id.customButton1);
		
		addTravelPhotoButIcoImageView=(ImageView)this.findViewById(R.id.customImageView1);
		addTravelPhotoButIcoImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.public_ico_add));
		
		// The add-photo button stays at its layout default unless the user is logged in and the
		// member id equals the post owner's id.
		if(GlobalHelper.isLogined(this)&&BusinessInfo.memberInfo.getId().equals(postUID)){
			addTravelPhotoButton.setVisibility(View.VISIBLE);
		}
		
		
		detailScrollView=(ScrollView)this.findViewById(R.id.detailScrollView);
		detailListView=(LinearLayout)this.findViewById(R.id.detailListView);
		reloadingView=(LinearLayout)this.findViewById(R.id.reloadingView);
		dataLoadingView=(LinearLayout)this.findViewById(R.id.dataLoadingStateView);
		noDataView=(LinearLayout)this.findViewById(R.id.noDataStateView);
		
	}
	@Override
	public void event() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The tap is ignored while the first-load indicator is showing. Making reloadingView
		// visible first also makes load() skip showing dataLoadingView, so only one indicator
		// appears.
		reloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//刷新
				if(!dataLoadingView.isShown()){
					reloadingView.setVisibility(View.VISIBLE);
					photoIndex=0;
					load();
				}
			}
		});
		addTravelPhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// PatTravelActivity receives only the post id and title.
				Bundle bundle=new Bundle();
				bundle.putString("post_id", travelID);
				bundle.putString("post_title", postTitle);
				
				Intent intent=new Intent();
				intent.putExtras(bundle);
				intent.setClass(TravelDetailActivity.this, PatTravelActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void handler() {
		showDataHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A null model or a null photo list both count as no data. That branch shows
				// noDataView, and its reload link hides the view and calls load() again.
				TravelModel travelModel=(TravelModel)msg.obj;
				if(travelModel!=null&&travelModel.getTravelPhotos()!=null){
					//保存JSON
					postJson=travelModel.getJson();
					
					travelDayPhotos=travelModel.getTravelPhotos();
					detailListView.removeAllViews();
					showPhotoList();
					Animation editAnimFaceIn=AnimationUtils.loadAnimation(TravelDetailActivity.this, R.anim.fade);
					detailListView.setAnimation(editAnimFaceIn);
					detailListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					detailListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					LinearLayout reloadView=(LinearLayout)noDataView.findViewById(R.id.reloadView);
					reloadView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							noDataView.setVisibility(View.GONE);
							load();
						}
					});
				}
				if(dataLoadingView.isShown()){
					dataLoadingView.setVisibility(View.GONE);
				}
				if(reloadingView.isShown()){
					reloadingView.setVisibility(View.GONE);
				}
				
				// Image loads start only here, after showPhotoList has filled travelImageInfos for
				// the cards just added.
				if(travelImageInfos.size()>0){
					for (Iterator<TravelImageInfo> iterator = travelImageInfos.iterator(); iterator.hasNext();) {
						TravelImageInfo travelImageInfo = (TravelImageInfo) iterator.next();
						loadImage(travelImageInfo.getImageID(), travelImageInfo.getImageView(), travelImageInfo.getLoadMsgTextView(),travelImageInfo.getScrale());
					}
				}
			}
		};
		showTitleImageHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread for every image path (cache hit, local file, download or
				// download failure). It swaps in the drawable, hides the loading text and shows
				// the image.
				RemoteImageLoad remoteImageLoad=(RemoteImageLoad)msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
				remoteImageLoad.getLoadingTextView().setVisibility(View.GONE);
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			}
		};
		
		// Increments the remembered comment counter: empty text becomes "1", otherwise the number
		// is parsed and incremented, so "4" becomes "5". The counter is then made visible, because
		// cards with zero comments start hidden.
		refershCommentTotalHandler=ownRefershCommentTotalHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if(curCommentTravelPhotoCommentTextView!=null){
					if(TextUtils.isEmpty(curCommentTravelPhotoCommentTextView.getText())){
						curCommentTravelPhotoCommentTextView.setText("1");
					}else{
						int temp=Integer.parseInt(curCommentTravelPhotoCommentTextView.getText().toString());
						temp=temp+1;
						curCommentTravelPhotoCommentTextView.setText(String.valueOf(temp));
					}
					curCommentTravelPhotoCommentTextView.setVisibility(View.VISIBLE);
				}
				
			}
		};
		
		// msg.obj must be the card's like-count TextView. It is shown if hidden, then set to "1"
		// when empty or to the parsed value plus one, so "9" becomes "10".
		refershGoodTotalHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				TextView goodTotalTextView=(TextView)msg.obj;
				if(!goodTotalTextView.isShown()){
					goodTotalTextView.setVisibility(View.VISIBLE);
				}
				if(!goodTotalTextView.getText().equals("")){
					int temp=Integer.parseInt(goodTotalTextView.getText().toString());
					goodTotalTextView.setText(String.valueOf(temp+1));
				}else{
					goodTotalTextView.setText("1");
				}
			}
		};
		
		// Only replaces the drawable; unlike showTitleImageHandler it neither hides a loading
		// label nor changes visibility.
		showUserHeadImageHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad=(RemoteImageLoad)msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
			}
		};
		// Removal happens here because doDelPhoto runs on a worker thread, and only the main
		// thread may change the view tree.
		removePhotoViewHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				DeledPhotoHandler deledPhotoHandler=(DeledPhotoHandler)msg.obj;
				deledPhotoHandler.getPhotoListView().removeView(deledPhotoHandler.getPhotoView());
			}
		};
	}
	
	/**
	 * Shows dataLoadingView unless a reload indicator is already visible.
	 */
	public void load(){
		if(!reloadingView.isShown()){
			dataLoadingView.setVisibility(View.VISIBLE);
		}
		// The result, including a null model, is always sent to showDataHandler, which decides
		// between the list and the no-data view.
		new Thread(new Runnable() {
			private Message message;
			@Override
			public void run() {
				TravelModel travelModel=CommunityHelper.getTravelDetail(travelID);
				message=new Message();
				message.obj=travelModel;
				showDataHandler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 加载载图片列表
	 */
	private void showPhotoList(){
		// Day numbers passed to rendDayPhotosView are 1-based: the first entry of travelDayPhotos
		// becomes day 1.
		travelImageInfos.clear();
		int listSize=travelDayPhotos.size();
		TravelDayPhotos travelDayPhotos=new TravelDayPhotos();
		for(int i=0;i<listSize;i++){
			travelDayPhotos=this.travelDayPhotos.get(i);
			View view=rendDayPhotosView(i+1,travelDayPhotos);
			detailListView.addView(view);
		}
	}
	/**
	 * 渲染显示图片列表
	 */
	private View rendDayPhotosView(int day,TravelDayPhotos dayPhotos){
		// Builds one day section. The label is formed as 第N天, so day 3 reads 第3天, and each photo
		// gets its own card appended to dayPhotoListView. A null or empty photo list returns the
		// section with no cards.
		LayoutInflater inflater = getLayoutInflater();
		View travelDayView=inflater.inflate(R.layout.commnuity_travel_detail_day_item, null);
		
		TextView dayTextView=(TextView)travelDayView.findViewById(R.id.dayTextView);
		dayTextView.setText("第"+day+"天");
		
		TextView dayDateTextView=(TextView)travelDayView.findViewById(R.id.dayDateTextView);
		dayDateTextView.setText(dayPhotos.getDay());
		
		LinearLayout dayPhotoListView=(LinearLayout)travelDayView.findViewById(R.id.dayPhotoListView);
		dayPhotoListView.removeAllViews();
		
		//图片主体
		if(dayPhotos.getTravelPhotos()!=null&&dayPhotos.getTravelPhotos().size()>0){
			// Each iteration inflates a fresh card and wires its listeners to the final copies of
			// photoID and of that card's views.
			for(int k=0;k<dayPhotos.getTravelPhotos().size();k++){
				TravelPhoto photo=dayPhotos.getTravelPhotos().get(k);
				
				// Captured by the image, like, comment, delete and edit listeners of this card.
				final String photoID=photo.getId();
				
				View photoView=inflater.inflate(R.layout.commnuity_post_img_item,null);
				
				RelativeLayout layout= (RelativeLayout)photoView.findViewById(R.id.photoView);
				
				
				final ImageView photoImageView=(ImageView)photoView.findViewById(R.id.photoImageView);
				// Tapping the picture opens the page viewer with the post id, this photo's id and
				// the stored postJson.
				photoImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle=new Bundle();
						bundle.putString("post_id", travelID);
						bundle.putString("photo_id", photoID);
						bundle.putString("json", postJson);
						
						Intent intent=new Intent();
						intent.setClass(TravelDetailActivity.this, TravelDetailPageViewActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				//图片加载文本提示
				TextView picLoadingTextView=(TextView)photoView.findViewById(R.id.picLoadingTextView);
				
				
				// Only photos with at least one image id get sized and queued; imgs[0] is the id
				// that is displayed.
				if(photo.getImgs()!=null&&photo.getImgs().length>0){
					// Target width is the display width minus 15. With a 480-pixel display,
					// curWidth is 465.
					int curWidth=this.getWindowManager().getDefaultDisplay().getWidth()-15;
					int curHeight=0;
					// If the small image is at least as wide as the target, its aspect ratio is
					// used: 600x400 gives round(465/600*400) = 310. Otherwise the big image's
					// ratio is used: 930x620 also gives 310.
					if(photo.getSmallImgWidth()>=curWidth){
						curHeight=Math.round((((float)curWidth/(float)photo.getSmallImgWidth())*(float)photo.getSmallImgHeight()));
					}else{
						curHeight=Math.round(((float)curWidth/(float)photo.getBigImgWidth())*(float)photo.getBigImgHeight());
					}
					//初始化图片高宽
					photoImageView.getLayoutParams().width=curWidth;
					photoImageView.getLayoutParams().height=curHeight;
					photoImageView.invalidate();
					
					TravelImageInfo imageInfo=new TravelImageInfo();
					imageInfo.setImageID(photo.getImgs()[0]);
					imageInfo.setImageView(photoImageView);
					imageInfo.setLoadMsgTextView(picLoadingTextView);
					// Queued with scale 1. The local-file path in loadImage always uses 1
					// regardless of this value.
					imageInfo.setScrale(1);
					travelImageInfos.add(imageInfo);
				}
				
				//发布时间
				TextView timeTextView=(TextView)photoView.findViewById(R.id.timeTextView);
				// On a parse failure the time view keeps its layout text and the card is still
				// built.
				try {
					Date date= format.parse(photo.getPatDate());
					timeTextView.setText(formatTime.format(date));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				RelativeLayout photoDescView=(RelativeLayout)photoView.findViewById(R.id.photoDescView);
				
				//图片描述信息
				TextView photoDescTextView=(TextView)photoView.findViewById(R.id.photoDescTextView);
				// A description is shown only when it has more than one character; null, empty or
				// single-character titles hide the whole description block.
				if(photo.getTitle()!=null&&photo.getTitle().length()>1){
					photoDescTextView.setText(photo.getTitle());
				}else{
					photoDescView.setVisibility(View.GONE);
				}
				
				
				final LinearLayout goodButton=(LinearLayout)photoView.findViewById(R.id.goodButton);
				final TextView goodTotalTextView=(TextView)photoView.findViewById(R.id.goodTotalTextView);
				// A zero count hides the counter; the like handler later shows it and writes "1".
				if(photo.getGoodTotal()>0){
					goodTotalTextView.setText(String.valueOf(photo.getGoodTotal()));
				}else{
					goodTotalTextView.setVisibility(View.GONE);
				}
				goodButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The like request is network I/O, so it runs on a new thread. doPostGood
						// reports back only through handlers.
						new Thread(){
							@Override
							public void run() {
								doPostGood(photoID,goodTotalTextView);
							}
						}.start();
					}
				});
				
				
				final LinearLayout commentButton=(LinearLayout)photoView.findViewById(R.id.commentButton);
				final TextView commentTotalTextView=(TextView)photoView.findViewById(R.id.commentTotalTextView);
				if(photo.getCommentTotal()>0){
					commentTotalTextView.setText(String.valueOf(photo.getCommentTotal()));
				}else{
					commentTotalTextView.setVisibility(View.GONE);
				}
				commentButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remembered before starting PostCommentActivity so the later
						// comment-total message updates this card.
						curCommentTravelPhotoCommentTextView=commentTotalTextView;
						Bundle bundle= new Bundle();
						bundle.putString("post_id", travelID);
						bundle.putString("photo_id", photoID);
						bundle.putString("post_type", postType);
						Intent intent=new Intent();
						intent.setClass(TravelDetailActivity.this, PostCommentActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				//如果是当前用户的主贴,可以删除照片
				if(BusinessInfo.memberInfo!=null&&BusinessInfo.memberInfo.getId().equals(postUID)&&!photo.isCover()){
					// The delete button appears only for the post owner and never on the cover
					// photo; the memberInfo null check keeps this safe to evaluate when no member
					// is set.
					LinearLayout delPhotoButton=(LinearLayout)photoView.findViewById(R.id.delPhotoButton);
					delPhotoButton.setVisibility(View.VISIBLE);
					delPhotoButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showDelPhotoSureDialog(photoID, dayPhotoListView, photoView);
						}
					});
				}
				//如果是当前用户的主贴,可以修改照片
				if(BusinessInfo.memberInfo!=null&&BusinessInfo.memberInfo.getId().equals(postUID)){
					// Edit appears for the owner on every photo, cover included.
					ImageView editPhotoButton=(ImageView)photoView.findViewById(R.id.editPhotoButton);
					editPhotoButton.setVisibility(View.VISIBLE);
					editPhotoButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle=new Bundle();
							bundle.putString("post_id",travelID);
							bundle.putString("photo_id",photoID);
							// Passes imgs[1] as the image id for editing, while the card itself
							// displays imgs[0].
							bundle.putString("post_img_id", photo.getImgs()[1]);
							bundle.putString("photo_desc", photo.getTitle());
							bundle.putBoolean("iscover", photo.isCover());
							bundle.putBoolean("ispublic", photo.isPublic());
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(TravelDetailActivity.this, ChangeTravelPhotoActivity.class);
							startActivity(intent);
						}
					});
				}
				
				
				dayPhotoListView.addView(photoView);
				// Counts every card built, including photos without images.
				photoIndex++;
			}
		
		return travelDayView;
	}
	
		return travelDayView;
	}
	
	/**
	 * Looks for the image in three places in order: the shared imageMap keyed by image id, then a
	 * local file named id plus ".jpg" under POST_TITLE_IMG_STORE_PATH, then a download. An id a1
	 * maps to the file a1.jpg.
	 */
	private void loadImage(String imgID,ImageView imageView,TextView loadMsgTextView,int scrale){
		String localImgFileName=imgID+".jpg";
		String localImgFilePath=SystemConfig.POST_TITLE_IMG_STORE_PATH+localImgFileName;
		//先查找缓存
		if(BusinessInfo.imageMap.containsKey(imgID)){
			// A memory hit still goes through showTitleImageHandler so the view update follows the
			// same main-thread path as the other two cases.
			RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
			remoteImageLoad.setImageView(imageView);
			remoteImageLoad.setDrawable(BusinessInfo.imageMap.get(imgID));
			remoteImageLoad.setLoadingTextView(loadMsgTextView);
			Message message=new Message();
			message.obj=remoteImageLoad;
			showTitleImageHandler.sendMessage(message);
		}else{
			//再查找本机图片
			File imageFile=new File(localImgFilePath);
			if(imageFile.exists()){
				// Local decode always uses scale 1; the scrale argument applies only to the
				// download path.
				Thread thread = new Thread(new LoadLocalImage(localImgFilePath,imgID,imageView, loadMsgTextView,1));
				thread.start();
			}else{
				//远程载入图片
				Thread thread = new Thread(new LoadRemoteImage(imgID,imageView,loadMsgTextView,scrale));
				// The download saves the file under the same name, so a later load of the same id
				// takes the local-file path.
				thread.start();
			}
		}
	}
	
	/**
	 * 远程加载图片
	 * @ClassName: LoadRemoteImage
	 */
	class LoadRemoteImage implements Runnable{
		String imageID="";
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale=1;
		public LoadRemoteImage(String imageID,ImageView imageView,TextView loadMsgTextView,int scrale){
			this.imageID=imageID;
			this.imageView=imageView;
			this.loadMsgTextView=loadMsgTextView;
			this.scrale=scrale;
		}
		
		@Override
		public void run() {
			// Uses the same id-plus-".jpg" naming as loadImage so the saved file is found next
			// time.
			String imageFileName=new StringBuilder(String.valueOf(imageID)).append(".jpg").toString();
			String imageUrl=new StringBuilder("http://api.vendor.example/image/show?").append("id=").append(imageID).toString();
			GlobalHelper.outLog("从远程获取标题图片,URL:"+ imageUrl, 0, GlobalHelper.class.getName());
			
			try {
				// Downloads, saves the file, converts the bitmap and posts it for display.
				Bitmap bitmap=ImageUtils.getRemoteImageToBitmap(imageUrl,scrale);
				//保存文件
				GlobalHelper.saveBitmpFile(bitmap, SystemConfig.POST_TITLE_IMG_STORE_PATH, imageFileName);
				Drawable drawable=ImageUtils.bitmapToDrawable(bitmap);
				
				//刷新图片
				Message message=new Message();
				RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				message.obj=remoteImageLoad;
				showTitleImageHandler.sendMessage(message);
				// Only a non-null bitmap is cached, so a failed decode is retried on a later load.
				if(bitmap!=null){
					BusinessInfo.imageMap.put(imageID, drawable);
				}
			} catch (Exception e) {
				// Any failure shows the newspic placeholder and hides the loading text, and
				// nothing is cached.
				e.printStackTrace();
				Message message=new Message();
				RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(getResources().getDrawable(R.drawable.newspic));
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				message.obj=remoteImageLoad;
				showTitleImageHandler.sendMessage(message);
			}
		}
	}
	/**
	 * 获取本机图片
	 * @ClassName: LoadLocalImage
	 */
	class LoadLocalImage implements Runnable{
		String imageFilePath="";
		String imageID="";
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale=1;
		public LoadLocalImage(String imageFilePath,String imageID,ImageView imageView,TextView loadMsgTextView,int scrale){
			this.imageID=imageID;
			this.imageFilePath=imageFilePath;
			this.imageView=imageView;
			this.loadMsgTextView=loadMsgTextView;
			this.scrale=scrale;
		}
		@Override
		public void run() {
			GlobalHelper.outLog("获取本地图片,PATH:"+ imageFilePath, 0, GlobalHelper.class.getName());
			try {
				// If the file cannot be opened, nothing is posted and the card keeps showing its
				// loading text.
				Bitmap bitmap= ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)), scrale,getContentResolver());
				Drawable drawable=ImageUtils.bitmapToDrawable(bitmap);
				
				RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				Message message=new Message();
				message.obj=remoteImageLoad;
				showTitleImageHandler.sendMessage(message);
				
				if(bitmap!=null){
					BusinessInfo.imageMap.put(imageID, drawable);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 提交点赞
	 * @param photoID
	 */
	private void doPostGood(String photoID,TextView goodTotalTextView){
		// Runs on a worker thread. The body joins fields with "&&", and photo_id is added only
		// when non-null. If the POST throws, serverReturnMsg stays "", the JSONObject constructor
		// then throws JSONException, and messageHandler receives the failure text.
		StringBuffer buildUrlData=new StringBuffer();
		buildUrlData.append("type=").append(this.postType);
		buildUrlData.append("&&id=").append(this.travelID);
		if(photoID!=null){
			buildUrlData.append("&&photo_id=").append(photoID);
		}
		// Starts as "", not null, so a failed request still reaches the JSON parse and reports
		// failure. A null return from doPOST skips all feedback.
		String serverReturnMsg="";
		try {
			serverReturnMsg=NetUtils.doPOST("http://api.vendor.example/v2/post/good", buildUrlData.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONObject data;
		Boolean operationResult=false;
		String returnMsg="操作失败!";
		GlobalHelper.outLog("提交后反馈数据:"+ serverReturnMsg, 0, this.getLocalClassName());
		
		// Only result == true increments the counter through refershGoodTotalHandler; false or
		// malformed JSON sends returnMsg to messageHandler.
		if(serverReturnMsg!=null){
			try {
				data= new JSONObject(serverReturnMsg);
				operationResult = data.getBoolean("result");
				if(operationResult==true){
					Message message=new Message();
					message.obj=goodTotalTextView;
					refershGoodTotalHandler.sendMessage(message);
				}else{
					Message message=new Message();
					message.obj=returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message=new Message();
				message.obj=returnMsg;
				messageHandler.sendMessage(message);
			}
		}
	}
	/**
	 * 删除照片
	 */
	private void doDelPhoto(String photoID,LinearLayout photoListView,View photoView){
		// Same request and response handling as doPostGood, but success removes the card through
		// removePhotoViewHandler instead of bumping a counter.
		StringBuffer buildUrlData=new StringBuffer();
		buildUrlData.append("id=").append(this.travelID);
		buildUrlData.append("&&photo_id=").append(photoID);
		String serverReturnMsg="";
		try {
			serverReturnMsg=NetUtils.doPOST("http://api.vendor.example/v2/travelnote/delete", buildUrlData.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSONObject data;
		Boolean operationResult=false;
		String returnMsg="删除照片失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交后反馈数据:"+ serverReturnMsg, 0, this.getLocalClassName());
		
		// With a null response nothing happens, and the card stays on screen.
		if(serverReturnMsg!=null){
			try {
				data= new JSONObject(serverReturnMsg);
				operationResult = data.getBoolean("result");
				if(operationResult==true){
					DeledPhotoHandler deledPhotoHandler=new DeledPhotoHandler();
					deledPhotoHandler.setPhotoListView(photoListView);
					deledPhotoHandler.setPhotoView(photoView);
					Message message=new Message();
					message.obj=deledPhotoHandler;
					removePhotoViewHandler.sendMessage(message);
				}else{
					Message message=new Message();

					message.obj=returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message=new Message();
				message.obj=returnMsg;
				messageHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Pairs a day's photo list with the card to remove from it, so the main-thread handler knows
	 * which child to drop.
	 */
	class DeledPhotoHandler {
		private LinearLayout photoListView;
		private View photoView;

		public LinearLayout getPhotoListView() {
			return photoListView;
		}

		public void setPhotoListView(LinearLayout photoListView) {
			this.photoListView = photoListView;
		}

		public View getPhotoView() {
			return photoView;
		}

		public void setPhotoView(View photoView) {
			this.photoView = photoView;
		}
		
	}
	/**
	 * 显示删除询问对话框
	 */
	private void showDelPhotoSureDialog(final String photoID,final LinearLayout photoListView,final View photoView) {
		// Asks for confirmation before deleting. Confirming starts doDelPhoto on a new thread and
		// dismisses at once without waiting for the result. Close and cancel only dismiss, and
		// this method makes the cancel button visible.
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();

		TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("您确定要删除这张照片吗?");

		// 确定按钮
		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		Button cancel_but = (Button) dialog.findViewById(R.id.cancelButton);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);

		// The dialog closes right away; success or failure shows up later through
		// removePhotoViewHandler or messageHandler.
		ok_but.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(){
					@Override
					public void run() {
						doDelPhoto(photoID, photoListView, photoView);
					}
				}.start();
				dialog.dismiss();
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 取消
		cancel_but.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancel_but.setVisibility(View.VISIBLE);
	}
	
	/**
	 * One pending image load, built in rendDayPhotosView and consumed by showDataHandler through
	 * loadImage.
	 */
	class TravelImageInfo{
		
		private String imageID;
		
		/**
		 * 显示标题图片的ImageView
		 */
		private ImageView imageView;
		/**
		 * 显示加载状态信息,一旦图片显示以后,这个控件将隐藏
		 */
		private TextView loadMsgTextView;
		/**
		 * 缩率
		 */
		private int scrale;
		public String getImageID() {
			return imageID;
		}
		public void setImageID(String imageID) {
			this.imageID = imageID;
		}
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		public TextView getLoadMsgTextView() {
			return loadMsgTextView;
		}
		public void setLoadMsgTextView(TextView loadMsgTextView) {
			this.loadMsgTextView = loadMsgTextView;
		}
		public int getScrale() {
			return scrale;
		}
		public void setScrale(int scrale) {
			this.scrale = scrale;
		}
		
	}

}
