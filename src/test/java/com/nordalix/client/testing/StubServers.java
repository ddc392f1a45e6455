package com.nordalix.client.testing;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test harness for the stand-in servers, started once per test JVM: the API stand-in
 * stubs/server/ApiServer.java (127.0.0.1 ports 80 and 443) and Debian's mosquitto as the push
 * broker on port 1883. The JVM must run with -Djdk.net.hosts.file=stubs/hosts and the stand-in's
 * trust store, so the app's URLs reach them.
 * <p>
 * A test calls {@link #useData(String)} with its own data folder (which starts the servers if
 * needed), runs the app, then checks {@link #requests()}; {@link #clearRequests()} forgets them.
 * <p>
 * ApiServer has no package, so it is reached by reflection, through the system class loader:
 * one server for the whole JVM, whichever Robolectric sandbox asks.
 */
public final class StubServers {

	private static final int MQTT_PORT = 1883;
	private static Class<?> apiServer;

	private StubServers() {
	}

	/**
	 * Starts ApiServer on stubs/data, and mosquitto unless something already listens on 1883.
	 * Later calls do nothing.
	 */
	public static synchronized void start() {
		if (apiServer != null) {
			return;
		}
		try {
			Class<?> server = ClassLoader.getSystemClassLoader().loadClass("ApiServer");
			server.getMethod("start", Path.class).invoke(null, Paths.get("stubs/data"));
			startMosquitto();
			apiServer = server;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
	}

	/** Answers from this folder (e.g. "src/test/resources/home") from now on. */
	public static void useData(String dir) {
		useData(Paths.get(dir));
	}

	public static void useData(Path dir) {
		start();
		call("setDataDir", new Class<?>[] { Path.class }, dir);
	}

	/** The requests the app sent since the last clear, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<Request> requests() {
		start();
		List<Request> requests = new ArrayList<Request>();
		for (Map<String, Object> r : (List<Map<String, Object>>) call("requests", new Class<?>[0])) {
			requests.add(new Request(r));
		}
		return requests;
	}

	public static void clearRequests() {
		start();
		call("clearRequests", new Class<?>[0]);
	}

	private static Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method method = apiServer.getMethod(name, types);
			return method.invoke(null, args);
		} catch (Exception e) {
			throw new IllegalStateException("ApiServer." + name, e);
		}
	}

	private static void startMosquitto() throws IOException, InterruptedException {
		if (listening(MQTT_PORT)) {
			return;
		}
		final Process mosquitto = new ProcessBuilder("mosquitto", "-p", String.valueOf(MQTT_PORT)).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				mosquitto.destroy();
			}
		});
		// Wait until the broker takes connections, for at most five seconds.
		for (int i = 0; i < 50 && !listening(MQTT_PORT) && mosquitto.isAlive(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * One request as the API stand-in recorded it.
	 */
	public static final class Request {
		public final String method;
		public final String scheme;
		public final String host;
		/** The path without host and query, starting with "/". */
		public final String path;
		/** Query parameters, then form or multipart text parameters, in order. */
		public final List<Map.Entry<String, String>> params;
		/** Multipart file parts: part name to size in bytes. */
		public final Map<String, Long> files;
		public final int status;
		/** The data file that answered, or null for a 404. */
		public final String file;

		@SuppressWarnings("unchecked")
		Request(Map<String, Object> r) {
			method = (String) r.get("method");
			scheme = (String) r.get("scheme");
			host = (String) r.get("host");
			path = (String) r.get("path");
			params = (List<Map.Entry<String, String>>) r.get("params");
			files = (Map<String, Long>) r.get("files");
			status = (Integer) r.get("status");
			file = (String) r.get("file");
		}

		/** The first value of the named parameter, or null. */
		public String param(String name) {
			for (Map.Entry<String, String> p : params) {
				if (p.getKey().equals(name)) {
					return p.getValue();
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return method + " " + scheme + "://" + host + path + " " + params + (files.isEmpty() ? "" : " files " + files)
					+ " -> " + status;
		}
	}
}
