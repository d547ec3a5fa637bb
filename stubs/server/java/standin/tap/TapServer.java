/*
 * Runs an HTTPS server that hands out one-hour auth tokens through a SOAP call and then answers
 * REST calls. Each REST call must carry a live token, and most calls also identify a member by
 * Basic credentials. The synchronized serve splits requests by path. For REST, a route made of the
 * method and up to three path segments is matched, and anything unmatched falls to cartCall.
 * Reserving fills seats in per-event, per-area boolean grids and holds them in the member's single
 * cart until it expires, is deleted, is replaced or is bought. Delivery and payment must be set
 * before completePurchase turns the cart into an order. A thrown TapError becomes the JSON error
 * reply with its status.
 */
package standin.tap;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.StandInServer;

/**
 * Stand-in (not part of the app) for the TAP ticketing server that the checkout library (com.obrenor) talks to:
 * the SOAP auth-token service and the REST API under /tap/endpoint/restv1, over HTTPS on 127.0.0.1:8443 with a
 * self-made certificate (stubs/server/data/tap/tap_server.p12; the app's keystore tap_prod.bks trusts it).
 * <p>
 * It keeps real state: auth tokens, members and their stored cards, one cart per member holding the seats it took
 * from the event's inventory until it expires, is cancelled or is bought, captchas and service tokens, and orders.
 * Events, countries, card types and delivery methods come from stubs/server/data/tap/catalog.json. Card numbers and
 * security codes arrive encrypted with the certificate it hands out and are decrypted and checked here. Errors use
 * the API's shape, <code>{"error": {"code": ..., "message": ...}}</code>. With -Dtap.captcha=true (read at each
 * request) a verified captcha is needed before reserving.
 * <p>
 * Starting it also makes this JVM's default TLS trust its certificate, as a device trusts the real server's, since
 * the library's REST client uses the platform's trust.
 * On its own: mvn -q test-compile exec:java -Dexec.mainClass=standin.tap.TapServer -Dexec.classpathScope=test
 */
public class TapServer extends StandInServer {

	public static final int PORT = 8443;
	private static final String PASSWORD = "standin";
	private static final String KEYSTORE = "tap/tap_server.p12";
	private static final String REST = "/tap/endpoint/restv1/";
	private static final String CARD_PREFIX = "abcdefghijklmnop";
	private static final int TOKEN_TTL = 3600;
	private static final TapServer INSTANCE = new TapServer();

	private HttpsServer https;
	private PrivateKey key;
	private String certificate;
	private JSONObject catalog;

	private final Map<String, Long> authTokens = new HashMap<String, Long>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, Boolean> serviceTokens = new HashMap<String, Boolean>();
	private final Map<String, Member> members = new HashMap<String, Member>();
	private final Map<String, Cart> carts = new HashMap<String, Cart>();
	private final Map<String, boolean[][]> seatsTaken = new HashMap<String, boolean[][]>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private int nextId = 1000;

	public static TapServer get() {
		return INSTANCE;
	}

	public static void main(String[] args) throws IOException {
		get().start(PORT);
		System.out.println("TAP stand-in on https://127.0.0.1:" + PORT);
	}

