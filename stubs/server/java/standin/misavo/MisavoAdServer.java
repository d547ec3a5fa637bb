package standin.misavo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer;

/**
 * Stand-in (not part of the app) for the ad server of com.misavo.library's AdView, on 127.0.0.1:8184.
 * GET /ad?LR_PUBLISHER_ID=...: the VAST document kept for that publisher in data/misavo/vast-{id}.xml, where
 * "{server}" becomes this server's address; an empty VAST (no ad) for any other publisher. The ad videos
 * themselves can't be had: /media/ answers 404, so a device plays the app's fallback.
 */
public class MisavoAdServer extends StandInServer {

	public static final int PORT = 8184;
	public static final MisavoAdServer INSTANCE = new MisavoAdServer();

	public static void main(String[] args) throws IOException {
		INSTANCE.start(PORT);
		System.out.println("misavo ad server on http://127.0.0.1:" + PORT + "/ad");
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/ad")) {
			send(ex, 404, "text/plain", "not here");
			return;
		}
		String publisher = form(ex.getRequestURI().getRawQuery()).get("LR_PUBLISHER_ID");
		byte[] vast = publisher == null || !publisher.matches("\\w+") ? null : data("misavo/vast-" + publisher + ".xml");
		String body = vast == null ? "<VAST version=\"2.0\"/>"
				: new String(vast, StandardCharsets.UTF_8).replace("{server}", "http://" + ex.getRequestHeaders().getFirst("Host"));
		send(ex, 200, "text/xml", body);
	}
}
