package com.nordalix.client.insurance;

import static com.nordalix.client.insurance.Screens.last;
import static com.nordalix.client.insurance.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.nordalix.client.R;
import com.nordalix.client.activity.insurance.InsuranceQueryResultDetailActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryResultListActivity;
import com.nordalix.client.service.PublicPushMessageService;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Results: the list of the phone's queries, a result's quotes by insurer and
 * item, booking an insurer; a push naming a result opens it; on src/test/resources/insurance.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceResultTest {

	@Before
	public void data() {
		// Each test starts on the normal data and an empty request log, so a switch to /refused in
		// one test does not carry into the next, and last() only sees this test's requests.
		StubServers.useData(Screens.DATA);
		StubServers.clearRequests();
	}

	@Test
	public void theQueriesListShowsAResultsQuotesAndBooksAnInsurer() {
		Screens.openIndex();
		Phone.click(R.id.queryHistoryButton);
		Activity list = Phone.current();
		assertTrue(list instanceof InsuranceQueryResultListActivity);
		// The list loads asynchronously, so its texts are read only once a known row has appeared.
		waitFor("朗逸 1.5L 自动舒适版");
		String screen = Phone.texts(list);
		assertTrue(screen, screen.contains("2026-09-01 10:20") && screen.contains("已报价")
				&& screen.contains("速腾 1.4T") && screen.contains("报价中..."));
		// The list's load is the last fun_ins_ask request so far, and it carries the device id as
		// "dev".
		assertEquals(Phone.DEVICE_ID, last("/v2/function/fun_ins_ask").param("dev"));

		// A query still waiting for its quotes opens nothing.
		Phone.click(Screens.row("速腾 1.4T").findViewById(R.id.itemView));
		// A row still waiting for quotes leaves the list on top instead of opening a detail
		// screen.
		assertTrue(Phone.current() == list);

		Phone.click(Screens.row("朗逸 1.5L 自动舒适版").findViewById(R.id.itemView));
		Activity detail = Phone.current();
		assertTrue(detail instanceof InsuranceQueryResultDetailActivity);
		waitFor("太平洋保险");
		screen = Phone.texts(detail);
		// The expected text joins the shown texts with newlines, so it checks their order as well
		// as their content: the item headings, then the first insurer's total, item amounts and
		// option detail.
		assertTrue(screen, screen.contains("合计\n交强险\n第三者责任险\n20万\n不计免赔险\n车损/三者\n平安保险\n3550\n950\n1200\n车损 900,三者 500"));
		assertTrue(screen, screen.contains("太平洋保险\n3420"));
		// The detail screen fetched its result through the same path, with the tapped row's query
		// id.
		assertEquals("q01", last("/v2/function/fun_ins_ask").param("id"));

		// With the log cleared, requests().get(0) below is the booking itself and not an earlier
		// load.
		StubServers.clearRequests();
		// Column 1 is the second insurer, whose id "c03" the booking request must carry as "p".
		Phone.click(reserveButton(detail, 1));
		waitFor("预约成功!保险公司工作人员将在2小时内与您取得联系,请保持手机畅通!");
		Request reserve = StubServers.requests().get(0);
		assertEquals("POST api.autoquote.example /v2/function/fun_ins_ask", reserve.method + " " + reserve.host + " " + reserve.path);
		assertEquals("c03", reserve.param("p"));
		assertEquals("q01", reserve.param("i"));
		// The list below is told to load again.
		Phone.until(() -> Phone.DEVICE_ID.equals(last("/v2/function/fun_ins_ask").param("dev")));

		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		// After one booking, any other column's button only shows the message naming the insurer
		// already booked.
		Phone.click(reserveButton(detail, 0));
		assertTrue(Screens.shows("您已经成功预约了 太平洋保险,一次询价成功,只能预约一家保险公司."));
	}

	@Test
	public void aPushNamingAResultOpensIt() throws Exception {
		Phone.launch();
		// The message is published only after the push service has logged that its topic
		// subscription is done.
		Phone.until(() -> logged(PublicPushMessageService.TAG, "订阅消息主题完成"));
		// The topic is "Android/" followed by the device id, and the payload's fields are
		// separated by '|' with the query id last.
		Process publish = new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", "1883", "-q", "1",
				"-t", "Android/" + Phone.DEVICE_ID, "-m", "FirstCar/Receipt|t77|1|您的车险报价已出|111|q01").inheritIO().start();
		// Exit code 0 from mosquitto_pub means the broker took the message.
		assertEquals(0, publish.waitFor());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted on another path than the test's, so the test polls for it.
		Phone.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("您的车险报价已出", shadowOf(notification).getContentText());

		// The person taps the notification.
		Phone.start(shadowOf(notification.contentIntent).getSavedIntent(), -1);
		Phone.settle();
		Activity detail = Phone.current();
		assertTrue(String.valueOf(detail), detail instanceof InsuranceQueryResultDetailActivity);
		// The notification's intent carries the payload's query id under "query_id".
		assertEquals("q01", detail.getIntent().getStringExtra("query_id"));
		waitFor("太平洋保险");
	}

	@Test
	public void failedLoadsARefusedBookingAndABookedResult() {
		StubServers.useData(Screens.DATA + "/refused");
		Screens.openIndex();
		Phone.click(R.id.queryHistoryButton);
		Activity list = Phone.current();
		// The refused first load ends in the no-data view, and reloadView then loads again once
		// the normal data is back.
		Phone.until(() -> list.findViewById(R.id.noDataStateView).isShown());
		StubServers.useData(Screens.DATA);
		Phone.click(R.id.reloadView);
		waitFor("朗逸 1.5L 自动舒适版");

		// The server refuses a booking: its failure is shown and the list is not loaded again.
		Phone.click(Screens.row("朗逸 1.5L 自动舒适版").findViewById(R.id.itemView));
		Activity detail = Phone.current();
		waitFor("太平洋保险");
		StubServers.useData(Screens.DATA + "/refused");
		StubServers.clearRequests();
		Phone.click(reserveButton(detail, 0));
		waitFor("很抱歉,预约失败失败,请检查手机是否连接了WIFI或移动网络后重试!");
		// Only the refused booking was sent, so a failed booking does not make the list load
		// again.
		assertEquals(1, StubServers.requests().size());
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));

		// A result whose insurer is booked (opened as a push does), and one the server does not know.
		StubServers.useData(Screens.DATA);
		Activity booked = open("q03");
		waitFor("太平洋保险");
		// For a result that is already booked, its insurer's button shows a two-line label and is
		// not clickable, and the other insurer's button is hidden.
		assertEquals("已预约\n此商家", ((Button) reserveButton(booked, 0)).getText().toString());
		assertFalse(reserveButton(booked, 0).isClickable());
		assertEquals(View.GONE, reserveButton(booked, 1).getVisibility());
		Activity unknown = open("q99");
		// A query id the server does not know leaves the detail screen in its no-data state.
		Phone.until(() -> unknown.findViewById(R.id.noDataStateView).isShown());
		assertTrue(Phone.texts(unknown).contains("暂无数据,点击重新加载"));
	}

	/** Opens a result as a push or the message box does, by its query id. */
	private static Activity open(String queryId) {
		// Request code -1 starts the screen as a plain start, the same way the push test replays
		// the notification.
		Phone.start(new Intent(RuntimeEnvironment.getApplication(), InsuranceQueryResultDetailActivity.class)
				.putExtra("query_id", queryId), -1);
		return Phone.current();
	}

	/** The reserve button of the insurer's column at this position. */
	private static View reserveButton(Activity detail, int column) {
		// The column is the position among dealerQuoteListView's children, and the button is
		// looked up inside that child only.
		return ((android.view.ViewGroup) detail.findViewById(R.id.dealerQuoteListView)).getChildAt(column)
				.findViewById(R.id.reserveButton);
	}

	/** Whether the app wrote a log line with this text under this tag. */
	private static boolean logged(String tag, String text) {
		// The match is by substring on each message under the tag, so a longer log line that holds
		// the text also counts.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		for (ShadowLog.LogItem item : logs) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
