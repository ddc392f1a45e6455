/*
 * Shows the details of one shop order and its goods, with links to pay, to comment on an item and
 * to open an item's page. The order header comes from the "order_info_json" extra:
 * loadOrderInfoForJson parses it into shopOrder and fills the header views. load then fetches the
 * order's goods on a worker thread and tells showDataHandler, which builds one row per item
 * through showOrderList. Each row's picture loads on its own thread and is handed to
 * showGoodsLogoImageHandler, so all view changes happen on the main thread.
 */
package com.nordalix.client.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.shop.GoodsCommentActivity;
import com.nordalix.client.activity.shop.ShopGoodsDetailActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.OrderGoodsItem;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.ShopOrder;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商品订单详情Activity
 * 
 * @ClassName: MyShopOrderDetailActivity
 * @Description: 我的商品订单详情Activity
 */
public class MyShopOrderDetailActivity extends BaseActivity implements BaseInterface {
	TextView navTitleTextView;
	LinearLayout backBut;
	String orderInfoJson = "";
	/**
	 * Filled by loadOrderInfoForJson; load reads its order number, and showOrderList reads its pay
	 * state to decide whether to show the comment buttons.
	 */
	ShopOrder shopOrder = new ShopOrder();
	/**
	 * Replaced by the worker thread in load and read by showDataHandler once that thread has sent
	 * its message; it may come back null.
	 */
	ArrayList<OrderGoodsItem> orderGoodsItems = new ArrayList<OrderGoodsItem>();
	TextView orderNoTextView;
	TextView totalMoneyTextView;
	TextView goodsTotalTextView;
	TextView onlineAndOfflinePayMoneyTextView;
	TextView invoiceTextView;
	TextView orderCommentTextView;
	TextView logisticsInfoTextView;
	Button goPayButton;
	ScrollView orderScrollView;
	LinearLayout goodsListView;
	LinearLayout reloadView;
	LinearLayout noDataView;
	LinearLayout dataLoadingView;
	/**
	 * Both handlers are created in handler() during onCreate, so they are bound to the main
	 * thread's looper.
	 */
	Handler showDataHandler;//处理信息数据
	Handler showGoodsLogoImageHandler;// 处理商品LOGO图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.member_my_shop_order_detail);
		// The order matters: views must be found before listeners are set, the handlers must exist
		// before any worker thread posts to them, and the JSON must set the order number before
		// load reads it.
		init();
		event();
		handler();
		loadOrderInfoForJson();
		load();
	}

	@Override
	public void init() {
		Bundle bundle = this.getIntent().getExtras();
		// If the extra is missing, finish() only schedules the close; the rest of init and
		// onCreate still run with an empty orderInfoJson.
		if (bundle.containsKey("order_info_json")) {
			orderInfoJson = bundle.getString("order_info_json");
		} else {
			this.finish();
		}
		
		navTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText("订单详情");
		backBut = (LinearLayout) findViewById(R.id.backButton);
		
		orderNoTextView = (TextView) findViewById(R.id.orderNoTextView);
		totalMoneyTextView = (TextView) findViewById(R.id.totalMoneyTextView);
		goodsTotalTextView = (TextView) findViewById(R.id.goodsTotalTextView);
		onlineAndOfflinePayMoneyTextView = (TextView) findViewById(R.id.onlinePayMoneyTextView);
		invoiceTextView = (TextView) findViewById(R.id.invoiceTextView);
		orderCommentTextView = (TextView) findViewById(R.id.orderCommentTextView);
		logisticsInfoTextView = (TextView) findViewById(R.id.logisticsInfoTextView);
		goPayButton = (Button) findViewById(R.id.goPayButton);
		
		orderScrollView = (ScrollView) findViewById(R.id.orderScrollView);
		goodsListView = (LinearLayout) findViewById(R.id.goodsListView);
		reloadView = (LinearLayout) findViewById(R.id.reloadView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
	}

	private void load() {
		// isShown is false when the view or any ancestor is hidden, so the loading state is forced
		// visible before each fetch, including a reload.
		if (!dataLoadingView.isShown()) {
			dataLoadingView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking network call on a worker thread; the result is kept in the field, and
				// the handler is told with an empty message.
				orderGoodsItems = ShopHelper.getUserOrderGoodsItemList(shopOrder.getOrderNo());
				showDataHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 事件
	 */
	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyShopOrderDetailActivity.this.finish();
			}
		});
		// Tapping the reload view fetches the goods again for the same order number.
		reloadView.setOnClickListener(new OnClickListener() {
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
				// A null or empty result shows the no-data view instead of the list; the loading
				// view is hidden in both cases.
				if (orderGoodsItems != null && orderGoodsItems.size() > 0) {
					showOrderList();
					goodsListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					goodsListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				dataLoadingView.setVisibility(View.GONE);
			}
		};

		showGoodsLogoImageHandler = new Handler() {
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				// The worker thread sends the image view and its drawable together, because the
				// drawable may only be set on the main thread.
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable());
			}
		};
	}

	/**
	 * 显示订单商品列表
	 */
	@SuppressWarnings("static-access")
	private void showOrderList() {
		// Old rows are cleared first so that building the list again does not add duplicates.
		goodsListView.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < orderGoodsItems.size(); i++) {
			final OrderGoodsItem orderGoodsItem = orderGoodsItems.get(i);
			View convertView = inflater.inflate(R.layout.shop_order_detail_goods_item, null);

			ImageView goodsPicImageView = (ImageView) convertView.findViewById(R.id.goodsPicImageView);
			// Starts a background image load for this row; the picture appears later, through
			// showGoodsLogoImageHandler.
			loadGoodsLogoImage(orderGoodsItem.getGoodsId(), "small", goodsPicImageView);
			goodsPicImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("goods_id", orderGoodsItem.getGoodsId());
					intent.putExtras(bundle);
					intent.setClass(MyShopOrderDetailActivity.this, ShopGoodsDetailActivity.class);
					startActivity(intent);
				}
			});
			TextView goodsNoTextView = (TextView) convertView.findViewById(R.id.goodsNoTextView);
			goodsNoTextView.setText("编号:" + orderGoodsItem.getGoodsNo());

			TextView goodsTitleTextView = (TextView) convertView.findViewById(R.id.goodsTitleTextView);
			goodsTitleTextView.setText(orderGoodsItem.getGoodsName());

			// 显示选择的参数值
			TextView paramSelectInfoTextView = (TextView) convertView.findViewById(R.id.paramSelectInfoTextView);
			// The option text is shown only when it is not empty; otherwise the view keeps the
			// visibility from the layout.
			if (!TextUtils.isEmpty(orderGoodsItem.getOtherInfo())) {
				paramSelectInfoTextView.setText(orderGoodsItem.getOtherInfo());
				paramSelectInfoTextView.setVisibility(View.VISIBLE);
			}

			TextView goodsTotalTextView = (TextView) convertView.findViewById(R.id.goodsTotalTextView);
			goodsTotalTextView.setText(orderGoodsItem.getNum() + " 件商品");

			// The sum goes through BigDecimal.valueOf, which uses each double's shortest decimal
			// text, so 0.1 online plus 0.2 offline shows 0.3 instead of the 0.30000000000000004
			// that plain double addition gives.
			double totalMoney = BigDecimal.valueOf(orderGoodsItem.getOnlineMoney()).add(BigDecimal.valueOf(orderGoodsItem.getOfflineMoney())).doubleValue();

			TextView goodsTotalMoneyTextView = (TextView) convertView.findViewById(R.id.goodsTotalMoneyTextView);
			goodsTotalMoneyTextView.setText(getString(R.string.rmb) + totalMoney + "元");
			TextView onlinePayMoneyTextView = (TextView) convertView.findViewById(R.id.onlinePayMoneyTextView);
			onlinePayMoneyTextView.setText("在线支付:" + getString(R.string.rmb) + orderGoodsItem.getOnlineMoney() + "元");
			TextView offlinePayMoneyTextView = (TextView) convertView.findViewById(R.id.offlinePayMoneyTextView);
			offlinePayMoneyTextView.setText("线下支付:" + getString(R.string.rmb) + orderGoodsItem.getOfflineMoney() + "元");

			TextView useCouponsInfoTextView = (TextView) convertView.findViewById(R.id.useCouponsInfoTextView);
			// The coupon line is shown only for a positive coupon amount; zero or a negative
			// amount hides it.
			if (orderGoodsItem.getCouponsMoney() > 0) {
				useCouponsInfoTextView.setText("使用了 " + orderGoodsItem.getCouponsName() + ",抵扣金额：" + orderGoodsItem.getCouponsMoney() + "元");
			} else {
				useCouponsInfoTextView.setVisibility(View.GONE);
			}
			// 送货方式
			TextView sendTypeTextView = (TextView) convertView.findViewById(R.id.sendTypeTextView);
			// Only a send type of 1 takes the self-pickup branch, which shows the partner's name,
			// address and phone on three lines; any other value is labelled express and shows the
			// recipient's details.
			if (orderGoodsItem.getSendType() == 1) {
				sendTypeTextView.setText("自提");
				LinearLayout ztSendInfoView = (LinearLayout) convertView.findViewById(R.id.ztSendInfoView);
				ztSendInfoView.setVisibility(View.VISIBLE);
				TextView ztSendInfoTextView = (TextView) convertView.findViewById(R.id.ztSendInfoTextView);
				String ztSendInfo = "";
				ztSendInfo = orderGoodsItem.getPartnerName() + "\n" + orderGoodsItem.getPartnerAddress() + "\n" + orderGoodsItem.getPartnerPhone();
				ztSendInfoTextView.setText(ztSendInfo);
			} else {
				sendTypeTextView.setText("快递");
				LinearLayout kdSendInfoView = (LinearLayout) convertView.findViewById(R.id.kdSendInfoView);
				kdSendInfoView.setVisibility(View.VISIBLE);
				TextView kdSendInfoTextView = (TextView) convertView.findViewById(R.id.kdSendInfoTextView);
				String kdSend = "";
				// The recipient's name, phone, address and postcode are joined with newlines in
				// that order.
				kdSend = orderGoodsItem.getExMan() + "\n" + orderGoodsItem.getExPhone() + "\n" + orderGoodsItem.getExAddress() + "\n" + orderGoodsItem.getExPost() + kdSend;
				kdSendInfoTextView.setText(kdSend);
			}
			Button commentGoodsButton = (Button) convertView.findViewById(R.id.commentGoodsButton);
			// The comment button is wired and shown only when the order's pay state is exactly 2;
			// otherwise it keeps the layout's visibility.
			if (shopOrder.getPayState() == 2) {
				commentGoodsButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("goods_id", orderGoodsItem.getGoodsId());
						intent.putExtras(bundle);
						intent.setClass(MyShopOrderDetailActivity.this, GoodsCommentActivity.class);
						startActivity(intent);
					}
				});
				commentGoodsButton.setVisibility(View.VISIBLE);
			}
			goodsListView.addView(convertView);
		}

	}

	/**
	 * 读取商品Logo图片(本地存在则读本地,否则从远程获取并保存)
	 * 
	 * @Title: loadGoodsLogoImage
	 * @Description: 读取商品Logo图片(本地存在则读本地,否则从远程获取并保存)
	 * @return void
	 */
	public void loadGoodsLogoImage(final String goodsId, final String imgType, final ImageView goodsLogoImageView) {
		// The remote address carries the goods id and the image type, but the local cache path
		// below uses only the goods id, so one cached file serves every image type.
		final String imgUrl = "http://api.shop-service.example/v2/goods/image?pid=" + goodsId + "&&type=" + imgType;
		final String localImgPath = SystemConfig.GOODS_PIC_STORE_PATH + goodsId + ".jpg";
		File f = new File(localImgPath);
		// A cached file is decoded from disk on a worker thread; otherwise the image is
		// downloaded, saved to the cache and then shown.
		if (f.exists()) {
			GlobalHelper.outLog("商品LOGO图片存在,PATH:" + localImgPath, 0, GlobalHelper.class.getName());
			Thread thread = new Thread() {
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgPath);
					RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(goodsLogoImageView);
					remoteImageLoad.setDrawable(drawable);
					Message message = new Message();
					message.obj = remoteImageLoad;
					showGoodsLogoImageHandler.sendMessage(message);
				}
			};
			thread.start();
		} else {
			GlobalHelper.outLog("从远程获取商品LOGO图片,URL:" + imgUrl, 0, GlobalHelper.class.getName());
			Thread thread = new Thread() {
				public void run() {
					try {
						InputStream inputStream = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							// The stream is closed in finally even if decoding fails, before the
							// drawable is converted and saved.
							drawable = Drawable.createFromStream(inputStream, goodsId + ".jpg");
						} finally {
							inputStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						// The image is saved before it is posted, so the next load of the same
						// goods id takes the local-file branch.
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.GOODS_PIC_STORE_PATH, goodsId + ".jpg");
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(goodsLogoImageView);
						remoteImageLoad.setDrawable(drawable);
						Message message = new Message();
						message.obj = remoteImageLoad;
						showGoodsLogoImageHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * 加载订单信息JSON
	 * 
	 * @Title: loadOrderInfoForJson
	 * @Description:加载订单信息JSON
	 * @return void
	 */
	private void loadOrderInfoForJson() {
		// With empty JSON, no header field is filled and no view visibility is changed, so each
		// view keeps its layout state.
		if (!TextUtils.isEmpty(orderInfoJson)) {
			try {
				// getString, getInt and getDouble throw when a key is missing, so a parse failure
				// keeps the values read before it, leaves the rest at their defaults, and still
				// runs the view setup below.
				JSONObject jsonObject = new JSONObject(orderInfoJson);
				shopOrder.setOrderNo(jsonObject.getString("orderNo"));
				shopOrder.setComment(jsonObject.getString("comment"));
				shopOrder.setInvoiceHead(jsonObject.getString("invoiceHead"));
				shopOrder.setPayState(jsonObject.getInt("payState")); 
				shopOrder.setTotalMoney(jsonObject.getDouble("totalMoney"));
				shopOrder.setGoodsTotal(jsonObject.getInt("goodsTotal"));
				shopOrder.setOnlineTotalMoney(jsonObject.getDouble("onlineTotalMoney"));
				shopOrder.setOfflineTotalMoney(jsonObject.getDouble("offlineTotalMoney"));
				shopOrder.setExpCompany(jsonObject.getString("expCompany"));
				shopOrder.setExpNo(jsonObject.getString("expNo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			orderNoTextView.setText(shopOrder.getOrderNo());
			totalMoneyTextView.setText(getString(R.string.rmb) + shopOrder.getTotalMoney() + "元");
			goodsTotalTextView.setText("共 " + shopOrder.getGoodsTotal() + " 件商品");
			onlineAndOfflinePayMoneyTextView.setText("(其中在线支付" + getString(R.string.rmb) + shopOrder.getOnlineTotalMoney() + "元,线下支付" + getString(R.string.rmb) + shopOrder.getOfflineTotalMoney() + "元)");
			if (!TextUtils.isEmpty(shopOrder.getInvoiceHead())) {
				invoiceTextView.setText("发票: " + shopOrder.getInvoiceHead());
			} else {
				invoiceTextView.setVisibility(View.GONE);
			}
			// 去付款
			if (shopOrder.getPayState() == 1 && shopOrder.getOnlineTotalMoney() > 0) {
				goPayButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MyShopOrderDetailActivity.this, PayCenterActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("order_no", shopOrder.getOrderNo());
						bundle.putString("order_item", "手机端商品订单线上支付金额[" + getString(R.string.app_name) + "]");
						// Only the online part of the order total is passed to the payment screen.
						bundle.putDouble("order_money", shopOrder.getOnlineTotalMoney());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} else {
				goPayButton.setVisibility(View.GONE);
			}

			// An empty order comment hides its line, just as an empty invoice header hides the
			// invoice line above.
			if (!TextUtils.isEmpty(shopOrder.getComment())) {
				orderCommentTextView.setText("留言: " + shopOrder.getComment());
			} else {
				orderCommentTextView.setVisibility(View.GONE);
			}
			// A JSON null read through getString comes back as the text "null"; an order without
			// logistics has no such keys (null fields are left out) and keeps null. The logistics line
			// is shown only when both the company and the waybill number are real values.
			if (!String.valueOf(shopOrder.getExpCompany()).equals("null") && !String.valueOf(shopOrder.getExpNo()).equals("null")) {
				logisticsInfoTextView.setText("物流: " + shopOrder.getExpCompany() + ",运单号:" + shopOrder.getExpNo());
			} else {
				logisticsInfoTextView.setVisibility(View.GONE);
			}
		}
	}
}
