/*
 * Shows one user's posts as a paged, scrollable feed, with the user's name and head image in the
 * header. After onCreate binds the views, a background thread fetches a page of posts, and
 * showDataHandler renders it on the UI thread. Each post is drawn by one of three renderers,
 * chosen by its category (travel note, traffic or activity). Title and head images load through an
 * in-memory map, then a local file, then an HTTP request, each ending in a handler message. Like,
 * manager show/hide and image requests also run on worker threads and report back to the UI thread
 * through handlers.
 */
package com.nordalix.client.activity.user;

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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.community.PostCommentActivity;
import com.nordalix.client.activity.community.PostViewPhotoActivity;
import com.nordalix.client.activity.community.TravelDetailActivity;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.traffic.CityTrafficMapActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UserHomePageActivity extends BaseActivity implements BaseInterface {
	
	/**********系统变量定义开始***************************/
	 /*--------跳转参数定义区域---------*/
	 Bundle bundle;
	 /*--------布局变量定义区域---------*/
	 LinearLayout publicNavgateHeader;
	 /**
	  * Every view field below is bound in init(), so none can be used before onCreate has called
	  * it.
	  */
	 LinearLayout backButton;
	 ScrollView postScrollView;
	 LinearLayout postListView;
	 LinearLayout dataLoadingView;
	 LinearLayout noDataView;
	 TextView userNameTextView;
	 ImageView userHeadImageView;
	 View bestMoreView;
	 /*-------全局变量定义区域--------*/
	 String _ACTION = "my_community";
	 String _MODEL = "user";
	 /**
	  * Holds only the most recently fetched page, not the whole feed; showDataHandler replaces it
	  * on each non-empty reply, and earlier pages live on only as views in postListView.
	  */
	 ArrayList<PostInfo> postInfos = new ArrayList<PostInfo>();
	 /**
	  * Next page to request; it starts at 1 and advances only when a non-empty page arrives, so an
	  * empty or failed fetch asks for the same page again.
	  */
	 int curPage = 1;
	 int pageLimit = 10;
	 int pageTatal = 0;
	 /**
	  * Empty category filter passed to CommunityHelper.getPostList on every request.
	  */
	 String postType = "";
	 /**
	  * True until the first "more" tap; showPostList only clears postListView while this is true,
	  * and nothing here sets it back to true.
	  */
	 boolean isClearPostListView = true;
	 /**
	  * The four handlers are created in handler() on the UI thread, so worker threads can post to
	  * them and the view changes happen on the main thread.
	  */
	 android.os.Handler showDataHandler;
	 android.os.Handler showTitleImageHandler;
	 android.os.Handler showUserHeadImageHandler;
	 android.os.Handler refershGoodTotalHandler;
	 
	 
	 /**
	  * Both come from the launching intent's extras and stay null when no extras are given.
	  */
	 String userID;
	 String userName;
	 /**********系统变量定义结束***************************/
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: init reads userID and binds views, handler() must exist before load()
		// and loadUserHeadImage post to it, and event() needs backButton bound.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_homepage);
		init();
		handler();
		event();
		load();
		loadUserHeadImage(userID,userHeadImageView);
		saveUserAction(_ACTION,_MODEL,"");
	 }
	 
	 /**
	  * Reads user_id and user_name from the intent extras, then looks up the views; the name goes
	  * into the header text view at once.
	  */
	 @Override
	 public void init() {
		 /**************主要控件布局渲染初始化**************/
		 bundle = this.getIntent().getExtras();
		 if(bundle!=null){
			 userID = bundle.getString("user_id");
			 userName = bundle.getString("user_name");
		 }
		 publicNavgateHeader = (LinearLayout) this.findViewById(R.id.public_navgate_header);
		 backButton = (LinearLayout)this.findViewById(R.id.backButton);
		 postScrollView = (ScrollView)this.findViewById(R.id.postScrollView);
		 postListView = (LinearLayout)this.findViewById(R.id.postListView);
		 dataLoadingView = (LinearLayout)this.findViewById(R.id.dataLoadingStateView);
		 noDataView = (LinearLayout)this.findViewById(R.id.noDataStateView);
		 userNameTextView = (TextView)this.findViewById(R.id.userNameTextView);
		 userNameTextView.setText(userName);
		 userHeadImageView = (ImageView) this.findViewById(R.id.userHeaderImageView);
	 }

	 /**
	  * The back button only finishes the activity; no other view gets a listener here.
	  */
	 @Override
	 public void event() {
		 backButton.setOnClickListener(new OnClickListener() {
           public void onClick(View v) {
                   finish();
           }
         });
	 }

	 /**
	  * Creates the handlers that apply worker-thread results to views; they must be assigned
	  * before any thread that posts to them starts.
	  */
	 @Override
	 public void handler() {
		 showDataHandler = new android.os.Handler() {
             @Override
             public void handleMessage(Message msg) {
                   // The worker thread puts the ArrayList returned by getPostList in msg.obj, so
                   // this cast depends on load() being the only sender.
                   @SuppressWarnings("unchecked")
                   ArrayList<PostInfo> list = (ArrayList<PostInfo>) msg.obj;
                   // The previous "more" footer is removed first because showPostList always
                   // appends a new footer after the posts it adds.
                   if(bestMoreView!=null){//移除更多按钮
                 	  postListView.removeView(bestMoreView);
                   }
                   // A non-empty page moves curPage on, for example from 1 to 2 after the first
                   // ten posts, so the next load() fetches the page after it.
                   if(list!=null&&list.size()>0){
                       curPage++;
                       postInfos = list;
                       showPostList();
                       Animation animation = AnimationUtils.loadAnimation(UserHomePageActivity.this, R.anim.fade);  
                       postScrollView.setAnimation(animation);  
                       postScrollView.setVisibility(View.VISIBLE);
                       noDataView.setVisibility(View.GONE);
                   }else{
                       GlobalHelper.outScreenMessage(UserHomePageActivity.this,"未找到更多的数据",0);
                       // The empty-state view replaces the list only when nothing is on screen
                       // yet; if earlier pages are showing, only the toast appears.
                       if(!postScrollView.isShown()){
                    	   postScrollView.setVisibility(View.GONE);
                           noDataView.setVisibility(View.VISIBLE);
                           LinearLayout reloadView = (LinearLayout)noDataView.findViewById(R.id.reloadView);
                           reloadView.setOnClickListener(new OnClickListener(){
                               public void onClick(View v) {
                            	   // Retries with the same curPage, since it was not advanced for
                            	   // the empty reply.
                            	   noDataView.setVisibility(View.GONE);
                            	   load();
                               }
                           });
                       }
                   }
                   // Each reply, empty or not, ends by hiding the loading indicator that load()
                   // showed.
                   if(dataLoadingView.isShown()){
                     dataLoadingView.setVisibility(View.GONE);
                   } 
             }
         };
         
         /**显示标题图片事件**/
         showTitleImageHandler = new Handler(){
          	@Override
          	public void handleMessage(Message msg) {
          		// The sender wraps the target ImageView, the drawable and the loading label in a
          		// RemoteImageLoad; the label is hidden and the image shown once the drawable is
          		// set.
          		RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
          		remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
          		remoteImageLoad.getLoadingTextView().setVisibility(View.GONE);
          		remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
          	}
         };
         
         showUserHeadImageHandler = new Handler(){
           	@Override
           	public void handleMessage(Message msg) {
           		// Head images have no loading label, so only the drawable is applied.
           		RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
           		remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
           	}
          };
          
          // Receives the like-count TextView from doPostGood after the server accepts a like.
          refershGoodTotalHandler = new Handler(){
  	          @Override
  	          public void handleMessage(Message msg) {
  		       TextView goodTotalTextView =(TextView)msg.obj;
  		         if(!goodTotalTextView.isShown()){
  		       	   goodTotalTextView.setVisibility(View.VISIBLE);
  		         }
  		         // Adds one to the number on screen without asking the server again: "7" becomes
  		         // "8", and an empty label (posts with zero likes never get their count set)
  		         // becomes "1".
  		         if(!goodTotalTextView.getText().equals("")){
  			      int temp = Integer.parseInt(goodTotalTextView.getText().toString());
  			      goodTotalTextView.setText(String.valueOf(temp+1));
  		         }else{
  			      goodTotalTextView.setText("1");
  		         }
  	            }
          };
	 }
     
     /**
      * Shows the loading view on the UI thread, then fetches page curPage of pageLimit (10) posts
      * for this user and the current city on a new thread; the list, possibly null, goes to
      * showDataHandler.
      */
     public void load() {
    	dataLoadingView.setVisibility(View.VISIBLE);
     	new Thread(new Runnable() {
 			public void run() {
 				ArrayList<PostInfo> list = CommunityHelper.getPostList(postType,curPage,pageLimit,currentCityID(),userID,null);
 				Message message = new Message();
 				message.obj=list;
 				showDataHandler.sendMessage(message);
 		   }
     	}).start();
     }
     
     /**
      * Renders postInfos and either replaces the list contents or appends to them, then adds a
      * "more" footer that loads the next page in append mode.
      */
     private void showPostList(){
    	 int listSize = postInfos.size();
    	 if(isClearPostListView){
    		 postListView.removeAllViews();//先清空原有所有布局后再加入帖子列表
    	 }
    	 PostInfo postInfo = new PostInfo();
    	 for(int i=0; i<listSize; i++){
    		 postInfo = postInfos.get(i);
    		 View postView = null;
    		 // Categories are checked by exact string; a post of any other category leaves
    		 // postView null and is skipped.
    		 if(postInfo.getCategory().equals("travel_note")){
    			 postView = rendTravelPostView(postInfo);
    		 }
    		 if(postInfo.getCategory().equals("traffic")){
    			 postView = rendTrafficPostView(postInfo);
    		 }
    		 if(postInfo.getCategory().equals("activity")){
    			 postView = rendActivePostView(postInfo);
    		 }
    		 if(postView!=null){
    	     	postListView.addView(postView);
	    	 }
    	 }//end for
    	 // The footer is kept in bestMoreView so showDataHandler can remove it before the next
    	 // page is appended below.
    	 bestMoreView = this.getLayoutInflater().inflate(R.layout.subview_load_more, null);
    	 LinearLayout bestMoreButton = (LinearLayout) bestMoreView.findViewById(R.id.showMoreButton);
       	 final TextView loadMoreMsgTextView = (TextView) bestMoreView.findViewById(R.id.moreMsgTextView);
    	 bestMoreButton.setOnClickListener(new OnClickListener(){//更多帖子加载事件
    	      public void onClick(View v) {
    	    	loadMoreMsgTextView.setText("正在获取更多...");
    		    // Switching to append mode here means the next page is added under the posts
    		    // already shown instead of replacing them.
    		    isClearPostListView = false;//不清空，在原有下载加入新的帖子
    		    load();
    	     }
    	 });
    	 postListView.addView(bestMoreView);
     }
     
     /**
      * 呈现一篇游记
      * */
     private View rendTravelPostView(final PostInfo postInfo){
    	 // Builds one travel-note card: detail, like and comment actions, a relative publish time,
    	 // an optional title image, up to the returned comments, and a blocking overlay for posts
    	 // whose display flag is false.
    	 LayoutInflater inflater = this.getLayoutInflater();
    	 View travelView = inflater.inflate(R.layout.commnuity_travel_item, null);
         LinearLayout postTravelView = (LinearLayout)travelView.findViewById(R.id.postTravelView);
         LinearLayout viewDetailButton = (LinearLayout) travelView.findViewById(R.id.viewDetailButton);
         ImageView managerButton = (ImageView)travelView.findViewById(R.id.managerButton);
         // The member's first phone number is wrapped in commas and searched for in the
         // comma-delimited list, so only a whole entry matches; a number that is just part of an
         // entry fails the check.
         if(BusinessInfo.memberInfo!=null&&",10000000001,10000000002,10000000003,10000000004,".indexOf("," + BusinessInfo.memberInfo.getPhoneOne() + ",") >=0){//经理可见删除标志
        	 managerButton.setVisibility(View.VISIBLE);
        	 managerButton.setOnClickListener(new OnClickListener(){
        		  public void onClick(View v) {
             	     showManagerDialog(postInfo.getId(),postInfo.isDisplay(),postInfo.getCategory());
        		  }
        	 });
         }   
         viewDetailButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 Intent intent = new Intent();
				 Bundle bundle = new Bundle();
				 bundle.putString("post_id", postInfo.getId());
				 bundle.putString("post_type",postInfo.getCategory());
				 bundle.putString("post_title",postInfo.getTitle());
				 bundle.putInt("post_good",postInfo.getGoodTotal());
				 bundle.putInt("post_comment",postInfo.getCommentTotal());
				 bundle.putString("post_uid",postInfo.getUid());
				 // The detail screen gets the second image id only when at least two ids exist,
				 // otherwise null; the card's own title image uses the first id.
				 bundle.putString("post_title_img_id",postInfo.getImages()!=null && postInfo.getImages().length>1 ? postInfo.getImages()[1] : null);
				 bundle.putString("post_uname",postInfo.getUserName());
				 intent.putExtras(bundle);
				 intent.setClass(UserHomePageActivity.this,TravelDetailActivity.class);
				 startActivity(intent);
             }
		});
        TextView postPublishDateTextView = (TextView)travelView.findViewById(R.id.postPublishDateTextView);//发布日期
        // format produces the current time in the same yyyy-MM-dd HH:mm:ss pattern that is passed
        // to dateDiff along with the post's creation date.
        String timeDiff = DateUtil.dateDiff(postInfo.getCreateDate(), format.format(new Date()),"yyyy-MM-dd HH:mm:ss");
        postPublishDateTextView.setText(timeDiff);
        LinearLayout userInfoView = (LinearLayout)travelView.findViewById(R.id.userInfoView);
        // The author block is hidden because every post on this page belongs to the user in the
        // header.
        userInfoView.setVisibility(View.GONE);
        RelativeLayout photoRelativLayout = (RelativeLayout)travelView.findViewById(R.id.photoRelativLayout);
        TextView picLoadingTextView = (TextView)travelView.findViewById(R.id.picLoadingTextView);
        ImageView titleImageView = (ImageView)travelView.findViewById(R.id.titleImageView);
        // A hidden post never loads its title image; the whole photo area is collapsed.
        if(postInfo.isDisplay()){//是否显示标题图片
      	    if(postInfo.getImages()!=null&&postInfo.getImages().length>0){
      	   	    loadImage(postInfo.getImages()[0],titleImageView,picLoadingTextView,1);
      	    }
        }else{
      	    photoRelativLayout.setVisibility(View.GONE);
        }
        TextView titleTextView = (TextView)travelView.findViewById(R.id.titleTextView);//帖子内容
        titleTextView.setText(postInfo.getTitle());
        TextView postImageTotalTextView = (TextView)travelView.findViewById(R.id.postImageTotalTextView);//全部图片数
        if(postInfo.getImageTotal()>0){
      	    postImageTotalTextView.setText(String.valueOf(postInfo.getImageTotal()));
        }//end if
        TextView postGoodTotalTextView = (TextView)travelView.findViewById(R.id.postGoodTotalTextView);//赞总数
        if(postInfo.getGoodTotal()>0){
      	  postGoodTotalTextView.setText(String.valueOf(postInfo.getGoodTotal()));
        }//end if
        // The like request runs on its own thread because doPostGood makes a network call; the
        // count shown changes only through refershGoodTotalHandler.
        LinearLayout goodButton = (LinearLayout) travelView.findViewById(R.id.goodButton);//赞按钮
        goodButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                new Thread(new Runnable(){
                    public void run() {
                        doPostGood(postInfo.getId(),postGoodTotalTextView);
                    }}).start();
            }
        });
        TextView postCommentTotalTextView = (TextView)travelView.findViewById(R.id.postCommentTotalTextView);//回复总数
        if(postInfo.getCommentTotal()>0){
      	  postCommentTotalTextView.setText(postInfo.getCommentTotal()+"");
        }//end if
        LinearLayout commentButton = (LinearLayout)travelView.findViewById(R.id.commentButton);
        commentButton.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("post_id", postInfo.getId());
				bundle.putString("post_type",postInfo.getCategory());
				Intent intent = new Intent();
				intent.setClass(UserHomePageActivity.this,PostCommentActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			 }
		});
        // For hidden posts the overlay is sized to the detail button's height so it covers the
        // card. The setClickable(false) calls come after the listeners were set, because
        // setOnClickListener marks a view clickable again.
        LinearLayout hideLayerView = (LinearLayout)travelView.findViewById(R.id.hideLayerView);
        if(!postInfo.isDisplay()){
      	   hideLayerView.setVisibility(View.VISIBLE);
      	   hideLayerView.getLayoutParams().height = getViewHeight(viewDetailButton);
      	   viewDetailButton.setClickable(false);
      	   commentButton.setClickable(false);
      	   goodButton.setClickable(false);
        }//end if
        /**显示评论内容**/
        if(postInfo.getPostComments()!=null&&postInfo.getPostComments().size()>0&&postInfo.isDisplay()){
            // Comments are listed only when the post is displayed and carries at least one
            // comment; a "see more" link is added when the total is above 2.
            LinearLayout postCommentView = (LinearLayout)travelView.findViewById(R.id.postCommentView);
            postCommentView.setVisibility(View.VISIBLE);//显示回复区域
            if(postInfo.getCommentTotal() > 0&&postInfo.getCommentTotal() >2){//回复超过2条显示查看更多回复
            	TextView bestMoreCommentTextView = (TextView)travelView.findViewById(R.id.bestMoreCommentTextView);
            	bestMoreCommentTextView.setVisibility(View.VISIBLE);
            	bestMoreCommentTextView.setOnClickListener(new OnClickListener(){
      			   public void onClick(View v) {
      			  	 Bundle bundle = new Bundle();
      			  	 bundle.putString("post_id", postInfo.getId());
      			  	 bundle.putString("post_type",postInfo.getCategory());
      			  	 Intent intent = new Intent();
      			  	 intent.setClass(UserHomePageActivity.this,PostCommentActivity.class);
      			  	 intent.putExtras(bundle);
      			  	 startActivity(intent);
      			   }
            	});
            }//end if
            LinearLayout postCommentListView = (LinearLayout)travelView.findViewById(R.id.postCommentListView);
            // A separate formatter with the same pattern builds the current-time string for each
            // comment's relative date.
            SimpleDateFormat commentDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            PostComment postCom = new PostComment();
            for(int i = 0; i<postInfo.getPostComments().size(); i++){
      	       postCom = postInfo.getPostComments().get(i);
      	       View commentView = inflater.inflate(R.layout.comment_lit_item, null);
      	       ImageView userHeadImageView = (ImageView)commentView.findViewById(R.id.userHeadImageView);
      	       loadUserHeadImage(postCom.getUid(),userHeadImageView);
      	       TextView commentUserNameTextView = (TextView)commentView.findViewById(R.id.userNameTextView);
      	       commentUserNameTextView.setText(postCom.getUname());
      	       TextView publishDateTextView = (TextView)commentView.findViewById(R.id.publishDateTextView);
      	       timeDiff = DateUtil.dateDiff(postCom.getCommentDate(), commentDateFormat.format(new Date()),"yyyy-MM-dd HH:mm:ss");
      	       publishDateTextView.setText(timeDiff);
      	       TextView commentDescTextView = (TextView)commentView.findViewById(R.id.commentDescTextView);
      	       // Content shorter than two characters, or null, hides the text view; otherwise the
      	       // content is parsed as HTML.
      	       if(postCom.getContent()!=null&&postCom.getContent().length()>=2){
      	    	   commentDescTextView.setText(Html.fromHtml(postCom.getContent()));
      	   	   }else{
      	    	   commentDescTextView.setVisibility(View.GONE);
      	   	   }//end if
      	       LinearLayout replyCommentButton = (LinearLayout)commentView.findViewById(R.id.replyCommentButton);
      	       // Replies cannot be made from this screen, so each comment's reply button is
      	       // hidden.
      	       replyCommentButton.setVisibility(View.GONE);
      	       postCommentListView.addView(commentView);
            }
        }else{
      	   // Without comments, a 20-pixel spacer is added at the bottom of the card in place of
      	   // the comment area.
      	   LinearLayout spaceLinearLayout = new LinearLayout(this);
      	   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,20);
       	   spaceLinearLayout.setLayoutParams(params);
      	   postTravelView.addView(spaceLinearLayout);
        }//end if
        return travelView;
     }
     
     
     
     
     
     /**
      * 呈现一篇路况
      * */
     private View rendTrafficPostView(final PostInfo postInfo){
    	 // Builds one traffic card, with the same manager and hidden-post handling as the travel
    	 // card, plus a scaled title photo, a location label and a map button driven by the post's
    	 // position string.
    	 LayoutInflater inflater = this.getLayoutInflater(); 
         final View trafficView = inflater.inflate(R.layout.commnuity_traffic_item, null);
         final LinearLayout viewDetailButton = (LinearLayout)trafficView.findViewById(R.id.viewDetailButton);
         ImageView managerButton = (ImageView) trafficView.findViewById(R.id.managerButton);
         if(BusinessInfo.memberInfo!=null&&",10000000001,10000000002,10000000003,10000000004,".indexOf("," + BusinessInfo.memberInfo.getPhoneOne() + ",") >=0){//经理可见删除标志
        	 managerButton.setVisibility(View.VISIBLE);
        	 managerButton.setOnClickListener(new OnClickListener(){
        		  public void onClick(View v) {
             	     showManagerDialog(postInfo.getId(),postInfo.isDisplay(),postInfo.getCategory());
        		  }
        	 });
         }   
         
         // Only displayed posts get a detail listener that opens the photo viewer; hidden ones are
         // made non-clickable and covered by the overlay.
         if(postInfo.isDisplay()){
        	 viewDetailButton.setOnClickListener(new OnClickListener() {
   			   public void onClick(View v) {
   				 Intent intent = new Intent();
   				 Bundle bundle = new Bundle();
   				 bundle.putString("post_id", postInfo.getId());
   				 bundle.putString("post_type",postInfo.getCategory());
   				 bundle.putString("photo_desc",postInfo.getTitle());
   				 bundle.putString("photo_id",postInfo.getImages()!=null && postInfo.getImages().length>1 ? postInfo.getImages()[1] : null);
   				 intent.putExtras(bundle);
   				 intent.setClass(UserHomePageActivity.this,PostViewPhotoActivity.class);
   				 startActivity(intent);
   			   }
             });
          }else{
        	  viewDetailButton.setClickable(false);
        	  LinearLayout hideLayerView = (LinearLayout) trafficView.findViewById(R.id.hideLayerView);
        	  hideLayerView.setVisibility(View.VISIBLE);
          }
          TextView postPublishDateTextView = (TextView)trafficView.findViewById(R.id.postPublishDateTextView);//发布日期
          String timeDiff = DateUtil.dateDiff(postInfo.getCreateDate(), format.format(new Date()),"yyyy-MM-dd HH:mm:ss");
          postPublishDateTextView.setText(timeDiff);
          LinearLayout userInfoView = (LinearLayout)trafficView.findViewById(R.id.userInfoView);
          userInfoView.setVisibility(View.GONE);
          RelativeLayout photoRelativLayout = (RelativeLayout)trafficView.findViewById(R.id.photoRelativLayout);
          ImageView titleImageView = (ImageView)trafficView.findViewById(R.id.titleImageView);
          TextView picLoadingTextView = (TextView)trafficView.findViewById(R.id.picLoadingTextView);
          if(postInfo.isDisplay()){
        	  // The image view is sized before loading so the card keeps its height while the
        	  // photo downloads.
        	  int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
              int contentWidth = (screenWidth - 55);//根据屏幕尺寸适当设置标题图片尺寸
              int imageViewHeight = 0;
              // When the small image is at least as wide as the content area, its aspect ratio is
              // used, otherwise the big image's. Example: screen 720 gives width 665; a small
              // image of 800x600 gives round(665/800*600) = round(498.75) = 499.
              if(postInfo.getSmallImgWidth() >= contentWidth){
        	     imageViewHeight = Math.round(((float) contentWidth / postInfo.getSmallImgWidth()) * postInfo.getSmallImgHeight());
              }else{
        	     imageViewHeight = Math.round(((float) contentWidth / postInfo.getBigImgWidth()) * postInfo.getBigImgHeight());
              }
              titleImageView.getLayoutParams().width = contentWidth;
              titleImageView.getLayoutParams().height = imageViewHeight;
              titleImageView.invalidate();
        	  if(postInfo.getImages()!=null&&postInfo.getImages().length>0){
    	   	    loadImage(postInfo.getImages()[0],titleImageView,picLoadingTextView,1);
        	  }
          }else{
        	  photoRelativLayout.setVisibility(View.GONE);
          }
          TextView titleTextView = (TextView)trafficView.findViewById(R.id.titleTextView);//帖子内容
          // An empty title hides the title view instead of leaving a blank line.
          if(postInfo.getTitle().length()>0){
         	 titleTextView.setText(postInfo.getTitle());
          }else{
        	  titleTextView.setVisibility(View.GONE);
          }//end if
          TextView postCommentTotalTextView = (TextView)trafficView.findViewById(R.id.postCommentTotalTextView);//回复总数
          if(postInfo.getCommentTotal()>0){
         	  postCommentTotalTextView.setVisibility(View.VISIBLE);
              postCommentTotalTextView.setText(postInfo.getCommentTotal()+"");
          }//end if
          LinearLayout commentButton = (LinearLayout)trafficView.findViewById(R.id.commentButton);
          if(postInfo.isDisplay()){
              commentButton.setOnClickListener(new OnClickListener() {
           	     public void onClick(View v) {
                		Bundle bundle = new Bundle();
                		bundle.putString("post_id", postInfo.getId());
                		bundle.putString("post_type",postInfo.getCategory());
                		Intent intent = new Intent();
                		intent.setClass(UserHomePageActivity.this,PostCommentActivity.class);
                		intent.putExtras(bundle);
                		startActivity(intent);
                  }
               });
          }else{
        	  commentButton.setClickable(false);
          }
          TextView localTextView = (TextView)trafficView.findViewById(R.id.localTextView);
          // An empty or null location shows the "未定位" label; otherwise every "中国" in the text is
          // removed before it is shown.
          if(TextUtils.isEmpty(postInfo.getLocation())){
        	  localTextView.setText("未定位");
          }else{
        	  localTextView.setText(postInfo.getLocation().replace("中国", ""));
          }
          LinearLayout viewTrafficButton= (LinearLayout) trafficView.findViewById(R.id.viewTrafficButton);
          // The map button works only when the post has a position string.
          if(TextUtils.isEmpty(postInfo.getPostion())){
        	  viewTrafficButton.setClickable(false);
          }else{
        	  viewTrafficButton.setClickable(true);
        	  viewTrafficButton.setOnClickListener(new OnClickListener() {
				  public void onClick(View v) {
					  // The position is read as two comma-separated numbers: the first is passed
					  // as "wei" and the second as "jin". Fewer than two parts, or parts that do
					  // not parse as numbers, throw inside this click.
					  String[] temp = postInfo.getPostion().split(",");
			          Intent intent = new Intent();
			          intent.setClass(UserHomePageActivity.this,CityTrafficMapActivity.class);
			          Bundle bundle = new Bundle();
			          bundle.putString("point_title",postInfo.getLocation());
			          bundle.putDouble("jin",Double.parseDouble(temp[1]));
			          bundle.putDouble("jin",Double.parseDouble(temp[1]));
			          bundle.putSerializable("wei",Double.parseDouble(temp[0]));
	   				  intent.putExtras(bundle);
	   				  startActivity(intent);
				  }
			  });
          }//end if
          LinearLayout hideLayerView = (LinearLayout) trafficView.findViewById(R.id.hideLayerView);
          if(!postInfo.isDisplay()){
        	    // The overlay takes the height of the detail button above it so that it covers the
        	    // card, and every action on the card is disabled.
        	    hideLayerView.getLayoutParams().height = getViewHeight(viewDetailButton);//根据前面的高度设置该层高度则能被覆盖
        	    hideLayerView.setVisibility(View.VISIBLE);
        	    viewTrafficButton.setClickable(false);
        	    viewDetailButton.setClickable(false);
        	    commentButton.setClickable(false);
          }//end if
          return trafficView;
     }
     
     
     
     /**
      * 呈现一篇活动
      * */
     private View rendActivePostView(final PostInfo postInfo){
    	 // Builds one activity card that opens the activity detail by its aid; unlike the other
    	 // cards it has no display check and no manager button, and it loads the first image
    	 // whenever one exists.
    	 View activePostView = this.getLayoutInflater().inflate(R.layout.commnuity_active_item, null);
         LinearLayout viewDetailButton = (LinearLayout) activePostView.findViewById(R.id.viewDetailButton);
         viewDetailButton.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 Intent intent = new Intent();
				 Bundle bundle = new Bundle();
				 bundle.putString("aid", postInfo.getAid());
				 intent.putExtras(bundle);
				 intent.setClass(UserHomePageActivity.this,ActiveDetailActivity.class);
				 startActivity(intent);
			 }
		  });
          TextView postPublishDateTextView = (TextView)activePostView.findViewById(R.id.postPublishDateTextView);//发布日期
          String timeDiff = DateUtil.dateDiff(postInfo.getCreateDate(), format.format(new Date()),"yyyy-MM-dd HH:mm:ss");
          postPublishDateTextView.setText(timeDiff);
          LinearLayout userInfoView = (LinearLayout)activePostView.findViewById(R.id.userInfoView);
          userInfoView.setVisibility(View.GONE);
          ImageView titleImageView = (ImageView)activePostView.findViewById(R.id.titleImageView);
          TextView picLoadingTextView = (TextView)activePostView.findViewById(R.id.picLoadingTextView);
     	  if(postInfo.getImages()!=null&&postInfo.getImages().length>0){
          	    loadImage(postInfo.getImages()[0],titleImageView,picLoadingTextView,1);
     	  }//end if
          TextView titleTextView = (TextView)activePostView.findViewById(R.id.titleTextView);//帖子内容
          if(postInfo.getTitle().length()>0){
         	 titleTextView.setText(postInfo.getTitle());
          }else{
        	  titleTextView.setVisibility(View.GONE);
          }//end if
          return activePostView;
     }
     
     /**
      * Looks up an image by id in three places: the shared in-memory map, then a file named id +
      * ".jpg" under the title-image folder, then the server. Every path delivers the image through
      * showTitleImageHandler, so the view changes on the UI thread. scrale is the sample factor
      * for decoding; every caller here passes 1.
      */
     private void loadImage(String imgID,ImageView imageView,TextView loadMsgTextView,int scrale){   
		  String localImgFileName = imgID + ".jpg";
		  String localImgFilePath = SystemConfig.POST_TITLE_IMG_STORE_PATH + localImgFileName;
		  // A cached image still goes through the handler, so it is applied when the UI thread
		  // next handles messages and not during this call.
		  if(BusinessInfo.imageMap.containsKey(imgID)){//是否存在于缓存可用数据
			  RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
			  remoteImageLoad.setImageView(imageView);
			  remoteImageLoad.setDrawable(BusinessInfo.imageMap.get(imgID));
			  remoteImageLoad.setLoadingTextView(loadMsgTextView);
			  Message message = new Message();
			  message.obj = remoteImageLoad;
			  showTitleImageHandler.sendMessage(message);
		  }else{
             File imageFile = new File(localImgFilePath);
		     if(imageFile.exists()){//是否存在本地合法数据源
			    new Thread(new LoadLocalImage(localImgFilePath,imgID,imageView,loadMsgTextView,scrale)).start();	
		      }else{//从远程下载
			    new Thread(new LoadRemoteImage(imgID,imageView,loadMsgTextView,scrale)).start();
		      }
		  }
     }
     /**
      * Decodes a title image from its local file on a worker thread and posts it to
      * showTitleImageHandler; the fields hold what the constructor was given, for use in run().
      */
     class LoadLocalImage implements Runnable {
  		String imageFilePath;
  		String imageID;
  		int scrale;
  		ImageView imageView;
  		TextView loadMsgTextView;
  		public LoadLocalImage(String imageFilePath,String imageID,ImageView imageView,TextView loadMsgTextView, int scrale) {
  			this.imageID = imageID;
  			this.imageFilePath = imageFilePath;
  		    this.imageView = imageView;
  		    this.loadMsgTextView = loadMsgTextView;
  			this.scrale = scrale;
  		}
  		public void run() {
  			GlobalHelper.outLog("获取本地图片,PATH:"+ imageFilePath, 0,GlobalHelper.class.getName());
  			try {
  				// If the file cannot be opened, the exception is only printed and no message is
  				// posted, so the loading label stays visible.
  				Bitmap bitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)),scrale, getContentResolver());
  				Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
  				RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
  				remoteImageLoad.setImageView(imageView);
  				remoteImageLoad.setDrawable(drawable);
  				remoteImageLoad.setLoadingTextView(loadMsgTextView);
  				Message message = new Message();
  				message.obj = remoteImageLoad;
  				showTitleImageHandler.sendMessage(message);
  				// The drawable is stored in the shared map only when decoding produced a bitmap,
  				// so a failed decode is tried again next time.
  				if(bitmap!=null){//存入缓存区
  				   BusinessInfo.imageMap.put(imageID, drawable);//存入缓存
  				}
  			} catch (FileNotFoundException e) {
  				e.printStackTrace();
  			}
   	    }//end run 
     }//end class

     /**
      * Downloads a title image by id on a worker thread, writes it to the local folder so that
      * loadImage finds it as a file next time, then posts it and caches it in memory.
      */
     class LoadRemoteImage implements Runnable {
	     String imageID;
 		 int scrale;
 		 ImageView imageView;
 		 TextView loadMsgTextView;
   	     public LoadRemoteImage(String imageID,ImageView imageView,TextView loadMsgTextView, int scrale) {
   		    this.imageID = imageID;
   		    this.imageView = imageView;
   		    this.loadMsgTextView = loadMsgTextView;
   			this.scrale = scrale;
   		 }
 		 public void run() {
     		String imageFileName = imageID + ".jpg";
    		String imageUrl = "http://api.autoclub.example/image/show?id=" + imageID;
    		GlobalHelper.outLog("从远程获取标题图片,URL:" + imageUrl, 0,GlobalHelper.class.getName());
    		try {
    			Bitmap bitmap = ImageUtils.getRemoteImageToBitmap(imageUrl,scrale);
    			GlobalHelper.saveBitmpFile(bitmap,SystemConfig.POST_TITLE_IMG_STORE_PATH,imageFileName);//保存到本地
    			Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
    			Message message = new Message();
    			RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
    			remoteImageLoad.setImageView(imageView);
    			remoteImageLoad.setDrawable(drawable);
    			remoteImageLoad.setLoadingTextView(loadMsgTextView);
    			message.obj = remoteImageLoad;
    			showTitleImageHandler.sendMessage(message);
    			if(bitmap!=null){//存入缓存区
    				BusinessInfo.imageMap.put(imageID, drawable);//存入缓存
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			Message message = new Message();
    			RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
    			remoteImageLoad.setImageView(imageView);
    			remoteImageLoad.setDrawable(getResources().getDrawable(R.drawable.newspic));
    			remoteImageLoad.setLoadingTextView(loadMsgTextView);
    			message.obj = remoteImageLoad;
    			showTitleImageHandler.sendMessage(message);
    		}
       	  }
     } 
     
     /**
      * Loads a user's head image: from the in-memory map when present, otherwise from the server
      * on a new thread. The image is saved under the head-picture folder, but that folder is not
      * read here.
      */
     private void loadUserHeadImage(String userID,ImageView imageView){
    		String localImgFileName = userID + ".jpg";
    	  	// The map is null-checked on read but not before put in the download thread.
    	  	if(BusinessInfo.userHeadImageMap!=null&&BusinessInfo.userHeadImageMap.containsKey(userID)){//是否存在于缓存可用数据
    		     Drawable drawable = BusinessInfo.userHeadImageMap.get(userID);
    		     Message message = new Message();
 		         RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
 		         remoteImageLoad.setImageView(imageView);
 		         remoteImageLoad.setDrawable(drawable);
 		         message.obj = remoteImageLoad;
    		     showUserHeadImageHandler.sendMessage(message);
    	  	}else{
    	 		final String imageUrl = "http://api.autoclub.example/user/face?uid=" + userID;
    			GlobalHelper.outLog("从远程获取用户图片,URL:"+ imageUrl, 0,GlobalHelper.class.getName());
    			Thread thread = new Thread(){
    				@Override
    				public void run() {
    					try{
    			           URL url =new URL(imageUrl);  
    			           InputStream inputStream = url.openStream();
    			           Drawable drawable;
    			           try {
    			               // The stream is closed in finally so it is released even if
    			               // createFromStream throws; the file name is passed only as the
    			               // drawable's source name.
    			               drawable = Drawable.createFromStream(inputStream, localImgFileName);
    			           } finally {
    			               inputStream.close();
    			           }
    			           // The drawable is cached before the file save, so a later view of this
    			           // user hits the map even if saving fails.
    			           BusinessInfo.userHeadImageMap.put(userID, drawable);
    			           Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
    			           GlobalHelper.saveBitmpFile(bitmap, SystemConfig.USER_HEAD_PIC_STORE_PATH, localImgFileName);//保存本地文件
    			           Message message = new Message();
    			 		   RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
    			 		   remoteImageLoad.setImageView(imageView);
    			 		   remoteImageLoad.setDrawable(drawable);
    			 		   message.obj = remoteImageLoad;
    			 		   showUserHeadImageHandler.sendMessage(message);
    					}catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			};
    			thread.start();
    	  }
     }
     
     /**帖子管理窗口**/
     private void showManagerDialog(final String postID,final boolean isDisplay,final String postCategory){
	       // Asks a manager to confirm hiding a visible post or unhiding a hidden one; the
	       // dialog's views are looked up after show().
	       final Dialog dialog = new PublicDialog(this,R.style.PubDialogStyle);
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
		   // Confirm sends the inverse of the current flag on a background thread and closes the
		   // dialog without waiting; the outcome reaches the user only as a toast through
		   // messageHandler.
		   ok_but.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 new Thread(new Runnable(){
					 public void run() {
						 setPostDisplay(postID,(!isDisplay),postCategory);
					 }}).start();
				 dialog.dismiss();
			 }
		   });
		   closeButton.setOnClickListener(new OnClickListener() {
			   public void onClick(View v) {
					 dialog.dismiss();
				 }
		   });
		   cancel_but.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 dialog.dismiss();
			 }
		   });
		   cancel_but.setVisibility(View.VISIBLE);
   }//end
	  
   /**
    * Posts the post id and the new display flag to the travel-note update endpoint for travel
    * notes and to the generic post update endpoint for every other category, then reports the
    * result through messageHandler.
    */
   private void setPostDisplay(final String postID,final boolean display,final String postCategory){
	   StringBuffer buildUrlData = new StringBuffer();//传送给服务器端的参数
	   buildUrlData.append("id=").append(postID);
	   buildUrlData.append("&&display=").append(String.valueOf(display));
	   String serverReturnMsg = "";
     	// A network exception is only printed; serverReturnMsg then keeps its initial value and
     	// the JSON parse below decides the message.
     	try{
     		if(postCategory.equals("travel_note")){
     		   serverReturnMsg = NetUtils.doPOST("http://api.autoclub.example/v2/travelnote/update",buildUrlData.toString(),"UTF-8");
     		}else{
     		   serverReturnMsg =NetUtils.doPOST("http://api.autoclub.example/v2/post/update",buildUrlData.toString(),"UTF-8");
     		}
     	}catch (Exception e1){
     		e1.printStackTrace();
     	}
	    boolean canSubmit = false;
	    String returnMsg = "设置失败,请检查手机是否连接了WIFI或移动网络!";
	    GlobalHelper.outLog("提交后反馈数据:"+ serverReturnMsg, 0,getLocalClassName());
	    // A null reply posts nothing, so the user gets no feedback in that case.
	    if(serverReturnMsg!=null){
		   try {
		       // Success needs a JSON object whose result field is true; false, a missing field or
		       // a body that is not JSON all post the failure text. The card on screen is not
		       // changed either way.
		       JSONObject jsonObject = new JSONObject(serverReturnMsg);
		       canSubmit = Boolean.valueOf(jsonObject.getBoolean("result"));
		       if(canSubmit){
			      Message message = new Message();
			      message.obj = "设置成功!";
			      messageHandler.sendMessage(message);
		       }else{
			      Message message = new Message();
			      message.obj = returnMsg;
			      messageHandler.sendMessage(message);
		       }
	        } catch (JSONException e) {
		       Message message = new Message();
		       message.obj = returnMsg;
		       messageHandler.sendMessage(message);
	        }
	    }//end if
   }//end
   
   /***
 	 * 赞操作
 	 * **/
 	private void doPostGood(final String postID,final TextView goodTotalTextView){
 		// Sends a like for a post, always with type travel_note, which matches the only caller,
 		// the travel card's like button. Runs off the UI thread because it blocks on the network.
 		StringBuffer buildUrlData = new StringBuffer();//传送给服务器端的参数
 		buildUrlData.append("type=").append("travel_note");
 		buildUrlData.append("&&id=").append(postID);
 		String serverReturnMsg = "";
 		try{
 			serverReturnMsg = NetUtils.doPOST("http://api.autoclub.example/v2/post/good",buildUrlData.toString(),"UTF-8");
 		}catch (Exception e1) {
 			e1.printStackTrace();
 		}
 		boolean canSubmit = false;
 		String returnMsg = "操作失败!";
 		GlobalHelper.outLog("提交后反馈数据:"+ serverReturnMsg, 0,getLocalClassName());
 		if(serverReturnMsg!=null){
 			try {
 				JSONObject jsonObject = new JSONObject(serverReturnMsg);
 				canSubmit = Boolean.valueOf(jsonObject.getBoolean("result"));
 				// On success the count TextView itself is posted, and refershGoodTotalHandler adds
 				// one to it; on rejection or a reply that is not JSON, a failure toast is posted
 				// instead.
 				if(canSubmit){
 					Message message = new Message();
 					message.obj = goodTotalTextView;
 					refershGoodTotalHandler.sendMessage(message);
 				}else{
 					Message message = new Message();
 					message.obj = returnMsg;
 					messageHandler.sendMessage(message);
 				}
 			} catch (JSONException e) {
 				Message message = new Message();
 				message.obj = returnMsg;
 				messageHandler.sendMessage(message);
 			}
 		}//end if
 	}//end
	 
	/**
	 * Shared formatter for the current time in the renderers; it is created with the instance, so
	 * it exists before onCreate renders anything, despite being declared last.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
}
