/*
 * Sends a new password for the member in BusinessInfo.memberInfo to a remote endpoint and reports
 * the outcome on screen. onCreate runs init, handler and event in that order, so views and
 * handlers exist before any listener can fire. A submit click posts a status message and starts a
 * worker thread that checks the field, posts the form and parses the JSON reply. The thread
 * touches the screen only through three Handlers built on the UI thread; on success it records the
 * action and closes the activity.
 */
package com.nordalix.client.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.FormVerify;
import com.nordalix.client.utils.MD5Util;
import com.nordalix.client.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLoginPassActivity extends BaseActivity implements BaseInterface {
	TextView navgateTitleTextView;
	EditText newPassEditText;
	Button submitBut;
	LinearLayout backButton;
	ImageView clearImageView;

	/**
	 * Passed to saveUserAction only after the server reports success.
	 */
	String _ACTION = "chg_pass";
	String _MODEL = "user_center";

	/**
	 * Created in handler() during onCreate, so each is bound to the UI thread's Looper and its
	 * handleMessage runs there even when the worker thread sends.
	 */
	Handler closeActivityHandler;
	Handler messageHandler;
	Handler formVerfiyHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_login_pass);
		// init must precede event, which attaches listeners to the views init looks up.
		init();
		handler();
		event();
	}

	@Override
	public void init() {
		this.navgateTitleTextView = (TextView) this.findViewById(R.id.navgetTitleTextView);
		this.navgateTitleTextView.setText(this.getString(R.string.label_change_login_pass));

		newPassEditText = (EditText) findViewById(R.id.newpassEditText);
		this.submitBut = (Button) findViewById(R.id.submitBut);
		this.backButton = (LinearLayout) this.findViewById(R.id.backButton);

		this.clearImageView = (ImageView) this.findViewById(R.id.clearImageView);

		this.backButton.setOnClickListener(new ButtonBackClickListener());
	}

	@Override
	public void handler() {
		// Expects msg.obj to be a String and shows it through GlobalHelper.outScreenMessage.
		this.messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(ChangeLoginPassActivity.this, message, 0);
			}
		};

		this.closeActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ChangeLoginPassActivity.this.finish();
			}
		};

		// Expects msg.obj to be a FormVerify and puts its error text on the EditText it carries.
		this.formVerfiyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FormVerify verify = (FormVerify) msg.obj;
				EditText editText = verify.getEditText();
				editText.setError(verify.getErrMsg());
			}
		};
	}

	@Override
	public void event() {
		this.submitBut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sent before the thread starts, so the notice appears whatever the result; each
				// click starts another thread.
				Message message = new Message();
				message.obj = "正在提交...";
				ChangeLoginPassActivity.this.messageHandler.sendMessage(message);
				doSubmit();
			}
		});

		this.clearImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeLoginPassActivity.this.newPassEditText.setText("");
			}
		});
	}

	public void doSubmit() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String newpass = ChangeLoginPassActivity.this.newPassEditText.getText().toString();

				// Blank input such as "   " trims to length 0 and takes the FormVerify branch;
				// non-blank input is hashed untrimmed.
				if (newpass.trim().length() > 0) {
					StringBuffer data = new StringBuffer();
					data.append("id=").append(BusinessInfo.memberInfo.getId());
					// The body reads like "id=42&password=" followed by whatever MD5Util.getMD5
					// returns for the typed bytes.
					data.append("&password=").append(MD5Util.getMD5(newpass.getBytes()));
					String rst = NetUtils.doPOST("http://api.autoservice.example/user/chgpass", data.toString(), "UTF-8");

					// A null reply gets the same failure text as an unparseable one.
					if (rst != null) {
						try {
							GlobalHelper.outLog("response data:" + rst, 0, ChangeLoginPassActivity.this.getLocalClassName());
							JSONObject jsonObj = new JSONObject(rst);
							// A missing "result" key, or a missing "msg" key on the failure path,
							// throws JSONException and lands in the catch below.
							Boolean result = jsonObj.getBoolean("result");
							if (result) {
								Message message = new Message();
								message.obj = "密码修改成功!";
								ChangeLoginPassActivity.this.messageHandler.sendMessage(message);
								ChangeLoginPassActivity.this.saveUserAction(_ACTION, _MODEL, BusinessInfo.memberInfo.getId());
								// Queued after the success message and the saveUserAction call, so
								// the toast is requested before finish runs.
								ChangeLoginPassActivity.this.closeActivityHandler.sendEmptyMessage(0);
							} else {
								String errMsg = jsonObj.getString("msg");
								Message message = new Message();
								message.obj = errMsg;
								ChangeLoginPassActivity.this.messageHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message message = new Message();
							message.obj = "很抱歉,密码修改失败,远程服务异常,请稍候再试!";
							ChangeLoginPassActivity.this.messageHandler.sendMessage(message);
						}
					} else {
						Message message = new Message();
						message.obj = "很抱歉,密码修改失败,远程服务异常,请稍候再试!";
						ChangeLoginPassActivity.this.messageHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					FormVerify formVerify = new FormVerify();
					formVerify.setEditText(ChangeLoginPassActivity.this.newPassEditText);
					formVerify.setErrMsg("新密码不能为空!");
					message.obj = formVerify;
					ChangeLoginPassActivity.this.formVerfiyHandler.sendMessage(message);
				}

			}
		};

		thread.start();

	}

	/**
	 * Closes the screen without submitting anything.
	 */
	class ButtonBackClickListener implements OnClickListener {
		public void onClick(View v) {
			ChangeLoginPassActivity.this.finish();
		}
	}
}
