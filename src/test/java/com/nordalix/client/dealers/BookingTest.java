/*
 * Walks the booking tab of a 4S dealer page. It chooses and views a service package, picks a date
 * through the date dialog, fills in the booker's details and submits, then reads the posted
 * reservefor4s request field by field. DealersTest's data folder, navigation and lookup helpers
 * are reused through static imports, so the dealer opened is the recommended one whose id is YU.
 * openReserve waits for the embedded booking screen and its packages; pickDate and setDate drive
 * the dialog. Failures are caused by switching to the refused answer set just before a submit.
 */
package com.nordalix.client.dealers;

import static com.nordalix.client.dealers.DealersTest.DATA;
import static com.nordalix.client.dealers.DealersTest.YU;
import static com.nordalix.client.dealers.DealersTest.embedded;
import static com.nordalix.client.dealers.DealersTest.last;
import static com.nordalix.client.dealers.DealersTest.openRecommended;
import static com.nordalix.client.dealers.DealersTest.shows;
import static com.nordalix.client.dealers.DealersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.nordalix.client.R;
import com.nordalix.client.activity.dealer.DealerServicePackageDetailActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.dealer.FourSReserveActivity;
import com.nordalix.client.activity.dialog.SelectDateDialog;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Dealers: booking a service on the dealer page's first tab, with a service
 * package, a date and the booker's details (a guest's, or the logged-in member's).
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Before
	public void data() {
		// Each test starts on the normal answers with an empty log, so last() only sees this
		// test's requests.
		StubServers.useData(DATA);
		StubServers.clearRequests();
	}

	@Test
	public void aGuestBooksAServicePackage() {
		// A guest sees the no-login block, which holds the name and phone fields a member does not
		// need.
		Activity reserve = openReserve(openRecommended("大众"));
		assertEquals(View.VISIBLE, reserve.findViewById(R.id.noLoginView).getVisibility());
		assertTrue(shows("优惠套餐：") && shows("小保养套餐") && shows("适用车型：速腾,迈腾"));

		tap("大保养套餐");
		assertTrue(Phone.current() instanceof DealerServicePackageDetailActivity);
		Phone.until(() -> shows("更换机油"));
		// Opening a package asks for its detail by the package id, mt02.
		assertEquals("mt02", last("/v2/partner/maintaindetail").param("mid"));
		// The original total is 80 + 320 + 480 = 880.0, and the saving 880.0 − 799.5 = 80.5 is
		// shown as 81.
		assertTrue(shows("套餐详情") && shows("¥80.0") && shows("¥320.0") && shows("更换三滤") && shows("¥480.0")
				&& shows("总计：¥880.0元(原价)    ¥799.5元(优惠价)") && shows("为您节省了81元") && shows("含全车检查,工时费八折"));
		// A group's items stay hidden until its line is tapped.
		assertTrue(!shows("空气滤芯"));
		tap("更换三滤");
		assertTrue(shows("空气滤芯") && shows("空调滤芯"));
		// Selecting the package returns to the dealer page; reserve is still the same embedded
		// screen, so the fields typed next land in it.
		Phone.click(R.id.selectPackageButton);
		assertTrue(Phone.current() instanceof FourSActivity);

		text(reserve, R.id.userNameEditText, "李雷");
		text(reserve, R.id.userPhoneEditText, "13900000003");
		Phone.click(reserve.findViewById(R.id.femaleRadioButton));
		text(reserve, R.id.descEditText, "刹车异响");
		// pickDate returns the date without zero padding, which is how the field shows it.
		String tomorrow = pickDate(reserve, 1);
		assertEquals(tomorrow, ((EditText) reserve.findViewById(R.id.orderDateEditText)).getText().toString());
		Phone.click(reserve.findViewById(R.id.submitButton));
		// The submit is answered asynchronously, so the test waits for the success toast.
		Phone.until(() -> "预约成功,4S店工作人员将稍候与您取得联系!".equals(ShadowToast.getTextOfLatestToast()));

		Request post = last("/v2/partner/reservefor4s");
		assertEquals("POST", post.method);
		// A guest sends an empty u; n and p are the typed name and phone.
		assertEquals("", post.param("u"));
		assertEquals("李雷", post.param("n"));
		assertEquals("13900000003", post.param("p"));
		// g is 0 after choosing the female button.
		assertEquals("0", post.param("g"));
		assertEquals("1", post.param("bid"));
		// t is 4 for a package booking; the repair booking below sends 3.
		assertEquals("4", post.param("t"));
		assertEquals("chongqing", post.param("c"));
		assertEquals("刹车异响", post.param("nt"));
		assertEquals(tomorrow, post.param("rdate"));
		// pt is the dealer's id, and maintain_id is the package chosen above.
		assertEquals(YU, post.param("pt"));
		assertEquals("mt02", post.param("maintain_id"));
		// the typed phone goes to the server, not into the phone's log
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// ShadowLog holds every log line written during the test, so this loop checks all of
			// them.
			assertFalse(item.msg, item.msg.contains("13900000003"));
		}
	}

	@Test
	public void aMemberBooksForTheirCarAtItsDealer() {
		Member.logIn("13800000001", "secret");
		Phone.click(R.id.myCarsButton);
		Phone.until(() -> shows("卡罗拉"));
		// The car's 4S button opens its dealer page marked as coming from mycar.
		Phone.click(Phone.current().findViewById(R.id.autoFourSButton));
		FourSActivity fourS = (FourSActivity) Phone.current();
		assertEquals("mycar", fourS.getIntent().getStringExtra("from"));
		Activity reserve = openReserve(fourS);
		// For a member, the name and phone come from the account, so the no-login block is hidden.
		assertEquals(View.GONE, reserve.findViewById(R.id.noLoginView).getVisibility());

		pickDate(reserve, 3);
		Phone.click(reserve.findViewById(R.id.submitButton));
		Phone.until(() -> "预约成功,4S店工作人员将稍候与您取得联系!".equals(ShadowToast.getTextOfLatestToast()));
		Request post = last("/v2/partner/reservefor4s");
		// u, n and p come from the logged-in account; b, bid, s and sid come from the member's
		// car.
		assertEquals("5100000000000000000000a1", post.param("u"));
		assertEquals("张伟", post.param("n"));
		assertEquals("13800000001", post.param("p"));
		assertEquals("大众", post.param("b"));
		assertEquals("1", post.param("bid"));
		assertEquals("速腾", post.param("s"));
		assertEquals("101", post.param("sid"));
		assertEquals(YU, post.param("pt"));
		// No package chosen
		assertEquals("", post.param("maintain_id"));
	}

	@Test
	public void bookingRefusesMissingFieldsAndPastDatesAndShowsTheServersRefusal() {
		Activity reserve = openReserve(openRecommended("大众"));
		// A package whose detail does not load
		tap("小保养套餐");
		// A package detail that fails shows the reload prompt; going back leaves no package
		// chosen.
		Phone.until(() -> shows("点击重新加载"));
		Phone.back();

		View submit = reserve.findViewById(R.id.submitButton);
		// Submit checks name, then phone, then date, and shows one toast each time until the field
		// is filled.
		Phone.click(submit);
		assertEquals("请填写您的姓名!", ShadowToast.getTextOfLatestToast());
		text(reserve, R.id.userNameEditText, "李雷");
		Phone.click(submit);
		assertEquals("请填写您的联系电话!", ShadowToast.getTextOfLatestToast());
		text(reserve, R.id.userPhoneEditText, "13900000003");
		Phone.click(submit);
		assertEquals("请设定预约日期!", ShadowToast.getTextOfLatestToast());

		// Today, and a day that does not exist, are refused; the dialog stays.
		Phone.click(reserve.findViewById(R.id.setOrderDateButton));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SelectDateDialog);
		// The toast formats today as yyyy-MM-dd with zero padding, unlike pickDate's result.
		setDate(dialog, Calendar.getInstance());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("预约日期必须是在今天之后的日期!\n今天是:" + today, ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.yearEditText)).setText("2027");
		((EditText) dialog.findViewById(R.id.monthEditText)).setText("2");
		((EditText) dialog.findViewById(R.id.dayEditText)).setText("30");
		Phone.click(dialog.findViewById(R.id.sure_but));
		assertEquals("无效的日期格式,请检查!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		Phone.click(dialog.findViewById(R.id.closeDialogButton));
		assertTrue(!dialog.isShowing());
		// No valid date was ever set, so no booking request has been sent.
		assertNull(last("/v2/partner/reservefor4s"));

		// A repair booking has no package; the server refuses the day.
		Phone.click(reserve.findViewById(R.id.orderMendfixButton));
		assertEquals(View.GONE, reserve.findViewById(R.id.servicePackageView).getVisibility());
		pickDate(reserve, 2);
		// The swap comes after the date is picked, so only the submit is refused.
		StubServers.useData(DATA + "/refused");
		Phone.click(submit);
		Phone.until(() -> "该日期预约已满,请选择其他日期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", last("/v2/partner/reservefor4s").param("t"));
		assertEquals("", last("/v2/partner/reservefor4s").param("maintain_id"));
	}

	// ---------------------------------------------------------------- helpers

	/** The dealer page's booking tab (the first), once its packages have loaded. */
	private static Activity openReserve(FourSActivity fourS) {
		// The booking tab is a child activity registered under its class name; it has to exist
		// before it can be fetched.
		Phone.until(() -> embedded(fourS, FourSReserveActivity.class.getName()) != null);
		Activity reserve = embedded(fourS, FourSReserveActivity.class.getName());
		Phone.until(() -> shows("大保养套餐"));
		// The packages are requested with the dealer's id as pid.
		assertEquals(YU, last("/v2/partner/maintains").param("pid"));
		return reserve;
	}

	private static void text(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Picks the day that many days from today in the date dialog; returns it as the app writes it. */
	private static String pickDate(Activity reserve, int days) {
		Phone.click(reserve.findViewById(R.id.setOrderDateButton));
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls over month and year ends; for example, 3 days after the 30th of a
		// 31-day month is the 2nd of the next month.
		day.add(Calendar.DAY_OF_MONTH, days);
		setDate(dialog, day);
		// A valid future date closes the dialog; a refused one would leave it open.
		assertTrue(!dialog.isShowing());
		// Calendar.MONTH counts from 0, hence the +1; nothing is padded, for example "2027-3-5".
		return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
	}

	private static void setDate(Dialog dialog, Calendar day) {
		((EditText) dialog.findViewById(R.id.yearEditText)).setText(String.valueOf(day.get(Calendar.YEAR)));
		((EditText) dialog.findViewById(R.id.monthEditText)).setText(String.valueOf(day.get(Calendar.MONTH) + 1));
		((EditText) dialog.findViewById(R.id.dayEditText)).setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		// The dialog's OK button checks the three fields and either closes the dialog or shows a
		// toast.
		Phone.click(dialog.findViewById(R.id.sure_but));
	}
}
