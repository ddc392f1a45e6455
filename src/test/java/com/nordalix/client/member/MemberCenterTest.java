/*
 * Covers the member center's navigation, the profile editor with its date dialog and the password
 * change. Each is driven against stub servers, with the requests read back through MemberData.
 * Each navigation step opens one screen, finishes it and settles, so the next button is clicked on
 * the member center again. Failure paths switch the stub data to its offline folder or rely on
 * server refusals shown as toasts.
 */
package com.nordalix.client.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nordalix.client.R;
import com.nordalix.client.activity.user.ChangeLoginPassActivity;
import com.nordalix.client.activity.user.EditInfoActivity;
import com.nordalix.client.activity.user.MemberCenterActivity;
import com.nordalix.client.activity.user.MyAddressActivity;
import com.nordalix.client.activity.user.MyCardsActivity;
import com.nordalix.client.activity.user.MyCarsActivity;
import com.nordalix.client.activity.user.MyCouponsListActivity;
import com.nordalix.client.activity.user.MyFavActivity;
import com.nordalix.client.activity.user.MyJoinedActivity;
import com.nordalix.client.activity.user.MyServiceOrderActivity;
import com.nordalix.client.activity.user.MyShopOrderActivity;
import com.nordalix.client.activity.user.UserHomePageActivity;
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
 * The member center, the profile (/v3/user/profile, with SelectDateDialog) and the
 * password (/user/chgpass).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest {

	@Before
	public void setUp() {
		// Full stub data and no recorded requests, so the null request checks see only this test's
		// clicks.
		StubServers.useData(MemberData.DIR);
		StubServers.clearRequests();
	}

	/** The member center shows the member and opens each of the member's screens. */
	@Test
	public void opensEachMemberScreen() {
		MemberCenterActivity center = Member.logIn("13800000001", "secret1");
		assertTrue(Phone.texts(center).contains("昵称: 老张"));

		// buttons and screens are parallel arrays: buttons[i] must open screens[i], so both keep
		// the same order and length.
		int[] buttons = { R.id.myCarsButton, R.id.myCardsButton, R.id.myCouponsButton, R.id.myJoinedButton,
				R.id.myServiceOrderButton, R.id.myShopOrderButton, R.id.myFavButton, R.id.myAddressButton,
				R.id.editInfoButton, R.id.changePassButton, R.id.myHomePageButton };
		Class<?>[] screens = { MyCarsActivity.class, MyCardsActivity.class, MyCouponsListActivity.class,
				MyJoinedActivity.class, MyServiceOrderActivity.class, MyShopOrderActivity.class, MyFavActivity.class,
				MyAddressActivity.class, EditInfoActivity.class, ChangeLoginPassActivity.class,
				UserHomePageActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			Phone.click(buttons[i]);
			Activity screen = Phone.current();
			assertSame(screens[i], screen.getClass());
			if (screen instanceof UserHomePageActivity) {
				// The home page gets the member's id and nickname as extras.
				assertEquals("5100000000000000000000a1", screen.getIntent().getStringExtra("user_id"));
				assertEquals("老张", screen.getIntent().getStringExtra("user_name"));
			}
			screen.finish();
			Phone.settle();
			// Asserting the same instance shows finishing a screen returns to the original center,
			// not a new one.
			assertSame(center, Phone.current());
		}
	}

	/**
	 * The profile shows the member's fields, a date comes from SelectDateDialog, the save
	 * posts /v3/user/profile and the member center shows the server's answer.
	 */
	@Test
	public void editsTheProfile() {
		Member.logIn("13800000001", "secret1");
		Phone.click(R.id.editInfoButton);
		EditInfoActivity edit = (EditInfoActivity) Phone.current();
		EditText nick = (EditText) edit.findViewById(R.id.nickNameEditText);
		EditText birthday = (EditText) edit.findViewById(R.id.birthdayEditText);
		// The editor opens filled from the logged-in member's data, with the male option checked.
		assertEquals("张伟", ((EditText) edit.findViewById(R.id.realNameEditText)).getText().toString());
		assertEquals("老张", nick.getText().toString());
		assertEquals("1985-06-01", birthday.getText().toString());
		assertTrue(((RadioButton) edit.findViewById(R.id.maleRadioButton)).isChecked());

		Phone.click(R.id.setBirthdayButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText day = (EditText) dialog.findViewById(R.id.dayEditText);
		// The dialog opens on the current birthday split into year, month and day, without leading
		// zeros.
		assertEquals("1985", ((EditText) dialog.findViewById(R.id.yearEditText)).getText().toString());
		assertEquals("6", ((EditText) dialog.findViewById(R.id.monthEditText)).getText().toString());
		assertEquals("1", day.getText().toString());
		day.setText("15");
		Phone.click(dialog.findViewById(R.id.sure_but));
		assertFalse(dialog.isShowing());
		// Confirming writes the date back unpadded, so month 6 and day 15 become "6-15", not
		// "06-15".
		assertEquals("1985-6-15", birthday.getText().toString());

		nick.setText("小张");
		Phone.click(R.id.saveButton);
		// Saving posts the profile and returns to the center. The "sex" parameter is "1" with the
		// male option checked, and the center shows the nickname from the server's answer.
		Phone.until(() -> Phone.current() instanceof MemberCenterActivity);
		StubServers.Request profile = MemberData.last("/v3/user/profile");
		assertEquals("5100000000000000000000a1", profile.param("id"));
		assertEquals("小张", profile.param("nick"));
		assertEquals("1985-6-15", profile.param("bday"));
		assertEquals("1", profile.param("sex"));
		assertTrue(Phone.texts(Phone.current()).contains("昵称: 小张"));
	}

	/** The profile refuses an empty name and an impossible date, and says so when the save fails. */
	@Test
	public void profileRefusesBadInput() {
		Member.logIn("13800000001", "secret1");
		Phone.click(R.id.editInfoButton);
		Activity edit = Phone.current();

		// An impossible date (month 2, day 30) is refused with a toast and the dialog stays open.
		// Closing it leaves the field's earlier date in place.
		Phone.click(R.id.setDriverCardYearCheckDateButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.monthEditText)).setText("2");
		((EditText) dialog.findViewById(R.id.dayEditText)).setText("30");
		Phone.click(dialog.findViewById(R.id.sure_but));
		assertEquals("无效的日期格式,请检查!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		Phone.click(dialog.findViewById(R.id.closeDialogButton));
		assertEquals("2027-06-01",
				((EditText) edit.findViewById(R.id.driverCardYearCheckDateEditText)).getText().toString());

		EditText name = (EditText) edit.findViewById(R.id.realNameEditText);
		name.setText("");
		// An empty real name is flagged before any request.
		Phone.click(R.id.saveButton);
		assertEquals("真实姓名不能为空", String.valueOf(name.getError()));
		assertNull(MemberData.lastOrNull("/v3/user/profile"));

		name.setText("张伟");
		StubServers.useData(MemberData.DIR + "/offline");
		// Offline, the save fails with a toast and the editor stays open.
		Phone.click(R.id.saveButton);
		Phone.until(() -> "很抱歉,保存失败,请检查手机是否连接了WIFI或移动网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(edit, Phone.current());
	}

	/** The new password goes to /user/chgpass as MD5 and the screen closes. */
	@Test
	public void changesThePassword() {
		MemberCenterActivity center = Member.logIn("13800000001", "secret1");
		Phone.click(R.id.changePassButton);
		((EditText) Phone.current().findViewById(R.id.newpassEditText)).setText("newsecret");
		Phone.click(R.id.submitBut);
		// Waits until the change screen closes back to the original center.
		Phone.until(() -> Phone.current() == center);

		StubServers.Request chgpass = MemberData.last("/user/chgpass");
		assertEquals("5100000000000000000000a1", chgpass.param("id"));
		// The new password is sent in the MD5 form the helper gives, with the member id as "id".
		assertEquals(MemberData.md5("newsecret"), chgpass.param("password"));
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
	}

	/** An empty password is refused before any request; the server's refusal is shown. */
	@Test
	public void passwordRefusesBadInput() {
		Member.logIn("13800000001", "secret1");
		Phone.click(R.id.changePassButton);
		Activity change = Phone.current();
		EditText password = (EditText) change.findViewById(R.id.newpassEditText);
		// A password of spaces counts as empty. The error is waited for instead of read at once,
		// and no request is sent.
		password.setText("   ");
		Phone.click(R.id.submitBut);
		Phone.until(() -> password.getError() != null);
		assertEquals("新密码不能为空!", password.getError().toString());
		assertNull(MemberData.lastOrNull("/user/chgpass"));

		password.setText("123");
		// A short password does reach the server; its refusal shows as a toast and the screen
		// stays open.
		Phone.click(R.id.submitBut);
		Phone.until(() -> "新密码过于简单,请换一个".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(change, Phone.current());
	}
}
