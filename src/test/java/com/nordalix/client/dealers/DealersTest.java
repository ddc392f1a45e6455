/*
 * Exercises the 4S dealer screens under Robolectric on the dealers answer set, and supplies the
 * lookup and navigation helpers that BookingTest imports statically. Screens hosted inside an
 * ActivityGroup are reached through embedded, and text is found on the open dialog or top window
 * through find, shows and tappable. Outgoing calls are checked with last and count against the
 * StubServers request log, which the @Before method clears. The map tests read the MapView's
 * overlays and send synthetic touches with tapMap to check the toast each marker shows. Failure
 * paths switch to the refused answer set before a load and switch back before the reload.
 */
package com.nordalix.client.dealers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoParamActivity;
import com.nordalix.client.activity.dealer.DealerDetailActivity;
import com.nordalix.client.activity.dealer.DealerMapViewActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.dealer.FourSQuoteActivity;
import com.nordalix.client.activity.dealer.FourSSaleActivity;
import com.nordalix.client.activity.dealer.FoursBrandActivity;
import com.nordalix.client.activity.dealer.FoursListActivity;
import com.nordalix.client.activity.dealer.ManyDealerMapViewActivity;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.activity.service.ServiceDealerListActivity;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Dealers: the 4S brands from the main screen's 4S button, a brand's
 * dealers, and the dealer's page with its tabs and buttons, on the data in
 * src/test/resources/dealers.
 */
@RunWith(RobolectricTestRunner.class)
public class DealersTest {

	static final String DATA = "src/test/resources/dealers";
	/**
	 * YU is the dealer opened from the recommended brand, and it is the id expected in the pid,
	 * did and id parameters.
	 */
	static final String YU = "5d0000000000000000000101"; // 渝大众4S店, with a place on the map
	static final String JIANGBEI = "5d0000000000000000000102"; // 江北大众4S店, no place

	@Before
	public void data() {
		StubServers.useData(DATA);
		StubServers.clearRequests();
	}

