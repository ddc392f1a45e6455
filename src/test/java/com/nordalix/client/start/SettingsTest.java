/*
 * Drives the settings tab end to end under Robolectric. Each test launches the app through Phone,
 * opens the settings tab, and taps one of its items, mostly through open. It then checks the
 * resulting screen, toasts, dialogs, the values SystemConfig saved, or the requests the stub
 * servers recorded. The helpers cached and running prepare what the cache and push dialogs read:
 * files in the cache folders and ActivityManager's list of running services.
 */
package com.nordalix.client.start;

import static com.nordalix.client.start.HomeTest.DATA;
import static com.nordalix.client.start.HomeTest.POLL;
import static com.nordalix.client.start.HomeTest.clearLocation;
import static com.nordalix.client.start.HomeTest.close;
import static com.nordalix.client.start.HomeTest.find;
import static com.nordalix.client.start.HomeTest.item;
import static com.nordalix.client.start.HomeTest.locateAt;
import static com.nordalix.client.start.HomeTest.outsideIntent;
import static com.nordalix.client.start.HomeTest.requests;
import static com.nordalix.client.start.HomeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalix.client.GuideActivity;
import com.nordalix.client.HomeActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.ClearCacheDialog;
import com.nordalix.client.activity.dialog.PushSetDialog;
import com.nordalix.client.activity.set.AboutActivity;
import com.nordalix.client.activity.set.FeedBackActivity;
import com.nordalix.client.activity.set.SelectCityActivity;
import com.nordalix.client.activity.user.RegistActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.service.PrivateMessageService;
import com.nordalix.client.service.PublicPushMessageService;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
 * The settings tab and the screens and dialogs it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Path of the feedback post on the stub server. find(FEEDBACK) stays null until the feedback
	 * screen has posted.
	 */
	static final String FEEDBACK = "/feedback/post";

	@Before
	public void setUp() {
		StubServers.useData(DATA);
		// Clearing the log keeps requests recorded by earlier tests from satisfying find and
		// requests checks here.
		StubServers.clearRequests();
	}

	@After
	public void tearDown() {
		// Removes any fix that locateAt planted, so a later test starts without one.
		// aFailedFixAsksToChoose relies on this to get the failure text.
		clearLocation();
	}

	@Test
	public void choosingACityShowsTheLocatedOneAndKeepsTheChoice() {
		// Plants a fix whose address lies in the city the screen must show. until is needed
		// because the located city label is filled in after the screen opens, not during open.
		locateAt("30.59", "114.30", "湖北省", "湖北省武汉市江汉区");
		Activity select = open(R.id.select_city);
		assertTrue(select instanceof SelectCityActivity);
		final TextView located = (TextView) select.findViewById(R.id.gps_city);
		Phone.until(() -> "武汉".equals(located.getText().toString()));

		// Picking a row saves the city, shows a toast and returns to HomeActivity, which is what
		// the asserts below check.
		Phone.click(item(select.getWindow().getDecorView(), "重庆"));
		assertEquals("已保存您选择的城市", ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.current() instanceof HomeActivity);
		// The activity only serves as the context for reading the saved choice, so this still
		// answers after select has left the stack.
		assertEquals("重庆", SystemConfig.getCityName(select));
		assertEquals(HomeTest.CHONGQING_ID, SystemConfig.getCityID(select));
	}

	@Test
	public void aFailedFixAsksToChooseAndLocatingAgainFindsTheCity() {
		// No fix is planted, so locating fails and the label shows the failure text.
		Activity select = open(R.id.select_city);
		final TextView located = (TextView) select.findViewById(R.id.gps_city);
		Phone.until(() -> "城市定位失败,请手动选择下方城市列表中的城市!".equals(located.getText().toString()));

		// The fix is planted before the relocate tap so that the new location request finds it.
		locateAt("29.56", "106.55", "重庆市", "重庆市渝中区解放碑");
		select.findViewById(R.id.customButton2).performClick();
		assertEquals("已再次启动定位,请稍候...", ShadowToast.getTextOfLatestToast());
		Phone.until(() -> "重庆".equals(located.getText().toString()));
		assertEquals("城市自动定位成功!", ShadowToast.getTextOfLatestToast());
		// getPosition puts the second coordinate given to locateAt first: here 106.55 from
		// ("29.56", "106.55").
		assertEquals("106.55", SystemConfig.getPosition(select)[0]);

		// A fix still on its way when the person picks a city does not overwrite the choice.
		locateAt("30.59", "114.30", "湖北省", "湖北省武汉市江汉区");
		// performClick does not settle, so the Wuhan fix is still pending when the city is picked
		// on the next line.
		select.findViewById(R.id.customButton2).performClick();
		// The settle inside Phone.click lets the pending fix arrive after the pick, and the saved
		// name must still be the picked one.
		Phone.click(item(select.findViewById(R.id.cityListView), "重庆"));
		assertEquals("重庆", SystemConfig.getCityName(select));
	}

	@Test
	public void loginRegisterAboutAndGuideOpen() {
		// open relaunches the app for each item, so each check starts again from the home screen's
		// settings tab.
		assertTrue(open(R.id.login) instanceof UserLoginActivity);
		close();
		assertTrue(open(R.id.regist) instanceof RegistActivity);
		close();

		Activity about = open(R.id.about_me);
		assertTrue(about instanceof AboutActivity);
		// texts ends each shown text with a newline, so the embedded line break is matched inside
		// one view's text.
		assertTrue(Phone.texts(about).contains("Nordalix车主\n版本 1.0"));
		Phone.click(R.id.backButton);
		assertTrue(about.isFinishing());

		Activity guide = open(R.id.guide);
		assertTrue(guide instanceof GuideActivity);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guideViewPager);
		assertEquals(3, pages.getAdapter().getCount());
		// Moves to the third and last page; settle lets the pager lay it out before its button is
		// looked up.
		pages.setCurrentItem(2);
		Phone.settle();
		// The pager's last child is taken as the page just shown; its start button finishes the
		// guide and lands on HomeActivity.
		Phone.click(pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.startButton));
		assertTrue(guide.isFinishing());
		assertTrue(Phone.current() instanceof HomeActivity);
	}

	@Test
	public void feedbackIsPostedAndAnEmptyTextIsRefused() {
		Activity feedback = open(R.id.feedback);
		assertTrue(feedback instanceof FeedBackActivity);
		EditText text = (EditText) feedback.findViewById(R.id.feedbackEditText);
		// Text of only spaces counts as empty: submitting sets an error on the field and posts
		// nothing.
		text.setText("   ");
		Phone.click(R.id.submitButton);
		assertEquals("这里需要您填写一点文字,谢谢!", text.getError().toString());
		assertNull(find(FEEDBACK));

		text.setText("Please add the car wash map");
		((EditText) feedback.findViewById(R.id.userNameEditText)).setText("Zhang Wei");
		((EditText) feedback.findViewById(R.id.userPhoneEditText)).setText("13800000001");
		Phone.click(R.id.submitButton);
		// The post is answered off the main thread, so the test waits for the success toast
		// instead of checking at once.
		Phone.until(() -> "提交成功,感谢您的反馈,我们会根据情况对您做回访!".equals(ShadowToast.getTextOfLatestToast()));
		Request post = find(FEEDBACK);
		assertEquals("POST", post.method);
		assertEquals("api.autoclient.example", post.host);
		// The three form fields travel as the parameters feedback, uname and uphone.
		assertEquals("Please add the car wash map", post.param("feedback"));
		assertEquals("Zhang Wei", post.param("uname"));
		assertEquals("13800000001", post.param("uphone"));

		feedback.findViewById(R.id.customButton2).performClick();
		// Phone hands intents that none of the app's own activities resolve on to other apps
		// without running them, so the dial intent is read from there.
		assertEquals("tel:4000000000", outsideIntent().getDataString());
	}

	@Test
	public void feedbackShowsTheServersRefusalOrAnApology() {
		Activity feedback = open(R.id.feedback);
		EditText text = (EditText) feedback.findViewById(R.id.feedbackEditText);
		text.setText("spam");
		Phone.click(R.id.submitButton);
		// The stub server's answer to this text carries the refusal message that the toast shows.
		Phone.until(() -> "您的反馈含有不允许的内容".equals(ShadowToast.getTextOfLatestToast()));

		// The field still holds the same text; under DATA/none the same post ends in the apology
		// toast instead.
		StubServers.useData(DATA + "/none");
		Phone.click(R.id.submitButton);
		Phone.until(() -> "很抱歉,提交失败,请直接致电给我们!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareHandsTheTextToTheHostsShareSheet() {
		// The home activity is kept because tab needs it to reach the embedded settings screen.
		Activity home = Phone.launch();
		Phone.click(R.id.setButton);
		tab(home, "SystemSettingActivity").findViewById(R.id.share_app).performClick();

		// Sharing goes through a chooser that wraps an ACTION_SEND intent carrying the share text.
		Intent chooser = outsideIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(home.getString(R.string.label_share_app_content), share.getStringExtra(Intent.EXTRA_TEXT));
		// The share also sends a trace request, which can arrive later, hence the wait.
		Phone.until(() -> find("/trace") != null);
		assertEquals("share", find("/trace").param("action"));
		assertEquals("app", find("/trace").param("model"));
	}

	@Test
	public void clearCacheEmptiesTheFoldersOfEachButton() throws IOException {
		// 0 opens the settings tab without tapping any item in it.
		open(0);
		Phone.click(tab(Phone.current(), "SystemSettingActivity").findViewById(R.id.clearLocalCacheButton));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ClearCacheDialog);
		// Each row pairs a dialog button with the folder it must empty. The clear all button's
		// folder is the base path that holds the others.
		Object[][] buttons = { { R.id.clearActivityCacheBut, SystemConfig.ACTIVE_TITLE_IMG_STORE_PATH },
				{ R.id.clearPostCacheBut, SystemConfig.POST_TITLE_IMG_STORE_PATH },
				{ R.id.clearAutoCacheBut, SystemConfig.SERIES_LOGO_STORE_PATH },
				{ R.id.clearHeadCacheBut, SystemConfig.USER_HEAD_PIC_STORE_PATH },
				{ R.id.clearAllCacheBut, SystemConfig.FILE_STORE_BASE_PATH } };
		// The ads file is created once, before the loop. Only the last row, clear all, deletes it,
		// so every earlier round expects it to still exist.
		File kept = cached(SystemConfig.ADS_PIC_STORE_PATH);
		for (Object[] button : buttons) {
			// A fresh file is written each round, because earlier rounds have emptied their
			// folders.
			File file = cached((String) button[1]);
			final int toasts = ShadowToast.shownToastCount();
			Phone.click(dialog.findViewById((Integer) button[0]));
			// Each clear shows two toasts. Waiting on the count rather than the text keeps the
			// previous round's identical toast from ending the wait early.
			Phone.until(() -> ShadowToast.shownToastCount() == toasts + 2);
			assertEquals("已清空!", ShadowToast.getTextOfLatestToast());
			assertTrue(file + " is left", !file.exists());
			// Only "clear all" reaches the ads folder.
			assertEquals(button[0].equals(R.id.clearAllCacheBut), !kept.exists());
		}
	}

	@Test
	public void pushSwitchesStopAndStartTheServicesAndKeepTheChoice() {
		// launch sets the device id HomeActivity needs before it starts its services. The wait for
		// a first POLL request gives them time to start.
		Phone.launch();
		Phone.until(() -> requests(POLL) >= 1);
		running(PublicPushMessageService.class, PrivateMessageService.class);
		Phone.click(R.id.setButton);
		Activity settings = tab(Phone.current(), "SystemSettingActivity");
		// The phone's IMEI, which the host gives only to the home screen's TelephonyManager.
		TelephonyManager phone = (TelephonyManager) settings.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId(Phone.DEVICE_ID);
		Phone.click(settings.findViewById(R.id.pushMsgSetButton));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PushSetDialog);
		TextView publicState = (TextView) dialog.findViewById(R.id.pubMsgStateTextView);
		TextView privateState = (TextView) dialog.findViewById(R.id.prvMsgStateTextView);
		assertEquals("运行中", publicState.getText().toString());
		assertEquals("运行中", privateState.getText().toString());

		Application app = RuntimeEnvironment.getApplication();
		dialog.findViewById(R.id.powerPrivateMsgButton).performClick();
		// getNextStoppedService removes the intent it returns, so each check sees only the next
		// stop.
		assertEquals(PrivateMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("已停止", privateState.getText().toString());
		// Nothing steps the phone between these performClick calls, so the list set here is what
		// the dialog reads on its next tap: only the public service after the private one stopped.
		running(PublicPushMessageService.class);
		dialog.findViewById(R.id.powerPublicMsgButton).performClick();
		assertEquals(PublicPushMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("已停止", publicState.getText().toString());
		// An empty list means neither service runs, so this tap on the public button starts the
		// service again.
		running();
		dialog.findViewById(R.id.powerPublicMsgButton).performClick();
		// peek leaves the start intent queued, so the phone still starts the service on its next
		// step.
		assertEquals(PublicPushMessageService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		assertEquals("运行中", publicState.getText().toString());
		// Confirming keeps the choice for the next launch.
		Phone.click(dialog.findViewById(R.id.sureButton));

		// The next start runs the public service and leaves the private one off.
		PublicPushMessageService.subscribeCityTopicHandler = null;
		// POLL is counted before the relaunch. An unchanged count after the home screen has loaded
		// its ads shows that the private service stayed off.
		final int polls = requests(POLL);
		final int adLoads = requests("/v2/advertis/index");
		Phone.launch();
		Phone.until(() -> requests("/v2/advertis/index") > adLoads && PublicPushMessageService.subscribeCityTopicHandler != null);
		assertEquals(polls, requests(POLL));
	}

	/** Launches the app, opens the settings tab and taps this item of it (none for 0). */
	private static Activity open(int itemId) {
		// launch resets the phone's screens, services and the app's in-memory state, so each open
		// starts clean.
		Activity home = Phone.launch();
		Phone.click(R.id.setButton);
		if (itemId != 0) {
			// tab finds the settings activity embedded in the home activity by its name; the
			// tapped item's screen is opened on top.
			Phone.click(tab(home, "SystemSettingActivity").findViewById(itemId));
		}
		// For 0 this is the home activity itself. Otherwise it is whatever the tap opened once the
		// phone settles.
		return Phone.current();
	}

	/** A file in this cache folder, as the screens leave them. */
	private static File cached(String folder) throws IOException {
		File file = new File(folder, "cached.jpg");
		// The folder may not exist yet.
		file.getParentFile().mkdirs();
		// Only whether the file exists is checked, so its three bytes are arbitrary.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		return file;
	}

	/** The services the phone lists as running (the host does not track them itself). */
	private static void running(Class<?>... services) {
		// Each class given becomes one RunningServiceInfo; no arguments yields an empty list,
		// meaning no service runs.
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> service : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
			infos.add(info);
		}
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Phone's step replaces this list with its own on every settle, so it holds only until the
		// phone is next stepped.
		shadowOf(manager).setServices(infos);
	}
}
