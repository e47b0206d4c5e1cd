package com.lorvelia.wireless.ktvpic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import picserver.PictureServer;

/**
 * Serves stubs/pictures for a test and points the JVM's proxy at the server, as the app's picture
 * host is fixed; lets the main looper run while the app's requests are on their way.
 */
class PictureHost extends ExternalResource {

	private HttpServer server;

	/**
	 * Static so that StartApp can serve pictures without the rule. The proxy properties set here
	 * stay set after the server stops.
	 */
	static HttpServer start(File folder) throws Exception {
		// Robolectric's native graphics aborts when the loaders' threads are the first to use it
		android.graphics.BitmapFactory.decodeFile(new File(folder, "116/116_01.png").getPath());
		// Port 0 lets the system pick a free port, which is read back below for the proxy.
		HttpServer server = PictureServer.start(folder, 0);
		// Only plain http requests go through these properties, so the app's fixed picture host is
		// answered by this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	@Override
	protected void before() throws Exception {
		server = start(new File("stubs/pictures"));
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	/** Points the proxy at a port where nothing answers, as when the network is down. */
	static void cutOff() throws Exception {
		// Binding and then closing gives a port that was free a moment ago and now refuses
		// connections.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	/** Points the proxy at the server again. */
	void reconnect() {
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Has the picture list answer with this JSON instead; null lets the server answer again. */
	void answerList(String json) {
		if (json == null) {
			server.removeContext("/tuku");
			return;
		}
		// HttpServer picks the longest matching path, so /tuku reaches this context rather than
		// the server's list. Pass null before setting another answer, because a second context on
		// the same path throws.
		server.createContext("/tuku", exchange -> {
			// The content length counts bytes, not characters, so non-ASCII JSON is sent whole.
			byte[] body = json.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	/** Runs the main looper, its clock and real time along, until the condition holds. */
	static boolean await(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds, about 40 s of looper time and 5 s of real time, then one last check.
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// The sleep gives the loader and server threads real time to answer.
			Thread.sleep(25);
		}
		return condition.call();
	}
}