	@Override
	public synchronized void start(int port) throws IOException {
		if (https != null) return;
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			InputStream in = TapServer.class.getResourceAsStream("/" + KEYSTORE);
			try {
				store.load(in, PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			key = (PrivateKey) store.getKey("tap", PASSWORD.toCharArray());
			certificate = Base64.getEncoder().encodeToString(store.getCertificate("tap").getEncoded());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(store, PASSWORD.toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);
			catalog = new JSONObject(new String(data("tap/catalog.json"), StandardCharsets.UTF_8));
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			// this JVM's default TLS (the platform's, used by the REST client) trusts the stand-in, as a device does the server
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			tmf.init(store);
			SSLContext trust = SSLContext.getInstance("TLS", "SunJSSE");
			trust.init(null, tmf.getTrustManagers(), null);
			SSLContext.setDefault(trust);
			HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
		} catch (GeneralSecurityException | JSONException e) {
			throw new IOException(e);
		}
		https.createContext("/", this);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	/** An error of the API: its HTTP status, code and message. */
	private static class TapError extends Exception {
		final int status;
		final int code;

		TapError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private static class Member {
		String email, password, firstName, postcode, language;
		int country;
		final Map<String, JSONObject> cards = new LinkedHashMap<String, JSONObject>();
		final Map<String, String> cardNumbers = new HashMap<String, String>();
	}

	private static class Cart {
		String id, eventId, areaId, section, row, deliveryId, paymentId;
		JSONArray tickets = new JSONArray();
		List<Integer> seats = new ArrayList<Integer>();
		final Map<String, Integer> upsells = new LinkedHashMap<String, Integer>();
		long expires;
	}

	@Override
	protected synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (path.equals("/identity/auth_token_service")) {
				authToken(ex, body);
			} else if (path.startsWith(REST)) {
				checkAuthToken(ex);
				rest(ex, ex.getRequestMethod(), path.substring(REST.length()), body);
			} else if (path.startsWith("/pages/")) {
				send(ex, 200, "text/html", "<html><body><h1>" + path.substring(7) + "</h1></body></html>");
			} else if (path.startsWith("/images/") || path.startsWith("/captcha/")) {
				send(ex, 200, "image/png", BLANK_PNG);
			} else {
				send(ex, 404, "text/plain", "Not Found");
			}
		} catch (TapError e) {
			sendError(ex, e.status, e.code, e.getMessage());
		} catch (JSONException e) {
			sendError(ex, 400, 10000, "Malformed request: " + e.getMessage());
		}
	}

	private void rest(HttpExchange ex, String method, String path, String body) throws IOException, TapError, JSONException {
		String[] p = path.split("/");
		String route = method + " " + p[0] + (p.length > 1 ? "/" + p[1] : "") + (p.length > 2 ? "/" + p[2] : "");
		if (route.equals("GET countries")) {
			sendJson(ex, 200, new JSONObject().put("countries", catalog.getJSONArray("countries")));
		} else if (route.equals("GET cards")) {
			sendJson(ex, 200, new JSONObject().put("cards", catalog.getJSONArray("cards")));
		} else if (route.equals("GET certificate")) {
			sendJson(ex, 200, new JSONObject().put("certificate", new JSONObject().put("id", "1").put("value", certificate)));
		} else if (p[0].equals("event") && method.equals("GET") && p.length == 2) {
			JSONObject event = event(p[1]);
			if (event == null) {
				send(ex, 404, "text/plain", "Not Found");
			} else {
				sendJson(ex, 200, new JSONObject().put("event", event.getJSONObject("detail")));
			}
		} else if (p[0].equals("venue") && method.equals("GET") && p.length == 2) {
			sendJson(ex, 200, new JSONObject().put("venue", venue(p[1])));
		} else if (route.equals("GET member")) {
			sendJson(ex, 200, memberJson(member(ex)));
		} else if (route.equals("POST member")) {
			signUp(new JSONObject(body).getJSONObject("member"));
			send(ex, 204, "application/json", "");
		} else if (route.equals("GET security/captcha")) {
			captcha(ex);
		} else if (route.equals("POST security/captcha")) {
			verifyCaptcha(ex, new JSONObject(body).getJSONObject("captcha"));
		} else if (route.equals("GET member/billing")) {
			JSONArray list = new JSONArray();
			for (JSONObject card : member(ex).cards.values()) list.put(card);
			sendJson(ex, 200, new JSONObject().put("billing_methods", list));
		} else if (route.equals("POST member/billing")) {
			String id = saveCard(member(ex), null, new JSONObject(body).getJSONObject("billing_method"));
			sendJson(ex, 201, new JSONObject().put("billing_method", new JSONObject().put("id", Integer.parseInt(id))));
		} else if (method.equals("PUT") && p.length == 3 && (p[0] + "/" + p[1]).equals("member/billing")) {
			String id = saveCard(member(ex), p[2], new JSONObject(body).getJSONObject("billing_method"));
			sendJson(ex, 200, new JSONObject().put("billing_method", new JSONObject().put("id", Integer.parseInt(id))));
		} else if (method.equals("DELETE") && p.length == 3 && (p[0] + "/" + p[1]).equals("member/billing")) {
			Member m = member(ex);
			if (m.cards.remove(p[2]) == null) throw new TapError(404, 20008, "No such billing method");
			m.cardNumbers.remove(p[2]);
			send(ex, 204, "application/json", "");
		} else if (method.equals("GET") && p.length == 3 && (p[0] + "/" + p[1]).equals("member/order")) {
			JSONObject order = orders.get(p[2]);
			if (order == null || !order.getString("customer_email").equals(member(ex).email)) {
				throw new TapError(404, 20011, "No such order");
			}
			sendJson(ex, 200, new JSONObject().put("order", order));
		} else if (route.equals("PUT cart/tickets")) {
			reserve(ex, member(ex), new JSONObject(body).getJSONObject("event"));
		} else if (method.equals("GET") && p.length == 3 && (p[0] + "/" + p[1]).equals("cart/poll")) {
			Cart cart = cart(member(ex));
			if (!cart.id.equals(p[2])) throw new TapError(404, 20004, "No such reservation");
			sendJson(ex, 200, cartJson(cart));
		} else if (route.equals("GET cart")) {
			sendJson(ex, 200, cartJson(cart(member(ex))));
		} else if (route.equals("DELETE cart")) {
			Member m = member(ex);
			release(carts.remove(m.email));
			send(ex, 204, "application/json", "");
		} else if (route.equals("PUT cart")) {
			completePurchase(ex, member(ex));
		} else {
			cartCall(ex, method, p, body);
		}
	}

	/** The calls on a held cart's offers, delivery, upsells and payment. */
	private void cartCall(HttpExchange ex, String method, String[] p, String body) throws IOException, TapError, JSONException {
		if (!p[0].equals("cart") || p.length < 2) {
			send(ex, 404, "text/plain", "Not Found");
			return;
		}
		Cart cart = cart(member(ex));
		JSONObject event = event(cart.eventId);
		String route = method + " " + p[1] + (p.length > 2 ? "/" + p[2] : "");
		if (route.equals("GET offer/deliveries")) {
			JSONArray list = new JSONArray();
			JSONArray deliveries = catalog.getJSONArray("deliveries");
			JSONArray offered = event.optJSONArray("deliveries"); // the event's own delivery methods, else all
			for (int i = 0; i < deliveries.length(); i++) {
				JSONObject d = deliveries.getJSONObject(i);
				if (offered != null && !ids(offered).contains(d.getString("id"))) continue;
				list.put(new JSONObject().put("id", d.getString("id")).put("carrier", d.getString("carrier"))
						.put("description", d.getJSONObject("description"))
						.put("destination_region", new JSONObject().put("id", d.getInt("region")))
						.put("totals", totals(d.getDouble("fee"), event)));
			}
			sendJson(ex, 200, new JSONObject().put("deliveries", list));
		} else if (method.equals("POST") && p[1].equals("delivery") && p.length == 3) {
			if (delivery(p[2]) == null) throw new TapError(400, 20205, "Delivery method " + p[2] + " is not offered");
			cart.deliveryId = p[2];
			cart.paymentId = null;
			sendJson(ex, 200, cartJson(cart));
		} else if (route.equals("GET offer/upsells")) {
			JSONArray list = new JSONArray();
			JSONArray upsells = event.optJSONArray("upsells");
			for (int i = 0; upsells != null && i < upsells.length(); i++) {
				JSONObject u = upsells.getJSONObject(i);
				list.put(new JSONObject().put("id", u.getString("id")).put("type", u.getString("type"))
						.put("description", u.getJSONObject("description")).put("quantities", u.getJSONObject("quantities"))
						.put("totals", totals(u.getDouble("price"), event)));
			}
			sendJson(ex, 200, new JSONObject().put("upsells", list));
		} else if (method.equals("POST") && p[1].equals("upsell") && p.length == 3) {
			JSONObject u = upsell(event, p[2]);
			String q = form(ex.getRequestURI().getRawQuery()).get("quantity");
			int quantity = q == null ? 1 : Integer.parseInt(q);
			JSONObject limits = u.getJSONObject("quantities");
			if (quantity < Math.max(1, limits.optInt("minimum")) || quantity > limits.optInt("limit", quantity)) {
				throw new TapError(400, 20187, "Quantity " + quantity + " is not allowed for " + p[2]);
			}
			cart.upsells.put(p[2], quantity);
			cart.paymentId = null;
			sendJson(ex, 200, cartJson(cart));
		} else if (method.equals("DELETE") && p[1].equals("upsell") && p.length == 3) {
			String id = p[2].startsWith("U-") ? p[2].substring(2) : p[2];
			if (cart.upsells.remove(id) == null) throw new TapError(404, 20006, "No such upsell in the cart");
			cart.paymentId = null;
			sendJson(ex, 200, cartJson(cart));
		} else if (route.equals("GET offer/payments")) {
			JSONArray list = new JSONArray();
			JSONArray cards = catalog.getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				JSONObject c = cards.getJSONObject(i);
				list.put(new JSONObject().put("type", "CC").put("name", c.getString("name"))
						.put("card", new JSONObject().put("issuer", c.getString("code"))));
			}
			sendJson(ex, 200, new JSONObject().put("payments", list));
		} else if (route.equals("POST payment")) {
			setPayment(ex, member(ex), cart, new JSONObject(body));
		} else if (method.equals("DELETE") && p[1].equals("payment") && p.length == 3) {
			if (!p[2].equals(cart.paymentId)) throw new TapError(404, 20008, "No such payment in the cart");
			cart.paymentId = null;
			sendJson(ex, 200, new JSONObject());
		} else {
			send(ex, 404, "text/plain", "Not Found");
		}
	}

