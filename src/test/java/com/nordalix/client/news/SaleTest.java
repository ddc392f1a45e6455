/*
 * Drives the sales screens against stub servers fed from the news data, and switches to its none
 * subfolder wherever a load has to fail. Tests start from the main screen's sales button or from
 * an intent, wait for asynchronous loads with Phone.until, and tap through Screen's text helpers.
 * Request parameters such as the city are read from the newest recorded request to an exact path.
 * The private last() gives null when no request matches, which one test uses to prove that nothing
 * was sent.
 */
package com.nordalix.client.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoDatabaseActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.activity.sale.SaleListActivity;
import com.nordalix.client.activity.sale.SaleSearchActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sales: the city's sales by brand from the main screen's sales button, a sale's
 * article, the city change, following a brand, the auto database tab; the sales search by
 * keyword and by series, and the dealer's 4S page.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

	/**
	 * Shared by the setup and by the failing-load test, which switches between DATA and DATA +
	 * /none as it goes.
	 */
	private static final String DATA = "src/test/resources/news";

	/**
	 * Each test begins on the good data with an empty request log.
	 */
	@Before
	public void data() {
		StubServers.useData(DATA);
		StubServers.clearRequests();
	}

	@Test
	public void salesByBrandOpenSaleArticle() {
		assertTrue(Screen.openFromMainScreen(R.id.saleButton) instanceof SaleListActivity);
		Phone.until(() -> Screen.shows("大众") && Screen.shows("丰田"));
		assertTrue(Screen.shows("今日促销"));
		// The promotions request sends the city as cen; chongqing is the city the list opens with
		// in this setup.
		assertEquals("chongqing", last("/dealer/groupPromotions").param("cen"));

		// A brand opens its sales; a sale's title then shows its dealer, price, offer and consult
		// lines.
		Screen.tap("大众");
		Screen.tap("速腾 1.4T 舒适型 现车优惠");
		assertTrue(Screen.shows("重庆大众汽车销售服务有限公司"));
		assertTrue(Screen.shows("¥15000"));
		assertTrue(Screen.shows("送全车膜"));
		assertTrue(Screen.shows("到店咨询"));
		// The detail link opens the article screen, and its HTML comes from /v2/promotion/detail
		// asked with id 501. The heading joins the dealer's short name and the sale title.
		Screen.tap("详情");
		assertTrue(Phone.current() instanceof NewsDetailActivity);
		Phone.until(() -> html().contains("速腾现车优惠：到店即享优惠。"));
		assertTrue(html().contains("<h3>渝大众 速腾 1.4T 舒适型 现车优惠</h3>"));
		assertTrue(html().contains("来源：渝大众"));
		assertEquals("501", last("/v2/promotion/detail").param("id"));
	}

	@Test
	public void changeCityAndOpenAutoDatabase() {
		Activity sales = Screen.openFromMainScreen(R.id.saleButton);
		Phone.until(() -> Screen.shows("大众"));
		// customButton1 opens the city dialog, which lists the cities with the current one among
		// them.
		Phone.click(R.id.customButton1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Screen.shows("选择城市") && Screen.shows("重庆"));
		// Picking a city closes the dialog and reloads the list: the Wuhan brands appear, the
		// Chongqing brand is gone, and cen becomes wuhan.
		Screen.tap("武汉");
		assertFalse(dialog.isShowing());
		Phone.until(() -> Screen.shows("本田") && Screen.shows("日产"));
		assertFalse(Screen.shows("大众"));
		assertEquals("wuhan", last("/dealer/groupPromotions").param("cen"));

		Screen.tap("车型大全");
		// The auto database tab is an activity embedded in the sales screen under the id autodb.
		assertTrue(Screen.embedded(sales, "autodb") instanceof AutoDatabaseActivity);
	}

	/** A followed brand goes to "my follows", once, and the next visit opens on that tab. */
	@Test
	public void followBrand() {
		Screen.openFromMainScreen(R.id.saleButton);
		Phone.until(() -> Screen.shows("大众"));
		// This is the follow button of the brand's own row, reached by climbing up from the
		// brand's text (see brandRow).
		View follow = brandRow("大众").findViewById(R.id.addFavButton);
		Phone.click(follow);
		// Following switches the pager to tab 1 and stores the brand in SystemConfig as JSON
		// holding brand_id 1.
		assertEquals("关注成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pager().getCurrentItem());
		assertTrue(SystemConfig.getFavAutoBrand(Phone.current()).contains("\"brand_id\":\"1\""));
		// A second tap on the same button is refused with a toast, so the brand is stored only
		// once.
		Phone.click(follow);
		assertEquals("该品牌您已经关注了!", ShadowToast.getTextOfLatestToast());

		// On a fresh visit the screen opens on tab 1, because a followed brand is stored.
		Screen.openFromMainScreen(R.id.saleButton);
		Phone.until(() -> Screen.shows("大众"));
		assertEquals(1, pager().getCurrentItem());
	}

	/** A failed load of the sales shows the no-data view; a city change and the reload ask again. */
	@Test
	public void failedSalesLoadOffersReloadAndCityChange() {
		// With the none folder the promotions request gets a 404 and the list shows its no-data
		// text.
		StubServers.useData(DATA + "/none");
		Screen.openFromMainScreen(R.id.saleButton);
		Phone.until(() -> Screen.shows("暂无数据"));
		assertEquals(404, last("/dealer/groupPromotions").status);
		// Good data is restored before the city change, so the Wuhan list loads.
		StubServers.useData(DATA);
		Phone.click(R.id.customButton1);
		Screen.tap("武汉");
		Phone.until(() -> Screen.shows("本田"));

		// A failure after a good load must clear the list: the Wuhan brands may not stay on
		// screen.
		StubServers.useData(DATA + "/none");
		Phone.click(R.id.customButton1);
		Screen.tap("重庆");
		Phone.until(() -> Screen.shows("暂无数据"));
		assertFalse(Screen.shows("本田"));
		StubServers.useData(DATA);
		// The reload control is reached through the parent of the no-data text on the tab that is
		// shown.
		View noData = (View) Screen.find("暂无数据").getParent();
		Phone.click(noData.findViewById(R.id.reloadView));
		Phone.until(() -> Screen.shows("大众"));
	}

	@Test
	public void searchSalesAndOpenDealer() {
		Activity sales = Screen.openFromMainScreen(R.id.saleButton);
		// customButton2 opens the search as an activity embedded under the id Sale Search, and the
		// pager stays on tab 0.
		Phone.click(R.id.customButton2);
		assertEquals(0, pager().getCurrentItem());
		Activity search = Screen.embedded(sales, "Sale Search");
		EditText keyword = (EditText) search.findViewById(R.id.keyword);

		// An empty or one-letter keyword is refused, and nothing is asked.
		for (String refused : new String[] { "", "A" }) {
			keyword.setText(refused);
			Phone.click(search.findViewById(R.id.searchBut));
			// Both refused keywords set the same error on the field.
			assertEquals("请输入搜索关键词!", String.valueOf(keyword.getError()));
		}
		// last() gives null here, so neither refused keyword sent a promotions request.
		assertNull(last("/dealer/promotions"));

		keyword.setText("速腾");
		Phone.click(search.findViewById(R.id.searchBut));
		Phone.until(() -> Screen.shows("大众 速腾 1.4T 舒适型 现车优惠"));
		// The keyword goes out as key, and the results list sales of two brands.
		assertEquals("速腾", last("/dealer/promotions").param("key"));
		assertTrue(Screen.shows("丰田 卡罗拉 1.8L 自动 年末特惠"));

		Screen.tap("大众 速腾 1.4T 舒适型 现车优惠");
		// The 4S page (another area's) is checked only for what it is opened with.
		Screen.tappable("重庆大众汽车销售服务有限公司").performClick();
		// peekNextStartedActivity reads the started intent without taking it off the queue, so its
		// target and extras can be checked.
		Intent fourS = shadowOf(sales).peekNextStartedActivity();
		assertEquals(FourSActivity.class.getName(), fourS.getComponent().getClassName());
		Bundle extras = fourS.getExtras();
		assertEquals("71", extras.getString("did"));
		assertEquals("重庆大众汽车销售服务有限公司", extras.getString("dname"));
		assertEquals("重庆市汽车大道71号", extras.getString("address"));
		assertEquals("02360000071", extras.getString("phone"));
		// The brand travels as an int extra, while the dealer's fields are strings.
		assertEquals(1, extras.getInt("auto_brand_id"));
		assertEquals("sale", extras.getString("from"));
		assertTrue(extras.getBoolean("show_title"));
		// settle lets the started screen come up before the test ends.
		Phone.settle();
	}

	/** Opened for a car series (as the auto database does), it searches at once; none found. */
	@Test
	public void searchBySeriesShowsNoneFound() {
		Phone.launch();
		Intent intent = new Intent(Phone.current(), SaleSearchActivity.class);
		// A series id in the extras makes the screen search at once, with sid 99, and the data
		// finds nothing for it.
		intent.putExtra("auto_series_id", "99");
		Phone.start(intent, -1);
		Phone.until(() -> Screen.shows("没有找到相关促销"));
		assertEquals("99", last("/dealer/promotions").param("sid"));
		Screen.tap("点击重试");
		// The retry sends the same exact path again, so two requests to /dealer/promotions are
		// logged.
		Phone.until(() -> StubServers.requests().stream().filter(r -> r.path.equals("/dealer/promotions")).count() == 2);
	}

	private static ViewPager pager() {
		return (ViewPager) Phone.current().findViewById(R.id.viewPager);
	}

	/** The brand's row of the list on the shown tab. */
	private static View brandRow(String brand) {
		// Walks up from the brand's text until an ancestor contains a follow button; that ancestor
		// is the row.
		View view = Screen.find(brand);
		while (view.findViewById(R.id.addFavButton) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static String html() {
		WebView web = (WebView) Phone.current().findViewById(R.id.webview);
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		return page == null ? "" : page.data;
	}

	/**
	 * Keeps the last match in log order, so it returns the newest request, or null when there is
	 * none.
	 */
	private static StubServers.Request last(String path) {
		StubServers.Request found = null;
		for (StubServers.Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				found = r;
			}
		}
		return found;
	}
}
