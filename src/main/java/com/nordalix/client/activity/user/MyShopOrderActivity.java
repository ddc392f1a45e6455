/*
 * Shows the signed-in member's shop orders as a scrolling list, with each order linking to its
 * detail screen and, while unpaid, to the pay centre. Each load fetches the orders on a worker
 * thread and posts them to showDataHandler, which rebuilds the list on the main thread. Each row's
 * goods picture is read from a local cache file or downloaded and saved there, then posted to
 * showGoodsLogoImageHandler to be set on the row's ImageView. Other code can post any message to
 * the static reloadOrderListHandler to make an open list reload.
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
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.ShopOrder;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.JsonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MyShopOrderActivity extends BaseActivity implements BaseInterface {

	/**
	 * Static so code outside this activity can trigger a reload; handleMessage ignores the
	 * message's contents, so any message reloads the list.
	 */
	public static Handler reloadOrderListHandler; // 重新加载订单列表
	/**
	 * Instance copy of the handler this activity created, kept so onDestroy can tell whether the
	 * static field still points at it.
	 */
	private Handler ownReloadOrderListHandler;
	TextView navTitleTextView;
	LinearLayout backBut, refershButton;
	ScrollView orderScrollView;
	LinearLayout orderListView;
	TextView errMsgTextView;
	LinearLayout reloadView, noDataView, dataLoadingView;

	String userId;
	ArrayList<ShopOrder> shopOrderList;
	Handler showGoodsLogoImageHandler, showDataHandler;

	/**
	 * The member id is read once, when the activity is constructed, so BusinessInfo.memberInfo
	 * must already be set by then or construction fails.
	 */
	public MyShopOrderActivity() {
		userId = BusinessInfo.memberInfo.getId();
		shopOrderList = new ArrayList<ShopOrder>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.member_my_shop_order_list);
		SystemConfig.setShopOrderFlag(this, false);
		// Order matters: views must be bound before listeners are attached, and showDataHandler
		// must exist before load starts a thread that posts to it.
		init();
		event();
		handler();
		load();
	}

	@Override
	protected void onDestroy() {
		if (ownReloadOrderListHandler != null) {
			ownReloadOrderListHandler.removeCallbacksAndMessages(null);
			// The static field is cleared only when it still refers to this instance's handler, so
			// a newer instance that has replaced it keeps its own.
			if (reloadOrderListHandler == ownReloadOrderListHandler) reloadOrderListHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void init() {
		navTitleTextView = (TextView) this.findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText("我的商品订单");
		backBut = (LinearLayout) this.findViewById(R.id.backButton);
		refershButton = (LinearLayout) this.findViewById(R.id.customButton2);
		refershButton.setVisibility(View.VISIBLE);
		orderScrollView = (ScrollView) this.findViewById(R.id.orderScrollView);
		orderListView = (LinearLayout) this.findViewById(R.id.orderListView);
		errMsgTextView = (TextView) this.findViewById(R.id.errMsgTextView);
		reloadView = (LinearLayout) this.findViewById(R.id.reloadView);
		noDataView = (LinearLayout) this.findViewById(R.id.noDataStateView);
		dataLoadingView = (LinearLayout) this.findViewById(R.id.dataLoadingStateView);
	}

	/**
	 * Shows the loading view, then fetches the first page of up to 100 orders off the main thread;
	 * every call starts a new thread.
	 */
	private void load() {
		if (!dataLoadingView.isShown()) {
			dataLoadingView.setVisibility(View.VISIBLE);
		}
		// 启动新的线程获取远程数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ShopOrder> orderList = ShopHelper.getUserOrderList(userId, 1, 100);
				// The list goes over as msg.obj; what is 0 but the handler does not read it.
				showDataHandler.sendMessage(showDataHandler.obtainMessage(0, orderList));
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

		// Runs on the main thread; a null or empty result shows the no-data view instead of the
		// list, and the loading view is hidden in both cases.
		showDataHandler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				shopOrderList = (ArrayList<ShopOrder>) msg.obj;
				if (null != shopOrderList && shopOrderList.size() > 0) {
					showOrderList();
					orderScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					orderScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				dataLoadingView.setVisibility(View.GONE);
			}
		};

		showGoodsLogoImageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				// Views may only be touched on the main thread, so the worker threads that load
				// images hand the drawable and target view over through this handler.
				remoteImageLoad.getImageView().setImageDrawable(remoteImageLoad.getDrawable()); // 显示图片
			}
		};

		// Both fields are assigned the same handler, which calls load for any message it receives.
		reloadOrderListHandler = ownReloadOrderListHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				load();
			}
		};
	}

	/**
	 * 
	 * @Title: showOrderList
	 * @Description: 显示用户商品订单列表
	 * @return void
	 */
	private void showOrderList() {
		// 清空视图
		orderListView.removeAllViews();
		// The list is rebuilt in full on each load: old rows are removed above, then one inflated
		// row is added per order in list order.
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < shopOrderList.size(); i++) {

			// Declared final so the click listeners below capture this row's order rather than the
			// loop variable.
			final ShopOrder shopOrder = shopOrderList.get(i);
			// 单个物品Item
			View convertView = inflater.inflate(R.layout.shop_order_list_item, null);

			LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The whole order is handed to the detail screen as JSON under the key
					// order_info_json.
					bundle.putString("order_info_json", JsonUtil.toJson(shopOrder));
					intent.putExtras(bundle);
					intent.setClass(MyShopOrderActivity.this, MyShopOrderDetailActivity.class);
					startActivity(intent);
				}
			});

			TextView orderNoTextView = (TextView) convertView.findViewById(R.id.orderNoTextView);
			orderNoTextView.setText("订单号: " + shopOrder.getOrderNo());

			TextView orderDateTextView = (TextView) convertView.findViewById(R.id.orderDateTextView);
			orderDateTextView.setText("订单日期: " + shopOrder.getOrderDate());

			ImageView goodsPicImageView = (ImageView) convertView.findViewById(R.id.goodsPicImageView);
			loadGoodsLogoImage(shopOrder.getFirstGoodsID(), "small", goodsPicImageView); // 获取商品LOGO图片

			TextView goodsTitleTextView = (TextView) convertView.findViewById(R.id.goodsTitleTextView);
			goodsTitleTextView.setText(shopOrder.getFirstGoodsName());

			TextView goodsTotalTextView = (TextView) convertView.findViewById(R.id.goodsTotalTextView);
			goodsTotalTextView.setText("共 " + shopOrder.getGoodsTotal() + " 件商品");

			TextView goodsTotalMoneyTextView = (TextView) convertView.findViewById(R.id.goodsTotalMoneyTextView);
			goodsTotalMoneyTextView.setText(getString(R.string.rmb) + shopOrder.getTotalMoney() + "元");

			Button expStateButton = (Button) convertView.findViewById(R.id.expStateButton);
			// The logistics button stays visible only when both the express company and the
			// express number are non-empty.
			if (TextUtils.isEmpty(shopOrder.getExpCompany()) || TextUtils.isEmpty(shopOrder.getExpNo())) { // 物流信息为空，则隐藏物流按钮
				expStateButton.setVisibility(View.GONE);
			}

			Button orderStateButton = (Button) convertView.findViewById(R.id.orderStateButton);
			// Order states other than 1 to 4 leave the button with whatever text the row layout
			// gives it.
			switch (shopOrder.getOrderState()) { // 交易状态
			case 1:
				orderStateButton.setText("有效");
				break;
			case 2:
				orderStateButton.setText("无效");
				break;
			case 3:
				orderStateButton.setText("交易完成");
				break;
			case 4:
				orderStateButton.setText("交易取消");
				break;
			default:
				break;
			}

			Button goPayButton = (Button) convertView.findViewById(R.id.goPayButton);
			// A pay button that opens the pay centre is wired only when payState is 1 and the
			// online amount is above zero; otherwise it is shown green as paid with no click
			// listener, so payState 1 with an online amount of 0 also shows as paid.
			if (shopOrder.getPayState() == 1 && shopOrder.getOnlineTotalMoney() > 0) { // 未支付
				goPayButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 进入支付中心
						Intent intent = new Intent(MyShopOrderActivity.this, PayCenterActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("order_no", shopOrder.getOrderNo()); // 订单号
						bundle.putString("order_item", "手机端商品订单线上支付金额[" + getString(R.string.app_name) + "]"); // 价格名称
						// The amount passed is the online portion only, not getTotalMoney, which
						// the row displays.
						bundle.putDouble("order_money", shopOrder.getOnlineTotalMoney()); // 支付金额
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				goPayButton.setVisibility(View.VISIBLE);
			} else {
				goPayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green_selector));
				goPayButton.setText("已支付");
				goPayButton.setVisibility(View.VISIBLE);
			}

			orderListView.addView(convertView);
		}
	}

	/**
	 * 
	 * @Title: loadGoodsLogoImage
	 * @Description: 获取商品LOGO图片
	 * @return void
	 */
	public void loadGoodsLogoImage(final String goodsId, final String imgType, final ImageView goodsLogoImageView) {
		// The image type is sent only in the request URL; the cache file name below depends on the
		// goods id alone, so a cached file is reused whatever type is asked for.
		final String imgUrl = "http://api.shop-service.example/v2/goods/image?pid=" + goodsId
				+ "&&type=" + imgType;
		// Example: goods id 123 is cached as GOODS_PIC_STORE_PATH + "123.jpg", and any later row
		// for the same goods reads that file instead of downloading.
		final String localImgPath = SystemConfig.GOODS_PIC_STORE_PATH + goodsId + ".jpg";
		File newFile = new File(localImgPath);
		if (newFile.exists()) { // 本地存在图片
			GlobalHelper.outLog("商品LOGO图片存在,PATH:" + localImgPath, 0, GlobalHelper.class
					.getName());
			// Even the local file is decoded on a worker thread, so the main thread never waits on
			// disk reads.
			Thread thread = new Thread() {
				@Override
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
		} else { // 远程加载图片
			GlobalHelper.outLog("从远程获取商品LOGO图片,URL:" + imgUrl, 0, GlobalHelper.class
					.getName());
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						InputStream imgStream = new URL(imgUrl).openStream();
						Drawable drawable;
						// The inner try closes the stream once decoding ends, even if decoding
						// throws.
						try {
							drawable = Drawable.createFromStream(imgStream, goodsId + ".jpg");
						} finally {
							imgStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable); // 将drawable 转化成bitmap
						// The decoded image is written to the cache before display, so the next
						// load of this goods id takes the local branch.
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.GOODS_PIC_STORE_PATH, goodsId + ".jpg"); // 保存图片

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
}
