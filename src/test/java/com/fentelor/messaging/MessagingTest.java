package com.fentelor.messaging;

import static org.junit.jupiter.api.Assertions.*;

import com.fentelor.TestKeys;
import com.fentelor.domutil.DOMCursor;
import com.fentelor.payment.*;
import com.fentelor.resource.ResourceFactory;
import com.fentelor.xmlenc.AlgorithmType;

import gateway.GatewayStandIn;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.security.Key;
import java.util.Date;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmltrustcenter.verifier.TrustVerificationException;

class MessagingTest {
	static final String XP = "http://www.fentelor.com/XMLPay", DS = "http://www.w3.org/2000/09/xmldsig#",
			ENC = "http://www.w3.org/2001/04/xmlenc#";
	static GatewayStandIn gateway;
	static URL url;

	@BeforeAll
	static void start() throws Exception {
		gateway = GatewayStandIn.start(0, "user", "secret", TestKeys.keyStoreFile().getPath(), TestKeys.PASSWORD);
		url = new URL("https://localhost:" + gateway.getPort() + "/xmlpay");
	}

	@AfterAll
	static void stop() {
		gateway.stop();
	}

	static PaymentRequest request() {
		PaymentRequest r = new PaymentRequest("vendor", "partner", null, "user", "secret", null);
		r.addTransaction(new SimpleCardSale("t1", null, new Currency(1000), CardType.VISA, "4111111111111111",
				new Date(4102444800000L)));
		return r;
	}

	static Document xml() throws Exception {
		return PaymentProvider.getDefaultProvider().getXML(request());
	}

	static Document parse(String xml) throws Exception {
		return ResourceFactory.getXMLResource().parseXML(new StringReader(xml));
	}

	static void assertApproved(PaymentResponse response) {
		assertEquals(TransactionResult.APPROVED, response.getResults()[0].getResultCode());
	}

	/** The answer is the echoed request, signed or encrypted as it went. */
	static DOMCursor echoed(Document answer, String ns, String name) {
		// The answer's root must be the named element; the returned cursor stays there for further
		// moves.
		DOMCursor c = new DOMCursor(answer);
		assertTrue(c.atElement(ns, name), c.toString());
		return c;
	}

	@Test
	void soapExchange() throws Exception {
		ByteArrayOutputStream debug = new ByteArrayOutputStream();
		XmlTransportSOAP transport = new XmlTransportSOAP(url, debug);
		// This header block is expected back as the only response header, with its text 42 intact.
		Element block = parse("<h:Trace xmlns:h='urn:h'>42</h:Trace>").getDocumentElement();
		transport.addSOAPRequestHeader(block);
		assertApproved(request().sendRequest(transport));
		assertEquals(1, transport.getSOAPResponseHeaders().length);
		assertEquals("42", transport.getSOAPResponseHeader("urn:h", "Trace").getTextContent());
		assertNull(transport.getSOAPResponseFault());
		String log = debug.toString("UTF-8");
		// The debug stream must show the header, then the request body, then the response, in that
		// order.
		assertTrue(log.indexOf("<h:Trace") < log.indexOf("XMLPayRequest")
				&& log.indexOf("XMLPayRequest") < log.indexOf("XMLPayResponse"), log);

		// a body the stand-in refuses: a Fault with HTTP 500, no headers
		transport.clearSOAPRequestHeaders();
		// Clearing the request headers first means the empty response header list cannot be an
		// echo of the earlier Trace block.
		transport.call(parse("<other/>"));
		SOAPFault fault = transport.getSOAPResponseFault();
		assertEquals("SOAP-ENV:Client", fault.getCode());
		assertTrue(fault.getString().contains("XMLPayRequest"));
		assertEquals(0, transport.getSOAPResponseHeaders().length);
	}

