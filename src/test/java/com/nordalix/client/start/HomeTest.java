/*
 * Checks the app's start against the stub servers: launch into HomeActivity, its three-page pager,
 * the embedded main screen with its ads and buttons, the city chosen from the located position,
 * the community flag, and the posting of device info. Each test reads answers from DATA, or from a
 * subfolder swapped in mid-test to change later answers, and inspects the calls the app made
 * through requests and find, which scan StubServers' recorded list by path. The position comes
 * from stub.location.* system properties set by locateAt and cleared after every test. The static
 * helpers, tab, item, close, find and the constants, are shared with PushTest.
 */
package com.nordalix.client.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.HomeActivity;
import com.nordalix.client.R;
import com.nordalix.client.WellcomeActivity;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.active.ActiveListActivity;
import com.nordalix.client.activity.community.CommunityActivity;
import com.nordalix.client.activity.dealer.FoursBrandActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.news.NewsV2Activity;
import com.nordalix.client.activity.sale.SaleListActivity;
import com.nordalix.client.activity.service.ServiceCenterActivity;
import com.nordalix.client.activity.shop.ShopGoodsDetailActivity;
import com.nordalix.client.activity.shop.ShopHomeActivity;
import com.nordalix.client.activity.traffic.CityTrafficMapActivity;
import com.nordalix.client.activity.traffic.TrafficBreakQueryActivity;
import com.nordalix.client.activity.traffic.WuHanTrafficActivity;
import com.nordalix.client.activity.user.MemberCenterActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launch, the home tabs, the main screen, the location and the device info.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Folder of stub answers; the onead and none subfolders change the answers for a single ad and
	 * for failing loads.
	 */
	static final String DATA = "src/test/resources/start";
	/**
	 * City ids as stored by SystemConfig; Chongqing is the city used when no other can be chosen.
	 */
	static final String CHONGQING_ID = "4eb2cf1d03640bdb0916751b";
	static final String WUHAN_ID = "4eb2cf1d03640bdb09167520";
	/** PrivateMessageService's poll, once at each start of the service. */
	static final String POLL = "/api/get/d/" + Phone.DEVICE_ID;

	@Before
	public void setUp() {
		StubServers.useData(DATA);
		// Starts each test with an empty request log, so the counts below begin at zero.
		StubServers.clearRequests();
	}

	@After
	public void tearDown() {
		// System properties live as long as the JVM, so a position set by one test would otherwise
		// reach the next one.
		clearLocation();
	}

	@Test
	public void launchOpensHomeOnTheMainScreen() {
		Activity home = Phone.launch();

		assertTrue(home instanceof HomeActivity);
		// Page 1 is the main screen; the message center is page 0 and the settings page 2, as the
		// tab test below shows.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
		assertNotNull(tab(home, "MainScreenV2Activity"));
		assertTrue(Phone.texts(home).contains("违章查询"));
	}

	@Test
	public void tappingTheStartAdOpensItsTarget() {
		// The main screen keeps the start-screen ad of /v2/advertis/index; the next start shows it.
		Phone.launch();
		// The first launch stored the start-screen ad; WellcomeActivity is then started on its own
		// to show that stored ad.
		Phone.reset();
		Activity welcome = Phone.start(new Intent(RuntimeEnvironment.getApplication(), WellcomeActivity.class), -1);
		final ImageView ad = (ImageView) welcome.findViewById(R.id.startAdsImageView);
		// The start screen stays while the phone's clock stands still.
		idleUntil(() -> ad.getVisibility() == View.VISIBLE);

		Phone.click(ad);

		Phone.until(() -> Phone.current() instanceof ActiveDetailActivity);
		// The ad's target is handed over as the aid extra of ActiveDetailActivity.
		assertEquals("a1002", Phone.current().getIntent().getStringExtra("aid"));
	}

	@Test
	public void tabsSwitchAndBackGoesHomeThenAsksToExit() {
		final Activity home = Phone.launch();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// The private messages of the start show the new-message flag; the message center hides it.
		Phone.until(() -> SystemConfig.getMessageBox(home).contains("p1003")
				&& home.findViewById(R.id.msgUpdateFlagImageView).getVisibility() == View.VISIBLE);

		Phone.click(R.id.msgButton);
		assertEquals(0, pager.getCurrentItem());
		assertNotNull(tab(home, "MessageCenterActivity"));
		// Opening the message center hides the new-message flag.
		assertEquals(View.GONE, home.findViewById(R.id.msgUpdateFlagImageView).getVisibility());
		Phone.click(R.id.msgButton);
		// Tapping the message button while the center is already shown only toasts and stays on
		// page 0.
		assertEquals("当前屏幕正是消息中心.", ShadowToast.getTextOfLatestToast());

		Phone.click(R.id.setButton);
		assertEquals(2, pager.getCurrentItem());
		assertNotNull(tab(home, "SystemSettingActivity"));

		// Back from settings returns to the main page; a second back asks to exit, and confirming
		// finishes HomeActivity.
		Phone.back();
		assertEquals(1, pager.getCurrentItem());
		Phone.back();
		assertTrue(Phone.texts(home).contains("确定要退出吗?"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		assertTrue(home.isFinishing());
	}

	@Test
	public void userCenterAsksForLoginThenOpensTheMemberCenter() {
		Phone.launch();
		Phone.click(R.id.userCenterButton);
		assertTrue(Phone.current() instanceof UserLoginActivity);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		close();

		Member.logIn("13800000001", "123456");
		// Member.logIn leaves its screens on top; closing them one by one returns to the home
		// screen before the user center is tried again.
		while (!(Phone.current() instanceof HomeActivity)) {
			close();
		}
		Phone.click(R.id.userCenterButton);
		assertTrue(Phone.current() instanceof MemberCenterActivity);
	}

	@Test
	public void mainScreenShowsTheAdsAndOpensTheirTargets() {
		Activity main = tab(Phone.launch(), "MainScreenV2Activity");
		final LinearLayout dots = (LinearLayout) main.findViewById(R.id.adsPageNoView);
		// Three ads (the fourth is the start-screen ad), one dot each.
		Phone.until(() -> dots.getChildCount() == 3);
		View pager = main.findViewById(R.id.adsViewPager);
		// The ad pages are looked up by view ids 0 and 1, one per position in the ad pager.
		final ImageView first = (ImageView) pager.findViewById(0).findViewById(R.id.subImageView);
		final ImageView second = (ImageView) pager.findViewById(1).findViewById(R.id.subImageView);
		final View communityFlag = main.findViewById(R.id.communityUpdateFlagImageView);
		// Each image becomes visible only once its picture has loaded, so clicking before that
		// would miss.
		Phone.until(() -> first.getVisibility() == View.VISIBLE && second.getVisibility() == View.VISIBLE
				&& communityFlag.getVisibility() == View.VISIBLE);

		Phone.click(first);
		assertTrue(Phone.current() instanceof ActiveDetailActivity);
		assertEquals("a1001", Phone.current().getIntent().getStringExtra("aid"));
		close();
		Phone.click(second);
		assertTrue(Phone.current() instanceof ShopGoodsDetailActivity);
		// The second ad points at shop goods, opened with goods_id g2001.
		assertEquals("g2001", Phone.current().getIntent().getStringExtra("goods_id"));

		// A single ad shows its image too.
		StubServers.useData(DATA + "/onead");
		final View single = tab(Phone.launch(), "MainScreenV2Activity").findViewById(R.id.adsViewPager);
		Phone.until(() -> single.findViewById(0) != null
				&& single.findViewById(0).findViewById(R.id.subImageView).getVisibility() == View.VISIBLE);

		// Leaving the app ends its main screen's ad rotation.
		final long rotations = adRotations();
		// Closing finishes the second launch's home; the count taken before must then drop, since
		// rotation threads of earlier launches may still be counted.
		close();
		Phone.until(() -> adRotations() < rotations);
	}

	/** The live threads that rotate a main screen's ads, each started by its loopPlayAd. */
	private static long adRotations() {
		// A rotation thread is recognised by its class being declared inside a method named
		// loopPlayAd; getEnclosingMethod is null for top-level and member classes, which the first
		// check filters out. Every thread in the JVM is counted, so callers compare against an
		// earlier count rather than zero.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass().getEnclosingMethod() != null
				&& thread.getClass().getEnclosingMethod().getName().equals("loopPlayAd")).count();
	}

	@Test
	public void functionButtonsOpenTheirAreas() {
		Activity main = tab(Phone.launch(), "MainScreenV2Activity");
		// Each row pairs a button id with the activity class it must open; close returns to the
		// main screen before the next click.
		Object[][] buttons = { { R.id.activeButton, ActiveListActivity.class },
				{ R.id.saleButton, SaleListActivity.class },
				{ R.id.queryTrafficTicketButton, TrafficBreakQueryActivity.class },
				{ R.id.query4SButton, FoursBrandActivity.class },
				{ R.id.insuranceQueryButton, InsuranceQueryIndexActivity.class },
				{ R.id.serviceButton, ServiceCenterActivity.class }, { R.id.newsButton, NewsV2Activity.class },
				{ R.id.shopButton, ShopHomeActivity.class }, { R.id.communityButton, CommunityActivity.class } };
		for (Object[] button : buttons) {
			Phone.click(main.findViewById((Integer) button[0]));
			// Compares classes exactly, so a subclass of the expected activity would not pass.
			assertEquals(button[1], Phone.current().getClass());
			close();
		}
	}

	@Test
	public void callDialsTheCityAndTrafficNeedsAPosition() {
		Activity main = tab(Phone.launch(), "MainScreenV2Activity");

		main.findViewById(R.id.callButton).performClick();
		// The dial intent has to be read at once, before settling the phone takes it off the
		// queue.
		Intent call = outsideIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// With no located city the call button dials the default city's number.
		assertEquals("tel:4000000000", call.getDataString());

		// No fix yet: no position to centre the traffic map on.
		Phone.click(main.findViewById(R.id.trafficInfoButton));
		assertEquals("请向左滑屏幕,选择[设定城市]定位城市之后再查看路况", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLocatedCityBecomesTheCurrentCity() {
		// Set before the launch, so the first fix the app gets is already in Wuhan.
		locateAt("30.59", "114.30", "湖北省", "湖北省武汉市江汉区");
		final Activity main = tab(Phone.launch(), "MainScreenV2Activity");
		Phone.until(() -> "武汉".equals(SystemConfig.getCityName(main)));

		assertEquals(WUHAN_ID, SystemConfig.getCityID(main));
		ImageView logo = (ImageView) main.findViewById(R.id.logoImageView);
		// getCreatedFromResId gives the resource the drawable was loaded from, here Wuhan's logo.
		assertEquals(R.drawable.wh_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.callButton).performClick();
		// Locating Wuhan also switches the call number to Wuhan's.
		assertEquals("tel:02700000000", outsideIntent().getDataString());
		Phone.click(main.findViewById(R.id.trafficInfoButton));
		assertTrue(Phone.current() instanceof WuHanTrafficActivity);
	}

	@Test
	public void anUnknownProvinceOrAFailedFixChoosesChongqing() {
		// A province with no city of the app: Chongqing, but the position is kept for the map.
		locateAt("23.13", "113.26", "广东省", "广东省广州市天河区");
		final Activity main = tab(Phone.launch(), "MainScreenV2Activity");
		Phone.until(() -> SystemConfig.getPosition(main) != null);
		assertEquals(CHONGQING_ID, SystemConfig.getCityID(main));
		Phone.click(main.findViewById(R.id.trafficInfoButton));
		assertTrue(Phone.current() instanceof CityTrafficMapActivity);
		// jin carries the longitude and wei the latitude, so 113.26 and 23.13 come back exactly as
		// given to locateAt.
		assertEquals(113.26, Phone.current().getIntent().getDoubleExtra("jin", 0), 0.001);
		assertEquals(23.13, Phone.current().getIntent().getDoubleExtra("wei", 0), 0.001);

		// No fix at all replaces the city chosen before with Chongqing.
		clearLocation();
		// Storing Wuhan first shows that a failed fix overwrites an earlier choice, not just an
		// empty one.
		SystemConfig.setCityNameAndId(main, "武汉", WUHAN_ID);
		final Activity again = Phone.launch();
		Phone.until(() -> "重庆".equals(SystemConfig.getCityName(again)));
		assertEquals(CHONGQING_ID, SystemConfig.getCityID(again));
	}

	@Test
	public void aFailedAdsLoadShowsTheKeptAdsOrSaysThereAreNone() {
		Activity main = tab(Phone.launch(), "MainScreenV2Activity");
		final LinearLayout dots = (LinearLayout) main.findViewById(R.id.adsPageNoView);
		// This first launch keeps the ads answer; the launch that follows fails to load ads and
		// must fall back to that kept copy.
		Phone.until(() -> dots.getChildCount() == 3);

		StubServers.useData(DATA + "/none");
		final Activity cached = tab(Phone.launch(), "MainScreenV2Activity");
		final View pager = cached.findViewById(R.id.adsViewPager);
		Phone.until(() -> pager.findViewById(0) != null
				&& pager.findViewById(0).findViewById(R.id.subImageView).getVisibility() == View.VISIBLE);
		Phone.click(pager.findViewById(0).findViewById(R.id.subImageView));
		assertEquals("a1001", Phone.current().getIntent().getStringExtra("aid"));

		// With the kept ads emptied there is nothing to fall back on, so the next failed load
		// shows notAdsTextView and hides the pager.
		SystemConfig.setAdsJsonData(main, "");
		final Activity none = tab(Phone.launch(), "MainScreenV2Activity");
		final TextView noAds = (TextView) none.findViewById(R.id.notAdsTextView);
		Phone.until(() -> noAds.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.adsViewPager).getVisibility());
	}

	@Test
	public void theCommunityFlagShowsOncePerNewPost() {
		final Activity main = tab(Phone.launch(), "MainScreenV2Activity");
		Phone.until(() -> main.findViewById(R.id.communityUpdateFlagImageView).getVisibility() == View.VISIBLE);
		// The newest post id seen is stored, and it decides whether the flag shows on later
		// starts.
		assertEquals("p5001", SystemConfig.getLastPostID(main));

		// Request counts are taken before the second launch, so waiting for a higher count proves
		// this launch made its own check.
		final int checks = requests("/v2/post/recent");
		final Activity again = tab(Phone.launch(), "MainScreenV2Activity");
		Phone.until(() -> requests("/v2/post/recent") > checks);
		Phone.settle();
		// The recent post still has the stored id p5001, so the flag stays hidden this time.
		assertEquals(View.GONE, again.findViewById(R.id.communityUpdateFlagImageView).getVisibility());
	}

	@Test
	public void deviceInfoIsPostedOncePerDevice() {
		Phone.launch();
		Phone.until(() -> requests("/user/device") == 1);
		Request post = find("/user/device");
		assertEquals("POST", post.method);
		assertEquals(Phone.DEVICE_ID, post.param("d"));
		assertEquals("android", post.param("os"));
		assertEquals("1.0", post.param("avs"));
		// cen is the city of the start; with no position that is Chongqing.
		assertEquals("chongqing", post.param("cen"));

		// A later start's poll shows the app has gone through its start work; the device count
		// still being 1 proves it was not posted again.
		final int polls = requests(POLL);
		Phone.launch();
		Phone.until(() -> requests(POLL) > polls);
		assertEquals(1, requests("/user/device"));
	}

	@Test
	public void aFailedDeviceInfoPostIsSentAgainAtTheNextStart() {
		StubServers.useData(DATA + "/none");
		Phone.launch();
		Phone.until(() -> requests("/user/device") == 1);
		// The none data answers the device post with 404, so the app counts it as not sent.
		assertEquals(404, find("/user/device").status);

		StubServers.useData(DATA);
		Phone.launch();
		// With DATA restored the next start posts again; a third start then posts nothing more, so
		// the count stays at 2.
		Phone.until(() -> requests("/user/device") == 2);
		final int polls = requests(POLL);
		Phone.launch();
		Phone.until(() -> requests(POLL) > polls);
		assertEquals(2, requests("/user/device"));
	}

	// ---------------------------------------------------------------- host helpers

	/** The activity embedded in the home screen under this name (LocalActivityManager). */
	static Activity tab(Activity home, String name) {
		// Null when no embedded activity has that id.
		return ((ActivityGroup) home).getLocalActivityManager().getActivity(name);
	}

	/** The list row (R.id.itemView) that shows this text. */
	static View item(View root, String text) {
		View view = withText(root, text);
		assertNotNull("no row shows " + text, view);
		// Climbs from the matching text to its enclosing list row, whose itemView is what takes
		// the clicks.
		while (view.getId() != R.id.itemView) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static View withText(View view, String text) {
		// Exact match of the whole text, not a substring; the search is depth-first and returns
		// the first match.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Closes the top screen as its back button does. */
	static void close() {
		// Finishing then settling lets the activity below resume before the caller goes on.
		Phone.current().finish();
		Phone.settle();
	}

	/**
	 * The intent just handed to another app (dialer, browser, installer, share): it names no
	 * activity of this app, so the phone does not open it here. Take it before the phone settles.
	 */
	static Intent outsideIntent() {
		IntentForResult next = shadowOf(Phone.current()).getNextStartedActivityForResult();
		assertNotNull("no intent started", next);
		// A null component means an implicit intent, one left for another app to resolve.
		assertNull(next.intent.getComponent());
		return next.intent;
	}

	/** Runs what the background threads post, without moving the phone's clock; 15 s at most. */
	static void idleUntil(BooleanSupplier condition) {
		// The limit is wall-clock time: the main looper's clock is not moved here, only tasks that
		// are already due run.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set; the loop goes on until the condition holds or time
				// runs out.
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void clearLocation() {
		for (String key : new String[] { "latitude", "longitude", "province", "address" }) {
			// The same four keys locateAt sets; clearing them leaves the app with no fix.
			System.clearProperty("stub.location." + key);
		}
	}

	static void locateAt(String latitude, String longitude, String province, String address) {
		System.setProperty("stub.location.latitude", latitude);
		System.setProperty("stub.location.longitude", longitude);
		System.setProperty("stub.location.province", province);
		System.setProperty("stub.location.address", address);
	}

	/**
	 * Counts exact path matches among everything recorded since the last clearRequests, whichever
	 * launch made the call.
	 */
	static int requests(String path) {
		int count = 0;
		for (Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				count++;
			}
		}
		return count;
	}

	static Request find(String path) {
		// Returns the first recorded call to this path, in the order recorded, or null.
		for (Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				return r;
			}
		}
		return null;
	}
}
