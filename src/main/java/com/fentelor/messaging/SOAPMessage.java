package com.fentelor.messaging;

import com.fentelor.util.Namespaces;
import com.fentelor.xmlenc.AlgorithmType;
import com.fentelor.xmlsig.KeyInfo;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmltrustcenter.verifier.TrustVerifier;

/** SKELETON: a SOAP 1.1 envelope. */
public class SOAPMessage {
	public SOAPMessage(Document document) {
		throw new UnsupportedOperationException("not yet written");
	}

	/** True when the document element is a SOAP envelope. */
	public static boolean isSOAPMessage(Document document) {
		Element e = document.getDocumentElement();
		return e != null && Namespaces.SOAPENV.getUri().equals(e.getNamespaceURI())
				&& "Envelope".equals(e.getLocalName());
	}

	public Document getDocument() {
		throw new UnsupportedOperationException("not yet written");
	}

	public Element getBody() {
		throw new UnsupportedOperationException("not yet written");
	}

	public Document extractBody() {
		throw new UnsupportedOperationException("not yet written");
	}

	public void setHeaders(Element[] headers) {
		throw new UnsupportedOperationException("not yet written");
	}

	public Element[] getHeaders() {
		throw new UnsupportedOperationException("not yet written");
	}

	public Element getHeader(String namespaceURI, String localName) {
		throw new UnsupportedOperationException("not yet written");
	}

	public SOAPFault getFault() {
		throw new UnsupportedOperationException("not yet written");
	}

	public void sign(PrivateKey key, X509Certificate cert) throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}

	public void sign(PrivateKey key, PublicKey publicKey) throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}

	public void sign(PrivateKey key) throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}

	public MessageValidity[] verify(TrustVerifier verifier) throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}

	public void encrypt(Key dataKey, AlgorithmType dataAlgorithm) throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}

	public void encrypt(Key dataKey, AlgorithmType dataAlgorithm, Key keyEncryptionKey,
			AlgorithmType keyEncryptionAlgorithm, KeyInfo keyInfo) throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}

	public void decrypt(Key key) throws GeneralSecurityException {
		throw new UnsupportedOperationException("not yet written");
	}
}
