/*
 * Tests of the member's address screens. The member logs in, and the tests check both the rows
 * shown and the parameters sent to the addresses, putaddress and deladdress paths of the stub
 * servers, which answer from MemberData.DIR. Before each save the request log is cleared.
 * awaitReload then waits for the list to be on top again with a fresh addresses request, so
 * MemberData.last reads the request of the save just made. The failure cases switch the data
 * folder to its /refused or /offline subfolder.
 */
package com.nordalix.client.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.user.MyAddressActivity;
import com.nordalix.client.activity.user.NewAddressActivity;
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
 * The member's addresses (/v2/user/addresses), adding and editing them
 * (/v2/user/putaddress) and deleting one (/v2/user/deladdress).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Before
	public void setUp() {
		// Every test begins on the normal data with an empty request log.
		StubServers.useData(MemberData.DIR);
		StubServers.clearRequests();
	}

	private static MyAddressActivity openAddresses() {
		Member.logIn("13800000001", "secret1");
		Phone.click(R.id.myAddressButton);
		MyAddressActivity addresses = (MyAddressActivity) Phone.current();
		// The stub data holds two addresses. Waiting for both rows lets later steps index children
		// 0 and 1 safely.
		Phone.until(() -> rows(addresses).getChildCount() == 2);
		return addresses;
	}

	/** Waits until the list is back on top and has loaded again (after a clearRequests). */
	private static void awaitReload(MyAddressActivity addresses) {
		// All three conditions are needed. The list on top means the form has closed. A non-null
		// addresses request after the clear means the list did load again. A hidden loading view
		// means the rows have been rebuilt.
		Phone.until(() -> Phone.current() == addresses && MemberData.lastOrNull("/v2/user/addresses") != null
				&& !addresses.findViewById(R.id.dataLoadingStateView).isShown());
	}

	private static LinearLayout rows(Activity addresses) {
		// Each address is a direct child of this layout, so getChildCount counts the addresses
		// shown.
		return (LinearLayout) addresses.findViewById(R.id.addressListView);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Lists, adds, edits (keeping the default flag) and deletes after asking. */
	@Test
	public void listsAddsEditsAndDeletes() {
		MyAddressActivity addresses = openAddresses();
		// The uid sent is the logged-in member's id.
		assertEquals("5100000000000000000000a1", MemberData.last("/v2/user/addresses").param("uid"));
		String shown = Phone.texts(addresses);
		assertTrue(shown, shown.contains("重庆市渝中区解放碑1号 邮编:400010"));
		assertTrue(shown, shown.contains("李娜"));

		// add: the contact and phone come from the member
		Phone.click(R.id.customButton1);
		NewAddressActivity add = (NewAddressActivity) Phone.current();
		assertEquals("新增收货地址", text(add, R.id.navgetTitleTextView));
		// A new address starts with the member's own name as its contact.
		assertEquals("张伟", text(add, R.id.contactEditText));
		((EditText) add.findViewById(R.id.postEditText)).setText("400030");
		((EditText) add.findViewById(R.id.detailAddressEditText)).setText("重庆市南岸区南坪3号");
		StubServers.clearRequests();
		Phone.click(R.id.submitButton);
		awaitReload(addresses);
		StubServers.Request put = MemberData.last("/v2/user/putaddress");
		// A new address is saved with an empty aid, while an edit sends the address's id, for
		// example "a1001".
		assertEquals("", put.param("aid"));
		assertEquals("13800000001", put.param("phone"));
		assertEquals("重庆市南岸区南坪3号", put.param("address"));
		// A new address is not default unless the box is ticked.
		assertEquals("false", put.param("default"));

		// edit the default address: the form shows it, flag included
		Phone.click(rows(addresses).getChildAt(0).findViewById(R.id.editAddressButton));
		NewAddressActivity edit = (NewAddressActivity) Phone.current();
		assertEquals("修改收货地址", text(edit, R.id.navgetTitleTextView));
		assertEquals("400010", text(edit, R.id.postEditText));
		// Row 0 is the default address, and the edit form reloads its postcode and default flag.
		assertTrue(((CheckBox) edit.findViewById(R.id.defaultAddressCheckBox)).isChecked());
		((EditText) edit.findViewById(R.id.phoneEditText)).setText("13800000003");
		StubServers.clearRequests();
		Phone.click(R.id.submitButton);
		awaitReload(addresses);
		put = MemberData.last("/v2/user/putaddress");
		assertEquals("a1001", put.param("aid"));
		assertEquals("13800000003", put.param("phone"));
		// Only the phone was changed, yet the default flag is still sent as "true".
		assertEquals("true", put.param("default"));

		// delete asks first
		View second = rows(addresses).getChildAt(1);
		Phone.click(second.findViewById(R.id.delAddressButton));
		Dialog sure = ShadowDialog.getLatestDialog();
		assertTrue(sure.isShowing());
		// The delete button only opens a confirm dialog, and nothing is sent before sureButton is
		// tapped.
		assertNull(MemberData.lastOrNull("/v2/user/deladdress"));
		Phone.click(sure.findViewById(R.id.sureButton));
		// A successful delete removes the row locally. The deleted address is the second one,
		// "a1002".
		Phone.until(() -> rows(addresses).getChildCount() == 1);
		StubServers.Request del = MemberData.last("/v2/user/deladdress");
		assertEquals("a1002", del.param("aid"));
		assertEquals("5100000000000000000000a1", del.param("uid"));
		assertFalse(Phone.texts(addresses).contains("李娜"));
	}

	/**
	 * Empty fields are refused; a refused address keeps the form; a failed delete keeps the row; a
	 * failed load shows no data.
	 */
	@Test
	public void refusesEmptyFieldsAndSurvivesFailures() {
		MyAddressActivity addresses = openAddresses();
		Phone.click(R.id.customButton1);
		NewAddressActivity add = (NewAddressActivity) Phone.current();
		EditText contact = (EditText) add.findViewById(R.id.contactEditText);
		EditText detail = (EditText) add.findViewById(R.id.detailAddressEditText);
		contact.setText("");
		Phone.click(R.id.submitButton);
		assertEquals("请填写联系人!", String.valueOf(contact.getError()));
		contact.setText("张伟");
		Phone.click(R.id.submitButton);
		// Validation checks the contact before the detail address, and the first empty field stops
		// the save with no request sent.
		assertEquals("请填写详细地址！", String.valueOf(detail.getError()));
		assertNull(MemberData.lastOrNull("/v2/user/putaddress"));

		// the server refuses the address: the form stays with what was typed, no longer loading
		StubServers.useData(MemberData.DIR + "/refused");
		detail.setText("重庆市南岸区南坪3号");
		Phone.click(R.id.submitButton);
		Phone.until(() -> MemberData.lastOrNull("/v2/user/putaddress") != null
				&& !add.findViewById(R.id.dataLoadingStateView).isShown());
		// A refused save keeps the same form on top, with the typed text still in place.
		assertSame(add, Phone.current());
		assertEquals("重庆市南岸区南坪3号", detail.getText().toString());
		StubServers.useData(MemberData.DIR);
		Phone.click(R.id.backButton);
		// Back returns to the very same list instance.
		assertSame(addresses, Phone.current());

		StubServers.useData(MemberData.DIR + "/offline");
		Phone.click(rows(addresses).getChildAt(0).findViewById(R.id.delAddressButton));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		Phone.until(() -> "删除地址失败!".equals(ShadowToast.getTextOfLatestToast()));
		// With the server offline, the failed delete shows a toast and both rows stay.
		assertEquals(2, rows(addresses).getChildCount());

		Phone.click(R.id.customButton2);
		// Still offline, customButton2 leads to the no-data view and hides the address scroll
		// view.
		Phone.until(() -> addresses.findViewById(R.id.noDataStateView).isShown());
		assertFalse(addresses.findViewById(R.id.addressScrollView).isShown());
	}
}
