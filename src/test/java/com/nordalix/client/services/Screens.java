package com.nordalix.client.services;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a person does on the services screens: taps what a label says, types into a field. The
 * services' data is in src/test/resources/services.
 */
final class Screens {

	static final String DATA = "src/test/resources/services";
	/** The dealers of one area (渝中区), as the server answers an area query. */
	static final String AREA = "src/test/resources/services/area";
	/** The same endpoints answering "result":false, or 404 where it has no file. */
	static final String REFUSED = "src/test/resources/services/refused";

	private Screens() {
	}

	/** Launches the app and taps the main screen's services button. */
	static Activity openServiceCenter() {
		Phone.launch();
		return tapServicesButton();
	}

	/** The main screen is embedded in the home screen: its views are reached through it. */
	static Activity tapServicesButton() {
		Activity main = ((ActivityGroup) Phone.current()).getLocalActivityManager()
				.getActivity("MainScreenV2Activity");
		Phone.click(main.findViewById(R.id.serviceButton));
		return Phone.current();
	}

	/** Taps the label (in the dialog on top, else on the screen): its nearest clickable view. */
	static void tap(String text) {
		View view = null;
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			view = find(dialog.getWindow().getDecorView(), text);
		}
		if (view == null) {
			view = find(Phone.current().getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + Phone.texts(Phone.current()));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		Phone.click(view);
	}

	static void type(int id, String text) {
		((EditText) Phone.current().findViewById(id)).setText(text);
	}

	/** Waits until the screen (or its dialog) shows the text. */
	static void waitFor(final String text) {
		Phone.until(() -> Phone.texts(Phone.current()).contains(text));
	}

	/** The texts shown inside one view, one a line. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		for (TextView t : textViews(view)) {
			out.append(t.getText().toString().trim()).append('\n');
		}
		return out.toString();
	}

	/** The requests sent to a path, oldest first. */
	static List<StubServers.Request> requests(String path) {
		List<StubServers.Request> found = new ArrayList<StubServers.Request>();
		for (StubServers.Request r : StubServers.requests()) {
			if (r.path.equals(path)) {
				found.add(r);
			}
		}
		return found;
	}

	private static View find(View view, String text) {
		for (TextView t : textViews(view)) {
			if (t.getText().toString().trim().equals(text)) {
				return t;
			}
		}
		return null;
	}

	private static List<TextView> textViews(View view) {
		List<TextView> found = new ArrayList<TextView>();
		collect(view, found);
		return found;
	}

	private static void collect(View view, List<TextView> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), found);
			}
		}
	}
}
