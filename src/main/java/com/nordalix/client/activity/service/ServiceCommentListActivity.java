/*
 * Shows the comments for one service at one dealer and lets the user open ServiceCommentActivity
 * to add one. onCreate runs init for extras and views, handler to build three UI-thread Handlers,
 * event to wire the clicks, then load. load fetches the list on a worker thread and hands off to
 * showDataHandler, which either rebuilds the rows or shows the empty state. Each row's avatar
 * comes from renderUserHeaderImage, which reads a cached file or downloads and caches one, then
 * delivers it through showUserHeadImageHandler. The static reLoadDataHandler lets
 * ServiceCommentActivity trigger load after a successful post. onDestroy withdraws it only if it
 * still belongs to this instance.
 */
package com.nordalix.client.activity.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ServiceComment;
import com.nordalix.client.model.UserHeaderImage;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务评价列表
 */
public class ServiceCommentListActivity extends BaseActivity implements
		BaseInterface {

	String _ACTION = "comment";
	String _MODEL = "service";
	TextView navTitleTextView;
	LinearLayout myCommentButton;
	LinearLayout noDataView;
	LinearLayout dataLoadingView;
	LinearLayout commentListView;
	ScrollView commentView;
	LinearLayout reloadView;
	TextView errMsgTextView;
	LinearLayout backButton;
	ImageView myCommentButtonIcon;
	String serviceID;
	String dealerID;
	String orderID;
	ArrayList<ServiceComment> commentList = new ArrayList<ServiceComment>();
	Handler showDataHandler;
	Handler showUserHeadImageHandler;
	/**
	 * Shared across instances. It points to the handler of whichever instance ran handler() last.
	 */
	public static Handler reLoadDataHandler;
	/**
	 * Keeps this instance's own handler so onDestroy can tell whether the static field still
	 * refers to it.
	 */
	private Handler ownReLoadDataHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_comments_list);
		init();
		// Must run before load, because load's worker thread posts to showDataHandler.
		handler();
		event();
		load();
		saveUserAction(_ACTION, _MODEL, serviceID);
	}

	@Override
	protected void onDestroy() {
		if (ownReLoadDataHandler != null) {
			// Drops pending reload messages so load is not called after this screen is gone.
			ownReLoadDataHandler.removeCallbacksAndMessages(null);
			// A newer instance may have replaced the static handler. Its handler is left alone,
			// and only this instance's is cleared.
			if (reLoadDataHandler == ownReLoadDataHandler) reLoadDataHandler = null;
		}
		super.onDestroy();
	}

	public void init() {
		Bundle bundle = getIntent().getExtras();
		serviceID = bundle.getString("service_id");
		dealerID = bundle.getString("did");
		orderID = bundle.getString("order_id");
		navTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText(R.string.service_comment_list_nav_title);
		myCommentButton = (LinearLayout) findViewById(R.id.customButton2);
		myCommentButtonIcon = (ImageView) findViewById(R.id.customImageView2);
		myCommentButtonIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.public_ico_comment));
		myCommentButton.setVisibility(View.VISIBLE);
		errMsgTextView = (TextView) findViewById(R.id.errMsgTextView);
		commentListView = (LinearLayout) findViewById(R.id.commentListView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		commentView = (ScrollView) findViewById(R.id.commentView);
		reloadView = (LinearLayout) findViewById(R.id.reloadView);
		backButton = (LinearLayout) findViewById(R.id.backButton);
	}

	public void load() {
		dataLoadingView.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Replaces the field outright. The result is null when the fetch throws or returns
				// no body.
				commentList = loadServiceCommentList();
				showDataHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void handler() {
		showDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null list and an empty list both lead to the empty-state view.
				if (commentList != null && commentList.size() > 0) {
					// Clears the old rows first, so a reload does not append duplicates.
					commentListView.removeAllViews();
					showActiveCommentList();
					commentView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					errMsgTextView
							.setText(getString(R.string.error_service_comment_empty));
					noDataView.setVisibility(View.VISIBLE);
					commentView.setVisibility(View.GONE);
				}
				dataLoadingView.setVisibility(View.GONE);
			}
		};

		showUserHeadImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UserHeaderImage userHeaderImage = (UserHeaderImage) msg.obj;
				userHeaderImage.getImageView().setImageDrawable(
						userHeaderImage.getDrawable());
			}
		};

		reLoadDataHandler = ownReLoadDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				load();
			}
		};

	}

	private void showActiveCommentList() {
		// This initial object is only a placeholder. The loop overwrites it with each list
		// element.
		ServiceComment serviceComment = new ServiceComment();
		if (commentList != null) {
			int listSize = commentList.size();
			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < listSize; i++) {
				serviceComment = commentList.get(i);
				View convertView = inflater.inflate(
						R.layout.active_comment_list_item, null);
				LinearLayout layout = (LinearLayout) convertView
						.findViewById(R.id.commentItem);
				ImageView commentUserHeaderImageView = (ImageView) convertView
						.findViewById(R.id.commentUserHeaderImageView);
				renderUserHeaderImage(serviceComment.getUserID(),
						commentUserHeaderImageView);
				TextView commentUserNameTextView = (TextView) convertView
						.findViewById(R.id.commentUserNameTextView);
				commentUserNameTextView.setText(serviceComment.getUserName());
				TextView commentContentTextView = (TextView) convertView
						.findViewById(R.id.commentContentTextView);
				// Text of two characters or fewer shows a grey placeholder. This covers the single
				// space ServiceCommentActivity posts for an empty comment.
				if (serviceComment.getText() != null
						&& serviceComment.getText().length() > 2) {
					commentContentTextView.setText(serviceComment.getText());
				} else {
					commentContentTextView.setTextColor(getResources()
							.getColor(R.color.public_gray));
					commentContentTextView.setText("无评价内容");
				}
				TextView sumCommentTextView = (TextView) convertView
						.findViewById(R.id.sumCommentTextView);
				// Maps the verdict codes used by ServiceCommentActivity: 1 good, 2 center, 3 bad.
				// Any other value falls back to the good label.
				switch (serviceComment.getSumComment()) {
				case 1:
					sumCommentTextView
							.setText(getString(R.string.label_good_comment));
					break;
				case 2:
					sumCommentTextView
							.setText(getString(R.string.label_center_comment));
					break;
				case 3:
					sumCommentTextView
							.setText(getString(R.string.label_bad_comment));
					break;
				default:
					sumCommentTextView
							.setText(getString(R.string.label_good_comment));
					break;
				}
				TextView commentDateTextView = (TextView) convertView
						.findViewById(R.id.commentDateTextView);
				commentDateTextView.setText(serviceComment.getAt());
				commentListView.addView(convertView);
			}

		}
	}

	private ArrayList<ServiceComment> loadServiceCommentList() {
		String jsonData = null;
		ArrayList<ServiceComment> serviceComments = new ArrayList<ServiceComment>();
		// The service and dealer ids from the extras go into the query, separated by "&&".
		String url = "http://api.carservice.example/v2/partner/reservecommentrecords?s="
				+ serviceID + "&&p=" + dealerID;
		try {
			// Any exception from the GET makes the method return null, which showDataHandler
			// treats like an empty list.
			jsonData = NetUtils.doGET(url, SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
			errMsgTextView.setVisibility(View.VISIBLE);
			return null;
		}
		GlobalHelper.outLog("服务评价列表JSON数据:" + jsonData, 0,
				getLocalClassName());

		if (jsonData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				Boolean result = jsonObject.getBoolean("result");
				if (result) {
					JSONArray jSonArray = jsonObject.getJSONArray("cmts");
					JSONObject jsonObj = new JSONObject();
					ServiceComment serviceComment;
					for (int i = 0; i < jSonArray.length(); i++) {
						// Each entry has its own try, so one malformed comment is skipped and the
						// rest are kept.
						try {
						jsonObj = jSonArray.getJSONObject(i);
						serviceComment = new ServiceComment();
						serviceComment.setUserID(jsonObj.getString("uid"));
						serviceComment.setUserName(jsonObj.getString("name"));
						serviceComment.setAt(jsonObj.getString("at"));
						serviceComment.setSpeed(jsonObj.getInt("speed"));
						serviceComment.setAttitude(jsonObj.getInt("attitude"));
						serviceComment.setQuality(jsonObj.getInt("quality"));
						// isNull is true both for a missing key and for JSON null. Either case
						// defaults the verdict to 1 (good).
						if (jsonObj.isNull("comment")) {
							serviceComment.setSumComment(1);
						} else {
							serviceComment.setSumComment(jsonObj
									.getInt("comment"));
						}

						// "text" is required. An entry without it throws here and is dropped
						// before it is added.
						serviceComment.setText(jsonObj.getString("text"));
						serviceComments.add(serviceComment);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Only a null body gives null. A body that fails to parse gives a list instead.
			serviceComments = null;
		}
		return serviceComments;
	}

	public void event() {
		reloadView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myCommentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ServiceCommentListActivity.this,
						ServiceCommentActivity.class);
				Bundle bundle = new Bundle();
				// Passes the order id under the key ServiceCommentActivity reads in its init.
				bundle.putString("order_id", orderID);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	private void renderUserHeaderImage(final String userid,
			final ImageView imageView) {
		// The uid becomes a file name under the cache directory. Names that could leave that
		// directory make the row keep its default image.
		if (!isPlainFileName(userid + ".jpg")) {
			GlobalHelper.outLog("用户头像文件名无效,UID:" + userid, 0,
					ServiceCommentListActivity.class.getName());
			return;
		}
		final String localImgPath = SystemConfig.USER_HEAD_PIC_STORE_PATH + userid
				+ ".jpg";
		File newFile = new File(localImgPath);
		final String remoteImgUrl = "http://api.carservice.example/user/face?uid="
				+ userid;
		// A cached file is decoded on a worker thread, and the network is not used.
		if (newFile.exists()) {
			GlobalHelper.outLog("用户头像图片存在,PATH:" + localImgPath, 0,
					ServiceCommentListActivity.class.getName());
			Thread thread = new Thread() {
				public void run() {
					Drawable drawable = Drawable
							.createFromPath(localImgPath);
					Message message = new Message();
					UserHeaderImage userHeaderImage = new UserHeaderImage();
					userHeaderImage.setImageView(imageView);
					userHeaderImage.setDrawable(drawable);
					message.obj = userHeaderImage;
					showUserHeadImageHandler.sendMessage(message);
				}
			};
			thread.start();
		} else {
			GlobalHelper.outLog("从远程获取用户头像图片,URL:" + remoteImgUrl, 0,
					ServiceCommentListActivity.class.getSimpleName());
			Thread thread = new Thread() {
				public void run() {
					try {
						URL url = new URL(remoteImgUrl);
						// The stream is closed in finally even if decoding throws.
						InputStream in = url.openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(in,
									userid + ".jpg");
						} finally {
							in.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						// Saves the avatar to the cache path, so later renders of the same uid
						// take the local branch.
						GlobalHelper.saveBitmpFile(bitmap,
								SystemConfig.USER_HEAD_PIC_STORE_PATH, userid
										+ ".jpg");
						Message message = new Message();
						UserHeaderImage userHeaderImage = new UserHeaderImage();
						userHeaderImage.setImageView(imageView);
						userHeaderImage.setDrawable(drawable);
						message.obj = userHeaderImage;
						showUserHeadImageHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Accepts a name only if it has no '/', '\\' or NUL and File.getName returns it unchanged. For
	 * example, uid "a/b" gives "a/b.jpg", which is rejected.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && new File(name).getName().equals(name);
	}

}
