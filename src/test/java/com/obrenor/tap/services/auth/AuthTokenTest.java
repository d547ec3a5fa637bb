/*
 * Tests two things: how AuthTokenRequest reads a token from a SOAP reply, and how AuthManager
 * returns a stored token only while its ttl lasts, otherwise trying to fetch a new one. The
 * manager is a singleton, destroyed after each test so a token set in one test does not carry into
 * the next.
 */
package com.obrenor.tap.services.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.obrenor.app.DataOperationException;
import com.obrenor.tap.services.TAPWebService;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;

/**
 * The TAP auth token: read from the SOAP reply of the auth-token service, handed out while it lives and
 * fetched anew once it has expired.
 */
public class AuthTokenTest {

	@After
	public void tearDown() {
		AuthManager.destroy();
	}

	@Test
	public void readsTheTokenFromTheSoapReply() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<generateAuthTokenResponse><authTokenProtocolVersion>2.1.1</authTokenProtocolVersion>"
				+ "<authToken>T0K3N</authToken><key>K</key><keyid>17</keyid><ttl>3600</ttl>"
				+ "</generateAuthTokenResponse></soap:Body></soap:Envelope>";
		AuthToken token = new AuthTokenRequest().processData(new ByteArrayInputStream(xml.getBytes("UTF-8")), 200, null);

		assertEquals("T0K3N", token.getAuthToken());
		assertEquals(3600, token.getTtl());
		// The header string joins the protocol version, key and key id from the reply with seq=1
		// for a freshly read token.
		assertEquals("version=2.1.1;key=K;keyid=17;seq=1", token.authDataForHeader());
	}

	@Test
	public void anExpiredTokenIsFetchedAnewNotHandedOut() throws Exception {
		// no auth service can be reached here: fetching fails
		TAPWebService.initConstants("none", "pass", "tap.test", "pass", "tap.test", "127.0.0.1:9", "127.0.0.1:9");
		AuthManager manager = AuthManager.getInstance();
		// A ttl of 3600 keeps this token alive, so the very same object comes back with no fetch.
		AuthToken live = new AuthToken("2.1.1", "LIVE", "K", "1", 3600);
		manager.setAuthToken(live);
		assertSame(live, manager.getAuthToken());

		// A ttl of 0 makes the token expired at once, so getAuthToken tries to fetch; every fetch
		// fails, and after ten tries it throws instead of returning the old token.
		manager.setAuthToken(new AuthToken("2.1.1", "OLD", "K", "1", 0));
		try {
			manager.getAuthToken();
			fail("an expired token was handed out");
		} catch (DataOperationException e) {
			assertEquals("AuthManager unable to get TAP auth token after 10 attempts.", e.getMessage());
		}
	}
}
