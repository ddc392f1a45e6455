/*
 * Stand-in for the app's HTTP(S) servers: every host name the code calls (api.motorapp.example,
 * cms.motorapp.example, autoadmin.*, the update server update.example, the private message
 * server mq.motorapp.example, ...). The hosts file stubs/hosts points all of them at 127.0.0.1,
 * where this server answers on port 80 and, with TLS, on port 443. It holds no answers itself:
 * every answer is a file in the data folder.
 *
 * Start:   java stubs/server/ApiServer.java <dataDir>      (as root, for ports 80 and 443)
 * In-process: the class has no package, so code in a package reaches it by reflection, as
 * src/test/java/com/nordalix/client/testing/StubServers.java does. Public static methods:
 * start(Path) (once per JVM), setDataDir(Path), requests(), clearRequests().
 *
 * System property: stub.keystore - the TLS key store (PKCS12/JKS, password "changeit", made by
 * stubs/certs.sh); default target/stub-keystore.jks. Port 443 is served only if it exists.
 *
 * Parameters of a request: the query string's, then the body's - a form-encoded body
 * (k=v&k=v, UTF-8, empty pieces such as "&&" skipped) or the text parts of a multipart/form-data
 * body; a multipart file part is not a parameter but is recorded by its part name and size.
 *
 * Which file answers. The request path is taken without its host, without leading or
 * trailing "/" (e.g. "v2/advertis/index"). A path with a ".." segment answers 404. For each
 * base folder, first <data>/<host> (the Host header without port), then <data> itself:
 *   1. If <base>/<path> is a folder (one file per key value): the first parameter, in
 *      parameter order, whose value names a file in it - "<value>" or "<value>.<ext>" - answers;
 *      else "default" or "default.<ext>" in it.
 *   2. Else the path's own file: "<base>/<path>" itself, or "<base>/<path>.<ext>".
 * "name.<ext>" means any one extension; with several, the first in name order. The first
 * base and rule that find a file answer; nothing found answers 404 with an empty body.
 * Examples:
 *   GET  http://api.motorapp.example/v2/advertis/index
 *        -> data/api.motorapp.example/v2/advertis/index.json, else data/v2/advertis/index.json
 *   GET  http://api.motorapp.example/v2/goods/getgoodsinfo?id=42
 *        -> data/v2/goods/getgoodsinfo/42.json, else data/v2/goods/getgoodsinfo/default.json
 *   GET  http://api.motorapp.example/image/show?id=7   -> data/image/show/7.jpg
 *   GET  http://update.example/verupdate.xml            -> data/verupdate.xml (served as it is)
 *   POST https://api.carservice.example/v2/partner/reserve (form) -> data/v2/partner/reserve.json
 * Content type by extension: json, xml, html/htm, txt (UTF-8 text), png, jpg/jpeg, gif, apk;
 * anything else application/octet-stream.
 *
 * Every request is logged to stdout (method, scheme, host, path, parameters, file parts, the
 * status and the answering file) and kept in memory, see requests().
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

	private static final char[] STORE_PASSWORD = "changeit".toCharArray();
	private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern PART_FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

	private static volatile Path dataDir;
	private static boolean started = false;
	private static final List<Map<String, Object>> REQUESTS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java stubs/server/ApiServer.java <dataDir>");
			System.exit(2);
		}
		start(Paths.get(args[0]));
	}

	/**
	 * Starts the server on the data folder, once per JVM; later calls do nothing (setDataDir
	 * switches the folder).
	 */
	public static synchronized void start(Path data) throws Exception {
		if (started) {
			return;
		}
		setDataDir(data);
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ApiServer");
			t.setDaemon(true);
			return t;
		});
		InetAddress loopback = InetAddress.getByAddress("localhost", new byte[] { 127, 0, 0, 1 });
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		http.createContext("/", exchange -> handle(exchange, "http"));
		http.setExecutor(executor);
		http.start();
		String tls = "no TLS (no key store)";
		Path keystore = Paths.get(System.getProperty("stub.keystore", "target/stub-keystore.jks"));
		if (Files.isRegularFile(keystore)) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(keystore.toFile(), STORE_PASSWORD), STORE_PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", exchange -> handle(exchange, "https"));
			https.setExecutor(executor);
			https.start();
			tls = "https 127.0.0.1:443 (" + keystore + ")";
		}
		started = true;
		System.out.println("[ApiServer] http 127.0.0.1:80, " + tls + ", data " + dataDir.toAbsolutePath());
	}

	/** Switches the folder answers are read from. */
	public static void setDataDir(Path data) {
		dataDir = data;
	}

	/**
	 * The requests so far, oldest first. Each is a map: "method", "scheme", "host", "path"
	 * (Strings), "params" (List of Map.Entry name to value, in order), "files" (Map part name to
	 * size in bytes), "status" (Integer), "file" (the answering file as a String, or null).
	 */
	public static List<Map<String, Object>> requests() {
		synchronized (REQUESTS) {
			return new ArrayList<Map<String, Object>>(REQUESTS);
		}
	}

	public static void clearRequests() {
		REQUESTS.clear();
	}

	private static void handle(HttpExchange exchange, String scheme) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = exchange.getRequestURI().getPath();
			path = path == null ? "" : path.replaceAll("^/+|/+$", "");
			List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
			Map<String, Long> files = new LinkedHashMap<String, Long>();
			Map<String, String> fileNames = new LinkedHashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0) {
				if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
					parseMultipart(body, contentType, params, files, fileNames);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				}
			}

			Path file = resolve(host, path, params);
			int status = file == null ? 404 : 200;

			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("method", method);
			record.put("scheme", scheme);
			record.put("host", host);
			record.put("path", "/" + path);
			record.put("params", Collections.unmodifiableList(params));
			record.put("files", Collections.unmodifiableMap(files));
			record.put("status", status);
			record.put("file", file == null ? null : file.toString());
			REQUESTS.add(record);
			StringBuilder log = new StringBuilder("[ApiServer] ").append(method).append(' ').append(scheme)
					.append("://").append(host).append('/').append(path).append(' ').append(params);
			for (Map.Entry<String, Long> f : files.entrySet()) {
				log.append(" file ").append(f.getKey()).append('=').append(fileNames.get(f.getKey()))
						.append(" (").append(f.getValue()).append(" bytes)");
			}
			log.append(" -> ").append(status).append(file == null ? "" : " " + file);
			System.out.println(log);

			if (file == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] answer = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", contentType(file));
			if (method.equalsIgnoreCase("HEAD")) {
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			exchange.close();
		}
	}

	/** The answering file by the rules in the header, or null. */
	private static Path resolve(String host, String path, List<Map.Entry<String, String>> params) throws IOException {
		Path data = dataDir;
		for (String segment : path.split("/")) {
			if (segment.equals("..")) {
				return null;
			}
		}
		List<Path> bases = new ArrayList<Path>();
		if (!host.isEmpty() && !host.contains("/") && !host.startsWith(".")) {
			bases.add(data.resolve(host));
		}
		bases.add(data);
		for (Path base : bases) {
			Path target = path.isEmpty() ? base : base.resolve(path);
			if (Files.isDirectory(target)) {
				for (Map.Entry<String, String> param : params) {
					String value = param.getValue();
					if (value.isEmpty() || value.contains("/") || value.contains("\\") || value.startsWith(".")) {
						continue;
					}
					Path found = named(target, value);
					if (found != null) {
						return found;
					}
				}
				Path found = named(target, "default");
				if (found != null) {
					return found;
				}
			}
			if (!path.isEmpty()) {
				Path found = named(target.getParent(), target.getFileName().toString());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The file "name" in dir, else the first "name.<ext>" in name order, else null. */
	private static Path named(Path dir, String name) throws IOException {
		if (!Files.isDirectory(dir)) {
			return null;
		}
		Path exact = dir.resolve(name);
		if (Files.isRegularFile(exact)) {
			return exact;
		}
		try (Stream<Path> entries = Files.list(dir)) {
			return entries.filter(p -> Files.isRegularFile(p))
					.filter(p -> {
						String n = p.getFileName().toString();
						return n.startsWith(name + ".") && n.indexOf('.', name.length() + 1) < 0;
					})
					.sorted().findFirst().orElse(null);
		}
	}

	private static String contentType(Path file) {
		String name = file.getFileName().toString().toLowerCase();
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
		switch (ext) {
		case "json":
			return "application/json; charset=utf-8";
		case "xml":
			return "text/xml; charset=utf-8";
		case "html":
		case "htm":
			return "text/html; charset=utf-8";
		case "txt":
			return "text/plain; charset=utf-8";
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "apk":
			return "application/vnd.android.package-archive";
		default:
			return "application/octet-stream";
		}
	}

	/** Adds the k=v pairs of a form-encoded string (UTF-8), skipping empty pieces. */
	private static void parseForm(String form, List<Map.Entry<String, String>> params) {
		if (form == null) {
			return;
		}
		for (String piece : form.split("&")) {
			if (piece.isEmpty()) {
				continue;
			}
			int eq = piece.indexOf('=');
			String name = eq < 0 ? piece : piece.substring(0, eq);
			String value = eq < 0 ? "" : piece.substring(eq + 1);
			params.add(new AbstractMap.SimpleImmutableEntry<String, String>(decode(name), decode(value)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Adds the text parts as parameters and records the file parts' sizes and file names. */
	private static void parseMultipart(byte[] body, String contentType, List<Map.Entry<String, String>> params,
			Map<String, Long> files, Map<String, String> fileNames) {
		Matcher m = BOUNDARY.matcher(contentType);
		if (!m.find()) {
			return;
		}
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			// The part runs from after the delimiter's line break to before the next one's.
			int partStart = start + 2;
			int partEnd = next - 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headersEnd < 0 || headersEnd > partEnd) {
				pos = next;
				continue;
			}
			String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
			int contentStart = headersEnd + 4;
			int length = Math.max(0, partEnd - contentStart);
			String disposition = "";
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					disposition = line.substring("content-disposition:".length());
				}
			}
			Matcher name = PART_NAME.matcher(disposition);
			Matcher filename = PART_FILENAME.matcher(disposition);
			if (name.find()) {
				if (filename.find()) {
					files.put(name.group(1), (long) length);
					fileNames.put(name.group(1), filename.group(1));
				} else {
					params.add(new AbstractMap.SimpleImmutableEntry<String, String>(name.group(1),
							new String(body, contentStart, length, StandardCharsets.UTF_8)));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream body = in) {
			return body.readAllBytes();
		}
	}
}
