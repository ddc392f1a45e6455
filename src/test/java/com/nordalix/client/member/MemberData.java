package com.nordalix.client.member;

import static org.junit.Assert.assertNotNull;

import com.nordalix.client.testing.StubServers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/**
 * The member area's test data folder and the requests the app sent to it.
 */
final class MemberData {

	/** Answers for the member screens; user/verify/ logs in "13800000001" (any password but "badpass"). */
	static final String DIR = "src/test/resources/member";

	private MemberData() {
	}

	/** The newest request to this path, or null. */
	static StubServers.Request lastOrNull(String path) {
		List<StubServers.Request> requests = StubServers.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).path.equals(path)) {
				return requests.get(i);
			}
		}
		return null;
	}

	/** The newest request to this path; fails if the app sent none. */
	static StubServers.Request last(String path) {
		StubServers.Request request = lastOrNull(path);
		assertNotNull("no request to " + path + " in " + StubServers.requests(), request);
		return request;
	}

	/** Lower-case hex MD5 of the text, as the server expects passwords. */
	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
