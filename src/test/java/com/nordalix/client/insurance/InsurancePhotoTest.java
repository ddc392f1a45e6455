package com.nordalix.client.insurance;

import static com.nordalix.client.insurance.Screens.last;
import static com.nordalix.client.insurance.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.nordalix.client.R;
import com.nordalix.client.activity.community.PhotoViewActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryPhotoActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;
import com.nordalix.client.testing.StubServers.Request;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Quote by photo: photos of the car's papers from the camera and the gallery,
 * the insurers and items, the upload, the photos deleted after it; on src/test/resources/insurance.
 * The phone's camera and gallery are the test's part: it answers their requests with an image
 * file it writes, as those apps do.
 */
@RunWith(RobolectricTestRunner.class)
public class InsurancePhotoTest {

	private static MediaStoreProvider media;

	@Before
	public void phone() {
		StubServers.useData(Screens.DATA);
		StubServers.clearRequests();
		// A phone with its storage mounted (the camera writes there) and its media store.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
	}

	@Test
	public void aPersonPhotographsTheCarsPapersAndAsksForAQuote() throws IOException {
		InsuranceQueryIndexActivity index = Screens.openIndex();
		IntentForResult camera = photoRequest(index.findViewById(R.id.shootDriverCardButton));
		Activity photo = Phone.current();
		assertTrue(photo instanceof InsuranceQueryPhotoActivity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File shot = shoot(camera);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.deletePhotoOneImageView).getVisibility());

		// The second photo from the gallery, through the plus of slot two.
		Phone.click(R.id.driverCardPhotoTwoImageView);
		IntentForResult pick = photoRequest(ShadowDialog.getLatestDialog().findViewById(R.id.gc));
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = media.picture("IMG_0001.jpg");
		shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		Phone.settle();
		assertEquals(View.VISIBLE, photo.findViewById(R.id.deletePhotoTwoImageView).getVisibility());

		// A filled slot shows its photo.
		Phone.click(R.id.driverCardPhotoOneImageView);
		assertTrue(Phone.current() instanceof PhotoViewActivity);
		assertEquals(shot.getPath(), Phone.current().getIntent().getStringExtra("photo_path"));
		Phone.back();

		((EditText) photo.findViewById(R.id.phoneEditText)).setText("13900000002");
		Screens.pickInsurers("人保财险");
		Screens.pickItems("第三者责任险:50万");
		assertTrue(Phone.texts(photo), Phone.texts(photo).contains("[人保财险]"));
		Phone.click(R.id.submitButton);
		waitFor("行驶证照片已收到,保险公司将在24小时内给您报价!");
		Request post = last("/v2/function/fun_ins_ask");
		assertEquals("api.insurance-app.example", post.host);
		assertEquals("13900000002", post.param("phone"));
		assertEquals("c02_人保财险", post.param("ps"));
		assertEquals(Phone.DEVICE_ID, post.param("d"));
		assertTrue(post.param("it"), post.param("it").contains("第三者责任险_50万") && post.param("it").contains("交强险"));
		assertEquals(post.files.toString(), 2, post.files.size());
		assertTrue(post.files.get("images[0]") > 0 && post.files.get("images[1]") > 0);

