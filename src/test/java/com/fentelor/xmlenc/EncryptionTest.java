/*
 * Tests SimpleMessageSecurity's XML encryption. encrypt replaces a standalone document element, or
 * the content of a SOAP Body, with an EncryptedData element. decrypt restores the document given
 * the data key, a private key that unwraps an EncryptedKey, or a resolver that picks a key per
 * element. Data keys are fresh triple-DES keys, and the RSA key and certificate come from
 * TestKeys. The last test combines signing with encryption and checks that verifyAndDecrypt yields
 * a valid signature and the unencrypted body.
 */
package com.fentelor.xmlenc;

import static org.junit.jupiter.api.Assertions.*;

import com.fentelor.TestKeys;
import com.fentelor.domutil.DOMCursor;
import com.fentelor.messaging.MessageValidity;
import com.fentelor.messaging.SimpleMessageSecurity;
import com.fentelor.messaging.XmlMessageException;
import com.fentelor.resource.ResourceFactory;
import com.fentelor.xmlsig.KeyInfo;
import com.fentelor.xmlsig.SigningKeyFactory;

import java.io.StringReader;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class EncryptionTest {
	static final String ENC = "http://www.w3.org/2001/04/xmlenc#", DS = "http://www.w3.org/2000/09/xmldsig#";
	static final String PLAIN = "<p:Pay xmlns:p='urn:pay' id='b'><p:Amount>10.00</p:Amount></p:Pay>";
	static final String SOAP = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'>"
			+ "<SOAP-ENV:Body>" + PLAIN + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";

	SimpleMessageSecurity security = new SimpleMessageSecurity();

	static Document parse(String xml) throws Exception {
		return ResourceFactory.getXMLResource().parseXML(new StringReader(xml));
	}

	static SecretKey desKey() throws Exception {
		return KeyGenerator.getInstance("DESede").generateKey();
	}

	/** Encrypts for the test key's holder, with its certificate in the EncryptedKey. */
	Document encryptForTestKey(String xml, SecretKey dataKey) throws Exception {
		Document doc = parse(xml);
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setCertificateChain(new X509Certificate[] { TestKeys.certificate() });
		security.encrypt(doc, dataKey, AlgorithmType.TRIPLEDES, TestKeys.certificate().getPublicKey(),
				AlgorithmType.RSA1_5, keyInfo);
		return doc;
	}

	@Test
	void encryptReplacesElementOrSoapBodyContent() throws Exception {
		Document doc = encryptForTestKey(PLAIN, desKey());
		DOMCursor c = new DOMCursor(doc);
		// With no SOAP envelope the document element itself is replaced, so the root is already
		// EncryptedData of type Element.
		assertTrue(c.atElement(ENC, "EncryptedData"));
		assertEquals(ENC + "Element", c.getAttribute("Type"));
		assertFalse(doc.getDocumentElement().getTextContent().contains("10.00"));
		// The wrapped data key sits in an EncryptedKey nested in the EncryptedData's ds:KeyInfo.
		assertTrue(c.moveToChild(DS, "KeyInfo") && c.moveToChild(ENC, "EncryptedKey"));
		assertEquals(AlgorithmType.RSA1_5.getUri(), c.getElement().getElementsByTagNameNS(ENC, "EncryptionMethod")
				.item(0).getAttributes().getNamedItem("Algorithm").getNodeValue());
		assertEquals(TestKeys.certificate(), KeyInfo.fromXml(c).getCertificateChain()[0]);

		// SOAP: the body content is encrypted; null algorithms take TRIPLEDES; no key-encryption key, no EncryptedKey
		doc = parse(SOAP);
		security.encrypt(doc, desKey(), null, null, null, null);
		c = new DOMCursor(doc);
		// First child of the envelope is the Body, and the Body's first child is the EncryptedData
		// that replaced p:Pay.
		assertTrue(c.moveToChild(1) && c.moveToChild(1) && c.atElement(ENC, "EncryptedData"));
		assertEquals(ENC + "Content", c.getAttribute("Type"));
		// Without a key-encryption key there is no KeyInfo at all, so the cursor does not move and
		// EncryptionMethod is still reachable from EncryptedData.
		assertFalse(c.moveToChild(DS, "KeyInfo"));
		assertTrue(c.moveToChild(ENC, "EncryptionMethod"));
		assertEquals(AlgorithmType.TRIPLEDES.getUri(), c.getAttribute("Algorithm"));
	}

	@Test
	void decryptGivesDocumentBack() throws Exception {
		// with the private key that unwraps the EncryptedKey
		Document doc = encryptForTestKey(PLAIN, desKey());
		// decrypt uses the private key to unwrap the EncryptedKey and then decrypts the data. The
		// result equals a freshly parsed PLAIN, id attribute included.
		security.decrypt(doc, TestKeys.privateKey(), null);
		assertTrue(parse(PLAIN).isEqualNode(doc));

		// with the key that a resolver finds for the EncryptedData element
		java.security.Key key = TestKeys.privateKey();
		doc = encryptForTestKey(PLAIN, desKey());
		// With a null key, the resolver receives each element that needs a key and returns the
		// private key only for EncryptedData.
		security.decrypt(doc, null, e -> "EncryptedData".equals(e.getLocalName()) ? key : null);
		assertTrue(parse(PLAIN).isEqualNode(doc));

		// with the data key itself, SOAP body content
		SecretKey dataKey = desKey();
		doc = parse(SOAP);
		security.encrypt(doc, dataKey, null, null, null, null);
		// With no EncryptedKey present, the key passed in decrypts the data directly.
		security.decrypt(doc, dataKey, null);
		assertTrue(parse(SOAP).isEqualNode(doc));

		// a wrong data key, or a private key that does not unwrap the EncryptedKey
		Document encrypted = parse(SOAP);
		security.encrypt(encrypted, dataKey, null, null, null, null);
		// A different random DESede key makes decrypt throw XmlMessageException.
		assertThrows(XmlMessageException.class, () -> security.decrypt(encrypted, desKey(), null));
		Document wrapped = encryptForTestKey(PLAIN, dataKey);
		java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		// A fresh 2048-bit RSA key cannot unwrap the EncryptedKey, and that also ends in
		// XmlMessageException.
		assertThrows(XmlMessageException.class,
				() -> security.decrypt(wrapped, g.generateKeyPair().getPrivate(), null));
	}

	@Test
	void signAndEncryptThenVerifyAndDecrypt() throws Exception {
		Document doc = parse(SOAP);
		KeyInfo signer = new KeyInfo();
		signer.setCertificateChain(new X509Certificate[] { TestKeys.certificate() });
		// Signs with the test private key and certificate chain, then encrypts under a fresh data
		// key wrapped with the test certificate's public key.
		security.signAndEncrypt(doc, SigningKeyFactory.makeSigningKey(TestKeys.privateKey()), signer, desKey(),
				null, TestKeys.certificate().getPublicKey(), null, null);
		assertFalse(doc.getDocumentElement().getTextContent().contains("10.00"));

		// The private key unwraps the data key. One MessageValidity comes back for the one
		// signature, and its reason is printed if it is invalid.
		MessageValidity[] v = security.verifyAndDecrypt(doc, null, null, TestKeys.privateKey(), null);
		assertEquals(1, v.length);
		assertTrue(v[0].isValid(), String.valueOf(v[0].getReasonInvalid()));
		Element signature = (Element) doc.getElementsByTagNameNS(DS, "Signature").item(0);
		// Once the signature element is removed, the document equals the parsed SOAP. So
		// decryption restored the body exactly, and the signature was the only addition.
		signature.getParentNode().removeChild(signature);
		assertTrue(parse(SOAP).isEqualNode(doc));
	}
}
