package com.nordalix.client.insurance;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordalix.client.HomeActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.insurance.SelectInsuranceCompanyActivity;
import com.nordalix.client.activity.insurance.SelectInsuranceItemActivity;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a person does on the insurance screens: taps the main screen's insurance button, finds
 * what is written on a screen and taps it, picks insurers and cover items.
 */
final class Screens {

	static final String DATA = "src/test/resources/insurance";

	private Screens() {
	}

	/** From the home screen (launching the app if needed), taps the main screen's insurance button. */
	static InsuranceQueryIndexActivity openIndex() {
		if (!(Phone.current() instanceof HomeActivity)) {
			Phone.launch();
		}
		Activity main = ((ActivityGroup) Phone.current()).getLocalActivityManager().getActivity("MainScreenV2Activity");
		Phone.click(main.findViewById(R.id.insuranceQueryButton));
		return (InsuranceQueryIndexActivity) Phone.current();
	}

	/** Waits until the screen (or its dialog) shows the text. */
	static void waitFor(String text) {
		Phone.until(() -> Phone.texts(Phone.current()).contains(text));
	}

	static boolean shows(String text) {
		return Phone.texts(Phone.current()).contains(text);
	}

	/** The root of what the person sees on top: the showing dialog, else the top activity. */
	static View top() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return Phone.current().getWindow().getDecorView();
	}

	/** The shown view with exactly this text, on top. */
	static TextView find(String text) {
		TextView view = find(top(), text);
		if (view == null) {
			throw new AssertionError("no '" + text + "' on the screen:\n" + Phone.texts(Phone.current()));
		}
		return view;
	}

	private static TextView find(View root, String text) {
		return Phone.withText(root, text);
	}

	/** Taps the text as a finger does: the nearest view holding it that answers a tap. */
	static void tap(String text) {
		View view = find(text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		Phone.click(view);
	}

	/** The list row (a child of the list's CustomView) that shows this text. */
	static View row(String text) {
		View view = find(text);
		while (((View) view.getParent()).getId() != R.id.CustomView) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps the query screen's [选择保险公司], ticks these insurers and confirms. */
	static void pickInsurers(String... names) {
		Phone.click(R.id.insuranceCompanySelectView);
		assertTrue(Phone.current() instanceof SelectInsuranceCompanyActivity);
		waitFor(names[0]);
		for (String name : names) {
			Phone.click(row(name).findViewById(R.id.selectCheckBox));
		}
		Phone.click(R.id.submitButton);
	}

	/**
	 * Taps the query screen's [选择保险种类] (unless its list is open already); then taps each named item's row, and where a name has
	 * ":" picks these options of it in the option dialog (e.g. "不计免赔险:车损/三者"); confirms.
	 */
	static void pickItems(String... items) {
		if (!(Phone.current() instanceof SelectInsuranceItemActivity)) {
			Phone.click(R.id.insuranceItemSelectView);
		}
		waitFor("交强险");
		for (String item : items) {
			String[] parts = item.split(":");
			Phone.click(row(parts[0]).findViewById(R.id.itemView));
			if (parts.length > 1) {
				for (String option : parts[1].split("/")) {
					tap(option);
				}
				Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
			}
		}
		Phone.click(R.id.submitButton);
	}

	/**
	 * Sends the query and, once the server has it, presses back before the screen is given its
	 * answer: the main thread does not run meanwhile, so the answer waits behind the back key.
	 */
	static void sendAndGoBack(Activity screen) {
		final long sent = StubServers.requests().stream().filter(r -> r.path.equals("/v2/function/fun_ins_ask")).count();
		screen.findViewById(R.id.submitButton).performClick();
		long end = System.currentTimeMillis() + 15000;
		while (StubServers.requests().stream().filter(r -> r.path.equals("/v2/function/fun_ins_ask")).count() == sent) {
			assertTrue("the query was not sent", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		Phone.back();
	}

	/** The last request to this path, or null. */
	static Request last(String path) {
		Request last = null;
		for (Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				last = r;
			}
		}
		return last;
	}
}
