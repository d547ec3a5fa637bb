/*
 * Tests the checkout calls of CheckoutDataManager end to end, down to the HTTP requests they
 * produce. The stubbed factory hands every call one TAPWebService that runs on a cached thread
 * pool and sends through Tap. A test first queues replies on Tap, then starts a manager call with
 * a Result callback. Result blocks until onFinish, and the test then checks both the recorded
 * requests and the parsed model. Class-level setup configures TAPWebService once. Each test gets a
 * fresh Tap, executor, service and manager, and a new AuthManager token.
 */
package com.obrenor.app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrenor.app.Action;
import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Progress;
import com.obrenor.app.WebServiceFactory;
import com.obrenor.app.model.Address;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.CartItem;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PaymentCard;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PaymentType;
import com.obrenor.app.model.ReserveTicketsParams;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.app.model.Upsell;
import com.obrenor.app.ws.WSInterface;
import com.obrenor.tap.services.TAPWebService;
import com.obrenor.tap.services.TAPWebServiceFactoryImpl;
import com.obrenor.tap.services.auth.AuthManager;
import com.obrenor.tap.services.auth.AuthToken;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The checkout jobs of the data layer, from CheckoutDataManager through TAPWebService and its requests and
 * parsers, on replies shaped like the TAP API's (given by an in-test HTTP client).
 */
public class CheckoutDataManagerTest {

	private static final String BASE = "https://tap.test/tap/endpoint/restv1/";
	private static final String CERT = "MIICBDCCAW2gAwIBAgIUes+MIt0JfIH2WvzutuWoktvdP0wwDQYJKoZIhvcNAQELBQAwEzERMA8GA1UEAwwIVEFQIHRlc3QwIBcNMjYxMjEwMjIwNTA5WhgPMjEyNjExMTYyMjA1MDlaMBMxETAPBgNVBAMMCFRBUCB0ZXN0MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQ5jAxhyX8pjVYxdufDaD8j8/6/wckaWVng7GzVL1kgo9O3Db/e9d64KgApjnJoBMtQsx/slErEwXUiIGHtbc5K7GCAHiStLKZPD9hMlYEMOmbmnWxOYM+B/8JMMW2FXDDKtsnCFAEgsB8K65ri/Gzn4/uLWY3aJtnpRgJxV9HWwIDAQABo1MwUTAdBgNVHQ4EFgQUMGh4jd8Q77SS0H7w3FFZ2gpF4lIwHwYDVR0jBBgwFoAUMGh4jd8Q77SS0H7w3FFZ2gpF4lIwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOBgQCSsFO3FTfEPv1bkjZd4HyE3XrVgPmGQvkTC8PzCqStSx6/Q5caNiuh67hwJtYz0+e/zq0KNvDws8C3KxOwN2dLeG9wezsfr5LWT+6SkWdhvL3M5wMuxJGNvouYgyffa2CTMysUadXdM/CG247NgUqRop7Y3h11M5u5QN7LkTn0kQ==";
	private static final String KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEZEdNAQFDrPILBCympBUyS453FoQhLv/j/LrPyYEvEhpAPmCOOm49zZx5606mbjDXoTnmjKz5EwC+tTNoHLnNSoRi0pzmkeURGqKP3yyf4G0ZmYpSt8YbbajE8ip2Q/cgoftPWzUNn2msZBSMClXpmxdvB0hMww+4wYobfb9lzVHvSK5trOyPQOTQTiIMMCWGu/DnnssH4O8s50vP6j3dxWHIDCao66n0cdrxbs/icQvQEBbfwmbm4ZRFZF2bsTXRO65qFFDmU9gQa3+r07Y+ixf9Rt2lQpPvFvvDi/fFH5vJ1y6iw8w7mmkhldWGqBzZyXPRTBglAb8QXCnsPd7eQ5HVpGhN1k43QFtDJIOUXSIef3HRkTTCasVLbFmGfio654eL6P26gfCD1/F9phFGTaD5RfnjJQAqpJhVH8+Sv26HgwylIVWI2OKxXL9Afe44PVQNKEH99n/v2vzXf9sEH/SqxYG20bnqNVC+KzuvRnCXiHGRMCRrDJI4uflLaOlaVu0hQ7i6RheVnc2wsT3p+V6gbWwM2is6xtWPTc4ZRR7G4nzgqIEKh3qB69zq5ytNU8qv+2mXHZ603tFO1Fn8QVl64ncm3kUEvurO6LUnO8WV5+t2jIxS04BVmPmICaUE4pTU//ktVgzxvH0ZnQRytpbsZ0LWKD1+sjPETPgjbHNTW9qoweJ2L0ji4NE+k+QS/1AoLdHjYOjPXyT86rELaiLlqmPEAgleVOKKFscM7VjMjf5AY3qRAQDMsizyaD8Y/k0p4jZuTM+uezBwzDFWvIp+V/tME8JKw";

