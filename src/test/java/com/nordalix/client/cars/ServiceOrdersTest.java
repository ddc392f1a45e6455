/*
 * Opens service orders from the member center and compares an unpaid order, expanded with its
 * show-more button, with a paid order that has no shop records. For the unpaid row it checks the
 * shop-record dialog, the pay center extras and the comment list extras. After each started
 * screen, Screens.backTo returns to the order list. The paid row's pay and record buttons are
 * tapped last, to show that neither opens anything.
 */
package com.nordalix.client.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.nordalix.client.R;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.service.ServiceCommentListActivity;
import com.nordalix.client.activity.user.MyServiceOrderActivity;
import com.nordalix.client.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Service orders: the member's service orders, their shop records, the pay center
 * for an unpaid one and the comment list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrdersTest {

	@Test
	public void listsServiceOrders() {
		Activity screen = Screens.fromMemberCenter(R.id.myServiceOrderButton, "保养/小保养");
		// The request carries the logged-in member's id as u.
		assertEquals("5100000000000000000000a1", Screens.requests("/v2/user/reserves")[0].param("u"));
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.serviceOrderListView);
		View unpaid = list.getChildAt(0);
		View paid = list.getChildAt(1);
		// Expanding first brings the service code, count and hide label into the screen's text.
		Phone.click(unpaid.findViewById(R.id.showMoreButton));
		String texts = Phone.texts(screen);
		assertTrue(texts, texts.contains("洗车/精洗\n订单号\nSV3001\n服务码\nAC1234\n可用次数\n1 次\n隐藏更多\n"));
		assertTrue(texts, texts.contains("2026-10-12\n"));
		assertTrue(texts, texts.contains("45.5元\n"));
		assertTrue(texts, texts.contains("渝A12345\n"));
		assertTrue(texts, texts.contains("已确认\n"));
		// The unpaid row's pay state and record state are adjacent lines, checked together.
		assertTrue(texts, texts.contains("未支付,点击支付\n已消费,点击查看消费记录\n"));
		// The paid row is last, so its paid and unconsumed states end the screen's text.
		assertTrue(texts, texts.endsWith("已支付\n未消费\n"));

		Phone.click(unpaid.findViewById(R.id.orderShopRecordButton));
		texts = Phone.texts(screen);
		assertTrue(texts, texts.contains("渝中洗车店\n2026-10-12 10:00\n渝中洗车店\n2026-10-19 15:30\n"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.closeDialogButton));

		Bundle pay = Screens.opened(unpaid.findViewById(R.id.payStateButton), PayCenterActivity.class).getExtras();
		assertEquals("SV3001", pay.getString("order_no"));
		assertTrue(pay.getString("order_item").startsWith("渝中洗车店 洗车/精洗 手机端支付服务款项["));
		// The amount goes to the pay center as a float, compared exactly with delta 0.
		assertEquals(45.5f, pay.getFloat("order_money"), 0);
		Screens.backTo(MyServiceOrderActivity.class);

		Bundle comment = Screens.opened(unpaid.findViewById(R.id.commentButton), ServiceCommentListActivity.class).getExtras();
		// The comment list receives the service, dealer and order ids from the row.
		assertEquals("s11", comment.getString("service_id"));
		assertEquals("d1", comment.getString("did"));
		assertEquals("r1", comment.getString("order_id"));
		Screens.backTo(MyServiceOrderActivity.class);

		// A paid order has nothing to pay, an order without records nothing to show
		Phone.click(paid.findViewById(R.id.payStateButton));
		Phone.click(paid.findViewById(R.id.orderShopRecordButton));
		// The latest dialog is still the record dialog closed earlier; a new dialog from the paid
		// row would be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Phone.current() instanceof MyServiceOrderActivity);
	}
}
