/*
 * Drives a phone-number sign-up screen. The user asks the server for a verification code, fills in
 * name and password, and submits; on success the app logs in automatically and offers a paid
 * membership upgrade. Network calls run on plain background threads. UI updates triggered from
 * those threads go through Handler fields created in handler(), carrying a toast string, a
 * FormVerify field error or an empty trigger. Registration chains into autoLogin on a further
 * thread, whose success stores the server's JSON reply and raises the upgrade dialog.
 */
package com.nordalix.client.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.service.CardAndServerActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.FormVerify;
import com.nordalix.client.utils.MD5Util;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegistActivity extends BaseActivity implements BaseInterface {
	/**
	 * Receives the remaining seconds of the resend countdown as an Integer in msg.obj.
	 */
	Handler alormClockHandler;// 定时调用handler
	TextView nav_title;
	EditText regPhoneEditText;// 注册用手机号
	EditText regNameEditText;// 用户名
	EditText regPassEditText;// 密码
	EditText regAuthEditText;// 验证码
	LinearLayout backBut;
	LinearLayout loginBut;
	Button submitBut;// 提交注册按钮
	Button sendAutoCodeBut;// 发送验证码
	String _ACTION = "regist";// 用户操作
	String _MODEL = "user";// 用户模块
	// 注册之后获取用户ID
	String userID;
	String channelName;
	String channelCardID;
	String channelCardName;
	ImageView loginButIcoImageView;
	/**
	 * Shows msg.obj as a short toast; background threads use it to report server and network
	 * results.
	 */
	Handler messageHandler;// 消息提示handler
	/**
	 * Marks one EditText with an error popup, taking a FormVerify in msg.obj.
	 */
	Handler formVerfiyHandler;
	/**
	 * Empty trigger that locks the send-code button and reveals the extra registration fields.
	 */
	Handler disableButHandler;
	/**
	 * Empty trigger that opens the upgrade dialog on the main thread after auto-login succeeds.
	 */
	Handler showUpCardDialogHandler;
	ImageView clearImageView1;
	ImageView clearImageView2;
	ImageView clearImageView3;
	LinearLayout moreRegItemVeiw;
	// 用户注册是否成功
	boolean myIsRegisted = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init(), which looks up every view in it. event() and
		// handler() come after init() because they use the view fields it fills in.
		setContentView(R.layout.user_regist);
		init();
		event();
		handler();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nordalix.client.BaseInterface#init()
	 */
	@Override
	public void init() {

		nav_title = (TextView) this.findViewById(R.id.navgetTitleTextView);
		nav_title.setText(R.string.reg_nav_title);
		regPhoneEditText = (EditText) this.findViewById(R.id.regPhoneEditText);
		regNameEditText = (EditText) this.findViewById(R.id.regNameEditText);
		regPassEditText = (EditText) this.findViewById(R.id.regPassEditText);
		regAuthEditText = (EditText) this.findViewById(R.id.regAuthCodeEditText);
		clearImageView1 = (ImageView) this.findViewById(R.id.clearImageView1);
		clearImageView2 = (ImageView) this.findViewById(R.id.clearImageView2);
		clearImageView3 = (ImageView) this.findViewById(R.id.clearImageView3);
		moreRegItemVeiw = (LinearLayout) this.findViewById(R.id.moreRegItemVeiw);
		// 提交注册按钮
		submitBut = (Button) this.findViewById(R.id.submitBut);
		// Validates the form and, if it passes, starts registration on a background thread.
		submitBut.setOnClickListener(new ButtonRegistClickListener());
		// 发送手机验证码
		sendAutoCodeBut = (Button) this.findViewById(R.id.sendAuthCodeBut);
		// Sends a code request for whatever is in the phone field, as long as it is not empty.
		sendAutoCodeBut.setOnClickListener(new ButtonSendAutoCodeClickListener());
		backBut = (LinearLayout) this.findViewById(R.id.backButton);
		loginBut = (LinearLayout) this.findViewById(R.id.customButton2);
		loginButIcoImageView = (ImageView) this.findViewById(R.id.customImageView2);
		loginButIcoImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.public_ico_login));
		// 显示登录按钮
		loginBut.setVisibility(View.VISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nordalix.client.BaseInterface#event()
	 */
	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁当前窗体
				RegistActivity.this.finish();
			}
		});

		clearImageView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空手机号
				regPhoneEditText.setText("");
			}
		});

		clearImageView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空姓名
				regNameEditText.setText("");
			}
		});

		clearImageView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空密码
				regPassEditText.setText("");
			}
		});

		// Starts the login screen without finishing this one, so pressing back returns here.
		loginBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到登录界面
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, UserLoginActivity.class);
				RegistActivity.this.startActivity(intent);
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nordalix.client.BaseInterface#handler()
	 */
	@Override
	public void handler() {
		// 定时调用函数
		alormClockHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Counts arrive from disableAuthCodeBut as 60 down to 0, one per second. At 0 the
				// label briefly gets the 0-second text and is then replaced by the normal label,
				// with the button re-enabled.
				Integer scend = (Integer) msg.obj;
				sendAutoCodeBut.setText(scend + "秒后可重试");
				if (scend == 0) {
					sendAutoCodeBut.setEnabled(true);
					sendAutoCodeBut.setText(getString(R.string.reg_but_verify_phone));
				}
			}

		};
		// 发送请求验证码之后锁定该按钮 60秒后可重试
		disableButHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Disabling first keeps the button untappable until the countdown sends 0, so a
				// second request can't start mid-countdown.
				sendAutoCodeBut.setEnabled(false);
				disableAuthCodeBut();
				Animation animation = AnimationUtils.loadAnimation(
						RegistActivity.this, R.anim.fade);
				// The fade animation plays as moreRegItemVeiw becomes visible. This happens only
				// after the server accepts a code request.
				moreRegItemVeiw.setAnimation(animation);
				moreRegItemVeiw.setVisibility(View.VISIBLE);
			}

		};

		// 表单验证 并提示表单错误的函数
		formVerfiyHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				FormVerify verify = (FormVerify) msg.obj;
				EditText editText = verify.getEditText();
				// setError shows the message as a popup on that field. Only one field is flagged
				// per submit, because the listener stops at the first failing check.
				editText.setError(verify.getErrMsg());
			}

		};
		// 提示消息的函数
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(RegistActivity.this, message, Toast.LENGTH_SHORT);
			}

		};

		// 注册并登录成功之后 询问是否升级会员
		showUpCardDialogHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				showRegCardDialog();
			}

		};

	}

	/**
	 * 验证码按钮倒计时
	 */
	private void disableAuthCodeBut() {
		// Runs on its own thread so the one-second sleeps never block the UI. Only the Handler
		// touches the button.
		new Thread() {
			@Override
			public void run() {
				// Example: the first message, carrying 60, is sent after one second, and the loop
				// continues down to 1. That makes 60 messages over about 60 seconds before the
				// loop exits.
				int scend = 60;
				while (scend != 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = scend;
					alormClockHandler.sendMessage(msg);
					scend--;
				}
				// scend is 0 here. This last message makes the handler re-enable the button and
				// restore its label.
				Message msg = new Message();
				msg.obj = scend;
				alormClockHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 发送请求验证码
	 */
	private void requestSendAuthCode() {
		// Runs on a new thread because the POST blocks until the server answers.
		new Thread() {

			@Override
			public void run() {

				// Only the phone number, under key u, is sent when asking for a code.
				StringBuffer buildUrlData = new StringBuffer();
				buildUrlData.append("u=").append(regPhoneEditText.getText());// 用户名
																				// 标记为
																				// [u]
				// 返回结果
				String serverResponseData = "";
				try {
					// 发送数据
					serverResponseData = NetUtils.doPOST("http://api.memberhub.example/v2/user/register",
							buildUrlData.toString(), "UTF-8");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Boolean result = false;
				GlobalHelper.outLog("发送手机号后服务器反馈数据:" + serverResponseData,
						0, RegistActivity.this.getLocalClassName());
				try {
					// If doPOST threw, serverResponseData is still empty, and parsing it throws
					// JSONException, which leads to the network-error toast.
					JSONObject jsonObject = new JSONObject(serverResponseData);
					// Both keys are read before branching. A reply with result but no msg throws
					// JSONException and shows the generic network toast instead.
					result = jsonObject.getBoolean("result");
					String errMsg = jsonObject.getString("msg");
					if (result) {
						Message msg = new Message();
						msg.obj = errMsg;
						messageHandler.sendMessage(msg);
						// 锁定该按钮 60秒后可重试
						disableButHandler.sendEmptyMessage(0);

					} else {
						Message msg = new Message();
						msg.obj = errMsg;
						messageHandler.sendMessage(msg);
					}
				} catch (JSONException e) {// 捕捉网络异常并显示
					Message msg = new Message();
					msg.obj = "网络异常,请稍候再试!";
					messageHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * 用户注册业务
	 */
	private void doRegsit() {

		// Called on the thread started by ButtonRegistClickListener. Fields are joined with "&&":
		// u phone, v code, p MD5 of the password bytes, n name, c city, deviceid and appid.
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("u=").append(regPhoneEditText.getText());// 用户名
																		// 标记为
																		// [u]
		buildUrlData.append("&&v=").append(regAuthEditText.getText());// 验证码
																		// 标记为
																		// [v]
		// 注册时进行MD5加密 密码标记为[p]
		buildUrlData.append("&&p=").append(MD5Util.getMD5(regPassEditText.getText().toString().getBytes()));
		// The one-argument URLEncoder.encode uses the platform default charset for the name.
		buildUrlData.append("&&n=").append(URLEncoder.encode(regNameEditText.getText().toString()));// 姓名
		// 标记为[n]
		buildUrlData.append("&&c=").append(currentCityID());// 城市
															// 标记为
															// [c]
		buildUrlData.append("&&deviceid=").append(SystemConfig.getPhoneIMEIForSharePref(this));
		buildUrlData.append("&&appid=").append("android");
		// 返回结果
		String serverResponseData = "";
		try {
			// 发送数据
			serverResponseData = NetUtils.doPOST("http://api.memberhub.example/v2/user/register",
					buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Boolean result = false;
		GlobalHelper.outLog("服务器反馈数据:" + serverResponseData, 0,
				this.getLocalClassName());
		try {
			// An empty or non-JSON reply, including the empty string left when doPOST throws,
			// lands in the JSONException branch below.
			JSONObject jsonObject = new JSONObject(serverResponseData);
			result = jsonObject.getBoolean("result");
			if (result) {
				Message msg = new Message();
				msg.obj = "注册成功!感谢您注册成为我们的会员,我们将竭诚为您服务!";
				messageHandler.sendMessage(msg);
				// Records the registration action with _ACTION, _MODEL and the phone number.
				saveUserAction(_ACTION, _MODEL, regPhoneEditText.getText().toString());
				msg = new Message();
				msg.obj = "正在自动登录...";
				messageHandler.sendMessage(msg);
				// 注册成功自动调用登录方法
				new Thread() {

					@Override
					public void run() {
						// The phone and password are read again from the fields on this new
						// thread. autoLogin hashes the password the same way registration did.
						autoLogin(regPhoneEditText.getText().toString(),
								regPassEditText.getText().toString());
					}

				}.start();

			} else {
				// On failure the server's msg is shown as is. A reply without msg throws
				// JSONException and shows the network toast instead.
				String errMsg = jsonObject.getString("msg");
				Message msg = new Message();
				msg.obj = errMsg;
				messageHandler.sendMessage(msg);
			}
		} catch (JSONException e) {// 捕捉网络异常并显示
			Message msg = new Message();
			msg.obj = "网络异常,请稍候再试!";
			messageHandler.sendMessage(msg);
			return;

		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = "网络异常,请稍候再试!";
			messageHandler.sendMessage(msg);
			return;
		}
	}

	/**
	 * 用户登录业务
	 */
	private void autoLogin(String phone, String password) {
		// Login sends phone, the MD5 of the password, appid and deviceid, joined with "&&" like
		// the registration body.
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("phone=").append(phone).append("&&");
		buildUrlData.append("password=").append(MD5Util.getMD5(password.getBytes()));// 密码
		// 标记为
		// [phone,password]
		buildUrlData.append("&&appid=").append("android");
		buildUrlData.append("&&deviceid=").append(SystemConfig.getPhoneIMEIForSharePref(this));

		// 日志中不输出请求参数
		String url = "http://api.memberhub.example/user/verify";
		// Only the URL is logged here; the request body, which holds the password hash, is not.
		GlobalHelper.outLog(url, 0, this.getLocalClassName());
		// 返回结果
		String serverResponseData = "";
		try {
			// 发送数据
			serverResponseData = NetUtils.doPOST("http://api.memberhub.example/user/verify",
					buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A null reply shows the server-error toast. An empty string still goes on to parsing and
		// fails there with the same toast.
		if (serverResponseData != null) {
			Boolean result = false;
			GlobalHelper.outLog("用户登录服务器反馈数据:" + serverResponseData, 0,
					this.getLocalClassName());
			try {
				JSONObject jsonObject = new JSONObject(serverResponseData);
				result = jsonObject.getBoolean("result");
				if (result) {

					// 用户登录成功将用户登录信息全方位存储
					Message message = new Message();
					message.obj = getString(R.string.success_login_success_msg);
					messageHandler.sendMessage(message);
					// 存储用户信息
					SystemConfig.setMemberAuthInfoJson(this, serverResponseData);
					// 读取用户信息 存入全局变量
					GlobalHelper.loadMemberInfo(this, serverResponseData);
					// autoLogin runs on a background thread, so the dialog is built through the
					// Handler on the main thread.
					showUpCardDialogHandler.sendEmptyMessage(0);
					saveUserAction(_ACTION, _MODEL, phone);

				} else {
					String errMsg = jsonObject.getString("msg");
					Message message = new Message();
					message.obj = errMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {// 捕捉网络异常并显示
				Message message = new Message();
				message.obj = "服务器异常,请稍候再试!";
				messageHandler.sendMessage(message);
				return;
			}
		} else {
			Message message = new Message();
			message.obj = "服务器异常,请稍候再试!";
			messageHandler.sendMessage(message);
			return;
		}
	}

	/**
	 * 注册成功弹出选择卡的对话框
	 */
	private void showRegCardDialog() {
		// Offers three ways out: "升级会员" opens CardAndServerActivity, "会员中心" opens
		// MemberCenterActivity, and the close icon just leaves. Each one dismisses the dialog and
		// finishes this screen.
		Dialog dialog = new PublicDialog(RegistActivity.this,
				R.style.PubDialogStyle);
		dialog.show();
		TextView dialogMsgTextView = (TextView) dialog
				.findViewById(R.id.msgTextView);
		// The dialog's own views are looked up after show() and then relabeled for the upgrade
		// offer.
		dialogMsgTextView.setText("您已经成为我们的免费会员,是否升级到付费会员?付费会员将享有更多优惠服务!");
		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		ok_but.setText("升级会员");
		ok_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before finish() stops the dialog from outliving this activity's
				// window.
				dialog.dismiss();
				// 调用提示消息的函数
				Message message = new Message();
				message.obj = "请选择除免费会员以外的其他会员身份.";
				messageHandler.sendMessage(message);

				// 这里要跳转到选卡界面
				Intent intent = new Intent(RegistActivity.this,
						CardAndServerActivity.class);
				startActivity(intent);
				RegistActivity.this.finish();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				RegistActivity.this.finish();
			}
		});

		Button cancel_but = (Button) dialog.findViewById(R.id.cancelButton);
		// The cancel button is made visible and restyled blue with white text, so it serves as the
		// member-center link.
		cancel_but.setVisibility(View.VISIBLE);
		cancel_but.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.button_blue_selector));
		cancel_but.setTextColor(this.getResources().getColor(
				R.color.text_white));
		cancel_but.setText("会员中心");
		cancel_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(RegistActivity.this,
						MemberCenterActivity.class);
				startActivity(intent);
				RegistActivity.this.finish();
			}
		});
	}

	/**
	 * [注册逻辑]点击注册触发事件
	 */
	class ButtonRegistClickListener implements OnClickListener {
		/**
		 * Checks the fields in a fixed order: phone, code, name, password. The phone must be 11
		 * characters matching 1, then 3–9, then nine digits. The code must be exactly 6
		 * characters, the name non-empty, and the password at least 6 characters. Example:
		 * "12345678901" is 11 characters but its second digit 2 fails the pattern, so only the
		 * phone field is flagged.
		 */
		@Override
		public void onClick(View v) {

			// 电话号码验证
			if (regPhoneEditText.getText().length() == 11
					&& regPhoneEditText.getText().toString().matches("^1[3-9]\\d{9}$")) {
				// 验证码验证
				if (regAuthEditText.getText().length() != 6) {
					Message message = new Message();
					FormVerify formVerify = new FormVerify();
					formVerify.setEditText(regAuthEditText);
					formVerify.setErrMsg("验证码错误!");
					message.obj = formVerify;
					formVerfiyHandler.sendMessage(message);
					// 用户名验证
				} else if (regNameEditText.getText().length() <= 0) {
					Message message = new Message();
					FormVerify formVerify = new FormVerify();
					formVerify.setEditText(regNameEditText);
					formVerify.setErrMsg("姓名不能为空!");
					message.obj = formVerify;
					formVerfiyHandler.sendMessage(message);
					// 密码验证
				} else if (regPassEditText.getText().length() < 6) {
					Message message = new Message();
					FormVerify formVerify = new FormVerify();
					formVerify.setEditText(regPassEditText);
					formVerify.setErrMsg("密码不能小于6位!");
					message.obj = formVerify;
					formVerfiyHandler.sendMessage(message);
				} else {
					// The "submitting" toast is queued before the registration thread starts.
					// Android does not allow network calls on the main thread.
					Message message = new Message();
					message.obj = getString(R.string.loading_submit_request_msg);
					messageHandler.sendMessage(message);
					new Thread() {

						@Override
						public void run() {
							doRegsit();
						}

					}.start();

				}
				// 如果验证不成功显示错误信息
			} else {
				Message message = new Message();
				FormVerify formVerify = new FormVerify();
				formVerify.setEditText(regPhoneEditText);
				formVerify.setErrMsg("请输入正确的手机号!");
				message.obj = formVerify;
				formVerfiyHandler.sendMessage(message);
			}
		}

	}

	/**
	 * 发送手机验证码
	 */
	class ButtonSendAutoCodeClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only checks that the field is not empty, not the 11-digit format. A short number
			// still triggers a request, and the server's reply decides the outcome.
			if (regPhoneEditText.getText().length() > 0) {
				// 发送验证码请求
				requestSendAuthCode();
				// 如果验证不成功显示错误信息
			} else {
				regPhoneEditText.setError("请先填写手机号!");
			}
		}
	}

}
