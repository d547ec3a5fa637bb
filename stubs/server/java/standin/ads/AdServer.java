package standin.ads;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer;

/**
 * Stand-in (not part of the app) for the Garvevo ad server that the ad SDK (com.garvevo.mobilesdk) talks to, which
 * can't be had. It answers the SDK's ad requests, http://{domain}/adsdk/3.0/{net}.{subnet}/0/0/-1/GARVEVO;k=v;...,
 * from the ads kept beside it in stubs/server/data/ads/: tagType=banner with banner/{alias}.json (a default ad
 * when the alias has none), tagType=video with vast/{alias}_{vidAS}.xml (a VAST document without ads when there is
 * none). It serves the ads' files from files/, and records every request, so the mediation events (/adevent) and
 * the tracking calls (any other path, answered with an empty 200) can be checked.
 *
 * Run on its own: java -cp target/test-classes standin.ads.AdServer (listens on 127.0.0.1:8181).
 */
public class AdServer extends StandInServer {

	public static final int PORT = 8181;

	private static final AdServer INSTANCE = new AdServer();

	private final List<String> requests = new ArrayList<String>();

	public static AdServer get() {
		return INSTANCE;
	}

	/** Starts the server on its port, once. */
	public static AdServer startServer() throws IOException {
		INSTANCE.start(PORT);
		return INSTANCE;
	}

	/** The requests received so far whose path and query contain the text. */
	public synchronized List<String> requests(String containing) {
		List<String> found = new ArrayList<String>();
		for (String request : requests) {
			if (request.contains(containing)) {
				found.add(request);
			}
		}
		return found;
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		synchronized (this) {
			requests.add(query == null ? path : path + "?" + query);
		}

		if (path.startsWith("/adsdk/3.0/")) {
			Map<String, String> tag = tagParameters(path);
			String alias = tag.get("alias");
			if ("video".equals(tag.get("tagType"))) {
				byte[] vast = data("ads/vast/" + alias + "_" + tag.get("vidAS") + ".xml");
				send(ex, 200, "text/xml", vast != null ? vast : "<VAST version=\"2.0\"></VAST>".getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] ad = data("ads/banner/" + alias + ".json");
				send(ex, 200, "application/json", ad != null ? ad : data("ads/banner/default.json"));
			}
			return;
		}

		byte[] file = path.startsWith("/files/") ? data("ads" + path) : null;
		if (file != null) {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "text/plain", file);
		} else {
			// a tracking call or a mediation event: recorded above
			send(ex, 200, "text/plain", new byte[0]);
		}
	}

	/** The ";"-separated key=value parameters of the tag, the last segment of the path. */
	private static Map<String, String> tagParameters(String path) {
		String tag = path.substring(path.lastIndexOf('/') + 1);
		return form(tag.indexOf(';') < 0 ? "" : tag.substring(tag.indexOf(';') + 1).replace(';', '&'));
	}

	public static void main(String[] args) throws IOException {
		startServer();
		System.out.println("Garvevo ad server stand-in on http://127.0.0.1:" + PORT);
	}
}
