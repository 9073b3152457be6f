package com.fentelor.messaging;

import com.fentelor.domutil.DOMCursor;
import com.fentelor.domutil.DOMWriteCursor;
import com.fentelor.resource.DOMOperations;
import com.fentelor.util.Namespaces;
import com.fentelor.uuid.UUID;
import com.fentelor.xmlenc.AlgorithmType;
import com.fentelor.xmlsig.KeyInfo;
import com.fentelor.xmlsig.SigningKeyFactory;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xmltrustcenter.verifier.TrustVerifier;

/**
 * A SOAP 1.1 envelope (SOAP-ENV:Envelope with an optional SOAP-ENV:Header and
 * a SOAP-ENV:Body). The security methods sign, verify, encrypt and decrypt its
 * body content in place.
 */
public class SOAPMessage {
	private static final String URI = Namespaces.SOAPENV.getUri();

	private static final String PREFIX = Namespaces.SOAPENV.getPrefix();

	private static final MessageSecurity SECURITY = new SimpleMessageSecurity();

	private Document document;

	/**
	 * Takes a document that is a SOAP envelope as it is; any other document is
	 * copied into the body of a new envelope.
	 */
	public SOAPMessage(Document document) {
		if (isSOAPMessage(document)) {
			this.document = document;
		} else {
			DOMWriteCursor wc = new DOMWriteCursor();
			wc = wc.addUnder(URI, PREFIX, "Envelope").addUnder(URI, PREFIX, "Body");
			wc.copyUnder(new DOMCursor(document));
			this.document = wc.getDocument();
		}
	}

	/** True when the document element is a SOAP envelope. */
	public static boolean isSOAPMessage(Document document) {
		Element e = document.getDocumentElement();
		return e != null && Namespaces.SOAPENV.getUri().equals(e.getNamespaceURI())
				&& "Envelope".equals(e.getLocalName());
	}

	public Document getDocument() {
		return document;
	}

	/** The body's content element; null when the body is empty. */
	public Element getBody() {
		DOMCursor c = new DOMCursor(document);
		if (!c.moveToChild(URI, "Body") || !c.moveToChild(1)) {
			return null;
		}
		return c.getElement();
	}

	/**
	 * A new document of the body content, with the namespace declarations in
	 * scope; an empty document when the body is empty.
	 */
	public Document extractBody() {
		DOMWriteCursor wc = new DOMWriteCursor();
		Element body = getBody();
		if (body != null) {
			wc.copyUnder(new DOMCursor(body));
		}
		return wc.getDocument();
	}

	/**
	 * Replaces the header with a SOAP-ENV:Header, first in the envelope,
	 * holding copies of the blocks; no blocks leave no header.
	 */
	public void setHeaders(Element[] headers) {
		DOMWriteCursor wc = new DOMWriteCursor(document);
		if (wc.moveToChild(URI, "Header")) {
			wc.remove();
		}
		if (headers == null || headers.length == 0) {
			return;
		}
		DOMWriteCursor header = wc.moveToChild(1) ? wc.addBefore(URI, PREFIX, "Header")
				: wc.addUnder(URI, PREFIX, "Header");
		for (int i = 0; i < headers.length; i++) {
			header.copyUnder(new DOMCursor(headers[i]));
		}
	}

	/** The header blocks; an empty array when there is no header. */
	public Element[] getHeaders() {
		ArrayList list = new ArrayList();
		DOMCursor c = new DOMCursor(document);
		if (c.moveToChild(URI, "Header")) {
			for (boolean more = c.moveToChild(1); more; more = c.moveToSibling(1)) {
				list.add(c.getElement());
			}
		}
		return (Element[]) list.toArray(new Element[list.size()]);
	}

	/** The first header block of that name; null when there is none. */
	public Element getHeader(String namespaceURI, String localName) {
		DOMCursor c = new DOMCursor(document);
		if (c.moveToChild(URI, "Header") && c.moveToChild(namespaceURI, localName)) {
			return c.getElement();
		}
		return null;
	}

	/** The fault that is the body content; null when there is none. */
	public SOAPFault getFault() {
		Element body = getBody();
		if (body != null && new DOMCursor(body).atElement(URI, "Fault")) {
			return new SOAPFault(body);
		}
		return null;
	}

	/** Signs the body content; the KeyInfo carries the certificate. */
	public void sign(PrivateKey key, X509Certificate cert) throws GeneralSecurityException {
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setCertificateChain(new X509Certificate[] { cert });
		sign(key, keyInfo);
	}

	/** Signs the body content; the KeyInfo carries the public key's value. */
	public void sign(PrivateKey key, PublicKey publicKey) throws GeneralSecurityException {
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setKeyValue(publicKey);
		sign(key, keyInfo);
	}

	/** Signs the body content with no KeyInfo. */
	public void sign(PrivateKey key) throws GeneralSecurityException {
		sign(key, (KeyInfo) null);
	}

	/**
	 * A body content with no id attribute gets an Id, so that the signature
	 * can reference it.
	 */
	private void sign(PrivateKey key, KeyInfo keyInfo) throws GeneralSecurityException {
		Element body = getBody();
		if (body != null && !hasId(body)) {
			body.setAttribute("Id", UUID.generate().toString());
		}
		try {
			SECURITY.sign(document, SigningKeyFactory.makeSigningKey(key), keyInfo);
		} catch (XmlMessageException e) {
			throw wrap(e);
		}
	}

	/** The validity of each signature of the body content. */
	public MessageValidity[] verify(TrustVerifier verifier) throws GeneralSecurityException {
		try {
			return SECURITY.verify(document, verifier, null);
		} catch (XmlMessageException e) {
			throw wrap(e);
		}
	}

	/** Encrypts the body's content with the data key. */
	public void encrypt(Key dataKey, AlgorithmType dataAlgorithm) throws GeneralSecurityException {
		encrypt(dataKey, dataAlgorithm, null, null, null);
	}

	/** Encrypts the body's content, the data key encrypted with the key-encryption key. */
	public void encrypt(Key dataKey, AlgorithmType dataAlgorithm, Key keyEncryptionKey,
			AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo) throws GeneralSecurityException {
		try {
			SECURITY.encrypt(document, dataKey, dataAlgorithm, keyEncryptionKey,
					keyEncryptionAlgorithm, keyInfo);
		} catch (XmlMessageException e) {
			throw wrap(e);
		}
	}

	/** Decrypts the body content when it is xenc:EncryptedData. */
	public void decrypt(Key key) throws GeneralSecurityException {
		try {
			SECURITY.decrypt(document, key, null);
		} catch (XmlMessageException e) {
			throw wrap(e);
		}
	}

	private static boolean hasId(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			if ("id".equalsIgnoreCase(DOMOperations.getInstance().getLocalName(attrs.item(i)))) {
				return true;
			}
		}
		return false;
	}

	private static GeneralSecurityException wrap(XmlMessageException e) {
		return new GeneralSecurityException(e.getMessage(), e);
	}
}
