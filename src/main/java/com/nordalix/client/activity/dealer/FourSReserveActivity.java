/*
 * Collects and submits a 4S dealer service reservation, either repair-and-maintenance (type 3) or
 * maintenance (type 4), for the brand, series and dealer passed in the launching intent's extras.
 * onCreate binds views, wires listeners, creates the Handlers and then starts a background load of
 * the dealer's service packages. Worker threads never touch views: they post to messageHandler for
 * toasts and to showServicePackageHandler to render the package list on the UI thread. Submitting
 * checks the contact fields and the chosen date, then posts the form from a worker thread and
 * reports the JSON reply. Selection state lives in orderType, orderDate, userSex and
 * selectedServicePackageId, which the submit request reads.
 */
package com.nordalix.client.activity.dealer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.SelectDateDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.FoursHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.DealerServicePackage;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.NetUtils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 4S店服务预约
 */
public class FourSReserveActivity extends BaseActivity implements BaseInterface {
	/**
	 * Intent extras; stays null when the activity is launched without extras, leaving the brand,
	 * series and partner fields at their Java defaults.
	 */
	Bundle bundle;
	String brandName;
	
	/**
	 * 品牌ID
	 */
	int brandID;
	
	/**
	 * 车系名称
	 */
	String seriesName;
	
	/**
	 * 车系ID
	 */
	int seriesID;
	
	/**
	 * 预定的合作商家ID
	 */
	String partnerID;
	
	/**
	 * 保养与维修按钮
	 */
	Button orderMendfixButton;
	
	/**
	 * 预约保养按钮
	 */
	Button orderNurseButton;
	
	/**
	 * 服务套餐外层视图
	 */
	LinearLayout servicePackageView;
	
	/**
	 * 服务套餐列表视图
	 */
	LinearLayout servicePackageListView;
	
	/**
	 * 优惠套餐提示(说明)
	 */
	TextView servicePackageNoteTextView;
	
	/**
	 * 预约日期输入框
	 */
	EditText orderDateEditText;
	
	/**
	 * 清除预约日期文本框内容图标
	 */
	ImageView clearOrderDateImageView;
	
	/**
	 * 说明和备注
	 */
	EditText descEditText;
	
	/**
	 * 设置预约日期按钮
	 */
	Button setOrderDateButton;
	
	/**
	 * 未登录提示视图
	 */
	LinearLayout noLoginView;
	
	/**
	 * 清除预约人姓名文本框内容图标
	 */
	ImageView clearUserNameButton;
	
	/**
	 * 预约人姓名
	 */
	EditText userNameEditText;
	
	/**
	 * 清除预约人电话文本框内容图标
	 */
	ImageView clearUserPhoneButton;
	
	/**
	 * 预约人联系电话
	 */
	EditText userPhoneEditText;
	
	/**
	 * 预约人性别单选按钮组
	 */
	RadioGroup sexRadioGroup;
	
	/**
	 * 女性单选按钮
	 */
	RadioButton femaleRadioButton;
	
	/**
	 * 男性单选按钮
	 */
	RadioButton maleRadioButton;
	
	/**
	 * 预约人性别(默认为男)
	 */
	int userSex = 1;
	
	/**
	 * 提交预约按钮
	 */
	Button submitButton;
	
	/**
	 * Created on the UI thread in handler(), so messages sent from worker threads are shown on the
	 * UI thread as screen messages; msg.obj must be a String.
	 */
	Handler messageHandler;
	
	/**
	 * 显示服务套餐列表
	 */
	Handler showServicePackageHandler;
	
	/**
	 * 服务套餐列表
	 */
	ArrayList<DealerServicePackage> servicePackages = new ArrayList<DealerServicePackage>();
	
	/**
	 * Action and module tags passed to saveUserAction after a successful reservation.
	 */
	String _ACTION = "order_service";
	String _MODEL = "4S";