	@Test
	void securedSoapExchange() throws Exception {
		XmlTransportSOAP transport = new XmlTransportSOAP(url, TestKeys.privateKey(), TestKeys.certificate());
		transport.setSOAPSigning(true);
		// A no-op verifier accepts every certificate chain.
		transport.setTrustVerifier(chain -> {});
		DOMCursor c = echoed(transport.call(xml()), XP, "XMLPayRequest");
		// The echoed request carries an Id attribute and a ds:Signature child, which shows the
		// body was given an Id and then signed.
		assertNotNull(c.getAttribute("Id"));
		assertTrue(c.moveToChild(DS, "Signature"));
		assertTrue(transport.getResponseValidity()[0].isValid());

		// a refused certificate throws, unless validity exceptions are allowed
		transport.setTrustVerifier(chain -> {
			throw new TrustVerificationException("refused");
		});
		// The refusal surfaces as XmlMessageException with TrustVerificationException as its
		// cause. Once exceptions are allowed, the call returns and the validity record reports
		// invalid instead.
		XmlMessageException e = assertThrows(XmlMessageException.class, () -> transport.call(xml()));
		assertTrue(e.getCause() instanceof TrustVerificationException);
		transport.setResponseValidityExceptionsAllowed(true);
		echoed(transport.call(xml()), XP, "XMLPayRequest");
		assertFalse(transport.getResponseValidity()[0].isValid());

		// the body is encrypted (signed first); the answer is decrypted before it is verified
		Key key = KeyGenerator.getInstance("DESede").generateKey();
		// One DESede key serves both ways: it encrypts the request, and only once it is set as the
		// response key is the echo decrypted. Before that, the answer's root stays EncryptedData.
		transport.setRequestEncryption(key, AlgorithmType.TRIPLEDES);
		echoed(transport.call(xml()), ENC, "EncryptedData");
		transport.setResponseDecryptionKey(key);
		transport.setTrustVerifier(null);
		transport.setResponseValidityExceptionsAllowed(false);
		// With no trust verifier and exceptions disallowed again, the decrypted answer still
		// verifies.
		c = echoed(transport.call(xml()), XP, "XMLPayRequest");
		assertTrue(c.moveToChild(DS, "Signature"));
		assertTrue(transport.getResponseValidity()[0].isValid());
	}

	@Test
	void nakedExchange() throws Exception {
		assertApproved(request().sendRequest(new XmlTransportNaked(url)));

		// the document itself signed with a key value, encrypted for the certificate's holder
		XmlTransportNaked transport = new XmlTransportNaked(url, TestKeys.privateKey(),
				TestKeys.certificate().getPublicKey());
		// The DESede content key is wrapped with RSA1_5 under the certificate's public key, so the
		// matching private key set below can unwrap the answer.
		transport.setRequestEncryption(KeyGenerator.getInstance("DESede").generateKey(), AlgorithmType.TRIPLEDES,
				TestKeys.certificate().getPublicKey(), AlgorithmType.RSA1_5, null);
		transport.setResponseDecryptionKey(TestKeys.privateKey());
		DOMCursor c = echoed(transport.call(xml()), XP, "XMLPayRequest");
		assertTrue(c.moveToChild(DS, "Signature"));
		assertEquals(1, transport.getResponseValidity().length);
		assertTrue(transport.getResponseValidity()[0].isValid());

		// A plain http URL is refused with InsecureTransportException.
		assertThrows(InsecureTransportException.class,
				() -> request().sendRequest(new XmlTransportNaked(new URL("http://localhost:1/"))));
	}

	@Test
	void soapMessageRules() throws Exception {
		String env = "<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/' xmlns:p='urn:p'>"
				+ "<S:Body><p:Pay id='b'><p:A>1</p:A></p:Pay></S:Body></S:Envelope>";
		// The body's own id is lowercase, so the hasAttribute("Id") check below tells whether sign
		// added a new one.
		SOAPMessage msg = new SOAPMessage(parse(env));
		// the body content, extracted, keeps the namespace declared on the envelope
		Element body = msg.extractBody().getDocumentElement();
		assertEquals("urn:p", body.getNamespaceURI());
		assertEquals("urn:p", body.getAttribute("xmlns:p"));

		// headers replace those set before, first in the envelope
		Element h = parse("<h:T xmlns:h='urn:h'/>").getDocumentElement();
		msg.setHeaders(new Element[] { h, h });
		msg.setHeaders(new Element[] { h });
		assertEquals(1, msg.getHeaders().length);
		assertEquals("Header", msg.getDocument().getDocumentElement().getFirstChild().getLocalName());

		// an id already there is the one signed; a changed body no longer verifies
		msg.sign(TestKeys.privateKey(), TestKeys.certificate());
		assertFalse(msg.getBody().hasAttribute("Id"));
		assertTrue(msg.verify(null)[0].isValid());
		msg.getBody().getFirstChild().setTextContent("2");
		assertFalse(msg.verify(null)[0].isValid());
	}
}