	// ---- auth token and captcha ----

	private void authToken(HttpExchange ex, String body) throws IOException {
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		if (!"urn:ticketmaster:authtokenservice#generateAuthToken".equals(action) || !body.contains("<uuid>")) {
			send(ex, 500, "text/xml", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>generateAuthToken expected</faultstring>"
					+ "</soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		String token = UUID.randomUUID().toString();
		authTokens.put(token, System.currentTimeMillis() + TOKEN_TTL * 1000L);
		send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><generateAuthTokenResponse>"
				+ "<authTokenProtocolVersion>2.1.1</authTokenProtocolVersion><authToken>" + token + "</authToken>"
				+ "<key>" + UUID.randomUUID() + "</key><keyid>1</keyid><ttl>" + TOKEN_TTL + "</ttl>"
				+ "</generateAuthTokenResponse></soap:Body></soap:Envelope>");
	}

	private void checkAuthToken(HttpExchange ex) throws TapError {
		Long expires = authTokens.get(ex.getRequestHeaders().getFirst("X-TM-API-AuthToken"));
		if (expires == null || expires < System.currentTimeMillis()) {
			throw new TapError(401, 10002, "Missing or expired auth token");
		}
	}

	private void captcha(HttpExchange ex) throws IOException, TapError, JSONException {
		member(ex);
		boolean captchaRequired = Boolean.getBoolean("tap.captcha");
		JSONObject reply = new JSONObject().put("service_token_required", captchaRequired);
		if (captchaRequired) {
			String id = "c" + (nextId++);
			String solution = Long.toString(Math.abs(UUID.randomUUID().getLeastSignificantBits()) % 1000000);
			captchas.put(id, solution);
			System.out.println("TAP stand-in: captcha " + id + " reads " + solution); // its image is blank
			reply.put("captcha", new JSONObject().put("captcha_id", id).put("image_url", "https://127.0.0.1:" + PORT + "/captcha/" + id + ".png"));
		}
		sendJson(ex, 200, reply);
	}

	/** What the captcha's image reads (the image itself is blank). */
	public synchronized String solution(String captchaId) {
		return captchas.get(captchaId);
	}

	private void verifyCaptcha(HttpExchange ex, JSONObject captcha) throws IOException, TapError, JSONException {
		String solution = captchas.remove(captcha.getString("captcha_id"));
		if (solution == null || !solution.equals(captcha.optString("solution").trim())) {
			throw new TapError(400, 10031, "The captcha solution is not correct");
		}
		String token = "st-" + UUID.randomUUID();
		serviceTokens.put(token, Boolean.TRUE);
		sendJson(ex, 200, new JSONObject().put("service_token", token));
	}

	// ---- members ----

	private Member member(HttpExchange ex) throws TapError {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			Member m = members.get(credentials[0].toLowerCase());
			if (m != null && credentials.length == 2 && m.password.equals(credentials[1])) {
				return m;
			}
		}
		throw new TapError(401, 40002, "The email address or password is not correct");
	}

