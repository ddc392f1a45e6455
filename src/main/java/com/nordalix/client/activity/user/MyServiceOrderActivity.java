/*
 * Shows the signed-in member's service orders as a list of expandable cards, fetched on a
 * background thread. onCreate runs init, event, handler and load in that order: load posts its
 * result to showDataHandler, which handler() creates. Each load bumps loadSeq and tags its message
 * with it, so only the newest fetch is rendered. Any message sent to the static
 * refershOrderListHandler triggers another load. Each card can open payment, a dialog of shop
 * records, or the comment list for its service.
 */
package com.nordalix.client.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.ViewShopRecordDialog;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.service.ServiceCommentListActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ServiceOrder;
import com.nordalix.client.model.ShopRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyServiceOrderActivity extends BaseActivity implements
		BaseInterface {
	LinearLayout backBut;
	TextView navTitle;
	LinearLayout refershButton;

	LinearLayout dataLoadingView;
	LinearLayout noDataView;
	TextView errMsgTextView;
	LinearLayout reloadView;

	ScrollView serviceOrderScrollView;
	LinearLayout serviceOrderListView;

	Handler showDataHandler;
	/**
	 * Shared across instances and reassigned each time handler() runs, so the most recently
	 * created screen is the one that receives refresh requests.
	 */
	public static Handler refershOrderListHandler;
	/**
	 * Remembers which handler this instance installed, so onDestroy only replaces the shared
	 * handler if no newer screen has taken it over.
	 */
	private Handler ownRefreshHandler;
	/**
	 * Read and written only on the main thread: load runs from onCreate, click listeners and the
	 * refresh handler, and the check runs in showDataHandler.
	 */
	int loadSeq;
	
	String _ACTION = "my_service_order";
	String _MODEL = "user";

	/**
	 * Replaced by each accepted result; it may become null when the fetch returns null.
	 */
	ArrayList<ServiceOrder> serviceOrders = new ArrayList<ServiceOrder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_order_service);
		
		SystemConfig.setServiceOrderFlag(this, false);

		// handler() must run before load(), or the worker thread could post to a null
		// showDataHandler.
		init();
		event();
		handler();
		load();
		
		// Records the visit under this screen's action and model names, keyed by the phone number
		// stored in shared preferences.
		saveUserAction(_ACTION, _MODEL, SystemConfig.getAuthPhoneForSharePref(this));
	}

	@Override
	protected void onDestroy() {
		// Leaves an inert handler behind so messages sent after this screen is gone do nothing.
		if (refershOrderListHandler == ownRefreshHandler) {
			// Drops refresh messages already queued, so none of them calls load() on this finished
			// activity.
			refershOrderListHandler.removeCallbacksAndMessages(null);
			refershOrderListHandler = new Handler();
		}
		super.onDestroy();
	}

	@Override
	public void init() {
		backBut = (LinearLayout) findViewById(R.id.backButton);

		navTitle = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitle.setText("我的服务订单");

		refershButton = (LinearLayout) findViewById(R.id.customButton2);
		refershButton.setVisibility(View.VISIBLE);

		serviceOrderScrollView = (ScrollView) findViewById(R.id.serviceOrderScrollView);
		serviceOrderListView = (LinearLayout) findViewById(R.id.serviceOrderListView);

		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);

		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		errMsgTextView = (TextView) this.findViewById(R.id.errMsgTextView);

		reloadView = (LinearLayout) findViewById(R.id.reloadView);
	}

	/**
	 * Each call starts its own thread and shows the loading view; the handler renders only the
	 * list from the latest call.
	 */
	private void load() {
		dataLoadingView.setVisibility(View.VISIBLE);
		// For example, two quick refreshes get seq 1 and 2. If thread 1 finishes after thread 2,
		// its message carries arg1 = 1 while loadSeq is 2, so it is ignored.
		final int seq = ++loadSeq;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread and needs BusinessInfo.memberInfo to be set already; a
				// null member would throw inside this thread.
				ArrayList<ServiceOrder> orders = GlobalHelper.loadOrderServiceList(BusinessInfo.memberInfo.getId());
				// arg1 carries the sequence number and obj carries the list, which may be null or
				// empty.
				showDataHandler.obtainMessage(0, seq, 0, orders).sendToTarget();
			}
		}).start();
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reloadView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				load();
			}
		});

		refershButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	@Override
	public void handler() {
		showDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A stale result is dropped without touching any view. The loading view stays
				// visible until the newest fetch answers.
				if (msg.arg1 != loadSeq) {
					return;
				}
				serviceOrders = (ArrayList<ServiceOrder>) msg.obj;
				// Null and empty results both show the no-data message and hide the list.
				if (serviceOrders == null || serviceOrders.size() <= 0) {
					serviceOrderScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					errMsgTextView.setText(getString(R.string.error_no_service_order_data));
				} else {
					// Cards are built before the scroll view is made visible.
					rendServiceOrderList();
					serviceOrderScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}

				dataLoadingView.setVisibility(View.GONE);
			}
		};
		
		refershOrderListHandler = new Handler() {
			public void handleMessage(Message msg) {
				load();
			}
		};
		// Captured here so onDestroy can tell whether the static field still points at this
		// instance's handler.
		ownRefreshHandler = refershOrderListHandler;
	}

	private void rendServiceOrderList() {
		// Clears the cards from earlier loads so a reload doesn't add a second copy of each order.
		serviceOrderListView.removeAllViews();

		ServiceOrder item = new ServiceOrder();
		LayoutInflater layoutFactory = getLayoutInflater();
		for (int i = 0; i < serviceOrders.size(); i++) {
			item = serviceOrders.get(i);
			// These finals are copied on each pass so every card's listeners keep their own
			// order's values.
			final String orderID = item.getId();
			
			final String payOrderID = item.getOrderID();
			// Assumes each order has a second-level service. A null one throws here and stops the
			// whole list from rendering.
			final String serviceID = item.getOrderService().getScendOrderService().getId();
			final String dealerID = item.getDealerID();
			final String dealerName = item.getDealerName();
			final String serviceName = item.getOrderService().getName() + "/" + item.getOrderService().getScendOrderService().getName();
			final String orderPrice = item.getOrderService().getScendOrderService().getPrice();

			View itemViewLayout = layoutFactory.inflate(
					R.layout.user_my_order_service_list_item, null);

			LinearLayout hideOrderDetailPower = (LinearLayout) itemViewLayout
					.findViewById(R.id.hideOrderDetailPower);
			final LinearLayout orderDetailView = (LinearLayout) itemViewLayout
					.findViewById(R.id.orderDetailView);

			// Taps on this header show or hide the order details of this card only.
			hideOrderDetailPower.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (orderDetailView.getVisibility() == View.VISIBLE) {
						orderDetailView.setVisibility(View.GONE);
					} else {
						orderDetailView.setVisibility(View.VISIBLE);
					}
				}
			});

			TextView serviceNameTextView = (TextView) itemViewLayout
					.findViewById(R.id.serviceNameTextView);
			serviceNameTextView.setText(item.getOrderService().getName() + "/"
					+ item.getOrderService().getScendOrderService().getName());

			TextView orderNoTextView = (TextView) itemViewLayout
					.findViewById(R.id.orderNoTextView);
			orderNoTextView.setText(item.getOrderID());

			TextView serviceAuthCodeTextView = (TextView) itemViewLayout
					.findViewById(R.id.serviceAuthCodeTextView);
			serviceAuthCodeTextView.setText(item.getAuthCode());

			TextView useTimesTextView = (TextView) itemViewLayout
					.findViewById(R.id.useTimesTextView);
			useTimesTextView.setText(String.valueOf(item.getUseTimes())
					+ " 次");

			final LinearLayout moreInfoView = (LinearLayout) itemViewLayout
					.findViewById(R.id.moreInfoView);
			final TextView showMoreButton = (TextView) itemViewLayout
					.findViewById(R.id.showMoreButton);

			// The label follows the state: it reads "隐藏更多" while the extra info is open and "显示更多"
			// while it is hidden.
			showMoreButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (moreInfoView.isShown()) {
						showMoreButton.setText("显示更多");
						moreInfoView.setVisibility(View.GONE);
					} else {
						showMoreButton.setText("隐藏更多");
						moreInfoView.setVisibility(View.VISIBLE);
					}
				}
			});

			TextView orderDateTextView = (TextView) itemViewLayout
					.findViewById(R.id.orderDateTextView);
			orderDateTextView.setText(item.getOrderService()
					.getScendOrderService().getOrderDate());

			TextView orderPriceTextView = (TextView) itemViewLayout
					.findViewById(R.id.orderPriceTextView);
			orderPriceTextView.setText(item.getOrderService()
					.getScendOrderService().getPrice() + "元");

			TextView orderPlateNoTextView = (TextView) itemViewLayout
					.findViewById(R.id.orderPlateNoTextView);
			orderPlateNoTextView.setText(item.getPlateNo());

			TextView dealerNamteTextView = (TextView) itemViewLayout
					.findViewById(R.id.dealerNamteTextView);
			dealerNamteTextView.setText(item.getDealerName());

			TextView orderStateTextView = (TextView) itemViewLayout
					.findViewById(R.id.orderStateTextView);
			// Any state other than 0 is labelled confirmed, but only state 1 is coloured green
			// below.
			orderStateTextView.setText((item.getOrderState() == 0 ? "未确认"
					: "已确认"));

			if (item.getOrderState() == 1) {
				orderStateTextView.setTextColor(getResources().getColor(
						R.color.text_green));
			}

			// 是否未支付
			LinearLayout payStateButton = (LinearLayout) itemViewLayout
					.findViewById(R.id.payStateButton);
			TextView payStateTextView = (TextView) itemViewLayout
					.findViewById(R.id.payStateTextView);

			// Three cases: pay state 1 means paid; otherwise a payable order can be paid in the
			// app; anything else must be paid at the dealer.
			if (item.getPayState() == 1) {
				payStateTextView.setTextColor(getResources().getColor(
						R.color.text_green));
				payStateTextView.setText("已支付");

				// No listener is attached in the paid branch, so the button does nothing.
				payStateButton.setClickable(false);
			} else if (item.isPayable()) {
				payStateTextView.setTextColor(getResources().getColor(
						R.color.text_red));

				ImageView jtImageView = (ImageView) itemViewLayout
						.findViewById(R.id.jtImageView);
				jtImageView.setVisibility(View.VISIBLE);
				payStateTextView.setText("未支付,点击支付");

				payStateButton.setClickable(true);
				payStateButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						saveUserAction("pay", "service", orderID);
						
						Intent intent = new Intent(MyServiceOrderActivity.this,
								PayCenterActivity.class);

						Bundle bundle = new Bundle();

						// For example, dealer "A" and service "Wash/Basic" give "A Wash/Basic
						// 手机端支付服务款项[app name]".
						String orderItem = dealerName + " " + serviceName
								+ " 手机端支付服务款项" + "[" + getString(R.string.app_name)
								+ "]";

						bundle.putString("order_no", payOrderID);
						bundle.putString("order_item", orderItem);
						// The price string must parse as a float, e.g. "99.5" becomes 99.5f. A
						// non-numeric price throws NumberFormatException when tapped.
						bundle.putFloat("order_money", Float.parseFloat(orderPrice));

						intent.putExtras(bundle);

						startActivity(intent);
					}
				});
			} else {
				payStateTextView.setTextColor(getResources().getColor(
						R.color.text_blue));
				payStateTextView.setText("未支付,在商家处支付");
			}

			// 是否消费
			LinearLayout orderShopRecordButton = (LinearLayout) itemViewLayout
					.findViewById(R.id.orderShopRecordButton);
			TextView shopRecordButLabTextView = (TextView) itemViewLayout
					.findViewById(R.id.shopRecordButLabTextView);

			// Only orders with at least one shop record get the tappable link and the arrow.
			if (item.getShopRecords() != null && item.getShopRecords().size() > 0) {
				final ArrayList<ShopRecord> shopRecords = item.getShopRecords();
				
				ImageView jtImageView2 = (ImageView) itemViewLayout
						.findViewById(R.id.jtImageView2);
				jtImageView2.setVisibility(View.VISIBLE);
				
				shopRecordButLabTextView.setTextColor(getResources().getColor(
						R.color.text_green));
				shopRecordButLabTextView.setText("已消费,点击查看消费记录");
				orderShopRecordButton.setClickable(true);

				orderShopRecordButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showShopRecordDialog(shopRecords);
					}
				});
			} else {
				// Disabled rather than just not clickable, and no listener is attached, so taps
				// are ignored.
				orderShopRecordButton.setEnabled(false);
				shopRecordButLabTextView.setText("未消费");
			}
			
			ImageView commentBut = (ImageView) itemViewLayout.findViewById(R.id.commentButton);
			commentBut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the service, dealer and order ids captured for this card to the
					// comment list.
					Intent intent = new Intent();
					intent.setClass(MyServiceOrderActivity.this, ServiceCommentListActivity.class);

					Bundle bundle = new Bundle();

					bundle.putString("service_id", serviceID);
					bundle.putString("did", dealerID);
					bundle.putString("order_id", orderID);

					intent.putExtras(bundle);

					startActivity(intent);
				}
			});

			serviceOrderListView.addView(itemViewLayout);
		}
	}

	/**
	 * Builds a list dialog of the given records, one row per record, showing the partner and time.
	 */
	private void showShopRecordDialog(List<ShopRecord> shopRecord) {
		final Dialog dialog = new ViewShopRecordDialog(this,
				R.style.PubDialogStyle);
		// Shown before the lookups below, so the dialog's content views exist when they are
		// searched for.
		dialog.show();

		TextView navTitleTextView = (TextView) dialog
				.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.member_nav_shop_records));

		ListView shopRecordListView = (ListView) dialog
				.findViewById(R.id.shop_record_list_view);
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;

		ShopRecord _shopRecord = new ShopRecord();
		// Each record becomes one map whose keys match the from array below.
		for (int i = 0; i < shopRecord.size(); i++) {
			_shopRecord = shopRecord.get(i);

			map = new HashMap<String, String>();
			map.put("dealer_name", _shopRecord.getPartner());
			map.put("time", _shopRecord.getAt());

			listData.add(map);
		}

		int resource = R.layout.user_active_shop_record_list_item;

		String[] from = new String[] { "dealer_name", "time" };

		// Must stay parallel to from: the first key fills dealerNameTextView and the second fills
		// shopDateTextView.
		int[] to = new int[] { R.id.dealerNameTextView, R.id.shopDateTextView };

		SimpleAdapter adapter = new SimpleAdapter(MyServiceOrderActivity.this,
				listData, resource, from, to);

		shopRecordListView.setAdapter(adapter);

		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		// Dismissing only closes the dialog. The list and its adapter are not reused on later
		// opens.
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
