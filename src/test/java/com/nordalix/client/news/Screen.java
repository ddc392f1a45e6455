package com.nordalix.client.news;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordalix.client.testing.Phone;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a person does on the screens of this area: taps the main screen's buttons (the main screen
 * runs embedded in HomeActivity) and taps what shows a text.
 */
final class Screen {

	private Screen() {
	}

	/** Launches the app and taps a button of the main screen; returns the screen it opened. */
	static Activity openFromMainScreen(int buttonId) {
		Phone.launch();
		Phone.until(() -> embedded(Phone.current(), "MainScreenV2Activity") != null);
		Phone.click(embedded(Phone.current(), "MainScreenV2Activity").findViewById(buttonId));
		return Phone.current();
	}

	/** An activity that a screen runs inside itself (LocalActivityManager), by its id there. */
	static Activity embedded(Activity host, String id) {
		return ((ActivityGroup) host).getLocalActivityManager().getActivity(id);
	}

	/** The shown TextView with exactly this text, inside the view (embedded screens included). */
	static TextView find(View root, String text) {
		return Phone.withText(root, text);
	}

	/** The shown view with this text: in the open dialog if there is one, else on the screen. */
	static TextView find(String text) {
		return Phone.withText(text);
	}

	static boolean shows(String text) {
		return find(text) != null;
	}

	/** Taps the text as a finger does. */
	static void tap(String text) {
		Phone.click(tappable(text));
	}

	/** The view a finger on the text taps: the nearest one holding it that answers a tap. */
	static View tappable(String text) {
		View view = find(text);
		if (view == null) {
			throw new AssertionError("no '" + text + "' on the screen:\n" + Phone.texts(Phone.current()));
		}
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}
}