	/**
	 * 记录选中的服务套餐Id
	 */
	String selectedServicePackageId = "";
	
	/**
	 * 预约TYPE
	 */
	int orderType = 4;
	
	/**
	 * 预约日期
	 */
	String orderDate = "";
	
	/**
	 * 记录服务套餐列表子项视图，便于选择套餐时切换背景色
	 */
	HashMap<String, LinearLayout> clickItemViewMap = new HashMap<String, LinearLayout>();
	
	/**
	 * 负责读取服务套餐列表
	 */
	FoursHelper foursHelper = new FoursHelper();
	
	/**
	 * 动态更新套餐项UI
	 */
	public static Handler selectionServicePackageItemHandler;
	
	/**
	 * The order matters: handler() must run before loadServicePackage(), because the load thread
	 * posts to showServicePackageHandler as soon as it finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fours_reserve);
		init();
		event();
		handler();
		loadServicePackage();
	}
	
	@Override
	public void init() {
		// Bundle.getInt returns 0 when a key is absent, so brandID falls back to 0 like seriesID
		// does explicitly; the string fields fall back to "".
		bundle = getIntent().getExtras();
		if (bundle != null) {
			brandID = bundle.getInt("auto_brand_id");
			brandName = bundle.containsKey("auto_brand_name") ? bundle.getString("auto_brand_name") : "";
			seriesID = bundle.containsKey("auto_series_id") ? bundle.getInt("auto_series_id") : 0;
			seriesName = bundle.containsKey("auto_series_name") ? bundle.getString("auto_series_name") : "";
			partnerID = bundle.containsKey("did") ? bundle.getString("did") : "";
		}
		orderMendfixButton = (Button) findViewById(R.id.orderMendfixButton);
		orderNurseButton = (Button) findViewById(R.id.orderNurseButton);
		servicePackageView = (LinearLayout) findViewById(R.id.servicePackageView);
		servicePackageListView = (LinearLayout) findViewById(R.id.servicePackageListView);
		servicePackageNoteTextView = (TextView) findViewById(R.id.servicePackageNoteTextView);
		servicePackageNoteTextView.setText("正在获取此商家的服务套餐...");
		orderDateEditText = (EditText) findViewById(R.id.orderDateEditText);
		clearOrderDateImageView = (ImageView) findViewById(R.id.clearOrderDateImageView);
		descEditText = (EditText) findViewById(R.id.descEditText);
		setOrderDateButton = (Button) findViewById(R.id.setOrderDateButton);
		noLoginView = (LinearLayout) findViewById(R.id.noLoginView);
		userNameEditText = (EditText) findViewById(R.id.userNameEditText);
		userPhoneEditText = (EditText) findViewById(R.id.userPhoneEditText);
		sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
		femaleRadioButton = (RadioButton) findViewById(R.id.femaleRadioButton);
		maleRadioButton = (RadioButton) findViewById(R.id.maleRadioButton);
		clearUserNameButton = (ImageView) findViewById(R.id.clearNameImageView);
		clearUserPhoneButton = (ImageView) findViewById(R.id.clearPhoneImageView);
		submitButton = (Button) findViewById(R.id.submitButton);
		// A null memberInfo means no logged-in member; the form's name and phone then become
		// required at submit time.
		if (BusinessInfo.memberInfo == null) {
			noLoginView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void event() {
		//清除预约日期
		clearOrderDateImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDateEditText.setText("");
			}
		});
		//清除预约人姓名
		clearUserNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameEditText.setText("");
			}
		});
		//清除预约人手机号码
		clearUserPhoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userPhoneEditText.setText("");
			}
		});
		//预约保养与维修
		orderMendfixButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repair also clears any chosen package and hides the package panel, so a repair
				// order is sent with an empty maintain_id.
				orderType = 3;
				selectedServicePackageId = "";
				orderMendfixButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selector));
				orderMendfixButton.setTextColor(getResources().getColor(R.color.text_white));
				orderNurseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_alph_black));
				orderNurseButton.setTextColor(getResources().getColor(R.color.text_black));
				servicePackageView.setVisibility(View.GONE);
			}
		});
		//预约保养
		orderNurseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching back to maintenance shows the panel again but does not restore a
				// package cleared by the repair button.
				orderType = 4;
				orderNurseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selector));
				orderNurseButton.setTextColor(getResources().getColor(R.color.text_white));
				orderMendfixButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_alph_black));
				orderMendfixButton.setTextColor(getResources().getColor(R.color.text_black));
				servicePackageView.setVisibility(View.VISIBLE);
			}
		});
		//设定预约日期
		setOrderDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrderDateDialog();
			}
		});
		//提交预约服务
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh Message is used for every send, because a Message must not be handed to
				// a Handler twice.
				Message message = new Message();
				//判断用户登录情况
				if (BusinessInfo.memberInfo == null) {
					//判断用户填写的个人信息是否完成
					if (TextUtils.isEmpty(userNameEditText.getText())) {
						message.obj = "请填写您的姓名!";
						messageHandler.sendMessage(message);
						return;
					}
					if (TextUtils.isEmpty(userPhoneEditText.getText())) {
						message.obj = "请填写您的联系电话!";
						messageHandler.sendMessage(message);
						return;
					}
				}
				//判断预约日期是否设定
				if (orderDate.equals("")) {
					message.obj = "请设定预约日期!";
					messageHandler.sendMessage(message);
				} else {
					//提交预约服务
					message.obj = "正在提交服务预约...";
					messageHandler.sendMessage(message);
					// The network post runs off the UI thread; subServiceOrder reports its outcome
					// back through messageHandler.
					new Thread() {
						public void run() {
							subServiceOrder();
						};
					}.start();
				}
			}
		});

		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// userSex is sent only for guests: 1 for male, which is also the default, and 0
				// for female.
				if (checkedId == maleRadioButton.getId()) {
					userSex = 1;
				} else if (checkedId == femaleRadioButton.getId()) {
					userSex = 0;
				}
			}
		});
	}

	@Override
	public void handler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(FourSReserveActivity.this, message, 0);
			}
		};
		showServicePackageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// servicePackages is replaced wholesale by the load thread before this message is
				// sent, so here it holds either the loaded list or whatever the helper returned,
				// which may be null.
				if (servicePackages != null && servicePackages.size() > 0) {
					servicePackageNoteTextView.setText("优惠套餐：");
					showServicePackage();
					servicePackageListView.setAnimation(AnimationUtils.loadAnimation(FourSReserveActivity.this, R.anim.push_down_in));
					servicePackageListView.setVisibility(View.VISIBLE);
				} else {
					servicePackageNoteTextView.setText("该商家暂未发布优惠套餐,您可以直接预约!");
				}
			}
		};
		//选择套餐套餐项
		selectionServicePackageItemHandler = new Handler() {
			public void handleMessage(Message msg) {
				selectedServicePackageId = (String)msg.obj;
				// Highlights the view whose key equals the chosen id and resets every other item,
				// so at most one item looks selected; an id not in the map leaves every item
				// reset.
				Iterator<String> iterator = clickItemViewMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					LinearLayout view = clickItemViewMap.get(key);
					if (key.equals(selectedServicePackageId)) {
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_border_big));
					} else {
						if (!view.getBackground().equals(getResources().getDrawable(R.drawable.selector_alph_white))) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_alph_white));
						}
					}
				}
			};
		};
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops pending selection messages and the static reference when the activity ends, so
		// later posts cannot reach this activity's views.
		if (selectionServicePackageItemHandler != null) {
			selectionServicePackageItemHandler.removeCallbacksAndMessages(null);
			selectionServicePackageItemHandler = null;
		}
		super.onDestroy();
	}
	
	public void loadServicePackage() {
		new Thread() {
			@Override
			public void run() {
				// Runs the blocking fetch on a worker thread; partnerID is "" when the intent
				// carried no "did" extra.
				servicePackages = foursHelper.getDealerServicePackageList(partnerID);
				showServicePackageHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Called only from showServicePackageHandler once the list is known to be non-empty; it
	 * appends views, so calling it twice would duplicate the rows.
	 */
	public void showServicePackage() {
		int listSize = servicePackages.size();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < listSize; i++) {
			final DealerServicePackage servicePackage = servicePackages.get(i);
			// Inflated with no parent; the row is attached through addView below.
			View convertView = inflater.inflate(R.layout.dealer_service_package_list_item, null);
			LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
			// Tapping a row opens the package detail screen with its id and name; it does not
			// change selectedServicePackageId itself.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("service_package_id", servicePackage.getPkgId());
					bundle.putString("service_package_name", servicePackage.getPkgName());
					intent.putExtras(bundle);
					intent.setClass(FourSReserveActivity.this, DealerServicePackageDetailActivity.class);
					startActivity(intent);
				}
			});
			TextView packageNameTextView = (TextView) convertView.findViewById(R.id.packageNameTextView);
			packageNameTextView.setText(servicePackage.getPkgName());
			TextView forAutoTextView = (TextView) convertView.findViewById(R.id.forAutoTextView);
			forAutoTextView.setText("适用车型：" + servicePackage.getAutoSeriesName());
			// Keyed by package id, so a repeated id replaces the earlier row in the map and only
			// the last such row is highlighted.
			clickItemViewMap.put(servicePackage.getPkgId(), itemView);
			servicePackageListView.addView(convertView);
		}
	}

	private void showOrderDateDialog() {
		final Dialog dateSelectDialog = new SelectDateDialog(this, R.style.PubDialogStyle);
		dateSelectDialog.show();
		TextView navTitleTextView = (TextView) dateSelectDialog.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.public_nav_input_date));
		final Date toDay = new Date();
		final EditText yearEditText = (EditText) dateSelectDialog.findViewById(R.id.yearEditText);
		// Date.getYear counts from 1900 and getMonth is zero-based, so a getMonth of 0 pre-fills
		// month 1; the day field is left empty.
		yearEditText.setText(String.valueOf(toDay.getYear() + 1900));
		final EditText monthEditText = (EditText) dateSelectDialog.findViewById(R.id.monthEditText);
		monthEditText.setText(String.valueOf(toDay.getMonth() + 1));
		final EditText dayEditText = (EditText) dateSelectDialog.findViewById(R.id.dayEditText);
		Button sureButton = (Button) dateSelectDialog.findViewById(R.id.sure_but);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String orderDay = dayEditText.getText().toString();
				String orderMonth = monthEditText.getText().toString();
				String orderYear = yearEditText.getText().toString();
				StringBuffer sb = new StringBuffer();
				// Builds year-month-day without zero padding, e.g. year 2030, month 3 and day 7
				// give "2030-3-7", which "yyyy-MM-dd" still parses because numeric fields accept
				// one digit.
				sb.append(orderYear).append("-").append(orderMonth).append("-").append(orderDay);
				if (DateUtil.isDate(sb.toString())) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date tempDate = dateFormat.parse(sb.toString());
						// The parsed date is midnight of that day, so today is rejected because
						// midnight is not after the current time, and tomorrow is the earliest
						// accepted day.
						if (!tempDate.after(new Date())) {
							Message message = new Message();
							message.obj = "预约日期必须是在今天之后的日期!\n今天是:" + dateFormat.format(toDay);
							messageHandler.sendMessage(message);
						} else {
							// The same unpadded string is shown and stored in orderDate, which is
							// sent as rdate; the dialog closes only on success.
							orderDateEditText.setText(sb.toString());
							orderDate = sb.toString();
							dateSelectDialog.dismiss();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					GlobalHelper.outScreenMessage(FourSReserveActivity.this, "无效的日期格式,请检查!", 0);
				}
			}
		});
		ImageView closeButton = (ImageView) dateSelectDialog.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateSelectDialog.dismiss();
			}
		});
	}

	/**
	 * 提交预约服务请求
	 */
	private void subServiceOrder() {
		// Runs on the worker thread started by the submit button, so it only reads fields and
		// reports through messageHandler.
		StringBuffer buildUrlData = new StringBuffer();
		//Build UrlData
		//判断用户的登录情况 
		//已登录
		if (BusinessInfo.memberInfo != null) {
			// A logged-in member's stored id, name, phone and sex replace the form fields; only
			// the name is URL-encoded here.
			buildUrlData.append("u=").append(BusinessInfo.memberInfo.getId());
			buildUrlData.append("&&n=").append(URLEncoder.encode(BusinessInfo.memberInfo.getName()));
			buildUrlData.append("&&p=").append(BusinessInfo.memberInfo.getPhoneOne());
			buildUrlData.append("&&g=").append(BusinessInfo.memberInfo.getSex());
		} else {
			//未登录
			buildUrlData.append("u=").append("");
			buildUrlData.append("&&n=").append(URLEncoder.encode(userNameEditText.getText().toString()));
			buildUrlData.append("&&p=").append(URLEncoder.encode(userPhoneEditText.getText().toString()));
			buildUrlData.append("&&g=").append(userSex);
		}
		buildUrlData.append("&&b=").append(URLEncoder.encode(brandName));
		buildUrlData.append("&&bid=").append(brandID);
		buildUrlData.append("&&s=").append(URLEncoder.encode(seriesName));
		buildUrlData.append("&&sid=").append(seriesID);
		buildUrlData.append("&&t=").append(orderType);
		// currentCityPinYin comes from the base activity and is appended without encoding.
		buildUrlData.append("&&c=").append(currentCityPinYin());
		buildUrlData.append("&&nt=").append(URLEncoder.encode(descEditText.getText().toString()));
		// orderDate is appended as typed in the dialog, e.g. "2030-3-7", and maintain_id is ""
		// when no package was chosen.
		buildUrlData.append("&&rdate=").append(orderDate);
		buildUrlData.append("&&pt=").append(partnerID);
		buildUrlData.append("&&maintain_id=").append(selectedServicePackageId);

		String serverReturnMsg = "";
		try {
			GlobalHelper.outLog("http://api.reserve-service.example/v2/partner/reservefor4s", 0, getLocalClassName());
			// If doPOST throws, serverReturnMsg stays "", which then fails JSON parsing below and
			// produces the generic network failure message.
			serverReturnMsg = NetUtils.doPOST("http://api.reserve-service.example/v2/partner/reservefor4s", buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Boolean isSubResult = false;
		String returnMsg = "很抱歉,提交失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交保养预约后反馈数据:" + serverReturnMsg, 0, getLocalClassName());
		if (serverReturnMsg != null) {
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				// getBoolean throws JSONException when "result" is missing, which also leads to
				// the generic failure message.
				isSubResult = jsonObject.getBoolean("result");
				//提交结果
				if (isSubResult) {
					Message message = new Message();
					message.obj = "预约成功,4S店工作人员将稍候与您取得联系!";
					messageHandler.sendMessage(message);
					// Records the reservation as partner id and order type joined by a bar, e.g.
					// partner "12" with maintenance gives "12|4".
					saveUserAction(_ACTION, _MODEL, partnerID + "|" + orderType);
				} else {
					Message message = new Message();
					// On a false result the server's "msg" text is shown; if "msg" is missing,
					// getString throws and the catch shows the generic message instead.
					message.obj = jsonObject.getString("msg");
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		} else {
			// A null reply from doPOST is reported with the same generic network failure text.
			Message message = new Message();
			message.obj = returnMsg;
			messageHandler.sendMessage(message);
		}
	}
}
