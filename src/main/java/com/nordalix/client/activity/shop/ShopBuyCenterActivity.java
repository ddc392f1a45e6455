/*
 * Runs the checkout screen for shopping-cart items passed in as JSON, splits each line into an
 * online-payable part and a cash-on-delivery part, lets the user attach coupons, pickup dealers,
 * an address, an invoice and a note, then posts the order to the server. Background threads parse
 * the cart, fetch images and submit the order, and hand their results to Handlers created on the
 * UI thread. Other screens send the user's choices back through public static Handlers that
 * onCreate registers and onDestroy unregisters. Those choice handlers use curGoodsKey, which a
 * picker click sets just before the picker opens. They adjust the per-item amounts and the shared
 * running totals, so coupon and dealer changes must go through them to keep the totals consistent.
 */
package com.nordalix.client.activity.shop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.user.MyAddressActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.GoodsCoupons;
import com.nordalix.client.model.GoodsOrderItem;
import com.nordalix.client.model.GoodsSendDealerInfo;
import com.nordalix.client.model.InvoiceInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.ShopCart;
import com.nordalix.client.model.UserAddress;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.JsonUtil;
import com.nordalix.client.utils.NetUtils;
import com.nordalix.client.utils.NumberFormat;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the init/event/handler contract of BaseInterface. onCreate calls the three in that
 * order, then starts the first load.
 */
