/*
 * Stand-in for the ad server behind DBTRequestParames.DBTAPIURL (an ad service that can't be had
 * here): an HTTP server on 127.0.0.1 that answers the API path with the ads that its data file
 * holds for the position type asked (rqtype), draws pictures, icons and logos as solid-colour
 * PNGs of the size their path names, and answers and counts track URLs.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServer {
	public static final String API_PATH = "/AdsApiServer/api.do";
	private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)\\.png$");

	private final HttpServer server;
	private final JSONObject ads;
	/** Track URLs hit so far, in order. */
	public final List<String> trackHits = new ArrayList<String>();
	/** Paths under /held/ are answered only once this is counted down (or after ten seconds). */
	public final CountDownLatch held = new CountDownLatch(1);

	/** Serves the ads of the data file ads.json. */
	public static AdServer start() throws Exception {
		try (InputStream in = AdServer.class.getResourceAsStream("ads.json")) {
			return new AdServer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Serves the given data: an object that maps each position type to its answer, in which
	 * "{base}" stands for this server's address.
	 */
	public AdServer(String data) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ads = new JSONObject(data.replace("{base}", baseUrl()));
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool()); // a held answer keeps no other waiting
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String apiUrl() {
		return baseUrl() + API_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		Matcher size = SIZE.matcher(path);
		if (path.startsWith("/held/")) {
			try {
				held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		if (API_PATH.equals(path)) {
			String rqtype = query(uri, "rqtype");
			String answer = ads.has(rqtype) ? ads.opt(rqtype).toString()
					: "{\"status\":\"failure\",\"msg\":\"no ads for " + rqtype + "\"}";
			send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/track/")) {
			synchronized (trackHits) {
				trackHits.add(uri.toString());
			}
			send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		} else if (size.find()) {
			send(exchange, 200, "image/png", png(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), path));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String query(URI uri, String name) {
		String query = uri.getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(name) && kv.length == 2) {
				return kv[1];
			}
		}
		return "";
	}

	/** One colour per path, so a picture, an icon and a logo tell apart. */
	private static byte[] png(int width, int height, String path) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() | 0x404040).getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
