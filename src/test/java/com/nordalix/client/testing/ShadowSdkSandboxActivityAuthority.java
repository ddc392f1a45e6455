package com.nordalix.client.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: at SDK 35 ActivityThread asks SdkSandboxActivityAuthority whether an activity
 * belongs to an SDK sandbox, which fails under Robolectric for the activities that HomeActivity
 * embeds with LocalActivityManager. A phone answers false for an app's own activities.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
