/*
 * Collects a rating for one order and posts it to the comment endpoint: an overall verdict from a
 * radio group, speed, manner and quality star ratings, and optional text. onCreate runs init to
 * bind views and listeners, event to wire the clicks, and handler to build the Handler that shows
 * messages on screen. That Handler must exist before the submit button is pressed. Submitting runs
 * doComment on a new thread, which reports the outcome through messageHandler. On success it also
 * asks a live ServiceCommentListActivity to reload through its static handler, then closes this
 * screen.
 */
package com.nordalix.client.activity.service;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价服务
 */
public class ServiceCommentActivity extends BaseActivity implements BaseInterface {

	LinearLayout backButton;
	TextView navTitleTextView;
	RadioGroup sumCommentRadioGroup;
	RadioButton goodCommentRB;
	RadioButton centerCommentRB;
	RadioButton badCommentRB;
	RatingBar speedScoreRatingBar;
	RatingBar mannerScoreRatingBar;
	RatingBar qualityScoreBar;
	TextView speedRatingScore;
	TextView mannerRatingScore;
	TextView qualityRatingScore;
	String orderID;
	EditText commentContext;
	Button subCommentButton;
	Handler messageHandler;

	String _ACTION = "do_comment";
	String _MODEL = "service";
	/**
	 * Overall verdict sent as "p": 1 for good, 2 for center, 3 for bad. It stays 1 until the radio
	 * group reports a change.
	 */
	private int sumCommentScore = 1;
	/**
	 * The three star scores start at 3 and are sent as they are if the user never touches a bar.
	 * Each bar's listener overwrites its own field.
	 */
	private float speedScore = 3;
	private float mannerScore = 3;
	private float qualityScore = 3;
	private RatingBar.OnRatingBarChangeListener speedScoreChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// The label truncates but the stored score does not. A rating of 3.5 shows "3 分" while
			// 3.5 is what gets posted.
			speedScore = speedScoreRatingBar.getRating();
			speedRatingScore.setText(String.valueOf((int) speedScore) + " 分");
		}
	};

	private RatingBar.OnRatingBarChangeListener mannerScoreChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			mannerScore = mannerScoreRatingBar.getRating();
			mannerRatingScore.setText(String.valueOf((int) mannerScore) + " 分");
		}
	};
	private RatingBar.OnRatingBarChangeListener qualityScoreChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			qualityScore = qualityScoreBar.getRating();
			qualityRatingScore
					.setText(String.valueOf((int) qualityScore) + " 分");

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_comment);
		// Keeps the soft keyboard closed when the screen opens, even though it holds an EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
		event();
		handler();
	}

	public void init() {
		Bundle bundle = getIntent().getExtras();
		// Requires the launching intent to carry extras with "order_id", as
		// ServiceCommentListActivity supplies. If getExtras returns null, this line throws.
		orderID = bundle.getString("order_id");

		navTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText(R.string.button_label_service_comment);
		backButton = (LinearLayout) findViewById(R.id.backButton);

		sumCommentRadioGroup = (RadioGroup) findViewById(R.id.sum_comment_rg);
		goodCommentRB = (RadioButton) findViewById(R.id.good_comment);
		centerCommentRB = (RadioButton) findViewById(R.id.center_comment);
		badCommentRB = (RadioButton) findViewById(R.id.bad_comment);

		speedScoreRatingBar = (RatingBar) findViewById(R.id.speed_rating_bar);
		speedScoreRatingBar.setOnRatingBarChangeListener(speedScoreChangeListener);

		mannerScoreRatingBar = (RatingBar) findViewById(R.id.manner_rating_bar);
		mannerScoreRatingBar.setOnRatingBarChangeListener(mannerScoreChangeListener);

		qualityScoreBar = (RatingBar) findViewById(R.id.quality_rating_bar);
		qualityScoreBar.setOnRatingBarChangeListener(qualityScoreChangeListener);

		speedRatingScore = (TextView) findViewById(R.id.speed_rating_score);
		mannerRatingScore = (TextView) findViewById(R.id.manner_rating_score);
		qualityRatingScore = (TextView) findViewById(R.id.quality_rating_score);

		commentContext = (EditText) findViewById(R.id.my_comment);
		subCommentButton = (Button) findViewById(R.id.sub_comment);

	}

	public void event() {
		sumCommentRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Compares against the buttons' runtime ids. A checkedId matching none of
						// the three leaves the previous score in place.
						if (checkedId == goodCommentRB.getId()) {
							sumCommentScore = 1;
						} else if (checkedId == centerCommentRB.getId()) {
							sumCommentScore = 2;
						} else if (checkedId == badCommentRB.getId()) {
							sumCommentScore = 3;
						}
						System.out.println("sum comment score:" + sumCommentScore);
					}

				});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		subCommentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the progress toast before the network work starts, so the user gets
				// feedback at once.
				Message message = new Message();
				message.obj = "正在提交评价...";
				messageHandler.sendMessage(message);
				// The POST runs off the UI thread. Its result comes back only through
				// messageHandler.
				new Thread() {
					public void run() {
						doComment();
					}
				}.start();
			}

		});

	}

	public void handler() {
		// Created on the UI thread, so it binds to that looper and both the progress and result
		// toasts are shown there.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(
						ServiceCommentActivity.this, message,
						Toast.LENGTH_SHORT);
			}
		};
	}

	private void doComment() {
		// Builds a form-style body joined by "&&". For order "42", empty text and untouched bars
		// it gives "a=42&&t= &&p=1&&sf=3.0&&tf=3.0&&zf=3.0", because appending a float writes
		// "3.0".
		StringBuffer postData = new StringBuffer();
		postData.append("a=").append(orderID).append("&&");
		if (commentContext.getText().length() > 0) {
			postData.append("t=").append(Uri.encode(commentContext.getText().toString())).append("&&");
		} else {
			// Empty text is sent as a single space. ServiceCommentListActivity later shows
			// anything of two characters or fewer as having no content.
			postData.append("t=").append(" ").append("&&");
		}
		postData.append("p=").append(sumCommentScore).append("&&");
		postData.append("sf=").append(speedScore).append("&&");
		postData.append("tf=").append(mannerScore).append("&&");
		postData.append("zf=").append(qualityScore);
		String url = "http://api.carservice.example/v2/user/reservecomment";

		String returnMsg;
		String responseData = NetUtils.doPOST(url, postData.toString(),
				"UTF-8");
		// A null response, a JSON parse error and a missing "result" key all end in the same
		// generic failure message.
		Boolean flag = false;
		if (responseData != null) {
			try {
				JSONObject jObject = new JSONObject(responseData);
				flag = jObject.getBoolean("result");
				if (flag) {
					returnMsg = getString(R.string.success_submit_comment_ok);
					// The static handler is non-null only while a list screen has published it.
					// Sending to it makes that screen call load again.
					if (ServiceCommentListActivity.reLoadDataHandler != null) {
						ServiceCommentListActivity.reLoadDataHandler
								.sendEmptyMessage(0);
					}
					saveUserAction(_ACTION, _MODEL, orderID);
					finish();
				} else {
					// On a false result, the server's "msg" becomes the toast text.
					returnMsg = jObject.getString("msg");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				returnMsg = "很抱歉,评价失败,请稍候再试!";
			}
		} else {
			returnMsg = "很抱歉,评价失败,请稍候再试!";
		}
		// Runs on every path, so exactly one result toast follows each submit.
		Message message = new Message();
		message.obj = returnMsg;
		messageHandler.sendMessage(message);
	}
}
