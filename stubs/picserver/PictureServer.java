package picserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the picture server, over a folder of pictures with one sub-folder per hx id.
 * "/tuku?p=N&pg=M[&hx=H]" lists page N (from 1) of M pictures in file-name order, of folder H or of
 * all; "/H/name.png" answers the picture and "/H/name_r.png" the same picture at half its size.
 * The app reaches it through the JVM's proxy settings, as its picture host is fixed.
 */
public class PictureServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/pictures"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("picture server on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body = path.equals("/tuku") ? list(folder, exchange.getRequestURI().getRawQuery())
						: picture(folder, path);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static byte[] list(File folder, String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		List<String> names = new ArrayList<String>();
		File[] dirs = params.containsKey("hx") ? new File[] { new File(folder, params.get("hx")) }
				: folder.listFiles();
		for (File dir : dirs) {
			String[] files = dir.list();
			for (int i = 0; files != null && i < files.length; i++) {
				names.add("/" + dir.getName() + "/" + files[i]);
			}
		}
		String[] sorted = names.toArray(new String[0]);
		Arrays.sort(sorted);
		int size = Integer.parseInt(params.get("pg"));
		int from = (Integer.parseInt(params.get("p")) - 1) * size;
		StringBuilder json = new StringBuilder("{\"content\":[");
		for (int i = Math.max(0, from); i < Math.min(from + size, sorted.length); i++) {
			BufferedImage image = ImageIO.read(new File(folder, sorted[i]));
			json.append(i > from ? "," : "").append("{\"filename\":\"").append(sorted[i])
					.append("\",\"width\":").append(image.getWidth()).append(",\"height\":")
					.append(image.getHeight()).append('}');
		}
		return json.append("]}").toString().getBytes("UTF-8");
	}

	private static byte[] picture(File folder, String path) throws IOException {
		File file = new File(folder, path);
		if (file.isFile()) {
			return java.nio.file.Files.readAllBytes(file.toPath());
		}
		File original = new File(folder, path.replace("_r.", "."));
		if (!path.contains("_r.") || !original.isFile()) {
			return null;
		}
		BufferedImage image = ImageIO.read(original);
		int w = Math.max(1, image.getWidth() / 2), h = Math.max(1, image.getHeight() / 2);
		BufferedImage reduced = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				reduced.setRGB(x, y, image.getRGB(x * image.getWidth() / w, y * image.getHeight() / h));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(reduced, "png", out);
		return out.toByteArray();
	}
}
