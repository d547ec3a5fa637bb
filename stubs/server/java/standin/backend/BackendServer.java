package standin.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer;

/**
 * Stand-in (not part of the app): the app's backend, which can't be had. It listens on 127.0.0.1:8180, where the
 * app's base_url and its other URL settings point, and answers the paths that ConfigManager's URL builders make
 * (each path begins with the name of its URL setting less "_url") from the plist data beside it in
 * stubs/server/data/backend: the configuration of each app, a feed for each of its sections, and a blank PNG of the
 * asked size for each image path ("/i/W-H/type/source", and application_image). What the app posts (comments with
 * or without a photo, likes, votes, check-ins, "I'm going", favourites, tour photos, sign-ups, push registrations)
 * is kept in memory, so that later reads show it; {@link #posted(String)} lists every post by route.
 * <p>
 * The data files use the app's own key names: a key in capitals is the name of a string resource (R.string.K_*,
 * the launcher's HEADER_IMAGE_SMALL, ...) and is served as that resource's value, read from src/main/res/values
 * (lower case less "K_" when the resource is not there); a string value that is exactly a K_* name is served the
 * same way. "$BASE" and "$IMG" in values become this server's address and its image path; the image host carries
 * the "mblrd" that UrlUtils looks for, as user info in front of 127.0.0.1.
 */
public class BackendServer extends StandInServer {

	public static final int PORT = 8180;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final String IMG = "http://mblrd@127.0.0.1:" + PORT + "/i";
	private static final Pattern RES_NAME = Pattern.compile("[A-Z][A-Z0-9_]*");
	private static final int COMMENTS_PER_PAGE = 30;

	private final Map<String, String> resources = new HashMap<String, String>();
	private final Map<String, NSDictionary> feeds = new HashMap<String, NSDictionary>();
	private final Map<String, List<Map<String, String>>> posts = new LinkedHashMap<String, List<Map<String, String>>>();
	private final Map<String, List<String>> likes = new HashMap<String, List<String>>();
	private final Map<String, Map<String, NSDictionary>> going = new HashMap<String, Map<String, NSDictionary>>();
	private final Map<String, List<NSDictionary>> showPhotos = new HashMap<String, List<NSDictionary>>();
	private final Map<String, List<NSDictionary>> favorites = new HashMap<String, List<NSDictionary>>();
	private final Map<String, Integer> checkins = new HashMap<String, Integer>();
	private final Map<String, Integer> shares = new HashMap<String, Integer>();
	private final Set<String> refusedTokens = new HashSet<String>(); // "service:token" that its *_verify refused
	private final Map<String, String> statuses = new HashMap<String, String>();
	private final Map<String, Map<String, String>> settings = new HashMap<String, Map<String, String>>();
	private final Map<String, List<String>> follows = new HashMap<String, List<String>>();
	private final Map<String, List<String>> blocks = new HashMap<String, List<String>>();
	private final List<NSDictionary> messageList = new ArrayList<NSDictionary>();
	private final List<byte[]> uploads = new ArrayList<byte[]>();
	private final List<String> uploadTypes = new ArrayList<String>();
	private int nextId = 10000;

	public BackendServer() {
		this(new File(System.getProperty("user.dir"), "src/main/res/values"));
	}

