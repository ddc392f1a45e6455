/*
 * Drives a dealer's service detail and the form that books one of its items, against stub servers
 * fed from the services data. The detail is reached from the service center by tapping a service
 * and then a dealer; openDetail clears the request log between the two so the detail request comes
 * first. Booking needs a logged-in member, who logs in through the login screen in one test and
 * through Member in another. Items and addresses are read from their lists by child position.
 */
package com.nordalix.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.dealer.DealerDetailActivity;
import com.nordalix.client.activity.dealer.DealerMapViewActivity;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.service.ServiceDetailActivity;
import com.nordalix.client.activity.service.ServiceReserverActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A dealer's service detail, and booking one of its items.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBookingTest {

	/**
	 * The booking's path, matched exactly when requests are looked up.
	 */
	static final String RESERVE = "/v2/partner/reserve";

	@Before
	public void setUp() {
		StubServers.useData(Screens.DATA);
	}

	@Test
	public void theDetailShowsItemsPricesAndAddressesAndOpensTheDealerAndItsMap() {
		openDetail();
		// The title joins the dealer name and the service name with two spaces.
		assertEquals("快洗站  普洗", ((TextView) Phone.current().findViewById(R.id.navgetTitleTextView)).getText());
		StubServers.Request asked = Screens.requests("/v2/service/detailOfPartnerForCenter").get(0);
		// The detail is asked for with dealer id p2 and the service name as s.
		assertEquals("p2", asked.param("id"));
		assertEquals("普洗", asked.param("s"));
		String shown = Phone.texts(Phone.current());
		// A priced item shows its member price; a discounted item shows its rate instead.
		assertTrue(shown, shown.contains("标准洗车\n预约\n会员价:\n¥30\n外观清洗,吸尘\n"));
		assertTrue(shown, shown.contains("精致洗车\n预约\n会员折扣:\n8.0折\n"));
		// A free item is not booked.
		assertTrue(shown, shown.contains("免费检测\n会员价:\n免费\n"));
		assertTrue(shown, shown.contains("08:00-20:00"));
		assertTrue(shown, shown.contains("【总店】渝中区民生路1号\n023-6000-0001\n"));
		assertTrue(shown, shown.contains("【分店】江北区建新路2号\n023-6000-0002\n"));

		// customButton2 opens the dealer's page with p2 as did; finishing it returns to the
		// detail.
		Phone.click(R.id.customButton2);
		assertTrue(Phone.current() instanceof DealerDetailActivity);
		assertEquals("p2", Phone.current().getIntent().getStringExtra("did"));
		Phone.current().finish();
		Phone.settle();

		// The first address has a position: its button opens the map with the dealer's name and
		// its jin and wei coordinates.
		Phone.click(address(0).findViewById(R.id.navgateDealerButton));
		assertTrue(Phone.current() instanceof DealerMapViewActivity);
		Bundle map = Phone.current().getIntent().getExtras();
		assertEquals("快洗站", map.getString("dname"));
		assertEquals(106.58, map.getDouble("jin"), 1e-9);
		assertEquals(29.56, map.getDouble("wei"), 1e-9);
		Phone.current().finish();
		Phone.settle();
		// The branch has no position: nothing to navigate to.
		assertFalse(address(1).findViewById(R.id.navgateDealerButton).isClickable());
	}

	@Test
	public void bookingAsksForLoginThenPostsTheBookingAndOpensThePayCenter() {
		openDetail();
		// A guest's booking tap leads to login, and after login the app returns to the detail,
		// which the test waits for.
		Phone.click(reserveButton(0));
		assertTrue(Phone.current() instanceof UserLoginActivity);
		Screens.type(R.id.authPhoneEditText, "13800000001");
		Screens.type(R.id.userPassEditText, "secret");
		Phone.click(R.id.do_login);
		Phone.until(() -> Phone.current() instanceof ServiceDetailActivity);

		Phone.click(reserveButton(0));
		assertTrue(Phone.current() instanceof ServiceReserverActivity);
		String form = Phone.texts(Phone.current());
		assertTrue(form, form.contains("标准洗车普洗\n服务价格:\n¥30元\n服务商:\n快洗站\n"));
		// The plate is picked from a dialog by tapping its text.
		Phone.click(R.id.choosePlateNoButton);
		Screens.tap("渝B67890");
		Screens.type(R.id.yearEditText, "2099");
		Screens.type(R.id.dayEditText, "5");
		Screens.type(R.id.hourEditText, "14");
		Screens.type(R.id.reserverDescEditText, "下午到店");
		StubServers.clearRequests();
		Phone.click(R.id.submitButton);
		Screens.waitFor("去支付");
		StubServers.Request booking = Screens.requests(RESERVE).get(0);
		assertEquals("5100000000000000000000a1", booking.param("u"));
		assertEquals("it1", booking.param("s"));
		assertEquals("p2", booking.param("p"));
		// The month was not typed, so the 12 in 2099-12-5 14 comes from the form's own value, and
		// the hour is joined after a space.
		assertEquals("2099-12-5 14", booking.param("d"));
		assertEquals("30", booking.param("m"));
		assertEquals("渝B67890", booking.param("pn"));
		assertEquals("下午到店", booking.param("c"));

		Screens.tap("去支付");
		assertTrue(Phone.current() instanceof PayCenterActivity);
		Bundle pay = Phone.current().getIntent().getExtras();
		// The order number comes from the booking answer, while the amount and the item's start
		// come from the form.
		assertEquals("SO20270001", pay.getString("order_no"));
		assertEquals(30f, pay.getFloat("order_money"), 0f);
		assertTrue(pay.getString("order_item").startsWith("快洗站 标准洗车普洗 "));
	}

	@Test
	public void aBookingMissingItsDayOrPlateOrInThePastIsRefused() {
		Member.logIn("13800000001", "secret");
		// The screen that login leaves open is closed, so the home screen's services button can be
		// tapped.
		Phone.current().finish();
		Phone.settle();
		Screens.tapServicesButton();
		Screens.tap("普洗");
		Screens.waitFor("快洗站");
		Screens.tap("快洗站");
		Screens.waitFor("精致洗车");
		// 8折 of 100: the booking is for 80.
		Phone.click(reserveButton(1));
		Screens.waitFor("¥80元");

		// Submitting without a date is refused with an invalid-date text.
		Phone.click(R.id.submitButton);
		Screens.waitFor("预约日期无效,请检查!");
		// A past year is refused with a message on the allowed range.
		Screens.type(R.id.yearEditText, "2020");
		Screens.type(R.id.dayEditText, "5");
		Phone.click(R.id.submitButton);
		Screens.waitFor("预约日期必须是在");
		Screens.type(R.id.yearEditText, "2099");
		// With the plate emptied the form refuses for the missing plate; none of the three
		// refusals sent a booking.
		Screens.type(R.id.reservePlateNoEditText, "");
		Phone.click(R.id.submitButton);
		Screens.waitFor("请输入预约车牌号!");
		assertTrue(Screens.requests(RESERVE).isEmpty());
		// Closing a refusal keeps the form for the correction.
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		assertFalse(Phone.current().isFinishing());

		// The server refuses the booking.
		StubServers.useData(Screens.REFUSED);
		// The form is now valid, so the booking goes out and the refused answer shows the failure
		// text; the amount sent is still 80.
		Screens.type(R.id.reservePlateNoEditText, "渝A12345");
		Phone.click(R.id.submitButton);
		Screens.waitFor("很抱歉,预约失败");
		assertEquals("80", Screens.requests(RESERVE).get(0).param("m"));
	}

	@Test
	public void aDetailTheServerRefusesShowsNoDataAndReloads() {
		Screens.openServiceCenter();
		Screens.tap("普洗");
		Screens.waitFor("快洗站");
		// The switch comes after the dealer list has loaded, so only the detail request is
		// refused.
		StubServers.useData(Screens.REFUSED);
		Screens.tap("快洗站");
		Phone.until(() -> Phone.current().findViewById(R.id.noDataStateView).isShown());
		assertFalse(Phone.current().findViewById(R.id.serviceDetailScrollView).isShown());

		StubServers.useData(Screens.DATA);
		// Reloading with good data shows the detail, which the test sees from its opening hours.
		Phone.click(R.id.reloadView);
		Screens.waitFor("08:00-20:00");
	}

	private static void openDetail() {
		Screens.openServiceCenter();
		Screens.tap("普洗");
		Screens.waitFor("快洗站");
		// Cleared just before the dealer tap, so the detail request is first in the log.
		StubServers.clearRequests();
		Screens.tap("快洗站");
		Screens.waitFor("08:00-20:00");
	}

	private static View reserveButton(int item) {
		// Item 0 is the standard wash and item 1 the finer one with the discount.
		ViewGroup items = (ViewGroup) Phone.current().findViewById(R.id.serviceDetailItemListView);
		return items.getChildAt(item).findViewById(R.id.reserveButton);
	}

	private static View address(int index) {
		return ((ViewGroup) Phone.current().findViewById(R.id.dealerAddressListView)).getChildAt(index);
	}
}
