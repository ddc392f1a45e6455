/*
 * Shows a paged, pull-to-refresh feed of community posts (travel notes, traffic reports and
 * activities), optionally narrowed by a user id, an activity id or a post type taken from the
 * launching intent's extras. load() fetches one page on a worker thread through CommunityHelper
 * and posts a PostListHandler to showDataHandler. On the UI thread that handler passes the list to
 * showPostList, which inflates one row per post id not yet rendered and appends a "load more" row.
 * Title images are looked up in BusinessInfo.imageMap, then in the storage directory, then on the
 * server; head images in BusinessInfo.userHeadImageMap, then on the server, and each result is
 * handed back to the UI thread through a Handler. onCreate must call init, handler and event
 * before load, because load and the listeners use the views and handlers those calls set up.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.traffic.CityTrafficMapActivity;
import com.nordalix.client.activity.user.UserHomePageActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.customview.ElasticScrollView;
import com.nordalix.client.customview.ElasticScrollView.OnRefreshListener;
import com.nordalix.client.helper.CommunityHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.PostComment;
import com.nordalix.client.model.PostInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityActivity extends BaseActivity implements BaseInterface {
	/**
	 * Passed to saveUserAction in onCreate to record that this screen was opened.
	 */
	String _ACTION = "click";
	String _MODEL = "community";

	LinearLayout publicNavgateHeader;
	LinearLayout backButton;
	TextView navgateTextView;
	LinearLayout publishPostBarView;

	ElasticScrollView postScrollView;

	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	

	ImageView publishButton; //右上角发布小球
	LinearLayout publishBarView; //发布条
	LinearLayout publishTrafficButton; //路况
	LinearLayout publishTravelButton;//旅游


	/**
	 * Used as a set of post ids that already have a row: only the keys are read, and every value
	 * is put as null. showPostList checks it before rendering, so a refresh or a later page that
	 * returns a post already on screen adds no second row for it.
	 */
	HashMap<String, Object> loadedPostMap = new HashMap<String, Object>();


	Handler refershGoodTotalHandler; //赞提交反馈
	/**
	 * The static handlers let other screens reach whichever CommunityActivity instance registered
	 * last. The private "own" copies let onDestroy tell whether a static slot still points at this
	 * instance. The view-all buttons start new CommunityActivity instances on top of this one, so
	 * a slot may have been taken over by a newer instance.
	 */
	public static Handler updatePostCommentTotalHandler;
	private Handler ownUpdatePostCommentTotalHandler;
	public static Handler updatePostTitleHandler;
	private Handler ownUpdatePostTitleHandler;

	Handler showDataHandler;
	Handler showTitleImageHandler;
	Handler showUserHeadImageHandler;
	public static Handler refershPostListHandler;
	private Handler ownRefershPostListHandler;

	/**
	 * The two text views below are set when the user opens the edit screen or the comment screen
	 * from a row. The static update handlers then change the text of that row alone.
	 */
	TextView curEdittingPostTitleTextView;
	TextView curCommentTotalTextView;

	View bestMoreView;

	LinearLayout searchButton; //搜索按钮
	ImageView searchButIcoImageView; //搜索按钮ICO
	
	/**
	 * curPage is 1-based and is sent to the server with pageLimit as the page size. A
	 * pull-to-refresh or a list refresh resets it to 1. The load-more button increments it.
	 */
	int curPage = 1;
	int pageLimit = 6;
	int pageTatal = 0;	
	String postType = "";

	String userID;
	String activityID;
	
	Bundle bundle;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The id of the first post of the most recent page 1. While it is empty, load shows the
	 * loading view. showDataHandler compares a new list's first id against it to detect that
	 * nothing has changed.
	 */
	String firstPostID = "";
	/**
	 * True from a load-more tap until its page arrives. showDataHandler hides the tapped load-more
	 * row only while this is set.
	 */
	boolean isLoadingMorePost = false;

	/**
	 * The index in the scroll view's inner layout of the last child inserted. Later pages insert
	 * at ++postion. Example: page 1 with 6 posts places them at 1..6 and the load-more row at 7,
	 * so postion becomes 7. Page 2's posts then go to 8, 9 and so on, and its own load-more row
	 * follows them.
	 */
	int postion = 0;

	/**
	 * Order matters: the image directory must exist before any remote image is saved into it. init
	 * binds views, handler creates the handlers that load and the listeners post to, and event
	 * attaches the click listeners. Only then can the first page be requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnuity);
		File uploadPoolDictory = new File(SystemConfig.POST_TITLE_IMG_STORE_PATH);
		// mkdirs creates any missing parent directories, so LoadRemoteImage can save files under
		// this path later.
		if(!uploadPoolDictory.exists())uploadPoolDictory.mkdirs();
		init();
		handler();
		event();
		// Null means there is no load-more row to hide when this first page arrives.
		load(null);
		saveUserAction(_ACTION,_MODEL,"");
	}

	/**
	 * Clears pending messages so queued updates do not touch this instance's views after
	 * destruction. A static slot is set to null only if it still holds this instance's handler, so
	 * a newer CommunityActivity that registered later keeps its own.
	 */
	@Override
	protected void onDestroy() {
		if(ownUpdatePostCommentTotalHandler != null){
			ownUpdatePostCommentTotalHandler.removeCallbacksAndMessages(null);
			if(updatePostCommentTotalHandler == ownUpdatePostCommentTotalHandler) updatePostCommentTotalHandler = null;
		}
		if(ownUpdatePostTitleHandler != null){
			ownUpdatePostTitleHandler.removeCallbacksAndMessages(null);
			if(updatePostTitleHandler == ownUpdatePostTitleHandler) updatePostTitleHandler = null;
		}
		if(ownRefershPostListHandler != null){
			ownRefershPostListHandler.removeCallbacksAndMessages(null);
			if(refershPostListHandler == ownRefershPostListHandler) refershPostListHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Reads the optional extras user_id, aid and post_type, then binds views. The title is set
	 * step by step: the default title, then the "my" title if user_id is present, then a per-type
	 * title when post_type matches. The last match wins.
	 */
	@Override
	public void init() {
		publicNavgateHeader = (LinearLayout)findViewById(R.id.public_navgate_header);
		backButton = (LinearLayout)findViewById(R.id.backButton);
		navgateTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTextView.setText(getString(R.string.commnuity_nav_title));
		bundle = this.getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("user_id")){
				userID = bundle.getString("user_id");
				navgateTextView.setText(getString(R.string.commnuity_nav_my_title));
			}
			
			if(bundle.containsKey("aid")){
				activityID = bundle.getString("aid");
			}
			
			if(bundle.containsKey("post_type")){
				postType = bundle.getString("post_type");
				if(postType.equals("travel_note")){
					navgateTextView.setText("游记");
				}else if(postType.equals("traffic")){
					navgateTextView.setText("路况");
				}else if(postType.equals("activity")){
					navgateTextView.setText("活动");
				}
			}
			
		}
		publishPostBarView = (LinearLayout)findViewById(R.id.publishPostBarView);
         // When a non-empty aid extra is present, the navigation header, including its back
         // button, is hidden.
         if(activityID!=null && activityID.length()>0){
        	 publicNavgateHeader.setVisibility(View.GONE);
         }
		postScrollView = (ElasticScrollView)findViewById(R.id.postScrollView);
		dataLoadingView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		noDataView = (LinearLayout)findViewById(R.id.noDataStateView);
		publishButton = (ImageView)findViewById(R.id.publishButton);
		publishBarView = (LinearLayout)findViewById(R.id.publishBarView);
		publishTrafficButton = (LinearLayout)findViewById(R.id.publishTrafficButton);
		publishTravelButton = (LinearLayout)findViewById(R.id.publishTravelButton);
		// Pull-to-refresh always goes back to page 1. New posts are inserted above the existing
		// rows by showPostList, and rows already shown are skipped through loadedPostMap.
		postScrollView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				curPage = 1;
				load(null);;
			}
		});
	}

	/**
	 * Wires the back button, the publish-bar toggle and the two publish buttons. Each publish
	 * button checks login first.
	 */
	@Override
	public void event() {
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		publishButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// isShown is false when the bar or any ancestor is not visible, so the first tap
				// fades the bar in and swaps the button icon. The next tap hides it and restores
				// the icon.
				if(!publishBarView.isShown()){
					Animation animPushRightIn = AnimationUtils.loadAnimation(CommunityActivity.this, R.anim.fade);
					publishBarView.setAnimation(animPushRightIn);
					publishBarView.setVisibility(View.VISIBLE);
					publishButton.setImageDrawable(getResources().getDrawable(R.drawable.close_bar));
				}else{
					publishBarView.setVisibility(View.GONE);
					publishButton.setImageDrawable(getResources().getDrawable(R.drawable.show_bar));
				}
			}
		});

		publishTravelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				// A user who is not logged in sees a prompt and is sent to the login screen. The
				// "to" extra carries the target screen's class name. A logged-in user goes
				// straight to the publish screen, with "from" naming this class.
				if(!GlobalHelper.isLogined(CommunityActivity.this)){
					GlobalHelper.outScreenMessage(CommunityActivity.this, getString(R.string.prompt_first_user_auth_msg),0);
					Bundle bundle=new Bundle();
					bundle.putString("to", PatTravelActivity.class.getName());
					Intent intent=new Intent();
					intent.putExtras(bundle);
					intent.setClass(CommunityActivity.this, UserLoginActivity.class);
					startActivity(intent);
				}else{
					Bundle bundle=new Bundle();
					Intent intent=new Intent();
					bundle.putString("from", CommunityActivity.class.getSimpleName());
					intent.putExtras(bundle);
					intent.setClass(CommunityActivity.this, PatTravelActivity.class);
					startActivity(intent);
				}
			}
		});

		publishTrafficButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!GlobalHelper.isLogined(CommunityActivity.this)){
					GlobalHelper.outScreenMessage(CommunityActivity.this, getString(R.string.prompt_first_user_auth_msg),0);
					Bundle bundle=new Bundle();
					bundle.putString("to", PatTrafficActivity.class.getName());
					Intent intent=new Intent();
					intent.putExtras(bundle);
					intent.setClass(CommunityActivity.this, UserLoginActivity.class);
					startActivity(intent);
				}else{
					Bundle bundle=new Bundle();
					Intent intent=new Intent();
					bundle.putString("from", CommunityActivity.class.getSimpleName());
					// The traffic publish screen also receives call_camera=true. The travel screen
					// does not.
					bundle.putBoolean("call_camera", true);
					intent.putExtras(bundle);
					intent.setClass(CommunityActivity.this, PatTrafficActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Creates every UI-thread handler. Worker threads in this class deliver results only through
	 * these handlers, so views are changed only on the main thread.
	 */
	@Override
	public void handler() {
		showDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				// msg.obj is always the PostListHandler built in load(), which carries the page
				// list and, for load-more requests, the row that was tapped.
				PostListHandler handler = (PostListHandler)msg.obj;
				ArrayList<PostInfo> list = handler.getPostInfos();
				if(list!=null && list.size()>0){
					// If the first post equals the first post of the last page 1, the list is
					// treated as unchanged. Only a message is shown and the refresh indicator is
					// stopped; showPostList is not called. On later pages the first id is normally
					// different, so this branch mostly affects refreshes.
					if(list.get(0).getId().equals(firstPostID)){
						Message message = new Message();
						message.obj = "无更新的数据";
						messageHandler.sendMessage(message);
						postScrollView.onRefreshComplete();
					}else{
						showPostList(list);
						if(!postScrollView.isShown()){
							postScrollView.setVisibility(View.VISIBLE);
						}
						noDataView.setVisibility(View.GONE);
					}
				}else{
					Message message = new Message();
					message.obj = "未找到更多数据,下拉屏幕刷新.";
					messageHandler.sendMessage(message);
					postScrollView.onRefreshComplete();
					
					if(!postScrollView.isShown()){
						postScrollView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
						final LinearLayout reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
						reloadView.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								noDataView.setVisibility(View.GONE);
								load(null);
							}});
					}
					
				}

				// Hides the load-more row that requested this page, but only if it is still shown
				// and a load-more is in progress. The row stays in the layout as a hidden child,
				// which is why postion keeps counting past it.
				if(handler.getBestMoreView()!=null && handler.getBestMoreView().isShown() && isLoadingMorePost){
					handler.getBestMoreView().setVisibility(View.GONE);
					isLoadingMorePost = false;
				}

				if(dataLoadingView.isShown()){
					dataLoadingView.setVisibility(View.GONE);
				}

				// After a later page is appended, the view scrolls to the bottom: the scroll
				// offset becomes the measured height of the scroll view's first child.
				if(curPage>1){
					postScrollView.scrollTo(0,postScrollView.getChildAt(0).getMeasuredHeight());
				}
			}
		};

		// Shows a loaded title image and hides its loading label. If the loaded drawable is null,
		// as when LoadRemoteImage fails, the image view is cleared but still made visible.
		showTitleImageHandler = new Handler() {
			public void handleMessage(Message message) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) message.obj;
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
				remoteImageLoad.getLoadingTextView().setVisibility(View.GONE);
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			}
		};

		// Head-image results only replace the drawable. There is no loading label to hide.
		showUserHeadImageHandler = new Handler() {
			public void handleMessage(Message message) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) message.obj;
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
			}
		};


		// Posted to by other screens to reload from page 1, for example after a post is published.
		refershPostListHandler = ownRefershPostListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				curPage = 1;
				load(null);
			}
		};

		// Runs after doPostGood succeeds. It adds one to the like count on that row, for example
		// "7" becomes "8", and blank text becomes "1". The view is made visible first, since a
		// zero count may have been left empty.
		refershGoodTotalHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TextView goodTotalTextView= (TextView)msg.obj;
				if(!goodTotalTextView.isShown()){
					goodTotalTextView.setVisibility(View.VISIBLE);
				}

				if(!goodTotalTextView.getText().equals("")){
					int temp = Integer.parseInt(goodTotalTextView.getText().toString());
					goodTotalTextView.setText(String.valueOf(temp + 1));
				}else{
					goodTotalTextView.setText(String.valueOf(1));
				}

			}
		};

		// msg.obj is the new title string. It is applied only to the title view recorded by the
		// edit button, and nothing happens if no edit was started.
		updatePostTitleHandler = ownUpdatePostTitleHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String newPostTitle = (String) msg.obj;
				if(curEdittingPostTitleTextView!=null){
					curEdittingPostTitleTextView.setText(newPostTitle);
				}
			}
		};
		
		// Adds one to the comment count of the row whose comment screen was opened last. An empty
		// text becomes "1", and "3" becomes "4".
		updatePostCommentTotalHandler = ownUpdatePostCommentTotalHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(curCommentTotalTextView!=null){
					String temp  = curCommentTotalTextView.getText().toString();
					if(TextUtils.isEmpty(temp)){
						curCommentTotalTextView.setText("1");
					}else{
						int newTotal = Integer.parseInt(temp);
						curCommentTotalTextView.setText(String.valueOf(newTotal+1));
					}
				}
			}
		};
	}

	/**
	 * Shows the loading view only before the first page has ever been shown. It then starts a
	 * thread that fetches the page for the current filters and posts the result to
	 * showDataHandler. The thread reads curPage when it runs, so the page number must be set
	 * before this call. bestMoreView is the tapped load-more row, or null for the first load and
	 * refreshes.
	 */
	public void load(final View bestMoreView) {
        //第一次访问提示用户等待加载数据
		if(firstPostID.equals("")){
			dataLoadingView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable(){
			@Override
			public void run() { 
				ArrayList<PostInfo> list = CommunityHelper.getPostList(postType,curPage,pageLimit,currentCityID(),userID,activityID);
			    PostListHandler handler = new PostListHandler();
			    handler.setPostInfos(list);
				if(bestMoreView!=null){
					handler.setBestMoreView(bestMoreView);
				}
				Message message = new Message();
				message.obj = handler;
				showDataHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Renders every post whose id is not yet in loadedPostMap and inserts it into the scroll view.
	 * It then adds a fresh load-more row whose click advances curPage and calls load with that
	 * row.
	 */
	private void showPostList(ArrayList<PostInfo> postInfos){
		// Counted before any insertion. A value of 1 marks the first population of the list, when
		// no load-more row exists yet.
		int postScrollViewChildCount = postScrollView.getInnerLayoutChildCount();
		int listSize = postInfos.size();
		PostInfo postInfo = null;
		View postView = null;
		for(int i =0 ;i<listSize;i++){
			postInfo = postInfos.get(i);
			// Only page 1's first item becomes firstPostID. This is the id showDataHandler
			// compares on the next refresh.
			if(curPage==1 && i==0){
				firstPostID = postInfo.getId();
			}
			// A category other than the three handled gives no view, but its id is still recorded,
			// so it is skipped on later loads too.
			if(!loadedPostMap.containsKey(postInfo.getId())){
				postView = null;
				if(postInfo.getCategory().equals("travel_note")){//游记
					postView = rendTravelPostView(postInfo);
				}
				
				if(postInfo.getCategory().equals("traffic")){//路况
					postView = rendTrafficPostView(postInfo);
				}
				
				if(postInfo.getCategory().equals("activity")){//活动
					postView = rendActivePostView(postInfo);
				}
				if(postView!=null){
					// On page 1 rows go to index i+1, above any rows already present. Example: a
					// refresh with one new post at i=0 places it at index 1. On later pages rows
					// are appended after postion.
					if(curPage>1){
						postScrollView.addChild(postView,++postion);
					}else{
						postScrollView.addChild(postView,i+1);
						postion = i+1;
					}
				}
				loadedPostMap.put(postInfo.getId(), null);
			}
		}

		// A new load-more row is inflated on every call. It is attached only on later pages or on
		// the first population. Its click handler captures the row so showDataHandler can hide it
		// when the next page arrives.
		final View bestMoreView = getLayoutInflater().inflate(R.layout.subview_load_more, null);
		LinearLayout bestMoreButton = (LinearLayout) bestMoreView.findViewById(R.id.showMoreButton);
		final TextView loadMoreMsgTextView = (TextView)bestMoreView.findViewById(R.id.moreMsgTextView);
		bestMoreButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				loadMoreMsgTextView.setText("正在获取更多...");
				curPage++;
				isLoadingMorePost = true;
				load(bestMoreView);
			}});

		//在列表末尾加入"加载更多"按钮
		if(curPage>1){
			// On page 1 the row is added only when the layout held a single child before this
			// call. A refresh over an existing list keeps the old load-more row. postion is reset
			// to listSize+1 either way.
			postScrollView.addChild(bestMoreView, ++postion);
		}else{
			if(postScrollViewChildCount==1){
				postScrollView.addChild(bestMoreView, listSize+1);
			}
			postion = listSize+1;
		}

		// Stops the pull-to-refresh indicator once the new rows are in place.
		postScrollView.onRefreshComplete();
	}

	/**
	 * Builds one travel-note row: detail, edit, like, comment and author actions, admin controls
	 * for listed members, and up to the post's preview comments. When the post's display flag is
	 * false, the photo area is hidden and the action buttons are made non-clickable under an
	 * overlay.
	 */
	private View rendTravelPostView(final PostInfo postInfo){
		LayoutInflater inflater = getLayoutInflater();
		View travelView = inflater.inflate(R.layout.commnuity_travel_item, null);
		LinearLayout postTravelView = (LinearLayout)travelView.findViewById(R.id.postTravelView);

		LinearLayout viewDetailButton = (LinearLayout)travelView.findViewById(R.id.viewDetailButton);
		viewDetailButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("post_id", postInfo.getId());
				bundle.putString("post_type", postInfo.getCategory());
				bundle.putString("post_title", postInfo.getTitle());
				bundle.putInt("post_good", postInfo.getGoodTotal());
				bundle.putInt("post_comment", postInfo.getCommentTotal());
				bundle.putString("post_uid", postInfo.getUid());
				// The detail screen gets the second image id (index 1) when at least two exist,
				// otherwise null. Index 0 is used for the row's thumbnail below.
				bundle.putString("post_title_img_id", postInfo.getImages()!=null && postInfo.getImages().length>1 ? postInfo.getImages()[1] : null);
				bundle.putString("post_uname", postInfo.getUserName());
				intent.putExtras(bundle);
				intent.setClass(CommunityActivity.this, TravelDetailActivity.class);
				startActivity(intent); 				
			}});

		/***仅供管理员显示区****/
		if(BusinessInfo.memberInfo!=null
				&& ",10000000001,10000000002,10000000003,10000000004,".indexOf("," + BusinessInfo.memberInfo.getPhoneOne() + ",")>=0){

			// This block runs only for a logged-in member whose phone, wrapped in commas, occurs
			// in a fixed comma-separated list. The wrapping prevents partial matches: ",123," is
			// not found inside ",1234,". A hidden post gets the alternate manager icon, which
			// signals that the dialog will unhide it.
			ImageView managerButton = (ImageView)travelView.findViewById(R.id.managerButton);
			if(!postInfo.isDisplay()){
				managerButton.setImageDrawable(getResources().getDrawable(R.drawable.unlock2));
			}
			managerButton.setVisibility(View.VISIBLE);
			managerButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showManagerDialog(postInfo.getId(),postInfo.isDisplay(),postInfo.getCategory());
				}});	

			ImageView delButton = (ImageView)travelView.findViewById(R.id.delButton);
			delButton.setVisibility(View.VISIBLE);
			delButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showDelDialog(postInfo.getId(),postInfo.getCategory());
				}});
		}
		/***仅供管理员显示区****/

		final TextView titleTextView = (TextView)travelView.findViewById(R.id.titleTextView);
		titleTextView.setText(postInfo.getTitle());

		LinearLayout editPostButton = (LinearLayout)travelView.findViewById(R.id.editPostButton);
		// The edit button appears only when the logged-in member's id equals the post's uid.
		if(BusinessInfo.memberInfo!=null && BusinessInfo.memberInfo.getId().equals(postInfo.getUid())){
			editPostButton.setVisibility(View.VISIBLE);
			editPostButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Recorded before the edit screen opens, so updatePostTitleHandler later
					// changes this row's title in place.
					curEdittingPostTitleTextView = titleTextView;
					Intent intent = new Intent(CommunityActivity.this,EditTravelNoteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("post_id", postInfo.getId());
					bundle.putString("post_type", postInfo.getCategory());
					bundle.putString("post_title", postInfo.getTitle());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

		}

		// Opens another instance of this activity filtered to travel notes. That instance
		// registers itself in the static handlers.
		ImageView viewAllTravlePostButton = (ImageView)travelView.findViewById(R.id.viewAllTravelPostButton);
		viewAllTravlePostButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("post_type", "travel_note");
				intent.putExtras(bundle);
				intent.setClass(CommunityActivity.this, CommunityActivity.class);
				startActivity(intent); 
			}});

		TextView postPublishDateTextView = (TextView)travelView.findViewById(R.id.postPublishDateTextView);
		// Shows the time elapsed between the post's creation date and now. Both dates are in the
		// yyyy-MM-dd HH:mm:ss pattern that DateUtil.dateDiff is given.
		String timeDiff = DateUtil.dateDiff(postInfo.getCreateDate(),format.format(new Date()),"yyyy-MM-dd HH:mm:ss");
		postPublishDateTextView.setText(timeDiff);

		LinearLayout userInfoView = (LinearLayout)travelView.findViewById(R.id.userInfoView);
		// On a single user's feed, the author block is hidden, since every row there has the same
		// author.
		if(!TextUtils.isEmpty(userID)){
			userInfoView.setVisibility(View.GONE);
		}
		userInfoView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("user_id", postInfo.getUid());
				bundle.putString("user_name", postInfo.getUserName());
				intent.putExtras(bundle);
				intent.setClass(CommunityActivity.this, UserHomePageActivity.class);
				startActivity(intent); 
			}});

		ImageView userImageView = (ImageView)travelView.findViewById(R.id.userImageView);
		loadUserHeadImage(postInfo.getUid(),userImageView);

		TextView userNameTextView = (TextView)travelView.findViewById(R.id.userNameTextView);
		userNameTextView.setText(postInfo.getUserName());

		RelativeLayout photoRelativLayout = (RelativeLayout)travelView.findViewById(R.id.photoRelativLayout);
		TextView picLoadingTextView = (TextView)travelView.findViewById(R.id.picLoadingTextView);
		ImageView titleImageView = (ImageView)travelView.findViewById(R.id.titleImageView);
		// Only the first image id is loaded as the thumbnail, and only for posts with the display
		// flag set.
		if(postInfo.isDisplay()){
			if(postInfo.getImages()!=null && postInfo.getImages().length>0){
				loadImage(postInfo.getImages()[0],titleImageView,picLoadingTextView,1);
			}
		}else{
			photoRelativLayout.setVisibility(View.GONE);
		}

		TextView postImageTotalTextView = (TextView)travelView.findViewById(R.id.postImageTotalTextView);
		// Counts are written only when positive. A zero leaves whatever text the layout defines.
		if(postInfo.getImageTotal()>0){
			postImageTotalTextView.setText(String.valueOf(postInfo.getImageTotal()));
		}
		final TextView postGoodTotalTextView = (TextView)travelView.findViewById(R.id.postGoodTotalTextView);
		if(postInfo.getGoodTotal()>0){
			postGoodTotalTextView.setText(String.valueOf(postInfo.getGoodTotal()));
		}

		LinearLayout goodButton = (LinearLayout)travelView.findViewById(R.id.goodButton);
		goodButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The network call runs on a new thread. doPostGood reports back through
				// refershGoodTotalHandler on success, or through messageHandler on a failure it
				// can parse.
				new Thread(new Runnable(){
					@Override
					public void run() {
						doPostGood(postInfo.getId(),postGoodTotalTextView);
					}}).start();
			}});

		final TextView postCommentTotalTextView = (TextView)travelView.findViewById(R.id.postCommentTotalTextView);
		if(postInfo.getCommentTotal()>0){
			postCommentTotalTextView.setText(postInfo.getCommentTotal()+"");
		}

		LinearLayout commentButton = (LinearLayout)travelView.findViewById(R.id.commentButton);
		commentButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Recorded so that a comment added on the next screen updates this row's count
				// through updatePostCommentTotalHandler.
				curCommentTotalTextView = postCommentTotalTextView;
				Bundle bundle=new Bundle();
				bundle.putString("post_id", postInfo.getId());
				bundle.putString("post_type", postInfo.getCategory());
				Intent intent=new Intent();
				intent.setClass(CommunityActivity.this, PostCommentActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);						
			}});

		LinearLayout hideLayerView = (LinearLayout)travelView.findViewById(R.id.hideLayerView);

		// The overlay is given the height that getViewHeight returns for the detail button, and
		// the detail, comment, like and edit buttons stop responding to clicks.
		// setClickable(false) is applied to the edit button even when it stays hidden.
		if(!postInfo.isDisplay()){
			hideLayerView.setVisibility(View.VISIBLE);

			int height = this.getViewHeight(viewDetailButton);
			hideLayerView.getLayoutParams().height = height;
			
			viewDetailButton.setClickable(false);
			commentButton.setClickable(false);
			goodButton.setClickable(false);
			editPostButton.setClickable(false);
		}


		// Preview comments appear only for posts with the display flag set. Otherwise a 20-pixel
		// spacer is added to keep rows apart.
		if(postInfo.getPostComments()!=null 
				&& postInfo.getPostComments().size()>0
				&& postInfo.isDisplay()){
			LinearLayout postCommentView = (LinearLayout)travelView.findViewById(R.id.postCommentView);
			postCommentView.setVisibility(View.VISIBLE);
			// The "more comments" link appears when the total exceeds 2. It opens the same comment
			// screen without recording the count view, so comments added from there do not update
			// this row.
			if(postInfo.getCommentTotal()>0 && postInfo.getCommentTotal()>2){
				TextView bestMoreCommentTextView = (TextView)travelView.findViewById(R.id.bestMoreCommentTextView);
				bestMoreCommentTextView.setVisibility(View.VISIBLE);
				bestMoreCommentTextView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {

						Bundle bundle=new Bundle();
						bundle.putString("post_id", postInfo.getId());
						bundle.putString("post_type", postInfo.getCategory());
						Intent intent=new Intent();
						intent.setClass(CommunityActivity.this, PostCommentActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);		

					}});
			}
			LinearLayout postCommentListView = (LinearLayout)travelView.findViewById(R.id.postCommentListView);
			// A formatter local to this method, used for the comment timestamps in the loop below.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			PostComment postCom = new PostComment();
			for(int i=0;i<postInfo.getPostComments().size();i++){
				postCom = (PostComment)postInfo.getPostComments().get(i);

				View commentView = inflater.inflate(R.layout.comment_lit_item, null);
				ImageView userHeadImageView = (ImageView) commentView.findViewById(R.id.userHeadImageView);
				loadUserHeadImage(postCom.getUid(), userHeadImageView);

				TextView commentUserNameTextView = (TextView) commentView.findViewById(R.id.userNameTextView);
				commentUserNameTextView.setText(postCom.getUname());

				TextView publishDateTextView = (TextView) commentView.findViewById(R.id.publishDateTextView);
				timeDiff = DateUtil.dateDiff(postCom.getCommentDate(),dateFormat.format(new Date()),"yyyy-MM-dd HH:mm:ss");
				publishDateTextView.setText(timeDiff);

				TextView commentDescTextView = (TextView) commentView.findViewById(R.id.commentDescTextView);
				// Content shorter than two characters hides the text view. Otherwise the content
				// is rendered as HTML with Html.fromHtml.
				if(postCom.getContent()!=null && postCom.getContent().length()>=2){
					commentDescTextView.setText(Html.fromHtml(postCom.getContent()));
				}else{
					commentDescTextView.setVisibility(View.GONE);
				}
				
				LinearLayout replyCommentButton = (LinearLayout)commentView.findViewById(R.id.replyCommentButton);
				// Replying is not offered from the preview list.
				replyCommentButton.setVisibility(View.GONE);

				postCommentListView.addView(commentView);
			}
		}else{
			LinearLayout spaceLinearLayout = new LinearLayout(this);
			LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT,20);
			spaceLinearLayout.setLayoutParams(params);
			postTravelView.addView(spaceLinearLayout);
		}


		return travelView;
	}


	/**
	 * Builds one traffic-report row: photo sized to the screen, location text, a map button when
	 * coordinates exist, and the same admin controls as travel notes. When the display flag is
	 * false, the detail, comment and map actions are disabled under an overlay.
	 */
	private View rendTrafficPostView(final PostInfo postInfo){
		LayoutInflater inflater = getLayoutInflater();
		View trafficView = inflater.inflate(R.layout.commnuity_traffic_item, null);

		LinearLayout viewDetailButton = (LinearLayout)trafficView.findViewById(R.id.viewDetailButton);

		ImageView managerButton = (ImageView)trafficView.findViewById(R.id.managerButton);
		/***仅供管理员显示区****/
		if(BusinessInfo.memberInfo!=null 
				&& ",10000000001,10000000002,10000000003,10000000004,".indexOf("," + BusinessInfo.memberInfo.getPhoneOne() + ",")>=0){
			// Same membership test as in rendTravelPostView: a fixed comma-separated list matched
			// with comma-wrapping.
			if(!postInfo.isDisplay()){
				managerButton.setImageDrawable(getResources().getDrawable(R.drawable.unlock2));
			}
			managerButton.setVisibility(View.VISIBLE);
			managerButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showManagerDialog(postInfo.getId(),postInfo.isDisplay(),postInfo.getCategory());
				}});	

			ImageView delButton = (ImageView)trafficView.findViewById(R.id.delButton);
			delButton.setVisibility(View.VISIBLE);
			delButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showDelDialog(postInfo.getId(),postInfo.getCategory());
				}});	
		}
		/***仅供管理员显示区****/

		if(postInfo.isDisplay()){
			// Only posts with the display flag set open the photo screen. It receives the title as
			// photo_desc and the second image id, or null.
			viewDetailButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("post_id", postInfo.getId());
					bundle.putString("post_type", postInfo.getCategory());
					bundle.putString("photo_desc", postInfo.getTitle());
					bundle.putString("photo_id", postInfo.getImages()!=null && postInfo.getImages().length>1 ? postInfo.getImages()[1] : null);			
					intent.putExtras(bundle);
					intent.setClass(CommunityActivity.this, PostViewPhotoActivity.class);
					startActivity(intent); 
				}});
		}else{

			viewDetailButton.setClickable(false);

			LinearLayout hideLayerView = (LinearLayout)trafficView.findViewById(R.id.hideLayerView);
			hideLayerView.setVisibility(View.VISIBLE);
		}

		ImageView viewAllTrafficPostButton = (ImageView)trafficView.findViewById(R.id.viewAllTrafficPostButton);
		viewAllTrafficPostButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("post_type", "traffic");
				intent.putExtras(bundle);
				intent.setClass(CommunityActivity.this, CommunityActivity.class);
				startActivity(intent); 		
			}});


		TextView postPublishDateTextView = (TextView)trafficView.findViewById(R.id.postPublishDateTextView);
		String timeDiff = DateUtil.dateDiff(postInfo.getCreateDate(),format.format(new Date()),"yyyy-MM-dd HH:mm:ss");
		postPublishDateTextView.setText(timeDiff);

		LinearLayout userInfoView = (LinearLayout)trafficView.findViewById(R.id.userInfoView);
		if(!TextUtils.isEmpty(userID)){
			userInfoView.setVisibility(View.GONE);
		}
		userInfoView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("user_id", postInfo.getUid());
				bundle.putString("user_name", postInfo.getUserName());
				intent.putExtras(bundle);
				intent.setClass(CommunityActivity.this, UserHomePageActivity.class);
				startActivity(intent); 
			}});

		ImageView userImageView = (ImageView)trafficView.findViewById(R.id.userImageView);
		loadUserHeadImage(postInfo.getUid(),userImageView);

		TextView userNameTextView = (TextView)trafficView.findViewById(R.id.userNameTextView);
		userNameTextView.setText(postInfo.getUserName());

		RelativeLayout photoRelativLayout = (RelativeLayout)trafficView.findViewById(R.id.photoRelativLayout);
		TextView publishDateTextView = (TextView)trafficView.findViewById(R.id.publishDateTextView);
		// This view shows the raw creation string, alongside the relative time set above.
		publishDateTextView.setText(postInfo.getCreateDate());

		ImageView titleImageView = (ImageView)trafficView.findViewById(R.id.titleImageView); 
		TextView picLoadingTextView = (TextView)trafficView.findViewById(R.id.picLoadingTextView);
		if(postInfo.isDisplay()){
			// The image is made 55 px narrower than the screen, and its height follows the image's
			// aspect ratio. Example: a 720 px screen gives 665. A small image of 800x600 is at
			// least 665 wide, so the height is round(665/800*600) = 499. Narrower small images use
			// the big image's dimensions instead.
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth()-55; 

			int imageViewHeight = 0;
			if(postInfo.getSmallImgWidth()>=screenWidth){
				imageViewHeight = Math.round((float)screenWidth / postInfo.getSmallImgWidth() * (postInfo.getSmallImgHeight()));
			}else{
				imageViewHeight =  Math.round((float)screenWidth / postInfo.getBigImgWidth() * (postInfo.getBigImgHeight()));
			}
			// The layout params are changed in place and then invalidate() is called, so the row
			// reserves the image's space before the bitmap arrives.
			titleImageView.getLayoutParams().width = screenWidth;
			titleImageView.getLayoutParams().height = imageViewHeight;
			titleImageView.invalidate();

			if(postInfo.getImages()!=null && postInfo.getImages().length>0){
				loadImage(postInfo.getImages()[0],titleImageView,picLoadingTextView,1);
			}
		}else{
			photoRelativLayout.setVisibility(View.GONE);
		}

		TextView titleTextView = (TextView)trafficView.findViewById(R.id.titleTextView);
		// An empty title hides the text view instead of leaving a blank line.
		if(postInfo.getTitle().length()>0){
			titleTextView.setText(postInfo.getTitle());
		}else{
			titleTextView.setVisibility(View.GONE);
		}

		final TextView postCommentTotalTextView = (TextView)trafficView.findViewById(R.id.postCommentTotalTextView);
		if(postInfo.getCommentTotal()>0){
			postCommentTotalTextView.setVisibility(View.VISIBLE);
			postCommentTotalTextView.setText(postInfo.getCommentTotal()+"");
		}

		LinearLayout commentButton = (LinearLayout)trafficView.findViewById(R.id.commentButton);
		if(postInfo.isDisplay()){
			commentButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					curCommentTotalTextView = postCommentTotalTextView;
					Bundle bundle=new Bundle();
					bundle.putString("post_id", postInfo.getId());
					bundle.putString("post_type", postInfo.getCategory());
					Intent intent=new Intent();
					intent.setClass(CommunityActivity.this, PostCommentActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);						
				}});
		}else{
			commentButton.setClickable(false);
		}

		TextView localTextView = (TextView)trafficView.findViewById(R.id.localTextView);
		if(TextUtils.isEmpty(postInfo.getLocation())){
			localTextView.setText("未定位");
		}else{
			// Removes every occurrence of the substring 中国 from the location text. Without a
			// location the row shows a fixed placeholder.
			localTextView.setText(postInfo.getLocation().replace("中国", ""));
		}

		//--------------------------位置相关

		LinearLayout viewTrafficButton = (LinearLayout)trafficView.findViewById(R.id.viewTrafficButton);
		// The position string is split on commas. Element 1 is stored under "jin" and element 0
		// under "wei" for CityTrafficMapActivity, with the location text as the point title. An
		// empty position leaves the button non-clickable.
		if(!TextUtils.isEmpty(postInfo.getPostion())){
			viewTrafficButton.setClickable(true);
			viewTrafficButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String[] temp = postInfo.getPostion().split(",");
					Intent intent = new Intent();
					intent.setClass(CommunityActivity.this, CityTrafficMapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("point_title", postInfo.getLocation());
					bundle.putDouble("jin",Double.parseDouble(temp[1]));
					bundle.putDouble("jin",Double.parseDouble(temp[1]));
					bundle.putSerializable("wei", Double.parseDouble(temp[0]));
					intent.putExtras(bundle);
					startActivity(intent); 					
				}});
		}else{
			viewTrafficButton.setClickable(false);
		}

		LinearLayout hideLayerView = (LinearLayout)trafficView.findViewById(R.id.hideLayerView);
		// Hidden posts get the overlay, sized from the detail button's height, and the detail, map
		// and comment buttons stop responding.
		if(!postInfo.isDisplay()){
			int height = this.getViewHeight(viewDetailButton);
			hideLayerView.getLayoutParams().height = height;
			hideLayerView.setVisibility(View.VISIBLE);

			viewDetailButton.setClickable(false);
			viewTrafficButton.setClickable(false);
			commentButton.setClickable(false);
		}
		return trafficView;
	}


	/**
	 * Builds an activity row that links to the activity detail screen by aid and to the author's
	 * home page. Unlike the other two renderers, it has no admin controls and keeps the author
	 * block on a single-user feed.
	 */
	private View rendActivePostView(final PostInfo postInfo){
		LayoutInflater inflater = getLayoutInflater();
		View activePostView = inflater.inflate(R.layout.commnuity_active_item, null);
		LinearLayout viewDetailButton = (LinearLayout)activePostView.findViewById(R.id.viewDetailButton);
		viewDetailButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("aid", postInfo.getAid());
				intent.putExtras(bundle);
				intent.setClass(CommunityActivity.this, ActiveDetailActivity.class);
				startActivity(intent); 				
			}});

		TextView postPublishDateTextView = (TextView)activePostView.findViewById(R.id.postPublishDateTextView);
		String timeDiff = DateUtil.dateDiff(postInfo.getCreateDate(),format.format(new Date()),"yyyy-MM-dd HH:mm:ss");
		postPublishDateTextView.setText(timeDiff);

		ImageView userImageView = (ImageView)activePostView.findViewById(R.id.userImageView);

		LinearLayout userInfoView = (LinearLayout)activePostView.findViewById(R.id.userInfoView);
		userInfoView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("user_id", postInfo.getUid());
				bundle.putString("user_name", postInfo.getUserName());
				intent.putExtras(bundle);
				intent.setClass(CommunityActivity.this, UserHomePageActivity.class);
				startActivity(intent);				
			}});	
		loadUserHeadImage(postInfo.getUid(),userImageView);

		TextView userNameTextView = (TextView)activePostView.findViewById(R.id.userNameTextView);
		userNameTextView.setText(postInfo.getUserName());

		ImageView titleImageView = (ImageView)activePostView.findViewById(R.id.titleImageView); 
		// The view is resized only when a small-image width is known (greater than 0). It uses the
		// same 55 px inset and aspect-ratio rule as traffic rows.
		if(postInfo.getSmallImgWidth()>0){
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth()-55; 
			int imageViewHeight = 0;
			if(postInfo.getSmallImgWidth()>=screenWidth){
				imageViewHeight = Math.round((float)screenWidth / postInfo.getSmallImgWidth() * (postInfo.getSmallImgHeight()));
			}else{
				imageViewHeight =  Math.round((float)screenWidth / postInfo.getBigImgWidth() * (postInfo.getBigImgHeight()));
			}
			titleImageView.getLayoutParams().width = screenWidth;
			titleImageView.getLayoutParams().height = imageViewHeight;
			titleImageView.invalidate();
		}

		TextView picLoadingTextView = (TextView)activePostView.findViewById(R.id.picLoadingTextView);
		if(postInfo.getImages()!=null && postInfo.getImages().length>0){
			loadImage(postInfo.getImages()[0],titleImageView,picLoadingTextView,1);
		}

		TextView titleTextView = (TextView)activePostView.findViewById(R.id.titleTextView);
		if(postInfo.getTitle().length()>0){
			titleTextView.setText(postInfo.getTitle());
		}else{
			titleTextView.setVisibility(View.GONE);
		}
		return activePostView;
	}

	/**
	 * Decodes a cached title image from the storage directory on a worker thread and posts it to
	 * showTitleImageHandler. The drawable is added to BusinessInfo.imageMap only when decoding
	 * produced a bitmap.
	 */
	class LoadLocalImage implements Runnable {
		String imageID;
		String imageFilePath;
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale;
		public LoadLocalImage(String imageFilePath,String imageID , ImageView imageView,TextView loadMsgTextView,int scrale) {
			this.imageID = imageID;
			this.imageFilePath = imageFilePath;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}
		/**
		 * A FileNotFoundException is only printed. Nothing is posted in that case, so the loading
		 * label stays visible.
		 */
		public void run() {
			GlobalHelper.outLog("获取本地图片,PATH:" + imageFilePath, 0,GlobalHelper.class.getName());
			try {
				Bitmap bitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)), scrale, getContentResolver());
				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				Message message = new Message();
				message.obj = remoteImageLoad;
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
	 * 获取标题图片
	 * @param imgID 图片ID值
	 * @param imageView 显示图片的控件
	 * @param loadMsgTextView 加载进度控件
	 * @param scrale 缩放倍率
	 */
	private void loadImage(String imgID , ImageView imageView,TextView loadMsgTextView,int scrale){
		// Uses three sources in order: the in-memory map keyed by image id, then the file <id>.jpg
		// in the title image directory, then the server. The first source is applied through the
		// handler straight away. The other two run on new threads and fill the cache as they
		// succeed.
		String localImgFileName = imgID+".jpg";
		String localImgFilePath = SystemConfig.POST_TITLE_IMG_STORE_PATH+localImgFileName;
		//在内存里找到图片了,直接显示出来.
		if(BusinessInfo.imageMap.containsKey(imgID)){
			RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
			remoteImageLoad.setImageView(imageView);
			remoteImageLoad.setDrawable(BusinessInfo.imageMap.get(imgID));
			remoteImageLoad.setLoadingTextView(loadMsgTextView);
			Message message = new Message();
			message.obj = remoteImageLoad;
			showTitleImageHandler.sendMessage(message);
		}else{
			//SD卡
			File imageFile = new File(localImgFilePath);
			// Both loader threads are created with a scale of 1.
			if(imageFile.exists()){ //在SD卡中找到图片
				new Thread(new LoadLocalImage(localImgFilePath,imgID,imageView,loadMsgTextView,1)).start();
			}else{ //在远程服务器上读取图片
				new Thread(new LoadRemoteImage(imgID,imageView,loadMsgTextView,1)).start();
			}
		}
	}



	/**
	 * Head images are keyed by user id. A cached drawable is posted straight away. Otherwise a
	 * thread downloads the image, caches it in BusinessInfo.userHeadImageMap, saves it as
	 * <uid>.jpg under the user head directory and posts it.
	 */
	private void loadUserHeadImage(final String userID ,final ImageView imageView){
		final String localImgFileName = userID+".jpg";
		Drawable temMap = null;
		if(BusinessInfo.userHeadImageMap!=null &&  BusinessInfo.userHeadImageMap.containsKey(userID)){
			temMap = BusinessInfo.userHeadImageMap.get(userID);
			Message message=new Message();
			RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
			remoteImageLoad.setImageView(imageView);
			remoteImageLoad.setDrawable(temMap);
			message.obj = remoteImageLoad;
			showUserHeadImageHandler.sendMessage(message);
		}else{
			final String imageUrl = "http://api.community-app.example/user/face?uid="+userID;
			GlobalHelper.outLog("从远程获取用户图片,URL:" + imageUrl, 0,GlobalHelper.class.getName());
			Thread thread = new Thread(){
				public void run() {
					Drawable drawable;
					InputStream in = null;
					try {
						in = new URL(imageUrl).openStream();
						// The download is turned into a Drawable, which is stored in memory and
						// converted back to a bitmap so it can be written to storage.
						drawable = Drawable.createFromStream(in,localImgFileName );
						BusinessInfo.userHeadImageMap.put(userID, drawable);
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.USER_HEAD_PIC_STORE_PATH, localImgFileName);
						Message message=new Message();
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(imageView);
						remoteImageLoad.setDrawable(drawable);
						message.obj = remoteImageLoad;
						showUserHeadImageHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(in!=null){
							try {
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			thread.start();
		}
	}

	/*************************POST ACTION*********************************/
	private void showManagerDialog(final String postID ,final  boolean isDisplay, final String postCategory){
		// Asks for confirmation before toggling a post's visibility. The message depends on the
		// isDisplay value captured when the row was rendered, and confirming sends the opposite
		// value. The request runs on a new thread, and the dialog closes at once without waiting
		// for it.
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();
		TextView msg = (TextView)dialog.findViewById(R.id.msgTextView);
		if(isDisplay){
			msg.setText("您确定要屏蔽此主题吗?");
		}else{
			msg.setText("您确定要解除此主题屏蔽吗?");
		}
		Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
		Button cancel_but = (Button)dialog.findViewById(R.id.cancelButton);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		ok_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						setPostDisplay(postID,!isDisplay,postCategory);
					}}).start();
				dialog.dismiss();
			}});
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		cancel_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		cancel_but.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends a POST to the travel-note or generic post update endpoint, chosen by category.
	 * Example: postID "42" with display false gives the body "id=42&&display=false". A JSON reply
	 * whose boolean "result" is true shows a success message, and any other reply shows the
	 * failure text.
	 */
	private void setPostDisplay(String postID,boolean display,String postCategory){
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("id=").append(postID);
		buildUrlData.append("&&display=").append(String.valueOf(display));
		Boolean result = false;
		String serverReturnMsg = "";
		try {
			if(postCategory.equals("travel_note")){
				serverReturnMsg = NetUtils.doPOST("http://api.community-app.example/v2/travelnote/update", buildUrlData.toString(),"UTF-8");
			}else{
				serverReturnMsg = NetUtils.doPOST("http://api.community-app.example/v2/post/update", buildUrlData.toString(),"UTF-8");
			}
		} catch (Exception e1) {
			// If the POST throws, serverReturnMsg stays "", which fails to parse as JSON and so
			// shows the failure text. A null reply shows no message at all.
			e1.printStackTrace();
		}
		Message message = null;
		String returnMsg = "设置失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg,0, this.getLocalClassName());
		if (serverReturnMsg != null) {
			try {
				JSONObject remoteLogJSONObject = new JSONObject(serverReturnMsg);
				result = remoteLogJSONObject.getBoolean("result");
				if (result){
					message = new Message();
					message.obj = "设置成功!";
					messageHandler.sendMessage(message);
				} else{
					message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		} 
	}
	
	/**
	 * Confirms deletion and then runs the deletion on a new thread. Travel notes and all other
	 * categories use separate calls. Like the manager dialog, it closes as soon as OK is pressed.
	 */
	private void showDelDialog(final String postID ,final  String postType){
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();
		TextView msg = (TextView)dialog.findViewById(R.id.msgTextView);
		msg.setText("您确定要删除此主题吗?");

		Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
		Button cancel_but = (Button)dialog.findViewById(R.id.cancelButton);
		ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
		ok_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(postType.equals("travel_note")){
							doDelTravlePost(postID);
						}else{
							doDelNormalPost(postID);
						}
					}}).start();
				dialog.dismiss();
			}});
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		cancel_but.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
		cancel_but.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Deletes a travel note with the same request and reply handling as setPostDisplay. The row
	 * itself is not removed here, so the list changes only on a later reload.
	 */
	private void doDelTravlePost(String postID){
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("id=").append(postID);
		Boolean result = false;
		String serverReturnMsg = "";
		try {
			serverReturnMsg = NetUtils.doPOST("http://api.community-app.example/v2/travelnote/delete", buildUrlData.toString(),"UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Message message = null;
		String returnMsg = "删除失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg,0, this.getLocalClassName());
		if (serverReturnMsg != null) {
			try {
				JSONObject remoteLogJSONObject = new JSONObject(serverReturnMsg);
				result = remoteLogJSONObject.getBoolean("result");
				if (result){
					message = new Message();
					message.obj = "删除成功!";
					messageHandler.sendMessage(message);
				} else{
					message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		} 
	}
	/**
	 * Deletes a post of any category other than travel notes, using the same body and reply
	 * handling as doDelTravlePost but a different endpoint.
	 */
	private void doDelNormalPost(String postID){
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("id=").append(postID);
		Boolean result = false;
		String serverReturnMsg = "";
		try {
			serverReturnMsg = NetUtils.doPOST("http://api.community-app.example/v2/post/delete", buildUrlData.toString(),"UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Message message = null;
		String returnMsg = "删除失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg,0, this.getLocalClassName());
		if (serverReturnMsg != null) {
			try {
				JSONObject remoteLogJSONObject = new JSONObject(serverReturnMsg);
				result = remoteLogJSONObject.getBoolean("result");
				if (result){
					message = new Message();
					message.obj = "删除成功!";
					messageHandler.sendMessage(message);
				} else{
					message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		} 
	}
	
	
	/**
	 * Runs on the worker thread started by the like button. The body always carries
	 * type=travel_note. On success the TextView itself is passed to refershGoodTotalHandler, so
	 * the count is raised on the UI thread instead of here.
	 */
	private void doPostGood(String postID,final TextView goodTotalTextView){
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("type=").append("travel_note");
		buildUrlData.append("&&id=").append(postID);
		Boolean result = false;
		String serverReturnMsg = "";
		try {
			serverReturnMsg = NetUtils.doPOST("http://api.community-app.example/v2/post/good", buildUrlData.toString(),"UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Message message = null;
		String returnMsg = "操作失败!";
		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg,0, this.getLocalClassName());
		if (serverReturnMsg != null) {
			try {
				JSONObject remoteLogJSONObject = new JSONObject(serverReturnMsg);
				result = remoteLogJSONObject.getBoolean("result");
				if (result){
					message = new Message();
					message.obj = goodTotalTextView;
					refershGoodTotalHandler.sendMessage(message);
				} else{
					message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		} 
	}
	
	
	/**
	 * Downloads a title image by id at the given scale, saves it as <id>.jpg in the title image
	 * directory, shows it, and caches it when the bitmap is non-null. On any exception it still
	 * posts a RemoteImageLoad with no drawable, so the loading label is hidden.
	 */
	class LoadRemoteImage implements Runnable {
		String imageID;
		ImageView imageView;
		TextView loadMsgTextView;
		int scrale;
		public LoadRemoteImage(String imageID ,ImageView imageView,TextView loadMsgTextView,int scrale) {
			this.imageID = imageID;
			this.imageView = imageView;
			this.loadMsgTextView = loadMsgTextView;
			this.scrale = scrale;
		}

		/**
		 * The file name matches the one loadImage checks, so the next load of the same id is read
		 * from storage.
		 */
		public void run() {
			final String imageFileName = imageID+".jpg";
			final String imageUrl = "http://api.community-app.example/image/show?id="+imageID;
			GlobalHelper.outLog("从远程获取标题图片,URL:" + imageUrl, 0,GlobalHelper.class.getName());
			try {
				Bitmap bitmap = ImageUtils.getRemoteImageToBitmap(imageUrl, scrale);
				GlobalHelper.saveBitmpFile(bitmap,SystemConfig.POST_TITLE_IMG_STORE_PATH,imageFileName);
				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
				Message message=new Message();
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setDrawable(drawable);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				message.obj = remoteImageLoad;
				showTitleImageHandler.sendMessage(message);
				if(bitmap!=null){
					BusinessInfo.imageMap.put(imageID, drawable);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message=new Message();
				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
				remoteImageLoad.setImageView(imageView);
				remoteImageLoad.setLoadingTextView(loadMsgTextView);
				message.obj = remoteImageLoad;
				showTitleImageHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Carries one page's results from the loading thread to showDataHandler, together with the
	 * load-more row that requested it. That row is null for first loads and refreshes.
	 */
	class PostListHandler {
		private ArrayList<PostInfo> postInfos;
		private View bestMoreView;
		public ArrayList<PostInfo> getPostInfos() {
			return postInfos;
		}
		public void setPostInfos(ArrayList<PostInfo> postInfos) {
			this.postInfos = postInfos;
		}
		public View getBestMoreView() {
			return bestMoreView;
		}
		public void setBestMoreView(View bestMoreView) {
			this.bestMoreView = bestMoreView;
		}
	}
}
