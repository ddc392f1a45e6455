package com.nordalix.client.cars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import org.robolectric.RuntimeEnvironment;

/**
 * Steps the tests of the member's cars and orders share. The screens that these screens open
 * belong to other areas: a test checks only that the tap started the right one, with the right
 * extras, then goes back.
 */
final class Screens {

	private Screens() {
	}

	/** Logs in, taps this button of the member center and waits until the screen shows the text. */
	static Activity fromMemberCenter(int button, String text) {
		StubServers.useData("src/test/resources/cars");
		Member.logIn("13800000001", "secret");
		Phone.click(button);
		Phone.until(() -> Phone.texts(Phone.current()).contains(text));
		return Phone.current();
	}

	/** Taps the view; the intent of the screen it started, which must be of this class. */
	static Intent opened(View view, Class<? extends Activity> screen) {
		Phone.click(view);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Closes the screens above the first one of this class. */
	static void backTo(Class<? extends Activity> screen) {
		while (!screen.isInstance(Phone.current())) {
			Phone.current().finish();
			Phone.settle();
		}
	}

	/** The view of this id, under root, that shows this text. */
	static View item(View root, int id, String text) {
		View found = find(root, id, text);
		if (found == null) {
			throw new AssertionError("no item " + text);
		}
		return found;
	}

	private static View find(View view, int id, String text) {
		if (view.getId() == id && shows(view, text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The requests to this path since the last clear, oldest first. */
	static Request[] requests(String path) {
		return StubServers.requests().stream().filter(r -> r.path.equals(path)).toArray(Request[]::new);
	}
}
