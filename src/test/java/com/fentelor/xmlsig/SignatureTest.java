/*
 * Tests signing and verification through SimpleMessageSecurity, along with the Verifier and the
 * key factories it uses. Each sign call parses a fresh copy of XML, which holds an element with a
 * lowercase id and one with an uppercase ID, and signs it with the test key and certificate. The
 * signing location, verifying location, insert-before flag and exclusive-c14n flag persist on a
 * SimpleMessageSecurity instance. Tests therefore change them in sequence, and later sign and
 * verify calls see the earlier settings. Verification reports failures as MessageValidity reasons,
 * while malformed locations or references throw from the Verifier constructor.
 */
package com.fentelor.xmlsig;

import static org.junit.jupiter.api.Assertions.*;

import com.fentelor.TestKeys;
import com.fentelor.messaging.MessageValidity;
import com.fentelor.messaging.SimpleMessageSecurity;
import com.fentelor.resource.ResourceFactory;
import com.fentelor.xmlsig.elements.transforms.TransformFactory;
import com.fentelor.xpath.XPath;
import com.fentelor.xpath.XPathException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmltrustcenter.verifier.TrustVerificationException;

class SignatureTest {
	/**
	 * Binds the ds prefix for every XPath that looks into signatures.
	 */
	static final Map NS = Map.of("ds", "http://www.w3.org/2000/09/xmldsig#");

	static final String XML = "<r xmlns='urn:r' xmlns:p='urn:p'><a id='a'><p:b>text</p:b></a><c ID='c'/></r>";

	static Document parse(byte[] b) throws Exception {
		return ResourceFactory.getXMLResource().parseXML(new ByteArrayInputStream(b), false);
	}

	/**
	 * A fresh parse per call keeps signatures from piling up on one document, except where a test
	 * signs the returned document again.
	 */
	static Document sign(SimpleMessageSecurity s) throws Exception {
		Document d = parse(XML.getBytes());
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setCertificateChain(new X509Certificate[] { TestKeys.certificate() });
		s.sign(d, SigningKeyFactory.makeSigningKey(TestKeys.privateKey()), keyInfo);
		return d;
	}

	static Node at(Document d, String xpath) throws Exception {
		return new XPath(xpath, NS).evaluate(d).item(0);
	}

	static MessageValidity[] verify(SimpleMessageSecurity s, Document d) throws Exception {
		// The trust check accepts any chain, and the null key makes verify rely on the key
		// material carried in each signature.
		return s.verify(d, chain -> { }, null);
	}

	@Test
	void signsEnvelopedOrAtTheSigningLocation() throws Exception {
		SimpleMessageSecurity s = new SimpleMessageSecurity();
		Document d = sign(s);
		// At the default location the signature is appended as the document element's last child.
		// Its Reference URI '' covers the whole document, with the enveloped transform first and
		// inclusive c14n second.
		Element sig = (Element) d.getDocumentElement().getLastChild();
		assertEquals("Signature", sig.getLocalName());
		String ref = "/*/ds:Signature/ds:SignedInfo/ds:Reference[@URI='']";
		assertEquals("http://www.w3.org/2000/09/xmldsig#enveloped-signature",
				at(d, ref + "/ds:Transforms/ds:Transform[1]/@Algorithm").getNodeValue());
		assertNotNull(at(d, ref + "/ds:Transforms/ds:Transform[2][@Algorithm="
				+ "'http://www.w3.org/TR/2001/REC-xml-c14n-20010315']"));
		assertNotNull(at(d, "//ds:SignatureMethod[@Algorithm="
				+ "'http://www.w3.org/2001/04/xmldsig-more#rsa-sha256']"));
		assertNotNull(at(d, "/*/ds:Signature/ds:KeyInfo/ds:X509Data/ds:X509Certificate"));
		assertTrue(verify(s, d)[0].isValid());

		// at a location with an id, exclusive c14n: references that element
		s.setSigningLocation(new XPath("/*/*[1]"));
		s.setUseExclusiveCanonicalization(true);
		// The default verifying location does not find a signature inside a child element (see
		// verifyingLocationPicksSignatures), so it is widened to every ds:Signature.
		s.setVerifyingLocation(new XPath("//ds:Signature", NS));
		d = sign(s);
		// Inside a, the signature follows p:b as the second child.
		assertEquals("Signature", at(d, "/*/*[1]/*[2]").getLocalName());
		assertNotNull(at(d, "//ds:CanonicalizationMethod[@Algorithm="
				+ "'http://www.w3.org/2001/10/xml-exc-c14n#']"));
		assertNotNull(at(d, "//ds:Reference[@URI='#a']/ds:Transforms/ds:Transform[2]"
				+ "[@Algorithm='http://www.w3.org/2001/10/xml-exc-c14n#']"));
		assertTrue(verify(s, d)[0].isValid());

		// just before the location: the signed element does not hold the signature
		s.setSigningLocationInsertBefore(true);
		d = sign(s);
		assertEquals("Signature", at(d, "/*/*[1]").getLocalName());
		// With the signature outside a, only the exclusive c14n transform remains and no enveloped
		// transform is needed.
		assertEquals(1, at(d, "//ds:Reference[@URI='#a']/ds:Transforms").getChildNodes().getLength());
		assertTrue(verify(s, d)[0].isValid());
	}

