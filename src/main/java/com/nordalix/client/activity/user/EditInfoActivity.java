/*
 * Shows and saves the signed-in member's profile: real name, nickname, sex, licence yearly check
 * date, birthday, QQ and address. onCreate runs init, which reads the shared
 * BusinessInfo.memberInfo and finds the views. It then runs initForm to fill the form, event to
 * attach listeners and handler to build the validation handler. On save, the UI thread copies the
 * inputs into fields and starts a worker thread that runs subUserinfoInfo. That method posts the
 * form, reports the outcome through messageHandler, which this class does not declare, and on
 * success stores the returned data and closes the screen.
 */
package com.nordalix.client.activity.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.SelectDateDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.FormVerify;
import com.nordalix.client.model.MemberInfo;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity implements BaseInterface {
	private LinearLayout backButton;
	private TextView navgateTextView;
	private EditText realNameEditText;
	private LinearLayout realNameHelpButton;
	private EditText nickNameEditText;
	private LinearLayout nickNameHelpButton;
	private RadioGroup sexRadioGroup;
	private RadioButton femaleRadioButton;
	private RadioButton maleRadioButton;
	private EditText driverCardYearCheckDateEditText;
	private LinearLayout driverCardYearCheckHelpButton;
	private Button setDriverCardYearCheckDateButton;
	private EditText birthdayEditText;
	private LinearLayout birthdayHelpButton;
	private Button setBirthdayButton;
	private EditText qqEditText;
	private LinearLayout qqHelpButton;
	private EditText addressEditText;
	private LinearLayout addressHelpButton;
	private Button saveButton;
	/**
	 * Receives FormVerify messages from the save listener and marks the named EditText with its
	 * error. It is only assigned in handler(), so that call must come before the first save click.
	 */
	Handler formVerifyHandler;

	private ImageView clearRealNameButton;
	private ImageView clearNickNameButton;
	private ImageView clearDriverCardYearCheckDateButton;
	private ImageView clearBirthdayButton;
	private ImageView clearQQButton;
	private ImageView clearAddressButton;

	/**
	 * Refers to the same object as BusinessInfo.memberInfo; every prefill and both date dialogs
	 * read from it.
	 */
	MemberInfo memberInfo;
	/**
	 * Snapshot of the inputs taken on the UI thread when save is clicked; the worker thread gets
	 * these values as arguments.
	 */
	String realName = "";
	String nickName = "";
	String dcdate = "";
	String birthday = "";
	String qq = "";
	String address = "";
	/**
	 * Holds "1" for male or "0" for female; initForm sets it first and the radio listener keeps it
	 * in line with the checked button.
	 */
	String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit_info);
		init();
		// finish() in init only asks for the activity to close, and onCreate keeps running, so
		// this check is what stops initForm from dereferencing a null member.
		if (memberInfo == null) {
			return;
		}
		initForm();
		event();
		handler();
	}

	/**
	 * 初始化对像
	 */
	@Override
	public void init() {
		// When there is no member, finish() is requested but the views are still looked up below,
		// so onCreate can return safely afterwards.
		if (BusinessInfo.memberInfo != null) {
			memberInfo = BusinessInfo.memberInfo;
		} else {
			finish();
		}
		memberInfo = BusinessInfo.memberInfo;
		backButton = (LinearLayout) findViewById(R.id.backButton);
		navgateTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTextView.setText("完善个人资料");
		realNameEditText = (EditText) findViewById(R.id.realNameEditText);
		clearRealNameButton = (ImageView) findViewById(R.id.clearRealNameButton);
		realNameHelpButton = (LinearLayout) findViewById(R.id.realNameHelpButton);
		nickNameEditText = (EditText) findViewById(R.id.nickNameEditText);
		nickNameHelpButton = (LinearLayout) findViewById(R.id.nickNameHelpButton);
		clearNickNameButton = (ImageView) findViewById(R.id.clearNickNameButton);
		sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
		femaleRadioButton = (RadioButton) findViewById(R.id.femaleRadioButton);
		maleRadioButton = (RadioButton) findViewById(R.id.maleRadioButton);
		driverCardYearCheckDateEditText = (EditText) findViewById(R.id.driverCardYearCheckDateEditText);
		driverCardYearCheckHelpButton = (LinearLayout) findViewById(R.id.driverCardYearCheckHelpButton);
		setDriverCardYearCheckDateButton = (Button) findViewById(R.id.setDriverCardYearCheckDateButton);
		clearDriverCardYearCheckDateButton = (ImageView) findViewById(R.id.clearDriverCardYearCheckDateButton);
		birthdayEditText = (EditText) findViewById(R.id.birthdayEditText);
		birthdayHelpButton = (LinearLayout) findViewById(R.id.birthdayHelpButton);
		setBirthdayButton = (Button) findViewById(R.id.setBirthdayButton);
		clearBirthdayButton = (ImageView) findViewById(R.id.clearBirthdayButton);
		qqEditText = (EditText) findViewById(R.id.qqEditText);
		qqHelpButton = (LinearLayout) findViewById(R.id.qqHelpButton);
		clearQQButton = (ImageView) findViewById(R.id.clearQQButton);
		addressEditText = (EditText) findViewById(R.id.addressEditText);
		addressHelpButton = (LinearLayout) findViewById(R.id.addressHelpButton);
		clearAddressButton = (ImageView) findViewById(R.id.clearAddressButton);
		saveButton = (Button) findViewById(R.id.saveButton);
	}

	/**
	 * 初始表单
	 */
	private void initForm() {
		realNameEditText.setText(memberInfo.getName());
		nickNameEditText.setText((!TextUtils.isEmpty(memberInfo.getNickName())) ? memberInfo.getNickName() : "");
		// Only the exact string "1" selects male; any other value checks female and sets sex to
		// "0".
		if (memberInfo.getSex().equals("1")) {
			maleRadioButton.setChecked(true);
			sex = "1";
		} else {
			femaleRadioButton.setChecked(true);
			sex = "0";
		}
		driverCardYearCheckDateEditText.setText((!TextUtils.isEmpty(memberInfo.getDriverYearCheckDate())) ? memberInfo.getDriverYearCheckDate() : "");
		// The birthday also hides the literal text "null", which the other fields do not, so such
		// a value shows as an empty box.
		birthdayEditText.setText((!TextUtils.isEmpty(memberInfo.getBirghtday()) && !memberInfo.getBirghtday().equals("null")) ? memberInfo.getBirghtday() : "");
		qqEditText.setText((!TextUtils.isEmpty(memberInfo.getQq())) ? memberInfo.getQq() : "");
		addressEditText.setText((!TextUtils.isEmpty(memberInfo.getAddress())) ? memberInfo.getAddress() : "");
	}

	/**
	 * 事件
	 */
	@Override
	public void event() {
		// This only fires on a change of checked button. The initial value of sex therefore comes
		// from initForm, not from here.
		sexRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == maleRadioButton.getId()) {
					sex = "1";
				} else if (checkedId == femaleRadioButton.getId()) {
					sex = "0";
				}
			}
		});

		clearRealNameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				realNameEditText.setText("");
			}
		});

		clearBirthdayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				birthdayEditText.setText("");
			}
		});
		clearAddressButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addressEditText.setText("");
			}
		});
		clearDriverCardYearCheckDateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				driverCardYearCheckDateEditText.setText("");
			}
		});
		clearNickNameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nickNameEditText.setText("");
			}
		});

		clearQQButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qqEditText.setText("");
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		realNameHelpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageDialog(null, "您的真实姓名。请认真填写，用于年检、驾驶人违法信息推送、其他用车服务方面，非常重要！", EditInfoActivity.this);
			}
		});

		nickNameHelpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageDialog(null, "您的昵称，将会出现在社区以及活动评论、服务评论等显示用户名的地方，一个好的昵称会吸引更多眼球哦！", EditInfoActivity.this);
			}
		});

		driverCardYearCheckHelpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageDialog(null, "驾驶证年检日期，年检即将到期时，我们将给予您提醒！", EditInfoActivity.this);
			}
		});

		birthdayHelpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageDialog(null, "您的出生年月日，也许您将收到一份神秘的生日礼物哦！", EditInfoActivity.this);
			}
		});

		qqHelpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageDialog(null, "QQ号码，以便在您提出意见或建议时，与您取得联系！", EditInfoActivity.this);
			}
		});

		addressHelpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageDialog(null, "详细地址，用于寄送会员卡、油卡和小礼品等需要！", EditInfoActivity.this);
			}
		});

		//日期选择按钮点击事件
		setDriverCardYearCheckDateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showYearCheckDateDialog();
			}
		});

		setBirthdayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBirthdayDateDialog();
			}
		});

		//保存操作
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message inputErrObj = new Message();
				FormVerify formVerify = new FormVerify();
				// Real name is the only field checked; every other input may be empty and is still
				// sent.
				if (TextUtils.isEmpty(realNameEditText.getText())) {
					formVerify.setEditText(realNameEditText);
					formVerify.setErrMsg("真实姓名不能为空");
					inputErrObj.obj = formVerify;
					formVerifyHandler.sendMessage(inputErrObj);
				} else {

					// The values are read here, on the UI thread, because the worker thread below
					// must not touch views.
					realName = realNameEditText.getText().toString();
					nickName = nickNameEditText.getText().toString();
					dcdate = driverCardYearCheckDateEditText.getText().toString();
					birthday = birthdayEditText.getText().toString();
					qq = qqEditText.getText().toString();
					address = addressEditText.getText().toString();

					Message message = new Message();
					// Shown before the thread starts, so the user sees progress while the request
					// runs.
					message.obj = "正在保存...";
					messageHandler.sendMessage(message);

					//提交信息
					new Thread() {
						@Override
						public void run() {
							subUserinfoInfo(realName, nickName, sex, dcdate, birthday, qq, address);
						}
					}.start();

				}

			}
		});

	}

	/**
	 * 错误提示
	 */
	@Override
	public void handler() {
		formVerifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The cast assumes every message sent to this handler carries a FormVerify, which
				// holds for the one sender in this class.
				FormVerify verify = (FormVerify) msg.obj;
				EditText editText = verify.getEditText();
				editText.setError(verify.getErrMsg());
			}
		};
	}

	/**
	 * 年检日期输入日期对话框
	 */
	private void showYearCheckDateDialog() {
		// show() must run before findViewById, because the dialog's views exist only once it is
		// shown.
		final Dialog dateSelectDialog = new SelectDateDialog(EditInfoActivity.this, R.style.PubDialogStyle);
		dateSelectDialog.show();
		TextView navTitleTextView = (TextView) dateSelectDialog.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.public_nav_input_date));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		final EditText yearEditText = (EditText) dateSelectDialog.findViewById(R.id.yearEditText);
		final EditText monthEditText = (EditText) dateSelectDialog.findViewById(R.id.monthEditText);
		final EditText dayEditText = (EditText) dateSelectDialog.findViewById(R.id.dayEditText);

		// Prefills from the stored member value, not from what is currently in the form, so an
		// unsaved edit made earlier is not reflected here.
		if (!TextUtils.isEmpty(memberInfo.getDriverYearCheckDate())) {
			try {
				Date dcdate = format.parse(memberInfo.getDriverYearCheckDate());
				// Date.getYear returns the year minus 1900 and getMonth is zero-based, so adding
				// 1900 and 1 gives the numbers a person types; for a March date the month box
				// shows 3.
				yearEditText.setText(String.valueOf(dcdate.getYear() + 1900));
				monthEditText.setText(String.valueOf(dcdate.getMonth() + 1));
				dayEditText.setText(String.valueOf(dcdate.getDate()));
			} catch (ParseException e) {
				// A date that does not parse is only logged, and the three boxes stay empty.
				e.printStackTrace();
			}
		}

		Button sureButton = (Button) dateSelectDialog.findViewById(R.id.sure_but);
		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String orderDay = dayEditText.getText().toString();
				String orderMonth = monthEditText.getText().toString();
				String orderYear = yearEditText.getText().toString();

				StringBuffer sb = new StringBuffer();
				// The parts are joined exactly as typed, with no zero padding. A month typed as 5
				// stays "5", and DateUtil.isDate decides whether that form is accepted.
				sb.append(orderYear).append("-").append(orderMonth).append("-").append(orderDay);

				// The dialog stays open on an invalid date, so the user can correct it without
				// starting over.
				if (DateUtil.isDate(sb.toString())) {
					driverCardYearCheckDateEditText.setText(sb.toString());
					dateSelectDialog.dismiss();
				} else {
					GlobalHelper.outScreenMessage(EditInfoActivity.this, "无效的日期格式,请检查!", Toast.LENGTH_SHORT);
				}
			}
		});

		ImageView closeButton = (ImageView) dateSelectDialog.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateSelectDialog.dismiss();
			}
		});

	}

	/**
	 * 生日日期输入日期对话框
	 */
	private void showBirthdayDateDialog() {
		final Dialog dateSelectDialog = new SelectDateDialog(EditInfoActivity.this, R.style.PubDialogStyle);
		dateSelectDialog.show();
		TextView navTitleTextView = (TextView) dateSelectDialog.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.public_nav_input_date));
		final EditText yearEditText = (EditText) dateSelectDialog.findViewById(R.id.yearEditText);
		final EditText monthEditText = (EditText) dateSelectDialog.findViewById(R.id.monthEditText);
		final EditText dayEditText = (EditText) dateSelectDialog.findViewById(R.id.dayEditText);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Unlike initForm, this check does not exclude the text "null". That value fails to parse,
		// the ParseException is caught, and the boxes are left blank.
		if (!TextUtils.isEmpty(memberInfo.getBirghtday())) {
			try {
				Date dcdate = format.parse(memberInfo.getBirghtday());
				yearEditText.setText(String.valueOf(dcdate.getYear() + 1900));
				monthEditText.setText(String.valueOf(dcdate.getMonth() + 1));
				dayEditText.setText(String.valueOf(dcdate.getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		Button sureButton = (Button) dateSelectDialog.findViewById(R.id.sure_but);
		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String orderDay = dayEditText.getText().toString();
				String orderMonth = monthEditText.getText().toString();
				String orderYear = yearEditText.getText().toString();
				StringBuffer sb = new StringBuffer();
				sb.append(orderYear).append("-").append(orderMonth).append("-").append(orderDay);
				// Accepts the date in the same way as the yearly check dialog, but writes it to
				// the birthday field.
				if (DateUtil.isDate(sb.toString())) {
					birthdayEditText.setText(sb.toString());
					dateSelectDialog.dismiss();
				} else {
					GlobalHelper.outScreenMessage(EditInfoActivity.this, "无效的日期格式,请检查!", Toast.LENGTH_SHORT);
				}
			}
		});

		ImageView closeButton = (ImageView) dateSelectDialog.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateSelectDialog.dismiss();
			}
		});

	}

	/**
	 * 提交个人资料信息
	 */
	// * 参数说明
	// * id 用户ID
	// * real 真实姓名
	// * ddate 驾照年检日期
	// * nick 用户昵称
	// * sex 用户性别
	// * addr 用户通信地址
	// * bday 用户生日
	// * qq 用户QQ
	private void subUserinfoInfo(String realName, String nickName, String sex, String dcdate, String birthday, String qq, String address) {
		// Builds the request body as name=value pairs joined by "&&", with every value
		// URL-encoded. The id comes from BusinessInfo.memberInfo, not from the memberInfo field.
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("id=").append(encodeParam(BusinessInfo.memberInfo.getId()));
		buildUrlData.append("&&real=").append(encodeParam(realName));
		buildUrlData.append("&&ddate=").append(encodeParam(dcdate));
		buildUrlData.append("&&nick=").append(encodeParam(nickName));
		buildUrlData.append("&&sex=").append(encodeParam(sex));
		buildUrlData.append("&&addr=").append(encodeParam(address));
		buildUrlData.append("&&bday=").append(encodeParam(birthday));
		buildUrlData.append("&&qq=").append(encodeParam(qq));
		String url = "http://api.autoclub.example/v3/user/profile";
		String serverReturnMsg = "";
		try {
			// Any exception from the request is caught, and serverReturnMsg stays "". That falls
			// through to the network-error message below.
			serverReturnMsg = NetUtils.doPOST(url, buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		JSONObject jsonObject = null;
		Boolean sussed = false;
		// This network-error text is kept for the empty-response branch; the other branches
		// replace it.
		String data, returnMsg = "很抱歉,保存失败,请检查手机是否连接了WIFI或移动网络后重试!";
		// Logs only the length of the reply, which is 0 when the reply is null or empty.
		GlobalHelper.outLog("提交用户个人资料后服务器反馈数据长度:" + (TextUtils.isEmpty(serverReturnMsg) ? 0 : serverReturnMsg.length()), 0, getLocalClassName());
		if (!TextUtils.isEmpty(serverReturnMsg)) {
			try {
				jsonObject = new JSONObject(serverReturnMsg);
				// getBoolean throws JSONException when "result" is missing or not a boolean; the
				// catch below turns that into the "save failed" message.
				sussed = jsonObject.getBoolean("result");
				if (sussed) {
					//获取用户身份认证信息
					data = jsonObject.getString("data");
					returnMsg = "保存成功！";
					Message message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message);
					//保存用户的auth到系统配置中
					SystemConfig.setMemberAuthInfoJson(this, data);
					GlobalHelper.loadMemberInfo(this, data);

					// Closes the screen from the worker thread only after the success message has
					// been posted.
					finish();
				} else {
					returnMsg = "保存失败！";
					Message message = new Message();
					message.obj = returnMsg;
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				message.obj = "保存失败！";
				messageHandler.sendMessage(message);
			}
		} else {
			Message message = new Message();
			message.obj = returnMsg;
			messageHandler.sendMessage(message);
		}

	}

	/**
	 * Converts the value with String.valueOf and then URL-encodes it as UTF-8. A null becomes the
	 * text "null", and "a b" becomes "a+b".
	 */
	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; it is
			// turned into an unchecked exception so that callers need no try.
			throw new IllegalStateException(e);
		}
	}

}
