/*
 * Drives the cards screen and its service booking for a logged-in member, against stub servers fed
 * from the services data. Each test logs in through Member, opens the cards screen from my cards,
 * and waits for the first card's services. A card is a pager page found by its index used as a
 * view id, and its sub-services are reached by their child position. Request checks use
 * Screens.requests, which lists matches oldest first, so an index such as get(2) depends on the
 * order in which the screen sent them.
 */
package com.nordalix.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordalix.client.R;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.service.CardAndServerActivity;
import com.nordalix.client.activity.service.ServiceReserverActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The cards for sale and their services, one pager page a card under the tab strip;
 * applying for a card, paying for it, and booking a card's service.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAndServiceTest {

	/**
	 * The application's path, used to look up its request.
	 */
	static final String APPLY = "/v2/user/applycard";

	@Before
	public void setUp() {
		// The request log is not cleared here: the tests that read it clear it themselves before
		// the step they check.
		StubServers.useData(Screens.DATA);
	}

	@Test
	public void theCardsShowTheirServicesAndAPaidCardIsAppliedForAndPaid() {
		openCards();
		String tabs = Phone.texts(Phone.current());
		// The tab strip shows the free card as already owned, then silver and gold, and on the
		// owned card the apply button is disabled.
		assertTrue(tabs, tabs.contains("免费\n您已拥有此卡\n银卡\n金卡\n"));
		assertFalse(regCardButton().isEnabled());
		Screens.tap("洗车");
		// On the first card's page, the car-wash category lists one free item and one at 20 yuan,
		// each with a booking button.
		String services = Screens.texts(page(0));
		assertTrue(services, services.contains("普通洗车\n免费\n预约\n"));
		assertTrue(services, services.contains("精致洗车\n20元\n预约\n"));

		// Swiping to the gold card loads its services; the third /v2/card/all request carries card
		// no c2.
		swipeTo(1);
		Screens.waitFor("美容服务");
		assertEquals("c2", Screens.requests("/v2/card/all").get(2).param("no"));
		String card = Phone.texts(Phone.current());
		assertTrue(card, card.contains("¥198\n/年\n申请成为会员\n"));

		// Cleared so that the application request is first in the log.
		StubServers.clearRequests();
		Phone.click(regCardButton());
		Screens.waitFor("去支付");
		StubServers.Request apply = Screens.requests(APPLY).get(0);
		assertEquals("c2", apply.param("cardId"));
		// The uid is the logged-in member's id from the stub data.
		assertEquals("5100000000000000000000a1", apply.param("uid"));
		assertEquals("申请成功,请支付后使用", ShadowToast.getTextOfLatestToast());
		Screens.tap("去支付");
		// The pay center receives the order number from the application answer, an item naming the
		// card and year, and 198 as the amount.
		assertTrue(Phone.current() instanceof PayCenterActivity);
		Bundle pay = Phone.current().getIntent().getExtras();
		assertEquals("CO20270001", pay.getString("order_no"));
		assertEquals("金卡/年 手机端支付", pay.getString("order_item"));
		assertEquals(198f, pay.getFloat("order_money"), 0f);
	}

	@Test
	public void aCardsServiceIsBookedAtADealerAndStoreThePersonPicks() {
		openCards();
		Screens.tap("洗车");
		// The second car-wash item, at 20 yuan, opens the booking form.
		Phone.click(subService(page(0), 1).findViewById(R.id.reserveButton));
		assertTrue(Phone.current() instanceof ServiceReserverActivity);
		Screens.type(R.id.yearEditText, "2099");
		Screens.type(R.id.dayEditText, "5");
		// With no provider picked, the form refuses with a toast.
		Phone.click(R.id.submitButton);
		assertEquals("请选择一个服务提供商!", ShadowToast.getTextOfLatestToast());

		StubServers.clearRequests();
		// Showing the providers asks /v2/service/vendor with the service name as s and the item id
		// as i.
		Phone.click(R.id.showDealerViewPower);
		Screens.waitFor("快洗站");
		StubServers.Request dealers = Screens.requests("/v2/service/vendor").get(0);
		assertEquals("精致洗车", dealers.param("s"));
		assertEquals("it2", dealers.param("i"));
		Screens.tap("洁车坊");
		Screens.tap("建新店");
		// Picking a provider and then its store fills the provider line with both names, separated
		// by a slash.
		assertTrue(Phone.texts(Phone.current()).contains("服务商:\n洁车坊/建新店\n"));
		Phone.click(R.id.submitButton);
		Screens.waitFor("去支付");
		StubServers.Request booking = Screens.requests("/v2/partner/reserve").get(0);
		// The booking carries provider p1, store s2 and amount 20, and the same 20 reaches the pay
		// center.
		assertEquals("p1", booking.param("p"));
		assertEquals("s2", booking.param("f"));
		assertEquals("20", booking.param("m"));
		Screens.tap("去支付");
		assertTrue(Phone.current() instanceof PayCenterActivity);
		assertEquals(20f, Phone.current().getIntent().getFloatExtra("order_money", 0f), 0f);
	}

	@Test
	public void aFreeCardServiceIsBookedWithoutPayment() {
		openCards();
		Screens.tap("洗车");
		// Item 0 is the free one: booking it ends on the success text and offers no payment.
		Phone.click(subService(page(0), 0).findViewById(R.id.reserveButton));
		Screens.type(R.id.yearEditText, "2099");
		Screens.type(R.id.dayEditText, "5");
		Phone.click(R.id.showDealerViewPower);
		Screens.waitFor("快洗站");
		Screens.tap("洁车坊");
		Screens.tap("建新店");
		Phone.click(R.id.submitButton);
		Screens.waitFor("服务预约成功!");
		assertFalse(Phone.texts(Phone.current()).contains("去支付"));
	}

	@Test
	public void aCardNotHeldBooksNothingAndARefusedApplicationAsksNoPayment() {
		openCards();
		swipeTo(1);
		Screens.waitFor("美容服务");
		Screens.tap("美容");
		// The gold card is not held, so booking its item leaves the app on the cards screen with a
		// toast.
		Phone.click(subService(page(1), 0).findViewById(R.id.reserveButton));
		assertTrue(Phone.current() instanceof CardAndServerActivity);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("很抱歉,您当前没有此会员卡"));

		// With the refused data the application fails with an already-applied toast; settle lets
		// pending work finish before checking that no pay button appeared.
		StubServers.useData(Screens.REFUSED);
		Phone.click(regCardButton());
		Phone.until(() -> "您已申请过此卡,请勿重复申请".equals(ShadowToast.getTextOfLatestToast()));
		Phone.settle();
		assertFalse(Phone.texts(Phone.current()).contains("去支付"));
	}

	private static void openCards() {
		Member.logIn("13800000001", "secret");
		Phone.click(R.id.myCardsButton);
		// The apply-for-another button on my cards opens the cards screen; waiting for the first
		// card's services means its page is loaded.
		Phone.click(R.id.applyOtherVipIDButton);
		assertTrue(Phone.current() instanceof CardAndServerActivity);
		Screens.waitFor("洗车服务");
	}

	/** Swipes the pager to a card's page, as a finger on the tab strip does. */
	private static void swipeTo(int page) {
		((ViewPager) Phone.current().findViewById(R.id.cardServiceViewPager)).setCurrentItem(page);
		Phone.settle();
	}

	private static View page(int index) {
		// Looks up the page whose view id equals its index within the pager.
		return Phone.current().findViewById(R.id.cardServiceViewPager).findViewById(index);
	}

	private static View subService(View page, int index) {
		// Child 0 is the first item shown in the sub-service list.
		return ((ViewGroup) page.findViewById(R.id.serviceSubItemListView)).getChildAt(index);
	}

	private static Button regCardButton() {
		return (Button) Phone.current().findViewById(R.id.regCardButton);
	}
}
