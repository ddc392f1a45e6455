package com.nordalix.client.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a person does on the community screens, for the tests of this folder: taps by the text
 * shown, and the phone's camera, which answers a capture request with a picture it writes.
 */
final class Screen {

	static final String DATA = "src/test/resources/community";

	private Screen() {
	}

	/** From the home screen: the main screen's community button, then the feed's first page. */
	static void openCommunity() {
		tapCommunity();
		waitFor("川西自驾第一天");
	}

	/** The community button, once the home screen has embedded the main screen. */
	static void tapCommunity() {
		Phone.until(() -> ((ActivityGroup) Phone.current()).getLocalActivityManager().getActivity("MainScreenV2Activity") != null);
		Phone.click(R.id.communityButton);
	}

	/** Logs the member with this phone in, then back on the home screen. */
	static void logIn(String phone) {
		Member.logIn(phone, "123456");
		Phone.click(R.id.backButton);
	}

	static String shown() {
		return Phone.texts(Phone.current());
	}

	static String textOf(int id) {
		return ((TextView) Phone.current().findViewById(id)).getText().toString();
	}

	/** The text of the view with this id in the list item that shows the text. */
	static String textIn(String item, int id) {
		return ((TextView) inItem(item, id)).getText().toString();
	}

	/** On the login screen the app opened: the member's phone and password, then login. */
	static void logInHere() {
		type(R.id.authPhoneEditText, "13800000001");
		type(R.id.userPassEditText, "123456");
		Phone.click(R.id.do_login);
	}

	/** Types into the top screen's field. */
	static EditText type(int id, String text) {
		EditText field = (EditText) Phone.current().findViewById(id);
		field.setText(text);
		return field;
	}

	static void waitFor(final String text) {
		Phone.until(() -> Phone.texts(Phone.current()).contains(text));
	}

	/** The shown view whose text is this, on the top screen or its dialog. */
	static TextView text(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = null;
		if (dialog != null && dialog.isShowing()) {
			found = find(dialog.getWindow().getDecorView(), text);
		}
		if (found == null) {
			found = find(Phone.current().getWindow().getDecorView(), text);
		}
		if (found == null) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + Phone.texts(Phone.current()));
		}
		return (TextView) found;
	}

	private static View find(View view, String text) {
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

	/** The view with this id in the list item that shows the text (a post's title, a comment). */
	static View inItem(String text, int id) {
		View view = text(text);
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		return view.findViewById(id);
	}

	/** A finger on the text: the first view from it up that takes clicks gets the tap. */
	static void tap(String text) {
		View view = text(text);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		Phone.click(view);
	}

	static void tapInItem(String text, int id) {
		Phone.click(inItem(text, id));
	}

	/** The sure button of the dialog that asks. */
	static void sure() {
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(final String text) {
		Phone.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The requests sent to this path (e.g. "/v2/post/good"), oldest first. */
	static List<StubServers.Request> sent(String path) {
		List<StubServers.Request> found = new ArrayList<StubServers.Request>();
		for (StubServers.Request request : StubServers.requests()) {
			if (request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	static StubServers.Request waitSent(final String path) {
		Phone.until(() -> !sent(path).isEmpty());
		return sent(path).get(sent(path).size() - 1);
	}

	/**
	 * Taps a view that leads to the camera; the camera takes a picture into the file the app
	 * named (EXTRA_OUTPUT) and returns RESULT_OK, as a phone's camera app does. Other screens
	 * opened on the way start as usual.
	 */
	static File tapToCamera(View view) throws IOException {
		return new File(Media.path(answer(view, MediaStore.ACTION_IMAGE_CAPTURE, true, null)));
	}

	/** As tapToCamera, but the person leaves the camera without a picture (RESULT_CANCELED). */
	static void tapToCameraAndCancel(View view) throws IOException {
		answer(view, MediaStore.ACTION_IMAGE_CAPTURE, false, null);
	}

	/** Taps a view that leads to the gallery, where the person picks this picture. */
	static void tapToGallery(View view, File picture) throws IOException {
		answer(view, Intent.ACTION_PICK, true, picture);
	}

	/**
	 * Taps the view; the phone hands the request with this action to the camera, which takes a
	 * picture into EXTRA_OUTPUT (whose URI is returned), or to the gallery, where the picture is
	 * picked; the answer goes back to the screen that asked.
	 */
	private static Uri answer(View view, final String action, boolean ok, File picked) throws IOException {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		final int before = Phone.handedOn().size();
		Phone.click(view);
		Phone.until(() -> Phone.handedOn().size() > before);
		Intent request = Phone.handedOn().get(Phone.handedOn().size() - 1);
		assertEquals(action, request.getAction());
		Uri uri;
		Intent data = null;
		if (picked == null) {
			uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (ok) {
				picture(new File(Media.path(uri)));
			}
		} else {
			uri = Media.add(picked.getPath());
			data = new Intent().setData(uri);
		}
		shadowOf(Phone.current()).receiveResult(request, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		Phone.settle();
		return uri;
	}

	/**
	 * The phone's media store, as far as the camera and the gallery use it: Android hands a camera
	 * request's file to it (scan_file) and gets a content URI back; a gallery pick's content URI
	 * gives the file's path in the DATA column.
	 */
	public static class Media extends ContentProvider {

		private static final List<String> files = new ArrayList<String>();

		/** A picture in the gallery: its content URI. */
		static synchronized Uri add(String path) {
			files.add(path);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		static synchronized String path(Uri uri) {
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			}
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { path(uri) });
			return cursor;
		}

		// the camera and the gallery use no more of it
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture of 64 by 48 pixels (black), as a PNG file. */
	static void picture(File file) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** The phone is on mobile data, its Wi-Fi off. */
	static void mobileData() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(info.getType() != ConnectivityManager.TYPE_WIFI);
		}
	}

	/** Asks the phone's location stand-in to fix this place, until clearLocation(). */
	static void location(String latitude, String longitude, String address) {
		System.setProperty("stub.location.latitude", latitude);
		System.setProperty("stub.location.longitude", longitude);
		System.setProperty("stub.location.address", address);
	}

	static void clearLocation() {
		System.clearProperty("stub.location.latitude");
		System.clearProperty("stub.location.longitude");
		System.clearProperty("stub.location.address");
	}
}
