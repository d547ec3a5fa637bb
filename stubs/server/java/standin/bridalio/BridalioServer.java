package standin.bridalio;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer;

/**
 * Stand-in (not part of the app) for com.bridalio's servers, on 127.0.0.1:8182. The library names their hosts
 * itself; what points them here is the HTTP proxy setting (Android's proxy, in Java the ProxySelector:
 * {@link #useAsProxy}), so each request arrives with its host. Channels are
 * kept in data/bridalio/channels.xml (the program guide), a channel's clips in data/bridalio/clips/{channel}.xml.
 * <ul>
 * <li>channelguide.api.bridalio.com/programguide?channelType=ALL|FEATURED&amp;filters=attr=value: the guide's
 * channels (the featured ones for FEATURED), those whose attributes match the filters;</li>
 * <li>x{channel}x.api.channel.bridalio.com/2.0/channelpage: the channel's page, from its guide entry;
 * .../2.0/latestclips.xml?maxresults=N: its first N clips; .../2.0/getstream[?id=CLIP]: the stream link of the
 * channel (or of one of its clips) and whether it is live. The streams themselves can't be had: 404;</li>
 * <li>thumbnail.api.bridalio.com/thumbnail?name=...: a blank placeholder image.</li>
 * </ul>
 * {channel} is a channel's shortName with "_" as "-", " " as "_", in lower case.
 */
public class BridalioServer extends StandInServer {

	public static final int PORT = 8182;
	public static final BridalioServer INSTANCE = new BridalioServer();

	private static final Pattern CHANNEL_HOST = Pattern.compile("x(.+)x\\.api\\.channel\\.bridalio\\.com(:\\d+)?");
	private static final String LS = "http://api.channel.bridalio.com/2.0";

	private byte[] thumbnail;

	public static void main(String[] args) throws IOException {
		INSTANCE.start(PORT);
		System.out.println("bridalio servers on 127.0.0.1:" + PORT + ": set the HTTP proxy to it");
	}

	/** Points the HTTP proxy setting of this process for its hosts at the stand-in (on), or takes them off it. */
	public static void useAsProxy(boolean on) {
		useAsProxy("bridalio.com", on ? PORT : 0);
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		Matcher channelHost = CHANNEL_HOST.matcher(host);
		try {
			if (host.startsWith("channelguide.api.bridalio.com") && path.equals("/programguide")) {
				send(ex, 200, "text/xml", programGuide(query));
			} else if (host.startsWith("thumbnail.api.bridalio.com") && path.equals("/thumbnail")) {
				send(ex, 200, "image/png", thumbnail());
			} else if (channelHost.matches() && channel(channelHost.group(1)) != null) {
				String name = channelHost.group(1);
				if (path.equals("/2.0/channelpage")) {
					send(ex, 200, "text/xml", channelPage(channel(name)));
				} else if (path.equals("/2.0/latestclips.xml")) {
					send(ex, 200, "text/xml", clips(name, query.get("maxresults")));
				} else if (path.equals("/2.0/getstream")) {
					send(ex, 200, "text/xml", stream(name, channel(name), query.get("id")));
				} else {
					send(ex, 404, "text/plain", "no such stream or page");
				}
			} else {
				send(ex, 404, "text/plain", "not here: " + host + path);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String serialize(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	private static String programGuide(Map<String, String> query) throws Exception {
		Document guide = parse(data("bridalio/channels.xml"));
		String[] filter = query.containsKey("filters") ? query.get("filters").split("=", 2) : null;
		boolean featured = "FEATURED".equals(query.get("channelType"));
		NodeList channels = guide.getElementsByTagName("channel");
		for (int i = channels.getLength() - 1; i >= 0; i--) {
			Element channel = (Element) channels.item(i);
			if ((featured && !channel.getAttribute("isfeatured").equals("true"))
					|| (filter != null && filter.length == 2 && !channel.getAttribute(filter[0]).equals(filter[1]))) {
				channel.getParentNode().removeChild(channel);
			}
		}
		return serialize(guide);
	}

	/** The guide's channel of that API name, or null. */
	private static Element channel(String name) throws Exception {
		NodeList channels = parse(data("bridalio/channels.xml")).getElementsByTagName("channel");
		for (int i = 0; i < channels.getLength(); i++) {
			Element channel = (Element) channels.item(i);
			if (channel.getAttribute("shortName").replace("_", "-").replace(" ", "_").toLowerCase().equals(name)) {
				return channel;
			}
		}
		return null;
	}

	private static String channelPage(Element channel) {
		StringBuilder page = new StringBuilder("<rss version=\"2.0\" xmlns:ls=\"" + LS + "\"><channel>");
		element(page, "title", channel.getAttribute("fullName"));
		element(page, "ls:shortName", channel.getAttribute("shortName"));
		element(page, "link", "http://www.bridalio.com/" + channel.getAttribute("shortName"));
		element(page, "category", channel.getAttribute("category"));
		element(page, "language", channel.getAttribute("language"));
		element(page, "description", channel.getAttribute("description"));
		element(page, "ls:isLive", channel.getAttribute("live"));
		return page.append("</channel></rss>").toString();
	}

	/** An element with text; none when the text is empty (the library reads an element's text as there). */
	private static void element(StringBuilder xml, String tag, String text) {
		if (!text.isEmpty()) {
			xml.append('<').append(tag).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(tag).append('>');
		}
	}

	private static String clips(String name, String maxresults) throws Exception {
		byte[] file = data("bridalio/clips/" + name + ".xml");
		if (file == null) {
			return "<rss version=\"2.0\"><channel/></rss>";
		}
		Document clips = parse(file);
		NodeList items = clips.getElementsByTagName("item");
		int max = maxresults == null ? Integer.MAX_VALUE : Integer.parseInt(maxresults);
		for (int i = items.getLength() - 1; i >= max; i--) {
			items.item(i).getParentNode().removeChild(items.item(i));
		}
		return serialize(clips);
	}

	private static String stream(String name, Element channel, String clip) {
		String base = "http://x" + name + "x.api.channel.bridalio.com/2.0/";
		StringBuilder xml = new StringBuilder("<rss version=\"2.0\" xmlns:ls=\"" + LS + "\"><channel>");
		element(xml, "ls:androidUrl", clip == null ? base + "live.mp4" : base + "clip.mp4?id=" + clip);
		element(xml, "ls:isLive", clip == null ? channel.getAttribute("live") : "false");
		return xml.append("</channel></rss>").toString();
	}

	private byte[] thumbnail() throws IOException {
		if (thumbnail == null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB), "png", png);
			thumbnail = png.toByteArray();
		}
		return thumbnail;
	}
}
