package standin.brightcove;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer;

/**
 * Stand-in (not part of the app) for Brightcove's media API, api.brightcove.com, on 127.0.0.1:8185. The app names
 * the host itself (Providers.BC_SERVICE); what points it here is the HTTP proxy setting ({@link #useAsProxy}), so
 * each request arrives with its host. It answers what videos.BrightCove asks:
 * /services/library?command=find_video_by_id&amp;video_id=ID&amp;video_fields=a,b&amp;token=T gives the video of
 * that id in data/brightcove/videos.json with the asked fields (named in any case), when the file's "tokens" hold
 * T; null for an unknown id; an error object for a wrong token. The videos' media can't be had: 404.
 */
public class BrightcoveServer extends StandInServer {

	public static final int PORT = 8185;
	public static final BrightcoveServer INSTANCE = new BrightcoveServer();

	public static void main(String[] args) throws IOException {
		INSTANCE.start(PORT);
		System.out.println("Brightcove's media API on 127.0.0.1:" + PORT + ": set the HTTP proxy to it");
	}

	/** Points the HTTP proxy setting of this process for its hosts at the stand-in (on), or takes them off it. */
	public static void useAsProxy(boolean on) {
		useAsProxy("api.brightcove.com", on ? PORT : 0);
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		try {
			if (host.startsWith("api.brightcove.com") && ex.getRequestURI().getPath().equals("/services/library")
					&& "find_video_by_id".equals(query.get("command"))) {
				send(ex, 200, "application/json", findVideoById(query));
			} else {
				send(ex, 404, "text/plain", "not here: " + host + ex.getRequestURI());
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static String findVideoById(Map<String, String> query) throws Exception {
		JSONObject library = new JSONObject(new String(data("brightcove/videos.json"), StandardCharsets.UTF_8));
		JSONArray tokens = library.getJSONArray("tokens");
		boolean known = false;
		for (int i = 0; i < tokens.length(); i++) {
			known |= tokens.getString(i).equals(query.get("token"));
		}
		if (!known) {
			return new JSONObject().put("error", "invalid token").toString();
		}
		JSONArray videos = library.getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			JSONObject video = videos.getJSONObject(i);
			if (String.valueOf(video.get("id")).equals(query.get("video_id"))) {
				return fields(video, query.get("video_fields")).toString();
			}
		}
		return "null";
	}

	/** The video's fields named in the comma-separated list (any case), or all of them without a list. */
	private static JSONObject fields(JSONObject video, String list) throws Exception {
		if (list == null) return video;
		List<String> asked = Arrays.asList(list.toLowerCase().split(","));
		JSONObject answer = new JSONObject();
		for (Iterator<String> keys = video.keys(); keys.hasNext();) {
			String key = keys.next();
			if (asked.contains(key.toLowerCase())) answer.put(key, video.get(key));
		}
		return answer;
	}
}