		File pool = new File(SystemConfig.POST_UPLOAD_POOL_PATH);
		assertEquals("the shot and the gallery picture's copy", 2, pool.list().length);
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		assertEquals("the photos are deleted after the query", 0, pool.list().length);
		assertTrue("the gallery keeps its picture", media.file(picture).exists());
		assertTrue(Phone.current() instanceof InsuranceQueryIndexActivity);
	}

	@Test
	public void aQueryNeedsAPhotoAndKeepsItsPhotosUntilItIsSent() throws IOException {
		InsuranceQueryIndexActivity index = Screens.openIndex();
		IntentForResult camera = photoRequest(index.findViewById(R.id.shootDriverCardButton));
		Activity photo = Phone.current();
		View deleteOne = photo.findViewById(R.id.deletePhotoOneImageView);
		// The person leaves the camera without a photo.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		Phone.settle();
		assertEquals(View.GONE, deleteOne.getVisibility());
		Phone.click(R.id.submitButton);
		assertTrue(Phone.texts(photo), Screens.shows("请至少上传一张您的行驶证的照片,请点击屏幕上方的任一个加号!"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));

		// A photo taken and deleted again is gone.
		Phone.click(R.id.driverCardPhotoOneImageView);
		File shot = shoot(photoRequest(ShadowDialog.getLatestDialog().findViewById(R.id.dc)));
		assertEquals(View.VISIBLE, deleteOne.getVisibility());
		Phone.click(deleteOne);
		assertFalse(shot.exists());
		assertEquals(View.GONE, deleteOne.getVisibility());
		Phone.click(R.id.submitButton);
		assertTrue(Screens.shows("请至少上传一张您的行驶证的照片,请点击屏幕上方的任一个加号!"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));

		Phone.click(R.id.driverCardPhotoThreeImageView);
		shot = shoot(photoRequest(ShadowDialog.getLatestDialog().findViewById(R.id.dc)));
		assertEquals(View.VISIBLE, photo.findViewById(R.id.deletePhotoThreeImageView).getVisibility());
		Phone.click(R.id.submitButton);
		EditText phone = (EditText) photo.findViewById(R.id.phoneEditText);
		assertEquals("这个手机号不对哟!", String.valueOf(phone.getError()));
		phone.setText("18912345678");
		Phone.click(R.id.submitButton);
		assertTrue(Screens.shows("请至少选择一家保险公司!"));
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		Screens.pickInsurers("平安保险");
		Screens.pickItems();
		assertEquals(null, last("/v2/function/fun_ins_ask"));

		// The server refuses: the photos stay for another try; the back key deletes them.
		StubServers.useData(Screens.DATA + "/refused");
		Phone.click(R.id.submitButton);
		waitFor("很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!");
		assertEquals(1, last("/v2/function/fun_ins_ask").files.size());
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		assertTrue(Phone.current() == photo && shot.exists());
		// No answer at all: the same failure.
		StubServers.useData(Screens.DATA + "/down");
		Phone.click(R.id.submitButton);
		waitFor("很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!");
		Phone.click(ShadowDialog.getLatestDialog().findViewById(R.id.sureButton));
		// Back while the query is on its way: the photos go, and the late answer shows nothing.
		Screens.sendAndGoBack(photo);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shot.exists());
		assertTrue(Phone.current() == index);
	}

	// ---------------------------------------------------------------- the phone's camera and gallery

	/**
	 * Taps a view that leads to the camera or the gallery. Phone starts the app's own screens on
	 * the way; the request that names none of them (the camera's, the gallery's) is taken here,
	 * to be answered as that app would.
	 */
	private static IntentForResult photoRequest(View view) {
		view.performClick();
		IntentForResult next;
		while ((next = shadowOf(Phone.current()).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() == null) {
				Phone.settle();
				return next;
			}
			Phone.start(next.intent, next.requestCode);
		}
		throw new AssertionError("neither the camera nor the gallery was asked for");
	}

	/** The camera: writes a picture to where it was asked to (through the media store), answers OK. */
	private static File shoot(IntentForResult camera) throws IOException {
		File file = media.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writeJpeg(file, 960, 640);
		shadowOf(Phone.current()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Phone.settle();
		return file;
	}

	/**
	 * The phone's media store (authority "media"): it names the files it scans and the gallery's
	 * pictures with content URIs, and answers a query for a URI's file (the DATA column).
	 */
	static final class MediaStoreProvider extends ContentProvider {
		private final Map<Uri, File> files = new HashMap<Uri, File>();

		/** A picture in the gallery: written to DCIM, it gets a URI. */
		Uri picture(String name) throws IOException {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
			writeJpeg(file, 800, 600);
			return add(file);
		}

		File file(Uri uri) {
			return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : files.get(uri);
		}

		private Uri add(File file) {
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 40 + files.size());
			files.put(uri, file);
			return uri;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg))); // scan_file
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { files.get(uri).getPath() });
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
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

	static void writeJpeg(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, x < width / 2 ? 0x3366cc : 0xeeeeee);
			}
		}
		ImageIO.write(image, "jpg", file);
	}
}
