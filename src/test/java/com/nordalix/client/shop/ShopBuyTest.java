package com.nordalix.client.shop;

import static com.nordalix.client.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.shop.GoodsCouponsListActivity;
import com.nordalix.client.activity.shop.GoodsDealerListActivity;
import com.nordalix.client.activity.shop.ShopBuyCenterActivity;
import com.nordalix.client.activity.user.MyAddressActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Checking out a goods bought at once from its page, by a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class ShopBuyTest {

	@Before
	public void logIn() {
		StubServers.useData(DATA);
		Member.logIn("13800000001", "secret1");
		Phone.back();
		openShop();
		StubServers.clearRequests();
	}

	private static void buyNow(String goods, String goodsNo) {
		tap(goods);
		waitFor("商品编号：" + goodsNo);
		tap("立即购买");
		assertTrue(Phone.current() instanceof ShopBuyCenterActivity);
		waitFor("商品编号：" + goodsNo);
	}

	private static String total(int id) {
		return ((TextView) Phone.current().findViewById(id)).getText().toString();
	}

	/**
	 * A goods fetched at a dealer: the dealer and a split coupon, a note and an invoice;
	 * the order is posted and its online amount goes to the pay center. Without a dealer the
	 * order is refused.
	 */
	@Test
	public void checkoutTakesDealerCouponNoteAndInvoiceThenOpensPayCenter() throws Exception {
		buyNow("全合成机油4L", "SP1002");
		assertEquals("¥ 100.00元", total(R.id.onlinePayTotalTextView));
		assertEquals("¥ 268.00元", total(R.id.offlinePayTotalTextView));
		tap("提交订单");
		assertEquals("编号为 SP1002 的商品需要选择自提商家。", ShadowToast.getTextOfLatestToast());
		assertNull(last("/v2/goods/order"));

		tap("选择自提商家\n及代金券 ▶");
		assertTrue(Phone.current() instanceof GoodsDealerListActivity);
		waitFor("江北养护中心");
		StubServers.Request partners = request("/v2/goods/getgoodspartners");
		assertEquals("g1002", partners.param("gid"));
		assertEquals("1", partners.param("ic"));
		tap("此商家可用的代金券");
		tap("100元分零券");
		waitFor("设定代金券分零金额");
		type(R.id.splitMoneyEditText, "0");
		tap("确定");
		assertNotNull(((EditText) top().findViewById(R.id.splitMoneyEditText)).getError());
		type(R.id.splitMoneyEditText, "99999999999");
		tap("确定");
		assertNotNull(((EditText) top().findViewById(R.id.splitMoneyEditText)).getError());
		type(R.id.splitMoneyEditText, "30");
		tap("确定");
		assertTrue(Phone.current() instanceof ShopBuyCenterActivity);
		assertTrue(shows("自提商家:渝中汽车用品店\n使用代金券:100元分零券"));
		assertEquals("¥ 70.00元", total(R.id.onlinePayTotalTextView));

		tap("订单留言:");
		type(R.id.commentEditText, "周六上午取货 & 付现金+10%");
		tap("确定");
		tap("发票信息:不需要发票");
		Phone.click(R.id.unitRadioButton);
		type(R.id.unitEditText, "重庆某某公司");
		tap("确定");
		assertTrue(shows("发票信息:单位 重庆某某公司"));

		tap("提交订单");
		JSONObject order = new JSONObject(request("/v2/goods/order").param("v"));
		JSONObject item = order.getJSONArray("p").getJSONObject(0);
		assertEquals("g1002", item.getString("id"));
		assertEquals("d01", item.getJSONObject("b").getString("i"));
		assertEquals("t02", item.getJSONObject("c").getString("tid"));
		assertEquals(30.0, item.getJSONObject("c").getDouble("m"), 0.001);
		assertEquals("单位 重庆某某公司", order.getString("i"));
		assertEquals("周六上午取货 & 付现金+10%", order.getString("n"));
		assertEquals(BusinessInfo.memberInfo.getId(), order.getString("u"));

		waitFor("订单号：SO20240501001");
		tap("去支付");
		assertTrue(Phone.current() instanceof PayCenterActivity);
		assertTrue(shows("SO20240501001"));
		assertTrue(shows("￥309.00元"));
	}

	/**
	 * An express goods: the order is refused without an address; a coupon from the coupon list
	 * lowers the online amount, shows as chosen when the list is opened again, and can be given
	 * back; with an address the order is posted.
	 */
	@Test
	public void expressGoodsNeedsAddressAndTakesCouponFromList() throws Exception {
		buyNow("真皮四季座垫", "SP1001");
		tap("提交订单");
		assertEquals("订单中有需要快递的商品，请选择一个收货地址。", ShadowToast.getTextOfLatestToast());
		assertNull(last("/v2/goods/order"));

		tap("选择代金券 ▶");
		assertTrue(Phone.current() instanceof GoodsCouponsListActivity);
		waitFor("50元代金券");
		assertEquals("g1001", request("/v2/user/tickets").param("p"));
		tap("50元代金券");
		assertTrue(Phone.current() instanceof ShopBuyCenterActivity);
		assertEquals("¥ 259.00元", total(R.id.onlinePayTotalTextView));

		tap("选择代金券 ▶");
		assertTrue(Phone.current() instanceof GoodsCouponsListActivity);
		waitFor("已选用");
		tap("取消使用");
		tap("确定");
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
		tap("返回");
		assertEquals("¥ 309.00元", total(R.id.onlinePayTotalTextView));

		tap("收货地址:请选择收货地址");
		assertTrue(Phone.current() instanceof MyAddressActivity);
		waitFor("李娜");
		tap("李娜");
		assertTrue(shows("收货地址:重庆市江北区观音桥8号 李娜 13800000002"));
		// a second tap while the order is on its way sends no second order
		View submit = Phone.current().findViewById(R.id.submitOrderButton);
		press(submit);
		press(submit);
		JSONObject order = new JSONObject(request("/v2/goods/order").param("v"));
		assertEquals("重庆市江北区观音桥8号", order.getJSONObject("e").getString("a"));
		assertEquals("", order.getJSONArray("p").getJSONObject(0).getString("c"));
		Phone.settle();
		assertEquals(1, StubServers.requests().stream().filter(r -> r.path.equals("/v2/goods/order")).count());
	}

	/** A finger's tap, which a disabled button takes without a click. */
	private static void press(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 刷新 shows the totals of the first load again; a coupon chosen before is no longer chosen. */
	@Test
	public void refreshStartsTheTotalsAgainAndDropsTheChosenCoupon() {
		buyNow("真皮四季座垫", "SP1001");
		tap("选择代金券 ▶");
		waitFor("50元代金券");
		tap("50元代金券");
		assertEquals("¥ 259.00元", total(R.id.onlinePayTotalTextView));

		Phone.click(R.id.customButton2);
		waitFor("选择代金券 ▶");
		assertEquals("1", total(R.id.goodsNumTotalTextView));
		assertEquals("¥ 309.00元", total(R.id.onlinePayTotalTextView));
		assertEquals("¥ 309.00元", total(R.id.orderTotalMoneyTextView));
		tap("选择代金券 ▶");
		waitFor("50元代金券");
		assertFalse(shows("已选用"));
	}
}