	private void signUp(JSONObject json) throws TapError, JSONException {
		String email = json.optString("email").trim().toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new TapError(400, 10017, "Invalid email address");
		if (json.optString("password").length() < 6) throw new TapError(400, 10013, "The password is too short");
		if (json.optString("postal_code").trim().isEmpty()) throw new TapError(400, 10022, "Invalid postal code");
		int country = json.getJSONObject("country").optInt("id", -1);
		if (country(country) == null) throw new TapError(400, 10008, "Invalid country");
		if (members.containsKey(email)) throw new TapError(409, 40013, "A member with this email already exists");
		Member m = new Member();
		m.email = email;
		m.password = json.getString("password");
		m.firstName = json.optString("first_name");
		m.postcode = json.optString("postal_code");
		m.language = json.optString("preferred_lang");
		m.country = country;
		members.put(email, m);
	}

	private JSONObject memberJson(Member m) throws JSONException {
		return new JSONObject().put("member", new JSONObject().put("email", m.email).put("first_name", m.firstName)
				.put("last_name", "").put("postal_code", m.postcode)
				.put("preferred_lang", m.language).put("country", new JSONObject().put("id", m.country)));
	}

	// ---- stored cards ----

	/** Adds (id null) or updates a member's card from a billing_method body; returns its id. */
	private String saveCard(Member m, String id, JSONObject json) throws TapError, JSONException {
		JSONObject card = json.getJSONObject("card");
		JSONObject address = json.getJSONObject("address");
		JSONObject stored;
		if (id == null) {
			String number = decrypt(card, "number");
			if (!number.matches("\\d{12,19}") || !luhn(number)) throw new TapError(400, 40032, "Invalid credit card number");
			JSONObject type = cardType(card.optString("issuer"));
			if (type == null || !number.startsWith(type.getString("prefix"))) {
				throw new TapError(400, 10023, "The card number does not match the card type");
			}
			if (m.cardNumbers.containsValue(number)) throw new TapError(409, 40034, "This card is already stored");
			id = Integer.toString(nextId++);
			stored = new JSONObject().put("id", id).put("type", "CC").put("card", new JSONObject().put("issuer", type.getString("code"))
					.put("brand", type.getString("name")).put("number", "************" + number.substring(number.length() - 4))
					.put("cin_validated", 0));
			m.cardNumbers.put(id, number);
		} else {
			stored = m.cards.get(id);
			if (stored == null) throw new TapError(404, 20008, "No such billing method");
		}
		int month = card.getInt("expire_month");
		int year = card.getInt("expire_year");
		if (expired(month, year)) throw new TapError(400, 20127, "The card has expired");
		if (country(address.getJSONObject("country").optInt("id", -1)) == null) throw new TapError(400, 10008, "Invalid country");
		if (address.optString("postal_code").trim().isEmpty()) throw new TapError(400, 10022, "Invalid postal code");
		stored.getJSONObject("card").put("expire_month", month).put("expire_year", year);
		JSONObject region = address.optJSONObject("region");
		stored.put("first_name", json.optString("first_name")).put("last_name", json.optString("last_name"))
				.put("home_phone", json.optString("home_phone"))
				.put("address", new JSONObject().put("line1", address.optString("line1")).put("line2", address.optString("line2"))
						.put("city", address.optString("city")).put("postal_code", address.optString("postal_code"))
						.put("region", new JSONObject().put("abbrev", region == null ? "" : region.optString("abbrev")))
						.put("country", address.getJSONObject("country")));
		m.cards.put(id, stored);
		return id;
	}

