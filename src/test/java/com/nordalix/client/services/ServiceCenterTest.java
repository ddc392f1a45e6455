/*
 * Robolectric tests drive the service center against stub servers: each test chooses the stub
 * data, taps views by their visible text and then checks both the screen texts and the requests
 * recorded for the partners path. setUp fixes the device location through two system properties
 * and tearDown clears them. Before an action whose request is checked, the recorded requests are
 * cleared, so the first request for the path is the one that action caused.
 */
package com.nordalix.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nordalix.client.R;
import com.nordalix.client.activity.dealer.ManyDealerMapViewActivity;
import com.nordalix.client.activity.service.ServiceCenterActivity;
import com.nordalix.client.activity.service.ServiceDetailActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The service center lists the services; a service lists its dealers nearest first, by
 * area or recommended, shows them on the map and opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {

	/**
	 * Path of the dealer list requests. Every tab, area choice, reload and search in these tests
	 * is checked through requests recorded here.
	 */
	static final String PARTNERS = "/v2/service/partnersForCenter";

	@Before
	public void setUp() {
		StubServers.useData(Screens.DATA);
		// The stub location. It comes back in the request as j (longitude 106.55) and w (latitude
		// 29.56).
		System.setProperty("stub.location.latitude", "29.56");
		System.setProperty("stub.location.longitude", "106.55");
	}

	@After
	public void tearDown() {
		// Cleared after each test so the stub location does not leak into later tests in the same
		// JVM.
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
	}

	@Test
	public void aServiceListsItsDealersByAreaOnTheMapAndOpensOne() {
		Activity center = Screens.openServiceCenter();
		assertTrue(center instanceof ServiceCenterActivity);
		String services = Phone.texts(center);
		assertTrue(services, services.contains("普洗") && services.contains("车务代办") && services.contains("洗车网点"));

		StubServers.clearRequests();
		Screens.tap("普洗");
		Screens.waitFor("快洗站");
		// Index 0 is safe only because requests were cleared just before the tap at 59.
		StubServers.Request nearest = Screens.requests(PARTNERS).get(0);
		assertEquals("普洗", nearest.param("s"));
		assertEquals(SystemConfig.DEFAULT_CITY_ID, nearest.param("c"));
		assertEquals("106.55", nearest.param("j"));
		assertEquals("29.56", nearest.param("w"));
		// Texts come out one line per view, so "洁车坊\n距离:\n1.2公里\n" checks that the name, label and
		// distance sit together in one row.
		String page = Screens.texts(page(1));
		assertTrue(page, page.contains("洁车坊\n距离:\n1.2公里\n") && page.contains("¥30\n¥ 45\n"));
		assertTrue(page, page.contains("会员折扣:\n8.0折\n"));
		// A dealer that prices the service at 0 no longer offers it.
		assertFalse(page, page.contains("停业车行"));

		Phone.click(R.id.areaButton);
		Screens.waitFor("渝北区");
		// AREA data is used only while the area is loaded and is switched back right after, so
		// later loads get the default data.
		StubServers.useData(Screens.AREA);
		Screens.tap("渝中区");
		Screens.waitFor("解放碑洗车");
		StubServers.useData(Screens.DATA);
		List<StubServers.Request> asked = Screens.requests(PARTNERS);
		// The last request is taken because the earlier tab load also went to the same path.
		assertEquals("渝中区", asked.get(asked.size() - 1).param("a"));
		assertTrue(Screens.texts(page(2)).contains("解放碑洗车"));

		Phone.click(R.id.customButton1);
		assertTrue(Phone.current() instanceof ManyDealerMapViewActivity);
		// Each dealer appears as name, longitude and latitude, and each entry ends with "|". Here
		// the area-tab dealer comes first.
		assertEquals("解放碑洗车,106.58,29.56|洁车坊,106.58,29.56|",
				Phone.current().getIntent().getStringExtra("locals"));
		Phone.current().finish();
		// The map is closed and the looper settled so the tap at 89 lands on the dealer list
		// again.
		Phone.settle();

		Screens.tap("解放碑洗车");
		assertTrue(Phone.current() instanceof ServiceDetailActivity);
		Bundle extras = Phone.current().getIntent().getExtras();
		assertEquals("p5", extras.getString("did"));
		assertEquals("解放碑洗车", extras.getString("dname"));
		assertEquals("普洗", extras.getString("service_name"));
	}

	@Test
	public void aFailedLoadReloadsAndEachTabAsksByItsFilter() {
		Screens.openServiceCenter();
		StubServers.useData(Screens.REFUSED);
		Screens.tap("精洗");
		Screens.waitFor("点击重新加载");
		assertEquals("精洗服务", Phone.texts(Phone.current()).split("\n")[1]);

		StubServers.useData(Screens.DATA);
		// The reload view is looked up inside page 1, where the failed nearest list showed it.
		Phone.click(page(1).findViewById(R.id.reloadView));
		Screens.waitFor("快洗站");

		Phone.click(R.id.recommendButton);
		Screens.waitFor("星级车护");
		List<StubServers.Request> asked = Screens.requests(PARTNERS);
		assertEquals("yes", asked.get(asked.size() - 1).param("re"));

		// The areas fail to load: the chooser stays empty and the person is told.
		StubServers.useData(Screens.REFUSED);
		Phone.click(R.id.areaButton);
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		Phone.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载地区信息失败"));
	}

	@Test
	public void aSearchNeedsAKeyword() {
		Screens.openServiceCenter();
		Screens.tap("精洗");
		Screens.waitFor("快洗站");
		Phone.click(R.id.customButton2);
		Phone.click(R.id.doSearchButton);
		assertEquals("请输入商家名称关键词", ShadowToast.getTextOfLatestToast());

		StubServers.clearRequests();
		Screens.type(R.id.searchKeyEditText, "洁车");
		Phone.click(R.id.doSearchButton);
		Phone.until(() -> Phone.current().findViewById(R.id.searchResultScrollView).isShown());
		StubServers.Request search = Screens.requests(PARTNERS).get(0);
		assertEquals("洁车", search.param("key"));
		// The search asks for up to 100 dealers in one page.
		assertEquals("100", search.param("per"));
	}

	/** The dealer list's pager page: 1 nearest, 2 by area, 3 recommended. */
	static View page(int id) {
		// The page is looked up under the pager, with ids 1 to 3 as its pages.
		return Phone.current().findViewById(R.id.dealerListViewPager).findViewById(id);
	}
}
