package com.nordalix.client.testing;

import android.widget.EditText;

import com.nordalix.client.HomeActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.user.MemberCenterActivity;

/**
 * A person logging in: from the home screen's member button, through the login screen, to the
 * member center. The test's data folder answers /user/verify (api.service.example).
 */
public final class Member {

	private Member() {
	}

	/** Launches the app and logs in with this phone and password; returns on the member center. */
	public static MemberCenterActivity logIn(String phone, String password) {
		if (!(Phone.current() instanceof HomeActivity)) {
			Phone.launch();
		}
		Phone.click(R.id.userCenterButton);
		((EditText) Phone.current().findViewById(R.id.authPhoneEditText)).setText(phone);
		((EditText) Phone.current().findViewById(R.id.userPassEditText)).setText(password);
		Phone.click(R.id.do_login);
		Phone.until(() -> Phone.current() instanceof MemberCenterActivity);
		return (MemberCenterActivity) Phone.current();
	}
}
