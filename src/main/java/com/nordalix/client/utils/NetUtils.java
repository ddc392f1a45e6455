/*
 * Blocking HTTP helpers on HttpURLConnection. doGET and doPOST set up a connection with the shared
 * timeouts, send the request, and pass the connection to readResponse. readResponse checks for a
 * 2xx status and decodes the body in the charset the response names, or else the caller's default.
 * Both return the body text or null, and disconnect any connection they opened.
 */
package com.nordalix.client.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具(HttpURLConnection，支持 http 与 https)。
 * <p>
 * 成功(HTTP 2xx)时返回响应正文；连接失败、超时或服务器返回其他状态码时返回 null，调用者据此判断请求失败。
 * </p>
 */
public class NetUtils {

	static final String TAG = NetUtils.class.getSimpleName();

	/** 连接超时(毫秒) */
	public static final int CONNECT_TIMEOUT = 10000;
	/** 读取超时(毫秒) */
	public static final int READ_TIMEOUT = 20000;

	/**
	 * Used to decode GET answers that name no charset, and in place of a null charset for POST.
	 */
	static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 发送 GET 请求
	 * 
	 * @param url 请求地址(含查询参数)
	 * @param debug 为 true 时输出请求地址与结果日志
	 * @return 响应正文，失败时返回 null
	 */
	public static String doGET(String url, boolean debug) {
		if (debug) {
			Log.d(TAG, "GET " + url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			// A non-2xx status comes back as null here rather than as an exception, so the debug
			// log then shows "-> null".
			String result = readResponse(conn, DEFAULT_CHARSET);
			if (debug) {
				Log.d(TAG, "GET " + url + " -> " + result);
			}
			return result;
		} catch (Exception e) {
			// GET failures are logged only with debug on, while POST failures are always logged.
			if (debug) {
				Log.e(TAG, "GET " + url + " failed: " + e);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 发送 POST 请求，正文以 application/x-www-form-urlencoded 提交
	 * 
	 * @param url 请求地址
	 * @param data 已拼接好的表单数据，如 "a=1&b=2"
	 * @param charset 正文编码，为 null 时使用 UTF-8
	 * @return 响应正文，失败时返回 null
	 */
	public static String doPOST(String url, String data, String charset) {
		if (charset == null) {
			charset = DEFAULT_CHARSET;
		}
		HttpURLConnection conn = null;
		try {
			// The body is encoded before connecting, so an unknown charset name lands in the catch
			// without opening a connection.
			byte[] body = (data == null ? "" : data).getBytes(charset);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			// The length counts bytes, not characters: "a=名" is 3 characters but 5 bytes in UTF-8.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
			return readResponse(conn, charset);
		} catch (Exception e) {
			Log.e(TAG, "POST " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读取响应正文；状态码不是 2xx 时返回 null。正文编码取自响应的 Content-Type，没有时用
	 * defaultCharset。
	 */
	private static String readResponse(HttpURLConnection conn, String defaultCharset)
			throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			Log.w(TAG, conn.getRequestMethod() + " " + conn.getURL() + " HTTP " + code);
			return null;
		}
		String charset = defaultCharset;
		String contentType = conn.getContentType();
		if (contentType != null) {
			// Example: "text/html; Charset=\"GBK\"" splits into "text/html" and "Charset=\"GBK\"".
			// The prefix matches case-insensitively, the quotes are stripped and GBK is used; if
			// several charset parts appear, the last one wins.
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					charset = part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				buffer.write(b, 0, len);
			}
			// An unknown charset name throws UnsupportedEncodingException here, which both callers
			// catch and turn into null.
			return new String(buffer.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
