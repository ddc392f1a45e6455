/*
 * Tests the member's shop orders screen against stub server data, driven through the Screens and
 * Phone helpers. Each case opens the order list from the member center and reads the shown texts
 * as one newline-joined string. It then checks the requests the stub servers recorded, by path and
 * parameter. Screens to the pay center and goods comment are checked through the extras of the
 * intent that opened them, and the tests go back to the screen they came from after each check.
 */
package com.nordalix.client.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordalix.client.R;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.shop.GoodsCommentActivity;
import com.nordalix.client.activity.user.MyShopOrderActivity;
import com.nordalix.client.activity.user.MyShopOrderDetailActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shop orders: the member's goods orders with goods images; an unpaid one opens
 * the pay center; an order's detail shows its goods and opens a goods comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOrdersTest {

	@Test
	public void listsShopOrdersAndOpensADetail() {
		Activity screen = Screens.fromMemberCenter(R.id.myShopOrderButton, "GO4002");
		// The order list request is recorded under its path, and its u parameter must carry this
		// member value.
		assertEquals("5100000000000000000000a1", Screens.requests("/v2/user/goodsorderlist")[0].param("u"));
		String texts = Phone.texts(screen);
		assertTrue(texts, texts.contains("订单号: GO4001\n订单日期: 2026-10-20\n全合成机油\n共 2 件商品\n¥120.0元\n有效\n去支付\n"));
		assertTrue(texts, texts.contains("订单号: GO4002\n订单日期: 2026-09-15\n车载吸尘器\n共 2 件商品\n¥60.0元\n物流\n交易完成\n已支付\n"));
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.orderListView);
		// Goods images load after the texts, so both rows are polled until their image views hold
		// a drawable.
		Phone.until(() -> image(list.getChildAt(0)) != null && image(list.getChildAt(1)) != null);
		assertEquals("g1", Screens.requests("/v2/goods/image")[0].param("pid"));

		// The first row is the unpaid order; its go-pay button hands the order number and amount
		// to the pay center.
		Bundle pay = Screens.opened(list.getChildAt(0).findViewById(R.id.goPayButton), PayCenterActivity.class).getExtras();
		assertEquals("GO4001", pay.getString("order_no"));
		// The pay center gets 80.0, the online-payment figure the detail screen shows for this
		// order, not the 120.0 total shown in the list row.
		assertEquals(80.0, pay.getDouble("order_money"), 0);
		Screens.backTo(MyShopOrderActivity.class);

		Phone.click(list.getChildAt(1).findViewById(R.id.itemView));
		// The detail screen loads asynchronously; one of its goods names shows that its data has
		// arrived.
		Phone.until(() -> Phone.texts(Phone.current()).contains("遮阳挡"));
		Activity detail = Phone.current();
		assertEquals("GO4002", Screens.requests("/v2/user/goodsorderdetail")[0].param("o"));
		texts = Phone.texts(detail);
		assertTrue(texts, texts.contains("发票: 个人"));
		assertTrue(texts, texts.contains("留言: 请尽快发货"));
		assertTrue(texts, texts.contains("物流: 顺丰,运单号:SF100200"));
		assertTrue(texts, texts.contains("车载吸尘器\n编号:G-003\n1 件商品\n¥45.0元\n在线支付:¥45.0元\n线下支付:¥0.0元\n送货方式\n快递\n"
				+ "张伟\n13800000001\n渝中区解放碑1号\n400010\n评价商品\n"));
		// A paid order's detail keeps the go-pay button off screen.
		assertFalse(detail.findViewById(R.id.goPayButton).isShown());
		ViewGroup goods = (ViewGroup) detail.findViewById(R.id.goodsListView);
		// The comment button in the first goods row passes that goods' id, g3 here, to the comment
		// screen.
		assertEquals("g3", Screens.opened(goods.getChildAt(0).findViewById(R.id.commentGoodsButton), GoodsCommentActivity.class)
				.getStringExtra("goods_id"));
		Screens.backTo(MyShopOrderDetailActivity.class);
	}

	@Test
	public void showsAnUnpaidOrderWithoutLogistics() {
		Activity screen = Screens.fromMemberCenter(R.id.myShopOrderButton, "GO4001");
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.orderListView);
		// Tapping the unpaid order's row opens its detail, the same path the first case takes with
		// the paid order.
		Phone.click(list.getChildAt(0).findViewById(R.id.itemView));
		Phone.until(() -> Phone.texts(Phone.current()).contains("机油滤清器"));
		Activity detail = Phone.current();
		String texts = Phone.texts(detail);
		// Without logistics, invoice or payment, none of their lines and no comment button are
		// shown.
		assertFalse(texts, texts.contains("物流"));
		assertFalse(texts, texts.contains("发票"));
		assertFalse(texts, texts.contains("评价商品"));
		assertTrue(texts, texts.contains("全合成机油\n编号:G-001\n4L\n1 件商品\n¥80.0元\n在线支付:¥80.0元\n线下支付:¥0.0元\n"
				+ "送货方式\n自提\n渝中洗车店\n渝中区民族路1号\n023-63000001\n"));
		assertTrue(texts, texts.contains("使用了 保养抵用券,抵扣金额：10.0元\n"));
		// Paying from the detail hands on the same number and 80.0 as paying from the list.
		Bundle pay = Screens.opened(detail.findViewById(R.id.goPayButton), PayCenterActivity.class).getExtras();
		assertEquals("GO4001", pay.getString("order_no"));
		assertEquals(80.0, pay.getDouble("order_money"), 0);
	}

	@Test
	public void listsAnOrderWhoseLogisticsAreNull() {
		// The login runs against the usual cars data; only the order list after it reads the data
		// where an order's logistics are null.
		StubServers.useData("src/test/resources/cars");
		Member.logIn("13800000001", "secret");
		StubServers.useData("src/test/resources/cars/nullexp");
		// Clearing here leaves only the requests of the list load.
		StubServers.clearRequests();
		Phone.click(R.id.myShopOrderButton);
		Phone.until(() -> Phone.texts(Phone.current()).contains("订单号: GO4003"));
		// The list also asks for the order's goods image; it is waited for and forgotten, so the
		// other cases see only their own requests.
		Phone.until(() -> Arrays.stream(Screens.requests("/v2/goods/image")).anyMatch(r -> "g9".equals(r.param("pid"))));
		StubServers.clearRequests();
	}

	/**
	 * Returns the row's goods picture drawable, which is null until its image has loaded.
	 */
	private static Object image(View order) {
		return ((ImageView) order.findViewById(R.id.goodsPicImageView)).getDrawable();
	}
}
