/*
 * Collects a sign-up for one activity, looked up by the "aid" extra in BusinessInfo.activeMap, and
 * posts it to the server on a worker thread. onCreate must call init, event, handler and
 * buildMainPeopleAssistField in that order. init finds the views and parses the activity's
 * extra-field specs into assistFields, event wires the buttons, handler creates the main-thread
 * handlers the worker later posts to, and the last step inflates one input row per spec. On submit
 * the form is checked, then the main person's JSON object is joined with companion entries into
 * one JSON array. The reply supplies the order id, fee and balance, and a result dialog either
 * leads to a payment prompt for PayCenterActivity or closes the screen.
 */
package com.nordalix.client.activity.active;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.model.FormVerify;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名
 */
public class ActiveJoinActivity extends BaseActivity implements BaseInterface {
	EditText nameEditText;
	EditText phoneEditText;
	Button doJoinBut;
	Context context = this;
	LinearLayout backBut;
	TextView navTitle;
	/**
	 * Taken from the "aid" extra; it is the key into BusinessInfo.activeMap, the "a" request
	 * parameter and the id passed to saveUserAction.
	 */
	String activeId;
	ActiveInfo activeInfo;
	Bundle bundle;
	Handler messageHandler;
	/**
	 * Set by subJoinActive once the reply's result and msg are read. While false, back shows the
	 * give-up dialog and a result message re-enables the submit button; once true, back finishes
	 * directly and the button stays disabled.
	 */
	boolean isRegOK = false;
	/**
	 * Action and model names passed to saveUserAction just before the sign-up is sent.
	 */
	String _ACTION = "join";
	String _MODEL = "active";
	/**
	 * 步骤2 日期预约输入
	 */
	EditText dayEditText;
	EditText monthEditText;
	EditText yearEditText;
	EditText hourEditText;
	/**
	 * 步骤1是否预约
	 */
	CheckBox myWantOrderCheckBox;
	/**
	 * myWantOrderCheckBox 选中 显示的layout
	 */
	LinearLayout orderDateInputView;
	/**
	 * 你可预约的日期范围
	 */
	LinearLayout orderDateView;
	/**
	 * orderDate 是 年-月-日 加可选小时的组合字符串
	 */
	String orderDate;
	TextView activeStartEndDataTextView;
	Button addAdultButton;
	LinearLayout addPepoleView;
	Button addChilderButton;
	TextView mainPeopleRegTextView;
	/**
	 * Parsed extra-field specs in the order they appear in activeInfo; shared by the main person's
	 * rows and by every companion form built later.
	 */
	ArrayList<AssistField> assistFields = new ArrayList<AssistField>();
	/**
	 * One entry per spec, in the same order as assistFields; read by checkMainPeopleAssistField
	 * and buildMainPeopleJsonStr to find each row's EditText.
	 */
	ArrayList<AssistFieldView> mainPeopleAssistFields = new ArrayList<AssistFieldView>();
	/**
	 * Companion forms in the order they were added; the delete icon on a form removes its entry
	 * here together with its view.
	 */
	ArrayList<OtherPeople> otherPeoples = new ArrayList<OtherPeople>();
	ScrollView scrollView;
	Handler formVerifyHandler;
	Handler showPayDialogHandle;
	/**
	 * fee, balance and orderID are filled from a successful server reply. A positive fee together
	 * with isOnlinePay makes closing the result dialog open the payment prompt instead of
	 * finishing.
	 */
	int fee = 0;
	int balance = 0;
	String orderID = "";
	/**
	 * 是否可以在线支付
	 */
	boolean isOnlinePay = false;
	/**
	 * 附加信息,数据转换用字段
	 */
	String assistField;
	/**
	 * 儿童类型
	 */
	final int PEOPLE_TYPE_CHILD = 1;
	/**
	 * 成人类型
	 */
	final int PEOPLE_TYPE_ADULT = 2;
	/**
	 * 由于自驾游活动有特殊需求,默认显示此view
	 */
	boolean isShowPepoleTotalView = true;
	/**
	 * Views for the adult and child totals, used instead of per-person companion forms while
	 * isShowPepoleTotalView stays true.
	 */
	LinearLayout pepoleTotalView;
	EditText adultTotalEditText;
	EditText childerenTotalEditText;
	LinearLayout adultTotalHelpButton;
	LinearLayout childerenTotalView;
	Handler showMsgDialogHandler;
	ImageView clearAdultTotalTotalButton;
	ImageView clearChilderenTotalButton;
	LinearLayout mainPeopleAssistFieldListView;
	LinearLayout otherPeopleListView;

