package com.nordalix.client.start;

import android.app.Activity;

import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the API stand-in answers from stubs/data, mosquitto carries the pushes, and
 * Robolectric, the host, runs the app as a phone does: it opens the launcher activity, lets the
 * screens settle, saves a screenshot (target/start/screen.png) and prints the texts shown.
 * Not part of the test run: `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServers.useData("stubs/data");
		Phone.launch();
		for (int i = 0; i < 5; i++) {
			Phone.settle();
		}
		Activity screen = Phone.current();
		File png = new File("target/start/screen.png");
		Phone.screenshot(screen, png);
		System.out.println("== " + screen.getClass().getName() + " (screenshot " + png.getAbsolutePath() + ")");
		System.out.println(Phone.texts(screen));
	}
}
