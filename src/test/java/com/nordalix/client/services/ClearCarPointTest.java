/*
 * Checks the car-wash points screen opened from the service center: its request for the default
 * city, a title that carries the count, each point's lines, and that a guest's links to the cards
 * go to login. Answers come from the services data, switched to the refused set for the failed
 * load.
 */
package com.nordalix.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.service.ClearCarPointActivity;
import com.nordalix.client.activity.user.MyCardsActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service center's car-wash button lists the city's car-wash points for card holders.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearCarPointTest {

	@Before
	public void setUp() {
		StubServers.useData(Screens.DATA);
	}

	@Test
	public void theCarWashButtonListsTheCitysPointsAndAGuestLogsInForTheCards() {
		Screens.openServiceCenter();
		// Cleared after the service center opens, so the car-wash list is the first request in the
		// log.
		StubServers.clearRequests();
		Screens.tap("洗车网点");
		assertTrue(Phone.current() instanceof ClearCarPointActivity);
		Screens.waitFor("洁车坊民生店");
		// The list path ends with the default city's id.
		assertEquals("/v2/carwash/lists/cid/" + SystemConfig.DEFAULT_CITY_ID, StubServers.requests().get(0).path);
		// The title adds the number of points, which is two in this data.
		assertEquals("洗车网点(2)", ((TextView) Phone.current().findViewById(R.id.navgetTitleTextView)).getText());
		String shown = Phone.texts(Phone.current());
		assertTrue(shown, shown.contains("洁车坊民生店\n会员免费\n渝中区民生路1号\n02360000001\n"));
		assertTrue(shown, shown.contains("快洗站建新店\n会员10元\n江北区建新路2号\n02360000002\n"));

		// customButton2 sends a guest to login, with MyCardsActivity as the screen to go on to
		// afterwards.
		Phone.click(R.id.customButton2);
		assertTrue(Phone.current() instanceof UserLoginActivity);
		assertEquals(MyCardsActivity.class.getName(), Phone.current().getIntent().getStringExtra("to"));
	}

	@Test
	public void aFailedLoadShowsNoPointsAndReloads() {
		Screens.openServiceCenter();
		// Refused data makes the load fail: the no-data view shows and the title has no count.
		StubServers.useData(Screens.REFUSED);
		Screens.tap("洗车网点");
		Phone.until(() -> Phone.current().findViewById(R.id.noDataStateView).isShown());
		assertEquals("洗车网点", ((TextView) Phone.current().findViewById(R.id.navgetTitleTextView)).getText());

		StubServers.useData(Screens.DATA);
		// After reloading with good data the points are listed again.
		Phone.click(R.id.reloadView);
		Screens.waitFor("快洗站建新店");

		// The hint under the title leads a guest to log in too, before the cards.
		Phone.click(R.id.hitTextView);
		assertTrue(Phone.current() instanceof UserLoginActivity);
	}
}
