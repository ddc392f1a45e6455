/*
 * Checks the core helpers directly rather than through screens. It covers NetUtils GET and POST
 * against the stub servers, the Base64 body of the member-face upload, SystemConfig values read
 * back through the application context, DateUtil's date check and how-long-ago labels, and
 * MD5Util's hex digest. Only the two network tests use StubServers; the others work on local state
 * alone.
 */
package com.nordalix.client.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.MD5Util;
import com.nordalix.client.utils.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the core classes that every screen's job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void netUtilsGetsAndPostsOverHttpAndHttpsAndFailsWithNull() {
		// Clearing the log makes requests().get(n) count from this test's first call.
		StubServers.useData("src/test/resources/core");
		StubServers.clearRequests();

		assertEquals("{\"result\":true,\"name\":\"机油\"}",
				NetUtils.doGET("http://api.motorapp.example/v2/goods/getgoodsinfo?id=42", false).trim());
		// The POST body joins its pairs with "&&", and post.param still reads name from it.
		String answer = NetUtils.doPOST("https://api.carservice.example/v2/partner/reserve",
				"uid=7&&name=张伟&&phone=13800000001", "UTF-8");
		assertTrue(answer, answer.contains("预约成功"));
		// Index 1, because the GET above is request 0.
		StubServers.Request post = StubServers.requests().get(1);
		assertEquals("POST", post.method);
		assertEquals("张伟", post.param("name"));

		// A path the server has no answer for, and a host nothing listens on, both fail as null.
		assertNull(NetUtils.doGET("http://api.motorapp.example/v2/no/such/path", false));
		// Port 9 on the local host has no listener here, and a null charset is passed; the failed
		// connect still comes back as null.
		assertNull(NetUtils.doPOST("http://127.0.0.1:9/user/verify", "phone=1", null));
	}

	@Test
	public void aMemberFaceIsPostedAsItsBytes() {
		StubServers.useData("src/test/resources/core");
		StubServers.clearRequests();
		// A zero byte and a 0xff byte, among others, show the data is carried as raw bytes and not
		// as text.
		byte[] face = { (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, '+', '/' };

		assertTrue(GlobalHelper.syncMemberFaceToServer(face, "5100").isResult());
		StubServers.Request post = StubServers.requests().get(0);
		assertEquals("5100", post.param("uid"));
		// Decoding the data parameter must give back exactly the bytes that were passed in.
		assertArrayEquals(face, Base64.decode(post.param("data"), Base64.DEFAULT));
	}

	@Test
	public void systemConfigReadsEachValueUnderTheKeyItWasSetUnder() {
		Context context = RuntimeEnvironment.getApplication();
		// Each test gets a fresh application, so no member is stored until the auth JSON is
		// written.
		assertFalse(GlobalHelper.isLogined(context));
		SystemConfig.setMemberAuthInfoJson(context, "{\"_id\":\"5100\",\"profile\":{\"name\":\"张伟\"}}");
		assertTrue(GlobalHelper.isLogined(context));

		SystemConfig.setCarPlateNo(context, "渝A12345");
		assertEquals("渝A12345", SystemConfig.getCarPlateNoForSharePref(context));
		SystemConfig.setStartScreenAdsJsonData(context, "{\"adImageUrl\":\"x\"}");
		assertEquals("{\"adImageUrl\":\"x\"}", SystemConfig.getStartScreenAdsJsonData(context));
		SystemConfig.setCityNameAndId(context, "武汉", "4eb2cf1d03640bdb09167520");
		assertEquals("武汉", SystemConfig.getCityName(context));
		assertEquals("4eb2cf1d03640bdb09167520", SystemConfig.getCityID(context));
	}

	@Test
	public void dateUtilChecksDatesAndTellsHowLongAgo() {
		assertTrue(DateUtil.isDate("2013-5-7"));
		// A day past the month's end, slashes instead of dashes, and an empty string are all
		// rejected.
		assertFalse(DateUtil.isDate("2013-2-30"));
		assertFalse(DateUtil.isDate("2013/05/07"));
		assertFalse(DateUtil.isDate(""));

		String format = "yyyy-MM-dd HH:mm:ss";
		// The gaps grow from under a minute, to minutes, hours and days; a gap of 76 days falls
		// back to the start date's day in yyyy-MM-dd.
		assertEquals("刚刚", DateUtil.dateDiff("2026-12-16 10:00:00", "2026-12-16 10:00:59", format));
		assertEquals("5分钟前", DateUtil.dateDiff("2026-12-16 10:00:00", "2026-12-16 10:05:00", format));
		assertEquals("3小时前", DateUtil.dateDiff("2026-12-16 07:00:00", "2026-12-16 10:00:00", format));
		assertEquals("2天前", DateUtil.dateDiff("2026-12-14 10:00:00", "2026-12-16 10:00:00", format));
		assertEquals("2026-10-01", DateUtil.dateDiff("2026-10-01 10:00:00", "2026-12-16 10:00:00", format));
	}

	@Test
	public void md5IsTheLowerCaseHexDigestThatTheLoginSends() {
		// The digest is 32 lower-case hex characters; the empty array checks the zero-length case.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", MD5Util.getMD5("secret".getBytes()));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.getMD5(new byte[0]));
	}
}
