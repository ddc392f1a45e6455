/*
 * Opens joined events from the member center and checks a row with an unpaid deposit against a
 * free row. It then tries each action of the unpaid row: the shop-record dialog, the pay center
 * extras and the comment screen, and finally the free row's detail screen. Screens.opened checks
 * which activity a tap started, and backTo finishes screens until the joined list is current
 * again, so each tap hits the live rows.
 */
package com.nordalix.client.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.active.ActiveDetailForCommentActivity;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.user.MyJoinedActivity;
import com.nordalix.client.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Joined events: the events the member joined, their shop records, the pay
 * center for an unpaid deposit and the comment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinedEventsTest {

	@Test
	public void listsJoinedEvents() {
		Activity screen = Screens.fromMemberCenter(R.id.myJoinedButton, "免费车况检测");
		assertEquals("5100000000000000000000a1", Screens.requests("/v2/user/activities")[0].param("u"));
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.myjoined_list_view);
		View paying = list.getChildAt(0);
		View free = list.getChildAt(1);
		// A forced deposit not yet paid hides the coupon code
		String texts = Phone.texts(screen);
		assertTrue(texts, texts.contains("秋季自驾游\n参加日期\n2026-09-01\n过期日期\n2026-12-31\n剩余次数\n2次\n抵用码\n支付后显示\n"));
		assertTrue(texts, texts.contains("订单号\nAO2001\n预付定金:\n¥200元\n余额\n¥300元\n未支付定金\n去支付\n"));
		// The free event's row is last, so its remaining count and code close the screen's text.
		assertTrue(texts, texts.endsWith("剩余次数\n没有了\n抵用码\n没有了\n"));
		// Only the unpaid row offers shop records here.
		assertFalse(free.findViewById(R.id.viewShopRecords).isShown());

		Phone.click(paying.findViewById(R.id.viewShopRecords));
		Dialog records = ShadowDialog.getLatestDialog();
		texts = Phone.texts(screen);
		assertTrue(texts, texts.contains("渝中洗车店\n2026-09-10\n渝中区民族路1号\nCP8866\n"));
		assertTrue(texts, texts.contains("江北洗车店\n2026-09-20\n江北区建新路2号\nCP8866\n"));
		Phone.click(records.findViewById(R.id.closeDialogButton));
		assertFalse(records.isShowing());

		Bundle pay = Screens.opened(paying.findViewById(R.id.goPayButton), PayCenterActivity.class).getExtras();
		assertEquals("AO2001", pay.getString("order_no"));
		assertTrue(pay.getString("order_item").startsWith("秋季自驾游 手机端支付定金["));
		// The deposit goes to the pay center as a float and must match 200 exactly, with delta 0.
		assertEquals(200f, pay.getFloat("order_money"), 0);
		Screens.backTo(MyJoinedActivity.class);

		// The comment screen gets the event's id, a1, as aid.
		assertEquals("a1", Screens.opened(paying.findViewById(R.id.doCommentButton), ActiveDetailForCommentActivity.class)
				.getStringExtra("aid"));
		Screens.backTo(MyJoinedActivity.class);
		assertEquals("a2", Screens.opened(free.findViewById(R.id.myJoinedActiveItem), ActiveDetailActivity.class)
				.getStringExtra("aid"));
	}
}
