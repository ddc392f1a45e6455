/*
 * Lists the comments for one activity, given by the "aid" extra. load shows a loading view, then
 * fetches and parses the comment JSON on a worker thread into commentList and signals
 * showDataHandler. On the main thread, showDataHandler either builds one inflated row per comment
 * into commentListView or shows the no-data view. Each row's avatar is loaded by its own worker
 * thread, from a local file cache or else by download followed by caching, and is then set through
 * showUserHeradImageHandler. Tapping the reload view repeats load, and each creation records a
 * view action through saveUserAction.
 */
package com.nordalix.client.activity.active;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveComment;
import com.nordalix.client.model.UserHeaderImage;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动的评论列表信息
 *
 */
public class ActiveDetailForCommentListActivity extends BaseActivity implements BaseInterface {
	TextView errMsgTextView;
	LinearLayout commentListView;
	LinearLayout loadingDataView;
	LinearLayout noDataView;
	LinearLayout relaodView;
	Handler showDataHandler;
	Handler showUserHeradImageHandler;
	
	//用户提交标识码
	String _ACTION = "comment";
	// 评价对象
	String _MODEL = "active";
	
	// 活动的ID
    String activeId;
    
    /**
     * Replaced wholesale by each load. It is null when the request fails or returns nothing;
     * otherwise it holds the parsed list, which may be empty or partial. showDataHandler reads it
     * afterwards.
     */
    ArrayList<ActiveComment> commentList = new ArrayList<ActiveComment>() ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.active_detail_comments_list);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		activeId = bundle.getString("aid");
		
		// handler must run before load, because load's worker thread posts to showDataHandler.
		// init must come before event and load, which use the views it finds.
		init();
		handler();
		event();
		load();
		
		//保存用户的查看行为数据
		saveUserAction(_ACTION,_MODEL,activeId);
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		//TextView objects
		errMsgTextView = (TextView) this.findViewById(R.id.errMsgTextView);
		commentListView = (LinearLayout) this.findViewById(R.id.commentListView) ;
		
		//Layout objects
		loadingDataView = (LinearLayout) this.findViewById(R.id.dataLoadingStateView) ;
		noDataView = (LinearLayout) this.findViewById(R.id.noDataStateView) ;
		relaodView = (LinearLayout) this.findViewById(R.id.reloadView) ;
	}

	/**
	 * 事件
	 */
	@Override
	public void event() {
		// 重新加载已经评论的列表
		relaodView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				load();
			}
		});
	}

	/**
	 * 显示获得已经评论的列表
	 */
	public void load(){
		// The loading view stays visible until showDataHandler hides it, whatever the fetch
		// result.
		loadingDataView.setVisibility(View.VISIBLE);
		new Thread(){

			public void run() {
				//加载活动评论列表数据
				commentList = loadActiveCommentListData();
				showDataHandler.sendEmptyMessage(0);
			}
		}.start();
		
	}
	

	/**
	 * 消息句柄
	 */
	@Override
	public void handler() {
		
		showDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Both null, from a failed request, and an empty list take the no-data branch.
				if (commentList != null && commentList.size() > 0) {
					// Clears rows from an earlier load so that a reload does not append
					// duplicates.
					commentListView.removeAllViews();
					showActiveCommentList() ;
					commentListView.setVisibility(View.VISIBLE) ;
					noDataView.setVisibility(View.GONE) ;
				}else{
					commentListView.setVisibility(View.GONE) ;
					noDataView.setVisibility(View.VISIBLE) ;
				}
				loadingDataView.setVisibility(View.GONE) ;
			}
		};
		
		showUserHeradImageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Each message carries the target ImageView together with its Drawable. Replies
				// from many row threads can therefore arrive in any order and still land on the
				// right row.
				UserHeaderImage uhi = (UserHeaderImage) msg.obj ;
				uhi.getImageView().setImageDrawable(uhi.getDrawable());
			}
		};
		
	}
	
	/**
	 * 显示活动的评论列表
	 */
	private void showActiveCommentList() {
		new ActiveComment() ;
		int listSize = commentList.size() ;
		ActiveComment listItem = null ;
		LayoutInflater inflater = getLayoutInflater() ;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd") ;
		for (int position =0; position<listSize;position++) {
			listItem = commentList.get(position) ;
			
			View view = inflater.inflate(R.layout.active_comment_list_item, null) ;
			//显示评论者用户头像,如果没有提供用户头像信息,显示默认用户头像
			ImageView commentUserHeaderImageView = (ImageView) view.findViewById(R.id.commentUserHeaderImageView) ;
			// Starts a thread per row. The avatar appears later, and the rest of the row does not
			// wait for it.
			renderUserHeaderImage(listItem.getBy(), commentUserHeaderImageView) ;
			//显示评论者用户名,如果匿名
			TextView commentUserNameTextView = (TextView) view.findViewById(R.id.commentUserNameTextView) ;
			if(TextUtils.isEmpty(listItem.getName())){
				commentUserNameTextView.setText("匿名") ;
			}else{
				commentUserNameTextView.setText(listItem.getName()) ;
			}
			
			//评论内容,如果没有评论内容,隐藏"内容
			TextView commentContentTextView = (TextView) view.findViewById(R.id.commentContentTextView) ;
			
			// Texts of two characters or fewer are hidden: "ok" is hidden and "fine" is shown. The
			// single space the comment form posts for empty input is hidden too.
			if (listItem.getText()!=null && listItem.getText().length() > 2) {
				commentContentTextView.setText(listItem.getText()) ;
			}else{
				commentContentTextView.setVisibility(View.GONE) ;
			}
			
			//总体评分
			TextView sumCommentTextView = (TextView) view.findViewById(R.id.sumCommentTextView) ;
			//1:好评;2:中评;3:差评
			switch (listItem.getSumComment()) {
			case 1:
				sumCommentTextView.setText(getString(R.string.label_good_comment)); 
				break;
			case 2:
				sumCommentTextView.setText(getString(R.string.label_center_comment)); 
				break;
			case 3:
				sumCommentTextView.setText(getString(R.string.label_bad_comment)); 
				break;
			// Unknown ratings such as 0 or 4 are labeled as good, matching the parser's default of
			// 1 for a missing rating.
			default:
				sumCommentTextView.setText(getString(R.string.label_good_comment)); 
				break;
			}
			
			//评论时间,解析失败时不显示
			TextView commentDateTextView = (TextView) view.findViewById(R.id.commentDateTextView) ;
			// A date that failed to parse is null and leaves the date view as inflated.
			if (listItem.getAt() != null) {
				commentDateTextView.setText(dateFormat.format(listItem.getAt())) ;
			}
			
			commentListView.addView(view) ;
		}
	}



	/**
	 * 加载评论数据
	 */
	private ArrayList<ActiveComment> loadActiveCommentListData() {
		ArrayList<ActiveComment>  activeComments = new ArrayList<ActiveComment>();
		//请求URL
		String jsonStr = "";
		try {
			// Fetches the comments for activeId. A null body returns null, so the screen shows the
			// no-data view.
			jsonStr = NetUtils.doGET("http://api.carservice.example/v2/activity/comments?a="+activeId,
					SystemConfig.IS_DEBUG_MODE);
			if (jsonStr == null) {
				return null;
			}
		} catch (Exception e) {
			errMsgTextView.setVisibility(View.VISIBLE);
			return null;
		}

		GlobalHelper.outLog("活动评价列表JSON数据:"+jsonStr, 0,this.getLocalClassName());

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray cmt = null;
			JSONObject obj = null;
			// getJSONArray throws when "cmts" is absent, so the catch below returns the empty
			// list.
			cmt = jsonObj.getJSONArray("cmts");
            // Parses "at" as year-month-day hour:minute. A value that does not match gets a null
            // date instead of dropping the comment.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd hh:mm") ;
			ActiveComment comment = null;
			for (int i = 0; i < cmt.length(); i++) {
				obj = cmt.getJSONObject(i);
				comment = new ActiveComment();
				
				try {
					comment.setAt(formater.parse(obj.getString("at")));
				} catch (ParseException e1) {
					comment.setAt(null);
					e1.printStackTrace();
				}
				// getInt and getString throw on a missing key, which ends the loop. Comments
				// parsed before that one are still returned.
				comment.setAttitude(obj.getInt("attitude"));
				comment.setBy(obj.getString("uid"));
				comment.setName(obj.getString("name"));
				comment.setCar(obj.getString("car"));
				comment.setDisplay(obj.getInt("display"));
				comment.setQuality(obj.getInt("quality"));
				// A null or absent "comment" key sets the overall rating to 1.
				if (obj.isNull("comment")) {
					comment.setSumComment(1);
				}else{
					comment.setSumComment(obj.getInt("comment"));	
				}
				
				comment.setSpeed(obj.getInt("speed"));
				comment.setText(obj.getString("text"));
				activeComments.add(comment);
			}
			return activeComments;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activeComments;
	}

	
	private void renderUserHeaderImage(final String userid, final ImageView imageView) {
		final String localImgFileName  = userid + ".jpg";
		// File.getName keeps only the last path component, so an id containing a path separator
		// makes the names differ and the row keeps its default image. Past this check the cache
		// file always sits directly in the store path.
		if (!new File(localImgFileName).getName().equals(localImgFileName)) {
			return;
		}
		final String localImgPath = SystemConfig.USER_HEAD_PIC_STORE_PATH;
		final String localImgFile = localImgPath + localImgFileName ;
		final File newFile = new File(SystemConfig.USER_HEAD_PIC_STORE_PATH
				+  localImgFileName);

		// 远程获取用户头像图片信息
		final String remoteImgUrl = "http://api.carservice.example/user/face?uid="
				+ userid ;
		// A cached file is reused without any age check, so an avatar downloaded once is not
		// fetched again while the file exists.
		if (newFile.exists()) {
			GlobalHelper.outLog("用户头像图片存在,PATH:"+ localImgFile,0 ,ActiveDetailForCommentListActivity.class.getName());
			Thread thread = new Thread() {
				
				@Override
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgFile);
					Message message = new Message();
					UserHeaderImage uhi = new UserHeaderImage();
					uhi.setImageView(imageView);
					uhi.setDrawable(drawable);
					message.obj =uhi;
					showUserHeradImageHandler.sendMessage(message);
				}
			};
			thread.start();

		} else {
			GlobalHelper.outLog("从远程获取用户头像图片,URL:"+ remoteImgUrl,0,ActiveDetailForCommentListActivity.class.getSimpleName());
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// Download path: the stream is closed in finally even if decoding throws.
						// The decoded image is then written to the cache as localImgFileName for
						// later loads.
						InputStream inputStream = new URL(remoteImgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, localImgFileName);
						} finally {
							inputStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap, localImgPath,localImgFileName);
						
						Message message = new Message();
						UserHeaderImage uhi = new UserHeaderImage();
						uhi.setImageView(imageView);
						uhi.setDrawable(drawable);
						message.obj =uhi;
						showUserHeradImageHandler.sendMessage(message);
					} catch (Exception e) {
						// Any failure here, whether in the network, decoding or saving, only
						// prints the stack trace, and the row keeps the image from its layout.
						e.printStackTrace();
					}
				}
			};
			thread.start();

		}
	}
	
	
	/**
	 * 返回按钮事件
	 */
	@Override  
    public void onBackPressed() {  
		// Back simply finishes the activity.
		finish() ;  
    }

}
