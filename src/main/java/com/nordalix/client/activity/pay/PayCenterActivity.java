/*
 * Shows one order and submits it for payment. init reads the order extras and fills the labels,
 * the pay button starts a background thread that runs sendPay, and payResultHandler applies the
 * returned PayResult on the main thread. The button is disabled while a request is in flight and
 * re-enabled only on a not-paid result, so only one submission runs at a time and a paid order
 * cannot be sent again. handler() must have run before the first tap, because the thread posts to
 * payResultHandler.
 */
package com.nordalix.client.activity.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.WebService;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.utils.NetUtils;
import com.nordalix.client.utils.NumberFormat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心: 显示订单号、支付项目和金额，点击支付后把订单提交到银联支付接口(/v2/payment/unionsender)。
 * <p>
 * 调用者传入 order_no(订单号)、order_item(支付项目说明)、order_money(金额，float 或 double)。
 * 只有服务器返回 result 为 true 时才算支付成功；其余情况(返回失败、无法解析、网络失败)都提示订单未支付，
 * 有服务器说明(msg)时显示该说明。
 * </p>
 */
public class PayCenterActivity extends BaseActivity implements BaseInterface {

	/**
	 * Default text of a PayResult; a true result replaces it with the success text, and any
	 * non-empty server msg replaces either.
	 */
	static final String NOT_PAID_MSG = "订单未支付";

	LinearLayout backButton;
	TextView navgateTitleTextView;
	TextView orderNoTextView;
	TextView orderItemTextView;
	TextView orderMoneyTextView;
	Button payButton;
	TextView payStateTextView;

	/** 订单号 */
	String orderNo = "";
	/** 支付项目 */
	String orderItem = "";
	/** 支付金额 */
	double orderMoney = 0;

	/** 显示支付结果: obj 为 PayResult */
	Handler payResultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_center);
		init();
		event();
		handler();
	}

	@Override
	public void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing extras fall back to empty strings, so the labels and the empty-order check
			// in the pay listener never see null.
			orderNo = bundle.getString("order_no") != null ? bundle.getString("order_no") : "";
			orderItem = bundle.getString("order_item") != null ? bundle.getString("order_item") : "";
			// 调用者有的以 float、有的以 double 传入金额
			Object money = bundle.get("order_money");
			// Any other type, or a missing key, leaves the amount at 0.
			orderMoney = money instanceof Number ? ((Number) money).doubleValue() : 0;
		}

		backButton = (LinearLayout) findViewById(R.id.backButton);
		navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText("支付中心");

		orderNoTextView = (TextView) findViewById(R.id.orderNoTextView);
		orderNoTextView.setText(orderNo);
		orderItemTextView = (TextView) findViewById(R.id.orderItemTextView);
		orderItemTextView.setText(orderItem);
		orderMoneyTextView = (TextView) findViewById(R.id.orderMoneyTextView);
		// Uses the same formatting call as the amount sent in sendPay, so the figure shown matches
		// the figure submitted.
		orderMoneyTextView.setText("￥" + NumberFormat.format(orderMoney, 2, 2) + "元");

		payButton = (Button) findViewById(R.id.payButton);
		payStateTextView = (TextView) findViewById(R.id.payStateTextView);
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an order number nothing is sent and the button stays enabled.
				if (TextUtils.isEmpty(orderNo)) {
					GlobalHelper.outScreenMessage(PayCenterActivity.this, "订单号为空,无法支付!", 0);
					return;
				}
				// Disabled before the thread starts, so a second tap cannot submit the same order
				// again.
				payButton.setEnabled(false);
				payStateTextView.setText("正在提交支付...");
				payStateTextView.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						PayResult payResult = sendPay();
						Message message = new Message();
						message.obj = payResult;
						payResultHandler.sendMessage(message);
					}
				}.start();
			}
		});
	}

	@Override
	public void handler() {
		payResultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				PayResult payResult = (PayResult) msg.obj;
				// Shows the server's msg when one was sent; otherwise the default or success text.
				payStateTextView.setText(payResult.msg);
				payStateTextView.setVisibility(View.VISIBLE);
				if (payResult.paid) {
					payStateTextView.setTextColor(getResources().getColor(R.color.text_green));
					payButton.setText("已支付");
					// The payment is recorded as a user action only on success.
					saveUserAction("paid", "pay", orderNo);
				} else {
					// 未支付时可以再次支付
					payButton.setEnabled(true);
				}
			}
		};
	}

	/**
	 * 提交银联支付，返回支付结果(在后台线程中调用)
	 */
	private PayResult sendPay() {
		// Builds the form body from the current fields: text values are URL-encoded as UTF-8, the
		// amount is formatted, and uid is added only when a member is logged in.
		StringBuffer data = new StringBuffer();
		data.append("order_no=").append(encode(orderNo));
		data.append("&&order_item=").append(encode(orderItem));
		data.append("&&order_money=").append(NumberFormat.format(orderMoney, 2, 2));
		if (BusinessInfo.memberInfo != null) {
			data.append("&&uid=").append(encode(BusinessInfo.memberInfo.getId()));
		}
		GlobalHelper.outLog("提交银联支付:" + WebService.POST_UNION_SENDER + "?" + data.toString(), 0,
				getLocalClassName());
		// This blocking network call is why sendPay runs off the main thread; a null response is
		// returned as not paid.
		String response = NetUtils.doPOST(WebService.POST_UNION_SENDER, data.toString(), "UTF-8");
		GlobalHelper.outLog("银联支付返回数据:" + response, 0, getLocalClassName());

		// Starts as not paid, so only an explicit true result sets paid. For example,
		// {"result":true} gives paid with the success text, {"result":true,"msg":"ok"} gives paid
		// with "ok", and {"msg":""} keeps the default not-paid text.
		PayResult payResult = new PayResult();
		payResult.paid = false;
		payResult.msg = NOT_PAID_MSG;
		if (response == null) {
			return payResult;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.optBoolean("result", false)) {
				payResult.paid = true;
				payResult.msg = "支付成功";
			}
			String serverMsg = jsonObject.optString("msg", "");
			if (!TextUtils.isEmpty(serverMsg)) {
				payResult.msg = serverMsg;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payResult;
	}

	/**
	 * Falls back to the raw value if UTF-8 is reported unsupported; the order fields passed here
	 * are never null, because init defaults them to empty strings.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 支付结果
	 */
	class PayResult {
		/**
		 * Passed from the worker thread to the handler as Message.obj; paid drives the button
		 * state and msg the status text.
		 */
		boolean paid;
		String msg;
	}
}
