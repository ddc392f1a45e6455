/*
 * Opens the member's favourite events from the member center against stub servers. It checks the
 * list request, opening one event and the two-step removal. openFavourites waits for exactly two
 * rows, and the row indexes 0 and 1 used below rely on that count. Switching the stub data to its
 * offline folder drives the failure paths.
 */
package com.nordalix.client.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.user.MyFavActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The member's favourite events (/user/fav), opening one and removing one (/user/delfav).
 */
@RunWith(RobolectricTestRunner.class)
public class FavTest {

	@Before
	public void setUp() {
		// Full stub data and no recorded requests, so null checks on /user/delfav see only this
		// test's requests.
		StubServers.useData(MemberData.DIR);
		StubServers.clearRequests();
	}

	private static MyFavActivity openFavourites() {
		Member.logIn("13800000001", "secret1");
		Phone.click(R.id.myFavButton);
		MyFavActivity favs = (MyFavActivity) Phone.current();
		// Waits until both favourites in the stub data are rows. Row indexes 0 and 1 in the tests
		// assume exactly this count.
		Phone.until(() -> rows(favs).getChildCount() == 2);
		return favs;
	}

	private static LinearLayout rows(Activity favs) {
		// The rows are direct children of a LinearLayout, so getChildCount is the number of
		// favourites shown.
		return (LinearLayout) favs.findViewById(R.id.fav_list_view);
	}

	/** Lists the favourites, opens one's event and removes another after asking. */
	@Test
	public void listsOpensAndRemoves() {
		MyFavActivity favs = openFavourites();
		StubServers.Request list = MemberData.last("/user/fav");
		// The list request sends the member id as "id" and the kind of favourite as "type".
		assertEquals("5100000000000000000000a1", list.param("id"));
		assertEquals("activity", list.param("type"));
		assertTrue(Phone.texts(favs).contains("春季自驾游: 武隆天坑"));

		Phone.click(rows(favs).getChildAt(0).findViewById(R.id.myFavActiveItem));
		Activity detail = Phone.current();
		assertSame(ActiveDetailActivity.class, detail.getClass());
		// The first row opens its event with the event id as "aid". Finishing the detail returns
		// to the same favourites instance.
		assertEquals("5200000000000000000000b1", detail.getIntent().getStringExtra("aid"));
		detail.finish();
		Phone.settle();
		assertSame(favs, Phone.current());

		Phone.click(rows(favs).getChildAt(1).findViewById(R.id.doDeleteButton));
		Dialog sure = ShadowDialog.getLatestDialog();
		// The delete button only opens a confirm dialog; nothing is sent until its sure button.
		assertNull(MemberData.lastOrNull("/user/delfav"));
		Phone.click(sure.findViewById(R.id.sureButton));
		assertFalse(sure.isShowing());
		StubServers.Request del = MemberData.last("/user/delfav");
		// Confirming sends the second row's event id as "did", closes the dialog and drops that
		// row, leaving one.
		assertEquals("5200000000000000000000b2", del.param("did"));
		assertEquals(1, rows(favs).getChildCount());
		assertFalse(Phone.texts(favs).contains("车友会洗车节"));
	}

	/** A failed removal keeps the row; a failed load shows the empty state. */
	@Test
	public void survivesFailures() {
		MyFavActivity favs = openFavourites();
		StubServers.useData(MemberData.DIR + "/offline");
		// While offline the removal fails: a toast says so and both rows stay.
		Phone.click(rows(favs).getChildAt(0).findViewById(R.id.doDeleteButton));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		assertEquals(favs.getString(R.string.delete_filed_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(favs).getChildCount());

		favs.finish();
		Phone.settle();
		// The data stays offline from the earlier switch, so reopening the list fails to load and
		// shows the empty state with the no-favourites message.
		Phone.click(R.id.myFavButton);
		Activity empty = Phone.current();
		Phone.until(() -> empty.findViewById(R.id.noDataStateView).isShown());
		assertTrue(Phone.texts(empty).contains(empty.getString(R.string.error_no_fav_active_data)));
	}
}
