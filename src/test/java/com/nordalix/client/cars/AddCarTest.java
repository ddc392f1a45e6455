/*
 * Drives the add-car form in Robolectric. openAddCar stores a plate, a frame and two past traffic
 * queries, opens my cars through Screens and taps its add button, so every test starts on
 * AddCarActivity. addsACar fills every field through the form's dialogs and swaps the stub data
 * before submitting, so the reloaded list holds the new car; it then checks the create request and
 * the pager. refusesAnIncompleteCar submits at each stage of an unfinished form and expects no
 * create request. showsFailuresOfTheServer points the stub servers at failing data for the brand
 * list and for the create call.
 */
package com.nordalix.client.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.user.AddCarActivity;
import com.nordalix.client.activity.user.MyCarsActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a car: from my cars' add button, the form picks brand and series from
 * the auto database, a past traffic query's plate and frame, the dates and the insurer.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCarTest {

	@Before
	public void openAddCar() {
		// Two traffic queries made earlier, as the traffic query screen keeps them
		SystemConfig.setCarPlateNo(RuntimeEnvironment.getApplication(), "渝C24680");
		// showsFailuresOfTheServer never types a plate, yet its create request carries this plate
		// and frame, so the form starts from these stored values.
		SystemConfig.setCarFrameNo(RuntimeEnvironment.getApplication(), "LFV3A23C0D3000002");
		// Entries are written as plate,frame with '|' between them; addsACar picks the second
		// entry and expects its frame to fill the frame field.
		SystemConfig.setTrafficQueryHistory(RuntimeEnvironment.getApplication(),
				"渝C24680,LFV3A23C0D3000002|渝D13579,LGBH52E01DY000003");
		// 渝B67890 is the car already listed, so waiting for it means the list has loaded before
		// the add button is tapped.
		Screens.fromMemberCenter(R.id.myCarsButton, "渝B67890");
		Phone.click(R.id.customButton2);
		assertTrue(Phone.current() instanceof AddCarActivity);
	}

	@Test
	public void addsACar() {
		pickBrandAndSeries("丰田", "卡罗拉");
		assertEquals("丰田▼", button(R.id.selectAutoBrandButton).getText().toString());
		assertEquals("卡罗拉▼", button(R.id.selectAutoModelButton).getText().toString());

		Phone.click(R.id.showQueryHistoryButton);
		// Picking a history entry fills both the plate and the frame fields from that entry.
		Phone.click(Screens.item(dialog(), R.id.queryHistoryItem, "渝D13579"));
		assertEquals("LGBH52E01DY000003", field(R.id.frameCodeEditText).getText().toString());
		Phone.click(R.id.setUpPlateNOButton);
		enterDate("2020", "3", "15");
		Phone.click(R.id.setInsuranceExpButton);
		enterDate("2027", "3", "14");
		Phone.click(R.id.selectInsuranceComButton);
		Phone.click(Screens.item(dialog(), R.id.itemView, "太平洋汽车保险"));
		field(R.id.mileageEditText).setText("12000");

		// From now on the server has the new car as well
		StubServers.useData("src/test/resources/cars/added");
		// Only the submit's own requests stay recorded, so index 0 of the create requests is this
		// car.
		StubServers.clearRequests();
		Phone.click(R.id.submitButton);
		// The list request follows the create call's answer, so waiting for the activity alone
		// would check the pager before it reloads.
		Phone.until(() -> Phone.current() instanceof MyCarsActivity && Screens.requests("/v2/car/list").length > 0);
		Phone.settle();
		// The pages of the reloaded list replace the old ones: the last of three cars
		((ViewPager) Phone.current().findViewById(R.id.myAutoViewPager)).setCurrentItem(2);
		Phone.settle();
		String plates = plates();
		assertTrue(plates, plates.contains("渝D13579"));
		// indexOf equal to lastIndexOf means the old plate appears once, so the reload replaced
		// the pages instead of appending to them.
		assertEquals(plates, plates.indexOf("渝B67890"), plates.lastIndexOf("渝B67890"));
		assertEquals("创建车辆信息成功!", ShadowToast.getTextOfLatestToast());
		Request create = Screens.requests("/v2/car/create")[0];
		assertEquals("5100000000000000000000a1", create.param("uid"));
		assertEquals("渝D13579", create.param("cpn"));
		assertEquals("LGBH52E01DY000003", create.param("id"));
		assertEquals("9", create.param("bid"));
		assertEquals("丰田", create.param("br"));
		assertEquals("201", create.param("sid"));
		assertEquals("卡罗拉", create.param("cs"));
		// The dates go out unpadded, as typed: 2020, 3 and 15 become 2020-3-15.
		assertEquals("2020-3-15", create.param("bd"));
		assertEquals("2027-3-14", create.param("ied"));
		assertEquals("太平洋汽车保险", create.param("is"));
		assertEquals("12000", create.param("mi"));
		// A new car sends no old_cpn; MyCarsTest's dealer binding sends one through the same
		// create path.
		assertNull(create.param("old_cpn"));
	}

	@Test
	public void refusesAnIncompleteCar() {
		StubServers.clearRequests();
		Phone.click(R.id.submitButton);
		assertEquals("请选择一个汽车品牌", ShadowToast.getTextOfLatestToast());
		Phone.click(R.id.selectAutoModelButton);
		assertEquals("请先选择一个汽车品牌.", ShadowToast.getTextOfLatestToast());

		pickBrandAndSeries("大众", null);
		Phone.click(R.id.submitButton);
		assertEquals("请选择您的车型", ShadowToast.getTextOfLatestToast());

		pickBrandAndSeries("丰田", "凯美瑞");
		// Clears the plate that the form took from the stored values, so the next submit fails on
		// the plate's format.
		Phone.click(R.id.clearImageView1);
		Phone.click(R.id.submitButton);
		assertEquals("车牌号格式无效,格式如:渝A88888!", field(R.id.plateNoEditText).getError().toString());

		field(R.id.plateNoEditText).setText("渝C24680");
		Phone.click(R.id.submitButton);
		assertTrue(field(R.id.buyDataEditText).getError().toString().startsWith("上牌日期不为空"));
		Phone.click(R.id.setUpPlateNOButton);
		Dialog date = ShadowDialog.getLatestDialog();
		// February 30 fails the dialog's own check, so the dialog stays open and shows a toast.
		enterDate("2021", "2", "30");
		assertTrue(date.isShowing());
		assertEquals("无效的日期格式,请检查!", ShadowToast.getTextOfLatestToast());
		// Counts only this test's submits because of the clear at its start: none of them reached
		// the server.
		assertEquals(0, Screens.requests("/v2/car/create").length);
	}

	@Test
	public void showsFailuresOfTheServer() {
		// Without the auto database the brand list says so, and loads again from its reload view
		StubServers.useData("src/test/resources/cars/failed");
		Phone.click(R.id.selectAutoBrandButton);
		View brands = dialog();
		Phone.until(() -> !brands.findViewById(R.id.dataLoadingStateView).isShown());
		assertTrue(brands.findViewById(R.id.noDataStateView).isShown());
		StubServers.useData("src/test/resources/cars");
		Phone.click(brands.findViewById(R.id.reloadView));
		Phone.until(() -> Phone.texts(Phone.current()).contains("福特"));
		Phone.click(brands.findViewById(R.id.closeDialogButton));

		pickBrandAndSeries("丰田", "卡罗拉");
		Phone.click(R.id.setUpPlateNOButton);
		enterDate("2021", "5", "8");
		// Failing data is set only now, after the brand and series lists have loaded from good
		// data.
		StubServers.useData("src/test/resources/cars/failed");
		Phone.click(R.id.submitButton);
		Phone.until(() -> "创建车辆信息失败,您可以之前创建此车牌号的车辆信息!".equals(ShadowToast.getTextOfLatestToast()));
		Request create = Screens.requests("/v2/car/create")[0];
		assertEquals("渝C24680", create.param("cpn"));
		assertEquals("LFV3A23C0D3000002", create.param("id"));
		assertTrue(Phone.current() instanceof AddCarActivity);
		// The latest dialog opened during the submit is closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Picks the brand, then the series if one is named. */
	private static void pickBrandAndSeries(String brand, String series) {
		Phone.click(R.id.selectAutoBrandButton);
		// Brand and series lists load asynchronously, so the dialog is searched only once the name
		// is on screen.
		Phone.until(() -> Phone.texts(Phone.current()).contains(brand));
		Phone.click(Screens.item(dialog(), R.id.brandItemView, brand));
		if (series != null) {
			Phone.click(R.id.selectAutoModelButton);
			Phone.until(() -> Phone.texts(Phone.current()).contains(series));
			Phone.click(Screens.item(dialog(), R.id.seriesItem, series));
		}
	}

	/** The plate numbers of the car pages that the pager holds. */
	private static String plates() {
		StringBuilder plates = new StringBuilder();
		for (View page : MyCarsTest.pages()) {
			// A space follows each plate so that contains and indexOf in addsACar match whole
			// plates.
			plates.append(((TextView) page.findViewById(R.id.plateNoTextView)).getText()).append(' ');
		}
		return plates.toString();
	}

	/**
	 * Fills the latest dialog's year, month and day and confirms, so it must follow the tap that
	 * opened the date dialog; values go in unchecked.
	 */
	private static void enterDate(String year, String month, String day) {
		Dialog date = ShadowDialog.getLatestDialog();
		((EditText) date.findViewById(R.id.yearEditText)).setText(year);
		((EditText) date.findViewById(R.id.monthEditText)).setText(month);
		((EditText) date.findViewById(R.id.dayEditText)).setText(day);
		Phone.click(date.findViewById(R.id.sure_but));
	}

	private static View dialog() {
		// The decor view is the root that Screens.item searches for list items.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static Button button(int id) {
		return (Button) Phone.current().findViewById(id);
	}

	private static EditText field(int id) {
		return (EditText) Phone.current().findViewById(id);
	}
}
