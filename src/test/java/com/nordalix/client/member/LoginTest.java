/*
 * Exercises login and registration against stub servers and reads the resulting requests back
 * through MemberData. Passwords are expected in the requests in the form MemberData.md5 gives, and
 * login state is read through GlobalHelper.isLogined. Input checks are asserted through field
 * error texts. A null lastOrNull then proves nothing reached the server, while server refusals
 * come back as toasts. One test reaches the login screen from a screen that needs a member, which
 * first needs nameTheNetworks to fill in network type names.
 */
package com.nordalix.client.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nordalix.client.R;
import com.nordalix.client.activity.community.PatTravelActivity;
import com.nordalix.client.activity.user.MemberCenterActivity;
import com.nordalix.client.activity.user.RegistActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Logging in (/user/verify) and registering (/v2/user/register), from the home
 * screen's member button. Data: src/test/resources/member.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// Full stub data and no recorded requests, so each null lastOrNull check covers only this
		// test's clicks.
		StubServers.useData(MemberData.DIR);
		StubServers.clearRequests();
	}

	/** Phone and password go to /user/verify; the member is stored and the member center opens. */
	@Test
	public void logsInAndOpensTheMemberCenter() {
		// Member.logIn returns the member center it lands on, so the center's texts can be checked
		// directly.
		MemberCenterActivity center = Member.logIn("13800000001", "secret1");

		StubServers.Request verify = MemberData.last("/user/verify");
		assertEquals("13800000001", verify.param("phone"));
		// The password is sent in the form MemberData.md5 gives, never as typed, and the device id
		// is Phone's fixed one.
		assertEquals(MemberData.md5("secret1"), verify.param("password"));
		assertEquals(Phone.DEVICE_ID, verify.param("deviceid"));
		assertTrue(GlobalHelper.isLogined(center));
		assertTrue(Phone.texts(center).contains("张伟"));
		assertTrue(Phone.texts(center).contains("手机: 13800000001"));
	}

	/** A screen that needs a member sends its own name as "to": after the login that screen opens. */
	@Test
	public void opensTheScreenNamedByTo() {
		// The home screen is an ActivityGroup, so its embedded screens are reached through its
		// local activity manager and not through Phone.current().
		ActivityGroup home = (ActivityGroup) Phone.launch();
		// This must run before the publish path below, which reads the network type names.
		nameTheNetworks();
		// The main screen is embedded after launch, so the test waits until the manager holds it
		// under this id.
		Phone.until(() -> home.getLocalActivityManager().getActivity("MainScreenV2Activity") != null);
		Phone.click(home.getLocalActivityManager().getActivity("MainScreenV2Activity").findViewById(R.id.communityButton));
		Phone.click(R.id.publishButton);
		// With no member logged in, publishing a travel post lands on the login screen, which
		// carries the target class name as "to".
		Phone.click(R.id.publishTravelButton);
		Activity login = Phone.current();
		assertEquals(PatTravelActivity.class.getName(), login.getIntent().getStringExtra("to"));
		((EditText) login.findViewById(R.id.authPhoneEditText)).setText("13800000001");
		((EditText) login.findViewById(R.id.userPassEditText)).setText("secret1");
		Phone.click(R.id.do_login);
		// After login the login activity is finishing and the screen named by "to" is current.
		Phone.until(() -> Phone.current() instanceof PatTravelActivity);
		assertTrue(login.isFinishing());
		assertTrue(GlobalHelper.isLogined(Phone.current()));
	}

	/**
	 * The host's part: a phone's network infos carry their type names ("WIFI", "MOBILE"), which
	 * Robolectric leaves null; the publish screen asks for them.
	 */
	private static void nameTheNetworks() {
		// Sets each NetworkInfo's private "mTypeName" by reflection to the platform's name for its
		// type. This depends on that field name in the framework class.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		}
	}

	/** Empty or malformed fields never reach the server; the server's refusal is shown. */
	@Test
	public void refusesBadInputAndShowsTheServersMessage() {
		Phone.launch();
		Phone.click(R.id.userCenterButton);
		UserLoginActivity login = (UserLoginActivity) Phone.current();
		EditText phone = (EditText) login.findViewById(R.id.authPhoneEditText);
		EditText password = (EditText) login.findViewById(R.id.userPassEditText);

		phone.setText("12345");
		password.setText("secret1");
		// Checks come in order: a malformed phone is flagged first, then an empty password.
		Phone.click(R.id.do_login);
		assertEquals("手机号格式不正确!", String.valueOf(phone.getError()));

		phone.setText("13800000001");
		password.setText("");
		Phone.click(R.id.do_login);
		assertEquals("密码不能为空!", String.valueOf(password.getError()));
		// A 17x number is a mobile number too: only the empty password is refused.
		phone.setText("17700000001");
		// Clearing the error first means the next assertion proves this click set it again.
		password.setError(null);
		Phone.click(R.id.do_login);
		assertEquals("密码不能为空!", String.valueOf(password.getError()));
		// None of the three refused attempts reached the server.
		assertNull(MemberData.lastOrNull("/user/verify"));

		password.setText("badpass");
		// Well-formed input does reach the server. Its refusal shows as a toast, the login screen
		// stays and no member is stored.
		Phone.click(R.id.do_login);
		Phone.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Phone.current() instanceof UserLoginActivity);
		assertFalse(GlobalHelper.isLogined(login));
	}

	/** The code path: "lost password" asks /user/verify for an SMS code, then logs in with it. */
	@Test
	public void logsInWithAnSmsCode() {
		Phone.launch();
		Phone.click(R.id.userCenterButton);
		Activity login = Phone.current();
		((EditText) login.findViewById(R.id.authPhoneEditText)).setText("13800000001");
		// Checking "lost password" switches the form to code mode, where an empty code is flagged
		// on submit.
		Phone.click(R.id.lostPassCheckBox);
		assertTrue(((CheckBox) login.findViewById(R.id.lostPassCheckBox)).isChecked());

		Phone.click(R.id.do_login);
		EditText code = (EditText) login.findViewById(R.id.authCodeEditText);
		assertEquals("验证码不能为空!", String.valueOf(code.getError()));

		Phone.click(R.id.sendAuthCodeBut);
		Phone.until(() -> "短信验证码已经发出,请注意查收短信!".equals(ShadowToast.getTextOfLatestToast()));
		// Once the code request succeeds the send button is disabled.
		assertFalse(login.findViewById(R.id.sendAuthCodeBut).isEnabled());

		code.setText("246810");
		Phone.click(R.id.do_login);
		Phone.until(() -> Phone.current() instanceof MemberCenterActivity);
		StubServers.Request verify = MemberData.last("/user/verify");
		assertEquals("246810", verify.param("code"));
		// A code login sends the code and no password parameter at all.
		assertNull(verify.param("password"));
	}

	/**
	 * The login screen's register button; a code is asked for, then /v2/user/register, an
	 * automatic login, and the dialog's member-center button.
	 */
	@Test
	public void registersAndLandsLoggedIn() {
		Phone.launch();
		Phone.click(R.id.userCenterButton);
		Phone.click(R.id.registButton);
		RegistActivity regist = (RegistActivity) Phone.current();
		((EditText) regist.findViewById(R.id.regPhoneEditText)).setText("13800000001");
		// Asking for a code already posts /v2/user/register with the phone as "u", and its answer
		// reveals the rest of the form.
		Phone.click(R.id.sendAuthCodeBut);
		Phone.until(() -> regist.findViewById(R.id.moreRegItemVeiw).isShown());
		assertEquals("13800000001", MemberData.last("/v2/user/register").param("u"));

		((EditText) regist.findViewById(R.id.regAuthCodeEditText)).setText("135790");
		((EditText) regist.findViewById(R.id.regNameEditText)).setText("张伟");
		((EditText) regist.findViewById(R.id.regPassEditText)).setText("secret1");
		Phone.click(R.id.submitBut);
		// Submitting ends in a dialog, waited for because it appears only after the register and
		// login requests finish.
		Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		StubServers.Request register = MemberData.last("/v2/user/register");
		// Registration sends the code as "v", the hashed password as "p" and the name as "n". The
		// automatic login then sends the same hash to /user/verify.
		assertEquals("135790", register.param("v"));
		assertEquals(MemberData.md5("secret1"), register.param("p"));
		assertEquals("张伟", register.param("n"));
		assertEquals(MemberData.md5("secret1"), MemberData.last("/user/verify").param("password"));
		assertTrue(GlobalHelper.isLogined(regist));

		// This dialog button leads on to the member center, which shows the new member.
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton));
		assertTrue(Phone.current() instanceof MemberCenterActivity);
		assertTrue(Phone.texts(Phone.current()).contains("张伟"));
	}

	/** Registration refuses a short code or password, and shows the server's refusal. */
	@Test
	public void registerRefusesBadInput() {
		Phone.launch();
		Phone.click(R.id.userCenterButton);
		Phone.click(R.id.registButton);
		Activity regist = Phone.current();
		EditText phone = (EditText) regist.findViewById(R.id.regPhoneEditText);
		EditText code = (EditText) regist.findViewById(R.id.regAuthCodeEditText);
		EditText password = (EditText) regist.findViewById(R.id.regPassEditText);
		phone.setText("13900000009");
		((EditText) regist.findViewById(R.id.regNameEditText)).setText("王芳");
		code.setText("123");
		password.setText("secret1");
		// A three-digit code is refused, then a five-character password. Neither attempt sends a
		// register request.
		Phone.click(R.id.submitBut);
		assertEquals("验证码错误!", String.valueOf(code.getError()));

		code.setText("123456");
		password.setText("12345");
		Phone.click(R.id.submitBut);
		assertEquals("密码不能小于6位!", String.valueOf(password.getError()));
		assertNull(MemberData.lastOrNull("/v2/user/register"));

		password.setText("secret1");
		// Valid input reaches the server; its refusal shows as a toast, and no login is attempted.
		Phone.click(R.id.submitBut);
		Phone.until(() -> "该手机号已注册,请直接登录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MemberData.lastOrNull("/user/verify"));
		assertFalse(GlobalHelper.isLogined(regist));
	}
}
