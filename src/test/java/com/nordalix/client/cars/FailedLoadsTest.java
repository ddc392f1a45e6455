/*
 * Logs in against working stub data, then switches to failing data and opens each member list in
 * turn. It checks that loading ends on the no-data view and, where a message is given, the
 * screen's error text. Every screen but my cars is left with back; my cars stays open so its
 * reload view can be tapped once good data is restored.
 */
package com.nordalix.client.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.user.MemberCenterActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The member's lists when the server does not answer: each screen says there is no data, and
 * my cars loads again from its reload view.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedLoadsTest {

	@Test
	public void listsThatFailToLoadShowNoData() {
		StubServers.useData("src/test/resources/cars");
		Member.logIn("13800000001", "secret");
		// Switching only after login keeps the login itself answered by good data.
		StubServers.useData("src/test/resources/cars/failed");
		// Each button with the message its screen names, if any
		int[][] buttons = { { R.id.myCouponsButton, 0 }, { R.id.myJoinedButton, R.string.error_no_joined_active_data },
				{ R.id.myServiceOrderButton, R.string.error_no_service_order_data }, { R.id.myShopOrderButton, 0 },
				{ R.id.myCarsButton, 0 } };
		for (int[] button : buttons) {
			Phone.click(button[0]);
			Activity screen = Phone.current();
			Phone.until(() -> !screen.findViewById(R.id.dataLoadingStateView).isShown());
			assertTrue(screen.toString(), screen.findViewById(R.id.noDataStateView).isShown());
			// A zero marks screens whose error text is not checked.
			if (button[1] != 0) {
				assertEquals(screen.getString(button[1]),
						((TextView) screen.findViewById(R.id.errMsgTextView)).getText().toString());
			}
			if (button[0] != R.id.myCarsButton) {
				Phone.click(R.id.backButton);
				assertTrue(Phone.current() instanceof MemberCenterActivity);
			}
		}

		StubServers.useData("src/test/resources/cars");
		Phone.click(R.id.reloadView);
		Phone.until(() -> Phone.texts(Phone.current()).contains("渝B67890"));
		assertFalse(Phone.current().findViewById(R.id.noDataStateView).isShown());
	}
}
