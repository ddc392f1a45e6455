package com.nordalix.client.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nordalix.client.R;
import com.nordalix.client.activity.traffic.CityTrafficMapActivity;
import com.nordalix.client.activity.traffic.TrafficBreakQueryActivity;
import com.nordalix.client.activity.traffic.WuHanTrafficActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Traffic: the violation query from the main screen and a member's car, with its
 * history, and the city's traffic state by area, state and keyword, with its map, on the data in
 * src/test/resources/traffic.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

	static final String DATA = "src/test/resources/traffic";
	static final String FRAME = "LFV2A21K8E3000001"; // the frame number with two violations
	static final String CLEAN = "LBV3A1104F5000002"; // none

	/**
	 * useData comes first because it starts the servers if they are not running yet. Clearing the
	 * requests keeps last() from finding a request left over from an earlier test.
	 */
	@Before
	public void data() {
		StubServers.useData(DATA);
		StubServers.clearRequests();
	}

	@After
	public void noLocation() {
		for (String p : new String[] { "latitude", "longitude", "province" }) {
			System.clearProperty("stub.location." + p);
		}
	}

	@Test
	public void violationQueryListsFinesAndPoints() {
		TrafficBreakQueryActivity query = openQuery();
		// The plate's letter and the whole frame number are typed in lower case; the assertions
		// below expect both in upper case in the request and in the history.
		query("渝a12345", FRAME.toLowerCase());
		Phone.until(() -> Phone.texts(query).contains("您有 2 条违章信息"));
		String screen = Phone.texts(query);
		assertTrue(screen, screen.contains("渝中区解放碑民族路\n扣分:\n3\n罚款:\n200\n违章内容:\n机动车违反规定停放")
				&& screen.contains("江北区北滨路\n扣分:\n6\n罚款:\n100"));
		Request get = last("/user/traffic");
		assertEquals("渝A12345", get.param("plate_number"));
		assertEquals(FRAME, get.param("engine_number"));
		assertEquals(Phone.DEVICE_ID, get.param("device_id"));
		// The history stores each query as "plate,frame".
		assertEquals("渝A12345," + FRAME, SystemConfig.getTrafficQueryHistoryForSharePref(query));
	}

	@Test
	public void aFailedQueryIsNotTakenForNoViolations() {
		TrafficBreakQueryActivity query = openQuery();
		// Opening the screen already sends a query, so the data is switched only after opening;
		// that way just the typed query fails.
		StubServers.useData(DATA + "/down");
		query("渝A12345", FRAME);
		Phone.until(() -> "查询失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The result view stays hidden, so a failed query does not look like a car with no
		// violations.
		assertEquals(View.GONE, query.findViewById(R.id.queryResultView).getVisibility());
	}

	@Test
	public void pastNumbersAreOfferedAndTheLastOnesQueriedOnOpening() {
		TrafficBreakQueryActivity query = openQuery();
		query("渝A12345", FRAME);
		Phone.until(() -> Phone.texts(query).contains("您有 2 条违章信息"));
		query("渝B54321", CLEAN);
		Phone.until(() -> "当前车牌未查询到违章记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, query.findViewById(R.id.queryResultView).getVisibility());

		// Opened again, the screen queries the last numbers at once.
		back();
		// Cleared so that the request found below can only be the one the reopened screen sends.
		StubServers.clearRequests();
		Phone.click(R.id.queryTrafficTicketButton);
		Activity again = Phone.current();
		// The screen reopens and queries CLEAN, the last pair that was queried, with no tap on
		// submit.
		assertEquals(CLEAN, last("/user/traffic").param("engine_number"));
		Phone.click(R.id.autoWriteBut);
		Dialog history = ShadowDialog.getLatestDialog();
		String offered = Phone.texts(again);
		assertTrue(offered, offered.contains("渝A12345\n" + FRAME) && offered.contains("渝B54321\n" + CLEAN));
		// Tapping a history entry closes the dialog, fills in that plate and queries it.
		Phone.click(viewWithText(history.getWindow().getDecorView(), "渝A12345"));
		assertTrue(!history.isShowing());
		Phone.until(() -> Phone.texts(again).contains("您有 2 条违章信息"));
		assertEquals("渝A12345", ((EditText) again.findViewById(R.id.carPlateNoEditText)).getText().toString());

		// Deleting one and clearing all
		Phone.click(R.id.autoWriteBut);
		history = ShadowDialog.getLatestDialog();
		View row = viewWithText(history.getWindow().getDecorView(), "渝B54321");
		// Climbs from the plate's text view to its history row; the delete button is found through
		// the row's parent.
		while (row.getId() != R.id.queryHistoryItem) {
			row = (View) row.getParent();
		}
		Phone.click(((View) row.getParent()).findViewById(R.id.deleteQueryHistoryItemBut));
		assertTrue(!Phone.texts(again).contains("渝B54321"));
		// The remaining entry comes first in the stored history.
		assertTrue(SystemConfig.getTrafficQueryHistoryForSharePref(again).startsWith("渝A12345," + FRAME));
		assertTrue(!SystemConfig.getTrafficQueryHistoryForSharePref(again).contains("渝B54321"));
		// A deleted one stays deleted when another is queried.
		Phone.click(history.findViewById(R.id.closeDialogButton));
		query("渝C00001", "LGB1234567C000003");
		Phone.until(() -> "当前车牌未查询到违章记录".equals(ShadowToast.getTextOfLatestToast()));
		String kept = SystemConfig.getTrafficQueryHistoryForSharePref(again);
		assertTrue(kept, kept.contains("渝A12345," + FRAME) && kept.contains("渝C00001,LGB1234567C000003")
				&& !kept.contains("渝B54321"));

		Phone.click(R.id.autoWriteBut);
		history = ShadowDialog.getLatestDialog();
		Phone.click(history.findViewById(R.id.clearBut));
		// Clearing all entries leaves an empty string, not null.
		assertEquals("", SystemConfig.getTrafficQueryHistoryForSharePref(again));
	}

	@Test
	public void missingOrShortNumbersAreRefused() {
		TrafficBreakQueryActivity query = openQuery();
		// Nothing kept yet: opening queries the empty fields.
		assertEquals("车牌号或车辆识别码为空,请正确输入!", ShadowToast.getTextOfLatestToast());
		// "渝A1234" has 6 characters against the 7 a plate needs; "LFV2A21K8E300000" below has 16
		// against the 17 a frame number needs.
		query("渝A1234", FRAME);
		EditText plate = (EditText) query.findViewById(R.id.carPlateNoEditText);
		assertEquals("这里填错了:车牌号位数必须是7位,如 渝AA1234.", String.valueOf(plate.getError()));
		query("渝A12345", "LFV2A21K8E300000");
		EditText frame = (EditText) query.findViewById(R.id.carFrameNoEditText);
		assertEquals("这里填错了:车架号位数不足17位.", String.valueOf(frame.getError()));
		query("渝A12345", "");
		assertEquals("车牌号或车辆识别码为空,请正确输入!", ShadowToast.getTextOfLatestToast());
		// None of the refused inputs reached the server, and none was added to the history.
		assertNull(last("/user/traffic"));
		assertEquals("", SystemConfig.getTrafficQueryHistoryForSharePref(query));
	}

	@Test
	public void aMembersCarIsQueriedWithItsNumbers() {
		Member.logIn("13800000001", "secret");
		Phone.click(R.id.myCarsButton);
		Activity cars = Phone.current();
		Phone.until(() -> Phone.texts(cars).contains("渝A12345"));
		View card = viewWithText(cars.getWindow().getDecorView(), "渝A12345");
		// Climbs from the plate's text up to the card that holds that car's query button.
		while (card.findViewById(R.id.autoQueryButton) == null) {
			card = (View) card.getParent();
		}
		Phone.click(card.findViewById(R.id.autoQueryButton));
		Activity query = Phone.current();
		assertTrue(query instanceof TrafficBreakQueryActivity);
		Phone.until(() -> Phone.texts(query).contains("您有 2 条违章信息"));
		Request get = last("/user/traffic");
		assertEquals(FRAME, get.param("engine_number"));
		// The uid comes from the member logged in with this test data.
		assertEquals("5100000000000000000000a1", get.param("uid"));
	}

	@Test
	public void trafficStateByAreaStateAndKeywordWithItsMap() {
		WuHanTrafficActivity state = openTrafficState();
		String screen = Phone.texts(state);
		// The screen opens on area 汉口路况 with state 堵塞, which is sent as status "3"; 通畅 below is
		// sent as "1".
		assertTrue(screen, screen.contains("汉口路况▼\n堵塞▼") && screen.contains("2026-12-16 08:30")
				&& screen.contains("解放大道(武胜路-航空路)") && screen.contains("京汉大道(循礼门-大智路)"));
		Request get = last("/traffic/query");
		assertEquals("wuhan", get.param("city"));
		assertEquals("汉口路况", get.param("area"));
		assertEquals("3", get.param("status"));

		pick(R.id.switchTrafficStateBut, "通畅");
		Phone.until(() -> Phone.texts(state).contains("沿江大道(江汉关-黄浦路)"));
		assertTrue(!Phone.texts(state).contains("解放大道") && Phone.texts(state).contains("通畅▼"));
		assertEquals("1", last("/traffic/query").param("status"));

		pick(R.id.switchTrafficAreaBut, "武昌路况");
		assertTrue(Phone.texts(state).contains("武昌路况▼"));
		// Switching the area keeps the chosen state, so status stays "1".
		assertEquals("武昌路况", last("/traffic/query").param("area"));
		assertEquals("1", last("/traffic/query").param("status"));

		pick(R.id.switchTrafficStateBut, "所有");
		// The state 所有 sends no status parameter at all.
		assertNull(last("/traffic/query").param("status"));

		// customButton2 shows the keyword search and customButton1 opens the map.
		Phone.click(R.id.customButton2);
		assertEquals(View.VISIBLE, state.findViewById(R.id.serachView).getVisibility());
		((EditText) state.findViewById(R.id.roadSearchKeywordTextView)).setText("G107");
		Phone.click(R.id.searchBut);
		Phone.until(() -> Phone.texts(state).contains("G107(汉口北-岱家山)"));
		assertEquals("G107", last("/traffic/query").param("keyword"));

		Phone.click(R.id.customButton1);
		// Longitude comes first here, unlike in locate(); these are the Wuhan coordinates that
		// openTrafficState uses.
		assertMapAt(114.305, 30.593);
	}

	@Test
	public void trafficStateSaysWhenNoRoadOrNoNetwork() {
		WuHanTrafficActivity state = openTrafficState();
		pick(R.id.switchTrafficStateBut, "拥挤");
		// With no road in the chosen state, the list is hidden and a message takes its place.
		Phone.until(() -> Phone.texts(state).contains("当前区域没有[拥挤]的路段!"));
		assertEquals(View.GONE, state.findViewById(R.id.trafficStateScrollView).getVisibility());

		StubServers.useData(DATA + "/down");
		pick(R.id.switchTrafficStateBut, "堵塞");
		Phone.until(() -> Phone.texts(state).contains("网络异常,请检查手机是否正常访问互联网后点击重试!"));
		StubServers.useData(DATA);
		// After the data is restored, the reload view runs the query again.
		Phone.click(R.id.reloadView);
		Phone.until(() -> Phone.texts(state).contains("解放大道(武胜路-航空路)"));
		assertEquals(View.GONE, state.findViewById(R.id.noDataStateView).getVisibility());
	}

	@Test
	public void outsideWuhanTheTrafficButtonOpensTheMapOrAsksForACity() {
		// No location fix: the city is not set.
		Phone.launch();
		Phone.click(R.id.trafficInfoButton);
		assertEquals("请向左滑屏幕,选择[设定城市]定位城市之后再查看路况", ShadowToast.getTextOfLatestToast());

		// Located in Chongqing, a city outside Wuhan, the same button opens the map at once.
		locate("29.563", "106.551", "重庆市");
		Phone.click(R.id.trafficInfoButton);
		assertMapAt(106.551, 29.563);
	}

	// ---------------------------------------------------------------- helpers

	/** Launches the app and taps the main screen's violation query button. */
	static TrafficBreakQueryActivity openQuery() {
		Phone.launch();
		Phone.click(R.id.queryTrafficTicketButton);
		return (TrafficBreakQueryActivity) Phone.current();
	}

	/** Types the plate and frame numbers and taps 查询. */
	static void query(String plate, String frame) {
		((EditText) Phone.current().findViewById(R.id.carPlateNoEditText)).setText(plate);
		((EditText) Phone.current().findViewById(R.id.carFrameNoEditText)).setText(frame);
		Phone.click(R.id.submitQueryBut);
	}

	/** Launches the app in Wuhan and taps the main screen's traffic button. */
	static WuHanTrafficActivity openTrafficState() {
		// locate() launches the app, so this needs no separate launch.
		locate("30.593", "114.305", "湖北省");
		Phone.click(R.id.trafficInfoButton);
		WuHanTrafficActivity state = (WuHanTrafficActivity) Phone.current();
		Phone.until(() -> Phone.texts(state).contains("解放大道(武胜路-航空路)"));
		return state;
	}

	/** Launches the app on a phone at this place and waits for the fix. */
	static void locate(String latitude, String longitude, String province) {
		// LocationClient reports a fix only if both latitude and longitude are set; the province
		// goes to BDLocation.getProvince().
		System.setProperty("stub.location.latitude", latitude);
		System.setProperty("stub.location.longitude", longitude);
		System.setProperty("stub.location.province", province);
		Phone.launch();
		// Waits until the app has stored the fix as its position.
		Phone.until(() -> SystemConfig.getPosition(RuntimeEnvironment.getApplication()) != null);
	}

	/** Opens a chooser dialog of the traffic state screen and taps this entry. */
	static void pick(int button, String entry) {
		Phone.click(button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Phone.click(viewWithText(dialog.getWindow().getDecorView(), entry));
		// Picking an entry must close the chooser.
		assertTrue(!dialog.isShowing());
	}

	/** The top screen is the traffic map, centred and marked at this place, with traffic on. */
	static void assertMapAt(double longitude, double latitude) {
		assertTrue(Phone.current() instanceof CityTrafficMapActivity);
		MapView map = (MapView) Phone.current().findViewById(R.id.cityTrafficMapView);
		assertTrue(map.isTraffic());
		// The marker is the first item of the first overlay.
		GeoPoint p = map.getOverlays().get(0).getAllItem().get(0).getPoint();
		// Degrees become micro-degrees by multiplying by 1E6 and truncating, as GeoPoint's E6
		// values hold; 114.305 gives about 114305000.
		assertEquals((int) (latitude * 1E6), p.getLatitudeE6());
		assertEquals((int) (longitude * 1E6), p.getLongitudeE6());
		assertTrue(Phone.texts(Phone.current()).contains("实时路况"));
	}

	/** The back key: the phone calls the top activity's onBackPressed. */
	static void back() {
		Phone.current().onBackPressed();
		// Lets the phone finish the work the back press set off before the test goes on.
		Phone.settle();
	}

	/**
	 * Takes the first view in depth-first order whose text equals the given text, then climbs to
	 * its nearest clickable ancestor. If no ancestor is clickable, it returns the text view
	 * itself. If no view matches, it fails and prints the current screen's texts.
	 */
	static View viewWithText(View root, String text) {
		List<View> found = new ArrayList<View>();
		find(root, text, found);
		if (found.isEmpty()) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + Phone.texts(Phone.current()));
		}
		View view = found.get(0);
		// Climbing stops at the top of the view tree, where the parent is no longer a View.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view.isClickable() ? view : found.get(0);
	}

	/**
	 * Adds matches to the list in pre-order, checking a view before its children. The text must
	 * match exactly; String.valueOf turns null text into "null".
	 */
	private static void find(View view, String text, List<View> found) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	/** The last request to this path, or null. */
	static Request last(String path) {
		// requests() is oldest first, so the last match kept is the newest; the result is null
		// when no request has this path.
		Request last = null;
		for (Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				last = r;
			}
		}
		return last;
	}
}
