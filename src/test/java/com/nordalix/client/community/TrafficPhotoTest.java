/*
 * Tests taking and posting a traffic photo against stub server data, from the feed's publish
 * button. The Screen helpers answer the camera request with a written picture or a cancel. System
 * properties fix a location, and the upload request's parameters and file size are checked. Setup
 * reports external storage as mounted, and teardown clears the location properties.
 */
package com.nordalix.client.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nordalix.client.R;
import com.nordalix.client.activity.community.CommunityActivity;
import com.nordalix.client.activity.community.PatTrafficActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.io.File;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A traffic photo (PatTrafficActivity): taken with the camera, a text and the located
 * place added, uploaded, and shown in the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficPhotoTest {

	@Before
	public void phone() {
		StubServers.useData(Screen.DATA);
		StubServers.clearRequests();
		// External storage is reported as mounted for every case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void clearLocation() {
		// The location properties are JVM-wide, so they are cleared after each case.
		Screen.clearLocation();
	}

	@Test
	public void aTrafficPhotoIsTakenPlacedPostedAndShownInTheFeed() throws Exception {
		Screen.location("29.553", "106.571", "中国重庆市渝中区较场口");
		Screen.logIn("13800000001");
		Screen.openCommunity();
		Phone.click(R.id.publishButton);
		File photo = Screen.tapToCamera(Phone.current().findViewById(R.id.publishTrafficButton));
		assertTrue(Phone.current() instanceof PatTrafficActivity);
		assertNotNull(((ImageView) Phone.current().findViewById(R.id.photoImageView)).getDrawable());
		// Once a photo is shown, the take-photo button is hidden.
		assertEquals(View.GONE, Phone.current().findViewById(R.id.patButton).getVisibility());
		// The size is read now because the file is gone after the upload.
		long size = photo.length();

		Phone.click(R.id.labButton);
		// Tapping a label puts its text in the description field.
		Screen.tap("很堵");
		assertEquals("很堵", Screen.textOf(R.id.trafficDescEditText));
		Phone.click(R.id.publishButton);
		StubServers.Request post = Screen.waitSent("/v2/post/create");
		assertEquals("traffic", post.param("category"));
		assertEquals("很堵", post.param("title"));
		// The coordinate is sent as longitude, then latitude, the opposite order of the arguments
		// given to location.
		assertEquals("106.571,29.553", post.param("coordinate"));
		// The place is sent URL-encoded as UTF-8.
		assertEquals(URLEncoder.encode("中国重庆市渝中区较场口", "UTF-8"), post.param("location"));
		assertEquals("5100000000000000000000a1", post.param("uid"));
		assertEquals("true", post.param("public"));
		// The recorded upload size for images[] must equal the photo file's length.
		assertEquals(Long.valueOf(size), post.files.get("images[]"));
		Screen.waitFor("发布完成,是否继续上传照片?");
		// After the upload the photo file no longer exists.
		assertFalse(photo.exists());

		// the server now lists the new post first
		StubServers.useData(Screen.DATA + "/refreshed");
		Screen.tap("取消");
		assertTrue(Phone.current() instanceof CommunityActivity);
		Screen.waitFor("前方施工,慢行");
		String shown = Screen.shown();
		assertTrue(shown, shown.indexOf("前方施工,慢行") < shown.indexOf("川西自驾第一天"));
	}

	@Test
	public void postingAsksForLoginAPhotoAndShowsTheServersRefusal() throws Exception {
		Phone.launch();
		Screen.openCommunity();
		Phone.click(R.id.publishButton);
		Phone.click(R.id.publishTrafficButton);
		assertTrue(Phone.current() instanceof UserLoginActivity);
		Screen.logInHere();
		Phone.until(() -> Phone.current() instanceof PatTrafficActivity);
		// no location here: the fix fails
		Screen.waitToast("定位失败,请检查手机是否正常连接互联网?");

		Phone.click(R.id.publishButton);
		// Publishing without a photo shows a toast; a cancelled camera leaves the same state, and
		// nothing is sent.
		assertEquals("请拍一张照片后再发布!", Screen.toast());
		Screen.tapToCameraAndCancel(Phone.current().findViewById(R.id.patButton));
		Phone.click(R.id.publishButton);
		assertEquals("请拍一张照片后再发布!", Screen.toast());
		assertTrue(Screen.sent("/v2/post/create").isEmpty());

		Screen.tapToCamera(Phone.current().findViewById(R.id.patButton));
		StubServers.useData(Screen.DATA + "/refused");
		Phone.click(R.id.publishButton);
		Screen.waitToast("非常抱歉,发布失败,请稍候再试!");
		// Since the location fix failed, the post is sent with an empty coordinate.
		assertEquals("", Screen.sent("/v2/post/create").get(0).param("coordinate"));
	}
}