	@Test
	public void brandsByLetterThenABrandsDealersThenADealersPage() {
		FoursBrandActivity brands = openBrands();
		Phone.until(() -> shows("宝马"));
		// The grouped brands are requested with a city id as cid.
		assertEquals("4eb2cf1d03640bdb0916751b", last("/v2/dealer/groupedBrand").param("cid"));
		assertTrue(shows("推荐品牌") && shows("奔驰") && shows("丰田") && shows("B") && shows("D") && shows("F"));
		View others = brands.findViewById(R.id.otherBrandsListView);
		// Wait until the brand's icon has loaded into its row.
		Phone.until(() -> ((ImageView) tappable(others, "宝马").findViewById(R.id.buttonIconImageView)).getDrawable() != null);
		// The letter index: a tapped letter shows over the list for a while.
		Phone.click(tappable(brands.findViewById(R.id.alephIndexView), "F"));
		TextView letter = (TextView) brands.findViewById(R.id.currentAlephView);
		assertEquals("F", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// The letter hides itself after a delay, which Phone.until lets the scheduler run.
		Phone.until(() -> letter.getVisibility() == View.GONE);

		Phone.click(tappable(others, "大众"));
		assertTrue(Phone.current() instanceof FoursListActivity);
		Phone.until(() -> shows("江北大众4S店"));
		assertTrue(shows("销售大众的4S店") && shows("渝大众4S店") && shows("江北区北滨路99号"));
		// The tapped brand is sent as bid 1, matching auto_brand_id 1 in the dealer page's intent.
		assertEquals("1", last("/v2/dealer/listByBrand").param("bid"));

		tap("江北大众4S店");
		FourSActivity fourS = (FourSActivity) Phone.current();
		assertEquals(JIANGBEI, fourS.getIntent().getStringExtra("did"));
		assertEquals(1, fourS.getIntent().getIntExtra("auto_brand_id", 0));
		// The address stays empty until /partner/show answers, so a non-empty address means the
		// dealer has loaded.
		Phone.until(() -> text(fourS, R.id.fourSAddressTextView).length() > 0);
		assertEquals("江北大众4S店", text(fourS, R.id.fourSNameTextView));
		assertEquals("江北区北滨路99号", text(fourS, R.id.fourSAddressTextView));
		assertEquals(JIANGBEI, last("/partner/show").param("id"));
		// A dealer without a place has no map button.
		assertEquals(View.INVISIBLE, fourS.findViewById(R.id.mapDealerButton).getVisibility());
	}

	@Test
	public void dealersPageCallsAndShowsItsPlaceOnTheMap() {
		FourSActivity fourS = openRecommended("大众");
		Intent opened = fourS.getIntent();
		// The dealer's name, phone, brand and origin come to the page as intent extras from the
		// tapped row.
		assertEquals("渝大众4S店", opened.getStringExtra("dname"));
		assertEquals("02361234567", opened.getStringExtra("phone"));
		assertEquals(1, opened.getIntExtra("auto_brand_id", 0));
		assertEquals("sale", opened.getStringExtra("from"));
		assertEquals("渝北区汽博中心1号", text(fourS, R.id.fourSAddressTextView));
		Phone.until(() -> ((ImageView) fourS.findViewById(R.id.brandLogoImageView)).getDrawable() != null);
		assertTrue(shows("预约保养") && shows("促销") && shows("车型报价") && shows("新闻"));

		fourS.findViewById(R.id.callDealerButton).performClick();
		// The call is started for a result, so it is read from the shadow's started intents, not
		// from Phone.current.
		Intent call = shadowOf(fourS).getNextStartedActivityForResult().intent;
		assertEquals("android.intent.action.CALL", call.getAction());
		// The extra holds digits only, while the dialled number has a dash after the area code.
		assertTrue(call.getDataString(), call.getDataString().startsWith("tel:023-61234567"));

		Phone.click(R.id.mapDealerButton);
		DealerMapViewActivity map = (DealerMapViewActivity) Phone.current();
		assertTrue(shows("渝大众4S店"));
		MapView mapView = (MapView) map.findViewById(R.id.dealerMapView);
		OverlayItem place = onlyItem(mapView);
		// E6 coordinates are degrees times 1,000,000, so 29610000 is 29.61 degrees.
		assertEquals(29610000, place.getPoint().getLatitudeE6());
		assertEquals(106520000, place.getPoint().getLongitudeE6());
		// The only marker sits at the map's centre, so a tap at offset 0 hits it and shows its
		// name.
		tapMap(mapView, 0);
		assertEquals("渝大众4S店", ShadowToast.getTextOfLatestToast());
		Phone.click(R.id.backButton);
		// Back returns to the same dealer page instance, not a new one.
		assertTrue(Phone.current() == fourS);
	}

	@Test
	public void dealersTabsShowSalesQuotesAndNews() {
		FourSActivity fourS = openRecommended("大众");

		// Tab positions are 0 booking, 1 sales, 2 quotes and 3 news.
		tab(fourS, 1);
		Activity sales = embedded(fourS, FourSSaleActivity.class.getName());
		Phone.until(() -> shows("速腾 1.2T 舒适型 现车优惠1万"));
		assertEquals(YU, last("/dealer/promotions").param("did"));
		assertTrue(shows("¥11.99") && shows("到店咨询") && !shows("送脚垫"));
		// Tapping a promotion expands it to show its gift and end date.
		Phone.click(tappable(sales.getWindow().getDecorView(), "速腾 1.2T 舒适型 现车优惠1万"));
		assertTrue(shows("送脚垫") && shows("2027-01-31"));
		Phone.click(sales.findViewById(R.id.saleInfoDetailButton));
		Intent detail = Phone.current().getIntent();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("sale_detail", detail.getStringExtra("news_type"));
		assertEquals("s701", detail.getStringExtra("article_id"));
		// The article title is the dealer name, a space, then the promotion title.
		assertEquals("渝大众4S店 速腾 1.2T 舒适型 现车优惠1万", detail.getStringExtra("article_title"));
		Phone.back();

		tab(fourS, 2);
		Activity quotes = embedded(fourS, FourSQuoteActivity.class.getName());
		Phone.until(() -> shows("迈腾"));
		Phone.click(tappable(quotes.getWindow().getDecorView(), "速腾"));
		Phone.until(() -> shows("2026款 1.2T 舒适型"));
		// Choosing a series asks for its quotes by series id, 101.
		assertEquals("101", last("/v2/partner/quote").param("sid"));
		assertTrue(shows("¥12.59万") && shows("¥15.2万"));
		// A model row opens the parameter screen with the model's id and the brand, series and
		// model names.
		tap("2026款 1.4T 豪华型");
		Intent param = Phone.current().getIntent();
		assertEquals(AutoParamActivity.class.getName(), param.getComponent().getClassName());
		assertEquals("10102", param.getStringExtra("auto_model_id"));
		assertEquals("2026款 1.4T 豪华型", param.getStringExtra("auto_model_name"));
		assertEquals("大众", param.getStringExtra("auto_brand_name"));
		assertEquals("速腾", param.getStringExtra("auto_series_name"));
		Phone.back();

		tab(fourS, 3);
		Phone.until(() -> shows("冬季保养套餐上线"));
		assertEquals(YU, last("/v2/partner/news").param("pid"));
		assertTrue(shows("2026-12-10") && shows("机油机滤八折") && shows("2026-12-01") && shows("周末试驾会"));
		tap("新速腾到店");
		Intent news = Phone.current().getIntent();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("dealer_news", news.getStringExtra("news_type"));
		assertEquals("n902", news.getStringExtra("article_id"));
		assertEquals("新速腾到店", news.getStringExtra("article_title"));
		assertEquals("2026-12-10", news.getStringExtra("publish_time"));
		assertEquals("渝大众4S店", news.getStringExtra("article_src"));
	}

	@Test
	public void anEventsDealerOpensItsDetail() {
		Phone.launch();
		// The main screen is hosted as a child named MainScreenV2Activity, which has to exist
		// before its buttons can be tapped.
		Phone.until(() -> embedded(Phone.current(), "MainScreenV2Activity") != null);
		Phone.click(R.id.activeButton);
		Phone.until(() -> shows("[重庆]冬季保养节"));
		View row = find("[重庆]冬季保养节");
		// Climb from the title text to the row whose parent is the CustomView list, so that the
		// image inside that same row is the one tapped.
		while (((View) row.getParent()).getId() != R.id.CustomView) {
			row = (View) row.getParent();
		}
		Phone.click(row.findViewById(R.id.activeTitleImageView));
		// The event detail is also embedded, and the dealer's name appears in it only after it
		// loads.
		Phone.until(() -> embedded(Phone.current(), "ActiveDetailForBaseInfoActivity") != null
				&& find(embedded(Phone.current(), "ActiveDetailForBaseInfoActivity").getWindow().getDecorView(), "渝大众4S店") != null);
		Phone.click(tappable(embedded(Phone.current(), "ActiveDetailForBaseInfoActivity").getWindow().getDecorView(), "渝大众4S店"));

		DealerDetailActivity detail = (DealerDetailActivity) Phone.current();
		Phone.until(() -> shows("重庆渝大众汽车销售服务有限公司"));
		assertEquals(YU, last("/partner/show").param("id"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.titleBarView).getVisibility());
		assertTrue(shows("渝大众4S店") && shows("渝北区汽博中心1号") && shows("023-61234567,023-61234568") && shows("王经理")
				&& shows("渝大众4S店是一家集整车销售、售后服务、配件供应于一体的4S店。"));

		detail.findViewById(R.id.callDealerButton).performClick();
		// The detail page dials only the first of the two listed numbers, without a dash.
		assertEquals("tel:02361234567", shadowOf(detail).getNextStartedActivityForResult().intent.getDataString());

		Phone.click(R.id.mapDealerButton);
		MapView mapView = (MapView) Phone.current().findViewById(R.id.dealerMapView);
		assertEquals(29610000, onlyItem(mapView).getPoint().getLatitudeE6());
		assertTrue(shows("渝大众4S店"));
	}

	@Test
	public void failedLoadsShowNoDataAndReload() {
		// The brands fail: no data, and the reload asks again.
		StubServers.useData(DATA + "/refused");
		openBrands();
		Phone.until(() -> shows("点击重新加载"));
		StubServers.useData(DATA);
		tap("点击重新加载");
		Phone.until(() -> shows("宝马"));
		// Two brand requests were made: the refused one and the reload.
		assertEquals(2, count("/v2/dealer/groupedBrand"));

		// A brand without dealers
		Phone.click(tappable(Phone.current().findViewById(R.id.otherBrandsListView), "奔驰"));
		// Brand bid 3 has no dealers, so its list shows the reload prompt.
		Phone.until(() -> shows("点击重新加载"));
		assertEquals("3", last("/v2/dealer/listByBrand").param("bid"));
		Phone.back();

		// A dealer's page that does not load, or whose answer is refused, says so and closes.
		Phone.click(tappable(Phone.current().findViewById(R.id.otherBrandsListView), "大众"));
		Phone.until(() -> shows("江北大众4S店"));
		FoursListActivity list = (FoursListActivity) Phone.current();
		StubServers.useData(DATA + "/refused");
		for (String dealer : new String[] { "江北大众4S店", "渝大众4S店" }) {
			// Clearing the toast makes each pass check this tap's toast, not the one left by the
			// previous dealer.
			ShadowToast.reset();
			tap(dealer);
			// A failed dealer page closes itself and returns to the same list.
			Phone.until(() -> Phone.current() == list);
			assertEquals("请检查手机是否正常连接互联网!", ShadowToast.getTextOfLatestToast());
		}
		StubServers.useData(DATA);

		// A series whose quotes fail offers a retry.
		tap("渝大众4S店");
		FourSActivity fourS = (FourSActivity) Phone.current();
		Phone.until(() -> text(fourS, R.id.fourSAddressTextView).length() > 0);
		tab(fourS, 2);
		Activity quotes = embedded(fourS, FourSQuoteActivity.class.getName());
		Phone.until(() -> shows("迈腾"));
		StubServers.useData(DATA + "/refused");
		Phone.click(tappable(quotes.getWindow().getDecorView(), "迈腾"));
		// A refused quote answer replaces the models with a retry line, which disappears once the
		// retry succeeds.
		Phone.until(() -> shows("未成功获取报价,请点击重试"));
		StubServers.useData(DATA);
		tap("未成功获取报价,请点击重试");
		Phone.until(() -> shows("2026款 330TSI 领先型"));
		assertTrue(shows("¥18.69万") && !shows("未成功获取报价,请点击重试"));
		assertEquals(3, count("/v2/partner/quote"));
	}

	@Test
	public void aServicesDealersOnTheMapTellTheirNames() {
		Phone.launch();
		Phone.until(() -> embedded(Phone.current(), "MainScreenV2Activity") != null);
		Phone.click(R.id.serviceButton);
		Phone.click(Phone.current().findViewById(R.id.functionButton));
		Phone.until(() -> shows("南坪快修"));
		// The service dealer list's first title-bar button opens every listed dealer on one map.
		Phone.click(R.id.customButton1);

		ManyDealerMapViewActivity map = (ManyDealerMapViewActivity) Phone.current();
		assertTrue(shows("商家位置"));
		MapView mapView = (MapView) map.findViewById(R.id.dealerMapView);
		assertEquals(1, mapView.getOverlays().size());
		// Both dealers sit in the single overlay, in list order.
		List<? extends OverlayItem> places = mapView.getOverlays().get(0).getAllItem();
		assertEquals(2, places.size());
		assertEquals("渝大众4S店", places.get(0).getTitle());
		assertEquals(29610000, places.get(0).getPoint().getLatitudeE6());
		assertEquals(106520000, places.get(0).getPoint().getLongitudeE6());
		assertEquals("南坪快修", places.get(1).getTitle());
		assertEquals(106530000, places.get(1).getPoint().getLongitudeE6());

		// The map is centred on the first; the second is 0.01 degrees east: 116.5 pixels at zoom 14.
		tapMap(mapView, (float) (0.01 / 360 * 256 * (1 << 14)));
		assertEquals("南坪快修", ShadowToast.getTextOfLatestToast());
		tapMap(mapView, 0);
		assertEquals("渝大众4S店", ShadowToast.getTextOfLatestToast());

		Phone.click(R.id.customButton2);
		// The second title-bar button toggles the traffic layer on and off.
		assertTrue(mapView.isTraffic());
		Phone.click(R.id.customButton2);
		assertTrue(!mapView.isTraffic());
		Phone.click(R.id.backButton);
		assertTrue(Phone.current() instanceof ServiceDealerListActivity);
	}

	// ---------------------------------------------------------------- helpers

	/** Launches the app, opens the 4S brands and taps a recommended brand; waits for the dealer. */
	static FourSActivity openRecommended(String brand) {
		FoursBrandActivity brands = openBrands();
		Phone.until(() -> shows("宝马"));
		Phone.click(tappable(brands.findViewById(R.id.recommendBrandsGridView), brand));
		FourSActivity fourS = (FourSActivity) Phone.current();
		Phone.until(() -> text(fourS, R.id.fourSAddressTextView).length() > 0);
		return fourS;
	}

	/** Taps the dealer page's tab at this position. */
	static void tab(FourSActivity fourS, int position) {
		// The tabs are the list's children in order, so position picks one, and its itemView takes
		// the tap.
		ViewGroup tabs = (ViewGroup) fourS.findViewById(R.id.tabItemListView);
		Phone.click(tabs.getChildAt(position).findViewById(R.id.itemView));
	}

	static OverlayItem onlyItem(MapView map) {
		// Fails unless there is exactly one overlay holding exactly one item.
		assertEquals(1, map.getOverlays().size());
		assertEquals(1, map.getOverlays().get(0).getAllItem().size());
		return map.getOverlays().get(0).getAllItem().get(0);
	}

	/** A finger on the map, dx pixels east of its centre, just above the centre (a marker stands on its point). */
	static void tapMap(MapView map, float dx) {
		float x = map.getWidth() / 2f + dx;
		// A down and an up at the same point 10 ms apart make a tap; settle then lets the
		// resulting toast be shown.
		float y = map.getHeight() / 2f - 2;
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		Phone.settle();
	}

	static int count(String path) {
		int n = 0;
		for (Request r : StubServers.requests()) {
			// Matching on the end of the path ignores host and prefix, so "/partner/show" finds
			// the full request path.
			if (r.path.endsWith(path)) {
				n++;
			}
		}
		return n;
	}

	/** Launches the app and taps the main screen's 4S button. */
	private static FoursBrandActivity openBrands() {
		Phone.launch();
		Phone.until(() -> embedded(Phone.current(), "MainScreenV2Activity") != null);
		Phone.click(R.id.query4SButton);
		return (FoursBrandActivity) Phone.current();
	}

	static Activity embedded(Activity host, String id) {
		// The group's LocalActivityManager looks up its children by id and returns null until that
		// child has started.
		return ((ActivityGroup) host).getLocalActivityManager().getActivity(id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown TextView with exactly this text inside the view, or null. */
	static TextView find(View root, String text) {
		return Phone.withText(root, text);
	}

	/** The open dialog's, else the top screen's, view showing this text. */
	static TextView find(String text) {
		return Phone.withText(text);
	}

	static boolean shows(String text) {
		return find(text) != null;
	}

	/** The view a finger on the text taps: the nearest one holding it that answers a tap. */
	static View tappable(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			// On a miss, the message lists every text on the current screen.
			throw new AssertionError("no '" + text + "' on the screen:\n" + Phone.texts(Phone.current()));
		}
		// The text view itself often has no listener, so the walk climbs up to the first ancestor
		// that has one, such as a list row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	static void tap(String text) {
		Phone.click(tappable(Phone.current().getWindow().getDecorView(), text));
	}

	/** The last request to a path ending so, or null. */
	static Request last(String path) {
		Request found = null;
		for (Request r : StubServers.requests()) {
			// Each later match overwrites the earlier one, so the most recent request wins; with
			// no match the result is null.
			if (r.path.endsWith(path)) {
				found = r;
			}
		}
		return found;
	}
}
