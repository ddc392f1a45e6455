/*
 * Shows the comments on a community post, lets the user reply to one comment, post a new comment
 * and delete their own. Worker threads do the network and file work and hand results to the
 * Handler fields built in handler(), which run on the UI thread and change the views. onCreate
 * keeps a fixed order: init reads postID, postType and photoID from the intent and binds views,
 * handler() creates the handlers, event() wires the buttons, and load() starts the first fetch.
 * The reply target (atPostCommentID and atPostComment) is shared between the row reply buttons and
 * the submit button. A successful post clears that target through initCommentHandler and reloads
 * the list through reloadDataHandler.
 */
package com.nordalix.client.activity.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.CommunityHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.PostComment;
import com.nordalix.client.model.UserHeaderImage;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 社区帖子评论发布界面
 * 
 */
@SuppressLint("SimpleDateFormat")
public class PostCommentActivity extends BaseActivity implements BaseInterface {

	/**
	 * Action and module names passed with postID to saveUserAction at the end of onCreate.
	 */
	String _ACTION = "comment";
	String _MODEL = "community";

	LinearLayout backButton;
	TextView navgateTitleTextView;
	LinearLayout reloadButton;
	ScrollView commentScrollView;
	LinearLayout commentListView;
	LinearLayout loadingDataView;
	LinearLayout noDataView;
	TextView errMsgTextView;
	LinearLayout relaodView;
	TextView replyCommentTextView;
	EditText commentDescEditText;
	ImageView clearComDescBut;
	Button submitButton;

	/**
	 * Replaced as a whole by the loader thread in load(); showDataHandler treats a null list and
	 * an empty list the same way.
	 */
	ArrayList<PostComment> commentList = new ArrayList<PostComment>();

	/**
	 * The three ids stay empty strings when the intent has no extras, and become null when a
	 * bundle lacks the key; doPostComment and doDelComment send photo_id only when photoID is not
	 * null.
	 */
	String postID = "";
	String postType = "";
	String photoID = "";
	String commentContent = "";
	/**
	 * An empty id means a plain comment; the reply button sets it and initCommentHandler clears
	 * it.
	 */
	String atPostCommentID = "";
	PostComment atPostComment = new PostComment();

	/**
	 * Calls must keep this order: init binds views before handler() and event() use them, and
	 * handler() must run before load(), whose thread posts to showDataHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnuity_post_comment);
		// Keeps the soft keyboard hidden when the window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
		handler();
		event();
		load();
		saveUserAction(_ACTION, _MODEL, postID);
	}

	@Override
	public void init() {
		Bundle bundleData = getIntent().getExtras();
		if (bundleData != null) {
			postID = bundleData.getString("post_id");
			postType = bundleData.getString("post_type");
			photoID = bundleData.getString("photo_id");
		}

		backButton = (LinearLayout) findViewById(R.id.backButton);
		navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(this.getString(R.string.commnuity_nav_comment_title));

		reloadButton = (LinearLayout) findViewById(R.id.customButton2);
		reloadButton.setVisibility(View.VISIBLE);

		replyCommentTextView = (TextView) findViewById(R.id.replyCommentTextView);
		commentScrollView = (ScrollView) findViewById(R.id.commentScrollView);
		commentListView = (LinearLayout) findViewById(R.id.commentListView);
		loadingDataView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		errMsgTextView = (TextView) findViewById(R.id.errMsgTextView);

		relaodView = (LinearLayout) findViewById(R.id.reloadView);

		commentDescEditText = (EditText) findViewById(R.id.commentDescEditText);
		clearComDescBut = (ImageView) findViewById(R.id.clearCommentDescButton);
		submitButton = (Button) findViewById(R.id.submitButton);

	}

	/**
	 * Shows the loading view, then fetches on a new thread, because network work cannot run on the
	 * UI thread; each call starts its own thread.
	 */
	public void load() {
		loadingDataView.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				commentList = CommunityHelper.getPostCommentList(postID, postType, photoID);
				// The list is assigned before this message is posted, so the handler reads the new
				// list.
				showDataHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Created in handler() on the UI thread; worker threads post to these handlers because only
	 * that thread may touch views.
	 */
	Handler showDataHandler;
	Handler showUserHeradImageHandler;
	Handler reloadDataHandler;
	Handler initCommentHandler;
	Handler removeCommentItemHandler;

	@Override
	public void handler() {
		showDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (commentList != null && commentList.size() > 0) {
					// Old rows are cleared first so a reload does not add duplicate rows.
					commentListView.removeAllViews();
					showCommentList();
					commentListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					commentListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					errMsgTextView.setText("没有找到评论,还不赶紧坐坐沙发!!!^-^");
				}
				// The loading view is hidden in both branches.
				loadingDataView.setVisibility(View.GONE);
			}
		};

