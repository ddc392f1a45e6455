/*
 * Opens the coupons screen from the member center and checks each coupon's summary. It then
 * expands the first row's rules and use records and the second row's rules. The check before the
 * taps shows that the rule text stays hidden until a row's rule view is tapped.
 */
package com.nordalix.client.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nordalix.client.R;
import com.nordalix.client.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coupons: the member's coupons with their rules, dealers and use records.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	@Test
	public void listsCouponsWithTheirRules() {
		Activity screen = Screens.fromMemberCenter(R.id.myCouponsButton, "保养抵用券");
		// The request carries the logged-in member's id as its u parameter.
		assertEquals("5100000000000000000000a1", Screens.requests("/v2/user/tickets")[0].param("u"));
		String texts = Phone.texts(screen);
		assertTrue(texts, texts.contains("洗车代金券\n可用于多个订单\n可用余额：¥50.0元"));
		assertTrue(texts, texts.contains("保养抵用券\n一次性使用\n面额：¥100.0元"));
		assertFalse(texts, texts.contains("1.订单中"));

		ViewGroup list = (ViewGroup) screen.findViewById(R.id.couponsListView);
		// Row order follows the stub data: the coupon usable over several orders first, the
		// one-time coupon second, which has no use-record view.
		View split = list.getChildAt(0);
		Phone.click(split.findViewById(R.id.showRuleView));
		Phone.click(split.findViewById(R.id.showUseRecordView));
		View once = list.getChildAt(1);
		Phone.click(once.findViewById(R.id.showRuleView));
		assertFalse(once.findViewById(R.id.showUseRecordView).isShown());
		texts = Phone.texts(screen);
		assertTrue(texts, texts.contains("1.订单中单个商品金额达到100元及以上可以使用;\n"
				+ "2.支持此代金券的商家：\n  渝中洗车店,江北洗车店;\n"
				+ "3.只能购买以下类别的商品：\n  汽车美容;\n"
				+ "4.商品限制：无限制.\n"));
		assertTrue(texts, texts.contains("订单号:GO3900\n分零金额:¥20.0元\n使用日期:2026-10-01\n"));
		assertTrue(texts, texts.contains("1.对商品金额没有限制;\n"
				+ "2.支持此代金券的商家：没有限制\n"
				+ "3.商品类别限制：无限制;\n"
				+ "4.只能购买以下的商品：\n全合成机油,\n机油滤清器;\n"));
	}
}