	/**
	 * Recreated before each test, so queued replies and recorded requests never carry over between
	 * tests.
	 */
	private Tap tap;
	private CheckoutDataManager manager;
	private ExecutorService executor;

	@BeforeClass
	public static void configure() {
		// Runs once for the whole class. The hosts given here are the ones the asserted URLs use.
		TAPWebService.initConstants("tap", "pass", "tap.test", "pass", "tap.test", "auth.test", "auth.test");
	}

	@AfterClass
	public static void signOut() {
		// Tears down the AuthManager instance that setUp fills before every test.
		AuthManager.destroy();
	}

	@Before
	public void setUp() {
		// These token values are echoed in the headers asserted in eventDetails: "TOKEN" as
		// X-TM-API-AuthToken, and version, key and keyid inside X-TM-API-AuthData.
		AuthManager.getInstance().setAuthToken(new AuthToken("2.1.1", "TOKEN", "KEY", "KID", 3600));
		tap = new Tap();
		// The service answers on these pool threads rather than the test thread, which is why
		// Result waits on a latch.
		executor = Executors.newCachedThreadPool();
		Member member = new Member();
		member.setEmail("ann@example.com");
		member.setPassword("secret");
		final TAPWebService ws = new TAPWebService(member, tap, executor);
		manager = new CheckoutDataManager(true);
		manager.setWsFactory(new WebServiceFactory() {
			public WSInterface getWebService(Action action, String language) {
				ws.setLanguage(language);
				return ws;
			}
			public void initTap(Member m, String a, String b, String c, String d, String e, String f, String g) {
			}
			public boolean shutDown() {
				return true;
			}
		});
	}

	@Test
	public void eventDetails() throws Exception {
		// Replies must be queued before the call, because Tap answers each request with the next
		// queued reply in order.
		tap.reply(200, "{\"event\":{\"id\":\"E1\",\"name\":\"The Band\",\"venue\":{\"id\":\"V1\",\"name\":\"Arena\"},"
				+ "\"eventdate\":{\"format\":\"datetime\",\"value\":\"2030-06-21T20:00:00Z\"},"
				+ "\"tickets\":[{\"id\":\"T1\",\"description\":\"Adult\",\"quantities\":{\"limit\":8},"
				+ "\"prices\":[{\"id\":\"P1\",\"amount\":45.5}]}]}}");
		Result<Event> result = new Result<Event>();
		manager.getTAPEventDetails("E1", result);
		Event event = result.get();

		assertEquals("GET " + BASE + "event/E1", tap.sent(0));
		assertEquals("TOKEN", tap.requests.get(0).getFirstHeader("X-TM-API-AuthToken").getValue());
		// seq=1 is expected on the first request a test sends after the token is set.
		assertEquals("version=2.1.1;key=KEY;keyid=KID;seq=1", tap.requests.get(0).getFirstHeader("X-TM-API-AuthData").getValue());
		assertEquals("en-us", tap.requests.get(0).getFirstHeader("Accept-Language").getValue());
		assertEquals("E1", event.getTapId());
		assertEquals("The Band", event.getTitle());
		assertEquals("Arena", event.getVenue().getVenueName());
		// The reply's eventdate value carries a Z suffix and so is read as UTC, which gives
		// exactly 1908302400000 ms since the epoch.
		assertEquals(1908302400000L, event.getStartDate().getTime());
		assertEquals(8, event.getTickets().get(0).getMaxQuantity());
		assertEquals(45.5, event.getTickets().get(0).getPrices().get(0).getAmount(), 0);
	}

