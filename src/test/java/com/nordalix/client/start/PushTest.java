package com.nordalix.client.start;

import static com.nordalix.client.start.HomeTest.DATA;
import static com.nordalix.client.start.HomeTest.POLL;
import static com.nordalix.client.start.HomeTest.close;
import static com.nordalix.client.start.HomeTest.find;
import static com.nordalix.client.start.HomeTest.item;
import static com.nordalix.client.start.HomeTest.tab;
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
import android.widget.TextView;

import com.nordalix.client.HomeActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.activity.traffic.TrafficBreakQueryActivity;
import com.nordalix.client.activity.user.MemberCenterActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.MessageBox;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Push messages through mosquitto and the private message poll, their notifications, and the
 * message center. The pushes are ASCII: the service decodes them with the
 * platform's default charset.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** Where the push server wants the receipts of messages sent to one device. */
	static final String RECEIPTS = "PushServer/Receipt";

	/**
	 * The test's own client, publishing as the push server would.
	 */
	MqttClient pushServer;
	/**
	 * Synchronized because Paho calls the subscription listener on its own thread while the test
	 * thread reads the list.
	 */
	final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		StubServers.useData(DATA);
		StubServers.clearRequests();
		// The same client id is used by every test; disconnecting and closing in tearDown frees it
		// for the next one.
		pushServer = new MqttClient("tcp://127.0.0.1:1883", "start-test-push-server", new MemoryPersistence());
		pushServer.connect();
		// Receipts are read as UTF-8 text, for example t7001 followed by a bar and the device id.
		pushServer.subscribe(RECEIPTS, (topic, message) -> receipts.add(new String(message.getPayload(),
				StandardCharsets.UTF_8)));
	}

	@After
	public void tearDown() throws Exception {
		pushServer.disconnect();
		pushServer.close();
	}

	@Test
	public void aPushBecomesANotificationThatOpensItsScreen() throws Exception {
		Activity home = Phone.launch();
		// The service connects in the background; a message to the device answers with a receipt
		// once it is there.
		for (int i = 0; i < 15 && receipts.isEmpty(); i++) {
			// The first field names the topic the receipt goes to, here RECEIPTS; up to 15 resends
			// with a settle between them give the service time to connect.
			publish("Android/" + Phone.DEVICE_ID, RECEIPTS + "|t7001|01|Your service is due tomorrow|05");
			Phone.settle();
		}
		// Only the first receipt is checked; later resends may add more to the list.
		assertEquals("t7001|" + Phone.DEVICE_ID, receipts.get(0));

		// The trailing fields n3001, auto and news lead the notification to NewsDetailActivity
		// with article_id n3001 and channel auto.
		publish("FirstCar/PublicMessage", "FirstCar|t7002|01|Motor show opens on Saturday|03|n3001|auto|news");
		Phone.until(() -> notification("Motor show opens on Saturday") != null);
		Notification shown = notification("Motor show opens on Saturday");
		assertEquals("Nordalix车主", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.msgUpdateFlagImageView).getVisibility());
		final Activity center = tab(home, "MessageCenterActivity");
		Phone.until(() -> Phone.texts(center).contains("Motor show opens on Saturday"));
		assertTrue(Phone.texts(center).contains("Your service is due tomorrow"));

		// Starts the intent saved in the notification's PendingIntent, as a tap on the
		// notification would.
		Phone.start(shadowOf(shown.contentIntent).getSavedIntent(), -1);
		Phone.until(() -> Phone.current() instanceof NewsDetailActivity);
		Intent opened = Phone.current().getIntent();
		assertEquals("n3001", opened.getStringExtra("article_id"));
		assertEquals("auto", opened.getStringExtra("channel"));
		assertEquals("Motor show opens on Saturday", opened.getStringExtra("article_title"));
	}

	@Test
	public void privateMessagesArePolledAndKeepTheirNotificationsBesidePushes() throws Exception {
		Phone.launch();
		Phone.until(() -> notification("您的车辆渝A12345有一条新的违章记录") != null);
		// The poll goes to the push host rather than to the API host.
		assertEquals("mq.pushhost.example", find(POLL).host);
		assertTrue(notification("您的会员卡积分已更新") != null);
		// Polled messages are stored in the box with a private prefix, beside pushed ones.
		assertTrue(SystemConfig.getMessageBox(Phone.current()).contains("private|p1003|00|欢迎使用Nordalix车主|00"));

		// The push service numbers its notifications on from the poll's, replacing none of them.
		for (int i = 0; i < 15 && receipts.isEmpty(); i++) {
			publish("Android/" + Phone.DEVICE_ID, RECEIPTS + "|t7201|00|Push connected|00");
			Phone.settle();
		}
		publish("FirstCar/PublicMessage", "FirstCar|t7202|01|Car wash half price today|00");
		Phone.until(() -> notification("Car wash half price today") != null);
		// All five notifications are still there, so none of the push ids reused a number taken by
		// the poll.
		assertTrue(notification("Push connected") != null);
		assertTrue(notification("您的车辆渝A12345有一条新的违章记录") != null);
		assertTrue(notification("您的会员卡积分已更新") != null);
		assertTrue(notification("欢迎使用Nordalix车主") != null);

		// The violation message opens the traffic query already filled with its plate and frame
		// numbers.
		Phone.start(shadowOf(notification("您的车辆渝A12345有一条新的违章记录").contentIntent).getSavedIntent(), -1);
		Phone.until(() -> Phone.current() instanceof TrafficBreakQueryActivity);
		assertEquals("渝A12345", Phone.current().getIntent().getStringExtra("plate_no"));
		assertEquals("LFV2A2150A3000001", Phone.current().getIntent().getStringExtra("framework_no"));
	}

	@Test
	public void aBrokenPushIsDroppedAndAPopupPushOpensAsADialog() throws Exception {
		Phone.launch();
		for (int i = 0; i < 15 && receipts.isEmpty(); i++) {
			publish("Android/" + Phone.DEVICE_ID, RECEIPTS + "|t7101|00|Ready|00");
			Phone.settle();
		}
		// Fewer than five fields is no push message; the next one shows it was passed over.
		publish("FirstCar/PublicMessage", "FirstCar|t7102|broken");
		publish("FirstCar/PublicMessage", "FirstCar|t7103|00|Roads close at 9pm for the marathon|00");
		Phone.until(() -> notification("Roads close at 9pm for the marathon") != null);
		// The broken message was dropped, not stored with missing fields.
		assertFalse(SystemConfig.getMessageBox(Phone.current()).contains("t7102"));

		Phone.start(shadowOf(notification("Roads close at 9pm for the marathon").contentIntent).getSavedIntent(), -1);
		// A pop-up message opens HomeActivity with a dialog that shows its text, not a screen of
		// its own.
		assertTrue(Phone.current() instanceof HomeActivity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Phone.texts(Phone.current()).contains("Roads close at 9pm for the marathon"));
	}

	@Test
	public void theMessageCenterOpensAndDeletesMessages() {
		Activity home = Phone.launch();
		Phone.click(R.id.msgButton);
		final Activity center = tab(home, "MessageCenterActivity");
		Phone.until(() -> Phone.texts(center).contains("欢迎使用Nordalix车主")
				&& Phone.texts(center).contains("您的会员卡积分已更新")
				&& Phone.texts(center).contains("您的车辆渝A12345有一条新的违章记录"));
		TextView count = (TextView) center.findViewById(R.id.msgCountTextView);

		Phone.click(item(center.getWindow().getDecorView(), "您的车辆渝A12345有一条新的违章记录"));
		assertTrue(Phone.current() instanceof TrafficBreakQueryActivity);
		assertEquals("渝A12345", Phone.current().getIntent().getStringExtra("plate_no"));
		close();

		// A pop-up message has nothing to open.
		View popup = item(center.getWindow().getDecorView(), "欢迎使用Nordalix车主");
		// Its row takes no clicks and hides the arrow that marks an openable message.
		assertFalse(popup.isClickable());
		assertEquals(View.GONE, popup.findViewById(R.id.jumpActivityImageView).getVisibility());

		Phone.click(popup.findViewById(R.id.deleteMsgButton));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		// The count follows the box (pushes of an earlier test's services may still arrive meanwhile).
		int inBox = 0;
		// Adds up the messages of every box, the figure the count label is expected to show.
		for (MessageBox box : BusinessInfo.pushMessageList) {
			inBox += box.getPushMessages().size();
		}
		assertEquals("(" + inBox + ")", count.getText().toString());
		assertFalse(Phone.texts(center).contains("欢迎使用Nordalix车主"));
		assertFalse(SystemConfig.getMessageBox(center).contains("欢迎使用Nordalix车主"));
	}

	@Test
	public void memberMessagesAskForLoginFirstAndClearAllEmptiesTheBox() {
		Activity home = Phone.launch();
		Phone.click(R.id.msgButton);
		final Activity center = tab(home, "MessageCenterActivity");
		Phone.until(() -> Phone.texts(center).contains("您的会员卡积分已更新")
				&& Phone.texts(center).contains("欢迎使用Nordalix车主"));

		Phone.click(item(center.getWindow().getDecorView(), "您的会员卡积分已更新"));
		assertTrue(Phone.current() instanceof UserLoginActivity);
		// The login screen carries the member center as its to extra, the screen to open once
		// logged in.
		assertEquals(MemberCenterActivity.class.getName(), Phone.current().getIntent().getStringExtra("to"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		close();

		Phone.click(center.findViewById(R.id.clearMsgButton));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		Phone.until(() -> Phone.texts(center).contains("暂无消息"));
		assertEquals("(0)", ((TextView) center.findViewById(R.id.msgCountTextView)).getText().toString());
		// Clearing all leaves the stored box as an empty string, not only an empty list on screen.
		assertEquals("", SystemConfig.getMessageBox(center));
	}

	private void publish(String topic, String text) throws Exception {
		// Encoded as UTF-8; for the ASCII texts these tests push, the bytes are the same in any
		// default charset the service decodes with.
		MqttMessage message = new MqttMessage(text.getBytes(StandardCharsets.UTF_8));
		// QoS 0: nothing is queued for the app's session while it is away.
		message.setQos(0);
		pushServer.publish(topic, message);
	}

	/** The notification showing this text, or null. */
	static Notification notification(String text) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Matches the notification's whole EXTRA_TEXT and returns the first one found;
			// notifications without text are skipped.
			CharSequence shown = n.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (shown != null && text.equals(shown.toString())) {
				return n;
			}
		}
		return null;
	}
}
