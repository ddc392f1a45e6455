package com.nordalix.client.testing;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's part: the phone has one device id, whichever context asks for its TelephonyManager
 * (the tabs that HomeActivity embeds get their own instances). Phone.launch() gives the phone its
 * id; before that there is none.
 */
@Implements(TelephonyManager.class)
public class ShadowPhoneTelephonyManager extends ShadowTelephonyManager {

	@Implementation
	@Override
	protected String getDeviceId() {
		return Phone.deviceId;
	}
}