public class ShopBuyCenterActivity extends BaseActivity implements
		BaseInterface {
	Bundle bundle;

	/**
	 * A JSON object whose top-level keys identify cart lines and whose values are cart entries. It
	 * stays empty when the intent lacks the extra, and parsing an empty string then yields no
	 * items.
	 */
	String shopCartJson = "";

	/**
	 * Read from BusinessInfo.memberInfo when the field is initialised, so member info must already
	 * be set before this activity is created. It is sent as the order's user field.
	 */
	String userId = BusinessInfo.memberInfo.getId();

	/**
	 * Created in handler() on the UI thread through the no-argument Handler constructor, so
	 * messages sent from worker threads run on that thread. This handler carries a PayMoney from
	 * subGoodsOrder and opens the go-to-pay dialog.
	 */
	Handler showPayDialogHandler;

	/**
	 * Receives a plain message string from subGoodsOrder and shows it in a dialog that closes the
	 * activity.
	 */
	Handler msgDialogHandler;

	/**
	 * Receives a RemoteImageLoad from the image threads and sets its drawable on its ImageView,
	 * because views may only be touched on the UI thread.
	 */
	Handler showGoodsLogoImageHandler;

	/**
	 * Signalled once the cart JSON has been parsed into goodsOrderHashMap, either to rebuild the
	 * list or to show the empty state.
	 */
	Handler showDataHandler;

	LinearLayout dataLoadingView;

	LinearLayout noDataView;

	LinearLayout goodsListView;

	LinearLayout addressSelectView;

	LinearLayout invoiceSetView;

	LinearLayout backButton;

	ScrollView goodsScrllView;

	TextView offlinePayTotalTextView;

	TextView onlinePayTotalTextView;

	TextView commentTextView;

	TextView couponsMoneyTotalTextView;

	TextView goodsNumTotalTextView;

	TextView addressTextView;

	TextView invoiceTextView;

	TextView orderTotalMoneyTextView;

	/**
	 * Holds one order item per top-level key of shopCartJson. Each value also keeps its inflated
	 * row view, so the handlers can update that row in place. HashMap iteration decides both the
	 * display order and the submission order, which need not match the JSON order.
	 */
	HashMap<String, GoodsOrderItem> goodsOrderHashMap = new HashMap<>();

	/**
	 * Coupons now attached to order items, keyed by coupon id. It is serialised to JSON and passed
	 * to the coupon and dealer pickers, and entries are removed when a coupon is dropped from its
	 * item.
	 */
	HashMap<String, GoodsCoupons> selectedCouponsMap = new HashMap<>();

	// 购物的商品总数
	int goodsTotal = 0;

	// 要在线支付的总金额
	double onlinePayTotal = 0;

	// 要货到付款的金额
	double offlinePayTotal = 0;

	// 邮费总金额
	double exPayTotal = 0;

	// 代金卷抵用总金额
	double couponsTotal = 0;

	// 订单总金额
	double orderTotalMoney = 0;

	// 选择的收货地址
	UserAddress selectedAddress;

	// 发票
	InvoiceInfo invoiceInfo;

	// 标题
	TextView titleTextView;

	Button submitOrderButton;

	// 自提商家显示框
	TextView selectDealerInfoTextView;

	// 重新加载按钮
	LinearLayout reloadButton;

	// 选择商家后的操作
	public static Handler setDealerHandler;
	/**
	 * Private copies of the handlers stored in the public static fields. onDestroy uses them to
	 * check whether the static slot still points to this instance's handler before clearing it.
	 */
	private Handler ownSetDealerHandler;

	// 选择代金券
	public static Handler setOneGoodsCouponsHandler;
	private Handler ownSetOneGoodsCouponsHandler;

	// 订单备注
	LinearLayout commentSetView;

	String orderComment = "";

	public static Handler setOrderCommentHandler;
	private Handler ownSetOrderCommentHandler;

	// 取消订单的代金券
	public static Handler cancelGoodsCouponsHandler;
	private Handler ownCancelGoodsCouponsHandler;

	// 使用代金券和选择自提商家的商品key
	String curGoodsKey = "";

	// 接收选择的收货地址
	public static Handler acceptSelectedAddressHandler;
	private Handler ownAcceptSelectedAddressHandler;

	// 接收设置的发票信息
	public static Handler invoiceInfoHandler;
	private Handler ownInvoiceInfoHandler;

	/**
	 * The order of calls matters. init binds the views that event() attaches listeners to, and
	 * handler() must create showDataHandler before syncLoadShopCartList's thread sends to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens, since the screen has no direct
		// text entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.shop_buy_center);

		init();
		event();
		handler();

		// Parsing and rendering start right away. The loading view stays up until showDataHandler
		// runs.
		syncLoadShopCartList();
	}

	/**
	 * Each block drops pending messages for one of this instance's handlers, then nulls the public
	 * static slot only if it still refers to that handler. This way a newer instance that has
	 * already registered its own handler is not wiped out.
	 */
	@Override
	protected void onDestroy() {
		if (ownSetDealerHandler != null) {
			ownSetDealerHandler.removeCallbacksAndMessages(null);
			if (setDealerHandler == ownSetDealerHandler) setDealerHandler = null;
		}
		if (ownSetOneGoodsCouponsHandler != null) {
			ownSetOneGoodsCouponsHandler.removeCallbacksAndMessages(null);
			if (setOneGoodsCouponsHandler == ownSetOneGoodsCouponsHandler) setOneGoodsCouponsHandler = null;
		}
		if (ownSetOrderCommentHandler != null) {
			ownSetOrderCommentHandler.removeCallbacksAndMessages(null);
			if (setOrderCommentHandler == ownSetOrderCommentHandler) setOrderCommentHandler = null;
		}
		if (ownCancelGoodsCouponsHandler != null) {
			ownCancelGoodsCouponsHandler.removeCallbacksAndMessages(null);
			if (cancelGoodsCouponsHandler == ownCancelGoodsCouponsHandler) cancelGoodsCouponsHandler = null;
		}
		if (ownAcceptSelectedAddressHandler != null) {
			ownAcceptSelectedAddressHandler.removeCallbacksAndMessages(null);
			if (acceptSelectedAddressHandler == ownAcceptSelectedAddressHandler) acceptSelectedAddressHandler = null;
		}
		if (ownInvoiceInfoHandler != null) {
			ownInvoiceInfoHandler.removeCallbacksAndMessages(null);
			if (invoiceInfoHandler == ownInvoiceInfoHandler) invoiceInfoHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void init() {
		// Assumes the launching intent carries extras. The cart JSON is expected under the key
		// shop_cart_json.
		bundle = this.getIntent().getExtras();

		if (bundle.containsKey("shop_cart_json")) {
			shopCartJson = bundle.getString("shop_cart_json");
		} else {
			// finish() only schedules closing: the rest of init and onCreate still runs. The load
			// then parses an empty string, fails, and leaves the map empty.
			GlobalHelper.outScreenMessage(ShopBuyCenterActivity.this, "没有商品可结算", 0);
			this.finish();
		}

		backButton = (LinearLayout) this.findViewById(R.id.backButton);
		titleTextView = (TextView) this.findViewById(R.id.navgetTitleTextView);
		titleTextView.setText("结算中心");

		// The layout's generic customButton2 serves as the reload control, shown on the no-data
		// view.
		reloadButton = (LinearLayout) this.findViewById(R.id.customButton2);

		goodsScrllView = (ScrollView) this.findViewById(R.id.goodsScrllView);
		goodsListView = (LinearLayout) this.findViewById(R.id.goodsListView);

		addressSelectView = (LinearLayout) this
				.findViewById(R.id.addressSelectView);

		invoiceSetView = (LinearLayout) this.findViewById(R.id.invoiceSetView);

		// 备注
		commentSetView = (LinearLayout) this.findViewById(R.id.commentSetView);
		commentTextView = (TextView) this.findViewById(R.id.commentTextView);

		offlinePayTotalTextView = (TextView) this
				.findViewById(R.id.offlinePayTotalTextView);
		onlinePayTotalTextView = (TextView) this
				.findViewById(R.id.onlinePayTotalTextView);
		couponsMoneyTotalTextView = (TextView) this
				.findViewById(R.id.couponsMoneyTotalTextView);

		goodsNumTotalTextView = (TextView) this
				.findViewById(R.id.goodsNumTotalTextView);
		addressTextView = (TextView) this.findViewById(R.id.addressTextView);

		invoiceTextView = (TextView) this.findViewById(R.id.invoiceTextView);

		orderTotalMoneyTextView = (TextView) this
				.findViewById(R.id.orderTotalMoneyTextView);

		dataLoadingView = (LinearLayout) this
				.findViewById(R.id.dataLoadingStateView);

		noDataView = (LinearLayout) this.findViewById(R.id.noDataStateView);

		submitOrderButton = (Button) this.findViewById(R.id.submitOrderButton);
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopBuyCenterActivity.this.finish();
			}
		});

		// 重新加载
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloading parses the same shopCartJson again and stores fresh items under the
				// same keys. Any coupon or dealer chosen on the old items is lost.
				syncLoadShopCartList();
			}
		});

		// 备注
		commentSetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopBuyCenterActivity.this,
						SetOrderCommentActivity.class);
				startActivity(intent);
			}
		});

		// 提交商品订单
		submitOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the order JSON by hand while walking the map. It stops without sending
				// anything if a pickup item has no dealer, or if an express item exists but no
				// address was chosen.
				Iterator<String> iterable = goodsOrderHashMap.keySet()
						.iterator();

				StringBuffer sb = new StringBuffer();
				// The outer object opens with the item array under "p". The address, invoice, user
				// and note fields follow after the array.
				sb.append("{\"p\":[");

				StringBuffer gsb = new StringBuffer();
				int i = 0;
				// 是否有快递类的商品
				boolean hasExpress = false;
				while (iterable.hasNext()) {
					GoodsOrderItem goodsOrderItem = goodsOrderHashMap
							.get(iterable.next());

					// sendType 1 is the pickup case (rows label 2 as express and anything else as
					// pickup). Each pickup item needs a dealer with a non-empty id.
					if (goodsOrderItem.getShopCart().getSendType() == 1) {
						if (goodsOrderItem.getSendDealerInfo() == null
								|| TextUtils.isEmpty(goodsOrderItem
										.getSendDealerInfo().getId())) {
							GlobalHelper.outScreenMessage(
									ShopBuyCenterActivity.this,
									"编号为 "
											+ goodsOrderItem.getShopCart()
													.getGoodsNo() + " 的商品需要选择自提商家。",
									0);
							return;
						}
					}
					if (goodsOrderItem.getShopCart().getSendType() == 2) {
						hasExpress = true;
					}

					gsb.append("{");
					// The quote() helper escapes string values, while numeric fields are appended
					// raw. Field "i" is always the constant 2.
					gsb.append("\"id\":").append(quote(goodsOrderItem.getShopCart().getGoodsId())).append(",");
					gsb.append("\"p\":").append(goodsOrderItem.getShopCart().getPrice()).append(",");
					gsb.append("\"dm\":").append(goodsOrderItem.getShopCart().getBestLowPay()).append(",");
					gsb.append("\"em\":").append(goodsOrderItem.getShopCart().getExPrice()).append(",");
					gsb.append("\"et\":").append(goodsOrderItem.getShopCart().getSendType()).append(",");
					gsb.append("\"i\":").append(2).append(",");
					gsb.append("\"n\":").append(goodsOrderItem.getShopCart().getTotal()).append(",");
					gsb.append("\"o\":").append(quote(goodsOrderItem.getShopCart().getSelectParameter())).append(",");

					if (goodsOrderItem.getCoupons() != null) {
						StringBuffer csb = new StringBuffer();
						csb.append("{");
						csb.append("\"tid\":").append(quote(goodsOrderItem.getCoupons().getId())).append(",");
						// The amount sent is the coupon's split money when it is split, otherwise
						// its full amount. This is the same rule the coupon handler uses for
						// deductions.
						Double m = goodsOrderItem.getCoupons().isSplit() ? goodsOrderItem.getCoupons().getSplitMoney()
								: goodsOrderItem.getCoupons().getAmount();
						csb.append("\"m\":").append(String.valueOf(m));
						// The trailing comma after the coupon object lets the "b" field follow it.
						// The empty-string branch below also ends with a comma for the same
						// reason.
						csb.append("},");
						
						gsb.append("\"c\":").append(csb);
					}else {
						gsb.append("\"c\":").append("\"\"").append(",");
					}

					// No comma after "b", because it is the last field of each item object.
					if (goodsOrderItem.getSendDealerInfo() != null) {
						StringBuffer dsb = new StringBuffer();
						dsb.append("{");
						dsb.append("\"i\":").append(quote(goodsOrderItem.getSendDealerInfo().getId())).append(",");
						dsb.append("\"n\":").append(quote(goodsOrderItem.getSendDealerInfo().getDealerName())).append(",");
						dsb.append("\"a\":").append(quote(goodsOrderItem.getSendDealerInfo().getAddress())).append(",");
						dsb.append("\"p\":").append(quote(goodsOrderItem.getSendDealerInfo().getPhone()));
						dsb.append("}");
						
						gsb.append("\"b\":").append(dsb);
					}else {
						gsb.append("\"b\":").append("\"\"");
					}
					
					// Adds a comma between item objects but not after the last one. For a two-item
					// map, i is 0 then 1, giving "},{" then "}".
					if (i < goodsOrderHashMap.size() - 1) {
						gsb.append("},");
					} else {
						gsb.append("}");
					}
					i++;
				}
				sb.append(gsb).append("],");

				// Checked after the item loop, so the whole array has been built before the order
				// can be rejected for a missing address.
				if (hasExpress && selectedAddress == null) {
					GlobalHelper.outScreenMessage(ShopBuyCenterActivity.this,
							"订单中有需要快递的商品，请选择一个收货地址。", 0);
					return;
				} else {
					// An address, once chosen, is sent even when every item is pickup. Its object
					// ends with a comma so "i" can follow.
					if (selectedAddress != null) {
						// 将用户的地址编辑为固定格式
						StringBuffer esb = new StringBuffer();
						esb.append("{");
						esb.append("\"a\":").append(quote(selectedAddress.getAddress())).append(",");
						esb.append("\"c\":").append(quote(selectedAddress.getContact())).append(",");
						esb.append("\"p\":").append(quote(selectedAddress.getPhone())).append(",");
						esb.append("\"z\":").append(quote(selectedAddress.getPost()));
						esb.append("},");
						sb.append("\"e\":").append(esb);
					} else {
						sb.append("\"e\":").append("\"\"").append(",");
					}

					if (invoiceInfo != null) {
						// With a unit, the invoice string is head, a space, then unit; otherwise
						// it is the head alone.
						if (!TextUtils.isEmpty(invoiceInfo.getUnit())) {
							sb.append("\"i\":").append(quote(invoiceInfo.getHead() + " " + invoiceInfo.getUnit())).append(",");
						}else {
							sb.append("\"i\":").append(quote(invoiceInfo.getHead())).append(",");
						}
					} else {
						sb.append("\"i\":").append("\"\",");
					}
					sb.append("\"u\":").append(quote(userId)).append(",");
					sb.append("\"n\":").append(quote(orderComment));
					
					// A finished example:
					// {"p":[{"id":"g1",...,"c":"","b":""}],"e":"","i":"","u":"42","n":""}.
					sb.append("}");
				}

				// 订单提交结束前不能再次提交
				submitOrderButton.setEnabled(false);
				Thread thread = new Thread() {
					@Override
					public void run() {
						subGoodsOrder(sb.toString());
						// Re-enabling is posted back to the UI thread, because the worker thread
						// must not touch the view directly. It runs after subGoodsOrder returns,
						// whatever the result was.
						submitOrderButton.post(new Runnable() {
							@Override
							public void run() {
								submitOrderButton.setEnabled(true);
							}
						});
					}
				};
				thread.start();
			}
		});

		addressSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopBuyCenterActivity.this,
						MyAddressActivity.class);
				startActivity(intent);
			}
		});

		invoiceSetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopBuyCenterActivity.this,
						SetOrderInvoiceActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void handler() {
		// The payMoney and orderId fields are private to PayMoney but readable here, since it is
		// an inner class of this activity.
		showPayDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				PayMoney payMoney = (PayMoney) msg.obj;
				showGoPayDialog(payMoney.payMoney, payMoney.orderId);
			}
		};

		msgDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				showMessageDialog(message);
			}
		};

		showGoodsLogoImageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(
						remoteImageLoad.getDrawable());
			}
		};

		// Runs after each load. It either rebuilds the rows and totals or shows the no-data
		// message, and hides the loading view in both cases.
		showDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (goodsOrderHashMap.size() > 0) {
					showOrderGoodsList();
					goodsListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					goodsListView.setVisibility(View.GONE);
					((TextView) noDataView.findViewById(R.id.errMsgTextView))
							.setText("没有商品可以结算！");
					noDataView.setVisibility(View.VISIBLE);
				}
				dataLoadingView.setVisibility(View.GONE);
			}
		};

		// 选择了收货地址的操作
		acceptSelectedAddressHandler = ownAcceptSelectedAddressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				selectedAddress = (UserAddress) msg.obj;
				addressTextView.setText("收货地址:" + selectedAddress.getAddress()
						+ " " + selectedAddress.getContact() + " "
						+ selectedAddress.getPhone());
			}
		};

		// 设置了发票信息的操作
		invoiceInfoHandler = ownInvoiceInfoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 发票
				invoiceInfo = (InvoiceInfo) msg.obj;
				invoiceTextView.setText("发票信息:" + invoiceInfo.getHead() + " "
						+ invoiceInfo.getUnit());
			}
		};

		// 有商家选择后的操作
		setDealerHandler = ownSetDealerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GoodsSendDealerInfo sendDealerInfo = (GoodsSendDealerInfo) msg.obj;

				GoodsOrderItem goodsOrderItem = goodsOrderHashMap
						.get(curGoodsKey);
				// Changes the stored item in place. The put at the end stores the same object
				// under the same key again.
				goodsOrderItem.setSendDealerInfo(sendDealerInfo);

				// 更改订单金额的显示
				if (goodsOrderItem.getCoupons() != null) {
					TextView oneGoodsOnlinePayMoneyTextView = (TextView) goodsOrderItem
							.getGoodsOrderItemView().findViewById(
									R.id.onlinePayMoneyTextView);
					TextView oneGoodsOfflinePayMoneyTextView = (TextView) goodsOrderItem
							.getGoodsOrderItemView().findViewById(
									R.id.offlinePayMoneyTextView);
					TextView selectedDealerAndCouponsTextView = (TextView) goodsOrderItem
							.getGoodsOrderItemView().findViewById(
									R.id.selectedDealerAndCouponsTextView);

					oneGoodsOnlinePayMoneyTextView.setText(getString(R.string.rmb)+ goodsOrderItem.getOnLinePayMoney() + "元");
					oneGoodsOfflinePayMoneyTextView.setText(getString(R.string.rmb)+ goodsOrderItem.getOffLinePayMoney() + "元");
					
					selectedDealerAndCouponsTextView.setText("");

					// 在总数中加回已抵用的金额
					onlinePayTotal += goodsOrderItem.getDeductionOnlinePayMoney();
					offlinePayTotal += goodsOrderItem.getDeductionOfflinePayMoney();
					
					// 更改总的显示
					changeTotalView();

					// 从已选择的代金券中删除此代金券
					selectedCouponsMap.remove(goodsOrderItem.getCoupons()
							.getId());
					
					goodsOrderItem.setCoupons(null);
				}

				TextView selectedDealerAndCouponsTextView = (TextView) goodsOrderItem
						.getGoodsOrderItemView().findViewById(
								R.id.selectedDealerAndCouponsTextView);
				selectedDealerAndCouponsTextView.setText("自提商家:"
						+ sendDealerInfo.getDealerName() + "\n地址:"
						+ sendDealerInfo.getAddress());

				goodsOrderHashMap.put(curGoodsKey, goodsOrderItem);
			}
		};

		// 有代金券选择后的操作
		setOneGoodsCouponsHandler = ownSetOneGoodsCouponsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GoodsCoupons coupons = (GoodsCoupons) msg.obj;
				// Records on the coupon which order item it belongs to, then registers it by id,
				// so later pickers receive it in selected_coupons_map.
				coupons.setOrderGoodsKey(curGoodsKey);
				selectedCouponsMap.put(coupons.getId(), coupons);

				GoodsOrderItem goodsOrderItem = goodsOrderHashMap
						.get(curGoodsKey);
				goodsOrderItem.setCoupons(coupons);

				// 计算出代金卷全额
				double couponsAmount = coupons.isSplit() ? coupons
						.getSplitMoney() : coupons.getAmount();

				// 计算出抵扣的在线支付金额和代货款到付款金额,分成在线抵扣支付和货到付款抵用
				if (goodsOrderItem.getOnLinePayMoney() >= couponsAmount) {
					goodsOrderItem.setDeductionOnlinePayMoney(couponsAmount);
					goodsOrderItem.setDeductionOfflinePayMoney(0);
				} else {
					goodsOrderItem
							.setDeductionOnlinePayMoney(goodsOrderItem
									.getOnLinePayMoney());

					double remainAmount = couponsAmount
							- goodsOrderItem.getOnLinePayMoney();
					if (goodsOrderItem.getOffLinePayMoney() >= remainAmount) {
						goodsOrderItem.setDeductionOfflinePayMoney(remainAmount);
					} else {
						goodsOrderItem
								.setDeductionOfflinePayMoney(goodsOrderItem
										.getOffLinePayMoney());
					}
				}

				// 计算抵扣后的在线和货到付款金额
				if (goodsOrderItem.getOnLinePayMoney() >= couponsAmount) {
					goodsOrderItem
							.setDeductionedOnlinPayMoney(goodsOrderItem
									.getOnLinePayMoney() - couponsAmount);
					goodsOrderItem
							.setDeductionedOfflinePayMoney(goodsOrderItem
									.getOffLinePayMoney());
				} else {
					goodsOrderItem.setDeductionedOnlinPayMoney(0);

					double remainAmount = couponsAmount
							- goodsOrderItem.getOnLinePayMoney();
					if (goodsOrderItem.getOffLinePayMoney() >= remainAmount) {
						goodsOrderItem
								.setDeductionedOfflinePayMoney(goodsOrderItem
										.getOffLinePayMoney() - remainAmount);
					} else {
						goodsOrderItem.setDeductionedOfflinePayMoney(0);
					}
				}

				TextView oneGoodsOnlinePayMoneyTextView = (TextView) goodsOrderItem
						.getGoodsOrderItemView().findViewById(
								R.id.onlinePayMoneyTextView);
				TextView oneGoodsOfflinePayMoneyTextView = (TextView) goodsOrderItem
						.getGoodsOrderItemView().findViewById(
								R.id.offlinePayMoneyTextView);
				TextView selectedDealerAndCouponsTextView = (TextView) goodsOrderItem
						.getGoodsOrderItemView().findViewById(
								R.id.selectedDealerAndCouponsTextView);

				oneGoodsOnlinePayMoneyTextView.setText(getString(R.string.rmb)
						+ goodsOrderItem.getDeductionedOnlinPayMoney() + "元(代金券抵扣后)");
				oneGoodsOfflinePayMoneyTextView.setText(getString(R.string.rmb)
						+ goodsOrderItem.getDeductionedOfflinePayMoney()
						+ "元(代金券抵扣后)");

				// 代金券带有自提商家时一并显示
				if (coupons.getSendDealerInfo() != null) {
					GoodsSendDealerInfo sendDealerInfo = coupons
							.getSendDealerInfo();
					goodsOrderItem.setSendDealerInfo(sendDealerInfo);
					selectedDealerAndCouponsTextView.setText("自提商家:"
							+ sendDealerInfo.getDealerName());
					if (coupons.isSplit()) {
						selectedDealerAndCouponsTextView.setText("自提商家:"
								+ sendDealerInfo.getDealerName() + "\n使用代金券:"
								+ coupons.getName());
					} else {
						selectedDealerAndCouponsTextView.setText("自提商家:"
								+ sendDealerInfo.getDealerName() + "\n使用代金券:"
								+ coupons.getName());
					}
				} else {
					if (coupons.isSplit()) {
						selectedDealerAndCouponsTextView.setText("使用代金券:"
								+ coupons.getName());
					} else {
						selectedDealerAndCouponsTextView.setText("使用代金券:"
								+ coupons.getName());
					}
				}

				goodsOrderHashMap.put(curGoodsKey, goodsOrderItem);

				// 在总数中减去已抵用券
				onlinePayTotal -= goodsOrderItem.getDeductionOnlinePayMoney();
				offlinePayTotal -= goodsOrderItem.getDeductionOfflinePayMoney();

				// 更改总的合计
				orderTotalMoney = onlinePayTotal + offlinePayTotal;

				// 更改总的显示
				changeTotalView();
			}
		};

		// 取消订单中的代金券
		cancelGoodsCouponsHandler = ownCancelGoodsCouponsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String goodsKey = (String) msg.obj;
				GoodsOrderItem goodsOrderItem = goodsOrderHashMap.get(goodsKey);

				TextView oneGoodsOnlinePayMoneyTextView = (TextView) goodsOrderItem
						.getGoodsOrderItemView().findViewById(
								R.id.onlinePayMoneyTextView);
				TextView oneGoodsOfflinePayMoneyTextView = (TextView) goodsOrderItem
						.getGoodsOrderItemView().findViewById(
								R.id.offlinePayMoneyTextView);
				TextView selectedDealerAndCouponsTextView = (TextView) goodsOrderItem
						.getGoodsOrderItemView().findViewById(
								R.id.selectedDealerAndCouponsTextView);

				oneGoodsOnlinePayMoneyTextView.setText(getString(R.string.rmb)+ goodsOrderItem.getOnLinePayMoney() + "元");
				oneGoodsOfflinePayMoneyTextView.setText(getString(R.string.rmb)+ goodsOrderItem.getOffLinePayMoney() + "元");
				
				selectedDealerAndCouponsTextView.setText("");

				// 在总数中加回已抵用的金额
				onlinePayTotal += goodsOrderItem.getDeductionOnlinePayMoney();
				offlinePayTotal += goodsOrderItem.getDeductionOfflinePayMoney();
				
				// 更改总的显示
				changeTotalView();

				// 从已选择的代金券中删除此代金券
				selectedCouponsMap.remove(goodsOrderItem.getCoupons().getId());
				
				goodsOrderItem.setCoupons(null);
				// The dealer is cleared together with the coupon, so a pickup item needs a new
				// dealer chosen before the order can be submitted.
				goodsOrderItem.setSendDealerInfo(null);

				goodsOrderHashMap.put(goodsKey, goodsOrderItem);
			}
		};

		// 订单备注的操作
		setOrderCommentHandler = ownSetOrderCommentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String comment = (String) msg.obj;

				orderComment = comment;
				commentTextView.setText(orderComment);
			}
		};

	}

	/**
	 * Turns any value into an escaped JSON string literal through String.valueOf. A null therefore
	 * becomes the four-character text null inside quotes, and a double 12.5 becomes "12.5".
	 */
	private static String quote(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Refreshes the three summary labels from the running totals. The order total is always
	 * recomputed as online plus offline, so this method keeps orderTotalMoney in step with them.
	 */
	private void changeTotalView() {
		onlinePayTotalTextView.setText(getString(R.string.rmb) + " "
				+ NumberFormat.format(onlinePayTotal, 2, 0) + "元");
		offlinePayTotalTextView.setText(getString(R.string.rmb) + " "
				+ NumberFormat.format(offlinePayTotal, 2, 0) + "元");

		orderTotalMoney = onlinePayTotal + offlinePayTotal;
		orderTotalMoneyTextView.setText(getString(R.string.rmb) + " "
				+ NumberFormat.format(orderTotalMoney, 2, 0) + "元");
	}

	/**
	 * Shows the loading view, parses the cart JSON on a worker thread, then signals
	 * showDataHandler so that rendering happens on the UI thread.
	 */
	public void syncLoadShopCartList() {
		if (dataLoadingView.isShown() == false) {
			dataLoadingView.setVisibility(View.VISIBLE);
		}

		Thread thread = new Thread() {
			@Override
			public void run() {
				loadOrderGoodsFromJson();
				showDataHandler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	/**
	 * Rebuilds every row from goodsOrderHashMap and sums the totals from each item's undiscounted
	 * amounts. It then binds each row's picker button according to send type and coupon support.
	 */
	private void showOrderGoodsList() {
		goodsListView.removeAllViews();
		// 每次(重新)加载都从零合计；重新读入的商品不带代金券，已选代金券也一并清空
		goodsTotal = 0;
		onlinePayTotal = 0;
		offlinePayTotal = 0;
		exPayTotal = 0;
		selectedCouponsMap.clear();
		LayoutInflater inflater = getLayoutInflater();
		Iterator<String> goodsIdIterator = goodsOrderHashMap.keySet()
				.iterator();
		while (goodsIdIterator.hasNext()) {
			// Counts map entries, so goodsTotal is the number of order lines and not the sum of
			// each line's quantity.
			goodsTotal++;
			final String goodsKey = goodsIdIterator.next();
			final GoodsOrderItem goodsOrderItem = goodsOrderHashMap
					.get(goodsKey);

			View convertView = inflater.inflate(
					R.layout.shop_buycenter_goods_item, null);

			// 绑定值到控件
			TextView goodsNOTextView = (TextView) convertView
					.findViewById(R.id.goodsNoTextView);
			goodsNOTextView.setText("商品编号："
					+ goodsOrderItem.getShopCart().getGoodsNo());

			ImageView goodsPicImageView = (ImageView) convertView
					.findViewById(R.id.goodsPicImageView);
			// Image loading is asynchronous. The row appears first and its picture is filled in
			// later through showGoodsLogoImageHandler.
			loadGoodsLogoImage(goodsOrderItem.getShopCart().getPicId(),
					goodsPicImageView);

			TextView goodsTitleTextView = (TextView) convertView
					.findViewById(R.id.goodsTitleTextView);
			goodsTitleTextView.setText(goodsOrderItem.getShopCart()
					.getGoodsName());

			TextView otherInfoValueTextView = (TextView) convertView
					.findViewById(R.id.otherInfoValueTextView);
			// Rows without a chosen option set hide the options label instead of showing an empty
			// one.
			if (TextUtils.isEmpty(goodsOrderItem.getShopCart()
					.getSelectParameter())) {
				otherInfoValueTextView.setVisibility(View.GONE);
			} else {
				otherInfoValueTextView.setText(goodsOrderItem.getShopCart()
						.getSelectParameter());
			}

			TextView goodsPriceTextView = (TextView) convertView
					.findViewById(R.id.goodsPriceTextView);
			goodsPriceTextView.setText(getString(R.string.rmb)
					+ goodsOrderItem.getShopCart().getPrice() + "元");

			TextView goodsTotalTextView = (TextView) convertView
					.findViewById(R.id.goodsTotalTextView);
			goodsTotalTextView
					.setText(String.valueOf(goodsOrderItem.getShopCart()
							.getTotal()));

			TextView sendTypeTextView = (TextView) convertView
					.findViewById(R.id.sendTypeTextView);
			sendTypeTextView.setText(goodsOrderItem.getShopCart().getSendType() == 2 ? "同城快递"
					: "就近自提");

			TextView couponsAbleTextView = (TextView) convertView
					.findViewById(R.id.couponsAbleTextView);
			if (goodsOrderItem.getShopCart().isCouponAble() == false) {
				couponsAbleTextView.setTextColor(getResources().getColor(
						R.color.text_red));
				couponsAbleTextView.setText("此商品不支持代金券");
			}

			// 显示邮费
			TextView smalTotalTextView = (TextView) convertView
					.findViewById(R.id.smalTotalTextView);
			TextView exMoneyTextView = (TextView) convertView
					.findViewById(R.id.exMoneyTextView);
			// Express rows show the per-unit postage from the cart. The item's exMoney holds that
			// price multiplied by the quantity.
			if (goodsOrderItem.getShopCart().getSendType() == 2) {
				exMoneyTextView.setText(getString(R.string.rmb)
						+ goodsOrderItem.getShopCart().getExPrice() + "元");
				smalTotalTextView.setText("小计(含运费):");
			} else {
				exMoneyTextView.setText("免运费");
				smalTotalTextView.setText("小计(免运费):");
			}

			// 显示在线支付的金额
			TextView onlinePayTextView = (TextView) convertView
					.findViewById(R.id.onlinePayMoneyTextView);
			onlinePayTextView.setText(getString(R.string.rmb)
					+ " "
					+ String.valueOf(goodsOrderItem.getOnLinePayMoney()) + "元");
			// Sums undiscounted amounts. Coupon handlers later adjust these totals by the
			// deductions instead of recalculating them.
			onlinePayTotal += goodsOrderItem.getOnLinePayMoney();

			TextView offlinePayTextView = (TextView) convertView
					.findViewById(R.id.offlinePayMoneyTextView);
			offlinePayTextView
					.setText(getString(R.string.rmb)
							+ " "
							+ String.valueOf(goodsOrderItem
									.getOffLinePayMoney()) + "元");
			offlinePayTotal += goodsOrderItem.getOffLinePayMoney();

			exPayTotal += goodsOrderItem.getExMoney();

			// 选择代金券和经销商的界面
			final LinearLayout selectDealerAndCouponsView = (LinearLayout) convertView
					.findViewById(R.id.selectDealerAndCouponsView);

			// 绑定选择代金券或自提商家的事件
			final LinearLayout selectCouponsButton = (LinearLayout) convertView
					.findViewById(R.id.selectDealerAndCouponsButton);

			final TextView selectDealerAndCouponsTextView = (TextView) convertView
					.findViewById(R.id.selectDealerAndCouponsTextView);

			// Four cases. Express with coupons opens the coupon list. Express without coupons
			// hides the picker. Pickup with coupons opens the dealer list with coupons enabled.
			// Pickup without coupons opens the dealer list with coupons disabled.
			if (goodsOrderItem.getShopCart().getSendType() == 2) {
				if (goodsOrderItem.getShopCart().isCouponAble()) {
					// 有代金券功能才可以绑定事件
					selectDealerAndCouponsTextView.setText("选择代金券 ▶");
					selectCouponsButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Must be set before the picker starts, because the result
									// handlers read curGoodsKey to find the item to update.
									curGoodsKey = goodsKey;
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("goods_id", goodsOrderItem.getShopCart().getGoodsId());
									// goods_money is the item's undiscounted online plus offline
									// amount, whether or not a coupon is applied.
									// goods_used_coupons is the current coupon id, or an empty
									// string.
									bundle.putDouble("goods_money", goodsOrderItem.getOffLinePayMoney()+ goodsOrderItem.getOnLinePayMoney());
									bundle.putString("goods_used_coupons", goodsOrderHashMap.get(goodsKey)
													.getCoupons() != null ? goodsOrderHashMap
													.get(goodsKey).getCoupons()
													.getId() : "");
									bundle.putString("order_goods_key", goodsKey);
									bundle.putString("selected_coupons_map", JsonUtil.toJson(selectedCouponsMap));
									intent.putExtras(bundle);
									intent.setClass(ShopBuyCenterActivity.this,GoodsCouponsListActivity.class);
									startActivity(intent);
								}
							});
				} else {
					selectDealerAndCouponsView.setVisibility(View.GONE);
				}
			} else {
				if (goodsOrderItem.getShopCart().isCouponAble()) {
					selectDealerAndCouponsTextView.setText("选择自提商家\n及代金券 ▶");
					// 商品支持代金券时，自提商家和代金券一起选择
					selectCouponsButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									curGoodsKey = goodsKey;
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("goods_id", goodsOrderItem.getShopCart().getGoodsId());
									bundle.putDouble("goods_money", goodsOrderItem.getOffLinePayMoney()+ goodsOrderItem.getOnLinePayMoney());
									bundle.putString("goods_used_coupons", goodsOrderHashMap.get(goodsKey).getCoupons() != null ? goodsOrderHashMap .get(goodsKey).getCoupons().getId() : "");
									// Passes the dealer already chosen for this item, or an empty
									// string, together with the coupon flag set to true.
									bundle.putString("goods_used_send_dealer_id", goodsOrderItem.getSendDealerInfo() != null ? goodsOrderItem.getSendDealerInfo().getId(): "");
									bundle.putString("order_goods_key", goodsKey);
									bundle.putBoolean("goods_use_coupons_able",
											true);
									bundle.putString("selected_coupons_map",
											JsonUtil.toJson(selectedCouponsMap));
									intent.putExtras(bundle);
									intent.setClass(ShopBuyCenterActivity.this,
											GoodsDealerListActivity.class);
									startActivity(intent);
								}
							});
				} else {
					// 只有自提商家信息了，则没有代金券的选择功能
					selectDealerAndCouponsTextView.setText("选择自提商家 ▶");
					selectCouponsButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									curGoodsKey = goodsKey;
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("goods_id", goodsOrderItem
											.getShopCart().getGoodsId());
									// Without coupon support, only the goods id, the flag set to
									// false and the current dealer id are sent. No money or coupon
									// map goes with them.
									bundle.putBoolean("goods_use_coupons_able",false);
									bundle.putString("goods_used_send_dealer_id",
													goodsOrderItem.getSendDealerInfo() != null ? goodsOrderItem.getSendDealerInfo().getId(): "");
									intent.putExtras(bundle);
									intent.setClass(ShopBuyCenterActivity.this,
											GoodsDealerListActivity.class);
									startActivity(intent);
								}
							});
				}
			}

			// Storing the row view on the item lets the dealer, coupon and cancel handlers find
			// this row's TextViews later.
			goodsListView.addView(convertView);
			goodsOrderItem.setGoodsOrderItemView(convertView);
			goodsOrderHashMap.put(goodsKey, goodsOrderItem);
		}

		// Totals are shown only after every row has been added to the sums.
		goodsNumTotalTextView.setText(String.valueOf(goodsTotal));

		// 显示订单金额
		changeTotalView();
	}

	/**
	 * 加载LOGO
	 * 
	 * @param imgID
	 * @param goodsLogoImageView
	 */
	public void loadGoodsLogoImage(final String imgID,
			final ImageView goodsLogoImageView) {
		// Uses a local file named after the image id as a cache. If it exists, the file is decoded
		// on a worker thread. Otherwise the image is downloaded, decoded, saved to that path and
		// then shown. Any failure on the download path is only printed, and the ImageView stays
		// unchanged.
		final String imgUrl = "http://api.shop.example/image/show?id=" + imgID;
		final String localImgPath = SystemConfig.GOODS_PIC_STORE_PATH + imgID
				+ ".jpg";
		File newFile = new File(localImgPath);
		if (newFile.exists()) {
			GlobalHelper.outLog("商品LOGO图片存在,PATH:" + localImgPath, 0,
					GlobalHelper.class.getName());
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
		} else {
			GlobalHelper.outLog("从远程获取商品LOGO图片,URL:" + imgUrl, 0,
					GlobalHelper.class.getName());
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						InputStream inputStream = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							// The stream is closed in finally, so it is released even when
							// decoding throws.
							drawable = Drawable.createFromStream(inputStream, imgID + ".jpg");
						} finally {
							inputStream.close();
						}
						// Converted to a Bitmap because GlobalHelper.saveBitmpFile writes bitmaps,
						// so the next load can use the cached file.
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap,
								SystemConfig.GOODS_PIC_STORE_PATH, imgID
										+ ".jpg");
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
	 * 读入订单商品
	 */
	private void loadOrderGoodsFromJson() {
		// Every field is required. A missing or mistyped one throws a JSONException, caught
		// outside the loop, so the entries parsed before it are kept and the rest are dropped.
		try {
			JSONObject jsonObject = new JSONObject(shopCartJson);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				JSONObject shopCartJsonObj = jsonObject.getJSONObject(key);
				GoodsOrderItem goodsOrderItem = new GoodsOrderItem();

				ShopCart shopCart = new ShopCart();
				shopCart.setGoodsId(shopCartJsonObj.getString("goodsId"));
				shopCart.setGoodsName(shopCartJsonObj.getString("goodsName"));
				shopCart.setGoodsNo(shopCartJsonObj.getString("goodsNo"));

				shopCart.setBestLowPay(shopCartJsonObj.getDouble("bestLowPay"));
				shopCart.setCouponAble(shopCartJsonObj
						.getBoolean("couponAble"));
				shopCart.setPicId(shopCartJsonObj.getString("picId"));
				shopCart.setExPrice(shopCartJsonObj.getDouble("exPrice"));
				shopCart.setParamMd5(shopCartJsonObj.getString("paramMd5"));
				shopCart.setPrice(shopCartJsonObj.getDouble("price"));

				shopCart.setSelectParameter(shopCartJsonObj
						.getString("selectParameter"));

				shopCart.setTotal(shopCartJsonObj.getInt("total"));

				shopCart.setUserId(shopCartJsonObj.getString("userId"));

				shopCart.setSendType(shopCartJsonObj.getInt("sendType"));

				goodsOrderItem.setShopCart(shopCart);

				// 在此处设置订单项支付的在线支付和货到付款金额
				goodsOrderItem.setExMoney(shopCart.getExPrice());

				// Splits the line into online and cash-on-delivery parts. Example: price 100,
				// bestLowPay 30, quantity 2 gives online 60 and offline 140. With bestLowPay 0,
				// online is 200 and offline is 0.
				if (shopCart.getBestLowPay() > 0) {
					goodsOrderItem.setOnLinePayMoney(shopCart.getBestLowPay()
							* shopCart.getTotal());
					goodsOrderItem.setOffLinePayMoney((shopCart.getPrice() - shopCart
							.getBestLowPay()) * shopCart.getTotal());
				} else {
					goodsOrderItem.setOnLinePayMoney(shopCart.getPrice()
							* shopCart.getTotal());
					goodsOrderItem.setOffLinePayMoney(0);
				}

				// 如果是快递，则加上运费到在线支付金额
				if (shopCart.getSendType() == 2) {
					goodsOrderItem.setExMoney(shopCart.getExPrice()
							* shopCart.getTotal());
					goodsOrderItem.setOnLinePayMoney(goodsOrderItem
							.getOnLinePayMoney()
							+ shopCart.getExPrice() * shopCart.getTotal());
				} else {
					// 非快递，则免运费
					goodsOrderItem.setExMoney(0);
				}

				goodsOrderHashMap.put(key, goodsOrderItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a confirmation dialog. Both of its buttons only dismiss it.
	 */
	private void showSubmitOrderSureDialog() {
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();

		TextView msg = (TextView) dialog.findViewById(R.id.msgTextView);
		msg.setText("您确定要提交订单吗？");

		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);

		ok_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 提交订单
	 */
	private void subGoodsOrder(String v) {

		StringBuffer buildUrlData = new StringBuffer();
		buildUrlData.append("v=").append(URLEncoder.encode(v));
		
		String serverReturnMsg = "";

		// Network errors are only printed and leave the reply empty, so the user sees the
		// connection failure message below.
		try {
			serverReturnMsg = NetUtils.doPOST(
					"http://api.shop.example/v2/goods/order",
					buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Boolean isSuccess = false;
		String returnMsg = "很抱歉,订单提交失败，请检查手机是否连接了WIFI或移动网络!";

		GlobalHelper.outLog("商品订单提交反馈数据:" + serverReturnMsg, 0,
				getLocalClassName());
		// A non-empty reply must be JSON with a boolean "result". If it cannot be parsed, the
		// error is only printed and no dialog appears. The button is still re-enabled by the
		// caller.
		if (TextUtils.isEmpty(serverReturnMsg) == false) {
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				// 是否成功
				isSuccess = Boolean.valueOf(jsonObject.getBoolean("result"));
				if (isSuccess) {
					String orderID = jsonObject.getString("o");
					Double onlinePayMoney = jsonObject.getDouble("on");

					// 货到付款金额
					Double offLinePayMoney = jsonObject.getDouble("un");
					// 订单总金额
					Double totalMoney = jsonObject.getDouble("t");

					// Any successful order sets the shop order flag through SystemConfig, whether
					// or not payment is due online.
					SystemConfig.setShopOrderFlag(this, true);

					// Only orders with an online amount above zero tell the cart screen to remove
					// the bought goods, and only if that screen's handler is registered. Orders
					// with nothing to pay online get the plain success message instead.
					if (onlinePayMoney > 0) {
						if (goodsOrderHashMap.size() > 0
								&& ShopCartActivity.removeBuyedGoodsHandler != null) {
							ShopCartActivity.removeBuyedGoodsHandler
									.sendEmptyMessage(0);
						}

						// 提示用户去支付钱
						Message message = new Message();
						PayMoney payMoney = new PayMoney();
						payMoney.orderId = orderID;
						payMoney.payMoney = onlinePayMoney;
						message.obj = payMoney;
						showPayDialogHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.obj = "订单提交成功！\n订单号：" + orderID
								+ ".\n您可以在会员中心->商品订单中跟踪订单";
						msgDialogHandler.sendMessage(message);
					}
				} else {
					// On failure, the server's "msg" text replaces the default message in the
					// dialog.
					returnMsg = jsonObject.getString("msg");
					Message message = new Message();
					message.obj = returnMsg;
					msgDialogHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message message = new Message();
			message.obj = returnMsg;
			msgDialogHandler.sendMessage(message);
		}
	}

	/**
	 * 是否去支付弹出框
	 */
	private void showGoPayDialog(double onlinePayMoney, final String orderId) {
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();

		TextView msg = (TextView) dialog.findViewById(R.id.msgTextView);
		msg.setText("订单提交成功！\n订单号：" + orderId
				+ ".\n您可以在会员中心->商品订单中跟踪订单,此订单需要您在线支付商品金额:"
				+ getString(R.string.rmb) + onlinePayMoney + " 元,现在就去支付吗?");
		Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);

		ok_but.setText("去支付");
		ok_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				saveUserAction("pay", "shop", orderId);

				Intent intent = new Intent(ShopBuyCenterActivity.this,
						PayCenterActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("order_no", orderId);
				bundle.putString("order_item", "手机端商品订单线上支付金额["
						+ getString(R.string.app_name) + "]");
				bundle.putDouble("order_money", onlinePayMoney);

				intent.putExtras(bundle);
				startActivity(intent);
				dialog.dismiss();

				ShopBuyCenterActivity.this.finish();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				ShopBuyCenterActivity.this.finish();
			}
		});

		// 取消按钮
		Button cancel_but = (Button) dialog.findViewById(R.id.cancelButton);
		cancel_but.setVisibility(View.VISIBLE);
		cancel_but.setText("返回");
		cancel_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				ShopBuyCenterActivity.this.finish();
			}
		});
	}

	/**
	 * 提示弹出框
	 */
	public void showMessageDialog(String pushMsg) {
		final Dialog dialog = new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();

		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText(pushMsg);

		// 关闭消息弹出框
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ShopBuyCenterActivity.this.finish();
			}
		});

		Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ShopBuyCenterActivity.this.finish();
			}
		});
	}

	/**
	 * Carries the order id and online amount from subGoodsOrder to showPayDialogHandler through
	 * Message.obj.
	 */
	class PayMoney {
		private double payMoney;

		private String orderId;

		private String payDesc;

		public double getPayMoney() {
			return payMoney;
		}

		public void setPayMoney(double payMoney) {
			this.payMoney = payMoney;
		}

		public String getPayDesc() {
			return payDesc;
		}

		public void setPayDesc(String payDesc) {
			this.payDesc = payDesc;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
	}

}