	/** Takes the key names from the string resources in resValues (any *.xml in it). */
	public BackendServer(File resValues) {
		File[] files = resValues.listFiles();
		if (files == null) return;
		try {
			for (File file : files) {
				if (!file.getName().endsWith(".xml")) continue;
				NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
						.getElementsByTagName("string");
				for (int i = 0; i < strings.getLength(); i++) {
					Element string = (Element) strings.item(i);
					resources.put(string.getAttribute("name"), string.getTextContent());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("can't read " + resValues, e);
		}
	}

	private static BackendServer running;

	/** The server of this sandbox, serving on PORT from the first call (tests call it in @BeforeClass). */
	public static synchronized BackendServer running() throws IOException {
		if (running == null) running = new BackendServer();
		running.start(PORT);
		return running;
	}

	public static void main(String[] args) throws IOException {
		running();
		System.out.println("App backend stand-in listening on " + BASE);
	}

	/** The fields of each request made to route (the path's first segment), oldest first. */
	public synchronized List<Map<String, String>> posted(String route) {
		List<Map<String, String>> list = posts.get(route);
		return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(list);
	}

	/** The plist key that the app reads for a resource name such as "K_TITLE"; other keys stay as they are. */
	public String key(String name) {
		if (!RES_NAME.matcher(name).matches()) return name;
		String value = resources.get(name);
		if (value != null) return value;
		return (name.startsWith("K_") ? name.substring(2) : name).toLowerCase(Locale.ROOT);
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws IOException {
		String[] s = ex.getRequestURI().getRawPath().split("/");
		for (int i = 0; i < s.length; i++) s[i] = URLDecoder.decode(s[i].replace("+", "%2B"), StandardCharsets.UTF_8);
		Request r = new Request(ex, s);
		switch (r.seg(1)) {
		case "dynamic_config": found(ex, config(r.seg(2))); break;
		case "home_pictures": plist(ex, feed("home")); break;
		case "band": record(r); plist(ex, new NSDictionary()); break;
		case "news_page":
		case "twitter_news": plist(ex, firstPage(feed("news"), "news", r.seg(5))); break;
		case "news_detail": plist(ex, pick("news", "news", "K_GUID", r.seg(4))); break;
		case "music":
		case "music_autoplay": plist(ex, feed("music")); break;
		case "music_detail": plist(ex, pick("music", "tracks", "K_GUID", r.seg(3))); break;
		case "discography": plist(ex, feed("discography")); break;
		case "discography_detail": plist(ex, pick("discography", "albums", "K_GUID", r.seg(3))); break;
		case "photos": plist(ex, inCategory(feed("photos"), "photos", r.seg(5), "PhotosViewController")); break;
		case "photos_detail": plist(ex, pick("photos", "photos", "K_GUID", r.seg(3))); break;
		case "videos": plist(ex, inCategory(feed("videos"), "videos", r.seg(5), "VideosViewController")); break;
		case "videos_detail": plist(ex, pick("videos", "videos", "K_GUID", r.seg(3))); break;
		case "videos_play": countPlay(r); text(ex, "1"); break;
		case "playlist": plist(ex, inCategory(feed("videos"), "videos", "0", "VideosViewController")); break;
		case "livestream_channel": plist(ex, feed("livestream_channel")); break;
		case "services": ex.getResponseHeaders().set("Location", BASE + "/media/" + r.seg(r.segments.length - 1) + ".mp4"); send(ex, 302, "text/plain", ""); break;
		case "media": send(ex, 200, "application/octet-stream", new byte[0]); break; // no audio or video here
		case "tours": plist(ex, inCategory(feed("tours"), "shows", r.seg(6), "TourBusViewController")); break;
		case "tours_detail": plist(ex, pick("tours", "shows", "K_ID", r.seg(3))); break;
		case "my_tours": plist(ex, myTours(r.seg(4))); break;
		case "tours_going_users": plist(ex, list("going_users", goingTo(r.seg(3)).values())); break;
		case "post_going": text(ex, String.valueOf(setGoing(r, r.seg(3), r.seg(2), true))); break;
		case "remove_going": setGoing(r, r.seg(3), r.seg(2), false); text(ex, "1"); break;
		case "show_photos": plist(ex, list("photos", photosOf(r.seg(3)))); break;
		case "post_show_photos": postShowPhoto(r); send(ex, 201, "text/plain", "1"); break;
		case "locations": plist(ex, feed("locations")); break;
		case "attendees": plist(ex, feed("attendees")); break;
		case "photocards": plist(ex, feed("photocards")); break;
		case "locations_detail": plist(ex, pick("locations", "locations", "K_ID", r.seg(3))); break;
		case "comments": plist(ex, comments(r.seg(3), r.seg(4), r.seg(5), r.seg(6))); break;
		case "my_comments": plist(ex, myComments(r.seg(3), r.seg(4))); break;
		case "comments_post": postComment(r); send(ex, 201, "text/plain", "1"); break;
		case "comments_delete": deleteComment(r); text(ex, "1"); break;
		case "flag_comment": record(r); text(ex, "1"); break;
		case "polls": plist(ex, withResults(feed("polls"))); break;
		case "polls_detail": plist(ex, withResults(pick("polls", "polls", "K_ID", r.seg(4)))); break;
		case "polls_post": vote(r); text(ex, "{\"result_code\":200}"); break;
		case "items": plist(ex, feed("6".equals(r.seg(4)) ? "directory" : "5".equals(r.seg(4)) ? "speakers" : "items")); break; // sections 6, 5
		case "items_detail": plist(ex, pick(itemsFeed(r.seg(3)), "items", "K_GUID", r.seg(3))); break;
		case "extras": plist(ex, extra(r.seg(4))); break;
		case "links": plist(ex, feed("links")); break;
		case "categories": plist(ex, categories(r.seg(3))); break;
		case "features": plist(ex, feed("features")); break;
		case "features_detail": found(ex, find("features", "details", "K_GUID", r.seg(4))); break;
		case "menus": found(ex, menus(r.seg(2), r.seg(4))); break;
		case "badges": plist(ex, feed("badges")); break;
		case "badges_detail": plist(ex, badge(r.seg(4))); break;
		case "top_users": plist(ex, topUsers(r.seg(5), number(r.seg(4)))); break;
		case "roster": plist(ex, feed("roster")); break;
		case "ustream": plist(ex, feed("ustream")); break;
		case "store": plist(ex, feed("store")); break;
		case "shop": html(ex, shop()); break;
		case "commerce": html(ex, "<h1>App 1588 shop</h1>"); break;
		case "sports_schedule": html(ex, schedule()); break;
		case "sports_standings": html(ex, standings()); break;
		case "sports_game_detail": page(ex, game(find("sports", "games", "K_ID", r.seg(4)))); break;
		case "athlete_detail": page(ex, athlete(find("roster", "players", "K_PLAYER_ID", r.seg(4)))); break;
		case "recent_activity": plist(ex, feed("recent_activity")); break;
		case "updates": plist(ex, feed("updates")); break;
		case "geofencing": plist(ex, feed("geofencing")); break;
		case "likes": like(ex, r); break;
		case "favorites": favorite(ex, r); break;
		case "share": share(ex, r); break;
		case "search": plist(ex, search(r.seg(3), r.seg(4))); break;
		case "account": plist(ex, dict("user", profile(r.seg(3), r.seg(3)))); break;
		case "profile": plist(ex, dict("user", profile(r.seg(4), r.seg(3)))); break;
		case "friends_following": plist(ex, list("friends", users(following(r.seg(3))))); break;
		case "friends_followers": plist(ex, list("friends", users(followers(r.seg(3))))); break;
		case "friends_blocked": plist(ex, list("friends", users(blocked(r.seg(3))))); break;
		case "friends_add":
		case "friends_delete":
		case "friends_block":
		case "friends_unblock": befriend(r); text(ex, "true"); break;
		case "friends_find": record(r); plist(ex, list("friends", externalFriends())); break;
		case "messages_get": plist(ex, list("messages", messages(r.seg(3), r.seg(4)))); break;
		case "messages_post": postMessage(r); text(ex, "true"); break;
		case "messages_delete": deleteMessage(r); text(ex, "true"); break;
		case "status_post": record(r); statuses.put(r.seg(3), r.field("status")); text(ex, "true"); break;
		case "twitter_verify": record(r); text(ex, "false"); break;
		case "weibo_verify": refusedTokens.add("weibo:" + r.seg(3)); record(r); text(ex, ""); break; // refused (and by share)
		case "renren_verify": refusedTokens.add("renren:" + r.field("token")); record(r); text(ex, ""); break; // the same
		case "foursquare_verify": record(r); text(ex, ""); break; // refused: an empty answer is these sign-ins' refusal
		case "profile_update": record(r); settings.put(r.seg(3), r.fields); text(ex, "true"); break;
		case "qr": // a printed code's link: qr/Controller/id leads to the app's moro:// link
			ex.getResponseHeaders().set("Location", "moro://" + r.seg(2) + "?id=" + r.seg(3));
			send(ex, 302, "text/plain", "");
			break;
		case "share_picture": record(r); send(ex, countShare(r) ? 201 : 403, "text/plain", "share_picture"); break; // 201: posted
		case "inapppurchase": plist(ex, feed("inapppurchase")); break;
		case "iap": iapPreview(ex, r.path); break;
		case "goldenticket_detail": plist(ex, pick("goldenticket", "goldenticket", "K_ID", r.seg(4))); break;
		case "checkin_locations": record(r); plist(ex, venues(Double.parseDouble(r.field("lat")), Double.parseDouble(r.field("lon")), number(r.seg(5)))); break;
		case "checkin_checkin": plist(ex, checkin(r)); break;
		case "submit_email": record(r); plist(ex, dict("status", new NSNumber(true), "message", "")); break;
		case "moro_connect": moroConnect(ex, r); break;
		case "launcher_info": launcherInfo(ex, feed("launcher_info").objectForKey(r.seg(2)), r.seg(2)); break;
		case "apk": send(ex, 200, "application/vnd.android.package-archive", "stand-in apk " + feed("launcher_info").objectForKey(r.seg(2))); break;
		case "application_image": png(ex, r.seg(3) + "-" + r.seg(4)); break;
		case "i": png(ex, r.seg(2)); break;
		case "uploads": upload(ex, r.seg(2)); break;
		case "friends_invite":
		case "twitter_reset":
		case "mailing_list_post":
		case "push_service_save":
		case "push_service_delete":
		case "goldenticket_post":
		case "track":
		case "track_logger":
		case "session_tracking":
		case "location_logger": record(r); text(ex, "true"); break;
		default: send(ex, 404, "text/plain", "no such path: " + ex.getRequestURI());
		}
	}

	// ---- feeds

	/**
	 * A data file ("config", "news", ...), loaded once with its keys named as the app reads them; what is posted goes
	 * into it, and a test may change it (e.g. the configuration) to change what the app reads next.
	 */
	public synchronized NSDictionary feed(String name) throws IOException {
		NSDictionary feed = feeds.get(name);
		if (feed == null) {
			byte[] bytes = data("backend/" + name + ".plist");
			if (bytes == null) throw new IOException("no data file backend/" + name + ".plist");
			try {
				feed = (NSDictionary) named(PropertyListParser.parse(bytes));
			} catch (Exception e) {
				throw new IOException("can't parse backend/" + name + ".plist", e);
			}
			feeds.put(name, feed);
		}
		return feed;
	}

	private NSObject named(NSObject o) {
		if (o instanceof NSDictionary) {
			NSDictionary out = new NSDictionary();
			for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet()) out.put(key(e.getKey()), named(e.getValue()));
			return out;
		}
		if (o instanceof NSArray) {
			NSObject[] items = ((NSArray) o).getArray();
			NSArray out = new NSArray(items.length);
			for (int i = 0; i < items.length; i++) out.setValue(i, named(items[i]));
			return out;
		}
		if (o instanceof NSString) {
			String v = o.toString();
			if (v.startsWith("K_") && RES_NAME.matcher(v).matches()) return new NSString(key(v));
			return new NSString(v.replace("$IMG", IMG).replace("$BASE", BASE));
		}
		return o;
	}

	private List<NSDictionary> items(NSDictionary feed, String listKey) {
		List<NSDictionary> items = new ArrayList<NSDictionary>();
		NSObject list = feed.objectForKey(listKey);
		if (list instanceof NSArray) for (NSObject o : ((NSArray) list).getArray()) items.add((NSDictionary) o);
		return items;
	}

	private void setItems(NSDictionary feed, String listKey, List<NSDictionary> items) {
		feed.put(listKey, new NSArray(items.toArray(new NSObject[0])));
	}

	private String value(NSDictionary d, String resName) {
		NSObject v = d.objectForKey(key(resName));
		return v == null ? "" : v.toString();
	}

	private NSDictionary find(String file, String listKey, String idName, String id) throws IOException {
		for (NSDictionary item : items(feed(file), listKey)) if (value(item, idName).equals(id)) return item;
		return null;
	}

	/** The items feed (items, speakers or the directory) that holds the item guid; items when none does. */
	private String itemsFeed(String guid) throws IOException {
		for (String file : new String[] { "speakers", "directory" }) if (find(file, "items", "K_GUID", guid) != null) return file;
		return "items";
	}

	/** The feed with only the item whose idName is id in its list (a detail page). */
	private NSDictionary pick(String file, String listKey, String idName, String id) throws IOException {
		NSDictionary item = find(file, listKey, idName, id);
		return list(listKey, item == null ? Collections.<NSDictionary>emptyList() : Collections.singletonList(item));
	}

	private NSDictionary list(String listKey, java.util.Collection<NSDictionary> items) {
		NSDictionary d = new NSDictionary();
		setItems(d, listKey, new ArrayList<NSDictionary>(items));
		return d;
	}

	private static NSDictionary dict(Object... keysAndValues) {
		NSDictionary d = new NSDictionary();
		for (int i = 0; i < keysAndValues.length; i += 2) d.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return d;
	}

	private NSDictionary firstPage(NSDictionary feed, String listKey, String page) {
		if (number(page) <= 1) return feed;
		NSDictionary d = new NSDictionary();
		d.putAll(feed);
		setItems(d, listKey, new ArrayList<NSDictionary>());
		return d;
	}

	/** The configuration of the app: config.plist for app 1588, config_<id>.plist for another; null for an unknown id. */
	private NSDictionary config(String appId) throws IOException {
		String name = "1588".equals(appId) ? "config" : "config_" + appId;
		return appId.matches("[0-9]+") && data("backend/" + name + ".plist") != null ? feed(name) : null;
	}

	/** launcher_info/appId: "<apk url>,<latest version>" from the data (a test may change it), or not found. */
	private static void launcherInfo(HttpExchange ex, NSObject version, String appId) throws IOException {
		if (version == null) send(ex, 404, "text/plain", "no app " + appId);
		else text(ex, BASE + "/apk/" + appId + "/app.apk," + version);
	}

	/** moro_connect, fields email and password: the account's apps; a wrong login is refused (the gallery lists no apps). */
	private void moroConnect(HttpExchange ex, Request r) throws IOException {
		record(r);
		for (NSDictionary account : items(feed("moroconnect"), "accounts")) {
			if (!value(account, "email").equals(r.field("email")) || !value(account, "password").equals(r.field("password"))) continue;
			List<NSDictionary> apps = new ArrayList<NSDictionary>();
			for (NSDictionary app : items(feed("moroconnect"), "apps"))
				if (((NSArray) account.objectForKey("apps")).containsObject(value(app, "K_ID"))) apps.add(app);
			plist(ex, list("apps", apps));
			return;
		}
		send(ex, 401, "text/plain", "wrong email or password");
	}

	/**
	 * A copy of the feed with only the items of that K_CATEGORY_ID, or for the root ("0") with all but those that a
	 * paywalled product unlocks in that controller.
	 */
	private NSDictionary inCategory(NSDictionary feed, String listKey, String categoryId, String controller) throws IOException {
		boolean root = categoryId.isEmpty() || "0".equals(categoryId);
		List<NSDictionary> items = new ArrayList<NSDictionary>();
		for (NSDictionary item : items(feed, listKey))
			if (root ? !paywalled(item, controller) : value(item, "K_CATEGORY_ID").equals(categoryId)) items.add(item);
		NSDictionary d = new NSDictionary();
		d.putAll(feed);
		setItems(d, listKey, items);
		return d;
	}

	/** Whether a paywalled product's link (K_URL) opens the item's category in that controller. */
	private boolean paywalled(NSDictionary item, String controller) throws IOException {
		for (NSDictionary p : items(feed("inapppurchase"), "iap"))
			if (value(p, "K_URL").equals("moro://" + controller + "?category_id=" + value(item, "K_CATEGORY_ID"))) return true;
		return false;
	}

	/** categories/appId/controller: that section's categories (none for a section without). */
	private NSDictionary categories(String controller) throws IOException {
		NSObject categories = feed("categories").objectForKey(controller);
		return categories == null ? list("categories", Collections.<NSDictionary>emptyList()) : (NSDictionary) categories;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void countPlay(Request r) throws IOException {
		record(r);
		NSDictionary video = find("videos", "videos", "K_GUID", r.seg(3));
		if (video != null) video.put(key("K_PLAYS"), String.valueOf(number(value(video, "K_PLAYS")) + 1));
	}

	// ---- tour

	private NSDictionary myTours(String ids) throws IOException {
		List<String> wanted = Arrays.asList(ids.split(","));
		List<NSDictionary> shows = new ArrayList<NSDictionary>();
		for (NSDictionary show : items(feed("tours"), "shows")) if (wanted.contains(value(show, "K_ID"))) shows.add(show);
		return list("shows", shows);
	}

	private Map<String, NSDictionary> goingTo(String showId) {
		Map<String, NSDictionary> users = going.get(showId);
		if (users == null) going.put(showId, users = new LinkedHashMap<String, NSDictionary>());
		return users;
	}

	/** Adds or removes the device among those going to the show; answers how many are going. */
	private int setGoing(Request r, String showId, String device, boolean add) throws IOException {
		record(r);
		Map<String, NSDictionary> users = goingTo(showId);
		if (add) users.put(device, user(device));
		else users.remove(device);
		NSDictionary show = find("tours", "shows", "K_ID", showId);
		if (show != null) show.put(key("K_GOING"), String.valueOf(users.size()));
		return users.size();
	}

	private NSDictionary user(String device) {
		return dict(key("K_ID"), device, key("K_NICKNAME"), nickname(device), key("K_PROFILE_IMAGE"), IMG + "/64-64/ca/ZmFuLnBuZw,,");
	}

	private static String nickname(String device) {
		return "Fan " + (device.length() > 4 ? device.substring(0, 4) : device);
	}

	private List<NSDictionary> photosOf(String showId) {
		List<NSDictionary> photos = showPhotos.get(showId);
		if (photos == null) showPhotos.put(showId, photos = new ArrayList<NSDictionary>());
		return photos;
	}

	/** post_show_photos/appId/showId/deviceId, or appId/0/deviceId/photocardId for a photocard. */
	private void postShowPhoto(Request r) {
		record(r);
		String id = String.valueOf(nextId++);
		String url = r.upload();
		photosOf(r.seg(3)).add(dict(key("K_ID"), id, key("K_GUID"), id, key("K_SHOW_ID"), r.seg(3),
				key("K_CAPTION"), r.field("body"), key("K_THUMBNAIL"), url, key("K_FULLSIZE"), url, key("K_COMMENTS"), "0"));
	}

	// ---- comments

	/** comments/appId/type/contentId/parentId/page/deviceId: page n of 30, or "location", "photos" ... */
	private NSDictionary comments(String type, String contentId, String parentId, String page) throws IOException {
		List<NSDictionary> matching = new ArrayList<NSDictionary>();
		for (NSDictionary c : items(feed("comments"), "comments")) {
			if (!value(c, "K_COMMENT_TYPE").equalsIgnoreCase(type) || !value(c, "K_ITEM_ID").equals(contentId)
					|| !value(c, "K_PARENT_ID").equals(parentId.isEmpty() ? "0" : parentId)) continue;
			boolean located = !value(c, "K_LAT").isEmpty() && !value(c, "K_LON").isEmpty();
			boolean photo = !value(c, "K_THUMBNAIL").isEmpty();
			if (page.contains("location") && !located || page.contains("photos") && !photo) continue;
			matching.add(c);
		}
		Collections.reverse(matching);
		NSDictionary d = page(matching, page);
		if (!"0".equals(parentId) && !parentId.isEmpty()) {
			NSDictionary parent = find("comments", "comments", "K_ID", parentId);
			if (parent != null) d.put("comment", parent);
		}
		return d;
	}

	private NSDictionary page(List<NSDictionary> newestFirst, String page) {
		int from = Math.max(0, number(page) - 1) * COMMENTS_PER_PAGE;
		List<NSDictionary> shown = newestFirst.subList(Math.min(from, newestFirst.size()),
				Math.min(from + COMMENTS_PER_PAGE, newestFirst.size()));
		NSDictionary d = list("comments", shown);
		d.put("total", String.valueOf(newestFirst.size()));
		return d;
	}

	private NSDictionary myComments(String device, String page) throws IOException {
		List<NSDictionary> mine = new ArrayList<NSDictionary>();
		for (NSDictionary c : items(feed("comments"), "comments")) if (value(c, "K_DEVICE_ID").equals(device)) mine.add(c);
		Collections.reverse(mine);
		return page(mine, page);
	}

	/** comments_post/appId/type/contentId/parentId/deviceId, form fields body, lat, lon and an optional photo. */
	private void postComment(Request r) throws IOException {
		String id = String.valueOf(nextId++), device = r.seg(6), parentId = r.seg(5).isEmpty() ? "0" : r.seg(5);
		String photo = r.file == null ? "" : r.upload();
		NSDictionary c = dict(key("K_ID"), id, key("K_GUID"), id, key("K_ITEM_ID"), r.seg(4),
				key("K_COMMENT_TYPE"), r.seg(3).toLowerCase(Locale.ROOT), key("K_PARENT_ID"), parentId, key("K_REPLIES"), "0",
				key("K_USER_ID"), device, key("K_DEVICE_ID"), device, key("K_NICKNAME"), nickname(device),
				key("K_PROFILE_IMAGE"), IMG + "/64-64/ca/ZmFuLnBuZw,,", key("K_BODY"), r.field("body"), key("K_CREATED"), now(),
				key("K_LAT"), r.field("lat"), key("K_LON"), r.field("lon"),
				key("K_THUMBNAIL"), photo, key("K_FULLSIZE"), photo, key("K_IMGPATH"), photo);
		NSDictionary feed = feed("comments");
		List<NSDictionary> all = items(feed, "comments");
		all.add(c);
		setItems(feed, "comments", all);
		NSDictionary parent = find("comments", "comments", "K_ID", parentId);
		if (parent != null) parent.put(key("K_REPLIES"), String.valueOf(number(value(parent, "K_REPLIES")) + 1));
		activity("comment", nickname(device), " posted a comment", r.field("body"));
		record(r); // once the comment is there to be read
	}

	/** comments_delete/appId/deviceId/commentId: the device's own comments only. */
	private void deleteComment(Request r) throws IOException {
		NSDictionary feed = feed("comments");
		List<NSDictionary> all = items(feed, "comments");
		for (NSDictionary c : all) {
			if (value(c, "K_ID").equals(r.seg(4)) && value(c, "K_DEVICE_ID").equals(r.seg(3))) {
				all.remove(c);
				NSDictionary parent = find("comments", "comments", "K_ID", value(c, "K_PARENT_ID"));
				if (parent != null) parent.put(key("K_REPLIES"), String.valueOf(Math.max(0, number(value(parent, "K_REPLIES")) - 1)));
				break;
			}
		}
		setItems(feed, "comments", all);
		record(r);
	}

	/** Puts what a user did at the top of recent activity's "users". */
	private void activity(String type, String who, String what, String message) throws IOException {
		NSDictionary feed = feed("recent_activity");
		List<NSDictionary> users = items(feed, "users");
		users.add(0, dict(key("K_TYPE"), type, key("K_SUMMARY"), who + what, key("K_MESSAGE"), message, key("K_CREATED"), now(),
				key("K_COMMENTS"), "0", key("K_LIKES"), "0", key("K_CREATOR"), dict(key("K_NAME"), who)));
		setItems(feed, "users", users);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// ---- polls

	/** polls_post/appId/deviceId/pollId, field questions: [{type, id, answer_id | answers:[{answer_id}] | response}]. */
	private void vote(Request r) throws IOException {
		record(r);
		Matcher m = Pattern.compile("\"answer_id\"\\s*:\\s*\"?([^\",}\\]]+)").matcher(r.field("questions"));
		while (m.find()) {
			NSDictionary answer = answer(m.group(1).trim());
			if (answer != null) answer.put("votes", String.valueOf(number(value(answer, "votes")) + 1));
		}
	}

	private List<NSDictionary> questions(NSDictionary poll) {
		return items(poll, key("K_QUESTIONS"));
	}

	private NSDictionary answer(String id) throws IOException {
		for (NSDictionary poll : items(feed("polls"), "polls"))
			for (NSDictionary q : questions(poll))
				for (NSDictionary a : items(q, key("K_ANSWERS"))) if (value(a, "K_ID").equals(id)) return a;
		return null;
	}

	/** Sets each answer's K_RESULTS_PERCENTAGE from the votes of its question. */
	private NSDictionary withResults(NSDictionary polls) {
		for (NSDictionary poll : items(polls, "polls")) {
			for (NSDictionary q : questions(poll)) {
				List<NSDictionary> answers = items(q, key("K_ANSWERS"));
				int total = 0;
				for (NSDictionary a : answers) total += number(value(a, "votes"));
				for (NSDictionary a : answers)
					a.put(key("K_RESULTS_PERCENTAGE"), String.valueOf(total == 0 ? 0 : Math.round(100f * number(value(a, "votes")) / total)));
			}
		}
		return polls;
	}

	// ---- items

	private NSDictionary extra(String id) throws IOException {
		for (NSDictionary item : items(feed("items"), "items")) {
			NSDictionary extra = extra(items(item, "extras"), id);
			if (extra != null) return list("extras", Collections.singletonList(extra));
		}
		return list("extras", Collections.<NSDictionary>emptyList());
	}

	/** The extra with that id among extras and their children, or null. */
	private NSDictionary extra(List<NSDictionary> extras, String id) {
		for (NSDictionary extra : extras) {
			NSDictionary found = value(extra, "K_ID").equals(id) ? extra : extra(items(extra, "children"), id);
			if (found != null) return found;
		}
		return null;
	}

	/** menus/index/appId/deviceId/cId: the menu; menus/section/appId/id: the section's items; menus/itemDetail/appId/id: one. */
	private NSDictionary menus(String action, String id) throws IOException {
		if ("itemDetail".equals(action)) return find("menus", "items", "K_GUID", id);
		if (!"section".equals(action)) return feed("menus");
		List<NSDictionary> items = new ArrayList<NSDictionary>();
		for (NSDictionary item : items(feed("menus"), "items")) if (value(item, "K_PARENT_ID").equals(id)) items.add(item);
		return list("items", items);
	}

	/** top_users/appId/deviceId/page/period: the fans with points in the period, most first, 10 a page. */
	private NSDictionary topUsers(String period, int page) throws IOException {
		List<NSDictionary> ranked = new ArrayList<NSDictionary>();
		for (NSDictionary u : items(feed("top_users"), "users")) if (number(value(u, period)) > 0) ranked.add(u);
		ranked.sort(java.util.Comparator.comparingInt(u -> -number(value(u, period))));
		int from = Math.min(ranked.size(), Math.max(0, page - 1) * 10);
		List<NSDictionary> shown = new ArrayList<NSDictionary>();
		for (NSDictionary u : ranked.subList(from, Math.min(from + 10, ranked.size())))
			shown.add(dict(key("K_DEVICE_ID"), value(u, "K_DEVICE_ID"), key("K_NICKNAME"), value(u, "K_NICKNAME"),
					key("K_PROFILE_IMAGE"), value(u, "K_PROFILE_IMAGE"), key("K_TOTAL"), value(u, period)));
		return list("users", shown);
	}

	// ---- fans: profiles, who follows and blocks whom, messages

	/** A fan's profile as viewer sees it; fans are the devices that commented, posted or were named. */
	private NSDictionary profile(String id, String viewer) throws IOException {
		id = deviceOf(id);
		int comments = 0, wall = 0, liked = 0;
		for (NSDictionary c : items(feed("comments"), "comments")) {
			if (!value(c, "K_DEVICE_ID").equals(id)) continue;
			comments++;
			if ("fanwall".equals(value(c, "K_COMMENT_TYPE"))) wall++;
		}
		for (List<String> devices : likes.values()) if (devices.contains(id)) liked++;
		int received = 0, sent = 0;
		for (NSDictionary m : messageList) {
			if (value(m, "K_TO_DEVICE_ID").equals(id)) received++;
			if (value(m, "K_FROM_DEVICE_ID").equals(id)) sent++;
		}
		NSDictionary user = user(id);
		user.put(key("K_GUID"), id);
		user.put(key("K_DEVICE_ID"), id);
		user.put(key("K_NICKNAME"), fanName(id));
		user.put(key("K_STATUS"), statuses.containsKey(id) ? statuses.get(id) : "");
		user.put(key("K_CREATED"), "2024-01-01");
		Map<String, String> set = settings.get(id);
		user.put(key("K_DIRECT_MESSAGING"), set == null || "true".equals(set.get("direct_messaging")) ? "1" : "0");
		user.put(key("K_SAVE_LOCATION"), set != null && "true".equals(set.get("save_location")) ? "1" : "0");
		user.put(key("K_IS_FRIEND"), following(viewer).contains(id) ? "1" : "0");
		user.put(key("K_IS_BLOCKED"), blocked(viewer).contains(id) ? "1" : "0");
		user.put(key("K_FOLLOWING"), String.valueOf(following(id).size()));
		user.put(key("K_FOLLOWERS"), String.valueOf(followers(id).size()));
		user.put(key("K_BLOCKED"), String.valueOf(blocked(id).size()));
		user.put(key("K_FOLLOWING_LIST"), new NSArray(users(following(id)).toArray(new NSObject[0])));
		user.put(key("K_FOLLOWERS_LIST"), new NSArray(users(followers(id)).toArray(new NSObject[0])));
		user.put(key("K_TOTAL_COMMENTS"), String.valueOf(comments));
		user.put(key("K_TOTAL_FANWALL"), String.valueOf(wall));
		user.put(key("K_TOTAL_LIKES"), String.valueOf(liked));
		user.put(key("K_TOTAL_SHARED"), String.valueOf(shares.getOrDefault(id, 0)));
		user.put(key("K_TOTAL_MESSAGES"), String.valueOf(received));
		user.put(key("K_TOTAL_SENT"), String.valueOf(sent));
		NSDictionary ranked = find("top_users", "users", "K_DEVICE_ID", id); // all-time points, as Top users ranks them
		user.put(key("K_TOTAL_POINTS"), String.valueOf(ranked == null ? 0 : number(value(ranked, "ALL"))));
		return user;
	}

	/** The device of a fan named by the user id that the comments carry (K_USER_ID), else id itself. */
	private String deviceOf(String id) throws IOException {
		for (NSDictionary c : items(feed("comments"), "comments"))
			if (value(c, "K_USER_ID").equals(id)) return value(c, "K_DEVICE_ID");
		return id;
	}

	/** The nickname a device commented or is ranked under (comments, top users), else its default one. */
	private String fanName(String id) throws IOException {
		for (String[] kept : new String[][] { { "comments", "comments" }, { "top_users", "users" } })
			for (NSDictionary fan : items(feed(kept[0]), kept[1]))
				if (value(fan, "K_DEVICE_ID").equals(id)) return value(fan, "K_NICKNAME");
		return nickname(id);
	}

	private List<String> following(String id) {
		List<String> ids = follows.get(id);
		if (ids == null) follows.put(id, ids = new ArrayList<String>());
		return ids;
	}

	private List<String> followers(String id) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, List<String>> e : follows.entrySet()) if (e.getValue().contains(id)) ids.add(e.getKey());
		return ids;
	}

	private List<String> blocked(String id) {
		List<String> ids = blocks.get(id);
		if (ids == null) blocks.put(id, ids = new ArrayList<String>());
		return ids;
	}

	private List<NSDictionary> users(List<String> ids) throws IOException {
		List<NSDictionary> users = new ArrayList<NSDictionary>();
		for (String id : ids) {
			NSDictionary u = user(id);
			u.put(key("K_GUID"), id);
			u.put(key("K_DEVICE_ID"), id);
			u.put(key("K_NICKNAME"), fanName(id));
			users.add(u);
		}
		return users;
	}

	/** friends_add|delete|block|unblock/appId/deviceId/friendId; friends_delete also takes delete_ids (a, b, ...). */
	private void befriend(Request r) throws IOException {
		record(r);
		String device = r.seg(3);
		List<String> ids = new ArrayList<String>(Arrays.asList(r.field("delete_ids").split(",")));
		ids.add(r.seg(4));
		ids.removeAll(Collections.singleton(""));
		for (String id : ids) {
			id = deviceOf(id);
			following(device).remove(id);
			blocked(device).remove(id);
			if ("friends_add".equals(r.seg(1))) following(device).add(id);
			if ("friends_block".equals(r.seg(1))) blocked(device).add(id);
		}
	}

	/** The fans who commented, as the user's friends on the outside service. */
	private List<NSDictionary> externalFriends() throws IOException {
		List<NSDictionary> friends = new ArrayList<NSDictionary>();
		for (NSDictionary c : items(feed("comments"), "comments")) {
			String id = value(c, "K_USER_ID");
			NSDictionary f = dict(key("K_NAME"), value(c, "K_NICKNAME"), key("K_NICKNAME"), value(c, "K_NICKNAME"),
					key("K_TWITTER_ID"), id, key("K_FACEBOOK_ID"), id, key("K_PROFILE_IMAGE"), value(c, "K_PROFILE_IMAGE"));
			if (!friends.contains(f)) friends.add(f);
		}
		return friends;
	}

	/** messages_get/appId/deviceId/id: "0" gives the device's messages (threads and replies), else one thread. */
	private List<NSDictionary> messages(String device, String id) {
		List<NSDictionary> shown = new ArrayList<NSDictionary>();
		for (NSDictionary m : messageList) {
			boolean mine = value(m, "K_TO_DEVICE_ID").equals(device) || value(m, "K_FROM_DEVICE_ID").equals(device);
			if ("0".equals(id) ? mine : value(m, "K_ID").equals(id) || value(m, "K_PARENT_ID").equals(id)) shown.add(m);
		}
		return shown;
	}

	/** messages_post/appId/deviceId/toId/parentId, fields subject, body. */
	private void postMessage(Request r) throws IOException {
		record(r);
		String parent = r.seg(5).isEmpty() ? "0" : r.seg(5);
		messageList.add(dict(key("K_ID"), String.valueOf(nextId++), key("K_PARENT_ID"), parent, key("K_FROM_DEVICE_ID"), r.seg(3),
				key("K_TO_DEVICE_ID"), deviceOf(r.seg(4)), key("K_NICKNAME"), fanName(r.seg(3)), key("K_PROFILE_IMAGE"), IMG + "/64-64/ca/ZmFuLnBuZw,,",
				key("K_BODY"), r.field("body"), key("K_CREATED"), now(), key("K_REPLY_COUNT"), "0"));
		for (NSDictionary m : messageList)
			if (value(m, "K_ID").equals(parent)) m.put(key("K_REPLY_COUNT"), String.valueOf(number(value(m, "K_REPLY_COUNT")) + 1));
	}

	/** messages_delete/appId/deviceId/id: the message and its replies. */
	private void deleteMessage(Request r) {
		record(r);
		for (NSDictionary m : new ArrayList<NSDictionary>(messageList))
			if (value(m, "K_ID").equals(r.seg(4)) || value(m, "K_PARENT_ID").equals(r.seg(4))) messageList.remove(m);
	}

	/** badges_detail: the badge with that K_BADGE_ID as its "description", and no friends who earned it. */
	private NSDictionary badge(String id) throws IOException {
		for (NSDictionary b : items((NSDictionary) feed("badges").objectForKey("user"), "badges"))
			if (value(b, "K_BADGE_ID").equals(id)) return dict("badge", dict("description", b, "friends", new NSArray(0)));
		return dict();
	}

	// ---- user actions

	/** search/appId/filter/query: the tracks, news, shows, videos, photos and comments whose text holds the query. */
	private NSDictionary search(String filter, String query) throws IOException {
		String[][] sources = { { "music", "tracks", "K_TITLE", "music", "MusicDetailViewController" },
				{ "news", "news", "K_TITLE", "news", "NewsDetailViewController" },
				{ "tours", "shows", "K_CITY", "shows", "TourBusDetailViewController" },
				{ "videos", "videos", "K_TITLE", "videos", "VideoDetailViewController" },
				{ "photos", "photos", "K_CAPTION", "photos", "PhotoViewController" },
				{ "comments", "comments", "K_BODY", "comments", "CommentsRepliesViewController" } };
		List<NSDictionary> found = new ArrayList<NSDictionary>();
		for (String[] s : sources) {
			if (!"all".equals(filter) && !filter.equals(s[4])) continue;
			for (NSDictionary item : items(feed(s[0]), s[1])) {
				String text = value(item, s[2]);
				if (!text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) continue;
				if ("videos".equals(s[0]) && paywalled(item, "VideosViewController")) continue;
				found.add(dict(key("K_GUID"), value(item, "K_GUID"), key("K_TYPE"), s[3], key("K_BODY"), text,
						key("K_CONTROLLER"), s[4], key("K_IMGURL"), value(item, "K_THUMBNAIL"), key("K_U_DATE"), now()));
			}
		}
		return list("search", found);
	}

	/** likes/action/appId/deviceId/guid/controller: "index" answers likes and liked, "add" stores one. */
	private void like(HttpExchange ex, Request r) throws IOException {
		List<String> devices = likes.get(r.seg(5));
		if (devices == null) likes.put(r.seg(5), devices = new ArrayList<String>());
		if ("add".equals(r.seg(2))) {
			record(r);
			if (!devices.contains(r.seg(4))) devices.add(r.seg(4));
			text(ex, "true");
		} else {
			plist(ex, dict("likes", String.valueOf(devices.size()), "liked", devices.contains(r.seg(4)) ? "1" : "0"));
		}
	}

	/** favorites/action/appId/deviceId[/id]: "index" lists the device's, "add" and "remove" (fields guid, controller). */
	private void favorite(HttpExchange ex, Request r) throws IOException {
		List<NSDictionary> mine = favorites.get(r.seg(4));
		if (mine == null) favorites.put(r.seg(4), mine = new ArrayList<NSDictionary>());
		if ("index".equals(r.seg(2))) {
			plist(ex, list("favorites", mine));
			return;
		}
		record(r);
		String guid = r.field("guid"), controller = r.field("controller");
		for (NSDictionary f : new ArrayList<NSDictionary>(mine)) {
			if (value(f, "K_ID").equals(r.seg(5)) || value(f, "K_CONTENT_GUID").equals(guid) && value(f, "K_CONTROLLER").equals(controller))
				mine.remove(f);
		}
		if ("add".equals(r.seg(2))) {
			mine.add(dict(key("K_ID"), String.valueOf(nextId++), key("K_CONTENT_GUID"), guid, key("K_CONTROLLER"), controller,
					key("K_TYPE"), controller, key("K_BODY"), title(controller, guid), key("K_IMGURL"), IMG + "/100-100/ca/ZmF2LnBuZw,,"));
		}
		text(ex, "true");
	}

	/** Where the items that favourites name are kept: data file, list, title keys (joined by " - "), their controllers. */
	private static final String[][] TITLES = { { "news", "news", "K_TITLE", "NewsViewController NewsDetailViewController TwitterDetailViewController" },
			{ "music", "tracks", "K_TITLE", "MusicDetailViewController" }, { "discography", "albums", "K_TITLE", "DiscViewController DiscDetailViewController" },
			{ "videos", "videos", "K_TITLE", "VideoDetailViewController" }, { "photos", "photos", "K_CAPTION", "PhotoViewController" },
			{ "tours", "shows", "K_CITY K_VENUE", "TourBusDetailViewController SessionsDetailViewController" },
			{ "locations", "locations", "K_NAME", "LocationsDetailViewController" },
			{ "items", "items", "K_TITLE", "ItemDetailViewController" }, { "speakers", "items", "K_TITLE", "SpeakersDetailViewController" },
			{ "directory", "items", "K_TITLE", "DirectoryDetailViewController" }, { "menus", "items", "K_NAME", "MenusDetailViewController" } };

	/** The title of the item that controller shows for guid (its K_GUID or K_ID), from the data; "" when not there. */
	private String title(String controller, String guid) throws IOException {
		for (String[] t : TITLES) {
			if (!Arrays.asList(t[3].split(" ")).contains(controller)) continue;
			for (NSDictionary item : items(feed(t[0]), t[1])) {
				if (!value(item, "K_GUID").equals(guid) && !value(item, "K_ID").equals(guid)) continue;
				List<String> parts = new ArrayList<String>();
				for (String k : t[2].split(" ")) parts.add(value(item, k));
				return String.join(" - ", parts);
			}
		}
		return "";
	}

	/** The sign-in fields that a share to each service carries (SocialShare); other services need none. */
	private static final Map<String, String[]> SIGN_IN = Map.of("facebook", new String[] { "fbuid", "session" },
			"twitter", new String[] { "username", "password" }, "weibo", new String[] { "token" }, "renren", new String[] { "token" });

	/**
	 * Counts a share posted to post_type among the device's shares, unless it lacks that service's sign-in fields or
	 * carries a token that the service's verification refused; whether it was counted.
	 */
	private boolean countShare(Request r) {
		String[] signIn = SIGN_IN.get(r.field("post_type"));
		if (signIn != null) {
			for (String field : signIn) {
				if (r.field(field).isEmpty() || refusedTokens.contains(r.field("post_type") + ":" + r.field(field))) return false;
			}
		}
		shares.merge(r.seg(3), 1, Integer::sum);
		return true;
	}

	/**
	 * share/appId/deviceId/1: the text and link to share, as JSON; share/appId/deviceId: a post to post_type, refused
	 * ("false") unless {@link #countShare} counts it.
	 */
	private void share(HttpExchange ex, Request r) throws IOException {
		record(r);
		if (!"1".equals(r.seg(4)) && !countShare(r)) {
			text(ex, "false");
			return;
		}
		String link = BASE + "/s/" + (r.field("item_guid").isEmpty() ? "app" : r.field("item_guid"));
		String body = "Check out " + (r.field("item_title").isEmpty() ? "App 1588" : r.field("item_title")) + " " + link;
		text(ex, "{\"body\":\"" + body.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"share_url\":\"" + link + "\"}");
	}

	/** The team's games, each a link to its page (game-ID, which the schedule screen opens). */
	private String schedule() throws IOException {
		StringBuilder page = new StringBuilder();
		for (NSDictionary g : items(feed("sports"), "games"))
			page.append("<p><a href=\"game-").append(value(g, "K_ID")).append("\">").append(game(g)).append("</a></p>");
		return page.toString();
	}

	/** A game: date, teams and, once played, the score; null for none. */
	private String game(NSDictionary g) {
		if (g == null) return null;
		String score = value(g, "HOME_SCORE").isEmpty() ? "" : " " + value(g, "HOME_SCORE") + "-" + value(g, "AWAY_SCORE");
		return value(g, "K_DATE") + ": " + value(g, "HOME") + " v " + value(g, "AWAY") + score;
	}

	/** The league's table: each team's games won and lost. */
	private String standings() throws IOException {
		StringBuilder page = new StringBuilder("<table>");
		for (NSDictionary t : items(feed("sports"), "standings"))
			page.append("<tr><td>").append(value(t, "K_NAME")).append("</td><td>").append(value(t, "WON")).append("-")
					.append(value(t, "LOST")).append("</td></tr>");
		return page.append("</table>").toString();
	}

	/** A player of the roster: name and number; null for none. */
	private String athlete(NSDictionary p) {
		return p == null ? null : value(p, "K_FIRST_NAME") + " " + value(p, "K_LAST_NAME") + ", #" + value(p, "K_NUMBER");
	}

	/** The text as a page, or 404 when there is none. */
	private static void page(HttpExchange ex, String text) throws IOException {
		if (text == null) send(ex, 404, "text/plain", "not found");
		else html(ex, "<p>" + text + "</p>");
	}

	/** The store's page (its link): the goods of the store's data. */
	private String shop() throws IOException {
		StringBuilder page = new StringBuilder("<h1>Shop</h1><ul>");
		for (NSDictionary g : items(feed("store"), "goods"))
			page.append("<li>").append(value(g, "K_TITLE")).append(" ").append(value(g, "K_PRICE")).append("</li>");
		return page.append("</ul>").toString();
	}

	/**
	 * The preview page of the paywalled product whose K_PREVIEW_URL was asked: its title, description, price and the
	 * links that InAppPurchasePreview reads (moro://purchase, moro://restore); the app sets the buy link's text with setPrice.
	 */
	private void iapPreview(HttpExchange ex, String path) throws IOException {
		for (NSDictionary p : items(feed("inapppurchase"), "iap")) {
			if (!value(p, "K_PREVIEW_URL").equals(BASE + path)) continue;
			html(ex, "<h1>" + value(p, "K_TITLE") + "</h1><p>" + value(p, "K_DESCRIPTION") + "</p><p>" + value(p, "K_PRICE") + "</p>"
					+ "<a id=\"buy\" href=\"moro://purchase\">Buy</a> <a href=\"moro://restore\">Restore</a>"
					+ "<script>function setPrice(text) { document.getElementById('buy').innerHTML = text; }</script>");
			return;
		}
		send(ex, 404, "text/plain", "no such product preview: " + path);
	}

	/**
	 * checkin_locations/appId/deviceId/service/radius, fields lat, lon: the places of the locations feed within radius
	 * km (the app asks 100) of the position, nearest first, as venues.
	 */
	private NSDictionary venues(double lat, double lon, int radius) throws IOException {
		List<NSDictionary> near = new ArrayList<NSDictionary>();
		for (NSDictionary l : items(feed("locations"), "locations")) if (km(lat, lon, l) <= radius) near.add(l);
		near.sort(java.util.Comparator.comparingDouble(l -> km(lat, lon, l)));
		List<NSDictionary> venues = new ArrayList<NSDictionary>();
		for (NSDictionary l : near) {
			venues.add(dict(key("K_ID"), value(l, "K_ID"), key("K_NAME"), value(l, "K_NAME"), key("K_GEOLAT"), value(l, "K_LAT"),
					key("K_GEOLONG"), value(l, "K_LON"), key("K_IMAGE"), value(l, "K_ICON_IMGURL")));
		}
		return list("venues", venues);
	}

	/** The distance in km from lat, lon to the place's K_LAT, K_LON. */
	private double km(double lat, double lon, NSDictionary place) {
		double lat2 = Double.parseDouble(value(place, "K_LAT")), lon2 = Double.parseDouble(value(place, "K_LON"));
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	/** checkin_checkin/appId/deviceId/service/venueId, fields shout, lat, lon, token ...: counts the check-in. */
	private NSDictionary checkin(Request r) throws IOException {
		record(r);
		String venueId = r.seg(5);
		NSDictionary place = find("locations", "locations", "K_ID", venueId);
		String name = place == null ? "venue " + venueId : value(place, "K_NAME");
		Integer count = checkins.get(venueId);
		checkins.put(venueId, count = count == null ? 1 : count + 1);
		activity("checkin", nickname(r.seg(3)), " checked in at " + name, r.field("shout"));
		NSDictionary score = dict(key("K_POINTS"), "5", key("K_ICON"), IMG + "/32-32/ca/cG9pbnRzLnBuZw,,",
				key("K_MESSAGE"), "Check-in number " + count + " here");
		return dict("message", "You checked in at " + name + ".", "error", "",
				"scores", new NSArray(score), "badges", new NSArray(0));
	}

	private void upload(HttpExchange ex, String n) throws IOException {
		int i = number(n);
		if (i < 0 || i >= uploads.size()) send(ex, 404, "text/plain", "no upload " + n);
		else send(ex, 200, uploadTypes.get(i), uploads.get(i));
	}

	private void record(Request r) {
		List<Map<String, String>> list = posts.get(r.seg(1));
		if (list == null) posts.put(r.seg(1), list = new ArrayList<Map<String, String>>());
		Map<String, String> fields = new LinkedHashMap<String, String>(r.fields);
		fields.put("path", r.path);
		if (r.file != null) fields.put("file", r.fileName + " (" + r.file.length + " bytes)");
		list.add(fields);
	}

	// ---- answers

	private static void plist(HttpExchange ex, NSObject o) throws IOException {
		send(ex, 200, "application/x-plist", o.toXMLPropertyList());
	}

	private static void html(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/html", "<html><body>" + body + "</body></html>");
	}

	/** The answer, or 404 when there is none. */
	private static void found(HttpExchange ex, NSObject o) throws IOException {
		if (o == null) send(ex, 404, "text/plain", "not found");
		else plist(ex, o);
	}

	private static void text(HttpExchange ex, String s) throws IOException {
		send(ex, 200, "text/plain", s);
	}

	/** A blank PNG of the size "W-H" (capped at 2048 each way). */
	private static void png(HttpExchange ex, String size) throws IOException {
		String[] wh = size.split("-");
		int w = wh.length > 1 ? Math.min(2048, Math.max(1, number(wh[0]))) : 1;
		int h = wh.length > 1 ? Math.min(2048, Math.max(1, number(wh[1]))) : 1;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[w];
		Arrays.fill(row, 0xDDDDDD);
		for (int y = 0; y < h; y++) image.setRGB(0, y, w, 1, row, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	/** One request: its decoded path segments and its fields (query, form or multipart body). */
	private class Request {
		final String path;
		final String[] segments;
		final Map<String, String> fields;
		byte[] file;
		String fileName = "", fileType = "application/octet-stream";

		Request(HttpExchange ex, String[] segments) throws IOException {
			this.path = ex.getRequestURI().getPath();
			this.segments = segments;
			this.fields = form(ex.getRequestURI().getRawQuery());
			if (!"POST".equals(ex.getRequestMethod())) return;
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/") && boundary.find()) parts(body, boundary.group(1));
			else fields.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}

		String seg(int i) {
			return i < segments.length ? segments[i] : "";
		}

		String field(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}

		/** Keeps the posted file; answers the URL that serves it back. */
		String upload() {
			uploads.add(file == null ? new byte[0] : file);
			uploadTypes.add(fileType);
			return BASE + "/uploads/" + (uploads.size() - 1);
		}

		private void parts(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + Pattern.quote(boundary))) {
				int headersEnd = part.indexOf("\r\n\r\n");
				if (headersEnd < 0) continue;
				String headers = part.substring(0, headersEnd);
				String content = part.substring(headersEnd + 4);
				if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				Matcher ctype = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(headers);
				if (!name.find()) continue;
				if (filename.find()) {
					file = content.getBytes(StandardCharsets.ISO_8859_1);
					fileName = filename.group(1);
					if (ctype.find()) fileType = ctype.group(1);
				} else {
					fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
	}
}
