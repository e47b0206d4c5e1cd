/*
 * Runs each request on a new thread. request builds a URL-encoded query from every parameter
 * except url and requestype, sends it as a GET query or a POST body, and reads the whole reply as
 * UTF-8 text. dorequest parses that text as a JSON object and posts either the object or any
 * exception to the listener on the main looper, with the caller's tag.
 */
package com.lorvelia.wireless.ktvpic.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the request off the main thread, by the method that "requestype" names, to "url"; the
 * other parameters go as the query (or, for post, as the form body).
 */
public class To8toRequestInterfaceImp implements To8toRequestInterface {

	@Override
	public void dorequest(final To8toParameters parameters, final To8toResponseListener listener,
			Context context, final int tag) {
		// The listener is always called on the main thread, whichever thread calls dorequest.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					final JSONObject json = new JSONObject(request(parameters));
					main.post(new Runnable() {
						public void run() {
							listener.onComplete(json, tag);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							listener.onException(e, tag);
						}
					});
				}
			}
		}.start();
	}

	private static String request(To8toParameters parameters) throws IOException {
		StringBuilder query = new StringBuilder();
		// The map keeps insertion order, so parameters a=1 and b="x y" give "a=1&b=x+y".
		for (Map.Entry<String, String> p : parameters.params.entrySet()) {
			if (!p.getKey().equals("url") && !p.getKey().equals("requestype")) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		// The match ignores case, so "POST" also posts; any other value, or none, sends a GET.
		boolean post = "post".equalsIgnoreCase(parameters.params.get("requestype"));
		String url = parameters.params.get("url");
		// A GET with parameters appends "?" and the query; a POST, or an empty query, uses url
		// unchanged.
		HttpURLConnection conn = (HttpURLConnection) new URL(post || query.length() == 0 ? url
				: url + "?" + query).openConnection();
		// Both timeouts are in milliseconds: 10 s to connect and 15 s to read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		if (post) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The body must be written before getResponseCode below sends the request.
			conn.getOutputStream().write(query.toString().getBytes("UTF-8"));
		}
		try {
			// Any status but 200, other 2xx codes included, is turned into an IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on every exception.
			conn.disconnect();
		}
	}
}
