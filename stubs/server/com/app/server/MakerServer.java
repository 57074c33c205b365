package com.app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's server (stubs/, see README): a JDK HTTP server on this machine that
 * takes the feedback of useradvise.aspx, answers checkupdate.aspx from the releases published to
 * it, and serves their files under download/. Requests for the maker's address reach it through
 * Java's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=its port).
 */
public class MakerServer {
	private static final String HOST = "http://203.0.113.10";

	private final HttpServer mServer;
	private final List<String> mAdvices = new CopyOnWriteArrayList<String>();
	private final Map<String, String[]> mReleases = new ConcurrentHashMap<String, String[]>();
	private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();

	public MakerServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/cpic/useradvise.aspx", exchange -> {
			Map<String, String> query = query(exchange);
			String content = query.get("content");
			boolean ok = content != null && !content.isEmpty() && query.get("appid") != null;
			if (ok) {
				mAdvices.add(content);
			}
			answer(exchange, 200, "<result><code>" + (ok ? 1 : 0) + "</code></result>");
		});
		mServer.createContext("/cpic/checkupdate.aspx", exchange -> {
			String[] release = mReleases.get(String.valueOf(query(exchange).get("appid")));
			answer(exchange, 200, release == null ? "<result><code>0</code></result>"
					: "<result><code>1</code><versionCode>" + release[0] + "</versionCode><versionName>"
							+ release[1] + "</versionName><url>" + release[2] + "</url></result>");
		});
		mServer.createContext("/cpic/download/", exchange -> {
			byte[] file = mFiles.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
			if (file != null) {
				exchange.getResponseBody().write(file);
			}
			exchange.close();
		});
		mServer.start();
	}

	/** Publishes a release of appId; the update check answers the latest one published. */
	public void publish(String appId, int versionCode, String versionName, byte[] file) {
		String path = "/cpic/download/" + appId + "-" + versionCode + ".apk";
		mFiles.put(path, file);
		mReleases.put(appId, new String[] { String.valueOf(versionCode), versionName, HOST + path });
	}

	/** The feedback received, oldest first. */
	public List<String> advices() {
		return mAdvices;
	}

	public void stop() {
		mServer.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] body = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