	@Test
	public void anOnsaleDateGivenAsTextKeepsTheFieldsAfterIt() throws Exception {
		// Here "onsale" is a plain string where a structured value may be expected. The assertions
		// check that the venue and tickets that follow it are still parsed.
		tap.reply(200, "{\"event\":{\"id\":\"E2\",\"name\":\"The Band\",\"onsale\":\"2030-05-01T10:00:00Z\","
				+ "\"venue\":{\"id\":\"V1\",\"name\":\"Arena\"},"
				+ "\"eventdate\":{\"format\":\"datetime\",\"value\":\"2030-06-21T20:00:00Z\"},\"tickets\":[{\"id\":\"T1\","
				+ "\"description\":\"Adult\",\"prices\":[{\"id\":\"P1\",\"amount\":45.5}]}]}}");
		Result<Event> result = new Result<Event>();
		manager.getTAPEventDetails("E2", result);
		Event event = result.get();
		assertEquals("Arena", event.getVenue().getVenueName());
		assertEquals(1, event.getTickets().size());
	}

	@Test
	public void reserveTicketsPollsUntilTheCartIsThere() throws Exception {
		tap.reply(202, "{\"polling_url\":\"/tap/endpoint/restv1/cart/poll/7\",\"wait\":0}");
		tap.reply(202, "{\"polling_url\":\"" + BASE + "cart/poll/7\",\"wait\":0}");
		tap.reply(200, "{\"cart\":{\"hold_time\":600,\"items\":[{\"id\":\"CI1\",\"type\":\"ticket\",\"event\":{\"id\":\"E1\"},"
				+ "\"section\":\"101\",\"row\":\"F\",\"seats\":[\"7\",\"8\"],\"totals\":{\"grand\":91.0,\"currency_code\":\"EUR\"}}],"
				+ "\"totals\":{\"grand\":99.5,\"fee\":8.5}}}");
		ReserveTicketsParams params = new ReserveTicketsParams("E1");
		params.addTicketSelection("T1", 2, "P1");
		Result<Cart> result = new Result<Cart>();
		manager.reserveTickets(params, "SERVICE", result);
		Cart cart = result.get();

		assertEquals("PUT " + BASE + "cart/tickets", tap.sent(0));
		// The PUT body nests the selection as event.tickets[0], with the id and quantity passed to
		// addTicketSelection.
		JSONObject ticket = new JSONObject(tap.bodies.get(0)).getJSONObject("event").getJSONArray("tickets").getJSONObject(0);
		assertEquals("T1", ticket.getString("id"));
		assertEquals(2, ticket.getInt("quantity"));
		assertEquals("SERVICE", tap.requests.get(0).getFirstHeader("X-TM-API-SERVICETOKEN").getValue());
		assertEquals("GET " + BASE + "cart/poll/7", tap.sent(1));
		assertEquals("GET " + BASE + "cart/poll/7", tap.sent(2));
		// The poll requests carry the auth token as well as the reserve request.
		assertEquals("TOKEN", tap.requests.get(2).getFirstHeader("X-TM-API-AuthToken").getValue());
		// One POLLING progress report is expected for each of the two 202 replies.
		assertEquals(2, result.polls());
		assertEquals(600, cart.getHoldTime());
		CartItem item = cart.getCartItemTicket();
		assertEquals("E1", item.getEventId());
		assertEquals("101", item.getSection());
		// Seats ["7","8"] give start seat 7, end seat 8 and 2 seats in total.
		assertEquals("7", item.getStartSeat());
		assertEquals("8", item.getEndSeat());
		assertEquals(2, item.getTotalSeat());
		// The ticket total is the ticket item's totals.grand of 91.0 and the grand total is the
		// cart's 99.5. The cart-level totals have no currency_code, so the expected EUR can only
		// come from the ticket item's totals.
		assertEquals(91.0, cart.getTicketTotal(), 0);
		assertEquals(99.5, cart.getGrandTotal(), 0);
		assertEquals("EUR", cart.getCartTotal().getCurrencyCode());
	}

