package com.app.common.bll;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the maker's request helper (stubs/, see README): an HTTP GET of url with params as
 * its query, whose XML answer the given BllXmlPull parses. A failed request leaves mResult null.
 */
public class BllObject {
	public static boolean Get(BllXmlPull bll, Context context, String url, String params,
			Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			String query = params == null ? "" : params.startsWith("&") ? params.substring(1) : params;
			conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			try {
				bll.parse(in);
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			Log.w("BllObject", "GET " + url + " failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