	/** Decrypts a field encrypted with the handed-out certificate (RSA, PKCS#1), less its padding prefix. */
	private String decrypt(JSONObject card, String field) throws TapError {
		if (!"1".equals(card.optString("encryption_key"))) throw new TapError(400, 20163, "Unknown encryption key");
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, key);
			String plain = new String(rsa.doFinal(Base64.getMimeDecoder().decode(card.optString(field))), StandardCharsets.UTF_8);
			if (!plain.startsWith(CARD_PREFIX)) throw new TapError(400, 20163, "Badly encrypted " + field);
			return plain.substring(CARD_PREFIX.length()).trim();
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new TapError(400, 20163, "Unable to decrypt " + field);
		}
	}

	static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static boolean expired(int month, int year) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		return year < now.get(java.util.Calendar.YEAR)
				|| (year == now.get(java.util.Calendar.YEAR) && month < now.get(java.util.Calendar.MONTH) + 1);
	}

	// ---- reservation, cart and purchase ----

	private void reserve(HttpExchange ex, Member m, JSONObject request) throws IOException, TapError, JSONException {
		JSONObject event = event(request.optString("id"));
		if (event == null) throw new TapError(404, 20001, "No such event");
		if (Boolean.getBoolean("tap.captcha") && serviceTokens.remove(String.valueOf(ex.getRequestHeaders().getFirst("X-TM-API-SERVICETOKEN"))) == null) {
			throw new TapError(403, 10031, "A verified captcha is needed to reserve");
		}
		JSONObject detail = event.getJSONObject("detail");
		List<String> areas = new ArrayList<String>(seats(event).keySet());
		JSONArray wanted = request.optJSONArray("areas");
		if (wanted != null && wanted.length() > 0) {
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < wanted.length(); i++) ids.add(wanted.getJSONObject(i).getString("id"));
			areas.retainAll(ids);
		}
		Cart cart = new Cart();
		cart.eventId = detail.getString("id");
		int total = 0;
		JSONArray selections = request.getJSONArray("tickets");
		List<JSONObject[]> chosen = new ArrayList<JSONObject[]>();
		for (int i = 0; i < selections.length(); i++) {
			JSONObject sel = selections.getJSONObject(i);
			JSONObject ticket = find(detail.getJSONArray("tickets"), sel.getString("id"));
			if (ticket == null) throw new TapError(400, 20013, "No such ticket type " + sel.getString("id"));
			int quantity = sel.getInt("quantity");
			JSONObject limits = ticket.getJSONObject("quantities");
			if (quantity < limits.optInt("minimum", 1) || quantity > limits.optInt("limit", quantity)
					|| quantity % Math.max(1, limits.optInt("multiple", 1)) != 0) {
				throw new TapError(400, 20013, "Quantity " + quantity + " is not allowed for this ticket");
			}
			JSONObject price = null;
			JSONObject priceRef = sel.optJSONObject("price");
			if (priceRef != null) {
				price = find(ticket.getJSONArray("prices"), priceRef.getString("id"));
				if (price == null) throw new TapError(400, 20013, "No such price " + priceRef.getString("id"));
				areas.retainAll(ids(price.optJSONArray("areas")));
			}
			areas.retainAll(ids(ticket.optJSONArray("areas")));
			chosen.add(new JSONObject[] { sel, ticket, price });
			total += quantity;
		}
		if (!take(event, cart, areas, total)) {
			throw new TapError(400, 20013, "There are no tickets available that match your request");
		}
		for (JSONObject[] c : chosen) {
			JSONObject price = c[2] != null ? c[2] : priceFor(c[1], cart.areaId);
			cart.tickets.put(new JSONObject().put("id", c[1].getString("id")).put("description", c[1].optString("description"))
					.put("quantity", c[0].getInt("quantity")).put("amount", price.getDouble("amount")));
		}
		release(carts.remove(m.email));
		cart.id = "r" + (nextId++);
		cart.expires = System.currentTimeMillis() + event.optInt("hold_time", 600) * 1000L;
		carts.put(m.email, cart);
		sendJson(ex, 202, new JSONObject().put("polling_url", REST + "cart/poll/" + cart.id).put("wait", 0));
	}

	/** Takes the first run of free seats, in one row of one of the areas, for the quantity. */
	private boolean take(JSONObject event, Cart cart, List<String> areas, int quantity) throws JSONException {
		JSONObject seats = seats(event);
		for (String areaId : areas) {
			JSONObject area = seats.getJSONObject(areaId);
			boolean[][] taken = taken(event, areaId);
			for (int row = 0; row < taken.length; row++) {
				for (int start = 0; start + quantity <= taken[row].length; start++) {
					boolean free = true;
					for (int s = start; s < start + quantity && free; s++) free = !taken[row][s];
					if (free) {
						for (int s = start; s < start + quantity; s++) {
							taken[row][s] = true;
							cart.seats.add(s + 1);
						}
						cart.areaId = areaId;
						cart.section = area.getString("section");
						cart.row = area.getJSONArray("rows").getString(row);
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean[][] taken(JSONObject event, String areaId) throws JSONException {
		String key = event.getString("id") + "/" + areaId;
		boolean[][] taken = seatsTaken.get(key);
		if (taken == null) {
			JSONObject area = seats(event).getJSONObject(areaId);
			taken = new boolean[area.getJSONArray("rows").length()][area.getInt("per_row")];
			seatsTaken.put(key, taken);
		}
		return taken;
	}

	/** Gives a cart's seats back to the event. */
	private void release(Cart cart) throws JSONException {
		if (cart == null) return;
		JSONObject event = event(cart.eventId);
		boolean[][] taken = taken(event, cart.areaId);
		int row = indexOf(seats(event).getJSONObject(cart.areaId).getJSONArray("rows"), cart.row);
		for (int seat : cart.seats) taken[row][seat - 1] = false;
	}

	/** The member's cart; an expired one gives its seats back and is gone. */
	private Cart cart(Member m) throws TapError, JSONException {
		Cart cart = carts.get(m.email);
		if (cart != null && cart.expires < System.currentTimeMillis()) {
			release(carts.remove(m.email));
			throw new TapError(400, 20004, "Your reservation has expired and the tickets were released");
		}
		if (cart == null) throw new TapError(404, 20004, "There is no reservation");
		return cart;
	}

	private void setPayment(HttpExchange ex, Member m, Cart cart, JSONObject json) throws IOException, TapError, JSONException {
		String id = json.getJSONObject("billing_method").getString("id");
		JSONObject stored = m.cards.get(id);
		if (stored == null) throw new TapError(400, 20008, "Please select a payment method");
		JSONObject card = stored.getJSONObject("card");
		if (expired(card.getInt("expire_month"), card.getInt("expire_year"))) throw new TapError(400, 20127, "The card has expired");
		double amount = json.getJSONObject("payment").getDouble("amount");
		if (Math.abs(amount - grandTotal(cart)) > 0.005) {
			throw new TapError(400, 20122, "The amount " + amount + " does not match the cart total " + grandTotal(cart));
		}
		JSONObject cinJson = json.getJSONObject("payment").optJSONObject("card");
		if (cinJson != null) {
			String cin = decrypt(cinJson, "cin");
			if (!cin.matches("AMEX".equals(card.getString("issuer")) ? "\\d{4}" : "\\d{3}")) {
				throw new TapError(400, 20152, "The security code is not valid");
			}
			card.put("cin_validated", 1);
		} else if (card.getInt("cin_validated") != 1) {
			throw new TapError(400, 20153, "The security code of this card is needed");
		}
		cart.paymentId = id;
		sendJson(ex, 200, cartJson(cart));
	}

	private void completePurchase(HttpExchange ex, Member m) throws IOException, TapError, JSONException {
		Cart cart = cart(m);
		if (cart.deliveryId == null) throw new TapError(400, 20205, "Please choose a delivery method");
		if (cart.paymentId == null) throw new TapError(400, 20009, "Please select a payment method");
		String number = "TS" + (nextId++);
		JSONArray seats = new JSONArray();
		for (int seat : cart.seats) {
			seats.put(new JSONObject().put("name", Integer.toString(seat))
					.put("barcode_url", "https://127.0.0.1:" + PORT + "/images/barcode/" + cart.id + "-" + seat + ".png"));
		}
		JSONObject item = new JSONObject().put("type", "ticket").put("event_id", cart.eventId).put("section", cart.section)
				.put("row", cart.row).put("num_seats", cart.seats.size()).put("seats", seats);
		orders.put(number, new JSONObject().put("order_number", number).put("customer_email", m.email)
				.put("total", grandTotal(cart)).put("items", new JSONArray().put(item)));
		carts.remove(m.email);
		sendJson(ex, 200, new JSONObject().put("cart", new JSONObject().put("order_number", number)));
	}

	private JSONObject cartJson(Cart cart) throws TapError, JSONException {
		JSONObject event = event(cart.eventId);
		JSONObject fees = event.getJSONObject("fees");
		JSONArray items = new JSONArray();
		JSONArray tickets = new JSONArray();
		for (int i = 0; i < cart.tickets.length(); i++) {
			JSONObject t = cart.tickets.getJSONObject(i);
			int q = t.getInt("quantity");
			tickets.put(new JSONObject().put("id", t.getString("id")).put("description", t.getString("description")).put("quantity", q)
					.put("charges", new JSONArray().put(charge("Ticket", t.getDouble("amount"), q))
							.put(charge("Facility", fees.getDouble("facility"), q)).put(charge("Convenience", fees.getDouble("convenience"), q))));
		}
		JSONArray seats = new JSONArray();
		for (int seat : cart.seats) seats.put(Integer.toString(seat));
		JSONObject area = find(event.getJSONObject("detail").getJSONArray("tickets").getJSONObject(0).getJSONArray("areas"), cart.areaId);
		items.put(new JSONObject().put("id", "T1").put("type", "ticket").put("event", new JSONObject().put("id", cart.eventId))
				.put("tickets", tickets).put("areas", new JSONArray().put(area)).put("totals", totals(ticketTotal(cart), event))
				.put("section", cart.section).put("row", cart.row).put("seats", seats));
		items.put(new JSONObject().put("id", "P1").put("type", "processing").put("totals", totals(fees.getDouble("processing"), event)));
		if (cart.deliveryId != null) {
			items.put(new JSONObject().put("id", "D1").put("type", "delivery").put("totals", totals(deliveryFee(cart), event)));
		}
		for (Map.Entry<String, Integer> u : cart.upsells.entrySet()) {
			JSONObject upsell = upsell(event, u.getKey());
			items.put(new JSONObject().put("id", "U-" + u.getKey()).put("type", "upsell")
					.put("upsell", new JSONObject().put("id", u.getKey()).put("type", upsell.getString("type")).put("quantity", u.getValue()))
					.put("totals", totals(u.getValue() * upsell.getDouble("price"), event)));
		}
		double grand = grandTotal(cart);
		JSONObject totals = totals(grand, event).put("fee", fees.getDouble("processing")).put("delivery", deliveryFee(cart))
				.put("upsell", upsellTotal(cart)).put("tax", 0.0).put("unpaid", cart.paymentId == null ? grand : 0.0);
		long left = Math.max(0, (cart.expires - System.currentTimeMillis()) / 1000);
		return new JSONObject().put("cart", new JSONObject().put("hold_time", left).put("items", items).put("totals", totals));
	}

	private static JSONObject charge(String type, double amount, int quantity) throws JSONException {
		return new JSONObject().put("type", type).put("amount", amount).put("quantity", quantity).put("tax", 0.0);
	}

	private double ticketTotal(Cart cart) throws JSONException {
		JSONObject fees = event(cart.eventId).getJSONObject("fees");
		double total = 0;
		for (int i = 0; i < cart.tickets.length(); i++) {
			JSONObject t = cart.tickets.getJSONObject(i);
			total += t.getInt("quantity") * (t.getDouble("amount") + fees.getDouble("facility") + fees.getDouble("convenience"));
		}
		return total;
	}

	private double deliveryFee(Cart cart) throws JSONException {
		return cart.deliveryId == null ? 0 : delivery(cart.deliveryId).getDouble("fee");
	}

	private double upsellTotal(Cart cart) throws TapError, JSONException {
		double total = 0;
		for (Map.Entry<String, Integer> u : cart.upsells.entrySet()) total += u.getValue() * upsell(event(cart.eventId), u.getKey()).getDouble("price");
		return total;
	}

	private double grandTotal(Cart cart) throws TapError, JSONException {
		return ticketTotal(cart) + event(cart.eventId).getJSONObject("fees").getDouble("processing") + deliveryFee(cart) + upsellTotal(cart);
	}

	// ---- catalog ----

	private JSONObject event(String id) throws JSONException {
		return find(catalog.getJSONArray("events"), id);
	}

	private JSONObject venue(String id) throws TapError, JSONException {
		JSONArray events = catalog.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject venue = events.getJSONObject(i).getJSONObject("venue");
			if (venue.getString("id").equals(id)) return venue;
		}
		throw new TapError(404, 20002, "No such venue");
	}

	private static JSONObject seats(JSONObject event) throws JSONException {
		return event.getJSONObject("seats");
	}

	private JSONObject priceFor(JSONObject ticket, String areaId) throws JSONException {
		JSONArray prices = ticket.getJSONArray("prices");
		for (int i = 0; i < prices.length(); i++) {
			if (ids(prices.getJSONObject(i).optJSONArray("areas")).contains(areaId)) return prices.getJSONObject(i);
		}
		return prices.getJSONObject(0);
	}

	private JSONObject delivery(String id) throws JSONException {
		return find(catalog.getJSONArray("deliveries"), id);
	}

	private JSONObject upsell(JSONObject event, String id) throws TapError, JSONException {
		JSONObject u = find(event.optJSONArray("upsells"), id);
		if (u == null) throw new TapError(404, 20006, "No such upsell " + id);
		return u;
	}

	private JSONObject cardType(String code) throws JSONException {
		JSONArray cards = catalog.getJSONArray("cards");
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getString("code").equals(code)) return cards.getJSONObject(i);
		}
		return null;
	}

	private JSONObject country(int id) throws JSONException {
		return find(catalog.getJSONArray("countries"), Integer.toString(id));
	}

	private JSONObject totals(double grand, JSONObject event) throws JSONException {
		return new JSONObject().put("grand", grand).put("currency_code", event.getString("currency_code"));
	}

	private static JSONObject find(JSONArray list, String id) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).optString("id").equals(id)) return list.getJSONObject(i);
		}
		return null;
	}

	private static List<String> ids(JSONArray list) throws JSONException {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; list != null && i < list.length(); i++) ids.add(list.getJSONObject(i).getString("id"));
		return ids;
	}

	private static int indexOf(JSONArray list, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(value)) return i;
		}
		return -1;
	}

	// ---- replies ----

	private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
		send(ex, status, "application/json", json.toString());
	}

	private static void sendError(HttpExchange ex, int status, int code, String message) throws IOException {
		try {
			sendJson(ex, status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
}
