/*
 * Android bitmap helpers that fetch and decode a remote image, decode a URI or an image file with
 * downsampling, shrink an image file in place to a height, and convert between Bitmap and
 * Drawable. Most failures come back as null and are logged under TAG. OutOfMemoryError is caught
 * beside the other failures, so an image too large for memory also yields null.
 */
package com.nordalix.client.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：远程图片下载、解码、压缩与 Bitmap/Drawable 转换
 */
public class ImageUtils {

	static final String TAG = ImageUtils.class.getSimpleName();

	/** 压缩后保存的 JPEG 质量 */
	public static final int JPEG_QUALITY = 80;

	/**
	 * 下载远程图片并解码
	 * 
	 * @param imageUrl 图片地址(http 或 https)
	 * @param scale 缩小倍数(BitmapFactory 的 inSampleSize)，1 为原图大小，2 为长宽各一半
	 * @return 图片；下载失败、服务器返回非 2xx 或数据不是图片时返回 null
	 */
	public static Bitmap getRemoteImageToBitmap(String imageUrl, int scale) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(NetUtils.CONNECT_TIMEOUT);
			conn.setReadTimeout(NetUtils.READ_TIMEOUT);
			conn.setDoInput(true);
			// Reading the status sends the request; a non-2xx answer returns null before any body
			// is read, and the timeouts above come from NetUtils.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.w(TAG, "GET " + imageUrl + " HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] data;
			try {
				// The whole body is read into memory first so decodeByteArray sees the complete
				// image; the stream is closed even if reading fails.
				data = readAll(in);
			} finally {
				in.close();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A scale below 1 becomes 1, so 0 or -3 decode at full size, while 2 gives half the
			// width and height, a quarter of the pixels.
			options.inSampleSize = scale < 1 ? 1 : scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.e(TAG, "GET " + imageUrl + " failed: " + e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "GET " + imageUrl + " out of memory");
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int len;
		while ((len = in.read(b)) != -1) {
			buffer.write(b, 0, len);
		}
		return buffer.toByteArray();
	}

	/**
	 * 按缩小倍数解码图片，内存不足时返回 null 而不是让程序崩溃
	 * 
	 * @param uri 图片地址(file:// 或 content://)
	 * @param scale 缩小倍数(inSampleSize)
	 * @return 图片，数据不是图片或内存不足时为 null
	 * @throws FileNotFoundException 图片不存在
	 */
	public static Bitmap safeDecodeStream(Uri uri, int scale, ContentResolver resolver)
			throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale < 1 ? 1 : scale;
		// A missing image throws FileNotFoundException out of here before any decoding; a stream
		// that is not an image decodes to null.
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decode " + uri + " out of memory");
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解码图片文件为 Drawable，宽度超过屏幕宽度的图片按2的倍数缩小
	 * 
	 * @return 图片，文件不存在或不是图片时为 null
	 */
	public static Drawable decodeFile(File file, Context context) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		// With maxWidth at 0 the condition below would hold for every width, so the loop is
		// skipped then.
		if (maxWidth > 0) {
			// Halves until the next halving would fall below the screen width. A 3000 px image on
			// a 720 px screen goes to 2, then to 4 (750 px), and stops before 8 (375 px).
			while (bounds.outWidth / (sampleSize * 2) >= maxWidth) {
				sampleSize *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decode " + file + " out of memory");
			return null;
		}
	}

	/**
	 * 压缩图片文件：高度超过 height 的图片按比例缩小到该高度，以 JPEG 覆盖原文件；不超过的不变。
	 * 
	 * @param filePath 图片文件路径
	 * @param height 最大高度(像素)
	 */
	public static void compressImage(String filePath, int height) {
		if (filePath == null) {
			return;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bounds);
		// Leaves the file untouched when it cannot be read as an image (no positive size) or is
		// already no taller than height.
		if (bounds.outHeight <= 0 || bounds.outWidth <= 0 || bounds.outHeight <= height) {
			return;
		}
		// 先按2的倍数缩小解码以节省内存，再精确缩放到目标高度
		int sampleSize = 1;
		// Example: 1800×2400 with height 500 goes to 2 (1200) and 4 (600) but not 8 (300), so it
		// decodes at 450×600 before the exact scale.
		while (bounds.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = null;
		Bitmap scaled = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
			if (bitmap == null) {
				return;
			}
			// Width keeps the aspect ratio, so 450 × 500 / 600 rounds to 375; Math.max keeps a
			// very narrow image at least one pixel wide.
			int width = Math.max(1,
					Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
			scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			OutputStream out = new FileOutputStream(filePath);
			try {
				scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "compress " + filePath + " out of memory");
		} finally {
			// createScaledBitmap hands back its source when the size is unchanged, such as a
			// decode landing exactly on height; this check keeps that bitmap from being recycled
			// twice.
			if (scaled != null && scaled != bitmap) {
				scaled.recycle();
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Bitmap 转换为 Drawable，bitmap 为 null 时返回 null
	 */
	@SuppressWarnings("deprecation")
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Drawable 转换为 Bitmap，drawable 为 null 时返回 null
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is returned, not a copy, so recycling the result also
		// empties the drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a plain color, report -1; clamping to 1
		// keeps createBitmap from rejecting the size.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