	/**
	 * The call order matters: event and handler use views found in init, and
	 * buildMainPeopleAssistField reads the assistFields list that init fills. If init finishes
	 * early because the activity is unknown, the later calls still run on the views it already
	 * found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_join);
		// Keeps the soft keyboard closed when the screen opens, even though the first field is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
		event();
		handler();
		buildMainPeopleAssistField();

	}

	@Override
	public void init() {
		phoneEditText = (EditText) findViewById(R.id.join_phone);
		nameEditText = (EditText) findViewById(R.id.join_name);
		doJoinBut = (Button) findViewById(R.id.sub_join_active_but);
		yearEditText = (EditText) findViewById(R.id.yearEditText);
		monthEditText = (EditText) findViewById(R.id.monthEditText);
		dayEditText = (EditText) findViewById(R.id.dayEditText);
		hourEditText = (EditText) findViewById(R.id.hourEditText);
		myWantOrderCheckBox = (CheckBox) findViewById(R.id.myWantOrderCheckBox);
		orderDateView = (LinearLayout) findViewById(R.id.orderDateView);
		orderDateInputView = (LinearLayout) findViewById(R.id.orderDateInputView);
		activeStartEndDataTextView = (TextView) findViewById(R.id.activeStartEndDataTextView);

		addAdultButton = (Button) findViewById(R.id.addAdultButton);
		addPepoleView = (LinearLayout) findViewById(R.id.addPepoleView);
		addChilderButton = (Button) findViewById(R.id.addChilderButton);
		mainPeopleRegTextView = (TextView) findViewById(R.id.mainPeopleRegTextView);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		backBut = (LinearLayout) findViewById(R.id.backButton);
		navTitle = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitle.setText(R.string.label_active_join);
		pepoleTotalView = (LinearLayout) findViewById(R.id.pepoleTotalView);
		adultTotalHelpButton = (LinearLayout) findViewById(R.id.adultTotalHelpButton);
		childerenTotalView = (LinearLayout) findViewById(R.id.childerenTotalView);
		adultTotalEditText = (EditText) findViewById(R.id.adultTotalEditText);
		childerenTotalEditText = (EditText) findViewById(R.id.childerenTotalEditText);
		clearAdultTotalTotalButton = (ImageView) findViewById(R.id.clearAdultTotalTotalButton);
		clearChilderenTotalButton = (ImageView) findViewById(R.id.clearChilderenTotalButton);

		mainPeopleAssistFieldListView = (LinearLayout) findViewById(R.id.mainPeopleAssistFieldListView);
		otherPeopleListView = (LinearLayout) findViewById(R.id.otherPeopleListView);

		// Both extras are read before any view text is set; every findViewById above has already
		// run, so later steps never meet unassigned view fields.
		bundle = getIntent().getExtras();
		activeId = bundle.getString("aid");
		assistField = bundle.getString("act_assist_field");
		// The activity must already be cached; without a cached entry there is nothing to show, so
		// the screen closes.
		if (BusinessInfo.activeMap != null) {
			activeInfo = BusinessInfo.activeMap.get(activeId);
		}
		if (activeInfo == null) {
			this.finish();
			return;
		}
		// Must run before the category check below, because a spec with state 1 clears
		// isShowPepoleTotalView and so decides which people section is shown.
		analysisAssistFiled();

		// Pre-fills name and phone from the logged-in member, so a logged-in user can usually
		// submit without typing them.
		if (BusinessInfo.memberInfo != null) {
			this.nameEditText.setText(BusinessInfo.memberInfo.getName());
			this.phoneEditText.setText(BusinessInfo.memberInfo.getPhoneOne());
		}
		// Booking is offered only for activities that accept orders. The allowed range text comes
		// from the service start and expiry strings.
		if (activeInfo.getIsAcceptOrder()) {
			orderDateView.setVisibility(View.VISIBLE);// 显示预约可选区
			activeStartEndDataTextView.setText(activeInfo.getServiceStartAt() + " 到 "
					+ activeInfo.getServiceExpireAt());

			Calendar c = GregorianCalendar.getInstance();
			c.setTime(new Date());
			yearEditText.setText(String.valueOf(c.get(Calendar.YEAR)));
			// Calendar.MONTH counts from 0, so 1 is added to get the month number the user
			// expects; the day is left for the user to enter.
			monthEditText.setText(String.valueOf(c.get(Calendar.MONTH) + 1));

		} else {
			orderDateView.setVisibility(View.GONE);
		}
		// Only the category with this fixed id (also tested in showGoPayDialog) gets a people
		// section. It shows either the totals inputs or, when some spec has state 1, the add-adult
		// and add-child buttons.
		if (activeInfo.getCataId().equals("4fbafe3f504a130c0c00000e")) {
			// 自驾游活动需要显示人数统计区
			if (isShowPepoleTotalView) {
				pepoleTotalView.setVisibility(View.VISIBLE);
			} else {
				addPepoleView.setVisibility(View.VISIBLE);
				mainPeopleRegTextView.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public void event() {
		// Explains how the two totals are meant to be filled: blank for a lone sign-up, otherwise
		// an adult count that includes the user.
		adultTotalHelpButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActiveJoinActivity.this
						.showMessageDialog(
								null,
								"当前自驾游活动可以一次性报名多人，如果只是您一个人报名，[成人总数]和[儿童总数]请留空！否则请填写包括您在内的成人总数，如果没有儿童参加活动，则[儿童总数]请留空。",
								ActiveJoinActivity.this);
			}
		});
		// Validation stops at the first failing step. Name and phone errors go to
		// formVerifyHandler, which marks the field; date errors go to messageHandler; extra-field
		// errors are raised inside the check methods.
		doJoinBut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String joinName = nameEditText.getText().toString();
				String joinPhone = phoneEditText.getText().toString();
				if (TextUtils.isEmpty(joinName)) {
					Message message = new Message();
					FormVerify formVerify = new FormVerify();
					formVerify.setEditText(ActiveJoinActivity.this.nameEditText);
					formVerify.setErrMsg(getString(R.string.error_username_is_null));
					message.obj = formVerify;
					ActiveJoinActivity.this.formVerifyHandler.sendMessage(message);
				} else if (TextUtils.isEmpty(joinPhone) || !joinPhone.matches("^1[3-9]\\d{9}$")) {
					Message message = new Message();
					FormVerify formVerify = new FormVerify();
					formVerify.setEditText(ActiveJoinActivity.this.phoneEditText);
					formVerify.setErrMsg(getString(R.string.error_phone_is_null));
					message.obj = formVerify;
					ActiveJoinActivity.this.formVerifyHandler.sendMessage(message);
				} else {
					if (myWantOrderCheckBox.isChecked()) {
						String orderDay = dayEditText.getText().toString();
						String orderMonth = monthEditText.getText().toString();
						String orderYear = yearEditText.getText().toString();
						String hour = "";
						// The hour, if given, is kept after a space and is never validated; only
						// the year-month-day part is checked.
						if (hourEditText.getText().toString().length() > 0) {
							hour = " " + hourEditText.getText().toString();
						}

						StringBuffer sb = new StringBuffer();
						// Parts are joined without zero padding, e.g. month 3 and day 5 give
						// "Y-3-5". The yyyy-MM-dd parser still reads single digits.
						sb.append(orderYear).append("-").append(orderMonth).append("-")
								.append(orderDay);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

						// If DateUtil.isDate rejects the joined string, the invalid-date message
						// is shown and nothing is sent.
						if (DateUtil.isDate(sb.toString())) {
							String toDay = sdf.format(new Date());
							if (!activeInfo.getServiceStartAt().equals("")
									&& !activeInfo.getServiceExpireAt().equals("")) {
								try {
									Date serviceStartAt = sdf.parse(activeInfo.getServiceStartAt());
									Date serviceExpireAt = sdf.parse(activeInfo.getServiceExpireAt());
									Date tempDate = sdf.parse(sb.toString());
									// The parsed date is midnight of the chosen day and is
									// compared with the current moment. Entering today's date
									// therefore fails, and tomorrow is the earliest day accepted.
									if (!tempDate.after(new Date())) {
										Message message = new Message();
										message.obj = "预约日期必须是在 " + toDay + " 之后,请重新填写!";
										messageHandler.sendMessage(message);
										return;
									}
									// Both bounds are exclusive: a date equal to the service start
									// or expiry day is rejected.
									if (!(tempDate.after(serviceStartAt) && tempDate
											.before(serviceExpireAt))) {
										Message message = new Message();
										message.obj = "预约日期不在活动可预约日期范围内,请重新填写!";
										messageHandler.sendMessage(message);
										return;
									}
								} catch (ParseException e) {
									// If a stored service date cannot be parsed, the trace is
									// printed and the chosen date is accepted without range
									// checks.
									e.printStackTrace();
								}

							} else {
								// With only a start date, the chosen day must lie after both now
								// and the start. With only an expiry date, or neither, the valid
								// date passes with no range check.
								if (!activeInfo.getServiceStartAt().equals("")
										&& activeInfo.getServiceExpireAt().equals("")) {
									try {

										Date serviceStartAt = sdf.parse(activeInfo
												.getServiceStartAt());
										Date tempDate = sdf.parse(sb.toString());
										if (!tempDate.after(new Date())) {
											Message message = new Message();
											message.obj = "预约日期必须是在" + toDay + "之后,请重新填写!";
											messageHandler.sendMessage(message);
											return;
										}
										if (!tempDate.after(serviceStartAt)) {
											Message message = new Message();
											message.obj = "预约日期必须在活动开始日期之后,请重新填写!";
											messageHandler.sendMessage(message);
											return;
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}

								}
							}
							// Kept in a field because buildMainPeopleJsonStr reads it later as the
							// "reserve" value.
							orderDate = sb.toString() + hour;

						} else {
							Message message = new Message();
							message.obj = "预约日期无效,请检查!";
							messageHandler.sendMessage(message);
							return;
						}
					}

					if (ActiveJoinActivity.this.checkMainPeopleAssistField()) {

						final String mainPeopleJsonStr = ActiveJoinActivity.this
								.buildMainPeopleJsonStr();
						// With the totals view shown, companion forms are not checked, because
						// their entries are generated from the counts instead.
						if (isShowPepoleTotalView || checkOtherPeopleAssistField()) {
							String otherPeopleJsonStr = ActiveJoinActivity.this
									.buildOtherPeopleJsonStr();

							final StringBuffer sbBuffer = new StringBuffer();
							// Builds one JSON array with the main person first, e.g.
							// "[{main},{a1},{c1}]", or "[{main}]" when no companions were
							// produced.
							if (!TextUtils.isEmpty(otherPeopleJsonStr)) {
								sbBuffer.append("[").append(mainPeopleJsonStr + ",").append(
										otherPeopleJsonStr).append("]");
							} else {
								sbBuffer.append("[").append(mainPeopleJsonStr).append("]");
							}
							saveUserAction(_ACTION, _MODEL, activeId);
							Message message = new Message();
							message.obj = "正在提交报名信息,请稍候...";
							ActiveJoinActivity.this.messageHandler.sendMessage(message);
							// Disabled before the worker starts so a second tap cannot send a
							// duplicate sign-up; showMsgDialogHandler re-enables it only while
							// isRegOK is false.
							doJoinBut.setEnabled(false);
							// The network call runs off the main thread; the worker reports back
							// only through the handlers, which run on the main thread.
							new Thread() {

								@Override
								public void run() {
									ActiveJoinActivity.this.subJoinActive(sbBuffer.toString());
								}
							}.start();
						}

					}

				}

			}
		});
		backBut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActiveJoinActivity.this.showCancelDialog();
			}
		});
		myWantOrderCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myWantOrderCheckBox.isChecked()) {
					Animation hiddenAction = AnimationUtils.loadAnimation(
							ActiveJoinActivity.this, R.anim.push_left_in);
					orderDateInputView.setAnimation(hiddenAction);
					orderDateInputView.setVisibility(View.VISIBLE);
				} else {
					Animation hiddenAction = AnimationUtils.loadAnimation(
							ActiveJoinActivity.this, R.anim.push_left_out);
					orderDateInputView.setAnimation(hiddenAction);
					orderDateInputView.setVisibility(View.GONE);
				}

			}
		});
		addAdultButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActiveJoinActivity.this.buildOtherPeopleForm(PEOPLE_TYPE_ADULT);

			}
		});
		addChilderButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActiveJoinActivity.this.buildOtherPeopleForm(PEOPLE_TYPE_CHILD);

			}
		});
		clearAdultTotalTotalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adultTotalEditText.setText("");

			}
		});
		clearChilderenTotalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				childerenTotalEditText.setText("");

			}
		});
	}

	@Override
	public void handler() {
		// Handlers built without a Looper bind to the thread creating them, here the main thread,
		// so messages from the worker can safely touch views.
		this.messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(ActiveJoinActivity.this, message, 0);
			}
		};
		// Shows the error text on the EditText carried in the FormVerify message.
		this.formVerifyHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				FormVerify verify = (FormVerify) msg.obj;
				EditText editText = verify.getEditText();
				editText.setError(verify.getErrMsg());
			}
		};
		this.showPayDialogHandle = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				showGoPayDialog();

			}
		};
		// Receives the outcome text from subJoinActive. The button comes back only when
		// registration did not reach isRegOK, so the user can retry after a failure.
		this.showMsgDialogHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String showMsg = (String) msg.obj;
				if (!isRegOK) {
					doJoinBut.setEnabled(true);
				}

				showMessageDialog(null, showMsg);

			}
		};
	}

	/**
	 * Runs on the worker thread started by the submit button. It posts the activity id, device id,
	 * platform, the activity's cid and the JSON array, then sends exactly one message to
	 * showMsgDialogHandler on every path.
	 */
	@SuppressWarnings("unused")
	private void subJoinActive(String v) {
		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("a=").append(activeId);

		// Reads the device id through TelephonyManager and sends it with the sign-up as "dvd".
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		buildUrlData.append("&&dvd=").append(deviceId);
		buildUrlData.append("&&apd=").append("android");
		buildUrlData.append("&&cid=").append(activeInfo.getCid());
		buildUrlData.append("&&v=").append(v);

		String serverReturnMsg = "";
		// Any exception from the POST leaves serverReturnMsg empty, which takes the default
		// network-failure message path below.
		try {
			serverReturnMsg = NetUtils.doPOST("https://api.carclub.example/v3/activity/members?",
					buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Boolean returnBol = false;
		// Default message, shown when there is no reply or the reply lacks a readable "result"
		// field.
		String returnMsg = "很抱歉,报名失败,请检查手机是否连接了WIFI或移动网络!";

		GlobalHelper.outLog("提交活动报名信息反馈数据:" + serverReturnMsg, 0,
				this.getLocalClassName());
		if (!TextUtils.isEmpty(serverReturnMsg)) {
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				returnBol = jsonObject.getBoolean("result");
				returnMsg = jsonObject.getString("msg");
				// Set right after result and msg are read and before result is tested, so a reply
				// with result false also marks registration as done. A JSONException on "result"
				// or "msg" leaves it false.
				this.isRegOK = true;
				if (returnBol) {
					this.orderID = jsonObject.getString("orderid");
					this.fee = jsonObject.getInt("fee");
					this.balance = jsonObject.getInt("balance");
					this.isOnlinePay = jsonObject.getBoolean("paymentable");

					// The server's new participant count updates the cached activity through a
					// fresh ActiveInfo carrying only the id and count.
					int total = jsonObject.getInt("total");
					ActiveInfo activeInfo = new ActiveInfo();
					activeInfo.setActiveID(activeId);
					activeInfo.setMember(total);
					GlobalHelper.updateActiveMember(activeInfo);
					// Flags locally that an activity order now exists.
					SystemConfig.setActiveOrderFlag(this, true);

					Message message = new Message();
					message.obj = returnMsg;
					this.showMsgDialogHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.obj = returnMsg;
					this.showMsgDialogHandler.sendMessage(message);
				}

			} catch (JSONException e) {
				// If parsing fails after result and msg were read, the dialog shows the server's
				// msg rather than the default text.
				e.printStackTrace();
				Message message = new Message();
				message.obj = returnMsg;
				this.showMsgDialogHandler.sendMessage(message);
			}
		} else {
			Message message = new Message();
			message.obj = returnMsg;
			this.showMsgDialogHandler.sendMessage(message);
		}

	}

	/**
	 * Each spec string has the form name|hint|help|state and must split into at least four parts
	 * with a numeric state. Any spec with state 1 switches the form from totals to per-companion
	 * entry.
	 */
	private void analysisAssistFiled() {
		if (activeInfo != null) {
			if (activeInfo.getAssistField() != null && activeInfo.getAssistField().length > 0) {
				for (int i = 0; i < activeInfo.getAssistField().length; i++) {
					String[] asField = activeInfo.getAssistField()[i].split("\\|");
					AssistField assistField = new AssistField();
					assistField.setFieldName(asField[0]);
					assistField.setFieldFormHit(asField[1]);
					assistField.setFieldFormHelpInfo(asField[2]);
					assistField.setFieldState(Integer.parseInt(asField[3])); // 0:不显示
					if (assistField.getFieldState() == 1) {
						this.isShowPepoleTotalView = false;
					}
					assistFields.add(assistField);

				}
			}
		}
	}

	/**
	 * Adds one row per spec for the main person, whatever its state, in list order.
	 * checkMainPeopleAssistField and buildMainPeopleJsonStr later walk these rows.
	 */
	private void buildMainPeopleAssistField() {
		Iterator<AssistField> iterator = assistFields.iterator();
		LayoutInflater inflater = this.getLayoutInflater();

		while (iterator.hasNext()) {
			AssistField assistField = iterator.next();
			final String fieldHelp = assistField.getFieldFormHelpInfo();
			View assistFieldView = inflater.inflate(R.layout.active_join_assist_field_item, null);
			final EditText fieldEditText = (EditText) assistFieldView
					.findViewById(R.id.fieldEditText);
			fieldEditText.setHint(assistField.getFieldFormHit());
			// Identity numbers get capital-letter input so letters in the number are typed in
			// upper case.
			if (assistField.getFieldName().equals("identity_card")) {
				// identity_card 文本类型为 身份证号
				fieldEditText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			}
			// A plate number saved in shared preferences is pre-filled, so returning users need
			// not type it again.
			if (assistField.getFieldName().equals("car_plate_number")) {
				// car_plate_number 文本类型为 车牌号 从sharepref中获取car plateNo
				fieldEditText.setText(SystemConfig.getCarPlateNoForSharePref(this));
			}

			ImageView clearFieldImageView = (ImageView) assistFieldView
					.findViewById(R.id.clearFieldImageView);
			clearFieldImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					fieldEditText.setText("");

				}
			});
			LinearLayout fieldHelpButton = (LinearLayout) assistFieldView
					.findViewById(R.id.fieldHelpButton);
			fieldHelpButton.setVisibility(View.VISIBLE);
			// Each row's help icon shows that spec's help text, captured per row in fieldHelp.
			fieldHelpButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActiveJoinActivity.this.showMessageDialog("附加信息说明", fieldHelp,
							ActiveJoinActivity.this);

				}
			});

			AssistFieldView afv = new AssistFieldView();
			afv.setAssistField(assistField);
			afv.setAssistFieldView(assistFieldView);
			mainPeopleAssistFields.add(afv);
			mainPeopleAssistFieldListView.addView(assistFieldView);

		}

	}

	/**
	 * Adds one companion card for an adult or a child. Its first row is always a name row with no
	 * AssistField, followed by extra rows chosen by type. The card and its model are stored
	 * together so deletion and validation stay in step.
	 */
	private void buildOtherPeopleForm(final int peopleType) {
		if (otherPeopleListView.isShown() == false) {
			otherPeopleListView.setVisibility(View.VISIBLE);
		}

		LayoutInflater inflater = this.getLayoutInflater();
		final OtherPeople otherPeople = new OtherPeople();
		otherPeople.setPeopleType(peopleType);
		final View otherPeopleView = inflater.inflate(R.layout.active_join_people, null);
		ImageView delPeopleImageView = (ImageView) otherPeopleView
				.findViewById(R.id.delPeopleImageView);
		// Removes the card from the screen and from otherPeoples at once; the list view hides
		// again when the last companion is gone.
		delPeopleImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				otherPeopleListView.removeView(otherPeopleView);
				otherPeoples.remove(otherPeople);
				if (otherPeoples.size() == 0) {
					otherPeopleListView.setVisibility(View.GONE);
				}

			}
		});
		LinearLayout fieldListView = (LinearLayout) otherPeopleView
				.findViewById(R.id.assistFieldListView);
		View nameAssistFieldView = inflater.inflate(R.layout.active_join_assist_field_item, null);
		final EditText nameEditText = (EditText) nameAssistFieldView.findViewById(R.id.fieldEditText);
		if (peopleType == PEOPLE_TYPE_ADULT) {
			nameEditText.setHint("附加成人姓名");
		} else {
			nameEditText.setHint("附加儿童姓名");
		}

		ImageView clearNameImageView = (ImageView) nameAssistFieldView
				.findViewById(R.id.clearFieldImageView);
		clearNameImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nameEditText.setText("");

			}
		});
		// This name row has no AssistField attached. The check and JSON builders therefore treat
		// position 1 as the name and call getAssistField only on later rows.
		AssistFieldView assistFieldView = new AssistFieldView();
		assistFieldView.setAssistFieldView(nameAssistFieldView);
		otherPeople.getAssistFieldViews().add(assistFieldView);
		fieldListView.addView(nameAssistFieldView);

		// 儿童只需要 姓名 和 出生年月即可
		Iterator<AssistField> iterator = assistFields.iterator();
		// Adults get a row for every spec whose state is not 0. Children get only the
		// identity_card spec, re-labelled as a birth date.
		if (peopleType == PEOPLE_TYPE_ADULT) {
			while (iterator.hasNext()) {
				AssistField assistField = iterator.next();
				if (assistField.getFieldState() != 0) {
					final View otherAssistFieldView = inflater.inflate(
							R.layout.active_join_assist_field_item, null);
					final EditText fieldEditText = (EditText) otherAssistFieldView
							.findViewById(R.id.fieldEditText);
					fieldEditText.setHint(assistField.getFieldFormHit());
					if (assistField.getFieldName().equals("identity_card")) {
						// identity_card 文本类型为 身份证号
						fieldEditText.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					}

					ImageView clearFieldImageView = (ImageView) otherAssistFieldView
							.findViewById(R.id.clearFieldImageView);
					clearFieldImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							fieldEditText.setText("");
						}
					});

					AssistFieldView afv = new AssistFieldView();
					afv.setAssistField(assistField);
					afv.setAssistFieldView(otherAssistFieldView);
					otherPeople.getAssistFieldViews().add(afv);
					fieldListView.addView(otherAssistFieldView);

				}
			}
		} else {
			while (iterator.hasNext()) {
				AssistField assistField = iterator.next();
				// 儿童只需要 姓名 和 出生年月即可
				if (assistField.getFieldName().equals("identity_card")) {
					final View otherAssistFieldView = inflater.inflate(
							R.layout.active_join_assist_field_item, null);
					final EditText fieldEditText = (EditText) otherAssistFieldView
							.findViewById(R.id.fieldEditText);
					// For children, the identity_card row is reused for the birth date, so the
					// value is still sent under the identity_card key.
					fieldEditText.setHint("出生年月,格式如:20101010");
					if (assistField.getFieldName().equals("identity_card")) {
						// 儿童出生年月 输入类型仅带大写标志
						fieldEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					}

					ImageView clearFieldImageView = (ImageView) otherAssistFieldView
							.findViewById(R.id.clearFieldImageView);
					clearFieldImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							fieldEditText.setText("");
						}
					});

					AssistFieldView afv = new AssistFieldView();
					afv.setAssistField(assistField);
					afv.setAssistFieldView(otherAssistFieldView);
					otherPeople.getAssistFieldViews().add(afv);
					fieldListView.addView(otherAssistFieldView);

				}
			}
		}

		otherPeople.setMainView(otherPeopleView);
		otherPeoples.add(otherPeople);
		otherPeopleListView.addView(otherPeopleView);
		// Posted so the scroll runs after the new card has been laid out; scrolling at once would
		// not yet reach the new bottom.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * One parsed spec: the key used in JSON, the input hint, the help text, and a state where 0
	 * marks a field left off adult companion forms.
	 */
	class AssistField {

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}

		public String getFieldFormHit() {
			return fieldFormHit;
		}

		public void setFieldFormHit(String fieldFormHit) {
			this.fieldFormHit = fieldFormHit;
		}

		public String getFieldFormHelpInfo() {
			return fieldFormHelpInfo;
		}

		public void setFieldFormHelpInfo(String fieldFormHelpInfo) {
			this.fieldFormHelpInfo = fieldFormHelpInfo;
		}

		public int getFieldState() {
			return fieldState;
		}

		public void setFieldState(int fieldState) {
			this.fieldState = fieldState;
		}

		String fieldName;
		String fieldFormHit;
		String fieldFormHelpInfo;

		int fieldState;// 0:不显示

	}

	/**
	 * Pairs an inflated row with its spec so its EditText can be found again by id; companion name
	 * rows leave the spec null.
	 */
	class AssistFieldView {

		private AssistField assistField;
		private View assistFieldView;

		public AssistField getAssistField() {
			return assistField;
		}

		public void setAssistField(AssistField assistField) {
			this.assistField = assistField;
		}

		public View getAssistFieldView() {
			return assistFieldView;
		}

		public void setAssistFieldView(View assistFieldView) {
			this.assistFieldView = assistFieldView;
		}
	}

	/**
	 * One added companion: its card view, its type (2 adult, 1 child) and its rows in display
	 * order, name first.
	 */
	class OtherPeople {
		private View mainView;
		private int peopleType;// 2:成人 1:儿童

		public View getMainView() {
			return mainView;
		}

		public void setMainView(View mainView) {
			this.mainView = mainView;
		}

		public int getPeopleType() {
			return peopleType;
		}

		public void setPeopleType(int peopleType) {
			this.peopleType = peopleType;
		}

		public ArrayList<AssistFieldView> getAssistFieldViews() {
			return assistFieldViews;
		}

		public void setAssistFieldViews(ArrayList<AssistFieldView> assistFieldViews) {
			this.assistFieldViews = assistFieldViews;
		}

		private ArrayList<AssistFieldView> assistFieldViews = new ArrayList<AssistFieldView>();

	}

	/**
	 * Until registration is marked done, back asks for confirmation; afterwards it closes the
	 * screen at once.
	 */
	@Override
	public void onBackPressed() {
		if (this.isRegOK == false) {
			showCancelDialog();
		} else {
			finish();
		}

	}

	/**
	 * Walks the main person's rows in order and stops at the first empty one, naming that spec's
	 * hint in a dialog; returns true only if every row has text.
	 */
	private boolean checkMainPeopleAssistField() {

		boolean isOk = true;
		Iterator<AssistFieldView> iterator = mainPeopleAssistFields.iterator();
		while (iterator.hasNext()) {
			AssistFieldView assistFieldView = iterator.next();
			EditText fieldEditText = (EditText) assistFieldView.getAssistFieldView().findViewById(
					R.id.fieldEditText);
			if (TextUtils.isEmpty(fieldEditText.getText())) {
				showMessageDialog(null, "请填写" + assistFieldView.getAssistField().getFieldFormHit(),
						this);
				isOk = false;
				break;
			}
		}
		return isOk;
	}

	/**
	 * Returns false at the first companion row whose text has one character or fewer, marking that
	 * EditText with an error. Position 1 of each card is the name row, so its message names the
	 * person type instead of a spec.
	 */
	private boolean checkOtherPeopleAssistField() {
		boolean isOk = true;
		Iterator<OtherPeople> iterator = otherPeoples.iterator();
		while (iterator.hasNext()) {
			OtherPeople otherPeople = iterator.next();
			Iterator<AssistFieldView> iterator1 = otherPeople.getAssistFieldViews().iterator();
			int index = 1;
			while (iterator1.hasNext()) {
				AssistFieldView assistFieldView = iterator1.next();
				EditText editText = (EditText) assistFieldView.getAssistFieldView().findViewById(
						R.id.fieldEditText);

				// 如果是儿童那么 第一个肯定是姓名
				if (index == 1 && otherPeople.getPeopleType() == this.PEOPLE_TYPE_CHILD
						&& editText.getText().length() <= 1) {

					editText.setError("请填写附加儿童姓名");
					isOk = false;
					return isOk;
				}
				// A child's name row was already handled above, so this branch only reaches adult
				// name rows.
				if (index == 1 && editText.getText().length() <= 1) {
					editText.setError("请填写附加成人姓名");
					isOk = false;
					return isOk;
				} else if (editText.getText().length() <= 1) {
					editText.setError("请填写" + assistFieldView.getAssistField().getFieldFormHit());
					isOk = false;
					return isOk;
				}
				index++;
			}
		}
		return isOk;
	}

	/**
	 * Returns companion entries as comma-joined JSON objects without brackets, or an empty string
	 * when there are none. The submit handler relies on that empty string to omit the comma after
	 * the main person.
	 */
	private String buildOtherPeopleJsonStr() {
		StringBuffer sb = new StringBuffer();
		if (!isShowPepoleTotalView) {
			Iterator<OtherPeople> iterator = otherPeoples.iterator();

			try {
				while (iterator.hasNext()) {
					OtherPeople otherPeople = iterator.next();
					Iterator<AssistFieldView> assistFieldViewIter = otherPeople
							.getAssistFieldViews().iterator();
					JSONObject jsonObject = new JSONObject();
					int index = 1;
					jsonObject.put("type", otherPeople.getPeopleType());
					while (assistFieldViewIter.hasNext()) {
						AssistFieldView assistFieldView = assistFieldViewIter.next();
						EditText fieldEditText = (EditText) assistFieldView.getAssistFieldView()
								.findViewById(R.id.fieldEditText);
						// Position 1 is the name row, sent as "name"; later rows are sent under
						// their spec's field name, all URL-encoded.
						if (index == 1) {
							// 第一项为 姓名
							jsonObject.put("name", URLEncoder.encode(fieldEditText.getText()
									.toString()));
						} else {
							jsonObject.put(assistFieldView.getAssistField().getFieldName(),
									URLEncoder.encode(fieldEditText.getText().toString()));
						}
						index++;
					}
					// A comma follows every object except the last, so the result can be dropped
					// straight into the array.
					if (iterator.hasNext()) {
						sb.append(jsonObject.toString()).append(",");
					} else {
						sb.append(jsonObject.toString());
					}
				}

			} catch (JSONException jsex) {
				jsex.printStackTrace();
			}
		} else {
			// 由于自驾游活动有特殊需求,默认显示此view
			// 自驾游成人总数 - 自己 + 儿童总数

			int adultTotal = 0;
			int childerenTolta = 0;
			// The adult total includes the user, so total minus one entries are generated, and a
			// total of 1 or blank adds none. Example: adults 3 and children 2 give two adult
			// entries numbered 1 and 2, a comma, then two child entries numbered 1 and 2.
			if (!TextUtils.isEmpty(adultTotalEditText.getText().toString())
					&& Integer.parseInt(adultTotalEditText.getText().toString()) > 1) {
				adultTotal = Integer.parseInt(adultTotalEditText.getText().toString());
				for (int index = 0; index < (adultTotal - 1); index++) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject();

						// 成人类型为2
						jsonObject.put("type", "2");

						// 自动生成的
						jsonObject.put("name", URLEncoder.encode("亲友" + String.valueOf(index + 1)));
						if (index < (adultTotal - 2)) {
							sb.append(jsonObject.toString()).append(",");
						} else {
							sb.append(jsonObject.toString());
						}
					} catch (JSONException jsex) {
						jsex.printStackTrace();
						break;
					}
				}
			}
			// Child entries are generated only for a total above 0. The separator is added only
			// when adult entries came first, so no leading comma appears.
			if (!TextUtils.isEmpty(childerenTotalEditText.getText().toString())
					&& Integer.parseInt(childerenTotalEditText.getText().toString()) > 0) {
				// 只有前面已有成人项时才需要分隔符
				if (sb.length() > 0) {
					sb.append(",");
				}
				childerenTolta = Integer.parseInt(childerenTotalEditText.getText().toString());
				for (int index = 0; index < childerenTolta; index++) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject();
						// 儿童类型为1
						jsonObject.put("type", "1");
						// 自动生成的
						jsonObject.put("name", URLEncoder.encode("儿童" + String.valueOf(index + 1)));
						if (index < (childerenTolta - 1)) {
							sb.append(jsonObject.toString()).append(",");
						} else {
							sb.append(jsonObject.toString());
						}
					} catch (JSONException jsex) {
						jsex.printStackTrace();
						break;
					}
				}
			}

		}

		return sb.toString();

	}

	/**
	 * Builds the main person's object: encoded name, member id or "" when not logged in, phone,
	 * booking date, type 2 and one encoded value per extra field.
	 */
	private String buildMainPeopleJsonStr() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", URLEncoder.encode(nameEditText.getText().toString()));
			jsonObject.put("user",
					BusinessInfo.memberInfo != null ? BusinessInfo.memberInfo.getId() : "");
			jsonObject.put("phone", phoneEditText.getText().toString());
			// orderDate stays null when no booking date was accepted, and org.json's put with a
			// null value drops the key, so "reserve" is then omitted.
			jsonObject.put("reserve", orderDate);
			jsonObject.put("type", 2);
			Iterator<AssistFieldView> iterator = mainPeopleAssistFields.iterator();
			while (iterator.hasNext()) {
				AssistFieldView assistFieldView = iterator.next();
				EditText fieldEditText = (EditText) assistFieldView.getAssistFieldView()
						.findViewById(R.id.fieldEditText);
				jsonObject.put(assistFieldView.getAssistField().getFieldName(),
						URLEncoder.encode(fieldEditText.getText().toString()));

			}
		} catch (JSONException jsex) {
			jsex.printStackTrace();
		}
		return jsonObject.toString();

	}

	/**
	 * Asks before leaving: the sure button closes the screen, while the close icon and cancel
	 * button only dismiss the dialog.
	 */
	private void showCancelDialog() {
		final Dialog dialog = new PublicDialog(ActiveJoinActivity.this, R.style.PubDialogStyle);
		dialog.show();
		TextView msg = (TextView) dialog.findViewById(R.id.msgTextView);
		msg.setText("您确定要放弃报名吗?");
		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		ok_but.setText("确定");
		ok_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();// 删除此弹窗对象
				ActiveJoinActivity.this.finish();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();// 删除此弹窗对象
			}
		});

		Button cancel_but = (Button) dialog.findViewById(R.id.cancelButton);
		cancel_but.setVisibility(View.VISIBLE);
		cancel_but.setText("取消");
		cancel_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();// 删除此弹窗对象
			}
		});
	}

	/**
	 * 显示支付框
	 */
	private void showGoPayDialog() {
		// Shown after the result dialog when payment is possible. The text depends on how the
		// activity's minimum payment compares with its price, and a minimum of 0 or above the
		// price keeps the layout's default text.
		final Dialog dialog = new PublicDialog(ActiveJoinActivity.this, R.style.PubDialogStyle);

		dialog.show();

		TextView msg = (TextView) dialog.findViewById(R.id.msgTextView);

		// The category tested in init gets its own wording, saying the remainder is paid at the
		// meeting point instead of at the activity.
		if (this.activeInfo.getCataId().equals("4fbafe3f504a130c0c00000e")) {
			// 自驾游有点不一样
			if (this.activeInfo.getMinPayAmount() == this.activeInfo.getPrice()) {
				msg.setText("本次自驾游活动需要您在线支付全额:" + this.fee + " 元,现在就去支付吗?");
			} else {
				// Example: price 300 and minimum 100 give the deposit wording, with fee and
				// balance taken from the server reply rather than computed here.
				if (this.activeInfo.getMinPayAmount() > 0.0f
						&& this.activeInfo.getMinPayAmount() < this.activeInfo.getPrice()) {
					// 如果当前值大于0并且小于活动价格,在需要弹出 支付金额尾款现场支付提示
					msg.setText("本次自驾游活动需要您在线支付定金:" + this.fee + " 元,剩余款项:"
							+ this.balance + " 元请在集合现场支付,现在就去支付吗?");
				}
			}

		} else {
			if (this.activeInfo.getMinPayAmount() == this.activeInfo.getPrice()) {
				msg.setText("本次活动需要您在线支付全额:" + this.fee + " 元,现在就去支付吗?");
			} else {
				if (this.activeInfo.getMinPayAmount() > 0.0f
						&& this.activeInfo.getMinPayAmount() < this.activeInfo.getPrice()) {
					// 如果当前值大于0并且小于活动价格,在需要弹出 支付金额尾款现场支付提示
					msg.setText("本次活动需要您在线支付定金:" + this.fee + " 元。剩余款项:" + this.balance
							+ " 元请在活动现场支付,现在就去支付吗?");
				}
			}
		}

		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		ok_but.setText("去支付");
		// Records the pay action, then hands the order number, an item label and the fee to
		// PayCenterActivity. This screen finishes so returning from payment does not come back to
		// the form.
		ok_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveUserAction("pay", "active", activeId);
				Intent payCenterActivity = new Intent(ActiveJoinActivity.this,
						PayCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("order_no", orderID);
				bundle.putString("order_item", activeInfo.getName() + " 手机端支付定金" + "["
						+ getString(R.string.app_name) + "]");
				// fee is an int from the reply, widened to a double for the "order_money" extra.
				bundle.putDouble("order_money", fee);
				payCenterActivity.putExtras(bundle);
				startActivity(payCenterActivity);
				dialog.dismiss();// 删除此弹窗对象
				finish();
			}
		});
		// Every button on this dialog finishes the screen, because the sign-up is already recorded
		// by then.
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();// 删除此弹窗对象
				finish();
			}
		});

		Button cancel_but = (Button) dialog.findViewById(R.id.cancelButton);
		cancel_but.setVisibility(View.VISIBLE);
		cancel_but.setText("返回");
		cancel_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();// 删除此弹窗对象

				finish();
			}
		});
	}

	/**
	 * Shows the server's outcome text. Either button leads to the payment prompt when payment is
	 * online and the fee is positive, otherwise it closes the screen, so a failed sign-up message
	 * also ends the activity.
	 */
	@Override
	public void showMessageDialog(String title, String pushMsg) {
		final Dialog dialog = new PublicDialog(context, R.style.PubDialogStyle);
		dialog.show();
		final ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		TextView msgTitle = (TextView) dialog.findViewById(R.id.dialogTitleTextView);

		if (!TextUtils.isEmpty(title)) {
			msgTitle.setText(title);
		}
		final TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText(pushMsg);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();// 删除此弹窗对象
				// isOnlinePay and fee keep their defaults of false and 0 unless a successful reply
				// set them, so after a failure this branch finishes the screen.
				if (ActiveJoinActivity.this.isOnlinePay && ActiveJoinActivity.this.fee > 0) {
					ActiveJoinActivity.this.showPayDialogHandle.sendEmptyMessage(0);
				} else {
					ActiveJoinActivity.this.finish();
				}

			}
		});
		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		sureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();// 删除此弹窗对象
				if (ActiveJoinActivity.this.isOnlinePay && ActiveJoinActivity.this.fee > 0) {
					ActiveJoinActivity.this.showPayDialogHandle.sendEmptyMessage(0);
				} else {
					ActiveJoinActivity.this.finish();
				}
			}
		});

	}

}
