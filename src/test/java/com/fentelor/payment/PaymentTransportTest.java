/*
 * Runs PaymentTransport end to end against a local HTTPS gateway that starts once for the class on
 * a free port and stops after all tests. Each test builds a PaymentRequest through send, posts it
 * over the transport, and reads the per-transaction results by position. The results line up with
 * the order the transactions were given. The tests cover approvals and per-item failure codes,
 * capture by reference id, password and transport refusals, and routing through an authenticating
 * proxy that the proxy test configures with JVM system properties and clears afterwards.
 */
package com.fentelor.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentelor.TestKeys;
import com.fentelor.messaging.InsecureTransportException;

import gateway.GatewayStandIn;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PaymentTransportTest {
	private static GatewayStandIn gateway;

	private static URL url;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the server pick any free port. The credentials "user" and "secret" are the
		// ones send must present, and the test key store supplies the server certificate.
		gateway = GatewayStandIn.start(0, "user", "secret", TestKeys.keyStoreFile().getPath(), TestKeys.PASSWORD);
		// url is shared static state read by send, so start must run before any test uses it.
		url = new URL("https://localhost:" + gateway.getPort() + "/");
	}

	@AfterAll
	static void stop() {
		gateway.stop();
	}

	/**
	 * Only the password varies between calls. A wrong one shows up as a result code on each
	 * transaction, not as an exception, as the second test checks.
	 */
	private static TransactionResult[] send(String password, PaymentTransaction... t) throws Exception {
		PaymentRequest request = new PaymentRequest("vendor", "partner", t, "user", password, null);
		return request.sendRequest(new PaymentTransport(url)).getResults();
	}

	private static SimpleCardSale sale() {
		SimpleCardSale sale = new SimpleCardSale("s1", "c1", new Currency(1250), CardType.VISA,
				"4111111111111111", new Date());
		// Setting the verification number lets the approved result report a card verification
		// MATCH.
		sale.getCardTender().setVerificationNumber("123");
		return sale;
	}

	@Test
	void sendsSaleAndCaptureOfItsPNRef() throws Exception {
		SimpleCardSale bad = new SimpleCardSale("s2", "c1", new Currency(100), CardType.VISA,
				"4111111111111112", new Date());
		// a name outside ASCII takes more bytes than characters
		bad.getCardTender().setNameOnCard("Zoë Müller");
		// Both sales travel in one request. The first is approved while the second gets its own
		// code 12 without affecting the first.
		TransactionResult[] r = send("secret", sale(), bad);
		assertEquals(TransactionResult.APPROVED, r[0].getResultCode());
		assertEquals("s1", r[0].getTransactionId());
		// This reference id is reused below as the capture target, so the capture depends on the
		// sale having succeeded.
		assertTrue(r[0].getReferenceId().matches("V\\d{11}"), r[0].getReferenceId());
		assertTrue(r[0].getAuthorizationCode().matches("\\d{6}"));
		assertEquals(MatchResult.MATCH, r[0].getCardVerificationMatch());
		assertEquals(12, r[1].getResultCode());

		// Capturing the first sale's reference is approved, while the unknown reference fails with
		// code 19 for that item only.
		r = send("secret", new SimpleCardCapture("k1", "c1", r[0].getReferenceId()),
				new SimpleCardCapture("k2", "c1", "V99999999999"));
		assertEquals(TransactionResult.APPROVED, r[0].getResultCode());
		assertEquals(19, r[1].getResultCode());
	}

	@Test
	void refusesWrongPasswordPlainUrlAndUnnamedHost() throws Exception {
		TransactionResult[] r = send("wrong", sale(), sale());
		assertEquals(TransactionResult.USER_AUTH_FAILED, r[0].getResultCode());
		assertEquals(TransactionResult.USER_AUTH_FAILED, r[1].getResultCode());

		// The stand-in's own port: only the https check stops the send.
		PaymentRequest request = new PaymentRequest("vendor", "partner",
				new PaymentTransaction[] { sale() }, "user", "secret", null);
		// Same host and port as the working https URL, so only the scheme differs.
		URL plain = new URL("http://localhost:" + gateway.getPort() + "/");
		assertThrows(InsecureTransportException.class, () -> request.sendRequest(new PaymentTransport(plain)));
		// The stand-in's trusted certificate names localhost and 127.0.0.1, not 127.0.0.2.
		URL unnamed = new URL("https://127.0.0.2:" + gateway.getPort() + "/");
		// The host-name mismatch fails the TLS connection, which surfaces as an IOException rather
		// than as a result code.
		assertThrows(IOException.class, () -> request.sendRequest(new PaymentTransport(unnamed)));
	}

	@Test
	void sendsThroughConnectProxy() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once learns a free port that the proxy can then
		// listen on.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File conf = new File("target/tinyproxy.conf");
		Files.writeString(conf.toPath(), "Port " + port + "\nListen 127.0.0.1\nTimeout 30\n"
				+ "BasicAuth user password\nConnectPort " + gateway.getPort() + "\nAllow 127.0.0.1\n");
		Process proxy = new ProcessBuilder("/usr/bin/tinyproxy", "-d", "-c", conf.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/tinyproxy.log")).start();
		try {
			// Polls every 50 ms until the proxy accepts a connection. It rethrows the last
			// connection error after 101 failed attempts (i from 0 to 100), or as soon as the
			// proxy process has exited.
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (IOException e) {
					if (i == 100 || !proxy.isAlive())
						throw e;
					Thread.sleep(50);
				}
			}
			// These JVM-wide properties point the send below at the proxy and supply its
			// basic-auth credentials.
			System.setProperty("http.proxySet", "true");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(port));
			System.setProperty("http.proxyLogin", "user");
			System.setProperty("http.proxyPassword", "password");
			TransactionResult[] r = send("secret", sale());
			assertEquals(TransactionResult.APPROVED, r[0].getResultCode());
			assertEquals(MatchResult.MATCH, r[0].getCardVerificationMatch());

			System.setProperty("http.proxyPassword", "wrong");
			// A wrong proxy password fails the whole send with an IOException before any gateway
			// result exists.
			assertThrows(IOException.class, () -> send("secret", sale()));
		} finally {
			// The proxy is stopped and all five properties are cleared even when an assertion
			// fails, so later tests in the same JVM connect directly.
			proxy.destroy();
			for (String p : new String[] { "Set", "Host", "Port", "Login", "Password" })
				System.clearProperty("http.proxy" + p);
		}
	}
}
