/*
 * Shows a form for rating one activity, identified by the "aid" extra, with an overall choice,
 * three star ratings and optional text, and posts it to the server. The radio group and rating bar
 * listeners keep the chosen values in fields. Either submit button shows a progress message and
 * starts a worker thread that builds a form body from those fields and posts it. The worker turns
 * the JSON reply into a message string and hands it to messageHandler, which shows it on the main
 * thread through GlobalHelper.outScreenMessage. On success the submit is also recorded through
 * saveUserAction.
 */
package com.nordalix.client.activity.active;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetailForCommentActivity extends BaseActivity implements
		BaseInterface {

	LinearLayout backBut;
	LinearLayout subCommentButtonTwo;
	ImageView subCommentButtonIcoImageView;
	TextView navgetTitleTextView;
	/**
	 * Read from the "aid" extra in init. It is sent as the a= field and passed to saveUserAction
	 * after a successful submit.
	 */
	String activeId;
	RadioGroup sumCommentRadioGroup;
	RadioButton goodCommentRB;
	RadioButton centerCommentRB;
	RadioButton badCommentRB;
	EditText commentContext;
	Button subCommentButton;
	/**
	 * Created in handler(). Both submit paths and doComment send it messages whose obj must be a
	 * String, because handleMessage casts it.
	 */
	Handler messageHandler;
	RatingBar speedScoreRatingBar;
	RatingBar mannerScoreRatingBar;
	RatingBar qualityScoreBar;
	TextView speedRatingScore;
	TextView mannerRatingScore;
	TextView qualityRatingScore;
	
	//用户提交标识码
	String _ACTION = "do_comment";
	//评价对象
	String _MODEL   = "active";
	
	// 总体评价
	private  int sumCommentScore = 1;
	// 速度评分
	private  float speedScore = 3.0f;
	
	// 态度评分
	private  float mannerScore = 3.0f;
	
	// 质量评分
	private  float qualityScore = 3.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.active_comment_publish);
		// 进入页面时始终隐藏输入法
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// init must run before event, which attaches listeners to the views init finds. handler
		// may run last because the listeners read messageHandler only when tapped, after onCreate
		// has returned.
		init();
		event();
		handler();
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Requires the launching Intent to carry extras holding an "aid" string.
		activeId = bundle.getString("aid");
		
		navgetTitleTextView = (TextView) this
				.findViewById(R.id.navgetTitleTextView);
		navgetTitleTextView.setText(R.string.button_label_comment);

		// 头部返回按钮
		backBut = (LinearLayout) findViewById(R.id.backButton);

		// 头部提交评论按钮
		subCommentButtonTwo = (LinearLayout) this
				.findViewById(R.id.customButton2);
		// 重新设置按钮完成操作
		subCommentButtonIcoImageView = (ImageView) this
				.findViewById(R.id.customImageView2);
		subCommentButtonIcoImageView.setImageDrawable(this.getResources()
				.getDrawable(R.drawable.public_ico_submit));

		// Makes the header submit button visible. Its click does the same as subCommentButton.
		subCommentButtonTwo.setVisibility(View.VISIBLE);

		// 评论手势
		sumCommentRadioGroup = (RadioGroup) this
				.findViewById(R.id.sum_comment_rg);
		// 好评
		goodCommentRB = (RadioButton) this.findViewById(R.id.good_comment);
		// 中评
		centerCommentRB = (RadioButton) this.findViewById(R.id.center_comment);
		// 差评
		badCommentRB = (RadioButton) this.findViewById(R.id.bad_comment);

		// 速度评分
		speedScoreRatingBar = (RatingBar) this.findViewById(R.id.speed_rating_bar);
		// The listener fields are initialized when the activity object is constructed, before
		// onCreate, so they are already non-null here.
		speedScoreRatingBar.setOnRatingBarChangeListener(speedScoreChangeListener);
		// 态度评分
		mannerScoreRatingBar = (RatingBar) this.findViewById(R.id.manner_rating_bar);
		mannerScoreRatingBar.setOnRatingBarChangeListener(mannerScoreChangeListener);
		// 质量评分
		qualityScoreBar = (RatingBar) this.findViewById(R.id.quality_rating_bar);
		qualityScoreBar.setOnRatingBarChangeListener(qualityScoreChangeListener);
		
		// 评分值
		speedRatingScore = (TextView) this.findViewById(R.id.speed_rating_score);
		mannerRatingScore = (TextView) this.findViewById(R.id.manner_rating_score);
		qualityRatingScore = (TextView) this.findViewById(R.id.quality_rating_score);
		
		
		// 评论内容
		commentContext = (EditText) this.findViewById(R.id.my_comment);
		// 提交评论
		subCommentButton = (Button) this.findViewById(R.id.sub_comment);
	}

	/**
	 * 事件
	 */
	@Override
	public void event() {
		// 监听评论手势改变
		sumCommentRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Maps the checked button to the posted p= value: good is 1, center is 2,
						// bad is 3. Any other id leaves the previous value, which starts at 1.
						if (checkedId == goodCommentRB.getId()) {
							sumCommentScore = 1;
						} else if (checkedId == centerCommentRB.getId()) {
							sumCommentScore = 2;
						} else if (checkedId == badCommentRB.getId()) {
							sumCommentScore = 3;
						}
					}
				});
		
		//头部返回按钮
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		subCommentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts the progress text first, then moves doComment to a background thread.
				// doComment does a blocking network request, which Android does not allow on the
				// main thread.
				Message message = new Message();
				message.obj = "正在提交评价...";
				messageHandler.sendMessage(message);
				new Thread() {
					@Override
					public void run() {
						doComment();
					}
				}.start();
			}
		});
		
		subCommentButtonTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.obj = "正在提交评价...";
				messageHandler.sendMessage(message);
				new Thread() {
					@Override
					public void run() {
						doComment();
					}
				}.start();
			}
		});
	}

	/**
	 * 消息句柄
	 */
	@Override
	public void handler() {

		// Created with no Looper argument, so it binds to the thread running handler(), which is
		// the main thread. This lets worker threads update the UI through it.
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(ActiveDetailForCommentActivity.this, message,
						0);
			}

		};
	}

	/**
	 * 速度评分
	 */
	private RatingBar.OnRatingBarChangeListener speedScoreChangeListener = 
		new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Stores the full float but shows it truncated: if the bar allows half steps, a
				// rating of 3.5 displays "3 分" while sf= is posted as 3.5.
				speedScore = speedScoreRatingBar.getRating();
				speedRatingScore.setText(String.valueOf((int)speedScore)+" 分");
			}
		};
		
		
	/**
	 * 态度评分
	 */
	private RatingBar.OnRatingBarChangeListener mannerScoreChangeListener = 
		new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				mannerScore = mannerScoreRatingBar.getRating();
				mannerRatingScore.setText(String.valueOf((int)mannerScore)+" 分");
			}
		};
		
		
	/**
	 * 质量评分
	 */
	private RatingBar.OnRatingBarChangeListener qualityScoreChangeListener = 
		new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				qualityScore = qualityScoreBar.getRating();
				qualityRatingScore.setText(String.valueOf((int)qualityScore)+" 分");
			}
		};

	/**
	 * 提交评论
	 */
	private void doComment() {
		Boolean result = false;
		StringBuffer postData = new StringBuffer();
		// 给出评论的活动id
		postData.append("a=").append(activeId).append("&&");

		// 给出评论的用户
		if (BusinessInfo.memberInfo != null) {
			postData.append("u=").append(BusinessInfo.memberInfo.getId())
					.append("&&");
		} else {
			// 匿名用户id为空
			postData.append("u=").append("").append("&&");
		}

		// 评论内容
		if (commentContext.getText().length() > 0) {
			// Uri.encode percent-encodes the text, so a typed "&" or "=" cannot split the body.
			// Empty input is sent as a single space instead.
			postData.append("t=").append(Uri.encode(commentContext.getText().toString())).append("&&");
		} else {
			postData.append("t=").append(" ").append("&&");
		}

		// 总体评分
		postData.append("p=").append(sumCommentScore).append("&&");

		// 设置用户手机的IMEI
		postData.append("d=").append(SystemConfig.getPhoneIMEIForSharePref(this))
				.append("&&");
		
		// 速度评分
		postData.append("sf=").append(speedScore).append("&&");
		// 态度评分
		postData.append("tf=").append(mannerScore).append("&&");
		// 质量评分
		postData.append("zf=").append(qualityScore);
		
		// 向服务器端提交评论
		String responseData  = NetUtils.doPOST("http://api.carservice.example/v2/activity/comments", postData
				.toString(), "UTF-8");

		String returnMsg = "";
		JSONObject jsonObject;
		// A null response from NetUtils.doPOST is treated like a failed submit and gets the fixed
		// failure text.
		if (responseData != null) {
			try {
				jsonObject = new JSONObject(responseData);
				// getBoolean throws JSONException when "result" is missing or not convertible to a
				// boolean. That lands in the catch and also yields the fixed failure text.
				result = Boolean.valueOf(jsonObject.getBoolean("result"));
				if (result) {
					returnMsg = this.getString(R.string.success_submit_comment_ok);
					//保存用户的提交评价行为数据
					saveUserAction(_ACTION, _MODEL,activeId);
				} else {
					// On a false result the server's own "msg" text is shown. A missing "msg"
					// throws and falls through to the fixed failure text.
					returnMsg = jsonObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				returnMsg = "很抱歉,评价失败,请稍候再试!";
			}
		} else {
			returnMsg = "很抱歉,评价失败,请稍候再试!";
		}

		// Runs on the worker thread. Handing the text to messageHandler shows it on the main
		// thread.
		Message message = new Message();
		message.obj = returnMsg;
		messageHandler.sendMessage(message);
	}

	}
