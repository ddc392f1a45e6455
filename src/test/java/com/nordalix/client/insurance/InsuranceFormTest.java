/*
 * Covers asking for an insurance quote by form. A member's car data prefills the fields, insurers
 * and cover items are picked on their own screens, and the posted query and its answer are
 * checked. Other tests cover the item list's rules, the form's checks in order, refusals, timeouts
 * and failed loads with reload. Screens supplies the data folder and the helpers for waiting,
 * reading the screen text, picking insurers and items, and fetching the last request. StubServers
 * answers and records every request, and is reset before each test.
 */
package com.nordalix.client.insurance;

import static com.nordalix.client.insurance.Screens.last;
import static com.nordalix.client.insurance.Screens.row;
import static com.nordalix.client.insurance.Screens.shows;
import static com.nordalix.client.insurance.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.nordalix.client.R;
import com.nordalix.client.activity.insurance.InsuranceDescActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryFormActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.insurance.SelectInsuranceCompanyActivity;
import com.nordalix.client.activity.news.ViewArticleImageActivity;
import com.nordalix.client.activity.user.MyCarsActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Quote by form: the car and owner fields, the insurers, the cover items with
 * their options and texts, the query posted and its answer shown; on src/test/resources/insurance.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceFormTest {

	/**
	 * Resets the stubs to the default data and clears earlier requests, since several tests switch
	 * the data folder midway.
	 */
	@Before
	public void data() {
		StubServers.useData(Screens.DATA);
		StubServers.clearRequests();
	}

	@Test
	public void aMemberAsksForAQuoteForHisCarByForm() throws Exception {
		Member.logIn("13800000001", "secret");
		Phone.click(R.id.myCarsButton);
		assertTrue(Phone.current() instanceof MyCarsActivity);
		// The car list loads asynchronously, so the test waits for the plate before asking for a
		// quote.
		waitFor("渝A12345");
		Phone.click(R.id.insuranceQueryButton);
		assertTrue(Phone.current() instanceof InsuranceQueryIndexActivity);
		Phone.click(R.id.fromFormButton);
		Activity form = Phone.current();
		assertTrue(form instanceof InsuranceQueryFormActivity);
		// Phone, name and the car's plate, frame number and registration date arrive prefilled;
		// only model and engine code are typed.
		assertEquals("13800000001", text(R.id.phoneEditText));
		assertEquals("张伟", text(R.id.nameEditText));
		assertEquals("渝A12345", text(R.id.plateNoEditText));
		assertEquals("LSVNV2187M2000001", text(R.id.frameNoEditText));
		assertEquals("2021-10-16", text(R.id.regDateEditText));
		((EditText) form.findViewById(R.id.autoModelEditText)).setText("朗逸 1.5L 自动舒适版");
		((EditText) form.findViewById(R.id.engineCodeEditText)).setText("E123456");

		Screens.pickInsurers("平安保险", "太平洋保险");
		// Chosen insurers are shown on the form as bracketed names, in the order they were picked.
		assertTrue(Phone.texts(form), shows("[平安保险] [太平洋保险]"));

		Phone.click(R.id.insuranceItemSelectView);
		waitFor("第三者责任险");
		// Each item's text
		Phone.click(row("第三者责任险").findViewById(R.id.helpButton));
		Activity desc = Phone.current();
		assertTrue(desc instanceof InsuranceDescActivity);
		WebView web = (WebView) desc.findViewById(R.id.webView);
		Phone.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("依法应负的赔偿责任"));
		// An item's text is fetched by the item's id.
		assertEquals("i02", last("/v2/function/fun_ins_ask_cat_desc").param("id"));
		// A picture in the text: the page's script calls the bridge the screen registered.
		Object bridge = shadowOf(web).getJavascriptInterface("imagelistner");
		Method openImage = bridge.getClass().getMethod("openImage", String.class);
		assertTrue("a WebView calls only annotated methods",
				openImage.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		openImage.invoke(bridge, "http://api.autoclient.example/image/show?id=ins1");
		Phone.settle();
		assertTrue(Phone.current() instanceof ViewArticleImageActivity);
		// Leaves the image viewer and then the text screen.
		Phone.back();
		Phone.back();

		Screens.pickItems("第三者责任险:20万", "不计免赔险:车损/三者");
		// The compulsory item shows on the form although it was not picked, because it starts
		// ticked.
		assertTrue(Phone.texts(form), shows("[第三者责任险:20万]") && shows("[交强险]"));

		Phone.click(R.id.submitButton);
		waitFor("询价已提交,保险公司将在24小时内给您报价!");
		assertEquals("正在提交您的询价信息,请稍候...", ShadowToast.getTextOfLatestToast());
		Request post = last("/v2/function/fun_ins_ask");
		assertEquals("POST", post.method);
		assertEquals("api.insurer-app.example", post.host);
		assertEquals(Phone.DEVICE_ID, post.param("d"));
		// Insurers are posted as id_name pairs joined by commas.
		assertEquals("c01_平安保险,c03_太平洋保险", post.param("ps"));
		// An item with an option is posted as name_option. The multi-choice option may arrive in
		// either order, so both orders are accepted. The compulsory item has no option, so 3
		// entries are expected in all.
		List<String> items = Arrays.asList(post.param("it").split(","));
		assertEquals(post.param("it"), 3, items.size());
		assertTrue(post.param("it"), items.contains("交强险") && items.contains("第三者责任险_20万")
				&& (items.contains("不计免赔险_车损/三者") || items.contains("不计免赔险_三者/车损")));
		assertEquals("渝A12345", post.param("car_plate_number"));
		assertEquals("朗逸 1.5L 自动舒适版", post.param("car_model"));
		assertEquals("张伟", post.param("uname"));
		assertEquals("13800000001", post.param("phone"));

		// Confirming the success dialog returns to the quote index.
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		assertTrue(Phone.current() instanceof InsuranceQueryIndexActivity);
	}

	@Test
	public void theItemListAsksForOneItemAndForTheOptionsOfAnItemThatHasThem() {
		Screens.openIndex();
		Phone.click(R.id.fromFormButton);
		Activity form = Phone.current();
		Phone.click(R.id.insuranceItemSelectView);
		Activity items = Phone.current();
		waitFor("车辆损失险");
		// 交强险 is ticked at the start; untick it.
		Phone.click(row("交强险").findViewById(R.id.selectCheckBox));
		// With the only ticked item unticked, submitting finds nothing chosen and refuses.
		Phone.click(R.id.submitButton);
		assertTrue(Phone.texts(items), shows("请选择至少一个险种"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));

		// An item with options, its dialog closed with none picked
		Phone.click(row("第三者责任险").findViewById(R.id.itemView));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.closeDialogButton));
		// An item whose option dialog closed without a pick blocks submission, and the item list
		// stays open.
		Phone.click(R.id.submitButton);
		assertTrue(Phone.texts(items), shows("险种:第三者责任险 未选择子项目"));
		assertTrue(Phone.current() == items);
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));

		// A person changes his mind in the option dialog: the last pick counts.
		Phone.click(row("第三者责任险").findViewById(R.id.selectSubItemButton));
		// Picking 10万 and then 50万 before OK keeps only 50万, and submitting returns to the form
		// with that option.
		Screens.tap("10万");
		Screens.tap("50万");
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
		Phone.click(R.id.submitButton);
		assertTrue(Phone.current() == form);
		assertTrue(Phone.texts(form), shows("[第三者责任险:50万]"));
	}

	@Test
	public void theFormRefusesMissingFieldsInTurnAndShowsTheServersRefusal() {
		Screens.openIndex();
		Phone.click(R.id.fromFormButton);
		Activity form = Phone.current();
		EditText phone = (EditText) form.findViewById(R.id.phoneEditText);
		EditText name = (EditText) form.findViewById(R.id.nameEditText);
		EditText model = (EditText) form.findViewById(R.id.autoModelEditText);
		Phone.click(R.id.submitButton);
		// Both an empty number and 17012345678 get the same error, while 15912345678 passes on to
		// the name check.
		assertEquals("这个手机号不对哟!", String.valueOf(phone.getError()));
		phone.setText("17012345678");
		Phone.click(R.id.submitButton);
		assertEquals("这个手机号不对哟!", String.valueOf(phone.getError()));
		phone.setText("15912345678");
		Phone.click(R.id.submitButton);
		assertEquals("请填写您的姓名!", String.valueOf(name.getError()));
		name.setText("王芳");
		Phone.click(R.id.submitButton);
		assertEquals("请填写车型,请参照行驶证上的车型,这个很重要!", String.valueOf(model.getError()));
		model.setText("速腾 1.4T");
		Phone.click(R.id.submitButton);
		assertTrue(Phone.texts(form), shows("请至少选择一家保险公司!"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		Screens.pickInsurers("人保财险");
		Phone.click(R.id.submitButton);
		assertTrue(Phone.texts(form), shows("请至少选择一个险种!"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		// No query was posted while any check failed.
		assertEquals(null, last("/v2/function/fun_ins_ask"));

		Screens.pickItems();
		// The refused data is used only for the submission. Its failure message is expected on the
		// form, which keeps the entered fields.
		StubServers.useData(Screens.DATA + "/refused");
		Phone.click(R.id.submitButton);
		waitFor("很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!");
		assertEquals("王芳", last("/v2/function/fun_ins_ask").param("uname"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		assertTrue("the form stays open to send again", Phone.current() == form);

		// No answer at all: the same failure, not a wait without end.
		StubServers.useData(Screens.DATA + "/down");
		Phone.click(R.id.submitButton);
		waitFor("很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!");

		// Back while the query is on its way: the late answer finds the form closed and shows nothing.
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		Screens.sendAndGoBack(form);
		// The late answer shows no dialog after the form has closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedLoadsOfTheInsurersAndOfAnItemsTextOfferToLoadAgain() {
		Screens.openIndex();
		Phone.click(R.id.fromFormButton);
		Phone.click(R.id.insuranceItemSelectView);
		waitFor("交强险");
		// 交强险 has no text on the server.
		Phone.click(row("交强险").findViewById(R.id.helpButton));
		Activity desc = Phone.current();
		// An item without text on the server shows the no-data view instead of a page.
		Phone.until(() -> desc.findViewById(R.id.noDataStateView).isShown());
		Phone.back();
		Phone.back();

		StubServers.useData(Screens.DATA + "/refused");
		Phone.click(R.id.insuranceCompanySelectView);
		Activity insurers = Phone.current();
		assertTrue(insurers instanceof SelectInsuranceCompanyActivity);
		// A refused insurer load shows the no-data view. Submitting with none chosen is refused,
		// and reload succeeds once the default data is back.
		Phone.until(() -> insurers.findViewById(R.id.noDataStateView).isShown());
		Phone.click(R.id.submitButton);
		assertTrue(Phone.texts(insurers), shows("请选择至少一家保险公司"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		StubServers.useData(Screens.DATA);
		Phone.click(R.id.reloadView);
		waitFor("太平洋保险");
	}

	@Test
	public void itemsReachTheFormAfterThePhotoScreenWasOpen() {
		Screens.openIndex();
		// The phone's storage is not mounted: the photo screen opens without the camera.
		Phone.click(R.id.shootDriverCardButton);
		Phone.back();
		Phone.click(R.id.fromFormButton);
		Activity form = Phone.current();
		// Items picked after visiting the photo screen and coming back still reach the form.
		Screens.pickItems("车辆损失险");
		assertTrue(Phone.texts(form), shows("[车辆损失险]"));
	}

	/**
	 * Reads the text of an EditText on the current activity.
	 */
	private static String text(int id) {
		return ((EditText) Phone.current().findViewById(id)).getText().toString();
	}
}
