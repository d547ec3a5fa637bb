package standin.sellelor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer;

/**
 * Stand-in (not part of the app) for the light-show server of com.sellelor.lib's FFTEngine, on 127.0.0.1:8183.
 * GET /update: the current show, data/sellelor/update.txt ("score N", then one "file NAME" line a file);
 * GET /files/NAME: that file, from data/sellelor/files/; POST /analytics: keeps the posted figures;
 * POST /upload?name=NAME: keeps the posted file. Both posts answer "ok".
 */
public class LightshowServer extends StandInServer {

	public static final int PORT = 8183;
	public static final LightshowServer INSTANCE = new LightshowServer();

	public final List<String> analytics = new ArrayList<String>();
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

	public static void main(String[] args) throws IOException {
		INSTANCE.start(PORT);
		System.out.println("light-show server on http://127.0.0.1:" + PORT + "/");
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/update")) {
			body = data("sellelor/update.txt");
		} else if (path.startsWith("/files/") && !path.contains("..")) {
			body = data("sellelor" + path);
		} else if (path.equals("/analytics") && ex.getRequestMethod().equals("POST")) {
			analytics.add(new String(readAll(ex.getRequestBody()), "UTF-8"));
			body = "ok".getBytes();
		} else if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
			uploads.put(form(ex.getRequestURI().getRawQuery()).get("name"), readAll(ex.getRequestBody()));
			body = "ok".getBytes();
		}
		if (body == null) {
			send(ex, 404, "text/plain", "not here");
		} else {
			send(ex, 200, path.endsWith(".html") ? "text/html" : "text/plain", body);
		}
	}
}
