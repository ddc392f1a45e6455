package com.nordalix.client.shop;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalix.client.HomeActivity;
import com.nordalix.client.R;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a person does on the shop's screens: finds what is written on them and taps it. Views
 * are found by their text, as a person finds them; a tap goes to the nearest view that handles
 * clicks.
 */
final class Screens {

	static final String DATA = "src/test/resources/shop";

	private Screens() {
	}

	/** An activity that the top activity embeds with LocalActivityManager. */
	static Activity embedded(String id) {
		return ((ActivityGroup) Phone.current()).getLocalActivityManager().getActivity(id);
	}

	/** From the home screen (launching the app if needed), taps the main screen's shop button. */
	static void openShop() {
		if (!(Phone.current() instanceof HomeActivity)) {
			Phone.launch();
		}
		Phone.click(embedded("MainScreenV2Activity").findViewById(R.id.shopButton));
		waitFor("真皮四季座垫");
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

	/** Taps the first visible text equal to this one on top. */
	static void tap(String text) {
		tapIn(top(), text);
	}

	static void tapIn(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + Phone.texts(Phone.current()));
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		Phone.click(view);
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The smallest view around the text that holds a view with this id (e.g. a list row). */
	static View rowOf(View root, String text, int id) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + Phone.texts(Phone.current()));
		}
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Opens a goods from the shop home's list, puts it into the cart and goes to the cart. */
	static void addToCart(String goods, String goodsNo) {
		tapIn(Phone.current().findViewById(R.id.shopHomeViewPager), goods);
		waitFor("商品编号：" + goodsNo);
		tap("加入购物车");
		tap("确定");
	}

	/** Types into the edit text with this id on top. */
	static void type(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
	}

	/** The last request the app sent to this path, waiting for it if needed. */
	static StubServers.Request request(String path) {
		Phone.until(() -> last(path) != null);
		return last(path);
	}

	static StubServers.Request last(String path) {
		StubServers.Request found = null;
		for (StubServers.Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				found = r;
			}
		}
		return found;
	}
}
