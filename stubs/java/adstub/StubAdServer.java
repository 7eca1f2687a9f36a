package adstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the three ad servers (Belvevo Adnet settings, the GN ad API, Adroute's ads, images
 * and impressions); the ad services themselves are not rebuilt. It serves the files of one folder
 * by the request's path, ignoring host and query, answers 404 for a missing file, and prints and
 * keeps each request it gets. HttpURLConnection code reaches it through http.proxyHost and
 * http.proxyPort (the request then carries the absolute URL), the GN SDK through the
 * jp.co.privonia.gnadsdk.baseURL property.
 */
public final class StubAdServer {

	private final HttpServer server;
	private final File root;
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	/** Starts serving {@code root} on a free port of the loopback address. */
	public StubAdServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Points the JVM's HTTP proxy and the GN SDK's base URL at this server. */
	public StubAdServer useForAds() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("jp.co.privonia.gnadsdk.baseURL", "http://127.0.0.1:" + port() + "/yie/ld/ms");
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Each request's URI as it came: absolute through the proxy, else path and query. */
	public List<String> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		requests.add(uri);
		File file = new File(root, exchange.getRequestURI().getPath());
		boolean found = file.isFile();
		System.out.println("stub ad server: " + exchange.getRequestMethod() + " " + uri + " -> "
				+ (found ? 200 : 404));
		byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
