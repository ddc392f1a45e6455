/*
 * Drives the events screens end to end on a simulated phone, from the home screen's events button
 * through the list, city switch and search, into an event's detail tabs, and on to commenting and
 * joining. StubServers answers every request from the data folder chosen before each test and
 * records each request, so a test asserts both what the screens show and what was sent, read back
 * through last() and faces(). Every test starts by launching the app, and fromHome first fakes a
 * Wi-Fi connection. Tests then walk views by text or id through the private helpers. The screens
 * load asynchronously, so checks on loaded content first wait with Phone.until.
 */
package com.nordalix.client.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.active.ActiveDetailForCommentActivity;
import com.nordalix.client.activity.active.ActiveJoinActivity;
import com.nordalix.client.activity.active.ActiveListActivity;
import com.nordalix.client.activity.dealer.DealerDetailActivity;
import com.nordalix.client.activity.news.ViewArticleImageActivity;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.shop.ShopGoodsDetailActivity;
import com.nordalix.client.activity.shop.ShopSearchGoodsListActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Events: the list and search, an event's detail with its tabs, commenting on an event
 * and joining one, from the main screen's events button, on the data in src/test/resources/events.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	static final String DATA = "src/test/resources/events";
	/**
	 * Event ids that match records in the test data; the trailing comments say which kind of event
	 * each one is.
	 */
	static final String TRIP = "6a0000000000000000000001"; // a self-drive trip, paid with a deposit
	static final String WASH = "6a0000000000000000000002"; // free, for members only, no goods

	/**
	 * Runs before each test. It points the stubs back at the default data, because some tests
	 * switch to another folder partway through. It also clears the recorded requests so that
	 * last() and faces() only see this test's traffic.
	 */
	@Before
	public void data() {
		StubServers.useData(DATA);
		StubServers.clearRequests();
	}

	@Test
	public void eventListShowsTheCitysEventsChangesCityAndOpensOne() {
		ActiveListActivity list = openEvents();
		String screen = Phone.texts(list);
		assertTrue(screen, screen.contains("[重庆]秋季自驾游") && screen.contains("[重庆]会员免费洗车"));
		// The list asks for the default city's events by passing the city code in the "cen"
		// parameter.
		assertEquals("chongqing", last("/v2/partner/activities").param("cen"));
		// The title picture loads after the row appears, so the test waits for the image view to
		// become visible before checking that it has a drawable.
		Phone.until(() -> row("[重庆]秋季自驾游").findViewById(R.id.activeTitleImageView).getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) row("[重庆]秋季自驾游").findViewById(R.id.activeTitleImageView)).getDrawable());

		Phone.click(R.id.customButton1);
		// The city picker is a dialog, so the city's text is looked up in the latest dialog's
		// window rather than in the activity's window.
		Phone.click(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "武汉"));
		Phone.until(() -> Phone.texts(list).contains("[武汉]东湖骑行"));
		assertEquals("wuhan", last("/v2/partner/activities").param("cen"));

		// Tapping a row's title image opens that event, and the detail screen receives the event
		// id as the "aid" extra.
		Phone.click(row("[武汉]汉口改装展").findViewById(R.id.activeTitleImageView));
		assertTrue(Phone.current() instanceof ActiveDetailActivity);
		assertEquals("6a0000000000000000000012", Phone.current().getIntent().getStringExtra("aid"));
	}

	@Test
	public void searchFindsEventsByKeyword() {
		ActiveListActivity list = openEvents();
		Phone.click(R.id.customButton2);
		// The search screen is embedded in the list and registered under the id "Active Search",
		// space included.
		Activity search = embedded(list, "Active Search");
		((EditText) search.findViewById(R.id.keyword)).setText("xiche");
		Phone.click(search.findViewById(R.id.doSearchButton));
		// The result count line appears only after the search answer arrives, so it marks the
		// point where the query has been sent.
		Phone.until(() -> Phone.texts(search).contains("共搜索到1条活动"));
		assertEquals("xiche", last("/v2/partner/activities").param("key"));
		assertTrue(Phone.texts(search).contains("[重庆]会员免费洗车"));

		Phone.click(search.findViewById(R.id.activeTitleImageView));
		assertEquals(WASH, Phone.current().getIntent().getStringExtra("aid"));
	}

	@Test
	public void eventDetailShowsItsInfoDealersContentAndPictures() throws Exception {
		ActiveDetailActivity detail = openEvent("[重庆]秋季自驾游");
		// The detail's first tab is an embedded activity. Its fields fill in after the detail
		// request answers.
		Activity info = embedded(detail, "ActiveDetailForBaseInfoActivity");
		Phone.until(() -> Phone.texts(info).contains("【重庆】秋季自驾游"));
		String screen = Phone.texts(info);
		assertTrue(screen, screen.contains("成人:50元/人,小孩:30元/人") && screen.contains("需在线支付定金:")
				&& screen.contains("12人已报名") && screen.contains("渝北4S店") && screen.contains("南坪快修"));
		WebView web = (WebView) info.findViewById(R.id.activeDescWebView);
		// The description HTML is handed to the WebView with loadDataWithBaseURL, which the shadow
		// records, so the loaded markup can be read back.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("秋季保养节活动说明"));

		Phone.click(info.findViewById(R.id.showMoreActiveDetailButton));
		// "Show more" fetches the full content from /activity/content with the event id in "a",
		// and the markup then loaded replaces the short description.
		Phone.until(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("保养项目"));
		assertEquals(TRIP, last("/activity/content").param("a"));

		// A picture in the content: the page's script calls the bridge the activity registered.
		Object bridge = shadowOf(web).getJavascriptInterface("imagelistner");
		// The bridge class is not named here, so it is reached through reflection; getMethod finds
		// only public methods.
		Method openImage = bridge.getClass().getMethod("openImage", String.class);
		assertTrue("a WebView calls only annotated methods",
				openImage.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		openImage.invoke(bridge, "http://api.vendor.example/image/show?id=pic99");
		// Lets the posted work run before the test checks which activity is current.
		Phone.settle();
		assertTrue(Phone.current() instanceof ViewArticleImageActivity);
		assertEquals("http://api.vendor.example/image/show?id=pic99", Phone.current().getIntent().getStringExtra("photo_url"));
		Phone.back();

		// Tapping a dealer's name opens that dealer with the title bar on, which is passed as the
		// "show_title" extra.
		Phone.click(viewWithText(info.getWindow().getDecorView(), "南坪快修"));
		assertTrue(Phone.current() instanceof DealerDetailActivity);
		assertEquals("5d0000000000000000000002", Phone.current().getIntent().getStringExtra("did"));
		assertTrue(Phone.current().getIntent().getBooleanExtra("show_title", false));
	}

	@Test
	public void eventDetailShowsItsCommentsAndGoodsTabs() {
		ActiveDetailActivity detail = openEvent("[重庆]秋季自驾游");
		// A self-drive event's fourth tab holds its travel notes.
		assertTrue(Phone.texts(detail), Phone.texts(detail).contains("活动商品\n游记\n"));
		// Tab positions count from zero: 1 is the comment list and 2 is the goods list.
		tab(detail, 1);
		Activity comments = embedded(detail, "ActiveDetailForCommentListActivity");
		Phone.until(() -> Phone.texts(comments).contains("师傅很专业"));
		String screen = Phone.texts(comments);
		assertTrue(screen, screen.contains("李雷") && screen.contains("好评") && screen.contains("匿名")
				&& screen.contains("中评") && screen.contains("2026-09-03"));
		assertEquals(TRIP, last("/v2/activity/comments").param("a"));
		// The members' faces
		Phone.until(() -> faces().size() == 2);
		assertTrue(faces().toString(), faces().contains("5100000000000000000000b1") && faces().contains("5100000000000000000000b2"));

		tab(detail, 2);
		Activity goods = embedded(detail, ShopSearchGoodsListActivity.class.getName());
		Phone.until(() -> Phone.texts(goods).contains("雨刮片"));
		// The goods tab asks for the event's goods by their ids, joined with commas, in one
		// request.
		assertEquals("7b0000000000000000000001,7b0000000000000000000002", last("/v2/goods/getgoodslist").param("ids"));
		assertTrue(Phone.texts(goods).contains("机油套餐"));
		Phone.click(viewWithText(goods.getWindow().getDecorView(), "雨刮片"));
		assertTrue(Phone.current() instanceof ShopGoodsDetailActivity);
		assertEquals("7b0000000000000000000002", Phone.current().getIntent().getStringExtra("goods_id"));
	}

	@Test
	public void commentOnAnEvent() {
		openEvent("[重庆]秋季自驾游");
		Phone.click(R.id.commentButton);
		Activity comment = Phone.current();
		assertTrue(comment instanceof ActiveDetailForCommentActivity);
		((EditText) comment.findViewById(R.id.my_comment)).setText("路线安排得好");
		Phone.click(comment.findViewById(R.id.bad_comment));
		Phone.click(R.id.sub_comment);
		// The post is asynchronous, so the test waits for the success toast before reading the
		// recorded request.
		Phone.until(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Request post = last("/v2/activity/comments");
		assertEquals("POST", post.method);
		assertEquals(TRIP, post.param("a"));
		assertEquals("路线安排得好", post.param("t"));
		// Choosing the "bad" rating posts the score 3 in "p".
		assertEquals("3", post.param("p"));
	}

	@Test
	public void joinAPaidEventOpensThePayCenter() {
		// After logging in, back returns to the home screen. The list is then opened with fromHome
		// rather than openEvents, which would launch the app again.
		Member.logIn("13800000001", "secret");
		Phone.click(R.id.backButton);
		fromHome();
		ActiveDetailActivity detail = open("[重庆]秋季自驾游");
		Phone.click(detail.findViewById(R.id.joinActiveButton));
		Activity join = Phone.current();
		assertTrue(join instanceof ActiveJoinActivity);
		// The name and phone fields are prefilled from the logged-in member.
		assertEquals("张伟", ((EditText) join.findViewById(R.id.join_name)).getText().toString());
		assertEquals("13800000001", ((EditText) join.findViewById(R.id.join_phone)).getText().toString());
		((EditText) join.findViewById(R.id.fieldEditText)).setText("渝A12345");
		((EditText) join.findViewById(R.id.adultTotalEditText)).setText("2");
		((EditText) join.findViewById(R.id.childerenTotalEditText)).setText("1");
		Phone.click(R.id.sub_join_active_but);
		Phone.until(() -> Phone.texts(join).contains("报名成功"));

		// With 2 adults and 1 child entered, the posted "v" JSON is expected to hold the member
		// with user id and plate, one companion entry and one child entry.
		Request post = last("/v3/activity/members");
		assertEquals(TRIP, post.param("a"));
		String people = post.param("v");
		assertTrue(people, people.contains("\"name\":\"张伟\"") && people.contains("\"user\":\"5100000000000000000000a1\"")
				&& people.contains("\"car_plate_number\":\"渝A12345\"") && people.contains("\"name\":\"亲友1\"")
				&& people.contains("\"name\":\"儿童1\""));

		// The first confirm dialog acknowledges the sign-up. The second shows the deposit and the
		// rest still to pay, and its confirm opens the pay center for the deposit amount.
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		assertTrue(Phone.texts(join), Phone.texts(join).contains("本次自驾游活动需要您在线支付定金:20 元,剩余款项:30 元"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		Activity pay = Phone.current();
		assertTrue(pay instanceof PayCenterActivity);
		assertEquals("AO20260901001", pay.getIntent().getStringExtra("order_no"));
		assertEquals(20.0, pay.getIntent().getDoubleExtra("order_money", 0), 0.001);
		assertTrue(pay.getIntent().getStringExtra("order_item").startsWith("秋季自驾游"));
	}

	@Test
	public void joiningRefusesAMissingOrWrongField() {
		ActiveDetailActivity detail = openEvent("[重庆]秋季自驾游");
		Phone.click(detail.findViewById(R.id.joinActiveButton));
		Activity join = Phone.current();
		EditText name = (EditText) join.findViewById(R.id.join_name);
		EditText phone = (EditText) join.findViewById(R.id.join_phone);
		// Checks run one field at a time, and each tap stops at the first field that fails: first
		// the empty name, then the short phone number, then the missing plate.
		Phone.click(R.id.sub_join_active_but);
		assertEquals("请填写姓名", String.valueOf(name.getError()));

		name.setText("王芳");
		phone.setText("12345");
		Phone.click(R.id.sub_join_active_but);
		assertEquals("请填写手机号码", String.valueOf(phone.getError()));

		phone.setText("13900000002");
		Phone.click(R.id.sub_join_active_but);
		assertTrue(Phone.texts(join), Phone.texts(join).contains("请填写车牌号"));
		// None of the refused attempts reached the server.
		assertNull(last("/v3/activity/members"));
	}

	@Test
	public void aMembersOnlyEventAsksForLoginAndAnEventWithoutGoodsSaysSo() {
		ActiveDetailActivity detail = openEvent("[重庆]会员免费洗车");
		// The car-wash event has no goods, so its goods tab shows a message instead of a list.
		tab(detail, 2);
		assertTrue(Phone.texts(detail).contains("该活动没有关联商品!"));

		Phone.click(detail.findViewById(R.id.joinActiveButton));
		// The members-only event sends a guest to login. The detail's class name is passed as
		// "from", naming the screen the login started from.
		assertTrue(Phone.current() instanceof UserLoginActivity);
		assertEquals(ActiveDetailActivity.class.getName(), Phone.current().getIntent().getStringExtra("from"));
		assertEquals("此活动需要会员身份才可以参加,请先登录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLoadsAndRefusalsShowTheirMessages() {
		// An ad or a push opens an event the server does not know.
		Phone.launch();
		// Starts the detail directly with an id the data lacks and request code -1, the way an
		// outside link would open it.
		Phone.start(new Intent(RuntimeEnvironment.getApplication(), ActiveDetailActivity.class)
				.putExtra("aid", "6a00000000000000000000ff"), -1);
		Activity missing = Phone.current();
		Phone.until(() -> missing.findViewById(R.id.noDataStateView).getVisibility() == View.VISIBLE);
		assertTrue(Phone.texts(missing).contains("活动加载失败"));

		// An empty comment goes out blank, and the server's refusal is shown.
		ActiveDetailActivity detail = openEvent("[重庆]秋季自驾游");
		Phone.click(R.id.commentButton);
		// The stubs switch to refused answers only after the comment screen is open, so only the
		// submission sees them.
		StubServers.useData(DATA + "/refused");
		Phone.click(R.id.sub_comment);
		Phone.until(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(" ", last("/v2/activity/comments").param("t"));
		Phone.back();

		// The server refuses a join: its message is shown and no payment follows.
		Phone.click(detail.findViewById(R.id.joinActiveButton));
		Activity join = Phone.current();
		((EditText) join.findViewById(R.id.join_name)).setText("王芳");
		((EditText) join.findViewById(R.id.join_phone)).setText("13900000002");
		((EditText) join.findViewById(R.id.fieldEditText)).setText("渝B54321");
		Phone.click(R.id.sub_join_active_but);
		Phone.until(() -> Phone.texts(join).contains("报名人数已满"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		// After the refusal is confirmed, the join screen is either finishing or no longer on top;
		// either way the flow has left it.
		assertTrue(join.isFinishing() || Phone.current() != join);
		assertTrue(!(Phone.current() instanceof PayCenterActivity));
	}

	// ---------------------------------------------------------------- helpers

	/** Launches the app on a phone on Wi-Fi and taps the main screen's events button. */
	private static ActiveListActivity openEvents() {
		// Every test that uses this starts from a fresh launch.
		Phone.launch();
		return fromHome();
	}

	/** From the home screen, taps the main screen's events button. */
	private static ActiveListActivity fromHome() {
		// Wi-Fi is faked before the events button is tapped, so the screens that follow read the
		// network as Wi-Fi. The wait uses a title from the default city's data, which shows the
		// list has loaded.
		onWifi();
		Phone.click(embedded(Phone.current(), "MainScreenV2Activity").findViewById(R.id.activeButton));
		Phone.until(() -> Phone.texts(Phone.current()).contains("[重庆]会员免费洗车"));
		return (ActiveListActivity) Phone.current();
	}

	/** Opens the events list, then the event with this title, and waits for its tabs. */
	private static ActiveDetailActivity openEvent(String title) {
		openEvents();
		return open(title);
	}

	/** Opens the event with this title from the list, and waits for its tabs. */
	private static ActiveDetailActivity open(String title) {
		Phone.click(row(title).findViewById(R.id.activeTitleImageView));
		ActiveDetailActivity detail = (ActiveDetailActivity) Phone.current();
		// The tab row fills in asynchronously. tab() reads its children by position, so it needs
		// at least one child present.
		Phone.until(() -> detail.findViewById(R.id.tabListView) != null
				&& ((ViewGroup) detail.findViewById(R.id.tabListView)).getChildCount() > 0);
		return detail;
	}

	/** Taps the detail's tab at this position. */
	private static void tab(ActiveDetailActivity detail, int position) {
		Phone.click(((ViewGroup) detail.findViewById(R.id.tabListView)).getChildAt(position).findViewById(R.id.itemView));
	}

	/** An activity that a screen embeds with its LocalActivityManager, by the id it started it under. */
	private static Activity embedded(Activity host, String id) {
		// Works only when the host is an ActivityGroup and the id matches the one it used to start
		// the child.
		return ((ActivityGroup) host).getLocalActivityManager().getActivity(id);
	}

	/** The list row (a child of the list's CustomView) that shows this title. */
	private static View row(String title) {
		View view = viewWithText(Phone.current().getWindow().getDecorView(), title);
		while (((View) view.getParent()).getId() != R.id.CustomView) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * Finds the first view, in depth-first order, whose whole text equals the given text, then
	 * returns its nearest clickable ancestor. If none is clickable, it returns the text view
	 * itself. When nothing matches, the assertion message lists the current screen's texts.
	 */
	private static View viewWithText(View root, String text) {
		List<View> found = new ArrayList<View>();
		find(root, text, found);
		if (found.isEmpty()) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + Phone.texts(Phone.current()));
		}
		View view = found.get(0);
		// A person taps the row: the nearest clickable parent.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view.isClickable() ? view : found.get(0);
	}

	/**
	 * Walks the tree in pre-order, so a parent's match is added before its children's. Text is
	 * compared as a whole string, and a view whose text is null is read as "null".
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

	/** The members whose faces were fetched and answered. */
	private static List<String> faces() {
		// Keeps only answered face fetches and records each uid once per request, so a repeated
		// fetch of one face would count twice.
		List<String> uids = new ArrayList<String>();
		for (Request r : StubServers.requests()) {
			if (r.path.equals("/user/face") && r.status == 200) {
				uids.add(r.param("uid"));
			}
		}
		return uids;
	}

	/** The last request to this path, or null. */
	private static Request last(String path) {
		Request last = null;
		for (Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				last = r;
			}
		}
		return last;
	}

	/**
	 * The host's part: a phone on Wi-Fi. Robolectric's network infos have no type name, which a
	 * phone's have ("WIFI", "MOBILE") and GlobalHelper.isWifiActive reads.
	 */
	private static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
			// Every network info gets a type name: Wi-Fi ones get "WIFI" and all others "MOBILE".
			// Only the Wi-Fi ones are marked connected.
			ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
			Shadow.<ShadowNetworkInfo> extract(info).setConnectionStatus(wifi);
		}
	}
}