	@Test
	public void cartDetailsWithUpsellAndTotals() throws Exception {
		// The item types split the cart: "ticket" feeds the ticket total, "processing" the process
		// fee, and "upsell" the upsell item.
		tap.reply(200, "{\"cart\":{\"items\":["
				+ "{\"id\":\"CI1\",\"type\":\"ticket\",\"totals\":{\"grand\":90.0}},"
				+ "{\"id\":\"CI2\",\"type\":\"processing\",\"totals\":{\"grand\":4.5}},"
				+ "{\"id\":\"CI3\",\"type\":\"upsell\",\"upsell\":{\"id\":\"U9\",\"type\":\"parking\",\"quantity\":1},\"totals\":{\"grand\":12.0}}],"
				+ "\"totals\":{\"grand\":106.5,\"delivery\":0,\"tax\":1.25,\"currency_code\":\"USD\"}}}");
		Result<Cart> result = new Result<Cart>();
		manager.getCartDetails(result);
		Cart cart = result.get();

		assertEquals("GET " + BASE + "cart", tap.sent(0));
		assertEquals(90.0, cart.getTicketTotal(), 0);
		assertEquals(4.5, cart.getProcessFee(), 0);
		assertEquals(106.5, cart.getGrandTotal(), 0);
		assertEquals(1.25, cart.getCartTotal().getTaxes(), 0);
		assertEquals("USD", cart.getCartTotal().getCurrencyCode());
		CartItem upsellItem = cart.getCartItemUpsell();
		// The upsell's cart item id is the id of the cart item, CI3, while matches compares an
		// offer id with the upsell's own id, U9.
		assertEquals("CI3", upsellItem.getUpsell().getCartItemId());
		assertEquals(Upsell.Type.PARKING, upsellItem.getUpsell().getType());
		Upsell offer = new Upsell();
		offer.setId("U9");
		assertTrue(offer.matches(upsellItem));
		offer.setId("U1");
		assertFalse(offer.matches(upsellItem));
	}

	@Test
	public void aCartReadsOnAPhoneInTurkish() throws Exception {
		Locale phone = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR")); // where "i" upper-cases to a dotted "İ"
		try {
			// The type values "ticket" and "parking" contain an "i", so a case conversion under
			// this default locale would no longer match them. The finally block restores the
			// default so later tests are unaffected.
			tap.reply(200, "{\"cart\":{\"items\":[{\"id\":\"CI1\",\"type\":\"ticket\",\"totals\":{\"grand\":90.0}},"
					+ "{\"id\":\"CI3\",\"type\":\"upsell\",\"upsell\":{\"id\":\"U9\",\"type\":\"parking\"},\"totals\":{\"grand\":12.0}}],"
					+ "\"totals\":{\"grand\":102.0,\"currency_code\":\"USD\"}}}");
			Result<Cart> result = new Result<Cart>();
			manager.getCartDetails(result);
			Cart cart = result.get();
			assertEquals(90.0, cart.getTicketTotal(), 0);
			assertEquals(Upsell.Type.PARKING, cart.getCartItemUpsell().getUpsell().getType());
		} finally {
			Locale.setDefault(phone);
		}
	}

