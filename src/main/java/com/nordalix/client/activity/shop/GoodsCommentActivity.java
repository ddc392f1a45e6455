/*
 * Lets a member rate one goods item and post a text comment. onCreate calls init to find views,
 * event to attach listeners, then handler to build the Handler. A submit click sends a progress
 * notice through that Handler and runs doComment on a new thread. doComment posts URL-encoded
 * fields, reads the JSON reply, records the action and closes on success, then sends the outcome
 * text back through the same Handler.
 */
package com.nordalix.client.activity.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GoodsCommentActivity extends BaseActivity implements BaseInterface {

	String _ACTION = "do_comment";
	String _MODEL = "goods";
	TextView navTitleTextView;// 导航栏标题
	LinearLayout backButton;// 返回按钮
	RadioGroup sumCommentRadioGroup;// 评价类型
	RadioButton goodCommentRB;// 好评
	RadioButton centerCommentRB;// 中评
	RadioButton badCommentRB;// 差评
	/**
	 * Posted as "sc"; an untouched radio group posts 5, and the listener maps good, middle and bad
	 * to 5, 3 and 1.
	 */
	private int sumCommentScore = 5;
	EditText commentContext;// 评论内容
	Button subCommentButton;// 提交评论
	String goodsId;// 商品ID
	/**
	 * Read once when the activity object is built, so BusinessInfo.memberInfo must be set before
	 * this screen is created.
	 */
	String userId = BusinessInfo.memberInfo.getId();// 用户ID
	String userName = BusinessInfo.memberInfo.getNickName();// 用户名称
	Handler messageHandler;//消息机制

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_goods_comment);
		// 输入键盘特性
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 初始化方法
		init();
		// 事件监听
		event();
		// 消息机制
		handler();
	}

	@Override
	public void init() {
		// 1.获取商品ID
		goodsId = this.getIntent().getExtras().getString("goods_id");
		// 2.获取导航条标题
		navTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText("商品评价");
		// 3.获取返回按钮
		backButton = (LinearLayout) findViewById(R.id.backButton);
		// 4.获取评价类型
		sumCommentRadioGroup = (RadioGroup) findViewById(R.id.sum_comment_rg);
		// 5.好中差评
		goodCommentRB = (RadioButton) findViewById(R.id.good_comment);
		centerCommentRB = (RadioButton) findViewById(R.id.center_comment);
		badCommentRB = (RadioButton) findViewById(R.id.bad_comment);
		// 6.获取评价内容
		commentContext = (EditText) findViewById(R.id.my_comment);
		// 7.获取提交评论按钮
		subCommentButton = (Button) findViewById(R.id.sub_comment);
	}

	@Override
	public void event() {
		// 8.评价类型改变事件监听
		sumCommentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id matching none of the three buttons leaves the previous score in
				// place.
				if (checkedId == goodCommentRB.getId()) {
					sumCommentScore = 5;
				} else if (checkedId == centerCommentRB.getId()) {
					sumCommentScore = 3;
				} else if (checkedId == badCommentRB.getId()) {
					sumCommentScore = 1;
				}
			}
		});
		// 9.返回按钮事件监听
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 10.提交评论
		subCommentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.obj = "正在提交评价...";
				// Sent before the worker thread starts, so the progress notice is queued ahead of
				// the result message.
				messageHandler.sendMessage(message);
				// Each click starts another thread, so repeated clicks send repeated posts.
				Thread thread = new Thread() {
					@Override
					public void run() {
						doComment();
					}
				};
				thread.start();
			}
		});
	}

	@Override
	public void handler() {
		// Created on the UI thread during onCreate, so both the click listener and the worker
		// thread reach the screen through it.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message this activity sends carries a String in obj, so the cast holds.
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(GoodsCommentActivity.this,
						message, 0);
			}
		};
	}

	// 评价方法
	private void doComment() {

		StringBuffer postData = new StringBuffer();
		// 商品ID
		postData.append("id").append("=").append(encodeParam(goodsId)).append("&&");
		// 评论内容
		postData.append("dc").append("=")
				.append(TextUtils.isEmpty(commentContext.getText()) ? "" : encodeParam(commentContext.getText()))
				.append("&&");
		// 评论类型
		postData.append("sc").append("=").append(sumCommentScore).append("&&");
		// 用户ID
		postData.append("uid").append("=").append(encodeParam(userId)).append("&&");
		// 用户名称
		postData.append("un").append("=").append(encodeParam(userName));

		// 获取返回Json数据
		String responseData = NetUtils
				.doPOST("http://api.shop-backend.example/v2/goods/postgoodscomment", postData.toString(), "UTF-8");
		String message = "";
		Boolean isSuccess = false;
		// A null or empty reply and a JSON parse failure both end with the same apology text.
		if (!TextUtils.isEmpty(responseData)) {

			try {
				// 返回Json数据
				JSONObject jsonObject = new JSONObject(responseData);
				// A missing "result" key makes getBoolean throw JSONException, which also leads to
				// the apology.
				isSuccess = jsonObject.getBoolean("result");
				if (isSuccess) {
					// 评论OK
					message = getString(R.string.success_submit_comment_ok);
					// 保存评论动作
					this.saveUserAction(_ACTION, _MODEL, goodsId);
					// finish() only asks the activity to close; the success message below is still
					// sent.
					finish();
				} else {
					message = jsonObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message = "很抱歉,评价失败,请稍候再试!";
			}
		} else {
			message = "很抱歉,评价失败,请稍候再试!";
		}

		// 把消息传入消息处理器
		Message handlerMsg = new Message();
		handlerMsg.obj = message;
		messageHandler.sendMessage(handlerMsg);

	}

	// 参数值编码
	private static String encodeParam(Object value) {
		try {
			// String.valueOf turns null into "null", so a missing id or name is posted as that
			// literal text; UTF-8 is a required charset in Java.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