		// 在界面线程中显示已加载的用户头像
		showUserHeradImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The message carries both the target ImageView and the drawable, so one handler
				// serves every row's avatar.
				UserHeaderImage uhi = (UserHeaderImage) msg.obj;
				uhi.getImageView().setImageDrawable(uhi.getDrawable());
			}
		};

		reloadDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				load();
			}
		};

		initCommentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Resets the reply target after a successful post so the next comment is not sent
				// as a reply.
				atPostComment = new PostComment();
				atPostCommentID = "";
				replyCommentTextView.setText("");
				replyCommentTextView.setVisibility(View.GONE);
				commentDescEditText.setText("");
			}
		};

		// 通过句柄从列表中移除某一项
		removeCommentItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The row view comes from doDelComment, and only after the server confirms the
				// deletion.
				View item = (View) msg.obj;
				commentListView.removeView(item);
			}
		};

	}

	/**
	 * Inflates one row per comment and appends it to commentListView; it must run on the UI
	 * thread, and the caller clears old rows first.
	 */
	private void showCommentList() {
		int listSize = commentList.size();
		LayoutInflater inflater = getLayoutInflater();
		// One formatter serves the whole loop; the current time is formatted with the same pattern
		// as the comment date, so dateDiff compares like strings.
		SimpleDateFormat formatT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < listSize; i++) {

			final PostComment postCom = commentList.get(i);
			// Declared final so the delete listener can pass this exact row to the dialog and,
			// later, to the removal handler.
			final View convertView = (View) inflater.inflate(R.layout.comment_lit_item, null);

			ImageView userHeadImageView = (ImageView) convertView.findViewById(R.id.userHeadImageView);
			// The avatar loads asynchronously, so the row is added before its image arrives.
			renderUserHeaderImage(postCom.getUid(), userHeadImageView);

			TextView userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
			userNameTextView.setText(postCom.getUname());
			TextView publishDateTextView = (TextView) convertView.findViewById(R.id.publishDateTextView);
			String timeDiff = DateUtil.dateDiff(postCom.getCommentDate(), formatT.format(new Date()), "yyyy-MM-dd HH:mm:ss");
			publishDateTextView.setText(timeDiff);
			TextView commentDescTextView = (TextView) convertView.findViewById(R.id.commentDescTextView);
			// Content that is null or shorter than 2 characters hides the text; other content is
			// rendered as HTML because replies embed font tags.
			if (postCom.getContent() != null && postCom.getContent().length() >= 2) {
				commentDescTextView.setText(Html.fromHtml(postCom.getContent()));
			} else {
				commentDescTextView.setVisibility(View.GONE);
			}

			LinearLayout replyCommentButton = (LinearLayout) convertView.findViewById(R.id.replyCommentButton);
			// 给评论赋予事件
			replyCommentButton.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Choosing reply only records the target and shows a preview; nothing is sent
					// until submit.
					atPostCommentID = postCom.getCommentID();
					atPostComment = postCom;
					replyCommentTextView.setText(Html.fromHtml("回复<font color='#279ba9'>@" + atPostComment.getUname() + "</font>:"
							+ atPostComment.getContent()));
					replyCommentTextView.setVisibility(View.VISIBLE);
				}
			});

			LinearLayout delCommentButton = (LinearLayout) convertView.findViewById(R.id.delCommentButton);
			// The delete button is shown only when the comment's uid equals the logged-in member's
			// id; otherwise the layout's own visibility stays.
			if (BusinessInfo.memberInfo != null && BusinessInfo.memberInfo.getId().equals(postCom.getUid())) {
				delCommentButton.setVisibility(View.VISIBLE);
				delCommentButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDelCommentSureDialog(postCom.getCommentID(), convertView);

					}
				});
			}

			commentListView.addView(convertView);
		}
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		relaodView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load();
			}
		});

		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				load();
			}
		});

		clearComDescBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentDescEditText.setText("");
			}
		});

		// 提交评论事件
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A user who is not logged in gets a notice through messageHandler and is sent to
				// the login screen, with this class name as "from".
				if (!GlobalHelper.isLogined(PostCommentActivity.this)) {// 判断用户是否登录

					Message message = new Message();
					message.obj = "请先登录";
					messageHandler.sendMessage(message);

					Bundle b = new Bundle();
					b.putString("from", PostCommentActivity.class.getName());
					Intent intent = new Intent();
					intent.setClass(PostCommentActivity.this, UserLoginActivity.class);
					intent.putExtras(b);
					startActivity(intent);

				} else {

					// Text of 0 or 1 character is rejected, so at least 2 characters are sent, the
					// same length the list needs to show content.
					if (commentDescEditText.getText().length() <= 1) {
						commentDescEditText.setError("请输入评论内容!");
						commentDescEditText.setFocusable(true);
					} else {
						// For a reply, the quoted target is appended: the text "Agree" replying to
						// Bob's "Nice" becomes "Agree<font color='#279ba9'>@Bob</font>:Nice".
						if (atPostCommentID.equals("")) {
							commentContent = commentDescEditText.getText().toString();
						} else {
							commentContent = commentDescEditText.getText().toString() + "<font color='#279ba9'>@" + atPostComment.getUname()
									+ "</font>:" + atPostComment.getContent();
						}

						Message message = new Message();
						message.obj = "正在提交评论...";
						messageHandler.sendMessage(message);

						// commentContent is fixed on the UI thread before the network thread
						// starts, so the thread reads a finished value.
						new Thread() {
							@Override
							public void run() {
								doPostComment();
							}
						}.start();
					}
				}

			}
		});

	}

	/**
	 * 渲染用户头像资源
	 * 
	 * @param userid
	 * @param imageView
	 */
	private void renderUserHeaderImage(final String userid, final ImageView imageView) {

		// The cache file is keyed by uid; when it exists, the remote image is never fetched.
		final String localImgPath = SystemConfig.USER_HEAD_PIC_STORE_PATH + userid + ".jpg";
		File newFile = new File(localImgPath);
		final String remoteImgUrl = "http://api.autoclub.example/user/face?uid=" + userid;

		if (newFile.exists()) {// 如果本地存在,则从本地渲染
			GlobalHelper.outLog("用户头像图片存在,PATH:" + localImgPath, 0, PostCommentActivity.class.getName());
			Thread thread = new Thread() {

				@Override
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgPath);

					Message message = new Message();
					UserHeaderImage uhi = new UserHeaderImage();
					uhi.setImageView(imageView);
					uhi.setDrawable(drawable);
					message.obj = uhi;
					showUserHeradImageHandler.sendMessage(message);

				}
			};
			thread.start();
		} else {
			GlobalHelper.outLog("从远程获取用户头像图片,URL:" + remoteImgUrl, 0, PostCommentActivity.class.getSimpleName());
			Thread thread = new Thread() {

				@Override
				public void run() {

					try {
						// The stream is closed in finally even if decoding throws; any failure is
						// only logged, and the row keeps its layout image.
						InputStream is = new URL(remoteImgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(is, userid + ".jpg");
						} finally {
							is.close();
						}
						// The downloaded image is saved under the same path, so the next render
						// takes the local branch.
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.USER_HEAD_PIC_STORE_PATH, userid + ".jpg");

						Message message = new Message();
						UserHeaderImage uhi = new UserHeaderImage();
						uhi.setImageView(imageView);
						uhi.setDrawable(drawable);
						message.obj = uhi;
						showUserHeradImageHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			thread.start();
		}

	}

	/**
	 * 执行提交评论操作
	 */
	private void doPostComment() {

		// Builds the form body. uname and content are URL-encoded and the ids are not. uname is
		// the nickname when it is non-empty, else the name.
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("type=").append(postType);
		buildUrlData.append("&&id=").append(postID);
		// memberInfo is read without a null check; this method runs only after the login check in
		// the submit listener.
		buildUrlData.append("&&uid=").append(BusinessInfo.memberInfo.getId());
		buildUrlData.append("&&uname=").append(URLEncoder.encode(TextUtils.isEmpty(BusinessInfo.memberInfo.getNickName()) ? BusinessInfo.memberInfo.getName() : BusinessInfo.memberInfo.getNickName()));
		buildUrlData.append("&&content=").append(URLEncoder.encode(commentContent));
		buildUrlData.append("&&at=").append(atPostCommentID);
		// A null photoID is left out, but an empty string is still sent as an empty value.
		if (photoID != null) {
			buildUrlData.append("&&photo_id=").append(photoID);
		}

		String postUrl = "http://api.autoclub.example/v2/post/comment";
		String serverReturnMsg = "";
		// If doPOST throws, serverReturnMsg stays empty; JSON parsing then fails and the failure
		// notice is shown.
		try {
			serverReturnMsg = NetUtils.doPOST(postUrl, buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Boolean result = false;
		String returnMsg = "很抱歉,评论提交失败,请检查手机是否连接了WIFI或移动网络!";

		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg, 0, this.getLocalClassName());

		if (serverReturnMsg != null) {
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				// A missing or non-boolean "result" throws JSONException, which leads to the same
				// failure notice.
				result = Boolean.valueOf(jsonObject.getBoolean("result"));

				if (result) {
					Message message = new Message();
					message.obj = "评论成功!";
					messageHandler.sendMessage(message);

					// 清空数据
					initCommentHandler.sendEmptyMessage(0);
					reloadDataHandler.sendEmptyMessage(0);
					jsonObject.getInt("comments_count");
					// Each other screen's static handler is called only if it is set, so open
					// screens refresh their comment totals.
					if (TravelDetailActivity.refershCommentTotalHandler != null) {
						TravelDetailActivity.refershCommentTotalHandler.sendEmptyMessage(0);
					}
					if (TravelDetailPageViewActivity.refershCommentTotalHandler != null) {
						TravelDetailPageViewActivity.refershCommentTotalHandler.sendEmptyMessage(0);
					}
					if (CommunityActivity.updatePostCommentTotalHandler != null) {
						CommunityActivity.updatePostCommentTotalHandler.sendEmptyMessage(0);
					}
				} else {
					Message message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Runs on a worker thread. On success it removes only the given row, without a reload; any
	 * other reply shows the failure notice.
	 */
	private void doDelComment(String commentID, View commentItemView) {
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("type=").append(postType);
		buildUrlData.append("&&id=").append(postID);
		buildUrlData.append("&&comment_id=").append(commentID);
		if (photoID != null) {
			buildUrlData.append("&&photo_id=").append(photoID);
		}

		String postUrl = "http://api.autoclub.example/v2/post/commentDelete";
		String serverReturnMsg = "";
		try {
			serverReturnMsg = NetUtils.doPOST(postUrl, buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Boolean result = false;
		String returnMsg = "删除评论失败,请检查手机是否连接了WIFI或移动网络!";

		GlobalHelper.outLog("提交后反馈数据:" + serverReturnMsg, 0, this.getLocalClassName());

		if (serverReturnMsg != null) {
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				result = Boolean.valueOf(jsonObject.getBoolean("result"));

				if (result) {
					Message message = new Message();
					message.obj = commentItemView;
					removeCommentItemHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Shows the confirm dialog. Only the sure button deletes, on a new thread, and the dialog
	 * closes right away without waiting for the result; the close icon and the cancel button only
	 * dismiss it.
	 */
	private void showDelCommentSureDialog(final String commentID, final View commentItemView) {
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();
		TextView tv = (TextView) dialog.findViewById(R.id.msgTextView);
		tv.setText("您确定要删除这条评论吗?");
		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		Button cancel_but = (Button) dialog.findViewById(R.id.cancelButton);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		ok_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						doDelComment(commentID, commentItemView);
					}
				}.start();

				dialog.dismiss();

			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cancel_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cancel_but.setVisibility(View.VISIBLE);

	}
}