	@Test
	public void errorRepliesBecomeDataOperationExceptions() throws Exception {
		// A JSON error body on a 409 becomes a DataOperationException whose code is the numeric
		// 5001 as the string "5001", with the body's message.
		tap.reply(409, "application/json; charset=UTF-8", "{\"error\":{\"message\":\"The cart has expired\",\"code\":5001}}");
		Result<Cart> result = new Result<Cart>();
		manager.getCartDetails(result);
		DataOperationException error = (DataOperationException) result.error();
		assertEquals("5001", error.getErrorCode());
		assertEquals("The cart has expired", error.getMessage());

		// A non-JSON body leaves no error code and a message that is not user-friendly and starts
		// with the HTTP status.
		tap.reply(503, "text/html", "<html>down</html>");
		result = new Result<Cart>();
		manager.getCartDetails(result);
		error = (DataOperationException) result.error();
		assertNull(error.getErrorCode());
		assertFalse(error.isUserFriendlyMessage());
		assertTrue(error.getMessage().startsWith("status code:503"));
	}

	@Test
	public void addPaymentMethodSendsTheCardNumberEncryptedWithTheCertificate() throws Exception {
		// The numeric id 42 in the reply is expected back as the string "42".
		tap.reply(200, "{\"billing_method\":{\"id\":42}}");
		TAPCertificate certificate = new TAPCertificate();
		certificate.setId("CERT1");
		certificate.setValue("-----BEGIN CERTIFICATE-----\n" + CERT + "\n-----END CERTIFICATE-----");
		PaymentMethod method = new PaymentMethod();
		method.setType(PaymentType.CREDIT_CARD);
		method.setFirstName("Ann");
		method.setLastName("Lee");
		method.setHomePhone("555-0100");
		Address address = new Address();
		address.setStreetLine1("1 Main St");
		address.setCity("Springfield");
		address.setCountryId(840);
		address.setPostCode("12345");
		method.setAddress(address);
		PaymentCard card = new PaymentCard();
		card.setIssuer("VISA");
		card.setNumber("4111111111111111");
		card.setExpirationMonth(12);
		card.setExpirationYear(2031);
		method.setPaymentCard(card);
		Result<PaymentMethod> result = new Result<PaymentMethod>();
		manager.addPaymentMethod(method, certificate, null, result);

		assertEquals("42", result.get().getId());
		assertEquals("POST " + BASE + "member/billing", tap.sent(0));
		// The header is Basic followed by the Base64 of the member's email, a colon and the
		// password set in setUp.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("ann@example.com:secret".getBytes("UTF-8")),
				tap.requests.get(0).getFirstHeader("Authorization").getValue());
		JSONObject sentCard = new JSONObject(tap.bodies.get(0)).getJSONObject("billing_method").getJSONObject("card");
		// encryption_key carries the certificate's id, not the certificate itself.
		assertEquals("CERT1", sentCard.getString("encryption_key"));
		// Decrypts the sent number with RSA and PKCS#1 padding using KEY. The MIME decoder accepts
		// Base64 that is split across lines.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY)));
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(sentCard.getString("number")));
		// The plaintext is expected to be a fixed 16-character prefix followed by the card number.
		assertEquals("abcdefghijklmnop4111111111111111", new String(plain, "UTF-8"));
	}

	@Test
	public void factoryRoutesPaymentMethodDeletionAndPurchaseMessage() throws Exception {
		TAPWebServiceFactoryImpl factory = new TAPWebServiceFactoryImpl("", "region", "1.0", null);
		factory.initTap(null, "tap", "pass", "tap.test", "pass", "tap.test", "auth.test", "auth.test");
		// Shows that the real factory routes payment-method deletion to a TAPWebService.
		assertTrue(factory.getWebService(Action.DELETE_METHOD_OF_PAYMENT, "en-us") instanceof TAPWebService);

		// no IAS host is configured: the purchase message fails and finishes, so the checkout goes on
		manager.setWsFactory(factory);
		Order order = new Order();
		order.setId("O1");
		Member member = new Member();
		member.setEmail("ann@example.com");
		Result<Boolean> result = new Result<Boolean>();
		manager.sendPurchaseMessage(member, "E1", order, result);
		// error() waits on the same latch, so this also proves that onFinish ran after the
		// failure.
		assertTrue(result.error() instanceof DataOperationException);
		factory.shutDown();
	}

	/** A DataCallback that waits for the end of the call. */
	static class Result<T> implements DataCallback<T> {
		/**
		 * Counted down only by onFinish. get and error wait up to 10 s on it, and the countdown
		 * also makes value and error, written earlier on the pool thread, visible to the test
		 * thread.
		 */
		private final CountDownLatch finished = new CountDownLatch(1);
		private final List<Progress> progress = new ArrayList<Progress>();
		private T value;
		private Throwable error;

		/**
		 * Synchronized with polls, because progress arrives on pool threads while the test thread
		 * counts it.
		 */
		public synchronized void onProgress(Progress p) {
			progress.add(p);
		}

		public void onSuccess(T result) {
			value = result;
		}

		public void onFailure(Throwable t) {
			error = t;
		}

		public void onFinish() {
			finished.countDown();
		}

		/**
		 * Fails the test if the call never finishes or reports a failure, keeping that failure as
		 * the cause.
		 */
		T get() throws Exception {
			assertTrue("the call did not finish", finished.await(10, TimeUnit.SECONDS));
			if (error != null) {
				throw new AssertionError("the call failed", error);
			}
			return value;
		}

		Throwable error() throws Exception {
			assertTrue("the call did not finish", finished.await(10, TimeUnit.SECONDS));
			return error;
		}

		synchronized int polls() {
			int n = 0;
			for (Progress p : progress) {
				if (p == Progress.POLLING) {
					n++;
				}
			}
			return n;
		}
	}

	/** An HTTP client that records the requests and answers each with the next canned reply. */
	static class Tap extends CloseableHttpClient {
		final List<HttpUriRequest> requests = new ArrayList<HttpUriRequest>();
		final List<String> bodies = new ArrayList<String>();
		/**
		 * FIFO queue of status, content type and body. If a request arrives after the queue is
		 * empty, remove throws, and that request fails.
		 */
		private final Deque<Object[]> replies = new ArrayDeque<Object[]>();

		void reply(int status, String body) {
			reply(status, "application/json", body);
		}

		/**
		 * Synchronized because replies are queued on the test thread and taken in doExecute on
		 * pool threads.
		 */
		synchronized void reply(int status, String contentType, String body) {
			replies.add(new Object[] { status, contentType, body });
		}

		synchronized String sent(int i) {
			return requests.get(i).getMethod() + " " + requests.get(i).getURI();
		}

		@Override
		protected synchronized CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) {
			try {
				requests.add((HttpUriRequest) request);
				bodies.add(request instanceof HttpEntityEnclosingRequestBase
						? EntityUtils.toString(((HttpEntityEnclosingRequestBase) request).getEntity()) : null);
				Object[] reply = replies.remove();
				Response response = new Response((Integer) reply[0]);
				response.setHeader("Content-Type", (String) reply[1]);
				// Parsing the content type keeps a charset such as UTF-8 for encoding the entity.
				response.setEntity(new StringEntity((String) reply[2], ContentType.parse((String) reply[1])));
				return response;
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public void close() {
		}

		@Override
		@SuppressWarnings("deprecation")
		public HttpParams getParams() {
			return null;
		}

		@Override
		@SuppressWarnings("deprecation")
		public ClientConnectionManager getConnectionManager() {
			return null;
		}
	}

	/**
	 * A BasicHttpResponse with a no-op close, so it can be returned where a CloseableHttpResponse
	 * is required.
	 */
	static class Response extends BasicHttpResponse implements CloseableHttpResponse {
		Response(int status) {
			super(HttpVersion.HTTP_1_1, status, "");
		}

		public void close() {
		}
	}
}
