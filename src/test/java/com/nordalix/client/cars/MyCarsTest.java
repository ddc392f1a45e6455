/*
 * Opens my cars from the member center before each test and clears the recorded requests, so each
 * test sees only its own. The tests find a car's pager page by its plate, tap its buttons and
 * check either the request sent to the stub server or the extras of the screen the tap started.
 * open returns to the list through Screens.backTo after each started screen. 渝B67890 has no
 * dealer, so it serves both for the message checks and for binding a dealer, which resends the car
 * through the create call.
 */
package com.nordalix.client.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoCommentActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.traffic.TrafficBreakQueryActivity;
import com.nordalix.client.activity.user.MyCarsActivity;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My cars: the member center's "my cars" lists the member's cars in a pager; each
 * car page deletes the car, picks its 4S dealer and opens the screens about the car.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {

	@Before
	public void openMyCars() {
		Screens.fromMemberCenter(R.id.myCarsButton, "渝B67890");
		// Clearing after the list has loaded keeps the first list request from meeting the wait in
		// listsAndDeletesACar before the delete reloads it.
		StubServers.clearRequests();
	}

	@Test
	public void listsAndDeletesACar() {
		String screen = Phone.texts(Phone.current());
		assertTrue(screen, screen.contains("大众\n朗逸\n渝A12345"));
		assertTrue(screen, screen.contains("丰田\n卡罗拉\n渝B67890"));

		Phone.click(page("渝B67890").findViewById(R.id.delAutoButton));
		// Deleting needs the confirm dialog's button; only then is the delete request sent.
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		// The list reloads after the delete's answer, so by then the delete request and toast are
		// in place.
		Phone.until(() -> Screens.requests("/v2/car/list").length > 0);
		Request delete = Screens.requests("/v2/car/delete")[0];
		assertEquals("5100000000000000000000a1", delete.param("uid"));
		assertEquals("渝B67890", delete.param("cpn"));
		assertEquals("删除车型成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensTheCarsScreens() {
		View car = page("渝A12345");
		Bundle extras = open(car, R.id.autoQueryButton, TrafficBreakQueryActivity.class);
		assertEquals("渝A12345", extras.getString("plate_no"));
		assertEquals("LSVAB2180E2000001", extras.getString("framework_no"));

		extras = open(car, R.id.commentAutoButton, AutoCommentActivity.class);
		assertEquals("7", extras.getString("auto_brand_id"));
		assertEquals("大众", extras.getString("auto_brand_name"));
		assertEquals("101", extras.getString("auto_series_id"));
		assertEquals("朗逸", extras.getString("auto_series_name"));
		assertEquals("渝A12345", extras.getString("plate_no"));

		extras = open(car, R.id.autoFourSButton, FourSActivity.class);
		assertEquals("d1", extras.getString("did"));
		// FourSActivity takes the brand and series ids as ints, while AutoCommentActivity takes
		// them as strings.
		assertEquals(7, extras.getInt("auto_brand_id"));
		assertEquals(101, extras.getInt("auto_series_id"));
		assertEquals("朗逸", extras.getString("auto_series_name"));
		assertEquals(FourSActivity.FROM_MYCAR, extras.getString("from"));

		open(car, R.id.insuranceQueryButton, InsuranceQueryIndexActivity.class);
	}

	@Test
	public void picksTheFourSDealerOfACarWithout() {
		View car = page("渝B67890");
		// No dealer yet: the 4S page asks for one; no frame number: no traffic query
		Phone.click(car.findViewById(R.id.autoFourSButton));
		// The message appears without leaving the cars screen, and Phone.back closes it.
		assertTrue(Phone.current() instanceof MyCarsActivity);
		assertTrue(Phone.texts(Phone.current()).contains("请先设定4S店!"));
		Phone.back();
		Phone.click(car.findViewById(R.id.autoQueryButton));
		assertTrue(Phone.texts(Phone.current()).contains("您没有设置车牌号或车架号"));
		Phone.back();

		Phone.click(car.findViewById(R.id.bandFourSButton));
		Phone.until(() -> Phone.texts(Phone.current()).contains("重庆丰田4S店"));
		// The dealer list is asked for the car's brand id, 9, the same id the add-car test sends
		// for its brand.
		assertEquals("9", Screens.requests("/dealer/list")[0].param("brand"));
		ViewGroup dealers = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fourSListView);
		assertEquals(2, dealers.getChildCount());
		// Picking a dealer sends the create call at once, with no further confirmation.
		Phone.click(dealers.getChildAt(1).findViewById(R.id.itemView));
		Request create = Screens.requests("/v2/car/create")[0];
		assertEquals("渝B67890", create.param("cpn"));
		assertEquals("d2", create.param("4s_id"));
		assertEquals("重庆丰田4S店", create.param("4s"));
		// old_cpn equals cpn because the plate is unchanged; the pair names the stored car being
		// updated.
		assertEquals("渝B67890", create.param("old_cpn"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After binding, the list loads again.
		Phone.until(() -> Screens.requests("/v2/car/list").length > 0);
	}

	/** Clicks the car page's button: the screen opens with these extras; back to the cars. */
	private static Bundle open(View car, int button, Class<? extends Activity> screen) {
		Intent opened = Screens.opened(car.findViewById(button), screen);
		Screens.backTo(MyCarsActivity.class);
		return opened.getExtras();
	}

	/** The pager page that shows this plate number. */
	private static View page(String plate) {
		for (View page : pages()) {
			if (plate.equals(((TextView) page.findViewById(R.id.plateNoTextView)).getText().toString())) {
				return page;
			}
		}
		// A missing plate fails the test with that plate in the message, instead of returning
		// null.
		throw new AssertionError("no car " + plate);
	}

	/** The car pages that the pager holds. */
	static List<View> pages() {
		// Only pages the pager has created are its children, so callers see only those; AddCarTest
		// moves to item 2 before reading.
		ViewPager pager = (ViewPager) Phone.current().findViewById(R.id.myAutoViewPager);
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(pager.getChildAt(i));
		}
		return pages;
	}
}