	@Test
	void verifyReportsEachChangeWithItsReason() throws Exception {
		SimpleMessageSecurity s = new SimpleMessageSecurity();
		Document d = sign(s);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResourceFactory.getXMLResource().publish(d, out);
		// Publishing and reparsing checks that the signature still verifies after a text round
		// trip.
		d = parse(out.toByteArray());
		assertTrue(verify(s, d)[0].isValid());

		// A trust callback that throws does not make verify throw; the validity is invalid and
		// carries that exception as its reason.
		MessageValidity v = s.verify(d, chain -> {
			throw new TrustVerificationException("refused");
		}, null)[0];
		assertEquals("refused", v.getReasonInvalid().getMessage());

		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		// An explicit verifying key from an unrelated key pair is used instead of the certificate
		// and fails with SignatureException.
		v = s.verify(d, null, VerifyingKeyFactory.makeVerifyingKey(g.generateKeyPair().getPublic()))[0];
		assertInstanceOf(SignatureException.class, v.getReasonInvalid());

		Node value = at(d, "//ds:SignatureValue");
		String good = value.getTextContent();
		// Replacing the first four Base64 characters corrupts the signature value while keeping it
		// decodable.
		value.setTextContent("AAAA" + good.substring(4));
		assertInstanceOf(SignatureException.class, verify(s, d)[0].getReasonInvalid());
		value.setTextContent(good);
		// The value is restored first, so this failure comes only from the changed signed content.
		at(d, "//*[@id='a']/*").setTextContent("changed");
		assertInstanceOf(SignatureException.class, verify(s, d)[0].getReasonInvalid());
	}

	@Test
	void verifyingLocationPicksSignatures() throws Exception {
		SimpleMessageSecurity s = new SimpleMessageSecurity();
		// The first signature goes inside c with the certificate, the second inside a with only a
		// KeyValue of another key.
		s.setSigningLocation(new XPath("/*/*[2]"));
		Document d = sign(s);
		s.setSigningLocation(new XPath("/*/*[1]"));
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		KeyPair other = g.generateKeyPair();
		KeyInfo keyValue = new KeyInfo();
		keyValue.setKeyValue(other.getPublic());
		s.sign(d, SigningKeyFactory.makeSigningKey(other.getPrivate()), keyValue);
		// The default verifying location finds neither signature, since both sit inside children.
		assertEquals(0, verify(s, d).length);

		// each signature is verified with its own key
		s.setVerifyingLocation(new XPath("//ds:Signature", NS));
		// Without a key or trust check, each signature is verified with the key from its own
		// KeyInfo, which here is a certificate for one and a KeyValue for the other.
		MessageValidity[] v = s.verify(d, null, null);
		assertTrue(v.length == 2 && v[0].isValid() && v[1].isValid());
		s.setVerifyingLocation(new XPath("/*/*[2]/ds:Signature", NS));
		Verifier verifier = new Verifier(d, s.getVerifyingLocation());
		// The signature inside c references c itself, the root's last child, even though c carries
		// its identifier as an uppercase ID attribute.
		assertSame(d.getDocumentElement().getLastChild(), verifier.getReferencedElements()[0]);
		assertEquals(TestKeys.certificate(), verifier.getCertificateChain()[0]);
		assertEquals(other.getPublic(), new Verifier(d, new XPath("/*/*[1]/ds:Signature", NS)).getVerifyingKey());
	}

	@Test
	void outerSignatureRemovesOnlyItself() throws Exception {
		SimpleMessageSecurity s = new SimpleMessageSecurity();
		s.setSigningLocation(new XPath("/*/*[1]"));
		Document d = sign(s);
		s.setSigningLocation(null);
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// A null KeyInfo leaves the signature without key material, so the verify below must pass
		// the matching public key.
		s.sign(d, SigningKeyFactory.makeSigningKey(other.getPrivate()), null);
		// the document element holds the element's signature first, then its own
		MessageValidity v = s.verify(d, null, VerifyingKeyFactory.makeVerifyingKey(other.getPublic()))[0];
		assertTrue(v.isValid(), String.valueOf(v.getReasonInvalid()));
	}

	@Test
	void rejectsUnsupportedKeysTransformsAndLocations() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		KeyPair ec = g.generateKeyPair();
		// Both key factories reject EC keys with a GeneralSecurityException.
		assertThrows(GeneralSecurityException.class, () -> SigningKeyFactory.makeSigningKey(ec.getPrivate()));
		assertThrows(GeneralSecurityException.class, () -> VerifyingKeyFactory.makeVerifyingKey(ec.getPublic()));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> TransformFactory.createTransform("urn:unknown"));
		assertTrue(e.getMessage().contains("urn:unknown"));

		Document d = sign(new SimpleMessageSecurity());
		// This path selects element a, not a signature, and the Verifier constructor rejects it
		// with XPathException.
		assertThrows(XPathException.class, () -> new Verifier(d, new XPath("/*/*[1]")));
		// A reference to an id that no element has makes the Verifier constructor fail in the same
		// way.
		at(d, "//ds:Reference").getAttributes().getNamedItem("URI").setNodeValue("#missing");
		assertThrows(XPathException.class, () -> new Verifier(d, new XPath("//ds:Signature", NS)));
	}
}
