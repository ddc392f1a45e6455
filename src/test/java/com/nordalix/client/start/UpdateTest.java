/*
 * Checks the update flow: a data folder that offers a newer version makes the launch show the
 * update dialog, download the package and hand an install intent to another app. With the plain
 * data folder, the launch check stays silent and only the settings item's own check toasts that
 * the app is current. Each test picks its own data folder; setUp only clears the request log, so
 * request counts start from this test.
 */
package com.nordalix.client.start;

import static com.nordalix.client.start.HomeTest.DATA;
import static com.nordalix.client.start.HomeTest.idleUntil;
import static com.nordalix.client.start.HomeTest.outsideIntent;
import static com.nordalix.client.start.HomeTest.requests;
import static com.nordalix.client.start.HomeTest.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.UpdateDialog;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The version check of verupdate.xml, the download of the new version and its hand-over to the
 * installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() {
		StubServers.clearRequests();
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		StubServers.useData(DATA + "/newer");
		Phone.launch();
		// The launch's version check is answered after launch returns, so the dialog is waited
		// for.
		Phone.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// texts adds the open dialog's texts after the screen's, one per line. The trailing
		// newline in each check matches a whole line, so 2.0 would not match 2.0.1.
		String shown = Phone.texts(Phone.current());
		assertTrue(shown, shown.contains("软件更新\n"));
		assertTrue(shown, shown.contains("2.0\n"));
		assertTrue(shown, shown.contains("2.4 MB\n"));
		assertTrue(shown, shown.contains("新增保险报价\n修正违章查询\n"));

		dialog.findViewById(R.id.updateButton).performClick();
		// Tapping update shows the progress view before the download ends.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressView).getVisibility());
		// The installer is another app: the phone is left to run without opening it.
		idleUntil(() -> "下载完成.".equals(((TextView) dialog.findViewById(R.id.downOverMsg)).getText().toString()));

		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
		Intent install = outsideIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file must equal fc.apk from the data folder byte for byte, which shows
		// that the whole download was written.
		assertArrayEquals(Files.readAllBytes(Paths.get(DATA, "newer", "fc.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void withoutANewerVersionOnlyTheSettingsCheckSaysSo() {
		StubServers.useData(DATA);
		Activity home = Phone.launch();
		// The launch does check; settle then gives any dialog or toast time to appear before
		// asserting there is none.
		Phone.until(() -> requests("/verupdate.xml") >= 1);
		Phone.settle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Counting before the tap shows that the settings item makes a fresh request rather than
		// reusing the launch's answer.
		final int checks = requests("/verupdate.xml");
		Phone.click(R.id.setButton);
		Phone.click(tab(home, "SystemSettingActivity").findViewById(R.id.soft_update));
		Phone.until(() -> "当前软件已经是最新版本,无须更新!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(requests("/verupdate.xml") > checks);
	}
}
