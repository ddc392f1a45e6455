/*
 * Drives a logged-in member's shop orders against the stub servers: every test starts on the order
 * list, then either opens the pay center for the unpaid order SO20240402002 or opens the seat
 * cover's order detail to rate and comment on it. The @Before method loads DATA, logs in and waits
 * for that order to show, so every test can tap into its row at once. Tests that need a different
 * server answer switch the data to a subfolder of DATA after the screen is open and before the tap
 * that sends the request, so only that request and what follows see the new answers. The
 * parameters the app sent are then read back from the recorded requests.
 */
package com.nordalix.client.shop;

import static com.nordalix.client.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.nordalix.client.R;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.shop.GoodsCommentActivity;
import com.nordalix.client.activity.user.MyShopOrderActivity;
import com.nordalix.client.activity.user.MyShopOrderDetailActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A member's shop orders: paying an unpaid one, commenting a bought goods. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

	@Before
	public void logIn() {
		StubServers.useData(DATA);
		Member.logIn("13800000001", "secret1");
		Phone.click(R.id.myShopOrderButton);
		assertTrue(Phone.current() instanceof MyShopOrderActivity);
		// The list loads in the background; waiting for this order's text keeps the tests from
		// tapping rows that are not there yet.
		waitFor("订单号: SO20240402002");
	}

	private static void openPayCenter() {
		Phone.click(rowOf(Phone.current().getWindow().getDecorView(), "订单号: SO20240402002", R.id.goPayButton)
				.findViewById(R.id.goPayButton));
		assertTrue(Phone.current() instanceof PayCenterActivity);
		// Drops the requests made while logging in and loading the list, so the tests' request
		// lookups find only calls made from the pay center.
		StubServers.clearRequests();
	}

	/** The pay center shows the order it was given; paying gets the stand-in's unpaid answer. */
	@Test
	public void payCenterShowsOrderAndStaysUnpaid() {
		openPayCenter();
		assertTrue(shows("SO20240402002"));
		assertTrue(shows("手机端商品订单线上支付金额["));
		assertTrue(shows("￥100.00元"));
		tap("银联支付");
		StubServers.Request pay = request("/v2/payment/unionsender");
		assertEquals("SO20240402002", pay.param("order_no"));
		assertEquals("100.00", pay.param("order_money"));
		// The uid sent is the member id that Member.logIn left in BusinessInfo.memberInfo.
		assertEquals(BusinessInfo.memberInfo.getId(), pay.param("uid"));
		waitFor("订单未支付");
		assertTrue(Phone.current().findViewById(R.id.payButton).isEnabled());
	}

	/** Only a payment service that answers paid marks the order paid. */
	@Test
	public void paidAnswerMarksOrderPaid() {
		openPayCenter();
		// Switched only after the pay center is open, so the order list and the pay center still
		// got DATA's answers and only the payment call gets the paid one.
		StubServers.useData(DATA + "/paid");
		tap("银联支付");
		waitFor("支付成功");
		assertEquals("已支付", ((Button) Phone.current().findViewById(R.id.payButton)).getText().toString());
		// A paid answer also makes the app report the payment to /trace with action=paid.
		assertEquals("paid", request("/trace").param("action"));
	}

	/** A bought goods is rated and commented from its order. */
	@Test
	public void boughtGoodsIsRatedAndCommented() {
		tap("真皮四季座垫");
		assertTrue(Phone.current() instanceof MyShopOrderDetailActivity);
		waitFor("评价商品");
		tap("评价商品");
		assertTrue(Phone.current() instanceof GoodsCommentActivity);
		// After tapping the middle rating control, the score is expected to go out as sc=3.
		Phone.click(R.id.center_comment);
		type(R.id.my_comment, "做工不错，颜色偏深");
		tap("提交评价");
		StubServers.Request comment = request("/v2/goods/postgoodscomment");
		assertEquals("g1001", comment.param("id"));
		assertEquals("做工不错，颜色偏深", comment.param("dc"));
		assertEquals("3", comment.param("sc"));
		assertEquals(BusinessInfo.memberInfo.getId(), comment.param("uid"));
		Phone.until(() -> Phone.current() instanceof MyShopOrderDetailActivity);
		assertEquals("评论提交成功", ShadowToast.getTextOfLatestToast());
	}

	/** The app sends an empty comment; the server refuses it, and its message is shown. */
	@Test
	public void emptyCommentIsRefusedWithServerMessage() {
		tap("真皮四季座垫");
		waitFor("评价商品");
		tap("评价商品");
		// Nothing is typed into the comment box, so the request carries an empty dc, and the
		// refused data makes the server reject it.
		StubServers.useData(DATA + "/refused");
		tap("提交评价");
		assertEquals("", request("/v2/goods/postgoodscomment").param("dc"));
		// The toast text comes from the server's refusal, and the app stays on the comment screen
		// instead of going back to the order detail.
		Phone.until(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Phone.current() instanceof GoodsCommentActivity);
	}
}
