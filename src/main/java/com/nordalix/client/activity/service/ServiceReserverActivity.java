/*
 * Lets a member book a service item at a dealer or one of its stores, then either offers online
 * payment or shows the outcome. onCreate runs init, which reads the intent extras and fills the
 * form, then event, which binds the click listeners, then handler, which creates the Handlers used
 * by the worker threads. Dealer loading and order submission each run on a new Thread and post
 * their results to those Handlers, so the dialogs and views are only touched on the UI thread. The
 * selected dealer and store live in mainStoreID, mainStoreName, childStoreID, childStoreName and
 * isPayment, which the dealer dialog's click listeners set and subOrderService reads.
 */
package com.nordalix.client.activity.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.dialog.SelectCarDialog;
import com.nordalix.client.activity.dialog.SelectDealerDialog;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.user.AddCarActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.FormVerify;
import com.nordalix.client.model.MemberCarInfo;
import com.nordalix.client.model.ServiceDealer;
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
 * 服务预约类
 */
public class ServiceReserverActivity extends BaseActivity implements
		BaseInterface {
	// 导航栏控件
	TextView navgateTitleTextView;
	LinearLayout backButton;
	LinearLayout subCommentButtonTwo;
	ImageView subCommentButtonIcoImageView;

	// 日期控件
	EditText yearEditText;
	EditText monthEditText;
	EditText dayEditText;

	// 小时控件
	EditText hourEditText;
	// 预约描述
	EditText descEditText;

	String desc;
	// 服务项目id
	String serviceItemID;
	// 服务项目名称
	String serviceItemName;
	// 服务价格
	String serviceItemPrice;
	String orderID;
	// 预约服务时间
	String reserverDate;

	// 提交按钮
	Button submitButton;

	// 显示经销商列表的对话框
	Dialog selectDealerDialog;

	/**
	 * Row that opens the dealer dialog; init makes it inert when the dealer came from the extras.
	 */
	LinearLayout showDealerViewPower;
	TextView selectedDealerTextView;
	ImageView upIcoImageView;
	/**
	 * Created in handler() on the UI thread, so each one runs its handleMessage there even when a
	 * worker thread sends the message.
	 */
	Handler showDealerListHandler;
	Handler formVerifyHandler;
	Handler messageDialogHandler;
	Handler showPayDialogHandler;
	// 预约的项目名称
	TextView reserverNameTextView;
	TextView reserverpriceTextView;
	
	//预约的车牌号
	EditText reservePlateNoEditText;
	Button choosePlateNoButton;
	Button addPlateNoButton;

	// 用户行为标识与所选4s店
	String _ACTION = "order_service";
	String _MODEL = "service";
	/**
	 * These stay empty until a dealer is chosen or given in the extras; submission is refused
	 * while mainStoreID is empty, and an empty childStoreID is sent as an empty "f" value.
	 */
	String mainStoreID = "";
	String mainStoreName = "";
	String childStoreID = "";
	String childStoreName = "";
	/**
	 * Set from the extras in the third-party case, and otherwise by choosing a dealer or one of
	 * its stores.
	 */
	boolean isPayment = false;

	ArrayList<ServiceDealer> serviceDealers = new ArrayList<ServiceDealer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_center_reserve);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// init must run first because event binds listeners to the views that init looks up.
		this.init();
		this.event();
		this.handler();
	}

	@Override
	public void init() {
		// getExtras is dereferenced right away, so the activity has to be started with extras that
		// hold at least the service id, name and price.
		Bundle extras = this.getIntent().getExtras();
		//从本地服务分类过来的Bundle int 内容:service_id , service_name;service_price
		//从第三方4s店过来的Bundle int 内容:service_id , service_name;service_price,did,dname,is_supoort_payment
		this.serviceItemID = extras.getString("service_id");
		this.serviceItemName = extras.getString("service_name");
		this.serviceItemPrice = extras.getString("service_price");
		//判断是否为第三方
		if (extras.containsKey("did") && extras.containsKey("dname")) {
			// With a dealer id and name given, the dealer is fixed and payment support comes from
			// the extras, defaulting to false when "is_supoort_payment" is absent.
			this.mainStoreID = extras.getString("did");
			this.mainStoreName = extras.getString("dname");
			this.isPayment = extras.containsKey("is_supoort_payment") ? extras
					.getBoolean("is_supoort_payment") : false;
		}
		navgateTitleTextView = (TextView) this
				.findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(this
				.getString(R.string.service_nav_reserver));

		backButton = (LinearLayout) this.findViewById(R.id.backButton);

		subCommentButtonTwo = (LinearLayout) this
				.findViewById(R.id.customButton2);
		subCommentButtonIcoImageView = (ImageView) this
				.findViewById(R.id.customImageView2);
		subCommentButtonIcoImageView.setImageDrawable(this.getResources()
				.getDrawable(R.drawable.public_ico_submit));
		subCommentButtonTwo.setVisibility(View.VISIBLE);

		this.upIcoImageView = (ImageView) findViewById(R.id.upIcoImageView);
		selectedDealerTextView = (TextView) this
				.findViewById(R.id.selectedDealerTextView);

		showDealerViewPower = (LinearLayout) this
				.findViewById(R.id.showDealerViewPower);
		//如果是第三方预约，禁用选择经销商
		if (!TextUtils.isEmpty(this.mainStoreID)
				&& !TextUtils.isEmpty(this.mainStoreName)) {
			// The dealer name is shown and the row is made unclickable, so the choice cannot be
			// changed here.
			selectedDealerTextView.setText(this.mainStoreName);
			showDealerViewPower.setClickable(false);
			upIcoImageView.setVisibility(View.GONE);
		} else {
			showDealerViewPower.setClickable(true);
			showDealerViewPower.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDealerDialog();
				}
			});
		}
		reserverNameTextView = (TextView) this
				.findViewById(R.id.reserverNameTextView);
		reserverNameTextView.setText(this.serviceItemName);
		reserverpriceTextView = (TextView) this
				.findViewById(R.id.reserverPriceTextView);
		// The price string is shown as given, between the R.string.rmb prefix and "元"; a value
		// such as "免费" is shown the same way.
		reserverpriceTextView.setText(this.getString(R.string.rmb)
				+ this.serviceItemPrice + "元");

		descEditText = (EditText) this.findViewById(R.id.reserverDescEditText);
		yearEditText = (EditText) this.findViewById(R.id.yearEditText);
		monthEditText = (EditText) this.findViewById(R.id.monthEditText);
		dayEditText = (EditText) this.findViewById(R.id.dayEditText);
		hourEditText = (EditText) this.findViewById(R.id.hourEditText);
		submitButton = (Button) this.findViewById(R.id.submitButton);

		// 取得当当前日期
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(new Date());
		// 默认显示当前日期
		yearEditText.setText(String.valueOf(c.get(Calendar.YEAR)));
		// Calendar.MONTH counts from zero, so March comes back as 2 and is shown as "3"; the day
		// and hour are left for the user to enter.
		monthEditText.setText(String.valueOf(c.get(Calendar.MONTH) + 1));

		reservePlateNoEditText = (EditText) this
				.findViewById(R.id.reservePlateNoEditText);
		choosePlateNoButton = (Button) this.findViewById(R.id.choosePlateNoButton);
		addPlateNoButton = (Button) this.findViewById(R.id.addPlateNoButton);
		// A plate number saved in preferences wins; otherwise the first car from BaseActivity's
		// getMemberFirstCar is used, but only when BusinessInfo.carMap has entries.
		String carPlateNoSharePref =  SystemConfig.getCarPlateNoForSharePref(this);

		if (!TextUtils.isEmpty(carPlateNoSharePref)) {
			reservePlateNoEditText.setText(carPlateNoSharePref);
		} else {
			if (BusinessInfo.carMap != null && BusinessInfo.carMap.size() > 0) {
				reservePlateNoEditText.setText(getMemberFirstCar()
						.getPlateNo());
			} 
		}
		
		// The picker is only offered with more than one car, which also means carMap is non-null
		// whenever choosePlateNoDialog runs.
		if (BusinessInfo.carMap != null && BusinessInfo.carMap.size()>1) {
			choosePlateNoButton.setVisibility(View.VISIBLE);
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

		choosePlateNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePlateNoDialog();

			}
		});
		
		addPlateNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ServiceReserverActivity.this, 
						AddCarActivity.class);
				startActivity(intent);
			}
		});

		// The bottom button and the navigation bar's submit icon get separate instances of the
		// same listener, so both follow one validation and submission path.
		submitButton
				.setOnClickListener(new SubmitButtonOnClickListener());
		subCommentButtonTwo
				.setOnClickListener(new SubmitButtonOnClickListener());
	}

	@Override
	public void handler() {
		// 显示加载完成的经销商列表数据
		this.showDealerListHandler = new Handler() {
			
			// msg.obj is the DealerListDialogMessage that loadDealerData filled on its worker
			// thread; a null or empty list shows the no-data view instead of the list.
			public void handleMessage(Message msg) {
				final DealerListDialogMessage dealerListDialogMessage = (DealerListDialogMessage) msg.obj;
				if (dealerListDialogMessage.getServiceDealers() != null
						&& dealerListDialogMessage.getServiceDealers().size() > 0) {
					// Rows are rebuilt into the dialog's list view, and the scroll view fades in
					// with R.anim.fade.
					renderDealerListView(
							dealerListDialogMessage.getDealerListView(),
							dealerListDialogMessage.getServiceDealers());
					Animation ScrollViewAni = AnimationUtils.loadAnimation(
							ServiceReserverActivity.this, R.anim.fade);
					dealerListDialogMessage.getDealerScrollView().setAnimation(
							ScrollViewAni);
					dealerListDialogMessage.getDealerScrollView().setVisibility(
							View.VISIBLE);
					dealerListDialogMessage.getNoDataView().setVisibility(
							View.GONE);
				} else {
					dealerListDialogMessage.getDealerScrollView().setVisibility(
							View.GONE);
					dealerListDialogMessage.getNoDataView().setVisibility(
							View.VISIBLE);
					// 点击重新刷新数据重新加载
					dealerListDialogMessage.getReloadView()
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Retrying reuses the same message object, so the new result
									// lands in the same dialog views.
									loadDealerData(dealerListDialogMessage);
								}
							});
				}

				// Runs for both outcomes, so the loading view is hidden whether or not any dealers
				// came back.
				dealerListDialogMessage.getDataLoadingView().setVisibility(
						View.GONE);
			}
		};

		// 显示表单校验错误
		this.formVerifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj carries the field and its error text; the error is shown on that
				// EditText.
				FormVerify f = (FormVerify) msg.obj;
				EditText e = f.getEditText();
				e.setError(f.getErrMsg());
			}
		};

		// 显示消息对话框
		this.messageDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Used by subOrderService for its success and failure texts.
				String pushMsg = (String) msg.obj;
				showMessageDialog(pushMsg);
			}
		};

		this.showPayDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Reads the orderID field that subOrderService stored just before sending the
				// empty message.
				showGoPayDialog(orderID, serviceItemPrice);
			}
		};
	}

	/**
	 * 加载经销商列表
	 * 
	 * @param dealerListDialogMessage
	 */
	public void loadDealerData(
			final DealerListDialogMessage dealerListDialogMessage) {
		// 显示正在加载数据窗口
		dealerListDialogMessage.getDataLoadingView().setVisibility(
				View.VISIBLE);
		// The dealer list is fetched off the UI thread for the current city and this service item,
		// and the handler then renders it.
		new Thread() {
			@Override
			public void run() {
				dealerListDialogMessage.setServiceDealers(GlobalHelper
						.loadServiceDealerList(currentCityID(),
								serviceItemName, serviceItemID));
				Message msg = new Message();
				msg.obj = dealerListDialogMessage;
				showDealerListHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 选择经销商
	 */
	private void selectDealerDialog() {
		// A new dialog is built on each click and kept in the field, so the dealer and store
		// listeners can dismiss whichever one is showing.
		selectDealerDialog = new SelectDealerDialog(this,
				R.style.PubDialogStyle);
		selectDealerDialog.show();

		TextView titleTextView = (TextView) selectDealerDialog
				.findViewById(R.id.dialogTitleTextView);
		titleTextView.setText(this.getString(R.string.service_nav_select_dealer));

		ScrollView dealerScrollView = (ScrollView) selectDealerDialog
				.findViewById(R.id.dealerScrollView);
		LinearLayout dealerListView = (LinearLayout) selectDealerDialog
				.findViewById(R.id.dealerListView);
		LinearLayout dealerNoDataStateView = (LinearLayout) selectDealerDialog
				.findViewById(R.id.noDataStateView);
		LinearLayout reloadView = (LinearLayout) selectDealerDialog
				.findViewById(R.id.reloadView);

		LinearLayout dataLoadingViewView = (LinearLayout) selectDealerDialog
				.findViewById(R.id.dataLoadingStateView);

		// Collects the dialog's views so the worker thread and showDealerListHandler can pass them
		// along together with the loaded list.
		DealerListDialogMessage dealerListDialogMessage = new DealerListDialogMessage();
		dealerListDialogMessage.setDataLoadingView(dataLoadingViewView);
		dealerListDialogMessage.setDealerListView(dealerListView);
		dealerListDialogMessage.setDealerScrollView(dealerScrollView);
		dealerListDialogMessage.setNoDataView(dealerNoDataStateView);
		dealerListDialogMessage.setReloadView(reloadView);
		loadDealerData(dealerListDialogMessage);

		// 绑定关闭经销商列表对话框事件
		ImageView closeImageView = (ImageView) selectDealerDialog
				.findViewById(R.id.closeDialogButton);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDealerDialog.dismiss();
			}
		});
	}

	/**
	 * 渲染经销商列表
	 * 
	 * @param dealerListView
	 * @param serviceDealers
	 */
	private void renderDealerListView(LinearLayout dealerListView,
			ArrayList<ServiceDealer> serviceDealers) {
		// Cleared first, so a reload after a retry does not append a second copy of the rows.
		dealerListView.removeAllViews();
		int serviceDealerCount = 0;
		ServiceDealer serviceDealer = new ServiceDealer();
		ServiceDealer subServiceDealer = new ServiceDealer();
		LayoutInflater inflater;
		LinearLayout storeListView;
		LinearLayout storeItemView;
		LinearLayout showStoreView;
		LinearLayout dealerItemView;
		TextView showStoreTextView;
		TextView dealerNamteTextView;
		TextView storeNameTextView;

		serviceDealerCount = serviceDealers.size();

		inflater = this.getLayoutInflater();

		// Each dealer gets one inflated row; the listener attached depends on whether the dealer
		// has stores.
		for (int i = 0; i < serviceDealerCount; i++) {

			serviceDealer = serviceDealers.get(i);

			final String dealerID = serviceDealer.getId();
			final String dealerName = serviceDealer.getName();
			// 是否支持在线支付
			final boolean paymentable = serviceDealer.isPayment();

			View dealerView = inflater.inflate(
					R.layout.service_center_reserve_dealer_list_item, null);
			final ImageView downIcoImageView = (ImageView) dealerView
					.findViewById(R.id.downIcoImageView);
			dealerItemView = (LinearLayout) dealerView
					.findViewById(R.id.dealerItemView);

			dealerNamteTextView = (TextView) dealerView
					.findViewById(R.id.dealerNamteTextView);
			dealerNamteTextView.setText(serviceDealer.getName());

			TextView dealerAddressTextView = (TextView) dealerView
					.findViewById(R.id.dealerAddressTextView);
			dealerAddressTextView.setText(serviceDealer.getAddress());

			showStoreTextView = (TextView) dealerView
					.findViewById(R.id.showStoreTextView);

			storeListView = (LinearLayout) dealerView
					.findViewById(R.id.storeListView);

			showStoreView = (LinearLayout) dealerView
					.findViewById(R.id.showStoreView);
			// 如果有分店,则显示分店
			if (serviceDealer.getStores() != null
					&& serviceDealer.getStores().size() > 0) {
				// For a dealer with stores, clicking the row toggles its store list and selects
				// the dealer, but the dialog stays open so a store can still be picked.
				showStoreView.setVisibility(View.VISIBLE);

				// 显示分店
				final LinearLayout l = storeListView;
				final TextView c = showStoreTextView;
				dealerItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (l.getVisibility() == View.VISIBLE) {
							l.setVisibility(View.GONE);
							c.setText("显示分店");
							downIcoImageView.setImageResource(R.drawable.right);
						} else {
							// 开启一个动画
							Animation stoeListAni = AnimationUtils
									.loadAnimation(
											ServiceReserverActivity.this,
											R.anim.fade);
							l.setAnimation(stoeListAni);
							l.setVisibility(View.VISIBLE);
							c.setText("隐藏分店");
							downIcoImageView.setImageResource(R.drawable.down);
						}

						// 默认显示选择的4s店
						if (selectedDealerTextView.getVisibility() == View.GONE) {
							selectedDealerTextView.setVisibility(View.VISIBLE);
						}

						// 判断如果之前有选择分店信息，则重新替换主店id为当点击的id
						if (childStoreName.equals("")) {
							// No store is selected, so the clicked dealer simply becomes the main
							// choice.
							mainStoreID = dealerID;
							mainStoreName = dealerName;
							selectedDealerTextView.setText(mainStoreName);
						} else {
							// 分店id不变
							if (mainStoreName.equals(dealerName)) {
								// A store of this same dealer is already selected, so it is kept
								// and shown as "dealer/store"; picking a different dealer clears
								// the store instead.
								selectedDealerTextView.setText(dealerName + "/"
										+ childStoreName);
							} else {// 更换为其他4s店后,清空分店id和名称
								selectedDealerTextView.setText(dealerName);
								childStoreID = "";
								childStoreName = "";
							}
							mainStoreID = dealerID;
							mainStoreName = dealerName;

						}

						// Every dealer or store choice sets isPayment from the chosen dealer.
						isPayment = paymentable;

					}
				});
				// Each store row carries its parent dealer's id, name and payment flag through the
				// final locals captured above.
				for (int j = 0; j < serviceDealer.getStores().size(); j++) {
					subServiceDealer = (ServiceDealer) serviceDealer.getStores().get(j);
					final String subStoreID = subServiceDealer.getId();
					final String subStoreName = subServiceDealer.getName();

					View storeView = inflater.inflate(
							R.layout.service_center_reserve_dealer_store_list_item,
							null);
					storeItemView = (LinearLayout) storeView
							.findViewById(R.id.storeItemView);

					storeItemView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (selectedDealerTextView.getVisibility() == View.GONE) {
										selectedDealerTextView
												.setVisibility(View.VISIBLE);
									}
									// The store is recorded first; the main dealer is then updated
									// from what the label currently shows.
									childStoreID = subStoreID;
									childStoreName = subStoreName;

									// 修改主店,防止未点主店,直接点击分店的问题
									if (selectedDealerTextView.getText()
											.toString().indexOf("/") >= 0) {
										// The label text before "/" is the dealer whose store was
										// picked last; when it differs from this row's dealer,
										// main dealer and payment flag switch to this one.
										String tmp = selectedDealerTextView
												.getText()
												.toString()
												.substring(
														0,
														selectedDealerTextView
																.getText()
																.toString()
																.indexOf("/"));
										if (!tmp.equals(dealerName)) {
											mainStoreID = dealerID;
											mainStoreName = dealerName;
											isPayment = paymentable;
										}
										selectedDealerTextView.setText(dealerName
												+ "/" + childStoreName);

									} else {
										// No store was shown yet, for example when a store is
										// tapped without touching the dealer row first, so this
										// dealer is taken as the main one.
										mainStoreID = dealerID;
										mainStoreName = dealerName;
										isPayment = paymentable;
										selectedDealerTextView.setText(dealerName
												+ "/" + childStoreName);
									}

									// Picking a store finishes the choice and closes the dialog.
									selectDealerDialog.dismiss();
								}
							});

					storeNameTextView = (TextView) storeView
							.findViewById(R.id.storeNameTextView);
					storeNameTextView.setText(subServiceDealer.getName());

					TextView storeAddressTextView = (TextView) storeView
							.findViewById(R.id.storeAddressTextView);

					storeAddressTextView.setText(subServiceDealer.getAddress());
					storeListView.addView(storeView);
				}
			} else {
				showStoreView.setVisibility(View.GONE);
				// A dealer without stores is a complete choice: any earlier store is cleared and
				// the dialog closes.
				dealerItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 默认显示选择的4s店
						if (selectedDealerTextView.getVisibility() == View.GONE) {
							selectedDealerTextView.setVisibility(View.VISIBLE);
						}
						mainStoreID = dealerID;
						mainStoreName = dealerName;

						childStoreID = "";
						childStoreName = "";
						isPayment = paymentable;
						selectedDealerTextView.setText(dealerName);

						selectDealerDialog.dismiss();
					}
				});
			}

			dealerListView.addView(dealerView);
		}
	}

	/**
	 * 提交预约网络信息
	 */
	private void subOrderService() {
		// Form body for the reservation POST; it runs on the worker thread started by the submit
		// listener, after desc and reserverDate were set.
		StringBuffer urlData = new StringBuffer();
		urlData.append("u=").append(BusinessInfo.memberInfo.getId());
		urlData.append("&&s=").append(this.serviceItemID);
		urlData.append("&&p=").append(this.mainStoreID);
		urlData.append("&&f=").append(childStoreID);
		urlData.append("&&d=").append(reserverDate);
		urlData.append("&&m=").append(this.serviceItemPrice);
		// The plate number and the description are URL-encoded, while the ids, date and price are
		// appended as they are.
		urlData.append("&&pn=").append(URLEncoder.encode(this.reservePlateNoEditText.getText().toString()));
		
		urlData.append("&&c=").append(URLEncoder.encode(this.desc));

		String msg = "";
		try {

			// On an exception msg stays "", and JSONObject then throws JSONException, which leads
			// to the failure dialog.
			msg = NetUtils.doPOST("https://api.carservice.example/v2/partner/reserve",
					urlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// s starts out as the failure text, so every path other than a true "result" shows that
		// message.
		Boolean result = false;
		String s = "很抱歉,预约失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交服务预约后的反馈数据:" + msg, 0, this.getLocalClassName());
		// When msg is null no dialog is posted at all.
		if (msg != null) {
			try {
				JSONObject jsStr = new JSONObject(msg);

				// A missing "result" key throws JSONException and ends in the failure message.
				result = Boolean.valueOf(jsStr.getBoolean("result"));
				if (result) {
					s = "服务预约成功!我们的客服或商家将很快联系您,您也可以在会员中心->服务订单中查看订单详情!";
					// A null or missing "orderid" becomes "", which rules out the payment dialog
					// below.
					this.orderID = (!jsStr.isNull("orderid")) ? jsStr
							.getString("orderid") : "";
					SystemConfig.setServiceOrderFlag(this, true);
					// 如果支持支付,回调支付窗口(免费服务无需支付)
					if (isPayment && !TextUtils.isEmpty(this.orderID) && !"免费".equals(serviceItemPrice)) {
						// Payment is offered only when the chosen dealer supports it, an order id
						// came back and the price is not "免费"; every other success shows the text
						// message.
						showPayDialogHandler.sendEmptyMessage(0);
					} else {
						Message msg2 = new Message();
						msg2.obj = s;
						messageDialogHandler.sendMessage(msg2);
					}
				} else {
					// The server answered with "result" false.
					Message msg2 = new Message();
					msg2.obj = s;
					messageDialogHandler.sendMessage(msg2);
				}
			} catch (JSONException e) {
				Message msg2 = new Message();
				msg2.obj = s;
				messageDialogHandler.sendMessage(msg2);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示支付窗口
	 * 
	 * @param orderID
	 * @param payMoney
	 */
	private void showGoPayDialog(final String orderID, final String payMoney) {

		// Every button in this dialog finishes the activity, so the reservation screen never stays
		// open after a successful paid booking.
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();
		TextView  msgTextView = (TextView) dialog
				.findViewById(R.id.msgTextView);
		msgTextView.setText("此商家支持手机端在线支付服务款项,现在就去支付吗?");
		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		ok_but.setText("去支付");
		ok_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the "pay" action for this order before leaving for the payment screen.
				saveUserAction("pay",
						"service", orderID);
				Intent intent = new Intent(ServiceReserverActivity.this,
						PayCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("order_no", orderID);
				// The item text joins the main dealer name, the service name, a fixed label and
				// the app name in brackets.
				bundle.putString("order_item", mainStoreName+" "+serviceItemName
						+ " 手机端支付服务款项"
						+"["+getString(R.string.app_name)+"]");
				// payMoney is a number here, e.g. "199.00" becomes 199.0f: a free service ("免费")
				// is offered no payment.
				bundle.putFloat("order_money", Float.parseFloat(payMoney));
				intent.putExtras(bundle);
				startActivity(intent);
				dialog.dismiss();

				finish();

			}
		});
		// Closing without paying still finishes the screen; the order already exists on the
		// server.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		// The cancel button is hidden by default in PublicDialog and is shown here as a "back"
		// choice.
		Button cancel_but = (Button) dialog.findViewById(R.id.cancelButton);
		cancel_but.setVisibility(View.VISIBLE);
		cancel_but.setText("返回");
		cancel_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();

			}
		});
	}
	
	
	/**
	 * Lists every car in BusinessInfo.carMap; choosing one replaces the plate number field and
	 * closes the dialog.
	 */
	private void choosePlateNoDialog() {
		final Dialog dialog = new SelectCarDialog(this, R.style.PubDialogStyle);
		dialog.show();

		TextView titleTextView = (TextView) dialog
				.findViewById(R.id.dialogTitleTextView);
		titleTextView.setText("请选择一个车牌号");

		LayoutInflater inflater = this.getLayoutInflater();

		LinearLayout listView = (LinearLayout) dialog
				.findViewById(R.id.carListView);

		// Cars appear in the iteration order of carMap's values.
		Iterator<MemberCarInfo> cs = BusinessInfo.carMap.values().iterator();

		while (cs.hasNext()) {

			final MemberCarInfo carInfo = cs.next();

			View carListView = inflater.inflate(
					R.layout.select_car_list_item, null);

			LinearLayout itemView = (LinearLayout) carListView
					.findViewById(R.id.itemView);

			// Each row captures its own MemberCarInfo, so a tap fills in that car's plate.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reservePlateNoEditText.setText(carInfo.getPlateNo());
					dialog.dismiss();

				}
			});

			TextView cityNameTextView = (TextView) carListView
					.findViewById(R.id.carPlateNoTextView);
			cityNameTextView.setText(carInfo.getPlateNo());

			TextView carLocationTextView = (TextView) carListView
					.findViewById(R.id.carModelTextView);
			carLocationTextView.setText(carInfo.getCarModel());

			listView.addView(carListView);
		}

		// 绑定关闭车辆列表对话框事件
		ImageView closeImageView = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 显示消息对话框
	 * 
	 */
	public void showMessageDialog(String pushMsg) {
		// Closing this dialog by either button finishes the activity, so every message shown here
		// ends the screen.
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();
		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText(pushMsg);


		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

	}

	// ------------------------------- 内部类--------------------------------//
	class DealerListDialogMessage {
		/**
		 * Bundles the dealer dialog's state views together with the list loaded for it, so one
		 * object travels from the worker thread to showDealerListHandler.
		 */
		LinearLayout reloadView;
		LinearLayout dataLoadingView;
		LinearLayout noDataView;
		LinearLayout dealerListView;
		ScrollView dealerScrollView;

		/**
		 * Null until the worker thread sets it, then read by the handler on the UI thread.
		 */
		ArrayList<ServiceDealer> serviceDealers;

		public LinearLayout getReloadView() {
			return reloadView;
		}

		public void setReloadView(LinearLayout reloadView) {
			this.reloadView = reloadView;
		}

		public ScrollView getDealerScrollView() {
			return dealerScrollView;
		}

		public void setDealerScrollView(ScrollView dealerScrollView) {
			this.dealerScrollView = dealerScrollView;
		}

		public LinearLayout getDealerListView() {
			return dealerListView;
		}

		public void setDealerListView(LinearLayout dealerListView) {
			this.dealerListView = dealerListView;
		}

		public LinearLayout getDataLoadingView() {
			return dataLoadingView;
		}

		public void setDataLoadingView(LinearLayout dataLoadingView) {
			this.dataLoadingView = dataLoadingView;
		}

		public LinearLayout getNoDataView() {
			return noDataView;
		}

		public void setNoDataView(LinearLayout noDataView) {
			this.noDataView = noDataView;
		}

		public ArrayList<ServiceDealer> getServiceDealers() {
			return serviceDealers;
		}

		public void setServiceDealers(ArrayList<ServiceDealer> serviceDealers) {
			this.serviceDealers = serviceDealers;
		}
	}

	/**
	 * 预约按钮事件
	 * 
	 * 
	 */
	class SubmitButtonOnClickListener implements View.OnClickListener {

		/**
		 * Checks run in a fixed order: dealer chosen, date well formed, date after now, plate
		 * entered; only then is the action logged and the request started.
		 */
		@Override
		public void onClick(View v) {
			// 4s店为空
			if (mainStoreID.length() == 0) {
				GlobalHelper.outScreenMessage(ServiceReserverActivity.this,
						"请选择一个服务提供商!", Toast.LENGTH_SHORT);
			} else {

				// Stored in the field because subOrderService reads it later on the worker thread.
				desc = descEditText.getText().toString();

				String day = dayEditText.getText().toString();
				String month = monthEditText.getText().toString();
				String year = yearEditText.getText().toString();
				String hour = "";
				// A non-empty hour is appended with a leading space, giving for example "2024-3-5
				// 14"; without it reserverDate is just the date.
				if (hourEditText.getText().toString().length() > 0) {
					hour = " " + hourEditText.getText().toString();
				}

				StringBuffer dateString = new StringBuffer();
				dateString.append(year).append("-").append(month).append("-")
						.append(day);

				// The pieces are joined without zero padding, for example "2024-3-5", which this
				// pattern still parses.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

				if (DateUtil.isDate(dateString.toString())) {

					String toDay = f.format(new Date());

					// 判断预约日期是否是今天之前的日期
					Date inputDate;
					try {
						inputDate = f.parse(dateString.toString());
						// The parsed date is midnight of that day, so today fails this test and
						// the earliest accepted day is tomorrow.
						if (!inputDate.after(new Date())) {
							ServiceReserverActivity.this.showMessageDialog(null, "预约日期必须是在 " + toDay + " 之后,请重新填写!");
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Written before the thread starts, so subOrderService sees the final value.
					reserverDate = dateString.toString() + hour;
					
					
					// The plate can come from preferences, the first car or the picker, but it may
					// also have been cleared by hand.
					if(TextUtils.isEmpty(reservePlateNoEditText.getText())) {
						ServiceReserverActivity.this.showMessageDialog(null, "请输入预约车牌号!");
						return;
					} 
					
					// Logs the order attempt with this service item's id before anything is sent.
					saveUserAction(_ACTION, _MODEL, serviceItemID);
					
					
					// This notice is shown before the request starts. The result follows in a
					// message dialog.
					GlobalHelper.outScreenMessage(ServiceReserverActivity.this,
							"正在提交服务预约信息,请稍候...", Toast.LENGTH_SHORT);

					// 启动提交服务预约线程
					new Thread() {
						@Override
						public void run() {
							// Runs the network call off the UI thread; its result comes back
							// through the Handlers.
							subOrderService();
						}
					}.start();
				} else {
					ServiceReserverActivity.this.showMessageDialog(null, "预约日期无效,请检查!");
				}

			}
		}
	}
}
