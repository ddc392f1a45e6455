package com.nordalix.client.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.model.MemberCarInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: the phone the app runs on under Robolectric. It starts the activities and
 * services that the app asks for, as Android does, keeps the back stack, hands results back, and
 * lets time pass: the main looper's clock runs five times faster than the wall clock, so that
 * background threads (network) get real time while delayed UI work comes soon.
 */
public final class Phone {

	/** The phone's IMEI: a real phone has one, and HomeActivity starts its services only then. */
	public static final String DEVICE_ID = "860000000000001";

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private static final List<Integer> requestCodes = new ArrayList<Integer>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** The id that every TelephonyManager answers (ShadowPhoneTelephonyManager); none until launch. */
	static String deviceId;

	private static final List<Intent> handedOn = new ArrayList<Intent>();

	private Phone() {
	}

	/**
	 * The intents that the app handed to other apps (the dialer, the share sheet, the camera, the
	 * installer), oldest first; the phone does not run those apps.
	 */
	public static List<Intent> handedOn() {
		return handedOn;
	}

	/** Starts the app as its icon does: the manifest's launcher activity, then lets it settle. */
	public static Activity launch() {
		reset();
		Application app = RuntimeEnvironment.getApplication();
		deviceId = DEVICE_ID;
		onWifi(app);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setComponent(new ComponentName(app, launcher.activityInfo.name));
		start(main, -1);
		settle();
		return current();
	}

	/** The activity on top of the back stack. */
	public static Activity current() {
		if (!stack.isEmpty() && stack.get(stack.size() - 1).get().getApplication() != RuntimeEnvironment.getApplication()) {
			// The screens of an earlier test, whose app Robolectric has since replaced.
			reset();
		}
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Opens a screen directly, as another app or a notification does. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			requestCodes.add(requestCode);
			controller.setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The back key: the top activity handles it, as on a phone. */
	public static void back() {
		Activity top = current();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && ownerOf(dialog) == top) {
			dialog.onBackPressed();
		} else {
			// A phone used by touch has no focused view, so the key reaches the top activity: its own
			// onKeyDown where it has one, else the default, which goes back.
			if (handlesKeys(top.getClass())) {
				top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				top.onBackPressed();
			}
		}
		settle();
	}

	/** The phone is on Wi-Fi: the networks have their type names, and Wi-Fi is connected. */
	private static void onWifi(Application app) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
			ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
			Shadow.<ShadowNetworkInfo> extract(info).setConnectionStatus(wifi);
		}
	}

	/**
	 * A view of the top activity, or of the activities it embeds (HomeActivity's tabs and the like,
	 * whose windows are roots of their own), by id.
	 */
	public static View find(int id) {
		View view = current().findViewById(id);
		if (view == null && current() instanceof ActivityGroup) {
			LocalActivityManager embedded = ((ActivityGroup) current()).getLocalActivityManager();
			Map<String, ?> records = ReflectionHelpers.getField(embedded, "mActivities");
			for (String name : records.keySet()) {
				Activity child = embedded.getActivity(name);
				if (child != null && (view = child.getWindow().getDecorView().findViewById(id)) != null) {
					break;
				}
			}
		}
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + current());
		}
		return view;
	}

	/** Whether the app's activity class (or an app class it extends) has its own onKeyDown. */
	private static boolean handlesKeys(Class<?> type) {
		for (; !type.getName().startsWith("android."); type = type.getSuperclass()) {
			try {
				type.getDeclaredMethod("onKeyDown", int.class, KeyEvent.class);
				return true;
			} catch (NoSuchMethodException e) {
				// not here: look at the class it extends
			}
		}
		return false;
	}

	/** The activity a dialog was made on. */
	private static Activity ownerOf(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/** Clicks a view of the top activity (or of one it embeds) and lets the app respond. */
	public static void click(int id) {
		click(find(id));
	}

	public static void click(View view) {
		view.performClick();
		settle();
	}

	/** Lets about a second of wall time pass while the phone does what the app asks for. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Lets time pass until the condition holds; fails after 15 seconds of wall time. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen shows:\n" + texts(current()));
			}
			step();
		}
	}

	private static void step() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(service.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
		}
		reportRunningServices(app);
		if (!stack.isEmpty()) {
			IntentForResult next;
			while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent() == null) {
					ResolveInfo own = app.getPackageManager().resolveActivity(next.intent, 0);
					if (own == null || !app.getPackageName().equals(own.activityInfo.packageName)) {
						handedOn.add(next.intent);
						continue;
					}
					next.intent.setClassName(app, own.activityInfo.name);
				}
				start(next.intent, next.requestCode);
			}
			finishTop();
		}
	}

	/** ActivityManager.getRunningServices answers with the services the phone runs. */
	private static void reportRunningServices(Application app) {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		try {
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pops finished activities, handing a result to the one below where it asked for one. */
	private static void finishTop() {
		if (current() instanceof ActivityGroup) {
			Map<String, ?> records = ReflectionHelpers.getField(
					((ActivityGroup) current()).getLocalActivityManager(), "mActivities");
			for (String name : records.keySet()) {
				Activity child = ((ActivityGroup) current()).getLocalActivityManager().getActivity(name);
				if (child != null && child.isFinishing()) {
					// On a phone an embedded activity's finish() finishes the activity that holds it.
					current().finish();
				}
			}
		}
		while (!stack.isEmpty() && current().isFinishing()) {
			ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
			int requestCode = requestCodes.remove(requestCodes.size() - 1);
			top.pause().stop().destroy();
			if (!stack.isEmpty()) {
				Activity below = current();
				if (requestCode >= 0) {
					shadowOf(below).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(),
							shadowOf(top.get()).getResultIntent());
				}
				stack.get(stack.size() - 1).restart().start().resume();
			}
		}
	}

	/** The shown TextView with exactly this text inside the view, or null. */
	public static TextView withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown view with this text: in the open dialog if there is one, else on the top screen; or null. */
	public static TextView withText(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return withText(dialog.getWindow().getDecorView(), text);
		}
		return withText(current().getWindow().getDecorView(), text);
	}

	/** Every text shown on the activity's screen, one a line, in the order of its views. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		if (activity != null) {
			collect(activity.getWindow().getDecorView(), out);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Forgets the last test's screens and services, and the app's in-memory state, as a new app
	 * process starts without them (Robolectric keeps the app's static fields from test to test).
	 */
	public static void reset() {
		stack.clear();
		requestCodes.clear();
		services.clear();
		deviceId = null;
		handedOn.clear();
		BusinessInfo.activeMap.clear();
		BusinessInfo.cityMap.clear();
		BusinessInfo.dealerMap.clear();
		BusinessInfo.memberInfo = null;
		BusinessInfo.pushMessageList.clear();
		BusinessInfo.funHashMap.clear();
		BusinessInfo.postMap.clear();
		BusinessInfo.brandIndexList = null;
		BusinessInfo.editUserCar = new MemberCarInfo();
		BusinessInfo.carMap.clear();
		BusinessInfo.userHeadImageMap.clear();
		BusinessInfo.imageMap.clear();
		BusinessInfo.userActionFollowCache = "";
	}
}
